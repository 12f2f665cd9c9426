package com.obvaro.motofantasymanager;

import android.database.sqlite.SQLiteDatabase;

/**
 * Mutable state of one rider in one simulated session, advanced step by step with absolute session
 * times in milliseconds. A lapPosition of exactly -10 marks a rider parked at the start/finish
 * line. A running rider moves from 0 up to trackLength each lap.
 */
public class RiderState {
    int eventId = -1;
    /**
     * Both advance methods test the -10 sentinel with ==, so any start value other than exactly
     * -10 skips the out-lap setup.
     */
    float lapPosition = -10;
    boolean finished = true;
    boolean lastLap = false;
    /**
     * MAX_VALUE makes the first timed lap always become the best lap. lapTime stays MAX_VALUE
     * until a timed lap is completed.
     */
    float bestLap = Float.MAX_VALUE;
    float lapTime = Float.MAX_VALUE;
    float lapElapsed = 0;
    int riderBikeId = 1;
    long lastUpdate = 0;
    float speed = 1;
    float paceFactor = 0.1f;
    boolean waitingToStart = true;
    boolean crashed = false;
    float lastStopTime = 0.0f;
    float queueStart = 0.0f;
    float frontWear = 1.0f;
    float rearWear = 1.0f;
    float sessionWeight = 0.5f;
    int trackLength = 100;
    boolean isRace = false;
    int totalLaps = 25;
    int lapNumber = 1;
    /**
     * Zero means no finish has been recorded yet. Both advance methods write finishTime only while
     * it is still exactly 0.
     */
    float finishTime = 0f;
    RiderState rivalAhead = null;
    RiderState prevRival = null;
    RiderState rival = null;
    RiderState rivalBefore = null;
    boolean overtaking = false;

    SQLiteDatabase database;
    RiderStats rider;
    BikeSetup setup;
    TrackConditions track;

    public RiderState(SQLiteDatabase db, int newEventId, int newRiderBikeId, RiderStats newRider, BikeSetup newSetup) {
        database = db;
        eventId = newEventId;
        riderBikeId = newRiderBikeId;
        rider = newRider;
        setup = newSetup;

        sessionWeight = SetupSimulator.getSessionWeight(db, newEventId);

        track = SetupSimulator.loadTrackConditions(db, newEventId);
        trackLength = track.lapTime;

        String sessionName = SetupSimulator.getSessionName(db, newEventId);
        // Only a session named exactly "RACE" starts riders running. Every other session starts
        // them finished and waiting, parked at -10.
        if (sessionName.equals("RACE")) {
            isRace = true;
            totalLaps = SetupSimulator.getLapCount(db, newEventId);
            finished = false;
            waitingToStart = false;
        }
    }

    /**
     * Holds a rider back when the same rival as at the previous check is still there and no
     * overtake is in progress. With equal heat the loss is at most 0.15 * 1.5 = 0.225 per call.
     */
    public void updateRivalry() {
        if ((!overtaking) && (rival != null) && (prevRival != null)) {
            // RiderState does not override equals, so this compares identity.
            if (rival.equals(prevRival)) {
                if (lapPosition > 0.5f) {
                    lapPosition -= 0.15f * Math.random() * (1.5f + rival.rider.heat - rider.heat);
                }
            }
        }
        // This is computed after the penalty above, so it decides whether the next call applies
        // it.
        overtaking = (rivalBefore != null) && (rivalAhead != null) && rivalBefore.equals(rivalAhead);
    }

