/*
 * Checks the game's rules against the database that Game.database() gives, with round 1 of 2017
 * seeded before every test. The rules covered are money and lap-time formatting, points, earnings,
 * sponsor bonuses, weather, Q2 qualification, session lookup, a rider's lap and finish state, and
 * how results are saved. Most tests write rows straight into results through result(), so each
 * rule sees a known standings table. rider() builds a RiderState from the skills and setup
 * SetupSimulator loads for a pair, and cross() moves that state over the line.
 */
package com.obvaro.motofantasymanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The rules the game's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    SQLiteDatabase database;

    @Before
    public void openDatabase() {
        database = Game.database();
        // Every test relies on round 1's events existing, so that findEventId can find its FP1, Q1
        // and RACE ids.
        RaceDatabase.seedEvents(database, 1, 2017);
    }

    @Test
    public void formatsMoneyAndLapTimes() {
        // Amounts are in thousands and dots separate the groups; 12005 shows that an inner group
        // keeps its leading zeros as "005".
        assertEquals("$12.345.000", GameDataUtils.formatMoney(12345));
        assertEquals("$12.005.000", GameDataUtils.formatMoney(12005));
        // Below 1000 there is no leading group: 500 gives "$500.000".
        assertEquals("$500.000", GameDataUtils.formatMoney(500));
        // 83.5 s splits into 1 minute and 23.5 s, and seconds always show three decimals.
        assertEquals("1'23.500", GameDataUtils.formatLapTime(83.5f));
        // Under a minute the minutes part and its mark are dropped.
        assertEquals("45.250", GameDataUtils.formatLapTime(45.25f));
    }

    @Test
    public void pointsForPositions() {
        // The array is 17 long so that the index equals the position; index 0 is never set and
        // stays 0, and position 16 is expected to score 0.
        int[] points = new int[17];
        for (int position = 1; position <= 16; position++) {
            points[position] = GameDataUtils.pointsForPosition(position);
        }
        assertArrayEquals(new int[]{0, 25, 20, 16, 13, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0}, points);
    }

    @Test
    public void earningsBlendTeamCostWithPointsAndHaveAFloor() {
        // M. Maquiz 8100 and Hondoi 4950: at round 1 only the team's cost counts.
        assertEquals((int) (0.7 * 13050), GameDataUtils.estimateEarnings(database, 1, 2017, 1));
        // Pair 99 gets the floor of 2000.
        assertEquals(2000, GameDataUtils.estimateEarnings(database, 99, 2017, 1));
        // Ten wins by round 11: points alone, 2000 * 25^0.8.
        for (int round = 1; round <= 10; round++) {
            // Each round has to be seeded before its race id can be found; pair 1 is then written
            // in first place.
            RaceDatabase.seedEvents(database, round, 2017);
            result(RaceDatabase.findEventId(database, 2017, round, "RACE"), 1, 1, 2400);
        }
        // Ten wins average 25 points a race, so the estimate is 2000 * 25^0.8, about 26265.
        assertEquals((int) (2000 * Math.pow(25, 0.8)), GameDataUtils.estimateEarnings(database, 1, 2017, 11));
    }

    @Test
    public void sponsorBonusesForWinPodiumAndChampionship() {
        GameDataUtils.signDefaultSponsors(database, 1, 2017);
        // sum() totals each bonus column over every sponsor signed for 2017, so each expected
        // value is the whole signed set's bonus.
        int win = sum("bonus_win"), podium = sum("bonus_podium"), championship = sum("bonus_championship");
        result(RaceDatabase.findEventId(database, 2017, 1, "RACE"), 1, 1, 2400);
        result(RaceDatabase.findEventId(database, 2017, 1, "RACE"), 2, 3, 2410);
        result(RaceDatabase.findEventId(database, 2017, 1, "RACE"), 3, 4, 2420);
        // The array is ordered win, podium, championship; pair 1 won, so it gets the win and
        // podium bonuses.
        assertArrayEquals(new int[]{win, podium, 0}, GameDataUtils.getSponsorBonuses(database, 2017, 1, 1));
        // Pair 2 came third, which earns the podium bonus only.
        assertArrayEquals(new int[]{0, podium, 0}, GameDataUtils.getSponsorBonuses(database, 2017, 1, 2));
        // Pair 3 came fourth, off the podium, so it gets nothing.
        assertArrayEquals(new int[]{0, 0, 0}, GameDataUtils.getSponsorBonuses(database, 2017, 1, 3));
        // Pair 5 has no result in this race.
        assertArrayEquals(new int[]{0, 0, 0}, GameDataUtils.getSponsorBonuses(database, 2017, 1, 5));

        // At the last round the championship leader's sponsors pay their championship bonus.
        RaceDatabase.seedEvents(database, 18, 2017);
        result(RaceDatabase.findEventId(database, 2017, 18, "RACE"), 2, 1, 2300);
        result(RaceDatabase.findEventId(database, 2017, 18, "RACE"), 1, 2, 2310);
        // Pair 1 leads with 25 + 20 = 45 points against pair 2's 16 + 25 = 41, so only pair 1
        // takes the championship bonus, on top of the podium bonus for second place.
        assertArrayEquals(new int[]{0, podium, championship}, GameDataUtils.getSponsorBonuses(database, 2017, 18, 1));
        assertArrayEquals(new int[]{win, podium, 0}, GameDataUtils.getSponsorBonuses(database, 2017, 18, 2));

        // Sponsors signed for another season are filed under it.
        GameDataUtils.signDefaultSponsors(database, 1, 2018);
        // The default set is six sponsors, all filed under season 2018.
        assertEquals(6, Game.count(database, "SELECT COUNT(*) FROM signed_sponsors WHERE season=2018"));
    }

    @Test
    public void weatherTurningWetCoolsTheTrack() {
        // Argentina's Q1 is a session of type 2: a dry change there moves the temperature by 15.
        RaceDatabase.seedEvents(database, 2, 2017);
        // The id is kept as a string because update and the count query take it as a selection
        // argument.
        String event = Integer.toString(RaceDatabase.findEventId(database, 2017, 2, "Q1"));
        ContentValues cloudy = new ContentValues();
        cloudy.put("weather_type", 2.49f);
        cloudy.put("weather_temperature", 30);
        int wet = 0;
        for (int i = 0; i < 100; i++) {
            // The cloudy state and 30 degrees are reset on every pass, so each of the 100 runs
            // samples the random change from the same start.
            database.update("events", cloudy, "_id=?", new String[]{event});
            SetupSimulator.updateWeather(database, Integer.parseInt(event));
            // Game.count is used here only to read the single integer column.
            int temperature = Game.count(database, "SELECT weather_temperature FROM events WHERE _id=?", event);
            if (SetupSimulator.isWetSession(database, Integer.parseInt(event))) {
                wet++;
                // A wet result leaves the track 5 to 9 degrees below 30, while a dry one stays
                // within 2 degrees of 30.
                assertTrue(temperature >= 21 && temperature <= 25);
            } else {
                assertTrue(temperature >= 28 && temperature <= 32);
            }
        }
        // At least one wet outcome is needed, so that the wet branch was actually exercised.
        assertTrue(wet > 0);
    }

    @Test
    public void qualifyingTakesThePracticeTopTenAndQ1sTopTwo() {
        // With no practice times yet, no pair qualifies.
        assertFalse(RaceDatabase.qualifiedForQ2(database, 2017, 1, 1));
        // Pairs 1 to 12 set their best times over FP1 and FP3, pair 12 the slowest.
        for (int pair = 1; pair <= 12; pair++) {
            result(RaceDatabase.findEventId(database, 2017, 1, "FP1"), pair, pair, 100 + pair);
            // Pair 11's 100.5 in FP3 is the best time overall. The rest keep their FP1 times:
            // pairs 1 to 9 run 101 to 109, pair 10 runs 110 and pair 12 runs 112. The top ten is
            // therefore pair 11 plus pairs 1 to 9, and pair 10 is eleventh.
            result(RaceDatabase.findEventId(database, 2017, 1, "FP3"), pair, pair, pair == 11 ? 100.5f : 120);
        }
        assertTrue(RaceDatabase.qualifiedForQ2(database, 2017, 1, 11));
        assertTrue(RaceDatabase.qualifiedForQ2(database, 2017, 1, 9));
        assertFalse(RaceDatabase.qualifiedForQ2(database, 2017, 1, 10));
        // Pair 23 set no practice time at all.
        assertFalse(RaceDatabase.qualifiedForQ2(database, 2017, 1, 23));

        int q1 = RaceDatabase.findEventId(database, 2017, 1, "Q1");
        result(q1, 12, 1, 99);
        // Pairs 12 and 10 are Q1's top two and go through to Q2, while pair 23, third, stays out.
        result(q1, 10, 2, 99.5f);
        result(q1, 23, 3, 99.8f);
        assertTrue(RaceDatabase.qualifiedForQ2(database, 2017, 1, 10));
        assertFalse(RaceDatabase.qualifiedForQ2(database, 2017, 1, 23));
    }

    @Test
    public void lastSessionIsTheHighestWithResults() {
        assertEquals(-1, RaceDatabase.findLastSession(database, 2017, 1));
        result(RaceDatabase.findEventId(database, 2017, 1, "FP2"), 1, 1, 100);
        result(RaceDatabase.findEventId(database, 2017, 1, "FP1"), 1, 1, 100);
        // FP2 counts as the last session even though it was written before FP1, so insert order
        // does not matter.
        assertEquals(2, RaceDatabase.findLastSession(database, 2017, 1));
        // Round 2 is not seeded in this test, so there is nothing to find.
        assertEquals(-1, RaceDatabase.findLastSession(database, 2017, 2));
    }

    @Test
    public void riderStateTimesLapsAndFinishesTheRace() {
        // Practice: the out-lap is not timed, the next lap is.
        RiderState practice = rider(RaceDatabase.findEventId(database, 2017, 1, "FP1"), 1);
        // A practice rider starts out marked finished, so the test clears the flag before running
        // laps.
        assertTrue(practice.finished);
        practice.finished = false;
        // The first crossing only starts the out-lap: it clears waitingToStart but records no lap
        // time.
        cross(practice, 100000);
        assertFalse(practice.waitingToStart);
        assertEquals(Float.MAX_VALUE, practice.lapTime, 0);
        // The step runs 2 s, from 102000 to 104000, and starts 1 unit short of the line. moved is
        // the distance covered, wrapping past the line.
        float previous = practice.lapPosition = practice.trackLength - 1;
        practice.lapElapsed = 50;
        practice.advance(104000);
        float moved = practice.lapPosition + practice.trackLength - previous;
        // The crossing time is interpolated: the lap's 50 s plus the share of the 2 s step that
        // the 1 unit before the line takes.
        assertEquals(50 + 1 / moved * 2, practice.lapTime, 1e-3);
        assertEquals(practice.lapTime, practice.bestLap, 0);

        // Race: crossing the line after the last lap finishes at the crossing time.
        RiderState race = rider(RaceDatabase.findEventId(database, 2017, 1, "RACE"), 1);
        assertFalse(race.finished);
        // Putting the rider on the last lap makes the next crossing end the race.
        race.lapNumber = race.totalLaps;
        cross(race, 2500000);
        assertTrue(race.finished);
        // The finish time is the step's end, 2502 s, less the time already run past the line.
        assertEquals(2502f - race.lapElapsed, race.finishTime, 1e-3);
    }

    @Test
    public void resultsRankFinishersByTimeThenTheRest() {
        int race = RaceDatabase.findEventId(database, 2017, 1, "RACE");
        // -1 and Float.MIN_VALUE do not rank as finishing times: both pairs go after the three
        // finishers, pair 3 before pair 4.
        float[] finish = {1800.5f, 1790.25f, -1, Float.MIN_VALUE, 1805};
        ArrayList<RiderState> riders = new ArrayList<>();
        for (int pair = 1; pair <= 5; pair++) {
            RiderState riderState = rider(race, pair);
            riderState.finishTime = finish[pair - 1];
            riders.add(riderState);
        }
        SetupSimulator.saveResults(database, race, riders);
        assertResults(race, new int[]{2, 1, 5, 3, 4}, new float[]{1790.25f, 1800.5f, 1805, -1, 0});
        // An event with results is not written again.
        SetupSimulator.saveResults(database, race, riders);
        // The second save is ignored, so the count stays at five rows.
        assertEquals(5, Game.count(database, "SELECT COUNT(*) FROM results WHERE event=" + race));

        int practice = RaceDatabase.findEventId(database, 2017, 1, "FP1");
        // Float.MAX_VALUE stands for no timed lap: that pair ranks last and is stored with time 0.
        float[] best = {101.5f, Float.MAX_VALUE, 99.25f};
        riders.clear();
        for (int pair = 1; pair <= 3; pair++) {
            RiderState riderState = rider(practice, pair);
            riderState.bestLap = best[pair - 1];
            riders.add(riderState);
        }
        SetupSimulator.saveResults(database, practice, riders);
        assertResults(practice, new int[]{3, 1, 2}, new float[]{99.25f, 101.5f, 0});
    }

    void assertResults(int event, int[] pairs, float[] times) {
        // Rows come back ordered by position, so row i matches expected entry i, and the i + 1
        // check shows positions run from 1 with no gaps.
        Cursor cursor = database.rawQuery("SELECT rider_bike, position, time FROM results WHERE event=" + event + " ORDER BY position", null);
        assertEquals(pairs.length, cursor.getCount());
        for (int i = 0; cursor.moveToNext(); i++) {
            assertEquals(pairs[i], cursor.getInt(0));
            assertEquals(i + 1, cursor.getInt(1));
            assertEquals(times[i], cursor.getFloat(2), 1e-3);
        }
        cursor.close();
    }

    /**
     * Advances the rider from just short of the line over a 2 s step.
     */
    static void cross(RiderState riderState, long time) {
        riderState.lapPosition = riderState.trackLength - 1;
        riderState.lastUpdate = time;
        riderState.advance(time + 2000);
    }

    RiderState rider(int event, int pair) {
        // Skills and bike setup are loaded per pair from the database, as the simulator itself
        // does.
        return new RiderState(database, event, pair, SetupSimulator.loadRiderSkills(database, pair), SetupSimulator.loadBikeSetup(database, pair));
    }

    void result(int event, int pair, int position, float time) {
        ContentValues values = new ContentValues();
        values.put("event", event);
        values.put("rider_bike", pair);
        values.put("position", position);
        values.put("time", time);
        // Writes a result row directly, without going through saveResults, so a test can set up
        // any standings it needs.
        database.insert("results", null, values);
    }

    int sum(String bonus) {
        return Game.count(database, "SELECT SUM(" + bonus + ") FROM sponsors JOIN signed_sponsors ON sponsor=sponsors._id WHERE season=2017");
    }
}
