/*
 * Lists contract offers of one kind, shows details for the tapped offer, and signs it after a
 * confirmation dialog by writing to the database and preferences, then closes. onCreate reads the
 * intent extras mode and seasonMode, opens a writable database kept until onDestroy, binds the
 * views and finally calls loadOffers. A list tap stores selectedId, which the sign dialog reads.
 * mode selects the table (sponsors for 1 and 2, riders for 3, bikes for 4) for the list, the
 * detail panel and the signing branch alike.
 */
package com.obvaro.motofantasymanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ContractOffersActivity extends Activity {

    ListView offersList;
    ScrollView sponsorDetails, riderDetails, bikeDetails;
    TextView ageView, riderWageView, riderNameView, bikeWageView, bikeNameView;
    TextView sponsorNameView, sponsorEarningView, winBonusView, podiumBonusView, championshipBonusView;
    ProgressBar paceBar, skillBar, concentrationBar, experienceBar, engineBar, chasisBar;
    Button signButton, cancelButton;

    Context activityContext;
    SharedPreferences prefs;

    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    int defaultOfferType = 1;
    int defaultSlot = 1;
    /**
     * Replaced in onCreate with the season stored in preferences; this initializer only covers use
     * before that.
     */
    int season = MainActivity.FIRST_SEASON;
    // 1 and 2 offer sponsors, 3 riders, 4 bikes
    int mode = 1;
    // 2 signs for the next season
    int seasonMode = 1;
    /**
     * Id of the last tapped offer; the list click handler writes it and the sign dialog reads it
     * on confirmation.
     */
    int selectedId = 1;

    /**
     * The cursor adapter needs an _id column, and these names map in order onto rowViewIds: _id to
     * textViewId, name to textViewName.
     */
    String[] cursorColumns = new String[]{"_id", "name"};
    static final int[] rowViewIds = new int[] {R.id.textViewId, R.id.textViewName};

    /**
     * Builds an in-memory two-column cursor from the id list GameDataUtils returns for the current
     * mode and season, then binds it to offersList and installs the tap handler. An id with no
     * matching row is skipped, so the list can be shorter than the id list; a mode outside 1 to 4
     * gives an empty list.
     */
    public void loadOffers() {
        MatrixCursor cursor = new MatrixCursor(cursorColumns);
        Cursor subCursor;
        ArrayList<Integer> items = new ArrayList<Integer>();

        int riderBikeId, offerSeason;

        // Example: with season 3 and seasonMode 2, sponsor offers are looked up for season 4; only
        // the sponsor query receives offerSeason.
        if (seasonMode == 2) {
            offerSeason = season + 1;
        }
        else {
            offerSeason = season;
        }

        // Id of the current rider and bike pairing row; 1 is used when none is stored.
        riderBikeId = prefs.getInt("riderBike", 1);

        if (mode == 1 || mode == 2) {
            items = GameDataUtils.getAvailableSponsors(database, mode, riderBikeId, season, offerSeason, prefs.getInt("round", 1));
            for (int i = 0; i < items.size(); i++) {
                int id = items.get(i);
                // Each id is fetched with its own query, and that cursor is closed before the next
                // iteration.
                subCursor = database.rawQuery("SELECT * FROM sponsors WHERE _id=" + Integer.toString(id), null);

                if (subCursor.moveToFirst()) {
                    String name = subCursor.getString(subCursor.getColumnIndex("name"));
                    cursor.addRow(new Object[]{id, name});
                }
                subCursor.close();
            }
        }
        else if (mode == 3) {
            items = GameDataUtils.getAffordableRiders(database, riderBikeId, season, prefs.getInt("round", 1));
            for (int i = 0; i < items.size(); i++) {
                int id = items.get(i);
                subCursor = database.rawQuery("SELECT * FROM riders WHERE _id=" + Integer.toString(id), null);

                if (subCursor.moveToFirst()) {
                    String name = subCursor.getString(subCursor.getColumnIndex("name"));
                    cursor.addRow(new Object[]{id, name});
                }
                subCursor.close();
            }
        }
        else if (mode == 4) {
            items = GameDataUtils.getAffordableBikes(database, riderBikeId, season, prefs.getInt("round", 1));
            for (int i = 0; i < items.size(); i++) {
                int id = items.get(i);
                subCursor = database.rawQuery("SELECT * FROM bikes WHERE _id=" + Integer.toString(id), null);

                if (subCursor.moveToFirst()) {
                    String name = subCursor.getString(subCursor.getColumnIndex("name"));
                    cursor.addRow(new Object[]{id, name});
                }
                subCursor.close();
            }
        }

        // Ties the cursor to the activity lifecycle so it is released together with the activity.
        startManagingCursor(cursor);
        SimpleCursorAdapter adapter =
                new SimpleCursorAdapter(this, R.layout.layout_row_offers,
                        cursor,
                        cursorColumns,
                        rowViewIds,
                        0);

        offersList.setAdapter(adapter);
        // Installed again each time loadOffers runs; the handler reads mode when the tap happens,
        // not when it is installed.
        offersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                signButton.setEnabled(true);
                // The id is read back from the row's textViewId text, which the adapter filled
                // from the _id column.
                TextView selectedIDView = (TextView) view.findViewById(R.id.textViewId);
                selectedId = Integer.parseInt(selectedIDView.getText().toString());

                // Only the panel for the current mode becomes visible; the other two are hidden.
                if (mode == 1 || mode == 2) {
                    Cursor cursor = database.rawQuery("SELECT * FROM sponsors WHERE _id=" + selectedIDView.getText().toString(), null);
                    if (cursor.moveToNext()) {
                        sponsorNameView.setText(cursor.getString(cursor.getColumnIndex("name")));
                        sponsorEarningView.setText(GameDataUtils.formatMoney(cursor.getInt(cursor.getColumnIndex("price"))));
                        winBonusView.setText(GameDataUtils.formatMoney(cursor.getInt(cursor.getColumnIndex("bonus_win"))));
                        podiumBonusView.setText(GameDataUtils.formatMoney(cursor.getInt(cursor.getColumnIndex("bonus_podium"))));
                        championshipBonusView.setText(GameDataUtils.formatMoney(cursor.getInt(cursor.getColumnIndex("bonus_championship"))));
                    }
                    cursor.close();
                    sponsorDetails.setVisibility(View.VISIBLE);
                    riderDetails.setVisibility(View.GONE);
                    bikeDetails.setVisibility(View.GONE);
                }
                else if (mode == 3) {
                    Cursor cursor = database.rawQuery("SELECT * FROM riders WHERE _id=" + selectedIDView.getText().toString(), null);
                    if (cursor.moveToNext()) {
                        riderNameView.setText(cursor.getString(cursor.getColumnIndex("name")));
                        riderWageView.setText(GameDataUtils.formatMoney(cursor.getInt(cursor.getColumnIndex("price"))));
                        ageView.setText(Integer.toString(cursor.getInt(cursor.getColumnIndex("age"))));
                        paceBar.setProgress(cursor.getInt(cursor.getColumnIndex("pace")));
                        skillBar.setProgress(cursor.getInt(cursor.getColumnIndex("skill")));
                        concentrationBar.setProgress(cursor.getInt(cursor.getColumnIndex("concentration")));
                        experienceBar.setProgress(cursor.getInt(cursor.getColumnIndex("experience")));
                    }
                    cursor.close();
                    sponsorDetails.setVisibility(View.GONE);
                    riderDetails.setVisibility(View.VISIBLE);
                    bikeDetails.setVisibility(View.GONE);
                }
                else if (mode == 4) {
                    Cursor cursor = database.rawQuery("SELECT * FROM bikes WHERE _id=" + selectedIDView.getText().toString(), null);
                    if (cursor.moveToNext()) {
                        bikeNameView.setText(cursor.getString(cursor.getColumnIndex("name")));
                        bikeWageView.setText(GameDataUtils.formatMoney(cursor.getInt(cursor.getColumnIndex("price"))));
                        engineBar.setProgress(cursor.getInt(cursor.getColumnIndex("engine")));
                        chasisBar.setProgress(cursor.getInt(cursor.getColumnIndex("chasis")));
                    }
                    cursor.close();
                    sponsorDetails.setVisibility(View.GONE);
                    riderDetails.setVisibility(View.GONE);
                    bikeDetails.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Asks for confirmation and, on yes, signs selectedId according to mode. A sponsor adds its
     * price to money and gets a signed_sponsors row. A rider or bike costs its price and replaces
     * the stored rider_bike row. A successful signing calls finish; a refused one shows
     * showNoMoneyDialog and leaves this screen open.
     */
    public void showSignDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_sign_contract)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is dismissed first; the signing below runs after it is gone.
                        dialog.cancel();

                        Cursor cursor;
                        Cursor riderBikeCursor;
                        SharedPreferences.Editor editor;
                        int money, seasonToSign;

                        int riderId, bikeId, riderBikeId;
                        ContentValues values;

                        if (mode == 1 || mode == 2) {
                            cursor = database.rawQuery("SELECT * FROM sponsors WHERE _id=" + Integer.toString(selectedId), null);
                            if (cursor.moveToFirst()) {
                                money = prefs.getInt("money", 0);
                                // A sponsor pays the player: for example, money 500 and price 200
                                // store 700.
                                money = money + cursor.getInt(cursor.getColumnIndex("price"));
                                editor = prefs.edit();
                                editor.putInt("money", money);
                                editor.commit();

                                values = new ContentValues();
                                values.clear();
                                values.put("sponsor", selectedId);
                                // Uses season + 1 when seasonMode is 2, otherwise the current
                                // season.
                                values.put("season", (seasonMode == 2 ? season + 1 : season));
                                database.insertOrThrow("signed_sponsors", null, values);
                                finish();
                            }
                        }
                        else if (mode == 3) {
                            cursor = database.rawQuery("SELECT * FROM riders WHERE _id=" + Integer.toString(selectedId), null);
                            if (cursor.moveToFirst()) {
                                money = prefs.getInt("money", 0);
                                // Money must be strictly greater than the price. With 500 and
                                // price 500 the rider is refused; with price 300, money becomes
                                // 200.
                                if (money > cursor.getInt(cursor.getColumnIndex("price"))) {
                                    money = money - cursor.getInt(cursor.getColumnIndex("price"));

                                    riderId = selectedId;
                                    // -1 is stored as the bike when no earlier pairing row is
                                    // found.
                                    bikeId = -1;

                                    // Replace the pairing already signed for next season, keeping its bike
                                    riderBikeId = prefs.getInt("nextYearRiderBike", -1);
                                    if (riderBikeId > 0) {
                                        riderBikeCursor = database.rawQuery("SELECT * FROM rider_bike WHERE _id=" + Integer.toString(riderBikeId), null);

                                        if (riderBikeCursor.moveToFirst()) {
                                            bikeId = riderBikeCursor.getInt(riderBikeCursor.getColumnIndex("bike"));
                                        }

                                        riderBikeCursor.close();

                                        // The old row is deleted before the new one is inserted,
                                        // so nextYearRiderBike points to a single current pairing.
                                        database.execSQL("DELETE FROM rider_bike WHERE _id=" + Integer.toString(riderBikeId));
                                    }

                                    values = new ContentValues();
                                    values.clear();
                                    values.put("rider", riderId);
                                    values.put("bike", bikeId);
                                    seasonToSign = season;
                                    if (seasonMode == 2) {
                                        seasonToSign = seasonToSign + 1;
                                    }
                                    values.put("season", seasonToSign);
                                    // insertOrThrow returns the new row id as a long, narrowed
                                    // here to int for the preference. Money and nextYearRiderBike
                                    // are committed only after this insert succeeds.
                                    riderBikeId = (int) database.insertOrThrow("rider_bike", null, values);

                                    editor = prefs.edit();
                                    editor.putInt("money", money);
                                    // Later signings read this id to find the pairing they
                                    // replace.
                                    editor.putInt("nextYearRiderBike", riderBikeId);
                                    editor.commit();


                                    // finish does not stop this method; execution continues on to
                                    // cursor.close below.
                                    finish();
                                }
                                else
                                    showNoMoneyDialog();
                            }
                        }
                        else if (mode == 4) {
                            cursor = database.rawQuery("SELECT * FROM bikes WHERE _id=" + Integer.toString(selectedId), null);
                            if (cursor.moveToFirst()) {
                                money = prefs.getInt("money", 0);
                                // Same strict funds check as for riders: money must exceed the
                                // price.
                                if (money > cursor.getInt(cursor.getColumnIndex("price"))) {
                                    money = money - cursor.getInt(cursor.getColumnIndex("price"));

                                    bikeId = selectedId;
                                    // -1 is stored as the rider when no earlier pairing row is
                                    // found.
                                    riderId = -1;

                                    // Replace the pairing already signed for next season, keeping its rider
                                    riderBikeId = prefs.getInt("nextYearRiderBike", -1);
                                    if (riderBikeId > 0) {
                                        riderBikeCursor = database.rawQuery("SELECT * FROM rider_bike WHERE _id=" + Integer.toString(riderBikeId), null);

                                        if (riderBikeCursor.moveToFirst()) {
                                            // The previous row's rider is kept and paired with the
                                            // new bike.
                                            riderId = riderBikeCursor.getInt(riderBikeCursor.getColumnIndex("rider"));
                                        }

                                        riderBikeCursor.close();

                                        database.execSQL("DELETE FROM rider_bike WHERE _id=" + Integer.toString(riderBikeId));
                                    }

                                    values = new ContentValues();
                                    values.clear();
                                    values.put("bike", bikeId);
                                    values.put("rider", riderId);
                                    seasonToSign = season;
                                    if (seasonMode == 2) {
                                        seasonToSign = seasonToSign + 1;
                                    }
                                    values.put("season", seasonToSign);
                                    riderBikeId = (int) database.insertOrThrow("rider_bike", null, values);

                                    editor = prefs.edit();
                                    editor.putInt("money", money);
                                    editor.putInt("nextYearRiderBike", riderBikeId);
                                    editor.commit();


                                    finish();
                                }
                                else
                                    showNoMoneyDialog();
                            }
                        }
                        else {
                            // Needed so that cursor is definitely assigned before cursor.close
                            // below; an unknown mode does nothing.
                            return;
                        }
                        // Reached for modes 1 to 4, including after finish, after the no-money
                        // dialog, or when no row matched.
                        cursor.close();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Tells the player the contract is unaffordable; the offer screen stays open so another offer
     * can be picked.
     */
    public void showNoMoneyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_no_money)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_offers);

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        activityContext = this;
        // Without extras, mode 1 (sponsors) and seasonMode 1 (current season) apply.
        mode = getIntent().getIntExtra("mode", 1);
        seasonMode = getIntent().getIntExtra("seasonMode", 1);
        // Must be set before loadOffers, which uses season.
        season = prefs.getInt("season", MainActivity.FIRST_SEASON);

        offersList = (ListView) findViewById(R.id.listViewOffers);
        sponsorDetails = (ScrollView) findViewById(R.id.scrollViewSponsorDetails);
        riderDetails = (ScrollView) findViewById(R.id.scrollViewRiderDetails);
        bikeDetails = (ScrollView) findViewById(R.id.scrollViewBikeDetails);

        ageView = (TextView) findViewById(R.id.textViewAge);
        riderWageView = (TextView) findViewById(R.id.textViewRiderWage);
        riderNameView = (TextView) findViewById(R.id.textViewRiderName);
        bikeWageView = (TextView) findViewById(R.id.textViewBikeWage);
        bikeNameView = (TextView) findViewById(R.id.textViewBikeName);
        sponsorNameView = (TextView) findViewById(R.id.textViewSponsorName);
        sponsorEarningView = (TextView) findViewById(R.id.textViewSponsorEarning);
        winBonusView = (TextView) findViewById(R.id.textViewWinBonus);
        podiumBonusView = (TextView) findViewById(R.id.textViewPodiumBonus);
        championshipBonusView = (TextView) findViewById(R.id.textViewChampionshipBonus);
        paceBar = (ProgressBar) findViewById(R.id.progressBarPace);
        skillBar = (ProgressBar) findViewById(R.id.progressBarSkill);
        concentrationBar = (ProgressBar) findViewById(R.id.progressBarConcentration);
        experienceBar = (ProgressBar) findViewById(R.id.progressBarExperience);
        engineBar = (ProgressBar) findViewById(R.id.progressBarEngine);
        chasisBar = (ProgressBar) findViewById(R.id.progressBarChasis);

        signButton = (Button) findViewById(R.id.buttonSign);
        // Opens the confirmation dialog; the list tap handler is what enables this button and sets
        // selectedId.
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignDialog();
            }
        });

        cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Called last, after prefs, mode, season and every view are bound, since loadOffers and
        // its tap handler use all of them.
        loadOffers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate.
        database.close();
    }
}
