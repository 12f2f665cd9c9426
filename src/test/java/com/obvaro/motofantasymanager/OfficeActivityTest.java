/*
 * Exercises the office screen's three tabs under Robolectric, next race (tab 0), results (tab 1)
 * and contracts (tab 2), along with the round payout and the move into a new season. Games start
 * through Game.newGame and share state with the app through the default preferences and the
 * database. Tests write preference keys such as round, season, money and riderBike, then pause and
 * resume the office so it reads them again. Sessions the player does not ride are filled in with
 * Game.simulate, and the static helpers at the end are also used by the round screen tests.
 */
package com.obvaro.motofantasymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfficeActivityTest {

    @Test
    public void nextRaceTabShowsTheTrackAndProceedOpensTheRound() {
        // Team position 2 gives the player V. Rozoi on the Yamohai, rider_bike 3.
        OfficeActivity office = Game.newGame(2).get();
        assertEquals("1/18", text(office, R.id.textViewRound));
        assertEquals("Qatar", text(office, R.id.textViewTrackName));
        assertEquals("350", text(office, R.id.textViewTopSpeed));
        assertEquals("9", text(office, R.id.textViewFastCorners));
        assertEquals("7", text(office, R.id.textViewSlowCorners));
        assertEquals(2, ((ProgressBar) office.findViewById(R.id.progressBarAcceleration)).getProgress());
        assertEquals(1, ((ProgressBar) office.findViewById(R.id.progressBarBraking)).getProgress());

        office.findViewById(R.id.buttonProceed).performClick();
        // follow fails the test unless proceed started the round screen.
        Game.follow(office, RoundActivity.class);
    }

    @Test
    public void resultsTabListsSeasonsRoundsSessionsAndTheChampionship() {
        ActivityController<OfficeActivity> controller = Game.newGame(2);
        OfficeActivity office = controller.get();
        SQLiteDatabase database = Game.database();
        // Results for two rounds, practice and race in round 1 and two practices in round 2; the
        // resume makes the office load them.
        Game.simulate(database, 1, "FP1");
        Game.simulate(database, 1, "RACE");
        Game.simulate(database, 2, "FP1");
        Game.simulate(database, 2, "FP2");
        controller.pause().resume();
        Game.idle();
        select(office.getActionBar(), 1);

        Spinner seasons = (Spinner) office.findViewById(R.id.spinnerSeason);
        Spinner rounds = (Spinner) office.findViewById(R.id.spinnerRound);
        Spinner sessions = (Spinner) office.findViewById(R.id.spinnerSession);
        assertEquals(Arrays.asList("2017"), items(seasons.getAdapter()));
        assertEquals(Arrays.asList("Championship", "Qatar", "Argentina"), items(rounds.getAdapter()));

        // The championship: race points by position, finishers only, the player's row checked.
        ListView list = (ListView) office.findViewById(R.id.listViewResults);
        // With Championship selected, the session spinner is hidden and the list holds one row per
        // rider.
        assertEquals(View.GONE, sessions.getVisibility());
        assertEquals(23, list.getAdapter().getCount());
        int race = RaceDatabase.findEventId(database, 2017, 1, "RACE");
        // Each row's points are recomputed from that rider's round 1 race result, the only race
        // run.
        for (int row = 0; row < 23; row++) {
            String rider = ResultsAndHelpTest.text(list, row, R.id.textViewRider);
            Cursor result = database.rawQuery("SELECT position, time FROM results JOIN rider_bike ON rider_bike._id=rider_bike"
                    + " JOIN riders ON riders._id=rider_bike.rider WHERE event=? AND riders.name=?", new String[]{Integer.toString(race), rider});
            result.moveToFirst();
            // A zero time means no finish and no points: a rider placed 3rd with time 0 expects 0,
            // while one finishing 1st expects pointsForPosition(1).
            int points = result.getFloat(1) != 0 ? GameDataUtils.pointsForPosition(result.getInt(0)) : 0;
            result.close();
            assertEquals(rider, Integer.toString(points), ResultsAndHelpTest.text(list, row, R.id.textViewTime));
            // Only V. Rozoi's row is checked.
            assertEquals(rider.equals("V. Rozoi"), list.getCheckedItemPosition() == row);
        }

        // A round lists the sessions it has results for, and a session its classification.
        choose(rounds, 2);
        assertEquals(Arrays.asList("FP2", "FP1"), items(sessions.getAdapter()));
        choose(sessions, 1);
        int fp1 = RaceDatabase.findEventId(database, 2017, 2, "FP1");
        Cursor event = database.rawQuery("SELECT * FROM events WHERE _id=" + fp1, null);
        event.moveToFirst();
        // The weather type is read as a float and rounded to 1, 2 or 3, which indexes sunny,
        // cloudy and wet; 2.0 gives cloudy.
        int weather = Math.round(event.getFloat(event.getColumnIndex("weather_type")));
        assertEquals(Integer.toString(event.getInt(event.getColumnIndex("weather_temperature"))), text(office, R.id.textViewTrackTemperature));
        event.close();
        assertEquals(office.getString(new int[]{R.string.sunny, R.string.cloudy, R.string.wet}[weather - 1]), text(office, R.id.textViewWeather));
        assertEquals(View.VISIBLE, office.findViewById(R.id.layoutWeather).getVisibility());
        assertEquals(23, list.getAdapter().getCount());
        assertEquals("1.", ResultsAndHelpTest.text(list, 0, R.id.textViewPosition));
        int own = Game.count(database, "SELECT position FROM results WHERE event=? AND rider_bike=3", Integer.toString(fp1));
        // The player's stored position is one-based and the checked row zero-based.
        assertEquals(own - 1, list.getCheckedItemPosition());
    }

    @Test
    public void contractsTabTogglesPanelsAndOpensOffers() {
        OfficeActivity office = Game.newGame(2).get();
        select(office.getActionBar(), 2);
        SQLiteDatabase database = Game.database();
        // The main sponsor is the signed sponsor of type 1.
        String mainSponsor = Game.string(database, "SELECT name FROM sponsors JOIN signed_sponsors ON sponsor=sponsors._id WHERE type=1");
        assertEquals(mainSponsor, text(office, R.id.textViewMainSponsorName));
        // The sponsors panel shows by default with every slot's layout, while co-sponsor 5's
        // offers button stays hidden.
        for (int id : new int[]{R.id.scrollViewSponsors, R.id.layoutMainSponsor, R.id.layoutCoSponsor1, R.id.layoutCoSponsor5}) {
            assertEquals(View.VISIBLE, office.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, office.findViewById(R.id.buttonViewCoSponsor5Offers).getVisibility());

        // The panel buttons work as one choice: showing the rider hides the sponsors and unchecks
        // their toggle.
        office.findViewById(R.id.buttonRider).performClick();
        assertEquals(View.VISIBLE, office.findViewById(R.id.scrollViewRider).getVisibility());
        assertEquals(View.GONE, office.findViewById(R.id.scrollViewSponsors).getVisibility());
        assertEquals("V. Rozoi", text(office, R.id.textViewRiderName));
        assertFalse(((android.widget.ToggleButton) office.findViewById(R.id.buttonSponsors)).isChecked());

        office.findViewById(R.id.buttonBike).performClick();
        assertEquals(View.VISIBLE, office.findViewById(R.id.scrollViewBike).getVisibility());
        assertEquals(View.GONE, office.findViewById(R.id.scrollViewRider).getVisibility());
        assertEquals("Yamohai", text(office, R.id.textViewBikeName));

        // Next season has no contracts yet: each panel offers them, in its own mode.
        office.findViewById(R.id.buttonNext).performClick();
        assertEquals(View.GONE, office.findViewById(R.id.scrollViewBike).getVisibility());
        // Each panel's offers button starts the offers screen with its own mode (4 bike, 3 rider,
        // 1 main sponsor, 2 co-sponsor), always with seasonMode 2.
        assertOffers(office, R.id.buttonViewOffers, 4);
        office.findViewById(R.id.buttonRider).performClick();
        assertOffers(office, R.id.buttonViewOffers, 3);
        office.findViewById(R.id.buttonSponsors).performClick();
        // With no sponsor for next season, the main sponsor layout gives way to its offers button.
        assertEquals(View.GONE, office.findViewById(R.id.layoutMainSponsor).getVisibility());
        assertOffers(office, R.id.buttonViewMainSponsorOffers, 1);
        assertOffers(office, R.id.buttonViewCoSponsor3Offers, 2);
    }

    @Test
    public void raceBonusesArePaidOnce() {
        ActivityController<OfficeActivity> controller = Game.newGame(0);
        SQLiteDatabase database = Game.database();
        Game.simulate(database, 1, "RACE");
        // The three bonus values for round 1 of 2017, taken before the office pays them.
        int[] bonuses = GameDataUtils.getSponsorBonuses(database, 2017, 1, 1);

        // The resume pays the finished round and moves on to round 2.
        controller.pause().resume();
        Game.idle();
        assertEquals(2, Game.preferences().getInt("round", 0));
        // After the payout, the stored money equals the sum of the three bonuses.
        assertEquals(bonuses[0] + bonuses[1] + bonuses[2], Game.preferences().getInt("money", -1));
        // A dialog shows only when the first or second bonus is positive; the third alone shows
        // none.
        assertEquals(bonuses[0] > 0 || bonuses[1] > 0, Game.dialog().isShowing());
        assertEquals("2/18", text(controller.get(), R.id.textViewRound));
        assertEquals("Argentina", text(controller.get(), R.id.textViewTrackName));

        // A second resume must neither pay again nor move the round.
        controller.pause().resume();
        assertEquals(2, Game.preferences().getInt("round", 0));
        assertEquals(bonuses[0] + bonuses[1] + bonuses[2], Game.preferences().getInt("money", -1));
    }

    @Test
    public void seasonEndWithoutNextYearsContractIsRefused() {
        ActivityController<OfficeActivity> controller = Game.newGame(2);
        // Round 19 is past the last of 18, so the season is over.
        Game.preferences().edit().putInt("round", 19).commit();
        controller.pause().resume();
        OfficeActivity office = controller.get();
        assertEquals(View.VISIBLE, office.findViewById(R.id.layoutNextSeason).getVisibility());

        office.findViewById(R.id.buttonProceed).performClick();
        // With no contract for next year, proceed only alerts and leaves the season and round
        // unchanged.
        assertEquals(office.getString(R.string.alert_no_contracts), shadowOf(Game.dialog()).getMessage().toString());
        assertEquals(2017, Game.preferences().getInt("season", 0));
        assertEquals(19, Game.preferences().getInt("round", 0));
    }

    @Test
    public void nextYearsContractStartsTheNewSeasonUntilTheLast() {
        ActivityController<OfficeActivity> controller = Game.newGame(2);
        OfficeActivity office = controller.get();
        SQLiteDatabase database = Game.database();
        // Enough money for both signings.
        Game.preferences().edit().putInt("money", 100000).commit();
        // Signs the first rider offer (mode 3) and then the first bike offer (mode 4), both for
        // next season (seasonMode 2).
        Game.sign(3, 2, 0);
        Game.sign(4, 2, 0);

        // The last race is paid, and the next-season panel replaces the next race.
        Game.preferences().edit().putInt("round", 18).commit();
        // Round 18's race is simulated so the resume pays it and moves on to round 19.
        Game.simulate(database, 18, "RACE");
        controller.pause().resume();
        Game.idle();
        assertEquals(19, Game.preferences().getInt("round", 0));
        assertEquals(View.VISIBLE, office.findViewById(R.id.layoutNextSeason).getVisibility());
        assertEquals(View.GONE, office.findViewById(R.id.layoutNextRace).getVisibility());

        // The contract the signings stored for next year.
        int contract = Game.preferences().getInt("nextYearRiderBike", -1);
        office.findViewById(R.id.buttonProceed).performClick();
        Game.idle();
        // Proceeding opens 2018 at round 1, makes the stored contract current and resets the next
        // year one to -1.
        assertEquals(2018, Game.preferences().getInt("season", 0));
        assertEquals(1, Game.preferences().getInt("round", 0));
        assertEquals(contract, Game.preferences().getInt("riderBike", 0));
        assertEquals(-1, Game.preferences().getInt("nextYearRiderBike", 0));
        assertEquals("1/18", text(office, R.id.textViewRound));
        // Every seat of the six bikes is filled for 2018, the player's contract among them.
        assertEquals(23, Game.count(database, "SELECT COUNT(*) FROM rider_bike WHERE season=2018"));
        assertEquals(1, Game.count(database, "SELECT COUNT(*) FROM rider_bike WHERE season=2018 AND _id=" + contract));
        // A year older, with prices recomputed from the new attributes.
        assertEquals(25, Game.count(database, "SELECT age FROM riders WHERE _id=1"));
        // Experience closes 30% of its gap to 10: 5 becomes 7.
        assertEquals(7, Game.count(database, "SELECT experience FROM riders WHERE _id=1"));
        // Every rider's price must be 500 times pace plus 200 times the sum of concentration,
        // skill and experience; pace 5, concentration 6, skill 7 and experience 7 give 2500 + 4000
        // = 6500.
        assertEquals(0, Game.count(database, "SELECT COUNT(*) FROM riders WHERE price != 500*pace + 200*(concentration + skill + experience)"));
        // Every bike's price is 330 times the sum of engine and chasis.
        assertEquals(0, Game.count(database, "SELECT COUNT(*) FROM bikes WHERE price != 330*(engine + chasis)"));

        // After the last season proceed only tells the game is over.
        ContentValues lastContract = new ContentValues();
        // A 2026 contract for rider 1 on bike 1, set as next year's with season 2025 over, so
        // proceed has a contract to move to.
        lastContract.put("rider", 1);
        lastContract.put("bike", 1);
        lastContract.put("season", 2026);
        int last = (int) database.insert("rider_bike", null, lastContract);
        Game.preferences().edit().putInt("season", 2025).putInt("round", 19).putInt("nextYearRiderBike", last).commit();
        controller.pause().resume();
        office.findViewById(R.id.buttonProceed).performClick();
        // The alert_end message shows instead, and the season stays 2025.
        assertEquals(office.getString(R.string.alert_end), shadowOf(Game.dialog()).getMessage().toString());
        assertEquals(2025, Game.preferences().getInt("season", 0));
    }

    /**
     * Checks that the button is shown, clicks it and expects the offers screen with the given mode
     * and seasonMode 2; each call takes one started intent.
     */
    static void assertOffers(OfficeActivity office, int button, int mode) {
        assertEquals(View.VISIBLE, office.findViewById(button).getVisibility());
        office.findViewById(button).performClick();
        Intent intent = shadowOf(office).getNextStartedActivity();
        assertEquals(ContractOffersActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getIntExtra("mode", 0));
        assertEquals(2, intent.getIntExtra("seasonMode", 0));
    }

    static String text(OfficeActivity office, int id) {
        return ((TextView) office.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the switch so anything the tab change posts runs before the views are read.
     */
    static void select(ActionBar actionBar, int tab) {
        actionBar.selectTab(actionBar.getTabAt(tab));
        Game.idle();
    }

    static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        Game.idle();
    }

    /**
     * Text of every adapter item, in adapter order, for comparing with a list.
     */
    static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }
}
