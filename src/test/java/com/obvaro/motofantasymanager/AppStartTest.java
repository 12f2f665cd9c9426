/*
 * Robolectric tests of the launch path. One walks the first start from the team list through the
 * confirmation dialog into the office and checks the stored game. One shows that a stored pair
 * skips the list. One drives App.onCreate through seeded launch counts and first-launch times to
 * fix when the rating prompt falls due and what a yes does. Preferences and the database come from
 * the Game test helper.
 */
package com.obvaro.motofantasymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartListsTheTeamsAndYesStartsTheGame() {
        MainActivity main = Game.open(MainActivity.class, null).get();
        ListView teams = (ListView) main.findViewById(R.id.listViewTeams);
        // 23 rows, the same count of 2017 pairs that DatabaseHelperTest finds in the seed.
        assertEquals(23, teams.getAdapter().getCount());
        assertEquals("M. Maquiz - Hondoi", ((TextView) teams.getAdapter().getView(0, null, teams).findViewById(R.id.textViewName)).getText().toString());

        // No keeps the list and stores nothing.
        Game.clickItem(teams, 2);
        Game.answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(Game.preferences().contains("riderBike"));
        // A no answer writes no preference and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        Game.clickItem(teams, 2);
        Game.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2017, Game.preferences().getInt("season", 0));
        assertEquals(1, Game.preferences().getInt("round", 0));
        assertEquals(3, Game.preferences().getInt("riderBike", 0));
        assertEquals(-1, Game.preferences().getInt("nextYearRiderBike", 0));
        assertEquals(0, Game.preferences().getInt("money", -1));
        SQLiteDatabase database = Game.database();
        // Six 2017 sponsors are signed, one of them of type 1.
        assertEquals(6, Game.count(database, "SELECT COUNT(*) FROM signed_sponsors WHERE season=2017"));
        assertEquals(1, Game.count(database, "SELECT COUNT(*) FROM signed_sponsors JOIN sponsors ON sponsors._id=sponsor WHERE sponsors.type=1"));
        // openOffice called finish on the launcher.
        assertTrue(main.isFinishing());

        OfficeActivity office = Game.follow(main, OfficeActivity.class).get();
        assertEquals("1/18", ((TextView) office.findViewById(R.id.textViewRound)).getText().toString());
        assertEquals("Qatar", ((TextView) office.findViewById(R.id.textViewTrackName)).getText().toString());
        assertEquals("$0.000", ((TextView) office.findViewById(R.id.textViewMoney)).getText().toString());
    }

    @Test
    public void laterStartOpensTheOffice() {
        // With riderBike stored before the launch, proceed forwards at once without building the
        // list.
        Game.preferences().edit().putInt("riderBike", 5).putInt("season", 2017).putInt("round", 1).putInt("money", 0).commit();
        MainActivity main = Game.open(MainActivity.class, null).get();
        assertTrue(main.isFinishing());
        Game.follow(main, OfficeActivity.class);
    }

    @Test
    public void ratePromptShowsOnlyWhenDueAndNotOnceRated() {
        App app = (App) RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The arithmetic is long from 11L onward: 11 × 86,400,000 = 950,400,000 ms.
        long elevenDaysAgo = now - 11L * 24 * 60 * 60 * 1000;

        // Each stored count is one below the launch noted beside it. Together the cases fix the
        // rule: due at 11 launches, or at 4 once ten days have passed since the first.
        assertFalse(relaunch(app, 9, now));           // 10 launches
        assertTrue(relaunch(app, 10, now));           // 11 launches
        assertFalse(relaunch(app, 2, elevenDaysAgo)); // 3 launches, ten days on
        assertTrue(relaunch(app, 3, elevenDaysAgo));  // 4 launches, ten days on
        assertFalse(relaunch(app, 3, now));           // 4 launches, the same day

        // A due prompt comes before the team list; yes stores rated and opens the store page.
        assertTrue(relaunch(app, 10, now));
        // ratePromptDue is still true from the relaunch above, so the dialog comes before the team
        // list.
        MainActivity main = Game.open(MainActivity.class, null).get();
        assertEquals(main.getString(R.string.alert_rate), shadowOf(Game.dialog()).getMessage().toString());
        Game.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Game.preferences().getBoolean("rated", false));
        assertTrue(app.ratingShown);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obvaro.motofantasymanager", store.getDataString());
        // proceed ran after yes, so the list is there beneath the store page.
        assertEquals(23, ((ListView) main.findViewById(R.id.listViewTeams)).getAdapter().getCount());

        // Once rated is stored, even 21 launches bring no prompt.
        assertFalse(relaunch(app, 20, now));
    }

    /**
     * Runs App.onCreate again with the given launches so far and first launch time; returns
     * whether it found the prompt due.
     */
    private static boolean relaunch(App app, long launches, long firstLaunch) {
        Game.preferences().edit().putLong("launchCount", launches).putLong("firstLaunch", firstLaunch).commit();
        app.ratePromptDue = false;
        app.onCreate();
        return app.ratePromptDue;
    }
}
