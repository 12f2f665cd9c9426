/*
 * Covers the results screen reached from the round screen after FP1 has been run, including an
 * empty list for a session not yet run. Also covers the help screen opened from the office menu.
 */
package com.obvaro.motofantasymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResultsAndHelpTest {

    @Test
    public void resultsButtonListsTheSessionsClassification() {
        ActivityController<RoundActivity> round = Game.openFirstPractice();
        EventActivity event = Game.runSession(round);
        SQLiteDatabase database = Game.database();

        // Once the session has results, the results button opens the results screen.
        round.get().findViewById(R.id.buttonResults).performClick();
        ResultsActivity results = Game.follow(round.get(), ResultsActivity.class).get();
        assertEquals("Round 1/18 - Qatar - FP1", results.getTitle().toString());
        ListView list = (ListView) results.findViewById(R.id.listViewResults);
        assertEquals(23, list.getAdapter().getCount());
        assertEquals("1.", text(list, 0, R.id.textViewPosition));
        assertEquals("2.", text(list, 1, R.id.textViewPosition));
        // Rows after the first show a time starting with + or DNF.
        assertTrue(text(list, 1, R.id.textViewTime).startsWith("+") || text(list, 1, R.id.textViewTime).equals("DNF"));
        int position = Game.count(database, "SELECT position FROM results WHERE event=? AND rider_bike=3", Integer.toString(event.eventId));
        // The player's row is checked; stored positions are one-based and rows zero-based.
        assertEquals(position - 1, list.getCheckedItemPosition());
        assertEquals("V. Rozoi", text(list, position - 1, R.id.textViewRider));
        assertEquals("Yamohai", text(list, position - 1, R.id.textViewBike));

        // A session not run yet lists nothing.
        Intent fp2 = new Intent(round.get(), ResultsActivity.class).putExtra("eventId", event.eventId + 1);
        ListView empty = (ListView) Game.open(ResultsActivity.class, fp2).get().findViewById(R.id.listViewResults);
        assertEquals(0, empty.getAdapter().getCount());
    }

    @Test
    public void officeMenuOpensTheHelp() {
        OfficeActivity office = Game.newGame(0).get();
        shadowOf(office).clickMenuItem(R.id.menu_help);
        OfficeHelpActivity help = Game.follow(office, OfficeHelpActivity.class).get();
        // The help text sits in a text view inside a scroll view, which is the first child of the
        // content frame.
        ScrollView scroll = (ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) scroll.getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
    }

    /**
     * Builds a fresh row view from the adapter, so any row can be read whether or not it is on
     * screen.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
