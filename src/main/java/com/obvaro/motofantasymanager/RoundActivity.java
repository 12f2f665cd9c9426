/*
 * Screen for one round of a season: it shows the track, a tab per session, the weather and the
 * track temperature, and it enables the proceed and results buttons by which sessions already have
 * results. onCreate opens the database, reads round, season and rider bike from preferences, seeds
 * the round's events and builds the tabs. onResume can show an interstitial, runs the qualifying
 * session the player's rider skips on a background task, then selects a tab and refreshes.
 * Selecting a tab sets eventId, which both buttons pass to the next activity. The UI thread and
 * SimulationTask share the one database field.
 */
package com.obvaro.motofantasymanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mopub.mobileads.MoPubInterstitial;

/**
 * The activity is the listener for every session tab, so tab changes come back to onTabSelected.
 */
public class RoundActivity extends Activity implements ActionBar.TabListener {

    App app;
    DatabaseHelper dbHelper;
    /**
     * One writable connection opened in onCreate; the UI thread and SimulationTask both use it.
     */
    SQLiteDatabase database;
    SharedPreferences preferences;
    Context context;
    ProgressDialog progressDialog;

    TextView roundLabel;
    TextView sessionLabel;
    TextView weatherLabel;
    TextView trackTempLabel;
    Button proceedButton;
    Button resultsButton;

    int round = 1;
    int season = MainActivity.FIRST_SEASON;
    /**
     * Stays -1 until onTabSelected looks up the event for a tab.
     */
    int eventId = -1;

    /**
     * Stays -1 when the preference is unset; it identifies the player's bike for qualifiedForQ2
     * and seedDefaults.
     */
    int riderBike = -1;

