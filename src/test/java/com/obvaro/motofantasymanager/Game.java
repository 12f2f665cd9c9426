/*
 * Drives the app for the tests as a player would, by opening its activities under Robolectric,
 * clicking their views and answering their dialogs. All state is shared through the default
 * SharedPreferences and the database from DatabaseHelper, so every helper sees what the screens
 * wrote. Posted work is delivered only by idle, so the helpers call it after each click.
 * runTasksInline must run before screens start AsyncTasks for their work to finish at once. Each
 * started screen is followed once, in the order of its start.
 */
package com.obvaro.motofantasymanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the app as a player does, through its own activities, for the tests.
 */
final class Game {

    /**
     * AsyncTasks run at once; their results are posted to the main looper.
     */
    static void runTasksInline() {
        // Task bodies run on the calling thread as soon as they are executed; their completion is
        // still posted, and idle then delivers it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        // Runs every message due on the main looper, such as posted task results and click
        // handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static SQLiteDatabase database() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume; idling afterwards lets work
        // posted on resume finish before the caller looks at the screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /**
     * The activity that the given one started last, opened.
     */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Takes a started intent off the shadow's queue, so the same start cannot be followed
        // twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // No start, or a start of another class, fails the test with both named.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return open(type, intent);
    }

    static void clickItem(ListView list, int position) {
        // The row view is built fresh by the adapter, so the click works for rows off screen too;
        // idle then delivers what the listener posts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void answer(int button) {
        // The button is a dialog constant such as AlertDialog.BUTTON_POSITIVE, pressed on the
        // latest dialog shown.
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Starts a new game from the launcher with the team at the given list position and returns
     * the office it opens.
     */
    static ActivityController<OfficeActivity> newGame(int position) {
        MainActivity main = open(MainActivity.class, null).get();
        clickItem((ListView) main.findViewById(R.id.listViewTeams), position);
        // Confirming the team choice is what makes the launcher start the office.
        answer(AlertDialog.BUTTON_POSITIVE);
        return follow(main, OfficeActivity.class);
    }

    /**
     * New game with V. Rozoi - Yamohai (pair 3), office, round, and yes to proceed on FP1; returns
     * the round screen, which has started the session screen.
     */
    static ActivityController<RoundActivity> openFirstPractice() {
        // Must come before any screen opens, so the session work started later runs at once.
        runTasksInline();
        OfficeActivity office = newGame(2).get();
        office.findViewById(R.id.buttonProceed).performClick();
        ActivityController<RoundActivity> round = follow(office, RoundActivity.class);
        round.get().findViewById(R.id.buttonProceed).performClick();
        // Saying yes starts the session screen, which is left unopened for the caller to follow.
        answer(AlertDialog.BUTTON_POSITIVE);
        return round;
    }

    /**
     * Opens the session screen the round screen started, starts it with the stored setup and
     * comes back to the round screen.
     */
    static EventActivity runSession(ActivityController<RoundActivity> round) {
        EventActivity event = follow(round.get(), EventActivity.class).get();
        event.findViewById(R.id.buttonStart).performClick();
        idle();
        event.finish();
        // Pausing and resuming the round screen lets it reload with the session done, as on a
        // return from the session screen.
        round.pause().resume();
        idle();
        return event;
    }

    /**
     * Signs the offer at the given row of the offers screen opened in the given mode.
     */
    static ContractOffersActivity sign(int mode, int seasonMode, int row) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractOffersActivity.class)
                .putExtra("mode", mode).putExtra("seasonMode", seasonMode);
        ContractOffersActivity offers = open(ContractOffersActivity.class, intent).get();
        clickItem((ListView) offers.findViewById(R.id.listViewOffers), row);
        offers.findViewById(R.id.buttonSign).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        return offers;
    }

    /**
     * Runs a session the player does not ride, as the round screen does.
     */
    static void simulate(SQLiteDatabase database, int round, String session) {
        // The round's events are seeded before the session's id is looked up.
        RaceDatabase.seedEvents(database, round, 2017);
        RaceDatabase.simulateRace(database, RaceDatabase.findEventId(database, 2017, round, session), 3);
    }

    static String string(SQLiteDatabase database, String sql, String... args) {
        Cursor cursor = database.rawQuery(sql, args);
        // Reads only the first column of the first row, so the query must return a row.
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    static int count(SQLiteDatabase database, String sql, String... args) {
        // Counts, maxima and single numbers all pass through here as parsed text.
        return Integer.parseInt(string(database, sql, args));
    }
}
