/*
 * Opens its own database handle, titles the screen from the event and hands the list to
 * OfficeActivity.showEventResults, the same call EventActivity makes after a session; the handle
 * closes in onDestroy.
 */
package com.obvaro.motofantasymanager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

/**
 * The classification of the event passed in the "eventId" extra, with the player's pair checked.
 */
public class ResultsActivity extends Activity {

    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // -1 when the extra is missing; no check is made before it is used.
        int eventId = getIntent().getIntExtra("eventId", -1);
        setTitle(SetupSimulator.getEventTitle(this, database, eventId));

        ListView resultsListView = (ListView) findViewById(R.id.listViewResults);
        // -1 when no game is stored.
        OfficeActivity.showEventResults(this, database, resultsListView, eventId, preferences.getInt("riderBike", -1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }
}