    /**
     * doInBackground runs simulate off the UI thread and onPostExecute runs finishLoading back on
     * it; the String result is always null.
     */
    private class SimulationTask extends
            AsyncTask<String, Void, String> {


        protected String simulate(String... sessionName){
            // Only the first argument is read; it is the session name looked up within the current
            // season and round.
            int eid = RaceDatabase.findEventId(database, season, round, sessionName[0]);
            // Difficulty is stored as a string preference defaulting to "3"; a non-numeric value
            // makes parseInt throw here. Tasks run one at a time, so a session that an earlier task
            // has simulated already has results and is not simulated again.
            if (!RaceDatabase.hasResults(database, eid))
                RaceDatabase.simulateRace(database, eid, Integer.parseInt(preferences.getString("difficulty", "3")));
            return null;
        }

        protected void finishLoading(String result) {
            // Dismisses whatever dialog the field holds now, which is the one startSimulation
            // created unless another replaced it. The view then shows the new results, and the
            // database reference taken by startSimulation is released.
            progressDialog.dismiss();
            onTabSelected(getActionBar().getSelectedTab(), null);
            database.releaseReference();
        }

        @Override
        protected String doInBackground(String... sessionName) {
            return simulate(sessionName);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
        @Override
        protected void onPostExecute(String result) {
            finishLoading(result);
        }
    }

    /**
     * Tab text is the session name, which onTabSelected later turns into an event id, and tab
     * indices follow the row order of the query, which has no ORDER BY.
     */
    public void loadSessionTabs(){
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        Cursor sessionCursor = database.rawQuery("SELECT * FROM sessions", null);
        while (sessionCursor.moveToNext()) {
            String name = sessionCursor.getString(sessionCursor.getColumnIndex("name"));
            ActionBar.Tab tab = actionBar.newTab().setText(name).setTabListener(this
            );
            actionBar.addTab(tab);
        }
        sessionCursor.close();
    }

    /**
     * Updates the labels for one session and decides whether its results and proceed buttons are
     * usable.
     */
    public void refreshView(String sessionName){
        sessionLabel.setText(sessionName);
        Cursor eventCursor =  database.rawQuery("SELECT * FROM events WHERE _id="+Integer.toString(eventId), null);
        // With no event row, the weather and temperature labels keep whatever they showed before.
        if (eventCursor.moveToFirst()) {
            // The stored weather is a float rounded half up: 2.4 gives 2 (cloudy) and 2.5 gives 3
            // (wet); values other than 1 to 3 leave the weather label unchanged.
            int condition = Math.round(eventCursor.getFloat(eventCursor.getColumnIndex("weather_type")));
            int trackTemperature = eventCursor.getInt(eventCursor.getColumnIndex("weather_temperature"));
                if (condition  == 1){
                    weatherLabel.setText(getString(R.string.sunny));
                } else if (condition == 2){
                    weatherLabel.setText(getString(R.string.cloudy));
                } else if (condition == 3){
                    weatherLabel.setText(getString(R.string.wet));
                }

                trackTempLabel.setText(Integer.toString(trackTemperature));
            }
        eventCursor.close();

        resultsButton.setEnabled(RaceDatabase.hasResults(database, eventId));


        boolean buttonEnabled;

        // Q1 can be run only once FP4 has results, the rider did not reach Q2 and Q1 has no
        // results yet.
        if (SetupSimulator.getSessionName(database, eventId).equals("Q1")){
            if (RaceDatabase.hasResults(database, RaceDatabase.findEventId(database, season, round, "FP4"))){
                buttonEnabled = RaceDatabase.qualifiedForQ2(database, season, round, riderBike) == false;
                buttonEnabled = buttonEnabled && RaceDatabase.hasResults(database, RaceDatabase.findEventId(database, season, round, "Q1")) == false;
                proceedButton.setEnabled(buttonEnabled);
            } else {
                proceedButton.setEnabled(false);
            }
        } else if (SetupSimulator.getSessionName(database, eventId).equals("Q2")){
            if (RaceDatabase.hasResults(database, RaceDatabase.findEventId(database, season, round, "FP4"))){
                buttonEnabled = RaceDatabase.qualifiedForQ2(database, season, round, riderBike) == true;
                buttonEnabled = buttonEnabled && RaceDatabase.hasResults(database, RaceDatabase.findEventId(database, season, round, "Q2")) == false;
                proceedButton.setEnabled(buttonEnabled);
            } else {
                proceedButton.setEnabled(false);
            }
        } else {
            // FP1 stays available until it has results; any other session also needs eventId-1 to
            // have results, treating the previous id as the preceding session. For example, id 12
            // is enabled when 12 has no results and 11 has.
            if (sessionName.equals("FP1")){
                proceedButton.setEnabled(RaceDatabase.hasResults(database, eventId) == false);
            } else {
                buttonEnabled = RaceDatabase.hasResults(database, eventId) == false;
                buttonEnabled = buttonEnabled && RaceDatabase.hasResults(database, eventId-1);
                proceedButton.setEnabled(buttonEnabled);
            }
        }
    }


    /**
     * Events are seeded first because the tabs, refreshView and onResume all look up event ids for
     * this round. The label reads like "<round text> 3/18 - <track name>".
     */
    public void loadRoundInfo(){
        RaceDatabase.seedEvents(database, round, season);

        Cursor trackCursor =  database.rawQuery("SELECT * FROM tracks WHERE round="+Integer.toString(round), null);
        if (trackCursor.moveToFirst()) {
            String name = trackCursor.getString(trackCursor.getColumnIndex("name"));
            roundLabel.setText(getString(R.string.round)+" "+Integer.toString(round)+"/"+Integer.toString(GameDataUtils.getTrackCount(database))+" - "+name);
        }
        trackCursor.close();
    }

    /**
     * The dialog is shown before the task starts and replaces whatever dialog the field held, so
     * finishLoading dismisses this one.
     */
    public void startSimulation(String sessionName){
        progressDialog = new ProgressDialog(RoundActivity.this);
        progressDialog.setTitle(getString(R.string.loading));
        progressDialog.setMessage(getString(R.string.wait_while_loading));
        progressDialog.show();
        SimulationTask task = new SimulationTask();
        // Keeps the database open for the task even if the activity is destroyed meanwhile.
        database.acquireReference();
        task.execute(sessionName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_round);

        app = ((App)getApplication());

        dbHelper = new DatabaseHelper(this);
        // Writable because seeding and simulating insert rows.
        database = dbHelper.getWritableDatabase();
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Kept so the dialog listener can hand an activity context to seedDefaults.
        context = this;

        // Round and season come from preferences, defaulting to 1 and the first season when unset.
        round = preferences.getInt("round", 1);
        season = preferences.getInt("season", MainActivity.FIRST_SEASON);

        riderBike = preferences.getInt("riderBike", -1);

        roundLabel = (TextView) findViewById(R.id.textViewRound);
        sessionLabel = (TextView) findViewById(R.id.textViewSession);
        weatherLabel = (TextView) findViewById(R.id.textViewWeather);
        trackTempLabel = (TextView) findViewById(R.id.textViewTrackTemperature);
        proceedButton = (Button) findViewById(R.id.buttonProceed);
        // Proceeding asks for confirmation first; the dialog cannot be cancelled by back or an
        // outside tap, so one of the two buttons must be pressed.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(RoundActivity.this);
                builder.setMessage(R.string.alert_proceed);
                builder.setCancelable(false);


                builder.setPositiveButton(
                        R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // This dialog covers seeding and the start of EventActivity;
                                // onResume or onDestroy dismisses it.
                                progressDialog = new ProgressDialog(RoundActivity.this);
                                progressDialog.setTitle(getString(R.string.loading));
                                progressDialog.setMessage(getString(R.string.wait_while_loading));
                                progressDialog.show();
                                dialog.cancel();
                                // Defaults are seeded only while the round has no results at all,
                                // that is, before its first session is run.
                                if (!RaceDatabase.hasResultsForRound(database, season, round)){
                                    RaceDatabase.seedDefaults(context, database, riderBike);
                                }
                                Intent intent = new Intent(getBaseContext(), EventActivity.class);
                                intent.putExtra("eventId", eventId);
                                startActivity(intent);
                            }
                        });

