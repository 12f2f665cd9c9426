/*
 * Exercises the round screen under Robolectric: its eight session tabs, which session may proceed,
 * and the qualifying sessions it simulates itself. Before each test a new game is started with
 * tasks running inline. Tests then choose the player's rider_bike through the riderBike
 * preference, using pair to find one in or out of Q2. Two tests swap in a queuing executor to
 * control when the simulation tasks run relative to the screen's lifecycle.
 */
package com.obvaro.motofantasymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoundActivityTest {

    SQLiteDatabase database;

    @Before
    public void startGame() {
        Game.runTasksInline();
        Game.newGame(2);
        database = Game.database();
    }

    @Test
    public void tabsShowEachSessionsWeatherAndOnlyTheNextSessionProceeds() {
        App app = (App) RuntimeEnvironment.getApplication();
        app.ratingShown = true;
        RoundActivity round = Game.open(RoundActivity.class, null).get();
        // The rating prompt's answer lets this resume load an interstitial, once.
        assertFalse(app.ratingShown);
        assertTrue(app.interstitial.isReady());

        ActionBar actionBar = round.getActionBar();
        String[] names = new String[actionBar.getTabCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = actionBar.getTabAt(i).getText().toString();
        }
        assertEquals(Arrays.asList("FP1", "FP2", "FP3", "FP4", "Q1", "Q2", "WUP", "RACE"), Arrays.asList(names));

        // With nothing run yet, each tab shows its own event's weather and temperature, only FP1
        // may proceed and no tab has results.
        for (int tab = 0; tab < names.length; tab++) {
            OfficeActivityTest.select(actionBar, tab);
            int event = RaceDatabase.findEventId(database, 2017, 1, names[tab]);
            Cursor cursor = database.rawQuery("SELECT * FROM events WHERE _id=" + event, null);
            cursor.moveToFirst();
            int weather = Math.round(cursor.getFloat(cursor.getColumnIndex("weather_type")));
            assertEquals(round.getString(new int[]{R.string.sunny, R.string.cloudy, R.string.wet}[weather - 1]), text(round, R.id.textViewWeather));
            assertEquals(Integer.toString(cursor.getInt(cursor.getColumnIndex("weather_temperature"))), text(round, R.id.textViewTrackTemperature));
            cursor.close();
            assertEquals(names[tab], text(round, R.id.textViewSession));
            assertEquals(tab == 0, round.findViewById(R.id.buttonProceed).isEnabled());
            assertFalse(round.findViewById(R.id.buttonResults).isEnabled());
        }
    }

    @Test
    public void qualifyingFollowsPracticeAndTheOtherQualifyingIsSimulated() {
        // All practice is run, so qualifying is next.
        for (String session : new String[]{"FP1", "FP2", "FP3", "FP4"}) {
            Game.simulate(database, 1, session);
        }
        // pair(false) gives a rider_bike out of Q2 and pair(true) one in it.
        int out = pair(false);
        int in = pair(true);

        // Out of Q2: Q1 is the player's to run.
        Game.preferences().edit().putInt("riderBike", out).commit();
        RoundActivity round = Game.open(RoundActivity.class, null).get();
        // Tabs 4, 5 and 6 are Q1, Q2 and WUP.
        assertProceed(round, 4, true);
        assertProceed(round, 5, false);
        assertFalse(round.findViewById(R.id.buttonResults).isEnabled());

        // In Q2: Q1 is simulated on resume, and Q2 is the player's.
        Game.preferences().edit().putInt("riderBike", in).commit();
        round = Game.open(RoundActivity.class, null).get();
        // Opening the screen ran the Q1 simulation at once, since tasks run inline.
        assertTrue(RaceDatabase.hasResults(database, RaceDatabase.findEventId(database, 2017, 1, "Q1")));
        assertTrue(round.findViewById(R.id.buttonResults).isEnabled());
        assertProceed(round, 4, false);
        assertProceed(round, 5, true);

        // Out of Q2 once Q1 is run: Q2 is simulated on resume and the warm-up opens.
        Game.preferences().edit().putInt("riderBike", pair(false)).commit();
        round = Game.open(RoundActivity.class, null).get();
        assertTrue(RaceDatabase.hasResults(database, RaceDatabase.findEventId(database, 2017, 1, "Q2")));
        assertProceed(round, 5, false);
        assertProceed(round, 6, true);
    }

    @Test
    public void qualifyingSimulationOutlivesTheScreen() {
        // From here on, simulation tasks wait in the list instead of running.
        List<Runnable> tasks = queueTasks();
        ActivityController<RoundActivity> controller = Game.open(RoundActivity.class, null);
        // Destroying the screen before the task runs must dismiss its progress dialog.
        controller.pause().stop().destroy();
        assertFalse(controller.get().progressDialog.isShowing());

        // The queued simulation still writes Q1's results with the screen gone.
        runAll(tasks);
        assertTrue(RaceDatabase.hasResults(database, RaceDatabase.findEventId(database, 2017, 1, "Q1")));
    }

    @Test
    public void qualifyingIsSimulatedOnce() {
        List<Runnable> tasks = queueTasks();
        ActivityController<RoundActivity> controller = Game.open(RoundActivity.class, null);
        // Back from an ad before the simulation has ended.
        controller.pause().resume();
        RoundActivity round = controller.get();

        // Runs only the oldest queued task.
        tasks.remove(0).run();
        int q1 = RaceDatabase.findEventId(database, 2017, 1, "Q1");
        // Weather 2, written between tasks, marks the row: it must survive the remaining tasks, so
        // none of them touches Q1's event again.
        database.execSQL("UPDATE events SET weather_type=? WHERE _id=?", new Object[]{2, q1});
        runAll(tasks);
        assertEquals("2", Game.string(database, "SELECT weather_type FROM events WHERE _id=?", String.valueOf(q1)));
        // The progress dialog is gone once all tasks have finished.
        assertFalse(round.progressDialog.isShowing());
    }

    /**
     * Practice is run and the player is in Q2, so the round screen simulates Q1. The simulations
     * it starts wait in the returned list.
     */
    List<Runnable> queueTasks() {
        for (String session : new String[]{"FP1", "FP2", "FP3", "FP4"}) {
            Game.simulate(database, 1, session);
        }
        Game.preferences().edit().putInt("riderBike", pair(true)).commit();
        List<Runnable> tasks = new ArrayList<>();
        // Every task executed from now on is kept in the list, unrun, until a test runs it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        return tasks;
    }

    /**
     * Runs tasks oldest first, including any queued while they run, then delivers their posted
     * results.
     */
    static void runAll(List<Runnable> tasks) {
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
        Game.idle();
    }

    /**
     * The first rider_bike from 1 to 23 whose Q2 status matches; the test fails if there is none.
     */
    int pair(boolean qualified) {
        for (int riderBike = 1; riderBike <= 23; riderBike++) {
            if (RaceDatabase.qualifiedForQ2(database, 2017, 1, riderBike) == qualified) {
                return riderBike;
            }
        }
        throw new AssertionError("no pair with qualifiedForQ2 " + qualified);
    }

    /**
     * Selects the tab, with an idle, and checks whether proceed is enabled there.
     */
    static void assertProceed(RoundActivity round, int tab, boolean enabled) {
        OfficeActivityTest.select(round.getActionBar(), tab);
        assertEquals(enabled, round.findViewById(R.id.buttonProceed).isEnabled());
    }

    static String text(RoundActivity round, int id) {
        return ((TextView) round.findViewById(id)).getText().toString();
    }
}
