package com.obvaro.motofantasymanager;

/**
 * Bike setup values; the default-field values apply wherever a constructor leaves a field unset.
 */
public class BikeSetup {

    int tyreCompound = 1;
    int gear = 1;

    float grip = 1.0f;
    float braking = 1.0f;
    float acceleration = 1.0f;
    float cornering = 1.0f;
    float engine = 1.0f;
    float suspension = 1.0f;
    float aero = 1.0f;
    float weight = 1.0f;
    float engineRating = 0.5f;
    float chassisRating = 0.5f;

    /**
     * Starts every tuning value at the midpoint 0.5, with weight left at its field default of 1.0.
     */
    public BikeSetup(float engineRating, float chassisRating){
        this.tyreCompound = 1;
        this.gear = 1;
        this.grip = 0.5f;
        this.braking = 0.5f;
        this.acceleration = 0.5f;
        this.cornering = 0.5f;
        this.engine = 0.5f;
        this.suspension = 0.5f;
        this.aero = 0.5f;
        this.engineRating = engineRating;
        this.chassisRating = chassisRating;
    }

    /**
     * engineRating and chassisRating are not parameters here and stay at their defaults of 0.5.
     */
    public BikeSetup(int tyreCompound, int gear, float grip, float braking, float acceleration, float cornering, float engine, float suspension, float aero){
        this.tyreCompound = tyreCompound;
        this.gear = gear;
        this.grip = grip;
        this.braking = braking;
        this.acceleration = acceleration;
        this.cornering = cornering;
        this.engine = engine;
        this.suspension = suspension;
        this.aero = aero;
        this.weight = 1.0f;
    }
    /**
     * Exact equality on compound, gear and the seven tuning values; weight, engineRating and
     * chassisRating are ignored.
     */
    public boolean matches(BikeSetup setup2){
        if (setup2.tyreCompound != tyreCompound){
            return false;
        }
        if (setup2.gear != gear){
            return false;
        }
        if (setup2.grip != grip){
            return false;
        }
        if (setup2.braking != braking){
            return false;
        }
        if (setup2.acceleration != acceleration){
            return false;
        }
        if (setup2.cornering != cornering){
            return false;
        }
        if (setup2.engine != engine){
            return false;
        }
        if (setup2.suspension != suspension){
            return false;
        }
        if (setup2.aero != aero){
            return false;
        }
        return true;
    }
}