                builder.setNegativeButton(
                        R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();

                alert.show();
            }
        });
        resultsButton = (Button) findViewById(R.id.buttonResults);
        // Opens ResultsActivity for the selected tab's event; the button is enabled only when that
        // event has results.
        resultsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ResultsActivity.class);
                intent.putExtra("eventId", eventId);
                startActivity(intent);
            }
        });

        // loadRoundInfo must come first so the events exist before tab selection looks them up.
        loadRoundInfo();
        loadSessionTabs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no dialog has been created yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The database opened in onCreate stays open for the activity's whole life and closes
        // here, or when a simulation still running releases it.
        database.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ratingShown triggers one ad and is then cleared. If the first interstitial is ready it
        // is shown and the second is rebuilt and loaded; otherwise the second is shown if ready
        // and the first is rebuilt, so one is loading while the other is shown.
        if (app.ratingShown) {
            if (app.interstitial != null && app.interstitial.isReady()) {
                app.interstitial.show();
                if (app.secondInterstitial != null) {
                    app.secondInterstitial.destroy();
                }
                app.secondInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_AD_UNIT_ID");
                app.secondInterstitial.load();
            } else {
                if (app.secondInterstitial != null && app.secondInterstitial.isReady()) {
                    app.secondInterstitial.show();
                }
                if (app.interstitial != null) {
                    app.interstitial.destroy();
                }
                app.interstitial = new MoPubInterstitial(this, "YOUR_MOPUB_AD_UNIT_ID");
                app.interstitial.load();

            }
            app.ratingShown = false;
        }

        // Clears a dialog left showing by the proceed flow when returning from EventActivity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Simulate the qualifying session the player's rider does not take part in
        if (RaceDatabase.hasResults(database, RaceDatabase.findEventId(database, season, round, "FP4"))){
            // A rider in Q2 needs Q1 run for the others; a rider in Q1 waits for Q1 results before
            // Q2 is run for the others. Either way the task runs while the view below still shows
            // the old state, and finishLoading refreshes it.
            if (RaceDatabase.qualifiedForQ2(database, season, round, riderBike) == true
                    && RaceDatabase.hasResults(database, RaceDatabase.findEventId(database, season, round, "Q1")) == false){
                startSimulation("Q1");
            } else if (RaceDatabase.qualifiedForQ2(database, season, round, riderBike) == false
                    && RaceDatabase.hasResults(database, RaceDatabase.findEventId(database, season, round, "Q1")) == true
                    && RaceDatabase.hasResults(database, RaceDatabase.findEventId(database, season, round, "Q2")) == false){
                startSimulation("Q2");
            }
        }
        // The tab index is findLastSession minus one, clamped to the tabs: 3 gives tab 2, 0 gives
        // -1 and is raised to 0, and 10 with 7 tabs is lowered to 6.
        int session =  RaceDatabase.findLastSession(database, season, round)-1;

        session = Math.min(getActionBar().getTabCount()-1, Math.max(0, session));
        ActionBar.Tab tab = getActionBar().getTabAt(session);
        getActionBar().selectTab(tab);
        // Selecting a tab that is already selected fires onTabReselected, which does nothing, so
        // the refresh is called directly.
        onTabSelected(getActionBar().getSelectedTab(), null);
    }


    /**
     * No fragments are swapped on tab changes; every session shares the same labels and buttons.
     */
    @Override
    public void onTabReselected(
            ActionBar.Tab tab,
            FragmentTransaction ft) {}

    @Override
    public void onTabSelected(
            ActionBar.Tab tab,
            FragmentTransaction ft) {
        // The tab text is the session name; callers within this class pass a null transaction,
        // which is never used.
        eventId = RaceDatabase.findEventId(database, season, round, tab.getText().toString());
        refreshView(tab.getText().toString());
    }

    @Override
    public void onTabUnselected(
            ActionBar.Tab tab,
            FragmentTransaction ft) {}
}