    public void advance(long time) {
        speed = SetupSimulator.calculateRating(database, eventId, this, false);
        // Adjust speed based on rider ahead
        if ((rivalAhead != null) && (rivalAhead.lapPosition - lapPosition > 0.1) && (rivalAhead.lapPosition - lapPosition < 0.3)) {
            // Slipstream from a close rider ahead
            speed += 0.003f;
        } else if ((rivalAhead != null) && (rivalAhead.lapPosition - lapPosition >= 0.3) && (rivalAhead.lapPosition - lapPosition < 0.6)) {
            // Easier to advance when ahead rider blocks the air
            speed += 0.0015f;
        } else if ((rivalAhead != null) && (rivalAhead.lapPosition - lapPosition <= 0.1)) {
            // Rider has to slow down due to a rider ahead
            speed -= 0.001f;
        }

        paceFactor = SetupSimulator.calculateWearPenalty(database, eventId, this, false);

        float prevLapPosition = lapPosition;
        // lastUpdate starts at 0, so the first call spans everything since time 0. For example,
        // time 61000 after 60000 gives 1.0 s.
        float deltaSeconds = (time - lastUpdate) / 1000f;

        // Rider ready to start the first lap
        if ((!isRace) && (prevLapPosition == -10)) {
            waitingToStart = true;
        }

        // Deal with crashes (linear dependency on paceFactor)
        if (!finished && !waitingToStart && Math.random() < deltaSeconds * paceFactor / 20000f) {
            // Crashed!
            crashed = true;
        }
        // Speed loss for crashed rider
        if (crashed) {
            // crashed is never reset in this class, so a crashed rider is cut to 10–20% speed and
            // marked finished on every later step. Float.MIN_VALUE is positive, so the finishTime
            // == 0f checks never overwrite it.
            speed *= 0.1f + Math.random() * 0.1f;
            finished = true;
            finishTime = Float.MIN_VALUE;
        }

        // Finished riders keep moving until they are back at the start/finish line
        if (finished) {
            if (lapPosition != -10) {
                lapPosition = prevLapPosition + deltaSeconds * speed;
                // Still running always lose speed (total randomization)
                lapPosition -= deltaSeconds * Math.random() * 0.01 * paceFactor;

                // Finished riders run 10 units past the line before parking. Checking the previous
                // position as well makes the reset happen only once.
                if ((lapPosition >= trackLength + 10) && (prevLapPosition < trackLength + 10)) {
                    // Let's put back to start/finish line and wait for a next qualy chance
                    lapPosition = -10;
                    lapElapsed = 0;
                }

            }
        } else {
            lapPosition = prevLapPosition + deltaSeconds * speed;
            // Still running always loses speed (total randomization)
            lapPosition -= deltaSeconds * Math.random() * 0.01f * paceFactor;

            // A step covering more than one lap still counts only one lap and subtracts
            // trackLength once.
            if ((lapPosition >= trackLength) && (prevLapPosition < trackLength)) {
                lapNumber++;
                if (lapNumber > totalLaps) {
                    // Inform the state engine that this is the last lap
                    lastLap = true;
                }
                if (lastLap) {
                    finished = true;
                }

                if (!waitingToStart) {
                    // Interpolates the crossing moment inside the step. With trackLength 100, a
                    // move from 98 to 102 over 2 s, and lapElapsed 50, the lap time is 50 + 2/4 *
                    // 2 = 51 s.
                    lapTime = lapElapsed + (trackLength - prevLapPosition) / (lapPosition - prevLapPosition) * deltaSeconds;
                } else {
                    waitingToStart = false;
                }
                if (lapTime < bestLap) bestLap = lapTime;
                // Update lap elapsed time
                lapElapsed = (lapPosition - trackLength) / (lapPosition - prevLapPosition) * deltaSeconds;
                if ((finishTime == 0f) && ((lapNumber > totalLaps) || lastLap)) {
                    // Once the lap count is passed, finishTime is the absolute crossing time in
                    // seconds: at 3,000,000 ms with 0.5 s past the line it is 2999.5. If lastLap
                    // was set earlier, it is lapNumber - totalLaps - 1, which is at most -1 (lap
                    // 20 of 25 gives -6).
                    finishTime = lapNumber > totalLaps ? (time / 1000f - lapElapsed) : (lapNumber - totalLaps - 1);
                }
                // Return to the start of the lap
                lapPosition -= trackLength;
            } else {
                lapElapsed += deltaSeconds;
            }
        }
        SetupSimulator.updateTyreProfiles(database, eventId, this, deltaSeconds);
        // This must stay last so that the next call measures its step from this one.
        lastUpdate = time;
    }

