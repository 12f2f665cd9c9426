/*
 * Exercises the session screen under Robolectric, each test starting from a fresh game in which
 * the round screen has just started the FP1 session screen. A test presses start and drains the
 * main looper with Game.idle so the posted session work finishes. It then checks the settings and
 * results rows in the shared database and what the screen shows. The first test also goes back to
 * the round screen to see the next session unlocked, and the race test opens its event by id and
 * lets the office pay the round.
 */
package com.obvaro.motofantasymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    ActivityController<RoundActivity> round;
    SQLiteDatabase database;

    @Before
    public void openFirstPractice() {
        round = Game.openFirstPractice();
        database = Game.database();
    }

    @Test
    public void changedSetupIsStoredAndTheSessionRuns() {
        // Game.follow takes the intent the round screen queued during setup, so each test can
        // follow it only once.
        EventActivity event = Game.follow(round.get(), EventActivity.class).get();
        int eventId = event.eventId;
        assertEquals("Round 1/18 - Qatar - FP1", event.getTitle().toString());
        // Whatever weather the event holds, the wet label must be visible exactly when
        // isWetSession says the session is wet.
        assertEquals(SetupSimulator.isWetSession(database, eventId), event.findViewById(R.id.textViewWet).getVisibility() == View.VISIBLE);
        assertEquals("Medium #1", ((Spinner) event.findViewById(R.id.spinnerTyreFront)).getSelectedItem());
        assertEquals("Medium #1", ((Spinner) event.findViewById(R.id.spinnerTyreRear)).getSelectedItem());
        SeekBar preloadFront = (SeekBar) event.findViewById(R.id.seekBarPreloadFront);
        assertEquals(50, preloadFront.getProgress());
        assertEquals(50, ((SeekBar) event.findViewById(R.id.seekBarGearboxRatio)).getProgress());

        // Slider progress is stored divided by 100: this 70 must come back as 0.7 below, while the
        // untouched gearbox slider's 50 comes back as 0.5.
        preloadFront.setProgress(70);
        ((Spinner) event.findViewById(R.id.spinnerTyreRear)).setSelection(0);
        event.findViewById(R.id.buttonStart).performClick();
        Game.idle();

        Cursor settings = database.rawQuery("SELECT * FROM settings WHERE name='bike1Default'", null);
        // Exactly one row for each bike's default setup, so storing the change adds no duplicate.
        assertEquals(1, settings.getCount());
        settings.moveToFirst();
        assertEquals(0.7f, settings.getFloat(settings.getColumnIndex("preload_front")), 0);
        assertEquals(0.5f, settings.getFloat(settings.getColumnIndex("gearbox_ratio")), 0);
        assertEquals(event.rearTyreIds.get(0).intValue(), settings.getInt(settings.getColumnIndex("tyre_rear")));
        settings.close();
        assertEquals(1, Game.count(database, "SELECT COUNT(*) FROM settings WHERE name='bike2Default'"));

        // One result for each of the 23 riders in the session; rider_bike 3 is the player's pair.
        assertEquals(23, Game.count(database, "SELECT COUNT(*) FROM results WHERE event=?", Integer.toString(eventId)));
        Cursor own = database.rawQuery("SELECT * FROM results WHERE event=? AND rider_bike=3", new String[]{Integer.toString(eventId)});
        assertTrue(own.moveToFirst());
        int position = own.getInt(own.getColumnIndex("position"));
        // A rider who crashes before a timed lap has none.
        assertTrue(event.player.crashed || own.getFloat(own.getColumnIndex("time")) > 0);
        own.close();

        ListView classification = (ListView) event.findViewById(R.id.listViewResults);
        assertEquals(23, classification.getAdapter().getCount());
        // The list is zero-based while the stored position is one-based, so a fifth place checks
        // row 4.
        assertEquals(position - 1, classification.getCheckedItemPosition());
        assertFalse(event.findViewById(R.id.buttonStart).isEnabled());

        // Back on the round screen FP2 is the next session to run.
        event.finish();
        round.pause().resume();
        Game.idle();
        ActionBar actionBar = round.get().getActionBar();
        // Tab 1 is FP2; it may proceed now, but it has no results to show yet.
        actionBar.selectTab(actionBar.getTabAt(1));
        assertTrue(round.get().findViewById(R.id.buttonProceed).isEnabled());
        assertFalse(round.get().findViewById(R.id.buttonResults).isEnabled());
    }

    @Test
    public void unchangedSetupAddsNoSettingsRow() {
        // Compares the highest id rather than the row count, so any insert raises it.
        int before = Game.count(database, "SELECT MAX(_id) FROM settings");
        // Weather type 3 is the wet one, and it is written before the session screen is opened so
        // that the screen reads it.
        database.execSQL("UPDATE events SET weather_type=3 WHERE _id=" + RaceDatabase.findEventId(database, 2017, 1, "FP1"));
        EventActivity event = Game.follow(round.get(), EventActivity.class).get();
        assertEquals(View.VISIBLE, event.findViewById(R.id.textViewWet).getVisibility());
        event.findViewById(R.id.buttonStart).performClick();
        Game.idle();
        // With the default setup left untouched no settings row is written, yet the session still
        // stores its results.
        assertEquals(before, Game.count(database, "SELECT MAX(_id) FROM settings"));
        assertTrue(RaceDatabase.hasResults(database, event.eventId));
    }

    @Test
    public void raceGivesOrderedTimesAndChampionshipPoints() {
        int race = RaceDatabase.findEventId(database, 2017, 1, "RACE");
        // The race is opened straight from its id, without running the sessions before it.
        Intent intent = new Intent(round.get(), EventActivity.class).putExtra("eventId", race);
        EventActivity event = Game.open(EventActivity.class, intent).get();
        event.findViewById(R.id.buttonStart).performClick();
        Game.idle();

        Cursor results = database.rawQuery("SELECT * FROM results WHERE event=? ORDER BY position", new String[]{Integer.toString(race)});
        assertEquals(23, results.getCount());
        float last = 0;
        boolean finishersDone = false;
        // Rows come in position order: finishers (time above zero) first, with times that never
        // fall, then only non-finishers; a finisher after a zero time fails the test.
        while (results.moveToNext()) {
            float time = results.getFloat(results.getColumnIndex("time"));
            if (time > 0) {
                assertFalse("a finisher after a non-finisher", finishersDone);
                assertTrue(time >= last);
                last = time;
            } else {
                finishersDone = true;
            }
        }
        results.close();
        assertTrue(last > 0);

        // The office pays the round and lists the points in its championship table.
        OfficeActivity office = Game.open(OfficeActivity.class, null).get();
        // Opening the office after the race advances the stored round from 1 to 2.
        assertEquals(2, Game.preferences().getInt("round", 0));
        ListView table = (ListView) office.findViewById(R.id.listViewResults);
        assertEquals(23, table.getAdapter().getCount());
        TextView points = (TextView) table.getAdapter().getView(0, null, table).findViewById(R.id.textViewTime);
        // The top row of the championship table carries 25 points.
        assertEquals("25", points.getText().toString());
    }
}
