/*
 * Runs the manager's office screen, where three action-bar tabs each show one of three fragments:
 * next race, results and contracts. Game state lives in default SharedPreferences: season, round,
 * money, and the current and next-year rider_bike ids. Each onResume copies that state into fields
 * and credits sponsor bonuses if the current round's race has results, advancing the round. It
 * then redraws the round card, the results spinners, the money label and the contract panels from
 * the shared SQLite database. The results tab is a season, round and session spinner cascade that
 * fills one ListView. The proceed button opens RoundActivity, or after the last track rolls the
 * game into the next season.
 */
package com.obvaro.motofantasymanager;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own tab listener: the order in which tabs are added in onCreate must match the
 * positions 0, 1 and 2 handled in onTabSelected.
 */
public class OfficeActivity extends Activity implements ActionBar.TabListener {

	// Season views
	TextView trackNameView, topSpeedView, fastCornersView, slowCornersView;
	ProgressBar accelerationBar, brakingBar, paceBar, skillBar, concentrationBar, experienceBar, engineBar, chassisBar;
	Button proceedButton, viewOffersButton, viewMainSponsorOffersButton, viewCoSponsor1OffersButton, viewCoSponsor2OffersButton, viewCoSponsor3OffersButton, viewCoSponsor4OffersButton, viewCoSponsor5OffersButton;
	/**
	 * Looked up once in onCreate; onTabSelected shows exactly one of the three and hides the other
	 * two.
	 */
	Fragment nextRaceFragment, resultsFragment, contractsFragment;
	/**
	 * Spinner cascade: picking a season reloads rounds, and picking a round reloads sessions or
	 * shows the championship table. Picking a session shows that event's classification.
	 */
	Spinner seasonSpinner, roundSpinner, sessionSpinner;
	LinearLayout weatherLayout, nextRaceLayout , nextSeasonLayout, mainSponsorLayout, coSponsor1Layout, coSponsor2Layout, coSponsor3Layout, coSponsor4Layout, coSponsor5Layout;
	TextView weatherView, trackTemperatureView, roundLabel, moneyView, riderWageView, bikeWageView, riderNameView, bikeNameView, ageView;
	TextView mainSponsorNameView, mainSponsorEarningView, mainWinBonusView, mainPodiumBonusView, mainChampionshipBonusView,
		coSponsor1NameView, coSponsor1EarningView, coSponsor1WinBonusView, coSponsor1PodiumBonusView, coSponsor1ChampionshipBonusView,
		coSponsor2NameView, coSponsor2EarningView, coSponsor2WinBonusView, coSponsor2PodiumBonusView, coSponsor2ChampionshipBonusView, 
		coSponsor3NameView, coSponsor3EarningView, coSponsor3WinBonusView, coSponsor3PodiumBonusView, coSponsor3ChampionshipBonusView, 
		coSponsor4NameView, coSponsor4EarningView, coSponsor4WinBonusView, coSponsor4PodiumBonusView, coSponsor4ChampionshipBonusView, 
		coSponsor5NameView, coSponsor5EarningView, coSponsor5WinBonusView, coSponsor5PodiumBonusView, coSponsor5ChampionshipBonusView;
	
	ListView resultsListView;
	ProgressDialog progressDialog;
	/**
	 * modeGroup sets seasonMode and modeGroup2 sets contractMode; each holds ToggleButtons made to
	 * act as one radio set.
	 */
	RadioGroup modeGroup, modeGroup2;
	App app;
	DatabaseHelper databaseHelper;
	SQLiteDatabase database;
	ScrollView sponsorsScroll, riderScroll, bikeScroll;
	SharedPreferences preferences;
	/**
	 * Picks which season and which preferences key updateSeasonView reads, and is passed to
	 * ContractOffersActivity as the "seasonMode" extra.
	 */
	int seasonMode = 1; // 1 - current year, 2 -  next year
	/**
	 * Decides which contract panel updateSeasonView leaves visible and which offers "mode" the
	 * shared offers button sends.
	 */
	int contractMode = 1; // 1 - sponsors, 2 - rider, 3 - bike

	/**
	 * Paired by index with rowViewIds, so column i fills view i of each row. The championship
	 * table reuses the layout, with _id holding the rank and "time" holding the points total.
	 */
	static final String[] cursorColumns = new String[] {BaseColumns._ID, "position", "rider", "bike", "time"};
	static final int[] rowViewIds = new int[] {R.id.textViewId, R.id.textViewPosition, R.id.textViewRider, R.id.textViewBike, R.id.textViewTime};

