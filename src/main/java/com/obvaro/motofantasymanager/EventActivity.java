/*
 * Lets the player set up the bike for one session, runs that session and lists its classification.
 * onCreate reads the event from the intent and the pair, season and round from preferences. It
 * fills the tyre spinners and then shows the stored setup, which must come after the spinners hold
 * their items. The start button reads the controls back into a BikeSetup, stores it when it
 * differs, and hands it to SessionTask, whose background step calls runSession and whose
 * completion step lists the results. One database handle, opened in onCreate and closed in
 * onDestroy, serves every method, the background thread included.
 */
package com.obvaro.motofantasymanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Session screen for the event in the "eventId" extra. BikeFragment holds the player's setup,
 * loaded from the bike1Default settings; start stores a changed setup and runs the session with
 * it, and RiderFragment then shows the classification.
 */
public class EventActivity extends Activity {

    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    SharedPreferences preferences;
    /**
     * Created fresh by each startSession and dismissed only in SessionTask.onPostExecute.
     */
    ProgressDialog progressDialog;

    Spinner frontTyreSpinner, rearTyreSpinner;
    SeekBar preloadFrontBar, preloadRearBar, stiffnessFrontBar, stiffnessRearBar, rakeTrailBar, electronicsBar, gearboxRatioBar;
    Button startButton;
    ListView resultsListView;

    /**
     * Tyre ids in the order of the spinner items; tyre names repeat between compounds.
     */
    ArrayList<Integer> frontTyreIds = new ArrayList<Integer>();
    ArrayList<Integer> rearTyreIds = new ArrayList<Integer>();

    /**
     * These defaults hold only until onCreate overwrites them from the intent and preferences.
     */
    int eventId = -1;
    int riderBike = -1;
    int season = MainActivity.FIRST_SEASON;
    int round = 1;

    /**
     * The player's rider in the last session run, null before.
     */
    RiderState player;

