package com.obvaro.motofantasymanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers over the tables tracks, sessions, events, results, tyres, settings and
 * setting_randomization. Callers pass tracks.round values, while events.round holds the tracks
 * _id.
 */
public class RaceDatabase {
    /**
     * FIND THE EVENT ID FOR THE GIVEN SEASON, ROUND AND SESSION NAME
     *
     * @return Event ID or -1 if not found
     */
    public static int findEventId(SQLiteDatabase db, int season, int rawRound, String rawSession) {
        int newEventId = -1;
        int round;
        int session;
        // find round
        Cursor cursor = db.rawQuery("SELECT * FROM tracks WHERE round=" + Integer.toString(rawRound), null);
        if (cursor.moveToFirst()) {
            round = cursor.getInt(cursor.getColumnIndex("_id"));
        } else {
            round = rawRound;
        }
        cursor.close();
        // find session
        cursor = db.rawQuery("SELECT * FROM sessions WHERE name=?", new String[]{String.valueOf(rawSession)});
        if (cursor.moveToFirst()) {
            session = cursor.getInt(cursor.getColumnIndex("_id"));
        } else {
            // An unknown session name falls back to session id 1.
            session = 1;
        }
        cursor.close();
        // find event
        cursor = db.rawQuery("SELECT * FROM events WHERE round=" + Integer.toString(round) + " AND session="
                + Integer.toString(session) + " AND season=" + Integer.toString(season), null);
        if (cursor.moveToFirst()) {
            newEventId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return newEventId;
    }

    /**
     * SEED TYRES
     */
    public static void seedTyres(Context context, SQLiteDatabase db) {
        // Seeding replaces the whole tyres table rather than adding to it.
        Cursor cursor = db.rawQuery("SELECT * FROM tyres", null);
        if (cursor.moveToFirst()) {
            db.delete("tyres", null, null);
        }
        cursor.close();

        // Compound names
        for (int i = 1; i <= 7; i++) {
            // The seeded compounds are 1 soft, 3 medium, 5 hard, 6 soft and 7 hard, each numbered
            // #1 to #5 in front and rear versions, giving 5 × 5 × 2 = 50 rows. Names repeat
            // between compounds 1 and 6 and between 5 and 7, so only medium names are unique per
            // type.
            String name = "";
            if (i == 1) name = context.getString(R.string.soft);
            if (i == 2) name = context.getString(R.string.soft);
            if (i == 3) name = context.getString(R.string.medium);
            if (i == 4) name = context.getString(R.string.hard);
            if (i == 5) name = context.getString(R.string.hard);
            if (i == 6) name = context.getString(R.string.soft);
            if (i == 7) name = context.getString(R.string.hard);
            // Five tyres of each compound
            for (int j = 1; j <= 5; j++) {
                // Compounds 2 and 4 are not seeded
                if ((i != 2) && (i != 4)) {
                    String tyreName = name + " #" + Integer.toString(j);

                    // Insert the tyre
                    ContentValues tyreSetupValues = new ContentValues();
                    tyreSetupValues.clear();
                    tyreSetupValues.put("name", tyreName);
                    // set compound based on current search value
                    tyreSetupValues.put("compound", i);
                    // Set the default profile
                    tyreSetupValues.put("profile", 1.0f);
                    // type front
                    tyreSetupValues.put("type", 1);
                    // Both inserts share one ContentValues and only type changes, so each
                    // front/rear pair has the same name, compound and profile. insertOrThrow
                    // throws on a failed insert.
                    db.insertOrThrow("tyres", null, tyreSetupValues);
                    // type rear
                    tyreSetupValues.put("type", 2);
                    db.insertOrThrow("tyres", null, tyreSetupValues);
                }
            }
        }
    }

    /**
     * SEED DEFAULTS FOR TYRES AND BIKE SETUP (SETTINGS) THAT ARE NOT RANDOMIZED
     */
    public static void seedDefaults(Context context, SQLiteDatabase db, int riderBike) {
        // Tyres must be reseeded first, because the medium tyre ids below are looked up from the
        // new rows.
        seedTyres(context, db);
        seedRandomization(db);

        Cursor cursor;
        // Remove defaults!
        cursor = db.rawQuery("SELECT * FROM settings WHERE name='bike1Default' OR name='bike2Default'", null);
        int id;
        while (cursor.moveToNext()) {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
            db.delete("settings", "_id=" + Integer.toString(id), null);
        }
        cursor.close();

        // Find tyre ids
        // FRONT BIKE 1 TYRE ID
        int bike1FrontTyreId = 1;
        cursor = db.rawQuery("SELECT * FROM tyres WHERE name=? AND type=1", new String[]{context.getString(R.string.medium) + " #1"});
        if (cursor.moveToFirst()) {
            bike1FrontTyreId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        // FRONT BIKE 2 TYRE ID
        int bike2FrontTyreId = 2;
        cursor = db.rawQuery("SELECT * FROM tyres WHERE name=? AND type=1", new String[]{context.getString(R.string.medium) + " #2"});
        if (cursor.moveToFirst()) {
            bike2FrontTyreId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        // REAR BIKE 1 TYRE ID
        int bike1RearTyreId = 1;
        cursor = db.rawQuery("SELECT * FROM tyres WHERE name=? AND type=2", new String[]{context.getString(R.string.medium) + " #1"});
        if (cursor.moveToFirst()) {
            bike1RearTyreId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        // REAR BIKE 2 TYRE ID
        int bike2RearTyreId = 2;
        cursor = db.rawQuery("SELECT * FROM tyres WHERE name=? AND type=2", new String[]{context.getString(R.string.medium) + " #2"});
        if (cursor.moveToFirst()) {
            bike2RearTyreId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();


        BikeSetup bike1 = SetupSimulator.loadBikeSetup(db, riderBike);
        BikeSetup bike2 = SetupSimulator.loadBikeSetup(db, riderBike);
        bike1.tyreFront = bike1FrontTyreId;
        bike1.tyreRear = bike1RearTyreId;
        bike2.tyreFront = bike2FrontTyreId;
        bike2.tyreRear = bike2RearTyreId;
        SetupSimulator.saveSettings(db, bike1, "bike1Default");
        SetupSimulator.saveSettings(db, bike2, "bike2Default");
    }

    /**
     * SEED RANDOMIZATION FOR SETUP PARAMETERS
     */
    public static void seedRandomization(SQLiteDatabase db) {
        // The table is cleared first so it holds only the single row inserted below.
        db.delete("setting_randomization", null, null);

        // Insert randomization values
        int tyreFront = (int) Math.round(2 * (Math.random() - 0.5));
        int tyreRear = (int) Math.round(2 * (Math.random() - 0.5));
        // The value lies in [-0.15, 0.15).
        float rakeTrail = (float) (0.3 * (Math.random() - 0.5));

        ContentValues randomValues = new ContentValues();
        randomValues.clear();
        randomValues.put("tyre_front", tyreFront);
        randomValues.put("tyre_rear", tyreRear);
        randomValues.put("rake_trail", rakeTrail);
        db.insertOrThrow("setting_randomization", null, randomValues);
    }

    /**
     * Creates one events row per session for a round and season. It does nothing if any event
     * already exists for that pair.
     */
    public static void seedEvents(SQLiteDatabase db, int round, int season) {
        Cursor cursor;
        int roundId = 1;
        int trackWeather = 1;
        int trackTemperature = 1;

        cursor = db.rawQuery("SELECT * FROM tracks WHERE round=" + Integer.toString(round), null);
        if (cursor.moveToFirst()) {
            roundId = cursor.getInt(cursor.getColumnIndex("_id"));
            trackWeather = cursor.getInt(cursor.getColumnIndex("weather_type"));
            trackTemperature = cursor.getInt(cursor.getColumnIndex("weather_temperature"));
        } else {
            roundId = round;
        }
        cursor.close();


        // Create the events if it is needed
        cursor = db.rawQuery("SELECT * FROM events WHERE round=" + Integer.toString(roundId) + " AND season="
                + Integer.toString(season), null);
        if (!cursor.moveToFirst()) {
            // Get average temperature
            float temperature = 20;
            // Base temperatures are 21, 26 or 31, each ±5. Any other code keeps 20.
            if (trackTemperature == 0) {
                temperature = (float) (21 + 10 * (Math.random() - 0.5));
            } else if (trackTemperature == 1) {
                temperature = (float) (26 + 10 * (Math.random() - 0.5));
            } else if (trackTemperature == 2) {
                temperature = (float) (31 + 10 * (Math.random() - 0.5));
            }

            // Base weather of the track
            float baseWeather = 1;
            // Type 0 gives 0.5 to 1.7, type 1 gives 0.5 to 2.3 and type 2 gives 0.5 to 2.9.
            if (trackWeather == 0) {
                baseWeather = (float) (1.2 * Math.random() + 0.5);
            } else if (trackWeather == 1) {
                baseWeather = (float) (1.8 * Math.random() + 0.5);
            } else if (trackWeather == 2) {
                baseWeather = (float) (2.4 * Math.random() + 0.5);
            }
            float weather = 1;

            Cursor sessionsCursor = db.rawQuery("SELECT * FROM sessions", null);
            int prevSessionType = -1;
            while (sessionsCursor.moveToNext()) {
                int sessionId = sessionsCursor.getInt(sessionsCursor.getColumnIndex("_id"));
                int sessionType = sessionsCursor.getInt(sessionsCursor.getColumnIndex("type"));

                // For round 1, session types 1 and 2 are swapped. prevSessionType stores the
                // swapped value.
                if (round == 1) {
                    if (sessionType == 1) {
                        sessionType = 2;
                    } else if (sessionType == 2) {
                        sessionType = 1;
                    }
                }

                // Vary weather around the base value when the session type changes
                if (sessionType != prevSessionType) {
                    // Weather is redrawn only when the type differs from the previous row, so
                    // consecutive sessions of one type share weather, in the order rows are
                    // returned. The spread is ±(0.35 + 0.25 * trackWeather), for example ±0.6 for
                    // type 1.
                    weather = (float) (baseWeather + (0.7f + 0.5f * trackWeather) * (Math.random() - 0.5));
                }

                // Clip the value so it is within expected range (1 to 3)
                if (Math.round(weather) < 1) {
                    weather = 0.51f;
                } else if (Math.round(weather) > 3) {
                    weather = 3.49f;
                }

                // Varying temperature conditions
                float sessionTemperature;
                // Type 1 is 2.5–7.5 below the base temperature, raised again by 2.5–7.5 when
                // weather rounds to 1. Type 2 with weather 1 is 12.5–17.5 above the base. Weather
                // 3 lowers any session by a further 4.5–9.5.
                if (sessionType == 1) {
                    sessionTemperature = (float) (temperature - (5 + 5 * (Math.random() - 0.5)));
                    if (Math.round(weather) == 1) {
                        sessionTemperature = (float) (sessionTemperature + (5 + 5 * (Math.random() - 0.5)));
                    }
                } else if (sessionType == 2 && Math.round(weather) == 1) {
                    sessionTemperature = (float) (temperature + (15 + 5 * (Math.random() - 0.5)));
                } else {
                    sessionTemperature = temperature;
                }
                if (Math.round(weather) == 3) {
                    sessionTemperature = (float) (sessionTemperature - (7 + 5 * (Math.random() - 0.5)));
                }

                ContentValues eventsValues = new ContentValues();
                eventsValues.clear();
                eventsValues.put("season", season);
                eventsValues.put("round", roundId);
                eventsValues.put("session", sessionId);
                eventsValues.put("weather_type", weather);

                // Stored as a whole number.
                eventsValues.put("weather_temperature", Math.round(sessionTemperature));

                db.insertOrThrow("events", null, eventsValues);
                prevSessionType = sessionType;
            }
            sessionsCursor.close();
        }
        cursor.close();
    }

    /**
     * CHECK WHETHER THERE ARE RACE RESULTS ALREADY
     *
     * @param db      Database
     * @param eventId Event ID
     * @return True if the event has results, otherwise false
     */
    public static boolean hasResults(SQLiteDatabase db, int eventId) {
        boolean result = false;
        Cursor cursor = db.rawQuery("SELECT * FROM results WHERE event=" + Integer.toString(eventId), null);
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * CHECK WHETHER RIDER IS QUALIFIED FOR THE SHOOTOUT
     *
     * @param db       Database
     * @param season   Current season to find Q1
     * @param round    Current round
     * @param riderBike Rider to check
     * @return True if the rider is in the combined practice top 10 or in the top 2 of Q1, otherwise false
     */
    public static boolean qualifiedForQ2(SQLiteDatabase db, int season, int round, int riderBike) {
        Cursor cursor;
        boolean result = false;
        // Make sure FP3 is simulated
        if (hasResults(db, RaceDatabase.findEventId(db, season, round, "FP3"))) {
            // Calculate best times of top 10

            // Find round
            int roundId = -1;
            cursor = db.rawQuery("SELECT * FROM tracks WHERE round=" + Integer.toString(round), null);
            if (cursor.moveToFirst()) {
                roundId = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();

            // Find FP3 session eligible
            List<Integer> riderBikes = SetupSimulator.getEligibleRiders(db, RaceDatabase.findEventId(db, season, round, "FP3"));

            // Find combined sessions
            List<Integer> combinedSessionEvents = new ArrayList<>();
            Map<Integer, Float> riderBikesBestTimes = new HashMap<>();
            for (int i = 0; i < riderBikes.size(); i++) {
                // MAX_VALUE keeps riders with no valid practice time at the end of the order.
                riderBikesBestTimes.put(riderBikes.get(i), Float.MAX_VALUE);
            }

            int sessionId = -1;
            // sessionId ends as the id of the last row read, and it is reused below.
            cursor = db.rawQuery("SELECT * FROM sessions WHERE name='FP1' OR name='FP2' OR name='FP3'", null);
            while (cursor.moveToNext()) {
                sessionId = cursor.getInt(cursor.getColumnIndex("_id"));
                Cursor combinedSessionCursor = db.rawQuery("SELECT * FROM events WHERE season=" + season + " AND round=" + Integer.toString(roundId) + " AND session=" + Integer.toString(sessionId), null);
                if (combinedSessionCursor.moveToFirst()) {
                    combinedSessionEvents.add(combinedSessionCursor.getInt(combinedSessionCursor.getColumnIndex("_id")));
                }
                combinedSessionCursor.close();
            }
            cursor.close();

            // Find best times for combined event sessions
            final Iterator<Map.Entry<Integer, Float>> iterFpSessions = riderBikesBestTimes.entrySet()
                    .iterator();
            while (iterFpSessions.hasNext()) {
                Map.Entry<Integer, Float> e = iterFpSessions.next();
                // For each session check if found and set best time
                int selectedRiderBikeId = e.getKey();
                float bestLapTime = e.getValue();

                // All results for the rider are read, then filtered in Java to this round's
                // FP1–FP3 events.
                cursor = db.rawQuery("SELECT * FROM results WHERE rider_bike=" + Integer.toString(selectedRiderBikeId), null);
                while (cursor.moveToNext()) {
                    if (combinedSessionEvents.contains(cursor.getInt(cursor.getColumnIndex("event")))) {
                        // Only positive times count.
                        if ((cursor.getFloat(cursor.getColumnIndex("time")) > 0) && (bestLapTime > cursor.getFloat(cursor.getColumnIndex("time")))) {
                            // Update best lap time but only if it is a valid value
                            bestLapTime = cursor.getFloat(cursor.getColumnIndex("time"));
                        }
                    }
                }
                cursor.close();
                // Set updated value
                e.setValue(bestLapTime);
            }


            // Sort in order to obtain leader board
            Map<Integer, Float> sortedRiderBikesBestTimes = GameDataUtils.sortByValueAsc(riderBikesBestTimes);

            // Find the selected rider best combined time
            int riderCount = 0;
            int riderBest = Integer.MAX_VALUE;
            final Iterator<Map.Entry<Integer, Float>> iterFpSessionsAsc = sortedRiderBikesBestTimes.entrySet()
                    .iterator();
            while (iterFpSessionsAsc.hasNext()) {
                Map.Entry<Integer, Float> e = iterFpSessionsAsc.next();
                riderCount++;
                // The key is unboxed here, so values are compared rather than Integer references.
                if (e.getKey() == riderBike) {
                    riderBest = riderCount;
                }
            }

            // Rider is eligible for the shootout
            if (riderBest <= 10) {
                result = true;
            } else if (hasResults(db, RaceDatabase.findEventId(db, season, round, "Q1"))) {
                // Find Q1 session ID (falls back to the last practice session found)
                cursor = db.rawQuery("SELECT * FROM sessions WHERE name='Q1'", null);
                if (cursor.moveToFirst()) {
                    sessionId = cursor.getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                // Find event ID
                int eventId = -1;
                cursor = db.rawQuery("SELECT * FROM events WHERE round=" + Integer.toString(roundId) + " AND session="
                        + Integer.toString(sessionId) + " AND season=" + Integer.toString(season), null);
                if (cursor.moveToFirst()) {
                    eventId = cursor.getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                // Find rider result
                cursor = db.rawQuery("SELECT * FROM results WHERE event=" + Integer.toString(eventId) + " AND rider_bike=" + Integer.toString(riderBike), null);
                if ((cursor.moveToFirst()) &&
                        (cursor.getInt(cursor.getColumnIndex("position")) <= 2)) {
                    result = true;
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * CHECK WHETHER RACE RESULTS ALREADY EXIST FOR THE FIRST EVENT OF THE PROVIDED ROUND AND SEASON
     *
     * @param db    Database
     * @param season Season
     * @param round Round
     * @return True if has results, otherwise false
     */
    public static boolean hasResultsForRound(SQLiteDatabase db, int season, int round) {
        // round is matched directly against events.round, so callers pass a tracks _id here. Only
        // the first event row returned is checked.
        boolean result = false;
        // Check whether the first event of the round has a record in the results table
        Cursor cursor = db.rawQuery("SELECT * FROM events WHERE round=" + Integer.toString(round)
                + " AND season=" + Integer.toString(season), null);
        if (cursor.moveToNext()) {
            Cursor resultsCursor = db.rawQuery("SELECT * FROM results WHERE event="
                    + Integer.toString(cursor.getInt(cursor.getColumnIndex("_id"))), null);
            if (resultsCursor.moveToFirst()) {
                result = true;
            }
            resultsCursor.close();
        }
        cursor.close();
        return result;
    }

    /**
     * Runs the session in fixed 60 s steps until time is up and every rider is finished.
     */
    public static void simulateRace(SQLiteDatabase db, int eventId, int difficulty) {
        // Update weather
        SetupSimulator.updateWeather(db, eventId);

        List<Integer> riderBikes = SetupSimulator.getEligibleRiders(db, eventId);
        ArrayList<RiderState> riderStates = new ArrayList<>();
        long sessionDuration = SetupSimulator.getSessionDurationMs(db, eventId);
        for (int i = 0; i < riderBikes.size(); i++) {
            int riderBikeId = riderBikes.get(i);
            riderStates.add(new RiderState(db, eventId, riderBikeId, SetupSimulator.loadRiderSkills(db, riderBikeId), SetupSimulator.loadBikeSetup(db, riderBikeId)));
        }
        long raceElapsed = 0;
        boolean finished = false;
        long deltaTime = 60000;
        while (!finished) {
            long timeLeft = sessionDuration - raceElapsed;
            // Expiry uses a strict less-than. For a 2,700,000 ms session, the steps from 0 to
            // 2,700,000 run normally and expiry is first seen at 2,760,000. From then on every
            // step sets lastLap on all riders and passes timeLeft 0, so running riders finish at
            // their next crossing and parked riders cannot respawn.
            if (timeLeft < 0) {
                finished = true;
                for (int j = 0;
                     j < riderStates.size(); j++) {
                    riderStates.get(j).lastLap = true;
                    if (!riderStates.get(j).finished) finished = false;
                }
                if (finished) {
                    // Results are saved once, from the first step where every rider is finished.
                    // One more advance runs before the loop ends.
                    SetupSimulator.saveResults(db, eventId, riderStates);
                }
                timeLeft = 0;
            }
            for (int j = 0; j < riderStates.size(); j++) {
                // Every rider receives the same difficulty value as startPosition, so the grid
                // speed offset is equal across the field.
                riderStates.get(j).advanceWithTyres(raceElapsed, timeLeft, difficulty);
            }
            raceElapsed += deltaTime;
        }
    }

    /**
     * FIND LAST SESSION THAT WAS "SIMULATED" FOR THE GIVEN TRACK
     *
     * @return Session code
     */
    public static int findLastSession(SQLiteDatabase db, int season, int round) {
        Cursor cursor;
        int sessionId;
        int roundId = -1;
        // -1 is returned when no event of this round has results.
        int simulatedSession = -1;
        // Find round ID
        cursor = db.rawQuery("SELECT * FROM tracks WHERE round=" + Integer.toString(round), null);
        if (cursor.moveToFirst()) {
            roundId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();

        int eventId;
        // Calculate event IDs only for this round
        cursor = db.rawQuery("SELECT * FROM events WHERE season=" + Integer.toString(season) + " AND round=" + Integer.toString(roundId), null);
        while (cursor.moveToNext()) {
            eventId = cursor.getInt(cursor.getColumnIndex("_id"));
            // Check whether there are results - in this case assume that it was calculated or simulated
            if (hasResults(db, eventId)) {
                sessionId = cursor.getInt(cursor.getColumnIndex("session"));
                // "Last" means the highest session id with results, not the most recent session in
                // time.
                if (sessionId > simulatedSession) {
                    simulatedSession = sessionId;
                }
            }
        }
        cursor.close();
        return simulatedSession;
    }
}
