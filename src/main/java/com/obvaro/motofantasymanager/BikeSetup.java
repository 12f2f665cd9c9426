/*
 * Holds a bike's two tyre choices, seven tuning values, a weight and engine and chassis ratings,
 * and compares two setups on the tunable values. One constructor takes only the ratings and puts
 * every tuning value at 0.5. The other takes the tyres and tuning values and leaves the ratings at
 * their 0.5 defaults.
 */
package com.obvaro.motofantasymanager;

public class BikeSetup {

    /**
     * Field initializers run before either constructor body, so they only survive where a
     * constructor does not assign the field, as weight does in the ratings constructor.
     */
    int tyreFront = 1;
    int tyreRear = 1;

    float preloadFront = 1.0f;
    float preloadRear = 1.0f;
    float stiffnessFront = 1.0f;
    float stiffnessRear = 1.0f;
    float rakeTrail = 1.0f;
    float electronics = 1.0f;
    float gearboxRatio = 1.0f;
    float weight = 1.0f;
    float engineRating = 0.5f;
    float chassisRating = 0.5f;

    /**
     * Weight is not assigned here, so it keeps its initializer value of 1.0.
     */
    public BikeSetup(float engineRating, float chassisRating){
        this.tyreFront = 1;
        this.tyreRear = 1;
        this.preloadFront = 0.5f;
        this.preloadRear = 0.5f;
        this.stiffnessFront = 0.5f;
        this.stiffnessRear = 0.5f;
        this.rakeTrail = 0.5f;
        this.electronics = 0.5f;
        this.gearboxRatio = 0.5f;
        this.engineRating = engineRating;
        this.chassisRating = chassisRating;
    }

    /**
     * engineRating and chassisRating are not parameters here and stay at their defaults of 0.5.
     */
    public BikeSetup(int tyreFront, int tyreRear, float preloadFront, float preloadRear, float stiffnessFront, float stiffnessRear, float rakeTrail, float electronics, float gearboxRatio){
        this.tyreFront = tyreFront;
        this.tyreRear = tyreRear;
        this.preloadFront = preloadFront;
        this.preloadRear = preloadRear;
        this.stiffnessFront = stiffnessFront;
        this.stiffnessRear = stiffnessRear;
        this.rakeTrail = rakeTrail;
        this.electronics = electronics;
        this.gearboxRatio = gearboxRatio;
        this.weight = 1.0f;
    }
    /**
     * Exact equality on both tyres and the seven tuning values; weight, engineRating and
     * chassisRating are ignored.
     */
    public boolean matches(BikeSetup setup2){
        // A null setup2 throws NullPointerException here. Floats are compared with !=, so values a
        // rounding step apart do not match, and a NaN field never matches, not even against
        // itself.
        if (setup2.tyreFront != tyreFront){
            return false;
        }
        if (setup2.tyreRear != tyreRear){
            return false;
        }
        if (setup2.preloadFront != preloadFront){
            return false;
        }
        if (setup2.preloadRear != preloadRear){
            return false;
        }
        if (setup2.stiffnessFront != stiffnessFront){
            return false;
        }
        if (setup2.stiffnessRear != stiffnessRear){
            return false;
        }
        if (setup2.rakeTrail != rakeTrail){
            return false;
        }
        if (setup2.electronics != electronics){
            return false;
        }
        if (setup2.gearboxRatio != gearboxRatio){
            return false;
        }
        return true;
    }
}