    /**
     * Runs the session off the UI thread, then shows its classification.
     */
    private class SessionTask extends AsyncTask<BikeSetup, Void, Void> {
        @Override
        protected Void doInBackground(BikeSetup... setup) {
            // startSession always passes exactly one setup, so only the first argument is read.
            runSession(setup[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the dialog and list can be touched here;
            // nothing in this class enables the start button again.
            progressDialog.dismiss();
            OfficeActivity.showEventResults(EventActivity.this, database, resultsListView, eventId, riderBike);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        dbHelper = new DatabaseHelper(this);
        // A writable handle is needed because startSession stores settings and runSession stores
        // results.
        database = dbHelper.getWritableDatabase();
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        eventId = getIntent().getIntExtra("eventId", -1);
        riderBike = preferences.getInt("riderBike", -1);
        season = preferences.getInt("season", MainActivity.FIRST_SEASON);
        round = preferences.getInt("round", 1);

        setTitle(SetupSimulator.getEventTitle(this, database, eventId));
        // The wet label is made visible only here, when isWetSession reports a wet session.
        if (SetupSimulator.isWetSession(database, eventId)) {
            findViewById(R.id.textViewWet).setVisibility(View.VISIBLE);
        }

        frontTyreSpinner = (Spinner) findViewById(R.id.spinnerTyreFront);
        rearTyreSpinner = (Spinner) findViewById(R.id.spinnerTyreRear);
        preloadFrontBar = (SeekBar) findViewById(R.id.seekBarPreloadFront);
        preloadRearBar = (SeekBar) findViewById(R.id.seekBarPreloadRear);
        stiffnessFrontBar = (SeekBar) findViewById(R.id.seekBarStiffnessFront);
        stiffnessRearBar = (SeekBar) findViewById(R.id.seekBarStiffnessRear);
        rakeTrailBar = (SeekBar) findViewById(R.id.seekBarRakeTrail);
        electronicsBar = (SeekBar) findViewById(R.id.seekBarElectronics);
        gearboxRatioBar = (SeekBar) findViewById(R.id.seekBarGearboxRatio);
        resultsListView = (ListView) findViewById(R.id.listViewResults);

        // Type 1 rows fill the front spinner and type 2 rows fill the rear one; this must run
        // before showSetup, which selects items by name among them.
        loadTyres(frontTyreSpinner, frontTyreIds, 1);
        loadTyres(rearTyreSpinner, rearTyreIds, 2);
        showSetup(SetupSimulator.loadSettings(database, "bike1Default", riderBike));

        startButton = (Button) findViewById(R.id.buttonStart);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startSession();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }

    /**
     * Fills the list and the spinner in the same row order, so spinner position i stands for
     * ids.get(i). ids is appended to, not cleared, so a second call on the same list would leave
     * the old ids ahead of the new items.
     */
    public void loadTyres(Spinner spinner, ArrayList<Integer> ids, int type) {
        ArrayList<String> names = new ArrayList<String>();
        Cursor cursor = database.rawQuery("SELECT * FROM tyres WHERE type=?", new String[]{Integer.toString(type)});
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
    }

    /**
     * Tyres are chosen by name, the seven values shown as 0 to 100.
     */
    public void showSetup(BikeSetup setup) {
        frontTyreSpinner.setSelection(SetupSimulator.findSpinnerIndex(frontTyreSpinner, SetupSimulator.getTyreName(database, setup.tyreFront)));
        rearTyreSpinner.setSelection(SetupSimulator.findSpinnerIndex(rearTyreSpinner, SetupSimulator.getTyreName(database, setup.tyreRear)));
        // Stored values scale to whole progress steps, e.g. 0.5 becomes 50; Math.round on a float
        // gives the int that setProgress takes.
        preloadFrontBar.setProgress(Math.round(setup.preloadFront * 100));
        preloadRearBar.setProgress(Math.round(setup.preloadRear * 100));
        stiffnessFrontBar.setProgress(Math.round(setup.stiffnessFront * 100));
        stiffnessRearBar.setProgress(Math.round(setup.stiffnessRear * 100));
        rakeTrailBar.setProgress(Math.round(setup.rakeTrail * 100));
        electronicsBar.setProgress(Math.round(setup.electronics * 100));
        gearboxRatioBar.setProgress(Math.round(setup.gearboxRatio * 100));
    }

    /**
     * The stored setup with the controls' values; the bike's ratings come with it.
     */
    public BikeSetup readSetup() {
        // Starting from the stored row keeps every field that has no control here; only the tyres
        // and the seven slider values are replaced.
        BikeSetup setup = SetupSimulator.loadSettings(database, "bike1Default", riderBike);
        // With no tyre rows the spinner position is -1, and get throws IndexOutOfBoundsException.
        setup.tyreFront = frontTyreIds.get(frontTyreSpinner.getSelectedItemPosition());
        setup.tyreRear = rearTyreIds.get(rearTyreSpinner.getSelectedItemPosition());
        // Dividing by 100f undoes showSetup's scaling, e.g. progress 37 gives 0.37.
        setup.preloadFront = preloadFrontBar.getProgress() / 100f;
        setup.preloadRear = preloadRearBar.getProgress() / 100f;
        setup.stiffnessFront = stiffnessFrontBar.getProgress() / 100f;
        setup.stiffnessRear = stiffnessRearBar.getProgress() / 100f;
        setup.rakeTrail = rakeTrailBar.getProgress() / 100f;
        setup.electronics = electronicsBar.getProgress() / 100f;
        setup.gearboxRatio = gearboxRatioBar.getProgress() / 100f;
        return setup;
    }

    public void startSession() {
        BikeSetup setup = readSetup();
        // Only a changed setup is written; the bike2Default row is reloaded and passed along so
        // that saveDefaultSettings receives both setups.
        if (!setup.matches(SetupSimulator.loadSettings(database, "bike1Default", riderBike))) {
            SetupSimulator.saveDefaultSettings(database, new BikeSetup[]{setup, SetupSimulator.loadSettings(database, "bike2Default", riderBike)});
        }
        // Disabled before the task starts so a second tap cannot launch a second session on the
        // same database.
        startButton.setEnabled(false);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.loading));
        progressDialog.setMessage(getString(R.string.wait_while_loading));
        progressDialog.show();
        new SessionTask().execute(setup);
    }

