/*
 * A plain value holder with no methods besides the constructor, which assigns its nine arguments
 * to the fields of the same names.
 */
package com.obvaro.motofantasymanager;

/**
 * Holds one session's track conditions, as SetupSimulator.loadTrackConditions reads them: lapTime
 * is in seconds. Fields are package-visible and filled by the constructor.
 */
public class TrackConditions {

    int weather;
    int temperature;
    int lapTime;
    int fastCorners;
    int slowCorners;
    int topSpeed;
    float acceleration;
    float braking;

    String sessionName;

    /**
     * Six ints come in a row, so arguments swapped among them still compile; callers must keep
     * this order.
     */
    public TrackConditions(int weather, int temperature, int lapTime, int fastCorners, int slowCorners, int topSpeed, float acceleration, float braking, String sessionName){
        this.weather = weather;
        this.temperature = temperature;
        this.lapTime = lapTime;
        this.fastCorners = fastCorners;
        this.slowCorners = slowCorners;
        this.topSpeed = topSpeed;
        this.acceleration = acceleration;
        this.braking = braking;
        this.sessionName = sessionName;
    }
}
