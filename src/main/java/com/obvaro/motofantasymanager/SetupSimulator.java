/*
 * Simulates how well a motorcycle setup suits a track session, and how fast its tyres wear, on top
 * of an SQLite database of events, sessions, tracks, tyres, riders, bikes, results and saved
 * settings. The static fields are one shared working state. computeFactors fills it, either after
 * loading tyres and rider grips itself or after prepareRandomBaseline has preset them.
 * calculateSetup, calculateRating, calculateWearPenalty and the tyre wear methods then read it in
 * the same call. calculateSetup puts rake and gearbox at the peaks of the matching scoring terms,
 * and randomizeSetup and prepareRandomBaseline add noise around such values. Each call overwrites
 * the shared state, so one rider's computation must finish before the next rider's starts.
 */
package com.obvaro.motofantasymanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SetupSimulator {

    /**
     * Returned by getResultPosition when the rider has no qualifying result row.
     */
    static int noPosition = -1;
    /**
     * Compound number of each tyre. It is the tyres-table compound plus its offset when
     * computeFactors loads tyres, or the setup's tyre id when prepareRandomBaseline sets it.
     */
    static int frontCompound = 3;
    static int rearCompound = 3;
    /**
     * Rider pace, set only when computeFactors loads tyres. Each grip below averages one rider
     * skill with it, so a pace of 0.8 and a concentration of 0.6 give a frontGrip of 0.7.
     */
    static float baseGrip = 0.5f;
    static float frontGrip = 0.5f;
    static float rearGrip = 0.5f;
    static float exitGrip = .5f;
    /**
     * Tyre profiles. computeFactors reads them from the tyres table, or prepareRandomBaseline
     * copies them from the rider's wear, and updateTyreProfiles shrinks them and writes them back.
     */
    static float frontProfile = 0.5f;
    static float rearProfile = 0.5f;
    /**
     * Tyre scores and suspension balances, rewritten by every computeFactors call and read right
     * afterwards. A later call for another rider replaces them.
     */
    static float frontScore = .5f;
    static float rearScore = .5f;
    static float frontBalance = .5f;
    static float rearBalance = .5f;
    /**
     * overallScore rates tyres, preload and rake together, and geometryScore rates the gearbox
     * ratio against top speed.
     */
    static float overallScore = .5f;
    static float geometryScore = .5f;
    /**
     * Sum of the current track's fast and slow corners, refreshed by computeFactors.
     */
    static int corners = 15;
    /**
     * Track temperature, reset by computeFactors. The tyre wear methods raise it by 10 in the dry
     * or 20 in the wet for their own formula, and the raised value stays until the next
     * computeFactors call.
     */
    static int temperature= 30;
    /**
     * Track top speed, reset by computeFactors, which lowers it by 20 in the wet.
     */
    static int topSpeed = 330;
    /**
     * Offsets filled by loadRandomization and added each time computeFactors loads tyres. Until
     * that runs they are zero.
     */
    static int frontCompoundOffset = 0;
    static int rearCompoundOffset = 0;
    static float randomRakeOffset = 0;
    static float rakeTrail = .5f;

    /**
     * Grid position after qualifying. A rider who reached Q2 keeps the Q2 position, and any other
     * rider takes the Q1 position plus 10, so third in Q1 becomes 13th. With no result row it
     * returns noPosition.
     */
    public static int getResultPosition(SQLiteDatabase database, int riderBike, int season, int round) {
        Cursor res;
        int position = noPosition;
        if (RaceDatabase.qualifiedForQ2(database, season,round, riderBike)) {
            int event = RaceDatabase.findEventId(database, season, round, "Q2");
            res = database.rawQuery("SELECT * FROM results " +
                    "WHERE rider_bike="+Integer.toString(riderBike)+ " AND event="+Integer.toString(event), null);
            if (res.moveToFirst()) {
                position = res.getInt(res.getColumnIndex("position"));
            }
        } else {
            int event = RaceDatabase.findEventId(database, season, round, "Q1");
            res = database.rawQuery("SELECT * FROM results " +
                    "WHERE rider_bike=" + Integer.toString(riderBike) + " AND event=" + Integer.toString(event), null);
            if (res.moveToFirst()) {
                position = 10 + res.getInt(res.getColumnIndex("position"));
            }
        }
        res.close();
        return position;
    }

    /**
     * Compares each item's toString without regard to case and returns the first match. A value
     * not in the list gives 0, which looks the same as a real match on the first item.
     */
    public static int findSpinnerIndex(Spinner spinner, String compareValue) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(compareValue)) {
                index = i;
                break; // terminate loop
            }
        }
        return index;
    }

    /**
     * Starts from the bike's engine and chassis ratings and then fills each tuning field from
     * track conditions, the session type and the rider's tyre wear. The tyre ids chosen here act
     * as compound numbers in the formulas that follow.
     */
    public static BikeSetup calculateSetup(SQLiteDatabase database, int event, RiderState riderState) {

        BikeSetup bikeSetup = loadBikeSetup(database,riderState.riderBikeId);

        // Run with skipTyres true, so it only refreshes corners, temperature and topSpeed from the
        // track, the values read below, and rewrites the shared scores. In the wet, topSpeed comes
        // back 20 lower.
        computeFactors(database, event, riderState, true);

        // Both tyres follow temperature: round((t - 10) / 10), clamped to 1..5. Examples:
        // 30 degrees gives 2, 45 gives 4.
        bikeSetup.tyreFront = Math.min(5,Math.max(1,Math.round((temperature-10)/10f)));
        bikeSetup.tyreRear = Math.min(5,Math.max(1,Math.round((temperature-10)/10f)));
        // Sessions other than Q1 and Q2 pick one step higher, so 30 degrees gives 3 instead of 2.
        // An event with no session name also lands here, because the lookup returns an empty
        // string.
        if ((!getSessionName(database,event).equals("Q1"))&& (!getSessionName(database,event).equals("Q2"))) {
            bikeSetup.tyreFront = Math.min(5,Math.max(1,Math.round((temperature-10)/10f+1)));
            bikeSetup.tyreRear = Math.min(5,Math.max(1,Math.round((temperature-10)/10f+1)));
        }

        // Wet conditions override the temperature choice entirely: 6 in qualifying, 7 in every
        // other session.
        if (riderState.track.weather==3) {
            bikeSetup.tyreFront= (getSessionName(database,event).equals("Q1") || getSessionName(database,event).equals("Q2"))?6:7;
            bikeSetup.tyreRear= (getSessionName(database,event).equals("Q1") || getSessionName(database,event).equals("Q2"))?6:7;
        }

        // With 15 corners and track braking 1.0: (15 - 10) / 10 / (1.0 / 4) = 2.0. A zero track
        // value makes the float division give Infinity or NaN instead of throwing.
        bikeSetup.preloadFront = (corners - 10) / 10f / (riderState.track.braking / 4f);
        bikeSetup.preloadRear = (corners - 10) / 10f / (riderState.track.acceleration / 4f);

        // A wear term plus a temperature-match term, the same shape as computeFactors' tyre score
        // less 0.05. With wear 1.0, 30 degrees and tyre 2: 2/1.01 = 1.980, plus 1, divided by 3
        // gives 0.993, and minus 0.05 gives 0.943.
        bikeSetup.stiffnessFront = (2f/(float)(1+Math.pow(10,(3*(1-riderState.frontWear)))/Math.pow(10,2))
                + (1-Math.abs(temperature-10-10*bikeSetup.tyreFront)/40f))/3 - 0.05f;
        bikeSetup.stiffnessRear = (2f/(float)(1+Math.pow(10,(3*(1-riderState.rearWear)))/Math.pow(10,2))
                + (1-Math.abs(temperature-10-10*bikeSetup.tyreRear)/40f))/3 - 0.05f;

        // Wet form of the same formula. The temperature term is 1 when temperature + 10 equals 20
        // * (tyre - 5): at 30 degrees tyre 7 scores 1, while tyre 6 is 20 off and scores 0.
        if (riderState.track.weather==3) {
            bikeSetup.stiffnessFront = (2f/(float)(1+Math.pow(10,(3*(1-riderState.frontWear)))/Math.pow(10,2))
                    + (1-Math.abs(temperature+10-10*2*(bikeSetup.tyreFront-5))/20f))/3 - 0.05f;
            bikeSetup.stiffnessRear = (2f/(float)(1+Math.pow(10,(3*(1-riderState.rearWear)))/Math.pow(10,2))
                    + (1-Math.abs(temperature+10-10*2*(bikeSetup.tyreRear-5))/20f))/3 - 0.05f;
        }

        // Example: 6 fast and 9 slow corners give 6/9/2 = 0.333. With no slow corners the float
        // division gives Infinity or NaN.
        bikeSetup.rakeTrail = (((float)riderState.track.fastCorners)/riderState.track.slowCorners)/2;
        if ((!getSessionName(database,event).equals("Q1"))&& (!getSessionName(database,event).equals("Q2"))) {

            // Outside qualifying both springs are softened by 0.15 and floored at 0, so 0.943
            // becomes 0.793.
            bikeSetup.stiffnessFront = Math.max(0,bikeSetup.stiffnessFront - 0.15f);
            bikeSetup.stiffnessRear = Math.max(0,bikeSetup.stiffnessRear - 0.15f);
        }

        if (riderState.track.weather==3) {
            // In the wet the stiffness values are divided by 4. computeFactors multiplies
            // setup.stiffnessFront and setup.stiffnessRear by 4 when comparing in the wet, so the
            // two scalings cancel.
            bikeSetup.stiffnessFront = bikeSetup.stiffnessFront/4;
            bikeSetup.stiffnessRear = bikeSetup.stiffnessRear/4;
            bikeSetup.electronics = bikeSetup.electronics*4;
        }

        // Electronics is set to 1 - stiffnessRear, matching the rearBalance term that rewards
        // rearScore near 1 - electronics. It must come after the wet scaling of stiffnessRear.
        bikeSetup.electronics = 1-bikeSetup.stiffnessRear;

        // Example: a topSpeed of 325 gives 0.5.
        bikeSetup.gearboxRatio = (topSpeed-290)/70f;

        return bikeSetup;

    }

    /**
     * Each column maps to the field of the same name, rake_trail to rakeTrail; saveSettings must
     * keep the same mapping. With no matching row, the bike's base setup comes back unchanged.
     */
    public static BikeSetup loadSettings (SQLiteDatabase database, String settingName, int riderBike) {

        // The base setup keeps the bike's engine and chassis ratings. If the rider_bike or bike
        // row is missing it is null, and a matching settings row then fails on the first field
        // write.
        BikeSetup bikeSetup = loadBikeSetup(database, riderBike);

        // The name is bound as an argument, not pasted into the SQL. saveSettings never removes
        // rows, so a name can repeat, and only the first row the cursor returns is read.
        Cursor res = database.rawQuery("SELECT * FROM settings WHERE name=?", new String[]{String.valueOf(settingName)});
        if (res.moveToFirst()) {
            bikeSetup.tyreFront = res.getInt(res.getColumnIndex("tyre_front"));
            bikeSetup.tyreRear = res.getInt(res.getColumnIndex("tyre_rear"));
            bikeSetup.preloadFront = res.getFloat(res.getColumnIndex("preload_front"));
            bikeSetup.preloadRear = res.getFloat(res.getColumnIndex("preload_rear"));
            bikeSetup.stiffnessFront = res.getFloat(res.getColumnIndex("stiffness_front"));
            bikeSetup.stiffnessRear = res.getFloat(res.getColumnIndex("stiffness_rear"));
            bikeSetup.rakeTrail = res.getFloat(res.getColumnIndex("rake_trail"));
            bikeSetup.electronics = res.getFloat(res.getColumnIndex("electronics"));
            bikeSetup.gearboxRatio = res.getFloat(res.getColumnIndex("gearbox_ratio"));
        }
        res.close();

        return bikeSetup;
    }

    /**
     * Two lookups are needed: the event's round column holds a tracks _id, and that track's own
     * round column holds the round number. The title reads as the localized round word, then for
     * example 3/20, the venue and the session name. Missing rows show -1 and an empty venue.
     */
    public static String getEventTitle(Context context, SQLiteDatabase database, int eventId) {
        String title= context.getString(R.string.round);
        String trackVenue = "";
        int round=-1;

        Cursor res = database.rawQuery("SELECT * FROM events " +
                "WHERE _id="+Integer.toString(eventId),null);
        int track = -1;
        if (res.moveToFirst()) {
            track = res.getInt(res.getColumnIndex("round"));
        }
        res.close();
        res = database.rawQuery("SELECT * FROM tracks " +
                "WHERE _id="+Integer.toString(track),null);

        if (res.moveToFirst()) {
            round = res.getInt(res.getColumnIndex("round"));
            trackVenue = res.getString(res.getColumnIndex("name"));
        }
        res.close();

        title += " "+Integer.toString(round)+ "/"+ Integer.toString(GameDataUtils.getTrackCount(database))  + " - "+trackVenue + " - "+ getSessionName(database, eventId);
        return title;
    }

    /**
     * Returns an empty string when no tyre row has this id.
     */
    public static String getTyreName(SQLiteDatabase database,int tyreId) {
                 String name="";
        Cursor res = database.rawQuery("SELECT * FROM tyres " +
                "WHERE _id="+Integer.toString(tyreId),null);

        if (res.moveToFirst()) {
             name = res.getString(res.getColumnIndex("name"));
        }

        res.close();

        return name;
    }

    /**
     * Sorts a copy, so the caller's list keeps its order, with the leading rider first.
     * lapPosition and lapNumber inside the comparator without a rider prefix are this method's
     * parameters.
     */
    public static ArrayList<RiderState> sortByScore(ArrayList<RiderState> raceResult, int nrOfLaps, int lapPosition, int lapNumber) {
        ArrayList<RiderState> raceSorted = new ArrayList<RiderState>(raceResult);
        Collections.sort(raceSorted, new Comparator<RiderState>() {

            public int compare(RiderState riderState, RiderState riderState2) {
                // Progress score: with 20 laps, a rider on lap 3 at lapPosition 0.5 gets (20 * 2 +
                // 0.5) * 100000 = 4,050,000. Higher scores sort first.
                int score1 = (int)((nrOfLaps * (riderState.lapNumber-1) + riderState.lapPosition)*100000);
                int score2 = (int)((nrOfLaps * (riderState2.lapNumber-1) + riderState2.lapPosition)*100000);
                // When the lapPosition argument exceeds lapNumber, riders on different laps are
                // ranked only by lap count. Riders on the same lap past lapNumber are ranked by
                // finish time.
                if (lapPosition>lapNumber) {
                    if (riderState.lapNumber!=riderState2.lapNumber) {
                        score1 = nrOfLaps* riderState.lapNumber;
                        score2 = nrOfLaps* + riderState2.lapNumber;
                    } else if (riderState.lapNumber>lapNumber &&riderState2.lapNumber>lapNumber) {
                        // finished riders: the faster time ranks first
                        score2 = (int) (riderState.finishTime*100000);
                        score1 = (int) (riderState2.finishTime * 100000);
                    }
                }
                // A crashed rider's score drops to nrOfLaps * (lap - 2), far below the scaled
                // progress scores, so crashed riders sort behind running ones.
                if (riderState.crashed)
                    score1 = nrOfLaps*(riderState.lapNumber-2);
                if (riderState2.crashed)
                    score2 = nrOfLaps*(riderState2.lapNumber-2);
                // Returning score2 - score1 puts higher scores first.
                return score2 - score1;
            }
        });

        return raceSorted;
    }

    /**
     * Moves both tyre profiles down by one time step and writes them to the tyres rows the setup
     * points at. Any rider whose setup uses the same tyre id reads the lowered profile at its next
     * computeFactors call.
     */
    public static void updateTyreProfiles(SQLiteDatabase database, int eventId, RiderState riderState, float deltaSeconds) {

        // A lapPosition of exactly -10 skips the update entirely.
        if (riderState.lapPosition!=-10) {
            // skipTyres false loads compounds with offsets, the stored profiles, rakeTrail and the
            // rider-based grips into the shared fields used below.
            computeFactors(database, eventId, riderState, false);

            float front = 0.1f;
            float rear = 0.1f;
            if (riderState.track.weather<3) {
                // Overheating adds wear: at 30 degrees raised to 40 on compound 3, the front gains
                // (40 - 30) / 40 = 0.25. Rear wear grows with front and exit grip and with low
                // electronics, scaled by 1.3.
                temperature += 10;
                if (temperature > frontCompound * 10)
                    front += (temperature - frontCompound * 10) / 40f;
                if (temperature > rearCompound * 10)
                    rear += (temperature - rearCompound * 10) / 40f;
                // After halving, a total of 1.0 becomes a rate of 0.5.
                front += (rearGrip + exitGrip) / 2f;
                rear += 1.3 * ((frontGrip * 2 + exitGrip + (1f - riderState.setup.electronics) * 2) / 4);
            } else {
                temperature += 20;
                if (temperature > 10 * (frontCompound - 5) * 2)
                    front += (temperature - 10 * (frontCompound - 5) * 2) / 40f;
                if (temperature > (rearCompound - 5) * 10 * 2)
                    rear += (temperature - 10 * (rearCompound - 5) * 2) / 40f;
                front += (rearGrip + exitGrip) / 2f;
                rear += 1.3 * ((frontGrip * 2 + exitGrip + (1f - riderState.setup.electronics/4) * 2) / 4);
            }
            // Halving is applied before the time scaling in both weather branches.
            front=front/2;
            rear = rear/2;
            // Example: a halved wear of 1.0 over 20 s scales the profile by 0.98.
            frontProfile = frontProfile * (1 - (0.001f * front*deltaSeconds));
            rearProfile = rearProfile * (1 - (0.001f * rear*deltaSeconds));;
            ContentValues tyresUpdate = new ContentValues();
            tyresUpdate.put("profile", frontProfile);
            // Each profile goes to its own tyre id. The values are cleared in between so the rear
            // update carries only the rear profile.
            database.update("tyres", tyresUpdate, "_id=" + Integer.toString(riderState.setup.tyreFront), null);
            tyresUpdate.clear();
            tyresUpdate.put("profile", rearProfile);
            database.update("tyres", tyresUpdate, "_id=" + Integer.toString(riderState.setup.tyreRear), null);
        }

    }

    /**
     * Same wear formula as updateTyreProfiles, but the grips come from prepareRandomBaseline's
     * noisy balances. The result is written in place into frontRear, index 0 front and 1 rear, and
     * nothing is stored in the database. The array needs at least two entries.
     */
    public static void applyTyreWear(SQLiteDatabase database, int eventId, RiderState riderState, float deltaSeconds, float[] frontRear, float spreadUp) {

        if (riderState.lapPosition!=-10) {
            // Sets compounds from the setup tyre ids and profiles from the rider's wear, then
            // randomizes the grips. Here the compound in the overheating test is a tyre id.
            prepareRandomBaseline(database, eventId, riderState, spreadUp);

            float front = 0.1f;
            float rear = 0.1f;
            if (riderState.track.weather<3) {
                temperature += 10;
                if (temperature > frontCompound * 10)
                    front += (temperature - frontCompound * 10) / 40f;
                if (temperature > rearCompound * 10)
                    rear += (temperature - rearCompound * 10) / 40f;
                front += (rearGrip + exitGrip) / 2f;
                rear += 1.3 * ((frontGrip * 2 + exitGrip + (1f - riderState.setup.electronics) * 2) / 4);
            } else {
                temperature += 20;
                if (temperature > 10 * (frontCompound - 5) * 2)
                    front += (temperature - 10 * (frontCompound - 5) * 2) / 40f;
                if (temperature > (rearCompound - 5) * 10 * 2)
                    rear += (temperature - 10 * (rearCompound - 5) * 2) / 40f;
                front += (rearGrip + exitGrip) / 2f;
                rear += 1.3 * ((frontGrip * 2 + exitGrip + (1f - riderState.setup.electronics/4) * 2) / 4);
            }
            front=front/2;
            rear = rear/2;
            // The two array values are scaled, not replaced, so a caller can carry them from step
            // to step.
            frontRear[0] = frontRear[0] * (1 - (0.001f * front*deltaSeconds));
            frontRear[1] = frontRear[1] * (1 - (0.001f * rear*deltaSeconds));
        }

    }

    /**
     * Refreshes track values, and tyres and grips unless skipTyres is true, then derives the
     * scores and balances into the shared fields. With skipTyres true, the compounds, profiles,
     * rakeTrail and grips left by the previous call or by prepareRandomBaseline are used as they
     * stand.
     */
    public static void computeFactors(SQLiteDatabase database, int eventId, RiderState riderState, boolean skipTyres){
        corners = riderState.track.fastCorners + riderState.track.slowCorners;
        temperature = riderState.track.temperature;
        topSpeed = riderState.track.topSpeed;

        // If a tyre row is missing, that tyre keeps the compound and profile from the previous
        // call.
        if (!skipTyres)

        {
            Cursor res = database.rawQuery("SELECT * FROM tyres " +
                    "WHERE _id=" + Integer.toString(riderState.setup.tyreFront), null);
            if (res.moveToFirst()) {
                frontCompound = res.getInt(res.getColumnIndex("compound")) + frontCompoundOffset;
                frontProfile = res.getFloat(res.getColumnIndex("profile"));
            }
            res.close();

            res = database.rawQuery("SELECT * FROM tyres " +
                    "WHERE _id=" + Integer.toString(riderState.setup.tyreRear), null);
            if (res.moveToFirst()) {
                rearCompound = res.getInt(res.getColumnIndex("compound")) + rearCompoundOffset;
                rearProfile = res.getFloat(res.getColumnIndex("profile"));
            }
            res.close();

            // The random rake offset shifts the value the rake score judges, not the saved setup.
            rakeTrail = riderState.setup.rakeTrail + randomRakeOffset;

            // Grips are rebuilt here only when tyres are loaded, and prepareRandomBaseline
            // overwrites them after this call.
            baseGrip = riderState.rider.pace;
            frontGrip = (riderState.rider.concentration + baseGrip) / 2;
            rearGrip = (riderState.rider.experience + baseGrip) / 2;
            exitGrip = (riderState.rider.skill + baseGrip) / 2;
        }

        // Weather codes below 3 take the dry formulas and 3 takes the wet ones.
        if (riderState.track.weather<3) {
            // The wear term runs from about 0.18 at profile 0 to 1.98 at profile 1, and the
            // temperature term is 1 when temperature - 10 equals 10 * compound. A fresh compound 2
            // at 30 degrees scores about 0.99.
            frontScore = (2f / (float) (1 + Math.pow(10, (3 * (1 - frontProfile))) / Math.pow(10, 2))
                    + (1 - Math.abs(temperature - 10 - 10 * frontCompound) / 40f)) / 3;
            rearScore = (2f / (float) (1 + Math.pow(10, (3 * (1 - rearProfile))) / Math.pow(10, 2))
                    + (1 - Math.abs(temperature - 10 - 10 * rearCompound) / 40f)) / 3;
            // Weights 2, 1 and 0.6 sum to the 3.6 divisor. Stiffness close to the tyre score and
            // low preload raise the balance.
            frontBalance = (frontScore * 2 + (1 - Math.abs(frontScore - riderState.setup.stiffnessFront)) + (1 - riderState.setup.preloadFront)*0.6f) / 3.6f;
            // Weights 3, 1, 1 and 1 sum to 6. Electronics is rewarded when rearScore is near 1 -
            // electronics.
            rearBalance = (rearScore * 3 + (1 - Math.abs(rearScore - riderState.setup.stiffnessRear)) + (1 - Math.abs(rearScore - (1 - riderState.setup.electronics))) + (1 - riderState.setup.preloadRear)) / 6;
        } else {
            // Wet temperature match: compound 7 is best at 30 degrees, and compound 6 at 10.
            frontScore = (2f / (float) (1 + Math.pow(10, (3 * (1 - frontProfile))) / Math.pow(10, 2))
                    + (1 - Math.abs(temperature + 10 - 10 * (frontCompound - 5) * 2) / 20f)) / 3;
            rearScore = (2f / (float) (1 + Math.pow(10, (3 * (1 - rearProfile))) / Math.pow(10, 2))
                    + (1 - Math.abs(temperature + 10 - 10 * (rearCompound - 5) * 2) / 20f)) / 3;

            // Wet stiffness and electronics are compared after undoing the divide and multiply by
            // 4 that calculateSetup applies in the wet.
            frontBalance = (frontScore*2 + (1-Math.abs(frontScore-riderState.setup.stiffnessFront*4)) + (1 - riderState.setup.preloadFront)*0.6f)/3.6f;
            rearBalance = (rearScore*3 + (1-Math.abs(rearScore-riderState.setup.stiffnessRear*4)) + (1-Math.abs(rearScore-(1-riderState.setup.electronics/4))) + (1-riderState.setup.preloadRear))/6;
        // Only the wet branch lowers topSpeed. The reduction lasts until the next computeFactors
        // call resets it from the track top speed.
        topSpeed-=20;}
        // The rake term peaks when rakeTrail * 2 equals the fast/slow corner ratio, which is
        // exactly the rakeTrail value calculateSetup picks. The float cast keeps the ratio from being
        // integer division.
        overallScore = (0.7f * frontScore + 0.3f * rearScore + (riderState.setup.preloadFront * 0.5f + riderState.setup.preloadRear * 0.5f)
                + Math.max(0,1-Math.abs(rakeTrail * 2 - (float)riderState.track.fastCorners/riderState.track.slowCorners)))/3;

        // This is 1 when gearboxRatio equals (topSpeed - 290) / 70, the same formula calculateSetup
        // uses. In the wet, topSpeed has already been lowered by 20 at this point.
        geometryScore = 1-Math.abs((topSpeed-290f)/70f-riderState.setup.gearboxRatio);
    }

    /**
     * Writes one row per rider with positions 1, 2, 3 and so on, but only when the event has no
     * results yet, so calling it twice leaves the first set. It sorts the caller's list in place.
     */
    public static void saveResults(SQLiteDatabase database, int event, ArrayList<RiderState> riderStates) {

        if (!RaceDatabase.hasResults(database, event))
        if (getSessionName(database,event).equals("RACE")) {
            // The race order is by finish time, smallest first.
            Collections.sort(riderStates, new Comparator<RiderState>() {
                public int compare(RiderState g1, RiderState g2) {
                    int time1 = (int) (g1.finishTime * 100000);
                    int time2 = (int) (g2.finishTime * 100000);
                    // Float.MIN_VALUE marks no finish and ranks last. A negative time maps above
                    // Integer.MAX_VALUE, and the int cast caps it there, so those riders tie with
                    // the non-finishers.
                    if (g1.finishTime == Float.MIN_VALUE)
                        time1 = Integer.MAX_VALUE;
                    else if (g1.finishTime < 0)
                        time1 = (int) ((float) Integer.MAX_VALUE - g1.finishTime);
                    if (g2.finishTime == Float.MIN_VALUE)
                        time2 = Integer.MAX_VALUE;
                    else if (g2.finishTime < 0)
                        time2 = (int) ((float) Integer.MAX_VALUE - g2.finishTime);
                    return time1 - time2;
                }
            });

            ContentValues contentValues = new ContentValues();
            int position = 1;
            for (int i = 0; i < riderStates.size(); i++) {
                int bestTime = riderStates.get(i).bestLap > Float.MAX_VALUE ? 1 : riderStates.get(i).bestLap == Float.MAX_VALUE ? 0 : -1;
                // A rider who did not finish is stored with time 0.
                float raceTime = riderStates.get(i).finishTime == Float.MIN_VALUE ? 0 : riderStates.get(i).finishTime;

                contentValues.clear();
                contentValues.put("event", event);
                contentValues.put("position", position);
                contentValues.put("rider_bike", riderStates.get(i).riderBikeId);
                contentValues.put("time", raceTime);
                // insertOrThrow throws on failure. Rows already inserted for earlier riders stay.
                database.insertOrThrow("results", null, contentValues);
                position += 1;
            }
        } else {
            // Every non-race session ranks by best lap, fastest first. A bestLap of
            // Float.MAX_VALUE casts to Integer.MAX_VALUE and sorts last.
            Collections.sort(riderStates, new Comparator<RiderState>() {
                public int compare(RiderState g1, RiderState g2) {
                    return (int) (g1.bestLap * 100000) - (int) (g2.bestLap * 100000);
                }
            });

            ContentValues contentValues = new ContentValues();
            int position = 1;
            for (int i = 0; i < riderStates.size(); i++) {
                // No lap set, shown by Float.MAX_VALUE, is stored as time 0.
                float bestTime = riderStates.get(i).bestLap == Float.MAX_VALUE ? 0 : riderStates.get(i).bestLap;
                contentValues.clear();
                contentValues.put("event", event);
                contentValues.put("position", position);
                contentValues.put("rider_bike", riderStates.get(i).riderBikeId);
                contentValues.put("time", bestTime);
                database.insertOrThrow("results", null, contentValues);
                position += 1;
            }
        }

    }

    /**
     * Always inserts a new row, even if the name already exists, and loadSettings then reads only
     * one of the rows.
     */
    public static void saveSettings(SQLiteDatabase database, BikeSetup bikeSetup, String settingName) {
        ContentValues quickSetupSettings = new ContentValues();
        quickSetupSettings.clear();
        quickSetupSettings.put("name", settingName);
        quickSetupSettings.put("tyre_front", bikeSetup.tyreFront);
        quickSetupSettings.put("tyre_rear", bikeSetup.tyreRear);
        quickSetupSettings.put("preload_front", bikeSetup.preloadFront);
        quickSetupSettings.put("preload_rear", bikeSetup.preloadRear);
        quickSetupSettings.put("stiffness_front", bikeSetup.stiffnessFront);
        quickSetupSettings.put("stiffness_rear", bikeSetup.stiffnessRear);
        quickSetupSettings.put("rake_trail", bikeSetup.rakeTrail);
        quickSetupSettings.put("electronics", bikeSetup.electronics);
        quickSetupSettings.put("gearbox_ratio", bikeSetup.gearboxRatio);

        database.insertOrThrow("settings", null, quickSetupSettings);
    }

    /**
     * Reads only the first setting_randomization row. With tyre true the compound offsets keep
     * their current values and only the rake offset is refreshed. With no row, nothing changes.
     */
    public static void loadRandomization(SQLiteDatabase database, boolean tyre) {
        Cursor randomRes = database.rawQuery("SELECT * FROM setting_randomization", null);
        if (randomRes.moveToFirst()) {
            if (!tyre) {
                frontCompoundOffset = randomRes.getInt(randomRes.getColumnIndex("tyre_front"));
                rearCompoundOffset = randomRes.getInt(randomRes.getColumnIndex("tyre_rear"));
            }
            randomRakeOffset = randomRes.getFloat(randomRes.getColumnIndex("rake_trail"));
        }
        randomRes.close();
    }

    public static void saveDefaultSettings(SQLiteDatabase database, BikeSetup[] riderSetup){
        //Saving default setup bike1 and bike2 in the database
        database.delete("settings", "name='bike1Default' OR name='bike2Default'", null);
        ContentValues quickSetupSettings = new ContentValues();
        quickSetupSettings.clear();
        quickSetupSettings.put("name", "bike1Default");
        quickSetupSettings.put("tyre_front", riderSetup[0].tyreFront);
        quickSetupSettings.put("tyre_rear", riderSetup[0].tyreRear);
        quickSetupSettings.put("preload_front", riderSetup[0].preloadFront);
        quickSetupSettings.put("preload_rear", riderSetup[0].preloadRear);
        quickSetupSettings.put("stiffness_front", riderSetup[0].stiffnessFront);
        quickSetupSettings.put("stiffness_rear", riderSetup[0].stiffnessRear);
        quickSetupSettings.put("rake_trail", riderSetup[0].rakeTrail);
        quickSetupSettings.put("electronics", riderSetup[0].electronics);
        quickSetupSettings.put("gearbox_ratio", riderSetup[0].gearboxRatio);

        database.insertOrThrow("settings", null, quickSetupSettings);

        quickSetupSettings.clear();
        quickSetupSettings.put("name", "bike2Default");
        quickSetupSettings.put("tyre_front", riderSetup[1].tyreFront);
        quickSetupSettings.put("tyre_rear", riderSetup[1].tyreRear);
        quickSetupSettings.put("preload_front", riderSetup[1].preloadFront);
        quickSetupSettings.put("preload_rear", riderSetup[1].preloadRear);
        quickSetupSettings.put("stiffness_front", riderSetup[1].stiffnessFront);
        quickSetupSettings.put("stiffness_rear", riderSetup[1].stiffnessRear);
        quickSetupSettings.put("rake_trail", riderSetup[1].rakeTrail);
        quickSetupSettings.put("electronics", riderSetup[1].electronics);
        quickSetupSettings.put("gearbox_ratio", riderSetup[1].gearboxRatio);

        database.insertOrThrow("settings", null, quickSetupSettings);
    }

    /**
     * With random true, computeFactors keeps the compounds, profiles and grips from
     * prepareRandomBaseline; with false it loads them from the tables and rider. The grips are
     * then capped at the balances they pair with, so positive noise from the baseline is cut off.
     */
    public static float calculateRating(SQLiteDatabase database, int event, RiderState riderState, boolean random) {

        computeFactors(database, event, riderState, random);

        exitGrip = Math.min(exitGrip, overallScore);
        frontGrip = Math.min(frontGrip, rearBalance);

        rearGrip = Math.min(rearGrip, frontBalance);

        // Each aspect score falls as balances, grips and bike ratings rise, so a better-suited
        // setup gives lower scores.
        float topSpeedScore = (float) (1 - (overallScore * 3 + exitGrip * 1.5 +  riderState.setup.chassisRating*8/6) / 5.5);
        float accelerationScore = (float) (1 - (rearBalance *3 + frontGrip *1.5 + riderState.setup.engineRating*8/6) / 5.5);
        float tractionScore = (float) (1 - (frontBalance *3 + rearGrip *1.5 +  riderState.setup.chassisRating*8/6) / 5.5);
        // This score is built from geometryScore and the engine rating, divided by 4 instead of
        // 5.5.
        float brakingScore = 1 - (geometryScore *3f + riderState.setup.engineRating*8/6) / 4;

        // Each score is weighted by how much the track demands it: (corners - 10) / 10, track
        // acceleration and braking over 4, and a topSpeed term. If every weight is zero, the
        // float division yields NaN.
        float overallTheoryScore = (
                topSpeedScore * (corners-10)/10f + accelerationScore * (riderState.track.acceleration / 4f) + tractionScore * (riderState.track.braking / 4f)
                        + brakingScore*0.75f*(topSpeed-290)/80f
        )
                / ((corners-10)/10f +(riderState.track.acceleration / 4f) + (riderState.track.braking / 4f)+0.75f*(topSpeed-290f)/80f
        );

        // A lower theory score, or better form, raises the result. A theory score of 0.1 with form
        // 0.7 gives 1.025 - 0.1 * (0.1 + 0.05) = 1.01.
        return ((float) (1.025f-0.1f*(overallTheoryScore+(1-riderState.rider.form)/6)));
    }

    /**
     * The seven preload, stiffness and geometry fields each get uniform noise in plus or minus
     * spread/2 and are clamped to [0, 1]. The tyres are left unchanged.
     */
    public static BikeSetup randomizeSetup(SQLiteDatabase database, int event, RiderState riderState, float spread) {
        // calculateSetup also rewrites the shared score fields.
        BikeSetup randomSetup = calculateSetup(database, event, riderState);
        randomSetup.preloadFront =(float) (randomSetup.preloadFront + (Math.random() - 0.5)*spread);
        randomSetup.preloadRear =(float) (randomSetup.preloadRear + (Math.random() - 0.5)*spread);
        randomSetup.stiffnessFront =(float) (randomSetup.stiffnessFront + (Math.random()- 0.5)*spread);
        randomSetup.stiffnessRear =(float) (randomSetup.stiffnessRear + (Math.random() - 0.5)*spread);
        randomSetup.rakeTrail =(float) (randomSetup.rakeTrail + (Math.random() - 0.5)*spread);
        randomSetup.electronics =(float) (randomSetup.electronics + (Math.random() - 0.5)*spread);
        randomSetup.gearboxRatio =(float) (randomSetup.gearboxRatio + (Math.random() - 0.5)*spread);
        randomSetup.preloadFront = Math.min(1,Math.max(0,randomSetup.preloadFront));
        randomSetup.preloadRear = Math.min(1,Math.max(0,randomSetup.preloadRear));
        randomSetup.stiffnessFront = Math.min(1,Math.max(0,randomSetup.stiffnessFront));
        randomSetup.stiffnessRear = Math.min(1,Math.max(0,randomSetup.stiffnessRear));
        randomSetup.rakeTrail = Math.min(1,Math.max(0,randomSetup.rakeTrail));
        randomSetup.electronics = Math.min(1,Math.max(0,randomSetup.electronics));
        randomSetup.gearboxRatio = Math.min(1,Math.max(0,randomSetup.gearboxRatio));
        return randomSetup;
    }

    /**
     * Resolves the event's session id and then the session's name. A missing row at either step
     * gives an empty string, which every caller here treats as a non-qualifying session.
     */
    public static String getSessionName (SQLiteDatabase database, int event) {
        String sessionText = "";
        int session=-1;

        Cursor eventCursor = database.rawQuery("SELECT * FROM events WHERE _id=" + Integer.toString(event), null);

        if (eventCursor.moveToFirst()) {
            session = eventCursor.getInt(eventCursor.getColumnIndex("session"));
        }

        eventCursor.close();

        eventCursor = database.rawQuery("SELECT * FROM sessions WHERE _id="+ Integer.toString(session),null);

        if (eventCursor.moveToFirst()) {
            sessionText = eventCursor.getString(eventCursor.getColumnIndex("name"));
        }

        eventCursor.close();

        return sessionText;
    }

    /**
     * The same pairing as calculateRating, but the grips are raised to at least their balances, so
     * only positive noise from prepareRandomBaseline adds to the penalty.
     */
    public static float calculateWearPenalty(SQLiteDatabase database, int event, RiderState riderState, boolean random) {

        computeFactors(database, event, riderState, random);

        frontGrip = Math.max(frontGrip, rearBalance);
        rearGrip = Math.max(rearGrip, frontBalance);
        exitGrip = Math.max(exitGrip, overallScore);

        // rearBalancePenalty - rearBalance equals max(0, 1 - electronics - rearBalance), which
        // penalizes low electronics against a weak rear balance.
        float rearBalancePenalty = Math.max(rearBalance, 1-riderState.setup.electronics);

        // The floor is 0.2, reached when every difference is 0 and tyreManagement is 1. Each 0.1
        // of missing tyreManagement adds about 0.133.
        float penalty = 0.2f +
                (Math.abs(rearGrip - frontBalance) + (Math.abs(frontGrip - rearBalance) + Math.abs(rearBalancePenalty - rearBalance))/2
                        + Math.abs(exitGrip - overallScore) + (1-riderState.rider.tyreManagement)*8/6
                )
                ;
        // The wet factor is 2 at wetSkill 1 and 2 * (1 + 0.4) = 2.8 at wetSkill 0.7. Dry sessions
        // use 1.
        float factor = riderState.track.weather==3?	2f*(1+(1-riderState.rider.wetSkill)*8/6):1;

        return (factor * penalty);
    }


    /**
     * Lists every rider_bike id of the event's season, narrowed by qualifying stage. Q1 keeps
     * riders not through to Q2, Q2 keeps those through, and any other session keeps all of them.
     */
    public static ArrayList<Integer> getEligibleRiders(SQLiteDatabase database, int event) {
        ArrayList<Integer> riderBike= new ArrayList<Integer>();
        ArrayList<Integer> eligibleRiderBike = new ArrayList<Integer>();

        String sessionName = getSessionName(database,event);

        Cursor res = database.rawQuery("SELECT * FROM events WHERE _id=" + Integer.toString(event), null);
        int round = -1;
        int season = -1;
        if (res.moveToFirst()) {
            season = res.getInt(res.getColumnIndex("season"));
            round = res.getInt(res.getColumnIndex("round"));
        }
        res.close();
        res = database.rawQuery("SELECT * FROM rider_bike WHERE season=" + Integer.toString(season), null);
        while (res.moveToNext()) {
            riderBike.add(res.getInt(res.getColumnIndex("_id")));
        }
        res.close();
        // The event's round column is passed as the round to qualifiedForQ2.
        for (int i = 0; i<riderBike.size();i++) {
            if (sessionName.equals("Q1")) {
                if (!RaceDatabase.qualifiedForQ2(database,season,round,riderBike.get(i)))
                    eligibleRiderBike.add(riderBike.get(i));
            } else if (sessionName.equals("Q2")) {
                if (RaceDatabase.qualifiedForQ2(database,season,round,riderBike.get(i)))
                    eligibleRiderBike.add(riderBike.get(i));
            } else eligibleRiderBike.add(riderBike.get(i));
        }
        return eligibleRiderBike;
    }

    /**
     * Here setup.tyreFront and setup.tyreRear are used directly as compound numbers, and the
     * rider's wear values as profiles. computeFactors then runs with skipTyres true, so these
     * values are not replaced by the tyres-table rows.
     */
    public static void prepareRandomBaseline(SQLiteDatabase database, int event, RiderState riderState, float spreadUp) {
        frontCompound = riderState.setup.tyreFront;
        rearCompound = riderState.setup.tyreRear;
        frontProfile = riderState.frontWear;
        rearProfile = riderState.rearWear;
        rakeTrail = riderState.setup.rakeTrail;

        computeFactors(database, event, riderState, true);

        // Each grip becomes the balance it is later compared against plus uniform noise in plus or
        // minus spreadUp/2. A rearBalance of 0.7 with spreadUp 0.2 puts frontGrip between 0.6 and
        // 0.8.
        frontGrip = (float) ( rearBalance + spreadUp*(Math.random()-0.5));
        rearGrip = (float) (frontBalance + spreadUp*(Math.random()-0.5) );
        exitGrip = (float) (overallScore + spreadUp*(Math.random()-0.5));

        // Outside qualifying the grips drop by 0.2 and are clamped to 0 to 3, so the example range
        // becomes 0.4 to 0.6. Qualifying values are not clamped.
        if ((!getSessionName(database,event).equals("Q1"))&& (!getSessionName(database,event).equals("Q2"))) {

            frontGrip = Math.max(0,Math.min(3,frontGrip - 0.2f));
            rearGrip = Math.max(0,Math.min(3,rearGrip - 0.2f));
            exitGrip = Math.max(0,Math.min(3,exitGrip - 0.2f));
        }
    }

    /**
     * The order matters: the baseline must be set first, because calculateRating with random true
     * keeps whatever compounds, profiles and grips are in the shared fields.
     */
    public static float simulateRating(SQLiteDatabase database, int event, RiderState riderState, float spreadUp) {

        prepareRandomBaseline(database, event, riderState, spreadUp);

        return calculateRating(database, event, riderState, true);
    }

    /**
     * The session duration column is in minutes, so 45 gives 2,700,000 ms. A missing event or
     * session gives 0.
     */
    public static long getSessionDurationMs(SQLiteDatabase database, int event) {
        int session = -1;
        long sessionDuration = 0;
        Cursor res = database.rawQuery("SELECT * FROM events WHERE _id="+ Integer.toString(event), null);
        if (res.moveToFirst()) {
            session = res.getInt(res.getColumnIndex("session"));
        }
        res.close();
        res = database.rawQuery("SELECT * FROM sessions WHERE _id=" + session, null);
        if (res.moveToFirst()) {
            sessionDuration = res.getLong(res.getColumnIndex("duration"));
        }
        res.close();

        // The multiply is done in long, so long durations do not overflow int.
        return sessionDuration*60000;
    }

    /**
     * As with simulateRating, the baseline has to be set before the penalty is computed with
     * random true.
     */
    public static float simulateWear(SQLiteDatabase database, int event, RiderState riderState, float spreadUp) {
        prepareRandomBaseline(database, event, riderState, spreadUp);
        return calculateWearPenalty(database, event, riderState, true);
    }

    /**
     * Raw track lap time, in the seconds getLapCount assumes, without the 15 percent wet increase
     * that loadTrackConditions adds. Returns -1 when either row is missing.
     */
    public static int getLapTime(SQLiteDatabase database, int event) {
        int round = -1;
        Cursor res = database.rawQuery("SELECT * FROM events WHERE _id="+ Integer.toString(event), null);
        if (res.moveToFirst()) {
            round = res.getInt(res.getColumnIndex("round"));
        }

        res.close();
        int lapTime = -1;
        res = database.rawQuery("SELECT * FROM tracks WHERE _id=" + Integer.toString(round) , null);

        if (res.moveToFirst()) {
            lapTime = res.getInt(res.getColumnIndex("lap_time"));
        }

        res.close();

        return lapTime;
    }

    public static boolean isWetSession(SQLiteDatabase database, int event) {
        boolean wetSession = false;

        Cursor res = database.rawQuery("SELECT * FROM events WHERE _id=" + Integer.toString(event), null);

        if (res.moveToFirst()) {
            float weatherType = res.getFloat(res.getColumnIndex("weather_type"));
            // weather_type is stored as a float. Values from 2.5 up round to 3, which counts as
            // wet.
            wetSession = Math.round(weatherType)==3;
        }

        res.close();
        return wetSession;
    }

    public static float getSessionWeight(SQLiteDatabase database, int event) {

        String sessionName = getSessionName (database, event);

        if (sessionName.equals("FP1")) {
            return 0.6f;
        } else if (sessionName.equals("FP2")) {
            return 0.4f;
        } else if (sessionName.equals("FP3") || sessionName.equals("FP4")) {
            return 0.3f;
        } else if (sessionName.equals("Q1")) {
            return 0.2f;
        } else if (sessionName.equals("Q2")) {
            return 0.2f;
        } else if (sessionName.equals("WUP")) {
            return 0.3f;
        } else if (sessionName.equals("RACE")) {
            return 0.2f;
        }

        // Any name not listed, including the empty name of a missing event, gets 0.5.
        return 0.5f;
    }

    /**
     * Returns null when either the rider_bike row or the rider row is missing.
     */
    public static RiderStats loadRiderSkills (SQLiteDatabase database, int riderBike) {

        Cursor res = database.rawQuery("SELECT * FROM rider_bike WHERE _id=" + Integer.toString(riderBike), null);
        RiderStats riderStats = null;
        int riderId = -1;
        if (res.moveToFirst()) {
            riderId = res.getInt(res.getColumnIndex("rider"));
        }
        res.close();
        res = database.rawQuery("SELECT * FROM riders WHERE _id=" + Integer.toString(riderId), null);
        if (res.moveToFirst()) {
            // Ratings are stored as integers and scaled down by 10, so a pace of 7 becomes 0.7.
            float pace = (float)res.getInt(res.getColumnIndex("pace"))/10;
            float skill = (float)res.getInt(res.getColumnIndex("skill"))/10;
            float concentration = (float)res.getInt(res.getColumnIndex("concentration"))/10;
            float experience =  (float)res.getInt(res.getColumnIndex("experience"))/10;
            // The constructor takes pace, concentration, skill, experience in that order, not the
            // order the columns were read.
            riderStats = new RiderStats(pace, concentration, skill, experience);
        }
        res.close();

        return riderStats;

    }

    /**
     * Returns null when the rider_bike or bike row is missing. Engine and chassis are scaled by 10
     * like the rider skills.
     */
    public static BikeSetup loadBikeSetup (SQLiteDatabase database, int riderBike) {

        BikeSetup bikeSetup = null;

        Cursor res = database.rawQuery("SELECT * FROM rider_bike WHERE _id=" + Integer.toString(riderBike), null);

        int bikeId = -1;
        if (res.moveToFirst()) {
            bikeId = res.getInt(res.getColumnIndex("bike"));
        }
        res.close();

        res = database.rawQuery("SELECT * FROM bikes WHERE _id=" + Integer.toString(bikeId), null);

        if (res.moveToFirst()) {
            float engine = (float)res.getInt(res.getColumnIndex("engine"))/10;
            float chasis = (float)res.getInt(res.getColumnIndex("chasis"))/10;


            bikeSetup = new BikeSetup (engine, chasis);

        }
        res.close();

        return bikeSetup;

    }

    /**
     * Tracks are matched here by their _id. Acceleration and braking are already divided
     * by 4 at this point, and callers divide by 4 again. A wet lap time of 100 becomes 115.
     */
    public static TrackConditions loadTrackConditions(SQLiteDatabase database, int event) {
        int round = -1;

        // Defaults used when the event row is missing: dry weather code 1 and 30 degrees. A
        // missing track row leaves a lap time of 100 and zero corners, which makes the corner
        // ratios divide by zero.
        int temperature=30;
        int weather = 1;

        Cursor res = database.rawQuery("SELECT * FROM events WHERE _id=" + Integer.toString(event), null);

        if (res.moveToFirst()) {
            weather = Math.round(res.getFloat(res.getColumnIndex("weather_type")));
            temperature = res.getInt(res.getColumnIndex("weather_temperature"));
            round = res.getInt(res.getColumnIndex("round"));
        }
        res.close();

        int lapTime = 100;
        int fastCorners = 0;
        int slowCorners = 0;
        int topSpeed = 0;
        float acceleration = 0.0f;
        float braking = 0.0f;

        res = database.rawQuery("SELECT * FROM tracks WHERE _id=" + Integer.toString(round), null);

        if (res.moveToFirst()) {
            lapTime = res.getInt(res.getColumnIndex("lap_time"));
            fastCorners = res.getInt(res.getColumnIndex("corners_fast"));
            slowCorners = res.getInt(res.getColumnIndex("corners_slow"));
            topSpeed = res.getInt(res.getColumnIndex("top_speed"));
            acceleration = (float) res.getInt(res.getColumnIndex("acceleration")) / 4;
            braking = (float) res.getInt(res.getColumnIndex("braking")) / 4;

        }
        res.close();
        // This runs after the track read, so the 15 percent is applied to the loaded lap time. The
        // int cast truncates.
        if (weather == 3)
            lapTime = (int) (lapTime * 1.15f);

        String sessionName = getSessionName(database,event);

        return new TrackConditions (weather, temperature, lapTime, fastCorners, slowCorners, topSpeed, acceleration, braking, sessionName);
    }

    /**
     * Rolls the event's stored weather forward: a new weather value near the current one and a new
     * temperature, written back to the same event row so the next call starts from them.
     */
    public static void updateWeather (SQLiteDatabase database, int event) {
        float weatherType = 1;
        int temperature  = 30;
        int session = -1;
        int track = -1;

        int trackRound = 1;

        Cursor res = database.rawQuery("SELECT * FROM events WHERE _id=" + Integer.toString(event), null);

        if (res.moveToFirst()) {
            weatherType = res.getFloat(res.getColumnIndex("weather_type"));
            temperature = res.getInt(res.getColumnIndex("weather_temperature"));
            session = res.getInt(res.getColumnIndex("session"));
            track = res.getInt(res.getColumnIndex("round"));
        }
        res.close();

        int sessionType = 1;

        res = database.rawQuery("SELECT * FROM sessions WHERE _id=" + Integer.toString(session), null);

        if (res.moveToFirst()) {
            sessionType = res.getInt(res.getColumnIndex("type"));
        }
        res.close();

        res = database.rawQuery("SELECT * FROM tracks WHERE _id=" + Integer.toString(track), null);

        if (res.moveToFirst()) {
            trackRound = res.getInt(res.getColumnIndex("round"));
        }
        res.close();

        // On tracks whose round is 1, session types 1 and 2 swap, and the temperature rule below
        // is chosen from the swapped type.
        if (trackRound==1)
            if (sessionType==1)
                sessionType=2;
            else if (sessionType==2)
                sessionType=1;

        // The forecast moves by at most half a step and is clamped to 0.51 to 3.49, so it always
        // rounds to a code from 1 to 3.
        float forecastType = (float)Math.max(0.51, Math.min((float)(weatherType + (Math.random()-0.5)),3.49));

        int temperatureChange = 30;

        // 3 = wet
        if (Math.round(weatherType) != Math.round(forecastType)) {
            // Any change into a dry code shifts temperature by 5 (type 1) or 15 (type 2) per code
            // step, plus noise of -2 to 2. From code 2 to 1 at 25 degrees, type 1 gives 28 to 32.
            // Other session types get a flat 30. A change into wet gives the temperature minus 7,
            // plus noise.
            if (Math.round(forecastType) != 3) {
                if (sessionType == 1)
                    temperatureChange = (int)(5*(float)(Math.round(weatherType)-Math.round(forecastType)))
                            + temperature + (int)Math.round(5*(Math.random()-0.5));
                else if (sessionType == 2)
                    temperatureChange = (int)(15*(float)(Math.round(weatherType)-Math.round(forecastType)))
                            + temperature + (int)Math.round(5*(Math.random()-0.5));

            } else
                temperatureChange = temperature - 7 + (int)Math.round(5*(Math.random()-0.5));
        }
        else temperatureChange = temperature + (int)Math.round(5*(Math.random()-0.5));

        ContentValues nextWeatherType = new ContentValues();
        nextWeatherType.clear();
        nextWeatherType.put("weather_type", forecastType);
        nextWeatherType.put("weather_temperature", temperatureChange);

        // Stores the float forecast, not the rounded code, so small drifts build up over later
        // calls.
        database.update("events", nextWeatherType, "_id=" + Integer.toString(event), null);

    }

    /**
     * Milliseconds divided by the lap time in seconds, then by 1000. A 40-minute session with
     * 100-second laps gives 24 laps. The first division is on integers, and a lap time of 0 throws
     * ArithmeticException.
     */
    public static int getLapCount(SQLiteDatabase database, int event) {
        return Math.round(getSessionDurationMs(database, event) / getLapTime(database, event) / 1000f);
    }
}