    /**
     * Runs the session in 60 s steps as RaceDatabase.simulateRace does, but the player's pair rides
     * the given setup from the start and moves with advance. In the RACE the others start from
     * their grid places, elsewhere from the difficulty.
     */
    public void runSession(BikeSetup setup) {
        SetupSimulator.updateWeather(database, eventId);
        SetupSimulator.loadRandomization(database, false);

        boolean race = SetupSimulator.getSessionName(database, eventId).equals("RACE");
        // The difficulty is kept as a string preference, "3" when unset; a non-numeric value makes
        // parseInt throw.
        int difficulty = Integer.parseInt(preferences.getString("difficulty", "3"));
        ArrayList<Integer> riderBikes = SetupSimulator.getEligibleRiders(database, eventId);
        ArrayList<RiderState> riderStates = new ArrayList<RiderState>();
        ArrayList<Integer> startPositions = new ArrayList<Integer>();
        // startPositions is filled in the same order as riderStates, because the step loop reads
        // both with the same index.
        for (int i = 0; i < riderBikes.size(); i++) {
            int riderBikeId = riderBikes.get(i);
            boolean own = riderBikeId == riderBike;
            RiderState riderState = new RiderState(database, eventId, riderBikeId, SetupSimulator.loadRiderSkills(database, riderBikeId),
                    own ? setup : SetupSimulator.loadBikeSetup(database, riderBikeId));
            if (own) {
                // Whatever the constructor set, the player's rider begins unfinished.
                riderState.finished = false;
                // Kept by reference; the step loop finds the player by identity, not by id.
                player = riderState;
            }
            riderStates.add(riderState);
            startPositions.add(race ? SetupSimulator.getResultPosition(database, riderBikeId, season, round) : difficulty);
        }

        // Steps are one minute (60000 ms) each. For a duration of 2,700,000 ms, the steps at
        // elapsed 0 to 2,700,000 have a timeLeft of zero or more; at 2,760,000 timeLeft is -60000
        // and the closing phase begins.
        long sessionDuration = SetupSimulator.getSessionDurationMs(database, eventId);
        ArrayList<RiderState> order = riderStates;
        long elapsed = 0;
        boolean finished = false;
        while (!finished) {
            long timeLeft = sessionDuration - elapsed;
            // In the closing phase every rider is put on its last lap, and the loop ends only on a
            // step where all riders report finished. The results are saved on that step, which
            // still completes its advances and reordering before the while test stops the loop.
            if (timeLeft < 0) {
                finished = true;
                for (RiderState riderState : riderStates) {
                    riderState.lastLap = true;
                    if (!riderState.finished) finished = false;
                }
                if (finished) {
                    // A copy, as saveResults sorts its list and startPositions follows riderStates.
                    SetupSimulator.saveResults(database, eventId, new ArrayList<RiderState>(riderStates));
                }
                // Clamped so that riders advancing in the closing phase see no remaining time
                // instead of a negative one.
                timeLeft = 0;
            }
            for (int i = 0; i < riderStates.size(); i++) {
                if (riderStates.get(i) == player) {
                    player.advance(elapsed);
                } else {
                    // Other riders also get the remaining time and their start position, which is
                    // the grid place in a race and the difficulty level otherwise.
                    riderStates.get(i).advanceWithTyres(elapsed, timeLeft, startPositions.get(i));
                }
            }
            // The returned order is carried into the next step so that prevRival and rivalBefore
            // refer to the previous minute's order; the first step starts from eligibility order.
            order = updateRivals(order);
            elapsed += 60000;
        }
    }

    /**
     * Orders the field after a step and hands each rider its rivals: the rider now ahead as
     * rivalAhead and rival, the one ahead at the step before as prevRival and the one behind then
     * as rivalBefore. Returns the new order.
     */
    public static ArrayList<RiderState> updateRivals(ArrayList<RiderState> previousOrder) {
        // Without this guard, previousOrder.get(0) below would throw on an empty field.
        if (previousOrder.isEmpty()) {
            return previousOrder;
        }
        // Example: a previous order A, B, C and a new order B, A, C give A.rivalBefore = B,
        // C.rivalBefore = null, B.rivalAhead = null and A.rivalAhead = B, while each prevRival
        // keeps the rivalAhead of the step before.
        for (int i = 0; i < previousOrder.size(); i++) {
            RiderState riderState = previousOrder.get(i);
            riderState.prevRival = riderState.rivalAhead;
            riderState.rivalBefore = i + 1 < previousOrder.size() ? previousOrder.get(i + 1) : null;
        }
        // nrOfLaps and lapNumber are the session's laps, so riders past them rank by finish time;
        // a track length above the lap count has riders on different laps ranked by laps alone.
        RiderState first = previousOrder.get(0);
        // The first rider's values are read once and passed for the whole field.
        ArrayList<RiderState> order = SetupSimulator.sortByScore(previousOrder, first.totalLaps, first.trackLength, first.totalLaps);
        for (int i = 0; i < order.size(); i++) {
            RiderState riderState = order.get(i);
            riderState.rivalAhead = i > 0 ? order.get(i - 1) : null;
            riderState.rival = riderState.rivalAhead;
            // Called after rivalAhead and rival are set, so it sees this step's rivals together
            // with the prevRival and rivalBefore set in the loop above.
            riderState.updateRivalry();
        }
        return order;
    }
}
