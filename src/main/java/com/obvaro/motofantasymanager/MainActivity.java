/*
 * Routes each launch: after an optional rating prompt, a stored game forwards to the office, and
 * otherwise the first season's pairs are listed. Tapping a pair asks for confirmation. Yes writes
 * the new game to preferences, signs sponsors and opens the office, which finishes this activity.
 * The database handle opened in onCreate is shared by proceed and startNewGame and closed in
 * onDestroy.
 */
package com.obvaro.motofantasymanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The launcher. With a game stored it opens the office; otherwise it lists the teams of the first
 * season, and a confirmed tap starts a new game with that team. When App found a rating prompt due,
 * it asks first.
 */
public class MainActivity extends Activity {

    /**
     * Used both to filter the team list and as the fallback season elsewhere, e.g. EventActivity's
     * default.
     */
    static final int FIRST_SEASON = 2017;

    App app;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    SharedPreferences preferences;
    ListView teamsList;

    /**
     * These column names must match the aliases in proceed's query; entry i is shown in
     * rowViewIds[i].
     */
    String[] cursorColumns = new String[]{"_id", "name"};
    static final int[] rowViewIds = new int[] {R.id.textViewId, R.id.textViewName};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        app = (App) getApplication();
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        teamsList = (ListView) findViewById(R.id.listViewTeams);

        if (app.ratePromptDue) {
            // Asked once per launch; the game goes on whatever the answer.
            app.ratePromptDue = false;
            showRateDialog();
        } else {
            proceed();
        }
    }

    /**
     * Opens the stored game, or lists the first season's rider/bike pairs to start one.
     */
    public void proceed() {
        // Only the key's presence counts as a stored game; its value is not checked.
        if (preferences.contains("riderBike")) {
            openOffice();
            return;
        }

        // SimpleCursorAdapter needs an _id column, hence the alias. name joins rider and bike,
        // e.g. "M. Maquiz - Hondoi", and ORDER BY _id fixes the row order.
        Cursor cursor = database.rawQuery("SELECT rider_bike._id AS _id, riders.name || ' - ' || bikes.name AS name"
                + " FROM rider_bike JOIN riders ON riders._id = rider_bike.rider JOIN bikes ON bikes._id = rider_bike.bike"
                + " WHERE rider_bike.season = ? ORDER BY rider_bike._id", new String[]{Integer.toString(FIRST_SEASON)});
        // Lets the activity manage the cursor's lifetime, since the adapter keeps reading it after
        // this method returns.
        startManagingCursor(cursor);
        teamsList.setAdapter(new SimpleCursorAdapter(this, R.layout.layout_row_offers, cursor, cursorColumns, rowViewIds, 0));
        teamsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                // Not cancelable, so the dialog closes only through one of its two buttons.
                builder.setMessage(R.string.alert_start_game)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                startNewGame((int) id);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Stores a new game with the chosen pair in its first season and signs its default sponsors.
     */
    public void startNewGame(int riderBike) {
        // commit writes synchronously, so the game is stored before sponsors are signed and before
        // the office reads it.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("season", FIRST_SEASON);
        editor.putInt("round", 1);
        editor.putInt("riderBike", riderBike);
        editor.putInt("nextYearRiderBike", -1);
        editor.putInt("money", 0);
        editor.commit();

        GameDataUtils.signDefaultSponsors(database, riderBike, FIRST_SEASON);
        openOffice();
    }

    public void openOffice() {
        startActivity(new Intent(this, OfficeActivity.class));
        // Finishing removes this screen from the back stack, so leaving the office does not return
        // to the team list.
        finish();
    }

    /**
     * Yes opens the app's store page and stores that the app is rated. Either answer lets the
     * next round screen run its interstitial.
     */
    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the game continues only through yes or no, and both of them call
        // proceed.
        builder.setMessage(R.string.alert_rate)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        app.ratingShown = true;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("rated", true);
                        editor.commit();
                        // The store page is started last so that it opens on top of the game.
                        proceed();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        app.ratingShown = true;
                        proceed();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }
}
