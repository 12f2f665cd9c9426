/*
 * Static helpers around the game's SQLite tables: they estimate a team's earnings and budget, list
 * affordable riders, bikes and sponsors, evolve and reprice riders and bikes between seasons,
 * assign bikes and sponsors for a season, compute race points and sponsor bonuses, and format lap
 * times and money. The database is the only shared state; the database methods query it with raw
 * SQL built from their int arguments, and the writers update or insert rows directly. Earnings
 * flow from getSeasonPoints through estimateEarnings into the sponsor, rider and bike filters.
 * pointsForPosition scores results both for season totals and for the end-of-season standings in
 * getSponsorBonuses. Prices are derived from stored attributes, so the recalculate methods reflect
 * whatever the update methods last wrote.
 */
package com.obvaro.motofantasymanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameDataUtils
{
    /**
     * Counts the rows of the tracks table; getSponsorBonuses treats this count as the number of
     * the season's last round.
     */
    public static int getTrackCount(SQLiteDatabase database)
    {
        Cursor cursor = database.rawQuery("SELECT * FROM tracks", null);

        int count = cursor.getCount();

        cursor.close();

        return count;
    }

    /**
     * Blends two estimates, weighted by seasonCoef = completed rounds / 10, capped at 1: a
     * points-based one, 2000 * avgPointsPerRound^0.8 truncated to int, and 70% of the team's
     * combined rider and bike price. Example: round 6 with 50 points and a team cost of 8000 gives
     * avg 10 and coef 0.5, so 0.5*12619 + 0.5*5600 = 9109. In round 1 only the team cost counts,
     * and from round 11 on only points do. Results below 2000 are raised to 2000.
     */
    public static int estimateEarnings(SQLiteDatabase database, int riderBikeId, int season, int round)
    {
        int seasonPoints = getSeasonPoints(database, riderBikeId, season);

        // read teams costs

        int teamCost = 0;

        // The pair must exist for this season; if it does not, teamCost stays 0 and the cost term
        // adds nothing.
        Cursor riderBikeCursor = database.rawQuery("SELECT * FROM rider_bike WHERE _id=" +
                Integer.toString(riderBikeId) +
                " AND season=" + Integer.toString(season), null);

        if(riderBikeCursor.moveToFirst())
        {
            int riderId = riderBikeCursor.getInt(riderBikeCursor.getColumnIndex("rider"));
            int bikeId = riderBikeCursor.getInt(riderBikeCursor.getColumnIndex("bike"));

            Cursor riderCursor = database.rawQuery("SELECT * FROM riders WHERE _id=" +
                    Integer.toString(riderId), null);

            Cursor bikeCursor = database.rawQuery("SELECT * FROM bikes WHERE _id=" + Integer.toString(bikeId), null);

            if(riderCursor.moveToFirst())
                teamCost += riderCursor.getInt(riderCursor.getColumnIndex("price"));

            if(bikeCursor.moveToFirst())
                teamCost += bikeCursor.getInt(bikeCursor.getColumnIndex("price"));

            riderCursor.close();

            bikeCursor.close();
        }

        riderBikeCursor.close();

        int avgPointsPerRound = 0;

        // Points are averaged over completed rounds only, using integer division (50 points after
        // 4 rounds gives 12). Round 1 has no completed rounds, so the average stays 0 instead of
        // dividing by zero.
        if(round > 1)
            avgPointsPerRound = seasonPoints / (round - 1);

        float earningsRatio1 = 1.0f;
        double earningsRatio2 = 0.7;

        int completedRounds = round - 1;

        float seasonCoef = completedRounds / 10f;

        if(seasonCoef > 1.0f)
            seasonCoef = 1.0f;

        int ret = (int) (seasonCoef * earningsRatio1 * ((int)(2000 * Math.pow(avgPointsPerRound, 0.8))) +
                (1.0f - seasonCoef) * earningsRatio2 * (teamCost));

        // minimal balance

        if(ret < 2000)
            ret = 2000;

        return ret;
    }

    /**
     * Splits seconds into minutes, whole seconds and milliseconds: 83.5 gives "1'23.500", and
     * 45.25 gives "45.250" with no minute part. Milliseconds are truncated, not rounded.
     */
    public static String formatLapTime(float lapTime)
    {
        float fSeconds = lapTime % 60;
        int seconds = (int)(fSeconds);
        int thousands = (int)((fSeconds % 1)*1000.0f);

        float fMinutes = lapTime / 60.0f;
        int minutes = (int)fMinutes;

        String minStr = "";

        if(minutes > 0)
            minStr = Integer.toString(minutes) + "\'";

        String lapTimeStr = minStr + String.format("%02d", seconds) + "." + String.format("%03d", thousands);

        return lapTimeStr;
    }

    /**
     * Renders amounts as dollars with a dot before the last three digits and a fixed ".000"
     * suffix: 12345 gives "$12.345.000" and 500 gives "$500.000". Only one separator is inserted,
     * so 1234567 gives "$1234.567.000".
     */
    public static String formatMoney(int amount)
    {
        int thousands = amount / 1000;
        int units = amount % 1000;

        String amountStr = "";

        if(thousands > 0)
            amountStr = "$" + thousands + "." + String.format("%03d", units);
        else
            amountStr = "$" + units;

        amountStr += ".000";

        return amountStr;
    }

    /**
     * Returns ids of sponsors of the given type, most expensive first, that are priced under a
     * share of the estimated earnings and not already signed for offerSeason. Type 1 uses 70% and
     * type 2 uses 6%; any other type yields an empty list.
     */
    public static ArrayList<Integer> getAvailableSponsors(SQLiteDatabase database, int type,
                                                          int riderBikeId, int season, int offerSeason, int round)
    {
        // For offers in the running season, the budget shrinks by the rounds already gone, out of
        // 18: earnings of 9000 at round 10 lose 9*9000/18 = 4500. The multiplication happens
        // before the division, so nothing is lost to early truncation.
        int earnings = GameDataUtils.estimateEarnings(database, riderBikeId, season, round);

        // limiting earnings to current track

        if(season == offerSeason)
            earnings -= (round - 1) * earnings / 18;

        ArrayList<Integer> ids = new ArrayList<Integer>();

        // already signed sponsors

        ArrayList<Integer> signedSponsors = new ArrayList<Integer>();

        // Collects the sponsors already signed for the target season so that they are not offered
        // again.
        Cursor ssc0 = database.rawQuery("SELECT * FROM signed_sponsors WHERE season=" + Integer.toString(offerSeason), null);

        while(ssc0.moveToNext())
            signedSponsors.add(ssc0.getInt(ssc0.getColumnIndex("sponsor")));

        ssc0.close();

        Cursor c0 = database.rawQuery("SELECT * FROM sponsors WHERE type=" + Integer.toString(type) + " ORDER BY price DESC", null);

        while(c0.moveToNext())
        {
            int id = c0.getInt(c0.getColumnIndex("_id"));
            int price = c0.getInt(c0.getColumnIndex("price"));

            if(type == 1 && price < 0.7 * earnings && signedSponsors.contains(id) == false)
                ids.add(id);

            if(type == 2 && price < 0.06 * earnings && signedSponsors.contains(id) == false)
                ids.add(id);
        }

        c0.close();

        return ids;
    }

    /**
     * Returns a new LinkedHashMap iterating the entries by descending value and leaves the input
     * map unchanged. Collections.sort is stable, so equal values keep the input map's iteration
     * order, which for a HashMap does not follow insertion.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValueDesc( Map<K, V> map )
    {
        List<Map.Entry<K, V>> list = new LinkedList<>( map.entrySet() );

        Collections.sort( list, new Comparator<Map.Entry<K, V>>()
        {
            @Override
            public int compare( Map.Entry<K, V> o1, Map.Entry<K, V> o2 )
            {
                return (o2.getValue()).compareTo( o1.getValue() );
            }
        } );

        // LinkedHashMap keeps insertion order, and that is what carries the sorted order to
        // callers.
        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list)
        {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Works like sortByValueDesc with the comparison reversed: ascending by value, with ties in
     * input iteration order.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValueAsc( Map<K, V> map )
    {
        List<Map.Entry<K, V>> list = new LinkedList<>( map.entrySet() );

        Collections.sort( list, new Comparator<Map.Entry<K, V>>()
        {
            @Override
            public int compare( Map.Entry<K, V> o1, Map.Entry<K, V> o2 )
            {
                return (o1.getValue()).compareTo( o2.getValue() );
            }
        } );

        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list)
        {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Ages every rider by one year and moves pace, concentration and skill by a random step whose
     * range depends on potential. The step is round(2*(r - (1 - potential/10))) with r in [0,1):
     * potential 10 gives 0..+2, 5 gives -1..+1 and 0 gives -2..0. Rows are updated one at a time
     * while the cursor over the same table is still open.
     */
    public static void updateRiderAttributes(SQLiteDatabase database)
    {
        Cursor c0 = database.rawQuery("SELECT * FROM riders", null);

        while(c0.moveToNext())
        {
            int id = c0.getInt(c0.getColumnIndex("_id"));

            int pace = c0.getInt(c0.getColumnIndex("pace"));
            int concentration = c0.getInt(c0.getColumnIndex("concentration"));
            int skill = c0.getInt(c0.getColumnIndex("skill"));
            int experience = c0.getInt(c0.getColumnIndex("experience"));
            int age = c0.getInt(c0.getColumnIndex("age"));
            int potential = c0.getInt(c0.getColumnIndex("potential"));

            age++;

            pace += Math.round(2.0f * (Math.random() - (1.0f - potential / 10.0f)));
            concentration += Math.round(2.0f * (Math.random() - (1.0f - potential / 10.0f)));
            skill += Math.round(2.0f * (Math.random() - (1.0f - potential / 10.0f)));
            // Experience closes 30% of its gap to the cap of 10: 5 becomes 7, 9 stays 9.
            experience = Math.round(experience + 0.3f * (10.0f - experience));

            // 0.8*r rounds to 1 only when r is at least 0.625, so potential drops by one with a
            // 37.5% chance and otherwise stays.
            potential -= Math.round(0.8 * (Math.random()));

            // check bounds

            pace = Math.max(0, Math.min(10, pace));
            concentration = Math.max(0, Math.min(10, concentration));
            skill = Math.max(0, Math.min(10, skill));
            experience = Math.max(0, Math.min(10, experience));
            potential = Math.max(0, Math.min(10, potential));

            // Only the clamped values are written; age is stored as incremented, with no bound.
            ContentValues vals = new ContentValues();

            vals.put("pace", pace);
            vals.put("concentration", concentration);
            vals.put("skill", skill);
            vals.put("experience", experience);
            vals.put("potential", potential);
            vals.put("age", age);

            database.update("riders", vals, "_id=" + Integer.toString(id), null);
        }

        c0.close();
    }

    /**
     * Lists riders, most expensive first, priced strictly under 60% of the earnings estimate for
     * this pair and round.
     */
    public static ArrayList<Integer> getAffordableRiders(SQLiteDatabase database, int riderBikeId,
                                                         int season, int round)
    {
        int budget = estimateEarnings(database, riderBikeId, season, round);

        ArrayList<Integer> ids = new ArrayList<Integer>();

        Cursor c0 = database.rawQuery("SELECT * FROM riders ORDER BY price DESC", null);

        while(c0.moveToNext())
        {
            int id = c0.getInt(c0.getColumnIndex("_id"));
            int price = c0.getInt(c0.getColumnIndex("price"));

            if(price < 0.6 * budget)
                ids.add(id);
        }

        c0.close();

        return ids;
    }

    /**
     * Derives each rider's price from the stored attributes, weighting pace at 500 and the others
     * at 200: 8, 6, 7 and 5 give 4000+1200+1400+1000 = 7600, and all tens give 11000. Prices match
     * new attributes only when this runs after updateRiderAttributes.
     */
    public static void recalculateRiderPrices(SQLiteDatabase database)
    {
        Cursor c0 = database.rawQuery("SELECT * FROM riders", null);

        while(c0.moveToNext())
        {
            int id = c0.getInt(c0.getColumnIndex("_id"));

            int pace = c0.getInt(c0.getColumnIndex("pace"));
            int concentration = c0.getInt(c0.getColumnIndex("concentration"));
            int skill = c0.getInt(c0.getColumnIndex("skill"));
            int experience = c0.getInt(c0.getColumnIndex("experience"));

            int price = 500 * pace + 200 * concentration + 200 * skill + 200 * experience;

            ContentValues vals = new ContentValues();
            vals.put("price", price);

            database.update("riders", vals, "_id=" + Integer.toString(id), null);
        }

        c0.close();
    }

    /**
     * Works like getAffordableRiders but for bikes, with the cut at 50% of the estimate.
     */
    public static ArrayList<Integer> getAffordableBikes(SQLiteDatabase database, int riderBikeId,
                                                        int season, int round)
    {
        int budget = estimateEarnings(database, riderBikeId, season, round);

        ArrayList<Integer> ids = new ArrayList<Integer>();

        Cursor c0 = database.rawQuery("SELECT * FROM bikes ORDER BY price DESC", null);

        while(c0.moveToNext())
        {
            int id = c0.getInt(c0.getColumnIndex("_id"));
            int price = c0.getInt(c0.getColumnIndex("price"));

            if(price < 0.5 * budget)
                ids.add(id);
        }

        c0.close();

        return ids;
    }

    /**
     * Moves engine and chasis each by round(3*(r - 0.5)): -1 for r below 1/3, +1 from 2/3 on and 0
     * in between. Both are then clamped to 0..10.
     */
    public static void updateBikeAttributes(SQLiteDatabase database)
    {
        Cursor c0 = database.rawQuery("SELECT * FROM bikes", null);

        while(c0.moveToNext())
        {
            int id = c0.getInt(c0.getColumnIndex("_id"));

            int engine = c0.getInt(c0.getColumnIndex("engine"));
            int chasis = c0.getInt(c0.getColumnIndex("chasis"));

            engine += Math.round(3.0f * (Math.random() - 0.5));
            chasis += Math.round(3.0f * (Math.random() - 0.5));

            // check bounds

            engine = Math.max(0, Math.min(10, engine));
            chasis = Math.max(0, Math.min(10, chasis));

            ContentValues vals = new ContentValues();

            vals.put("engine", engine);
            vals.put("chasis", chasis);

            database.update("bikes", vals, "_id=" + Integer.toString(id), null);
        }

        c0.close();
    }

    /**
     * Signs one type 1 sponsor and five distinct type 2 sponsors for the season, sized against the
     * team cost (rider price plus bike price of the pair). The main sponsor is the one priced
     * nearest 70% of that cost; the co-sponsors then split what remains.
     */
    public static void signDefaultSponsors(SQLiteDatabase database, int riderBikeId, int season)
    {
        // Looks the pair up by _id alone, without a season filter; if the pair, its rider or its
        // bike is missing, both prices stay 0 and so does team.
        Cursor c0 = database.rawQuery("SELECT * FROM rider_bike WHERE _id=" + Integer.toString(riderBikeId), null);

        int rider = 0;
        int bike = 0;

        if(c0.moveToFirst())
        {
            int riderId = c0.getInt(c0.getColumnIndex("rider"));
            int bikeId = c0.getInt(c0.getColumnIndex("bike"));

            Cursor rc0 = database.rawQuery("SELECT * FROM riders WHERE _id=" + Integer.toString(riderId), null);
            Cursor bc0 = database.rawQuery("SELECT * FROM bikes WHERE _id=" + Integer.toString(bikeId), null);

            if(rc0.moveToFirst() && bc0.moveToFirst())
            {
                rider = rc0.getInt(rc0.getColumnIndex("price"));
                bike = bc0.getInt(bc0.getColumnIndex("price"));
            }

            rc0.close();

            bc0.close();
        }

        c0.close();

        int team = rider + bike;

        Map<Integer, Integer> mainSponsors = new HashMap<Integer, Integer>();
        Map<Integer, Integer> coSponsors = new HashMap<Integer, Integer>();

        Cursor sc0 = database.rawQuery("SELECT * FROM sponsors WHERE type=1", null);

        while(sc0.moveToNext())
            mainSponsors.put(sc0.getInt(sc0.getColumnIndex("_id")), sc0.getInt(sc0.getColumnIndex("price")));

        sc0.close();

        Cursor sc1 = database.rawQuery("SELECT * FROM sponsors WHERE type=2", null);

        while(sc1.moveToNext())
            coSponsors.put(sc1.getInt(sc1.getColumnIndex("_id")), sc1.getInt(sc1.getColumnIndex("price")));

        sc1.close();

        int bestSponsorId = 0;

        int diff = Integer.MAX_VALUE;

        // Picks the type 1 sponsor whose price is nearest to 0.7*team. The map needs at least one
        // entry, because mainSponsors.get(bestSponsorId) below unboxes the result.
        for(Map.Entry<Integer, Integer> entry : mainSponsors.entrySet())
        {
            int id = entry.getKey();

            double val = entry.getValue() - 0.7 * team;

            // diff keeps the best distance truncated to int, so a rival must come in below that
            // whole number to replace the current pick; on equal footing the earlier entry in
            // HashMap order stays.
            if(Math.abs(val) < diff)
            {
                diff = (int)Math.abs(val);

                bestSponsorId = id;
            }
        }

        ContentValues vals = new ContentValues();

        vals.clear();

        vals.put("sponsor", bestSponsorId);
        vals.put("season", season);

        database.insertOrThrow("signed_sponsors", null, vals);

        // This is negative when the main sponsor costs more than the team, and the co-sponsor
        // targets below are then negative too.
        int uncovered = team - mainSponsors.get(bestSponsorId);

        // Each pass aims at an even share of what is still uncovered, 1/(5-r) of it: 1/5 first,
        // then 1/4, 1/3, 1/2, and the whole rest in the last pass. Example: a team of 10000 and a
        // main sponsor at 7000 leave 3000, so the first target is 600.
        for(int r = 0; r < 5; r++)
        {
            diff = Integer.MAX_VALUE;

            for(Map.Entry<Integer, Integer> entry : coSponsors.entrySet())
            {
                int id2 = entry.getKey();

                double val = entry.getValue() - 1.0 / (5.0 - r) * uncovered;

                if(Math.abs(val) < diff)
                {
                    diff = (int)Math.abs(val);

                    bestSponsorId = id2;
                }
            }

            vals.clear();

            vals.put("sponsor", bestSponsorId);
            vals.put("season", season);

            database.insertOrThrow("signed_sponsors", null, vals);

            uncovered = uncovered - coSponsors.get(bestSponsorId);

            // Removing the pick keeps the co-sponsors distinct. The loop needs at least five type
            // 2 sponsors: once the map is empty, bestSponsorId keeps a removed id and the get
            // above unboxes null.
            coSponsors.remove(bestSponsorId);
        }
    }

    /**
     * A bike costs 330 per point of engine and chasis: 7 and 6 give 4290, and tens give 6600.
     */
    public static void recalculateBikePrices(SQLiteDatabase database)
    {
        Cursor c0 = database.rawQuery("SELECT * FROM bikes", null);

        while(c0.moveToNext())
        {
            int id = c0.getInt(c0.getColumnIndex("_id"));

            int engine = c0.getInt(c0.getColumnIndex("engine"));
            int chasis = c0.getInt(c0.getColumnIndex("chasis"));

            int price = 330*engine + 330*chasis;

            ContentValues vals = new ContentValues();
            vals.put("price", price);

            database.update("bikes", vals, "_id=" + Integer.toString(id), null);
        }

        c0.close();
    }

    /**
     * Builds rider_bike rows for season + 1, with seats per bike taken from rider_nr. The pair
     * riderBikeId claims one seat of its bike, and its rider is left out of the loyalty pass.
     * Every other rider of this season keeps the same bike with an 80% chance while seats remain.
     * Riders still without a next-season row then fill the free seats.
     */
    public static void assignBikesForSeason(SQLiteDatabase database, int season, int riderBikeId)
    {
        Map<Integer, Integer> bikes = new HashMap<Integer, Integer>();

        ArrayList<Integer> unassignedRiders = new ArrayList<Integer>();

        Cursor c0 = database.rawQuery("SELECT * FROM bikes ORDER BY price DESC", null);

        while (c0.moveToNext()) {
            int id = c0.getInt(c0.getColumnIndex("_id"));

            int riders = c0.getInt(c0.getColumnIndex("rider_nr"));

            bikes.put(id, riders);
        }

        c0.close();

        int riderForClaim = -1;

        Cursor c3 = database.rawQuery("SELECT * FROM rider_bike WHERE _id=" + Integer.toString(riderBikeId), null);

        if(c3.moveToFirst()) {
            riderForClaim = c3.getInt(c3.getColumnIndex("rider"));

            int bike = c3.getInt(c3.getColumnIndex("bike"));

            // bikes.get unboxes, so every bike named in rider_bike must exist in bikes.
            int bikeSeats = bikes.get(bike);

            bikes.put(bike, bikeSeats - 1);
        }

        c3.close();

        // loyalty force

        Cursor c1 = database.rawQuery("SELECT * FROM rider_bike WHERE season=" +
                Integer.toString(season), null);

        while(c1.moveToNext()) {
            int rider = c1.getInt(c1.getColumnIndex("rider"));
            int bike = c1.getInt(c1.getColumnIndex("bike"));

            if (rider == riderForClaim)
                continue;

            int bikeSeats = bikes.get(bike);

            // Riders are handled in query order, so once a bike's seats run out, later riders of
            // that bike can't stay on it.
            if (bikeSeats > 0) {
                // rider stays with the team with 80% probability

                if (Math.random() < 0.8) {
                    ContentValues vals = new ContentValues();

                    vals.put("season", season + 1);
                    vals.put("rider", rider);
                    vals.put("bike", bike);

                    database.insertOrThrow("rider_bike", null, vals);

                    bikes.put(bike, bikes.get(bike) - 1);
                }
            }
        }

        c1.close();

        // Riders with no season + 1 row yet are queued most expensive first, and seats are handed
        // out in that order.
        Cursor c2 = database.rawQuery("SELECT * FROM riders ORDER BY price DESC", null);

        while(c2.moveToNext())
        {
            int id = c2.getInt(c2.getColumnIndex("_id"));

            Cursor c4 = database.rawQuery("SELECT * FROM rider_bike WHERE season=" + Integer.toString(season + 1) +
                    " AND rider=" + Integer.toString(id), null);

            if(c4.moveToFirst() == false)
                unassignedRiders.add(id);

            c4.close();
        }

        c2.close();

        // Bikes are visited in HashMap iteration order, not in the price order of the query that
        // filled the map.
        for(Map.Entry<Integer, Integer> bentry : bikes.entrySet())
        {
            int bike = bentry.getKey();

            int bikeSeats = bentry.getValue();

            while(bikeSeats > 0 && unassignedRiders.size() > 0)
            {
                boolean assigned = false;

                // For each free seat, takes the first queued rider who did not ride this same bike
                // in the current season, so a rider who left a bike is not put back on it. After a
                // hit, break restarts the scan at index 0, so removing index r skips nobody.
                for(int r = 0; r < unassignedRiders.size(); r++)
                {
                    int rider = unassignedRiders.get(r);

                    Cursor c4 = database.rawQuery("SELECT * FROM rider_bike WHERE season=" + Integer.toString(season) +
                            " AND rider=" + Integer.toString(rider) + " AND bike=" + Integer.toString(bike), null);

                    if(c4.moveToFirst() == false)
                    {
                        c4.close();

                        ContentValues v3 = new ContentValues();

                        v3.put("season", season + 1);
                        v3.put("rider", rider);
                        v3.put("bike", bike);

                        database.insertOrThrow("rider_bike", null, v3);

                        unassignedRiders.remove(r);

                        bikeSeats--;

                        assigned = true;

                        break;
                    }
                    else
                    {
                        c4.close();
                        continue;
                    }
                }

                // no remaining rider can take this bike
                if(!assigned)
                    break;
            }
        }
    }

    /**
     * Points go 25, 20, 16 and 13 for the top four, then 16 - position, so 5th gets 11 down to 1
     * for 15th; positions above 15 score 0.
     */
    public static int pointsForPosition(int position)
    {
        int points = 0;

        if(position == 1)
            points = 25;
        else if(position == 2)
            points = 20;
        else if(position == 3)
            points = 16;
        else if(position == 4)
            points = 13;
        else if(position <= 15)
            points = 16 - position;

        return points;
    }

    /**
     * True only when a row with this _id exists for the season and both its rider id and bike id
     * are positive.
     */
    public static boolean isRiderBikeAssigned(SQLiteDatabase database, int season, int riderBikeId)
    {
        Cursor c0 = database.rawQuery("SELECT * FROM rider_bike WHERE _id=" + Integer.toString(riderBikeId) +
                " AND season=" + Integer.toString(season), null);

        boolean ret = false;

        if(c0.moveToFirst())
        {
            int rider = c0.getInt(c0.getColumnIndex("rider"));
            int bike = c0.getInt(c0.getColumnIndex("bike"));

            if(rider > 0 && bike > 0)
                ret = true;
        }

        c0.close();

        return ret;
    }

    /**
     * Sums the pair's race points over the season. The race session id is looked up by name and
     * falls back to 8 when no session is named RACE.
     */
    public static int getSeasonPoints(SQLiteDatabase database, int riderBikeId, int season)
    {
        int raceSessionId = 8;

        Cursor c1 = database.rawQuery("SELECT * FROM sessions WHERE name='RACE'", null);

        if(c1.moveToFirst())
            raceSessionId = c1.getInt(c1.getColumnIndex("_id"));

        c1.close();

        Cursor c0 = database.rawQuery("SELECT * FROM events WHERE season=" + Integer.toString(season) +
                " AND session=" + Integer.toString(raceSessionId), null);

        int seasonPoints = 0;

        while(c0.moveToNext())
        {
            int ev = c0.getInt(c0.getColumnIndex("_id"));

            Cursor c2 = database.rawQuery("SELECT * FROM results WHERE event=" + Integer.toString(ev) +
                    " AND rider_bike=" + Integer.toString(riderBikeId), null);

            // Only the first result row of each event is counted.
            if(c2.moveToFirst())
            {
                int pos = c2.getInt(c2.getColumnIndex("position"));

                seasonPoints += pointsForPosition(pos);
            }

            c2.close();
        }

        c0.close();

        return seasonPoints;
    }

    /**
     * Returns the sponsor bonuses earned at this round as {win, podium, championship}, summed over
     * every signed_sponsors row of the season.
     */
    public static int[] getSponsorBonuses(SQLiteDatabase database, int season, int round, int riderBikeId)
    {
        int bonuses[] = new int[3];

        bonuses[0] = bonuses[1] = bonuses[2] = 0;

        // get current event

        int raceSessionId = 8;

        ArrayList<Integer> eventIds = new ArrayList<Integer>();

        Map<Integer, Integer> totalSeasonPoints = new HashMap<Integer, Integer>();

        int roundId = -1;

        // The track whose round column equals round gives roundId, and events are matched by
        // comparing their round column with that track _id. If no track or event matches, ev and
        // pos stay -1 and no win or podium bonus applies.
        Cursor c10 = database.rawQuery("SELECT * FROM tracks WHERE round=" + Integer.toString(round), null);

        if(c10.moveToFirst())
            roundId = c10.getInt(c10.getColumnIndex("_id"));

        c10.close();

        Cursor c0 = database.rawQuery("SELECT * FROM sessions WHERE name='RACE'", null);

        if(c0.moveToFirst())
            raceSessionId = c0.getInt(c0.getColumnIndex("_id"));

        c0.close();

        Cursor c1 = database.rawQuery("SELECT * FROM events WHERE season=" + Integer.toString(season) +
                " AND session=" + Integer.toString(raceSessionId) + " AND session=" + Integer.toString(raceSessionId), null);

        int ev = -1;

        while(c1.moveToNext())
        {
            eventIds.add(c1.getInt(c1.getColumnIndex("_id")));

            if(c1.getInt(c1.getColumnIndex("round")) == roundId)
                ev = c1.getInt(c1.getColumnIndex("_id"));
        }

        c1.close();

        Cursor c2 = database.rawQuery("SELECT * FROM results WHERE event=" + Integer.toString(ev) +
                " AND rider_bike=" + Integer.toString(riderBikeId), null);

        int pos = -1;

        if(c2.moveToFirst())
            pos = c2.getInt(c2.getColumnIndex("position"));

        c2.close();

        int seasonPos = -1;

        // on the last event of the season, compute the championship standings

        if(round == GameDataUtils.getTrackCount(database))
        {
            // Standings are built only on the last round, where round equals the track count. Each
            // pair of the season sums points over its results in this season's race events,
            // counting only results with a nonzero time.
            Cursor c3 = database.rawQuery("SELECT * FROM rider_bike WHERE season=" + Integer.toString(season), null);

            while(c3.moveToNext())
            {
                Cursor c4 = database.rawQuery("SELECT * FROM results WHERE rider_bike=" + Integer.toString(c3.getInt(c3.getColumnIndex("_id"))),
                        null);

                int rbSeasonPoints = 0;

                while(c4.moveToNext())
                {
                    if(eventIds.contains(c4.getInt(c4.getColumnIndex("event"))) == false)
                        continue;

                    int pos1 = c4.getInt(c4.getColumnIndex("position"));
                    float time = c4.getFloat(c4.getColumnIndex("time"));

                    if(time != 0)
                        rbSeasonPoints += pointsForPosition(pos1);
                }

                totalSeasonPoints.put(c3.getInt(c3.getColumnIndex("_id")), rbSeasonPoints);

                c4.close();
            }

            c3.close();

            Map<Integer, Integer> sortedSeasonPoints = GameDataUtils.sortByValueDesc(totalSeasonPoints);

            int teamPos = 0;
            int ct0 = 0;

            // teamPos is the 1-based rank after sorting by points; pairs with equal points rank in
            // HashMap order. teamPos stays 0 if riderBikeId is not in the season.
            for(Map.Entry<Integer, Integer> entry : sortedSeasonPoints.entrySet())
            {
                ct0++;

                int id = entry.getKey();

                if(id == riderBikeId)
                    teamPos = ct0;
            }

            seasonPos = teamPos;
        }

        Cursor c3 = database.rawQuery("SELECT * FROM signed_sponsors WHERE season=" + Integer.toString(season), null);

        while(c3.moveToNext())
        {
            Cursor c4 = database.rawQuery("SELECT * FROM sponsors WHERE _id=" + Integer.toString(c3.getInt(c3.getColumnIndex("sponsor"))),
                    null);

            if(c4.moveToFirst())
            {
                // A win also meets the podium test below, so a first place collects both bonuses.
                if(pos == 1)
                    bonuses[0] += c4.getInt(c4.getColumnIndex("bonus_win"));

                // pos stays -1 when the team has no result in this race.
                if(pos >= 1 && pos <= 3)
                    bonuses[1] += c4.getInt(c4.getColumnIndex("bonus_podium"));

                // getTrackCount runs its query again for every sponsor row.
                if(round == GameDataUtils.getTrackCount(database) && seasonPos == 1)
                    bonuses[2] += c4.getInt(c4.getColumnIndex("bonus_championship"));
            }

            c4.close();
        }

        c3.close();

        return bonuses;
    }
}
