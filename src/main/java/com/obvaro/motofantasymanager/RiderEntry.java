package com.obvaro.motofantasymanager;

/**
 * Holds one session's track conditions, as SetupSimulator.loadTrackConditions reads them: position
 * is the lap time in seconds and team the session name. Fields are package-visible and filled by
 * the constructor.
 */
public class RiderEntry {

    int weather;
    int temperature;
    int position;
    int fastCorners;
    int slowCorners;
    int topSpeed;
    float acceleration;
    float braking;

    String team;

    public RiderEntry(int weather, int temperature, int position, int fastCorners, int slowCorners, int topSpeed, float acceleration, float braking, String team){
        this.weather = weather;
        this.temperature = temperature;
        this.position = position;
        this.position = position;
        this.fastCorners = fastCorners;
        this.slowCorners = slowCorners;
        this.topSpeed = topSpeed;
        this.acceleration = acceleration;
        this.braking = braking;
        this.team = team;
    }
}
