/*
 * Writes a saved game to the preferences (season 2017, round 3, pair 1, money 12345) and opens
 * three screens on it. Each screen must read that state: the office, the round screen starting at
 * FP1 with proceed enabled, and a contract offers list that is not empty. Money is stored in
 * thousands, so 12345 shows as $12.345.000.
 */
package com.obvaro.motofantasymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoredGameTest {

    @Test
    public void everyScreenOpensOnAStoredGame() {
        // commit() writes synchronously, so the activities opened next already see the stored
        // values.
        Game.preferences().edit().putInt("season", 2017).putInt("round", 3).putInt("riderBike", 1).putInt("money", 12345).commit();

        OfficeActivity office = Game.open(OfficeActivity.class, null).get();
        // The round shows as 3 out of the season's 18.
        assertEquals("3/18", ((TextView) office.findViewById(R.id.textViewRound)).getText().toString());
        assertEquals("Texas", ((TextView) office.findViewById(R.id.textViewTrackName)).getText().toString());
        assertEquals("$12.345.000", ((TextView) office.findViewById(R.id.textViewMoney)).getText().toString());
        assertEquals("M. Maquiz", ((TextView) office.findViewById(R.id.textViewRiderName)).getText().toString());

        RoundActivity round = Game.open(RoundActivity.class, null).get();
        assertEquals("Round 3/18 - Texas", ((TextView) round.findViewById(R.id.textViewRound)).getText().toString());
        assertEquals("FP1", ((TextView) round.findViewById(R.id.textViewSession)).getText().toString());
        assertTrue(((Button) round.findViewById(R.id.buttonProceed)).isEnabled());

        ContractOffersActivity offers = Game.open(ContractOffersActivity.class, null).get();
        assertTrue(((ListView) offers.findViewById(R.id.listViewOffers)).getAdapter().getCount() > 0);
    }
}