	/**
	 * Stay -1 until onResume copies them from preferences; processRoundBonuses then changes round
	 * and money in place.
	 */
	int riderBikeId = -1, round = -1, money = -1, season = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office);

		app = (App)getApplication();

		databaseHelper = new DatabaseHelper(this);
		// One writable connection is shared by every query in this class and by the static helpers
		// it calls; onDestroy closes it.
		database = databaseHelper.getWritableDatabase();

		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		FragmentManager fragmentManager = getFragmentManager();
		nextRaceFragment = fragmentManager.findFragmentById(R.id.fragmentNextRace);
		resultsFragment = fragmentManager.findFragmentById(R.id.fragmentResults);
		contractsFragment = fragmentManager.findFragmentById(R.id.fragmentContracts);

		// Tabs
		ActionBar actionBar = getActionBar();
		// Tab positions follow this add order: 0 next race, 1 results, 2 contracts.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.next_race).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.results).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.contracts).setTabListener(this));

		// Season
		roundLabel = (TextView) findViewById(R.id.textViewRound);
		
		trackNameView = (TextView) findViewById(R.id.textViewTrackName);
		topSpeedView = (TextView) findViewById(R.id.textViewTopSpeed);
		fastCornersView = (TextView) findViewById(R.id.textViewFastCorners);
		slowCornersView = (TextView) findViewById(R.id.textViewSlowCorners);

		accelerationBar = (ProgressBar) findViewById(R.id.progressBarAcceleration);
		brakingBar = (ProgressBar) findViewById(R.id.progressBarBraking);

		proceedButton = (Button) findViewById(R.id.buttonProceed);
		// Branches on whether the season's tracks are used up. processRoundBonuses moves round one
		// past the track count after the final race, e.g. 18 tracks gives round 19.
		proceedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only true once the last round has been credited, because processRoundBonuses is
				// what increments round.
				if (round > GameDataUtils.getTrackCount(database)) { // Last round
					// Rolling over needs a next-year rider_bike stored in preferences and assigned
					// for season + 1; otherwise the no-contracts alert is shown.
					if (GameDataUtils.isRiderBikeAssigned(database, season + 1, preferences.getInt("nextYearRiderBike", -1))) {
						// Seasons below 2025 start a new one; at 2025 or later only the end alert
						// is shown.
						if (season < 2025) { // Start new season
							// The dialog is opened before the season switch and dismissed at the
							// end of onResume.
							progressDialog = new ProgressDialog(OfficeActivity.this);
							progressDialog.setTitle(getString(R.string.loading));
							progressDialog.setMessage(getString(R.string.wait_while_loading));
							progressDialog.show();

							startNewSeason();
							// Called directly so the fields are reloaded from the preferences
							// startNewSeason just committed and every panel is redrawn for the new
							// season.
							onResume();
						} else { // Last season
							AlertDialog.Builder builder = new AlertDialog.Builder(OfficeActivity.this);
							builder.setMessage(R.string.alert_end)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setCancelable(false)
								.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
							AlertDialog alert = builder.create();
							alert.show();
						}
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(OfficeActivity.this);
						builder.setMessage(R.string.alert_no_contracts)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false)
							.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
						AlertDialog alert = builder.create();
						alert.show();
					}
				} else {
					// A normal round opens RoundActivity; coming back runs onResume, which is
					// where that round's bonuses get credited.
					Intent intent = new Intent(getBaseContext(), RoundActivity.class);
					startActivity(intent);
				}
			}
		});

		weatherLayout = (LinearLayout) findViewById(R.id.layoutWeather);
		nextRaceLayout = (LinearLayout) findViewById(R.id.layoutNextRace);
		nextSeasonLayout = (LinearLayout) findViewById(R.id.layoutNextSeason);
		
		weatherView = (TextView) findViewById(R.id.textViewWeather);
		trackTemperatureView = (TextView) findViewById(R.id.textViewTrackTemperature);

		seasonSpinner = (Spinner) findViewById(R.id.spinnerSeason);
		roundSpinner = (Spinner) findViewById(R.id.spinnerRound);
		sessionSpinner = (Spinner) findViewById(R.id.spinnerSession);

		resultsListView = (ListView) findViewById(R.id.listViewResults);

		sponsorsScroll = (ScrollView) findViewById(R.id.scrollViewSponsors);
		riderScroll = (ScrollView) findViewById(R.id.scrollViewRider);
		bikeScroll = (ScrollView) findViewById(R.id.scrollViewBike);

		mainSponsorLayout = (LinearLayout) findViewById(R.id.layoutMainSponsor);
		coSponsor1Layout = (LinearLayout) findViewById(R.id.layoutCoSponsor1);
		coSponsor2Layout = (LinearLayout) findViewById(R.id.layoutCoSponsor2);
		coSponsor3Layout = (LinearLayout) findViewById(R.id.layoutCoSponsor3);
		coSponsor4Layout = (LinearLayout) findViewById(R.id.layoutCoSponsor4);
		coSponsor5Layout = (LinearLayout) findViewById(R.id.layoutCoSponsor5);

		moneyView = (TextView) findViewById(R.id.textViewMoney);
		ageView = (TextView) findViewById(R.id.textViewAge);
		bikeWageView = (TextView) findViewById(R.id.textViewBikeWage);
		riderWageView = (TextView) findViewById(R.id.textViewRiderWage);
		bikeNameView = (TextView) findViewById(R.id.textViewBikeName);
		riderNameView = (TextView) findViewById(R.id.textViewRiderName);
		mainSponsorNameView = (TextView) findViewById(R.id.textViewMainSponsorName);
		mainSponsorEarningView = (TextView) findViewById(R.id.textViewMainSponsorEarning);
		mainWinBonusView = (TextView) findViewById(R.id.textViewMainWinBonus);
		mainPodiumBonusView = (TextView) findViewById(R.id.textViewMainPodiumBonus);
		mainChampionshipBonusView = (TextView) findViewById(R.id.textViewMainChampionshipBonus);

		coSponsor1NameView = (TextView) findViewById(R.id.textViewCoSponsor1Name);
		coSponsor1EarningView = (TextView) findViewById(R.id.textViewCoSponsor1Earning);
		coSponsor1WinBonusView = (TextView) findViewById(R.id.textViewCoSponsor1WinBonus);
		coSponsor1PodiumBonusView = (TextView) findViewById(R.id.textViewCoSponsor1PodiumBonus);
		coSponsor1ChampionshipBonusView = (TextView) findViewById(R.id.textViewCoSponsor1ChampionshipBonus);
		coSponsor2NameView = (TextView) findViewById(R.id.textViewCoSponsor2Name);
		coSponsor2EarningView = (TextView) findViewById(R.id.textViewCoSponsor2Earning);
		coSponsor2WinBonusView = (TextView) findViewById(R.id.textViewCoSponsor2WinBonus);
		coSponsor2PodiumBonusView = (TextView) findViewById(R.id.textViewCoSponsor2PodiumBonus);
		coSponsor2ChampionshipBonusView = (TextView) findViewById(R.id.textViewCoSponsor2ChampionshipBonus);
		coSponsor3NameView = (TextView) findViewById(R.id.textViewCoSponsor3Name);
		coSponsor3EarningView = (TextView) findViewById(R.id.textViewCoSponsor3Earning);
		coSponsor3WinBonusView = (TextView) findViewById(R.id.textViewCoSponsor3WinBonus);
		coSponsor3PodiumBonusView = (TextView) findViewById(R.id.textViewCoSponsor3PodiumBonus);
		coSponsor3ChampionshipBonusView = (TextView) findViewById(R.id.textViewCoSponsor3ChampionshipBonus);
		coSponsor4NameView = (TextView) findViewById(R.id.textViewCoSponsor4Name);
		coSponsor4EarningView = (TextView) findViewById(R.id.textViewCoSponsor4Earning);
		coSponsor4WinBonusView = (TextView) findViewById(R.id.textViewCoSponsor4WinBonus);
		coSponsor4PodiumBonusView = (TextView) findViewById(R.id.textViewCoSponsor4PodiumBonus);
		coSponsor4ChampionshipBonusView = (TextView) findViewById(R.id.textViewCoSponsor4ChampionshipBonus);
		coSponsor5NameView = (TextView) findViewById(R.id.textViewCoSponsor5Name);
		coSponsor5EarningView = (TextView) findViewById(R.id.textViewCoSponsor5Earning);
		coSponsor5WinBonusView = (TextView) findViewById(R.id.textViewCoSponsor5WinBonus);
		coSponsor5PodiumBonusView = (TextView) findViewById(R.id.textViewCoSponsor5PodiumBonus);
		coSponsor5ChampionshipBonusView = (TextView) findViewById(R.id.textViewCoSponsor5ChampionshipBonus);

		paceBar = (ProgressBar) findViewById(R.id.progressBarPace);
		skillBar = (ProgressBar) findViewById(R.id.progressBarSkill);
		concentrationBar = (ProgressBar) findViewById(R.id.progressBarConcentration);
		experienceBar = (ProgressBar) findViewById(R.id.progressBarExperience);
		engineBar = (ProgressBar) findViewById(R.id.progressBarEngine);
		chassisBar = (ProgressBar) findViewById(R.id.progressBarChasis);

		modeGroup = (RadioGroup) findViewById(R.id.radioGroupMode);
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			// Clears every sibling ToggleButton except the checked one so only one looks pressed.
			// Any id other than buttonCurrent counts as next year.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int j = 0; j < group.getChildCount(); j++) {
					ToggleButton view = (ToggleButton) group.getChildAt(j);
					view.setChecked(view.getId() == checkedId);
				}

				if (checkedId == R.id.buttonCurrent) {
					seasonMode = 1;
				} else {
					seasonMode = 2;
				}
			}
		});

		modeGroup2 = (RadioGroup) findViewById(R.id.radioGroupMode2);
		modeGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			// Same exclusive toggling as modeGroup; any id that is neither sponsors nor rider
			// selects the bike panel (3).
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int j = 0; j < group.getChildCount(); j++) {
					ToggleButton view = (ToggleButton) group.getChildAt(j);
					view.setChecked(view.getId() == checkedId);
				}

				if (checkedId == R.id.buttonSponsors) {
					contractMode = 1;
				} else if (checkedId == R.id.buttonRider){
					contractMode = 2;
				} else {
					contractMode = 3;
				}
			}
		});

		// Shared by all five co-sponsor buttons; it sends mode 2 with no slot number, so every
		// free co-sponsor slot opens the same offer list.
		OnClickListener coSponsorOffersListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), ContractOffersActivity.class);
				intent.putExtra("seasonMode", seasonMode);
				intent.putExtra("mode", 2);
				startActivity(intent);
			}
		};

		viewOffersButton = (Button) findViewById(R.id.buttonViewOffers);
		viewOffersButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), ContractOffersActivity.class);
				intent.putExtra("seasonMode", seasonMode);
				if (contractMode == 2) {
					intent.putExtra("mode", 3);
				} else if (contractMode == 3) {
					intent.putExtra("mode", 4);
				}
				startActivity(intent);
			}
		});

		viewMainSponsorOffersButton = (Button) findViewById(R.id.buttonViewMainSponsorOffers);
		viewMainSponsorOffersButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), ContractOffersActivity.class);
				intent.putExtra("seasonMode", seasonMode);
				intent.putExtra("mode", 1);
				startActivity(intent);
			}
		});

		viewCoSponsor1OffersButton = (Button) findViewById(R.id.buttonViewCoSponsor1Offers);
		viewCoSponsor1OffersButton.setOnClickListener(coSponsorOffersListener);
		viewCoSponsor2OffersButton = (Button) findViewById(R.id.buttonViewCoSponsor2Offers);
		viewCoSponsor2OffersButton.setOnClickListener(coSponsorOffersListener);
		viewCoSponsor3OffersButton = (Button) findViewById(R.id.buttonViewCoSponsor3Offers);
		viewCoSponsor3OffersButton.setOnClickListener(coSponsorOffersListener);
		viewCoSponsor4OffersButton = (Button) findViewById(R.id.buttonViewCoSponsor4Offers);
		viewCoSponsor4OffersButton.setOnClickListener(coSponsorOffersListener);
		viewCoSponsor5OffersButton = (Button) findViewById(R.id.buttonViewCoSponsor5Offers);
		viewCoSponsor5OffersButton.setOnClickListener(coSponsorOffersListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.help, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the shared connection opened in onCreate; no query in this class may run after
		// this.
		database.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_help:
				startActivity(new Intent(this, OfficeHelpActivity.class));
				break;
		}

		// Passes the item on to super even after opening the help screen, so the return value
		// comes from the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction transaction) {
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction transaction) {
		// Builds and commits its own transaction with fade animations rather than using the one
		// passed in. Each case shows one fragment and hides the other two.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		switch (tab.getPosition()) {
			case 0:
				ft.show(nextRaceFragment);
				ft.hide(resultsFragment);
				ft.hide(contractsFragment);
				break;
			case 1:
				ft.show(resultsFragment);
				ft.hide(nextRaceFragment);
				ft.hide(contractsFragment);
				break;
			case 2:
				ft.show(contractsFragment);
				ft.hide(nextRaceFragment);
				ft.hide(resultsFragment);
				break;
		}
		ft.commit();
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction transaction) {
	}

	/**
	 * Forces the tapped ToggleButton back on, so a second tap cannot leave its group with nothing
	 * pressed.
	 */
	public void onToggle(View v) {
		ToggleButton toggleButton = (ToggleButton) v;
		toggleButton.setChecked(true);
		((RadioGroup)v.getParent()).check(v.getId());
		updateSeasonView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on every resume, because RoundActivity, ContractOffersActivity and
		// startNewSeason change these values through preferences.
		riderBikeId = preferences.getInt("riderBike", -1);
		round = preferences.getInt("round", -1);
		money = preferences.getInt("money", -1);
		season = preferences.getInt("season", -1);

		// Must run before showRoundInfo and showMoney, since it may advance round and add to
		// money, and those two display the updated fields.
		processRoundBonuses();
		showRoundInfo();
		// Rebuilds the whole results cascade from the season level, so results recorded by
		// RoundActivity appear.
		loadSpinners(1);
		showMoney();
		updateSeasonView();

		// Closes the loading dialog opened by the proceed button before startNewSeason.
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
	}

	/**
	 * level 1 fills seasons, 2 fills rounds for the chosen season, and 3 fills sessions for the
	 * chosen round. Each level's selection listener calls the next level, so a change at the top
	 * refreshes everything below it.
	 */
	public void loadSpinners(int level) {
		if (level == 1) { // Show seasons
			ArrayList<String> seasons = new ArrayList<String>();
			// The current season is listed even before any of its events exist.
			seasons.add(Integer.toString(season));
			Cursor resultCursor = database.rawQuery("SELECT * FROM events", null);
			while (resultCursor.moveToNext()) {
				int itemSeason = resultCursor.getInt((resultCursor.getColumnIndex("season")));
				if (!seasons.contains(Integer.toString(itemSeason))) {
					seasons.add(Integer.toString(itemSeason));
				}
			}
			resultCursor.close();

			// Sorting the strings and then reversing puts the newest season first; this matches
			// numeric order while all seasons have four digits, e.g. "2025", "2024".
			Collections.sort(seasons);
			Collections.reverse(seasons);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, seasons);
			seasonSpinner.setAdapter(adapter);
			seasonSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					loadSpinners(2);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Do nothing.
				}
			});
		} else if (level == 2) { // Load rounds
                        String selectedSeasonString = seasonSpinner.getSelectedItem().toString();

			ArrayList<String> items = new ArrayList<String>();
			// The championship entry is always first, ahead of every track name.
			items.add(getString(R.string.championship));
			// A round has one event row per session, so the same track name turns up several times
			// and the contains check keeps one.
			Cursor resultCursor = database.rawQuery("SELECT * FROM events WHERE season=" + selectedSeasonString + " ORDER BY round ASC", null);
			while (resultCursor.moveToNext()) {
				int round = resultCursor.getInt((resultCursor.getColumnIndex("round")));
				// Only rounds with recorded results are listed; the track is then found by a
				// tracks _id equal to the round number.
				if (RaceDatabase.hasResultsForRound(database, Integer.parseInt(selectedSeasonString), round)) {
					Cursor trackCursor = database.rawQuery("SELECT * FROM tracks WHERE _id=" + Integer.toString(round), null);
					if (trackCursor.moveToFirst()) {
						String trackName = trackCursor.getString(trackCursor.getColumnIndex("name"));
						if (!items.contains(trackName)) {
							items.add(trackName);
						}
					}
					trackCursor.close();
				}
			}
			resultCursor.close();

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
			roundSpinner.setAdapter(adapter);
			roundSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Selection is tested by comparing the label with the championship string; the
					// championship view hides the session spinner.
					if (roundSpinner.getSelectedItem().toString().equals(getString(R.string.championship))) { // Overall season results
						sessionSpinner.setVisibility(View.GONE);
						showChampionshipResults();
					} else { // Round results
						loadSpinners(3);
						sessionSpinner.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Do nothing.
				}
			});
		} else if (level == 3) { // Load sessions
			String selectedSeasonString = seasonSpinner.getSelectedItem().toString();
			String selectedRoundString = roundSpinner.getSelectedItem().toString();

			ArrayList<String> items = new ArrayList<String>();
			int roundId = 0;

			// Maps the chosen track name back to its id; if no track matches, roundId stays 0 and
			// the event query below returns no rows.
			Cursor roundCursor = database.rawQuery("SELECT * FROM tracks WHERE name=?", new String[] {selectedRoundString});
			if (roundCursor.moveToFirst()) {
				roundId = roundCursor.getInt(roundCursor.getColumnIndex(BaseColumns._ID));
			}
			roundCursor.close();

			Cursor resultCursor = database.rawQuery("SELECT * FROM events WHERE season=" + selectedSeasonString + " AND round=" + Integer.toString(roundId), null);
			while (resultCursor.moveToNext()) {
				// Only sessions whose event has results are offered, named through the sessions
				// table.
				if (RaceDatabase.hasResults(database, resultCursor.getInt(resultCursor.getColumnIndex(BaseColumns._ID)))) {
					int sessionId = resultCursor.getInt(resultCursor.getColumnIndex("session"));
					Cursor sessionCursor = database.rawQuery("SELECT * FROM sessions WHERE _id=" + Integer.toString(sessionId), null);
					if (sessionCursor.moveToFirst()) {
						items.add(sessionCursor.getString(sessionCursor.getColumnIndex("name")));
					}				
					sessionCursor.close();
				}
			}
			resultCursor.close();
			// Reverses the order the event rows were read in, so the last one read is listed
			// first.
			Collections.reverse(items);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
			sessionSpinner.setAdapter(adapter);
			sessionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					showRaceResults();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Do nothing.
				}
			});
		}
	}

	/**
	 * Turns the three spinner labels back into ids: track name to round, session name to session
	 * id, and season, round and session to one event. Any lookup that finds no row leaves its id
	 * at 0.
	 */
	public void showRaceResults() {
		String selectedSeasonString = seasonSpinner.getSelectedItem().toString();
		String selectedRoundString = roundSpinner.getSelectedItem().toString();
		String selectedSessionString = sessionSpinner.getSelectedItem().toString();

		int roundId = 0;
		int sessionId = 0;
		int eventId = 0;

		Cursor roundCursor = database.rawQuery("SELECT * FROM tracks WHERE name=?", new String[] {selectedRoundString});
		if (roundCursor.moveToFirst()) {
			roundId = roundCursor.getInt(roundCursor.getColumnIndex(BaseColumns._ID));
		}
		roundCursor.close();

		Cursor sessionCursor = database.rawQuery("SELECT * FROM sessions WHERE name=?", new String[] {selectedSessionString});
		if (sessionCursor.moveToFirst()) {
			sessionId = sessionCursor.getInt(sessionCursor.getColumnIndex(BaseColumns._ID));
		}
		sessionCursor.close();

		Cursor eventCursor = database.rawQuery("SELECT * FROM events WHERE season=" + selectedSeasonString + " AND round=" + Integer.toString(roundId) + " AND session=" + Integer.toString(sessionId), null);
		if (eventCursor.moveToFirst()) {
			eventId = eventCursor.getInt(eventCursor.getColumnIndex(BaseColumns._ID));

			// Weather and temperature are refreshed only when the event row is found; otherwise
			// the previous text stays.
			trackTemperatureView.setText(Integer.toString(eventCursor.getInt(eventCursor.getColumnIndex("weather_temperature"))));

			// weather_type is stored as a float and rounded, so 1.4 shows sunny and 2.6 shows wet.
			// A value that rounds outside 1 to 3 leaves the old text.
			int weatherCode = Math.round(eventCursor.getFloat(eventCursor.getColumnIndex("weather_type")));

			if (weatherCode == 1) {
				weatherView.setText(getString(R.string.sunny));
			} else if (weatherCode == 2) {
				weatherView.setText(getString(R.string.cloudy));
			} else if (weatherCode == 3) {
				weatherView.setText(getString(R.string.wet));
			}
		}
		eventCursor.close();

		weatherLayout.setVisibility(View.VISIBLE);

		// The player's current rider_bike is highlighted even when browsing an older season.
		showEventResults(this, database, resultsListView, eventId, riderBikeId);
	}

	/**
	 * Lists an event's classification in listView, one layout_row_results row per result in
	 * position order, with the selected rider_bike pair's row checked. An event without results
	 * gives an empty list.
	 */
	public static void showEventResults(Activity activity, SQLiteDatabase database, ListView listView, int eventId, int selectedRiderBikeId) {
		MatrixCursor cursor = new MatrixCursor(cursorColumns);
		Cursor resultCursor = database.rawQuery("SELECT * FROM results WHERE event=" + Integer.toString(eventId) + " ORDER BY position ASC", null);

		// Rows come back ordered by position, so a position-1 row, if present, replaces this 100
		// before any gap is computed.
		float winTime = 100;
		int selectedPosition = -1;
		while (resultCursor.moveToNext()) {
			int resultId = resultCursor.getInt(resultCursor.getColumnIndex(BaseColumns._ID));
			// Winner time/laps
			if (resultCursor.getInt(resultCursor.getColumnIndex("position")) == 1) {
				winTime = resultCursor.getFloat(resultCursor.getColumnIndex("time"));
			}

			// Position label such as "3."; rider and bike names stay empty if the rider_bike,
			// rider or bike row is missing.
			String riderName = "", bikeName = "", position = Integer.toString(resultCursor.getInt(resultCursor.getColumnIndex("position"))) + ".";
			int riderBikeId = resultCursor.getInt(resultCursor.getColumnIndex("rider_bike"));
			if (riderBikeId == selectedRiderBikeId) { // Selected rider
				selectedPosition = resultCursor.getInt(resultCursor.getColumnIndex("position"));
			}

			// Resolves the result's rider_bike row to its rider and bike rows, one query each, to
			// get the two names.
			Cursor riderBikeCursor = database.rawQuery("SELECT * FROM rider_bike WHERE _id=" + Integer.toString(riderBikeId), null);
			if (riderBikeCursor.moveToFirst()) {
				int riderId = riderBikeCursor.getInt(riderBikeCursor.getColumnIndex("rider"));
				int bikeId = riderBikeCursor.getInt(riderBikeCursor.getColumnIndex("bike"));

				Cursor riderCursor = database.rawQuery("SELECT * FROM riders WHERE _id=" + Integer.toString(riderId), null);
				if (riderCursor.moveToFirst()) {
					riderName = riderCursor.getString(riderCursor.getColumnIndex("name"));
				}
				riderCursor.close();

				Cursor bikeCursor = database.rawQuery("SELECT * FROM bikes WHERE _id=" + Integer.toString(bikeId), null);
				if (bikeCursor.moveToFirst()) {
					bikeName = bikeCursor.getString(bikeCursor.getColumnIndex("name"));
				}
				bikeCursor.close();
			}
			riderBikeCursor.close();

			String time;
			// The time column encodes the outcome. A positive value is a finishing time, shown for
			// the winner and as a gap for others: 100.5 and 103.2 give "+" formatLapTime(2.7). A
			// negative value counts laps down, so -2 gives "+2 " followed by the lap string. Zero
			// means did not finish.
			float resultTime = resultCursor.getFloat(resultCursor.getColumnIndex("time"));
			if (resultCursor.getInt(resultCursor.getColumnIndex("position")) == 1) { // Winner
				time = GameDataUtils.formatLapTime(resultTime);
				winTime = resultTime;
			} else {
				if (resultTime > 0) {
					time = "+" + (GameDataUtils.formatLapTime(resultTime - winTime));
				} else if (resultTime < 0) { // Laps
					time = '+' + Integer.toString((int) (-1 * resultTime)) + ' ' + activity.getString(R.string.lap);
				} else { // Not finished
					time = activity.getString(R.string.dnf);
				}
			}

			cursor.addRow(new Object[] {resultId, position, riderName, bikeName, time});
		}
		resultCursor.close();
		// The activity manages the in-memory cursor's lifecycle, since the adapter keeps it after
		// this method returns.
		activity.startManagingCursor(cursor);

		ListAdapter adapter = new SimpleCursorAdapter(activity, R.layout.layout_row_results, cursor, cursorColumns, rowViewIds, 0);
		listView.setAdapter(adapter);

		// Assumes positions run 1, 2, 3 in row order, so position p is list row p - 1.
		listView.setItemChecked(selectedPosition - 1, true);
	}

	/**
	 * Season standings. Each rider_bike of the chosen season is scored only from results in that
	 * season's race-session events. A result with time 0 (did not finish) scores nothing; any
	 * other result adds pointsForPosition.
	 */
	public void showChampionshipResults() {
		weatherLayout.setVisibility(View.GONE);

		String selectedSeasonString = seasonSpinner.getSelectedItem().toString();

		MatrixCursor cursor = new MatrixCursor(cursorColumns);
	    Map<Integer, Integer> pointsMap = new HashMap<Integer, Integer>();
		ArrayList<Integer> events = new ArrayList<Integer>();

		int sessionId, selectedPosition = -1;

		// Race events are found through the session named RACE, falling back to id 8 if no such
		// row exists.
		Cursor sessionCursor = database.rawQuery("SELECT * FROM sessions WHERE name='RACE'", null);
		if (sessionCursor.moveToFirst()) {
			sessionId = sessionCursor.getInt(sessionCursor.getColumnIndex(BaseColumns._ID));
		} else {
			sessionId = 8;
		}
		sessionCursor.close();

		Cursor eventCursor = database.rawQuery("SELECT * FROM events WHERE season=" + selectedSeasonString + " AND session=" + sessionId, null);
		while (eventCursor.moveToNext()) {
			events.add(eventCursor.getInt(eventCursor.getColumnIndex(BaseColumns._ID)));
		}
		eventCursor.close();

		Cursor riderBikeCursor = database.rawQuery("SELECT * FROM rider_bike WHERE season=" + selectedSeasonString, null);
		while (riderBikeCursor.moveToNext()) {
			int riderBikeId = riderBikeCursor.getInt(riderBikeCursor.getColumnIndex(BaseColumns._ID));
			int points = 0;

			// Scans every result of this rider_bike and keeps only those whose event id is in the
			// season's race list.
			Cursor resultCursor = database.rawQuery("SELECT * FROM results WHERE rider_bike=" + Integer.toString(riderBikeId), null);
			while (resultCursor.moveToNext()) {
				int currentEventId = resultCursor.getInt(resultCursor.getColumnIndex("event"));
				if (events.contains(currentEventId)) {
					int position = resultCursor.getInt(resultCursor.getColumnIndex("position"));
					if (resultCursor.getFloat(resultCursor.getColumnIndex("time")) != 0) {
						points += GameDataUtils.pointsForPosition(position);
					}					
				}
			}

			// Keyed by rider_bike id; a pair with no scoring results still gets 0 and is listed.
			pointsMap.put(riderBikeCursor.getInt(riderBikeCursor.getColumnIndex(BaseColumns._ID)), points);
			resultCursor.close();
		}
		riderBikeCursor.close();

		int row = 0;
		// Ranking is the iteration order of the map returned by sortByValueDesc. Equal points
		// still get consecutive ranks, in whatever order that map yields them.
		Map<Integer,Integer> sortedPointsMap = GameDataUtils.sortByValueDesc(pointsMap);
		for (Map.Entry<Integer, Integer> entry : sortedPointsMap.entrySet()) {
			String riderName = "", bikeName = "", position;

			row++;
			int riderBikeId = entry.getKey(), points = entry.getValue();

			Cursor riderBikeCursor2 = database.rawQuery("SELECT * FROM rider_bike WHERE _id=" + riderBikeId, null);
			if (riderBikeCursor2.moveToFirst()) {
				int riderId = riderBikeCursor2.getInt(riderBikeCursor2.getColumnIndex("rider"));
				int bikeId = riderBikeCursor2.getInt(riderBikeCursor2.getColumnIndex("bike"));

				Cursor riderCursor = database.rawQuery("SELECT * FROM riders WHERE _id=" + Integer.toString(riderId), null);
				if (riderCursor.moveToFirst()) {
					riderName = riderCursor.getString(riderCursor.getColumnIndex("name"));
				}
				riderCursor.close();

				Cursor bikeCursor = database.rawQuery("SELECT * FROM bikes WHERE _id=" + Integer.toString(bikeId), null);
				if (bikeCursor.moveToFirst()) {
					bikeName = bikeCursor.getString(bikeCursor.getColumnIndex("name"));
				}
				bikeCursor.close();
			}
			// Compared with the player's current rider_bike from onResume, so another season's
			// table has no highlighted row unless the id matches.
			if (riderBikeId == this.riderBikeId) { // Selected rider
				selectedPosition = row;
			}
			position = Integer.toString(row) + ".";
			riderBikeCursor2.close();

			// The rank goes in the _id column and the points total, as text, in the "time" column,
			// reusing the race-results row layout.
			cursor.addRow(new Object[] {row, position, riderName, bikeName, Integer.toString(points)});
		}

		startManagingCursor(cursor);

		ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.layout_row_results, cursor, cursorColumns, rowViewIds, 0);
		resultsListView.setAdapter(adapter);

		// Rank r sits at list row r - 1.
		resultsListView.setItemChecked(selectedPosition - 1, true);
	}

	public void showRoundInfo() {
		int roundsCount = GameDataUtils.getTrackCount(database);
		// Shows "round/total", e.g. "5/18"; after the final race the round exceeds the total.
		roundLabel.setText(Integer.toString(round) + "/" + Integer.toString(roundsCount));

		// Finds the track by its round column; when nothing matches, e.g. after the last round,
		// the track views keep their previous values.
		Cursor roundCursor = database.rawQuery("SELECT * FROM tracks WHERE round=" + Integer.toString(round), null);
		if (roundCursor.moveToFirst()) {
			trackNameView.setText(roundCursor.getString(roundCursor.getColumnIndex("name")));
			topSpeedView.setText(Integer.toString(roundCursor.getInt(roundCursor.getColumnIndex("top_speed"))));
			fastCornersView.setText(Integer.toString(roundCursor.getInt(roundCursor.getColumnIndex("corners_fast"))));
			slowCornersView.setText(Integer.toString(roundCursor.getInt(roundCursor.getColumnIndex("corners_slow"))));
			accelerationBar.setProgress(roundCursor.getInt(roundCursor.getColumnIndex("acceleration")));
			brakingBar.setProgress(roundCursor.getInt(roundCursor.getColumnIndex("braking")));
		}
		roundCursor.close();
	}

	public void showMoney() {
		moneyView.setText(GameDataUtils.formatMoney(money));
	}

	/**
	 * Reads season and rider_bike from preferences, not from the fields, and shifts both to next
	 * year when seasonMode is 2. Season defaults to MainActivity.FIRST_SEASON.
	 */
	public void updateSeasonView() {
		int selectedSeason = preferences.getInt("season", MainActivity.FIRST_SEASON);
		int selectedRiderBikeId = preferences.getInt("riderBike", -1);

		if (seasonMode == 2) {
			selectedSeason++;
			selectedRiderBikeId = preferences.getInt("nextYearRiderBike", -1);
		}

		boolean hasRider = false, hasBike = false, hasMainSponsor = false, hasCoSponsor1 = false,  hasCoSponsor2 = false, hasCoSponsor3 = false, hasCoSponsor4 = false,  
				hasCoSponsor5 = false;

		// The pair must match both the id and the season, so a current-season id never shows up in
		// next-year mode.
		Cursor riderBikeCursor = database.rawQuery("SELECT * FROM rider_bike WHERE _id=" + Integer.toString(selectedRiderBikeId) + " AND season=" + Integer.toString(selectedSeason), null);
		if (riderBikeCursor.moveToFirst()) {
			int riderId = riderBikeCursor.getInt(riderBikeCursor.getColumnIndex("rider"));
			int bikeId = riderBikeCursor.getInt(riderBikeCursor.getColumnIndex("bike"));

			Cursor riderCursor = database.rawQuery("SELECT * FROM riders WHERE _id=" + Integer.toString(riderId), null);
			Cursor bikeCursor = database.rawQuery("SELECT * FROM bikes WHERE _id=" + Integer.toString(bikeId), null);

			if (riderCursor.moveToFirst()) {
				hasRider = true;

				riderNameView.setText(riderCursor.getString(riderCursor.getColumnIndex("name")));
				riderWageView.setText(GameDataUtils.formatMoney(riderCursor.getInt(riderCursor.getColumnIndex("price"))));
				ageView.setText(Integer.toString(riderCursor.getInt(riderCursor.getColumnIndex("age"))));

				paceBar.setProgress(riderCursor.getInt(riderCursor.getColumnIndex("pace")));
				skillBar.setProgress(riderCursor.getInt(riderCursor.getColumnIndex("skill")));
				concentrationBar.setProgress(riderCursor.getInt(riderCursor.getColumnIndex("concentration")));
				experienceBar.setProgress(riderCursor.getInt(riderCursor.getColumnIndex("experience")));
			}

			if (bikeCursor.moveToFirst()) {
				hasBike = true;

				bikeNameView.setText(bikeCursor.getString(bikeCursor.getColumnIndex("name")));
				bikeWageView.setText(GameDataUtils.formatMoney(bikeCursor.getInt(bikeCursor.getColumnIndex("price"))));

				engineBar.setProgress(bikeCursor.getInt(bikeCursor.getColumnIndex("engine")));
				chassisBar.setProgress(bikeCursor.getInt(bikeCursor.getColumnIndex("chasis")));

				// Visibility set here is provisional; the contractMode block at the end decides
				// which panel and offers button remain visible.
				bikeScroll.setVisibility(View.VISIBLE);
				viewOffersButton.setVisibility(View.GONE);
			}

			riderCursor.close();
			bikeCursor.close();
		} else {
			riderScroll.setVisibility(View.GONE);
			bikeScroll.setVisibility(View.GONE);
			viewOffersButton.setVisibility(View.VISIBLE);
		}
		riderBikeCursor.close();

		// A sponsor of type 1 fills the main-sponsor panel. Any other type fills co-sponsor slots
		// 1 to 5 in the order the rows are read, and slot advances only for co-sponsors. A sixth
		// co-sponsor is counted but not shown.
		Cursor signedSponsorsCursor = database.rawQuery("SELECT * FROM signed_sponsors WHERE season=" + Integer.toString(selectedSeason), null);
		int slot = 1;
		while (signedSponsorsCursor.moveToNext()) {
			int sponsorId = signedSponsorsCursor.getInt(signedSponsorsCursor.getColumnIndex("sponsor"));
			Cursor sponsorCursor = database.rawQuery("SELECT * FROM sponsors WHERE _id=" + Integer.toString(sponsorId), null);

			// A signed row whose sponsor id has no sponsors row is skipped without using up a
			// slot.
			if (sponsorCursor.moveToFirst()) {
				int type = sponsorCursor.getInt(sponsorCursor.getColumnIndex("type"));
				if (type == 1) {
					hasMainSponsor = true;

					mainSponsorNameView.setText(sponsorCursor.getString(sponsorCursor.getColumnIndex("name")));
					mainSponsorEarningView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("price"))));
					mainWinBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_win"))));
					mainPodiumBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_podium"))));
					mainChampionshipBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_championship"))));
				} else {
					if (slot == 1) {
						hasCoSponsor1 = true;

						coSponsor1NameView.setText(sponsorCursor.getString(sponsorCursor.getColumnIndex("name")));
						coSponsor1EarningView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("price"))));
						coSponsor1WinBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_win"))));
						coSponsor1PodiumBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_podium"))));
						coSponsor1ChampionshipBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_championship"))));
					}

					if (slot == 2) {
						hasCoSponsor2 = true;

						coSponsor2NameView.setText(sponsorCursor.getString(sponsorCursor.getColumnIndex("name")));
						coSponsor2EarningView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("price"))));
						coSponsor2WinBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_win"))));
						coSponsor2PodiumBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_podium"))));
						coSponsor2ChampionshipBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_championship"))));
					}

					if (slot == 3) {
						hasCoSponsor3 = true;

						coSponsor3NameView.setText(sponsorCursor.getString(sponsorCursor.getColumnIndex("name")));
						coSponsor3EarningView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("price"))));
						coSponsor3WinBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_win"))));
						coSponsor3PodiumBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_podium"))));
						coSponsor3ChampionshipBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_championship"))));
					}

					if (slot == 4) {
						hasCoSponsor4 = true;

						coSponsor4NameView.setText(sponsorCursor.getString(sponsorCursor.getColumnIndex("name")));
						coSponsor4EarningView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("price"))));
						coSponsor4WinBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_win"))));
						coSponsor4PodiumBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_podium"))));
						coSponsor4ChampionshipBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_championship"))));
					}

					if (slot == 5) {
						hasCoSponsor5 = true;

						coSponsor5NameView.setText(sponsorCursor.getString(sponsorCursor.getColumnIndex("name")));
						coSponsor5EarningView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("price"))));
						coSponsor5WinBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_win"))));
						coSponsor5PodiumBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_podium"))));
						coSponsor5ChampionshipBonusView.setText(GameDataUtils.formatMoney(sponsorCursor.getInt(sponsorCursor.getColumnIndex("bonus_championship"))));
					}

					slot++;
				}
			}
			sponsorCursor.close();
		}
		signedSponsorsCursor.close();

		// Each has-flag decides between showing the filled panel and showing that slot's offers
		// button. Views left over from an earlier redraw are hidden when their flag is false.
		if (contractMode == 1) { // Sponsors
			sponsorsScroll.setVisibility(View.VISIBLE);
			riderScroll.setVisibility(View.GONE);
			bikeScroll.setVisibility(View.GONE);

			viewOffersButton.setVisibility(View.GONE);

			if (hasMainSponsor) {
				mainSponsorLayout.setVisibility(View.VISIBLE);
				viewMainSponsorOffersButton.setVisibility(View.GONE);
			} else {
				mainSponsorLayout.setVisibility(View.GONE);
				viewMainSponsorOffersButton.setVisibility(View.VISIBLE);
			}

			if (hasCoSponsor1) {
				coSponsor1Layout.setVisibility(View.VISIBLE);
				viewCoSponsor1OffersButton.setVisibility(View.GONE);
			} else {
				coSponsor1Layout.setVisibility(View.GONE);
				viewCoSponsor1OffersButton.setVisibility(View.VISIBLE);
			}

			if (hasCoSponsor2) {
				coSponsor2Layout.setVisibility(View.VISIBLE);
				viewCoSponsor2OffersButton.setVisibility(View.GONE);
			} else {
				coSponsor2Layout.setVisibility(View.GONE);
				viewCoSponsor2OffersButton.setVisibility(View.VISIBLE);
			}

			if (hasCoSponsor3) {
				coSponsor3Layout.setVisibility(View.VISIBLE);
				viewCoSponsor3OffersButton.setVisibility(View.GONE);
			} else {
				coSponsor3Layout.setVisibility(View.GONE);
				viewCoSponsor3OffersButton.setVisibility(View.VISIBLE);
			}

			if (hasCoSponsor4) {
				coSponsor4Layout.setVisibility(View.VISIBLE);
				viewCoSponsor4OffersButton.setVisibility(View.GONE);
			} else {
				coSponsor4Layout.setVisibility(View.GONE);
				viewCoSponsor4OffersButton.setVisibility(View.VISIBLE);
			}

			if (hasCoSponsor5) {
				coSponsor5Layout.setVisibility(View.VISIBLE);
				viewCoSponsor5OffersButton.setVisibility(View.GONE);
			} else {
				coSponsor5Layout.setVisibility(View.GONE);
				viewCoSponsor5OffersButton.setVisibility(View.VISIBLE);
			}
		} else if (contractMode == 2) { // Rider
			sponsorsScroll.setVisibility(View.GONE);
			bikeScroll.setVisibility(View.GONE);
			if (hasRider) {
				riderScroll.setVisibility(View.VISIBLE);
				viewOffersButton.setVisibility(View.GONE);
			} else {
				riderScroll.setVisibility(View.GONE);
				viewOffersButton.setVisibility(View.VISIBLE);
			}
		} else if (contractMode == 3) { // Bike
			sponsorsScroll.setVisibility(View.GONE);
			riderScroll.setVisibility(View.GONE);
			if (hasBike) {
				bikeScroll.setVisibility(View.VISIBLE);
				viewOffersButton.setVisibility(View.GONE);
			} else {
				bikeScroll.setVisibility(View.GONE);
				viewOffersButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The round counts as finished when the RACE event for the current season and round has
	 * results. Every element of the bonus array is then added to money, the round advances, and
	 * both are committed. The next resume looks up the new round's race, which has no results yet,
	 * so bonuses are never credited twice.
	 */
	public void processRoundBonuses() {
		int eventId = RaceDatabase.findEventId(database, season, round, "RACE");
		if (RaceDatabase.hasResults(database, eventId)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(OfficeActivity.this);
			builder.setTitle(getString(R.string.bonus_earnings))
				.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
			View layout = getLayoutInflater().inflate(R.layout.view_bonuses, null);

			builder.setView(layout);

			LinearLayout layoutChampionshipBonus = (LinearLayout)layout.findViewById(R.id.layoutChampionshipBonus);
			LinearLayout layoutWinBonus = (LinearLayout)layout.findViewById(R.id.layoutWinBonus);

			TextView championshipBonusView = (TextView)layout.findViewById(R.id.textViewChampionshipBonus);
			TextView winBonusView = (TextView)layout.findViewById(R.id.textViewWinBonus);
			TextView podiumBonusView = (TextView)layout.findViewById(R.id.textViewPodiumBonus);

			// Index 0 is the win bonus, 1 the podium bonus and 2 the championship bonus. All three
			// are added to money regardless of whether this was the last round.
			int earnings[] = GameDataUtils.getSponsorBonuses(database, season, round, riderBikeId);
			for (int i = 0; i < earnings.length; i++) {
				money += earnings[i];
			}

			podiumBonusView.setText(GameDataUtils.formatMoney(earnings[1]));
			if (earnings[0] > 0) {
				layoutWinBonus.setVisibility(View.VISIBLE);
				winBonusView.setText(GameDataUtils.formatMoney(earnings[0]));
			} else {
				layoutWinBonus.setVisibility(View.GONE);
			}
			// Incremented before the last-round test, so finishing round 18 of 18 makes round 19
			// and switches to the next-season layout.
			round++;

			if (round > GameDataUtils.getTrackCount(database)) { // Last round
				if (earnings[2] > 0) {
					layoutChampionshipBonus.setVisibility(View.VISIBLE);
					championshipBonusView.setText(GameDataUtils.formatMoney(earnings[2]));
				} else {
					layoutChampionshipBonus.setVisibility(View.GONE);
				}
				nextRaceLayout.setVisibility(View.GONE);
				nextSeasonLayout.setVisibility(View.VISIBLE);
			} else {
				layoutChampionshipBonus.setVisibility(View.GONE);
				nextRaceLayout.setVisibility(View.VISIBLE);
				nextSeasonLayout.setVisibility(View.GONE);
			}

			// The dialog only appears if a bonus is positive; e.g. earnings {0, 50000, 0} shows
			// only the podium line.
			if ((earnings[0] > 0) || (earnings[1] > 0) || ((round > GameDataUtils.getTrackCount(database)) && (earnings[2] > 0))) {
				builder.create().show();
			}

			// Persisting round and money here is what stops the same race from paying out again on
			// the next resume.
			Editor editor = preferences.edit();
			editor.putInt("round", round);
			editor.putInt("money", money);
			editor.commit();
		} else {
			// No finished race: only the choice between the next-race and next-season layouts is
			// made, with money and round unchanged.
			if (round > GameDataUtils.getTrackCount(database)) {
				nextRaceLayout.setVisibility(View.GONE);
				nextSeasonLayout.setVisibility(View.VISIBLE);
			} else {
				nextRaceLayout.setVisibility(View.VISIBLE);
				nextSeasonLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Bikes are assigned using the old season and the next-year pair before the increment. The
	 * next-year rider_bike becomes the current one and the next-year key is reset to -1. Rider and
	 * bike attributes are updated before prices are recalculated, since the prices presumably
	 * depend on them.
	 */
	public void startNewSeason() {
        GameDataUtils.assignBikesForSeason(database, season, preferences.getInt("nextYearRiderBike", -1));

		season++;
		round = 1;

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("round", round);
		editor.putInt("season", season);
		editor.putInt("riderBike", preferences.getInt("nextYearRiderBike", -1));
		editor.putInt("nextYearRiderBike", -1);
		// Committed before the caller runs onResume, which reads these keys back into the fields.
		editor.commit();

		GameDataUtils.updateRiderAttributes(database);
		GameDataUtils.updateBikeAttributes(database);

		GameDataUtils.recalculateRiderPrices(database);
		GameDataUtils.recalculateBikePrices(database);
	}
}