    public void advanceWithTyres(long time, long sessionTime, int startPosition) {
        // Grid offset is 0.01 * (startPosition - 5) / 4, so position 1 gives -0.01, position 5
        // gives 0 and position 9 gives +0.01.
        speed = SetupSimulator.simulateRating(database, eventId, this, sessionWeight) + 0.01f * (startPosition - 1 - 4) / 4f;
        // Adjust speed based on rider ahead
        if ((rivalAhead != null) && (rivalAhead.lapPosition - lapPosition > 0.1) && (rivalAhead.lapPosition - lapPosition < 0.3)) {
            // Slipstream from a close rider ahead
            speed += 0.003f;
        } else if ((rivalAhead != null) && (rivalAhead.lapPosition - lapPosition >= 0.3) && (rivalAhead.lapPosition - lapPosition < 0.6)) {
            // Easier to advance when ahead rider blocks the air
            speed += 0.0015f;
        } else if ((rivalAhead != null) && (rivalAhead.lapPosition - lapPosition <= 0.1)) {
            // Rider has to slow down due to a rider ahead
            speed -= 0.001f;
        }
        paceFactor = SetupSimulator.simulateWear(database, eventId, this, sessionWeight);

        float prevLapPosition = lapPosition;
        float deltaSeconds = (time - lastUpdate) / 1000f;
        // Parked riders are released at a random moment within the first 90 s, and the threshold
        // is redrawn every call. From -10 the jump of up to 5 units still leaves the rider below
        // 0. prevLapPosition was read before the jump, so the out-lap setup below still runs this
        // step.
        if (time <= 90000 && time >= Math.random() * 90 * 1000 && finished) {
            finished = false;
            lapPosition += Math.random() * 5;
        }
        // Rider ready to start the first lap
        if (prevLapPosition == -10) {
            // This runs on every step a rider sits at -10, so a parked rider draws a new setup
            // each step.
            setup = SetupSimulator.randomizeSetup(database, eventId, this, sessionWeight);
            if (!isRace) {
                waitingToStart = true;
                queueStart = time;
                // Outside Q1 and Q2, while sessionTime exceeds 10 minutes, a tyre is renewed only
                // if its wear is below a random threshold under 0.2. Otherwise both tyres are
                // always fresh.
                if (!track.sessionName.equals("Q1") && !track.sessionName.equals("Q2") && sessionTime > 10 * 60000) {
                    if (frontWear < Math.random() * 0.2f) frontWear = 1.0f;
                    if (rearWear < Math.random() * 0.2f) rearWear = 1.0f;
                } else {
                    frontWear = 1.0f;
                    rearWear = 1.0f;
                }
            }
        }

        // Deal with crashes (linear dependency on paceFactor)
        if (!finished && !waitingToStart && Math.random() < deltaSeconds * paceFactor / 20000f) {
            // Crashed!
            crashed = true;
        }
        // Speed loss for crashed rider
        if (crashed) {
            speed *= 0.1f + Math.random() * 0.1f;
            finished = true;
            finishTime = Float.MIN_VALUE;
        }

        // Finished riders keep moving until they are back at the start/finish line
        if (finished) {
            if (lapPosition != -10) {
                lapPosition = prevLapPosition + deltaSeconds * speed;
                // Still running always lose speed (total randomization)
                lapPosition -= deltaSeconds * Math.random() * 0.01 * paceFactor;

                if ((lapPosition >= trackLength + 10) && (prevLapPosition < trackLength + 10)) {
                    // Let's put back to start/finish line and wait for a next qualy chance
                    lapPosition = -10;
                    lapElapsed = 0;
                    lastStopTime = time;
                }

            } else {
                // Rider is retired but maybe it will respawn later!
                if (!track.sessionName.equals("Q1") && !track.sessionName.equals("Q2")) {
                    // The respawn delay is redrawn each step: 1 to 11 min outside Q1/Q2, up to 3
                    // min inside them. Once lastLap is set, a parked rider never respawns.
                    if (!lastLap && time - lastStopTime > (60000 + 600000 * Math.random())) finished = false;
                } else {
                    if (!lastLap && time - lastStopTime > (180000 * Math.random())) finished = false;
                }
            }
        } else {
            lapPosition = prevLapPosition + deltaSeconds * speed;
            // Still running always loses speed (total randomization)
            lapPosition -= deltaSeconds * Math.random() * 0.01f * paceFactor;

            if ((lapPosition >= trackLength) && (prevLapPosition < trackLength)) {
                lapNumber++;
                if (lapNumber > totalLaps) {
                    // Inform the state engine that this is the last lap
                    lastLap = true;
                }
                // In a race a rider finishes only on lastLap. Otherwise a run also ends once it
                // outlasts a random limit: 1–16 min since queueStart with more than 10 min left,
                // or in Q1/Q2, 3–8 min with more than 5 min left.
                if (!isRace
                        ? (!track.sessionName.equals("Q1") && !track.sessionName.equals("Q2")
                                ? lastLap || (sessionTime > 10 * 60000 && (time - queueStart) > (60000 + 900000 * Math.random()))
                                : lastLap || (sessionTime > 5 * 60000 && (time - queueStart) > (180000 + 300000 * Math.random())))
                        : lastLap) {
                    finished = true;
                }

                // In a race every crossing is timed, including the first. Otherwise the out-lap
                // only clears waitingToStart.
                if (isRace || (!waitingToStart)) {
                    lapTime = lapElapsed + (trackLength - prevLapPosition) / (lapPosition - prevLapPosition) * deltaSeconds;
                } else {
                    waitingToStart = false;
                }
                if (lapTime < bestLap) bestLap = lapTime;
                // Update lap elapsed time
                lapElapsed = (lapPosition - trackLength) / (lapPosition - prevLapPosition) * deltaSeconds;
                if ((finishTime == 0f) && ((lapNumber > totalLaps) || lastLap)) {
                    finishTime = lapNumber > totalLaps ? (time / 1000f - lapElapsed) : (lapNumber - totalLaps - 1);
                }
                // Return to the start of the lap
                lapPosition -= trackLength;
            } else {
                lapElapsed += deltaSeconds;
            }
        }
        // The wear values are read back from the array after the call.
        float[] wear = new float[2];
        wear[0] = frontWear;
        wear[1] = rearWear;
        SetupSimulator.applyTyreWear(database, eventId, this, deltaSeconds, wear, sessionWeight);
        frontWear = wear[0];
        rearWear = wear[1];
        lastUpdate = time;
    }
}
