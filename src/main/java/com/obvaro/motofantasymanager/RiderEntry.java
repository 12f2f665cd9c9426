package com.obvaro.motofantasymanager;

/**
 * Holds one rider's values for a results row; fields are package-visible and filled by the
 * constructor.
 */
public class RiderEntry {

    int riderId;
    int number;
    int position;
    int points;
    int laps;
    int bestLap;
    float gap;
    float speed;

    String team;

    public RiderEntry(int riderId, int number, int position, int points, int laps, int bestLap, float gap, float speed, String team){
        this.riderId = riderId;
        this.number = number;
        this.position = position;
        this.position = position;
        this.points = points;
        this.laps = laps;
        this.bestLap = bestLap;
        this.gap = gap;
        this.speed = speed;
        this.team = team;
    }
}
