/*
 * Tests the contract offers screen in its four modes: two sponsor types, riders and bikes. Each
 * list is checked against SQL that recomputes it from estimateEarnings. Signing is then checked
 * against stored money and rows. A sponsor credits its price. A rider or bike costs its price, is
 * refused unless money exceeds it, and pairs into one rider_bike row for 2018. Every test starts
 * from Game.newGame(2).
 */
package com.obvaro.motofantasymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContractOffersActivityTest {

    SQLiteDatabase database;

    @Before
    public void startGame() {
        Game.newGame(2);
        database = Game.database();
    }

    @Test
    public void eachModeListsItsOffers() {
        // The thresholds are fractions of this estimate, compared with strict less-than: for
        // earnings of 10000, type 1 sponsors must cost under 7000, type 2 under 600, riders under
        // 6000 and bikes under 5000. Sponsors already signed for 2017 are left out.
        int earnings = GameDataUtils.estimateEarnings(database, 3, 2017, 1);
        String signed = "_id NOT IN (SELECT sponsor FROM signed_sponsors WHERE season=2017)";
        assertEquals(ids("SELECT _id FROM sponsors WHERE type=1 AND " + signed + " AND price < " + 0.7 * earnings), offered(1));
        assertEquals(ids("SELECT _id FROM sponsors WHERE type=2 AND " + signed + " AND price < " + 0.06 * earnings), offered(2));
        assertEquals(ids("SELECT _id FROM riders WHERE price < " + 0.6 * earnings), offered(3));
        assertEquals(ids("SELECT _id FROM bikes WHERE price < " + 0.5 * earnings), offered(4));
        // Without this, four empty lists would pass the equality checks above.
        assertFalse(offered(1).isEmpty() || offered(2).isEmpty() || offered(3).isEmpty() || offered(4).isEmpty());
    }

    @Test
    public void signingASponsorCreditsItsPrice() {
        ContractOffersActivity offers = open(1, 2);
        ListView list = (ListView) offers.findViewById(R.id.listViewOffers);
        // Sign stays disabled until a row is chosen.
        assertFalse(offers.findViewById(R.id.buttonSign).isEnabled());
        Game.clickItem(list, 0);
        int sponsor = (int) list.getAdapter().getItemId(0);
        assertEquals(View.VISIBLE, offers.findViewById(R.id.scrollViewSponsorDetails).getVisibility());
        assertEquals(Game.string(database, "SELECT name FROM sponsors WHERE _id=" + sponsor),
                ((TextView) offers.findViewById(R.id.textViewSponsorName)).getText().toString());

        // Signing in season mode 2 writes the sponsor under 2018.
        Game.sign(1, 2, 0);
        // A new game holds 0 money, so after signing the money equals the price.
        assertEquals(Game.count(database, "SELECT price FROM sponsors WHERE _id=" + sponsor), Game.preferences().getInt("money", -1));
        assertEquals(1, Game.count(database, "SELECT COUNT(*) FROM signed_sponsors WHERE season=2018 AND sponsor=" + sponsor));
    }

    @Test
    public void riderAndBikeNeedMoreMoneyThanTheirPriceAndPairUp() {
        ContractOffersActivity offers = open(3, 2);
        int rider = (int) ((ListView) offers.findViewById(R.id.listViewOffers)).getAdapter().getItemId(0);
        int riderPrice = Game.count(database, "SELECT price FROM riders WHERE _id=" + rider);

        // Money equal to the price is not enough.
        Game.preferences().edit().putInt("money", riderPrice).commit();
        ContractOffersActivity refused = Game.sign(3, 2, 0);
        assertEquals(offers.getString(R.string.alert_no_money), shadowOf(Game.dialog()).getMessage().toString());
        // The refused screen stays open, and neither the contract nor the money changes.
        assertFalse(refused.isFinishing());
        assertEquals(-1, Game.preferences().getInt("nextYearRiderBike", 0));
        assertEquals(riderPrice, Game.preferences().getInt("money", 0));

        Game.preferences().edit().putInt("money", 100000).commit();
        assertTrue(Game.sign(3, 2, 0).isFinishing());
        int contract = Game.preferences().getInt("nextYearRiderBike", -1);
        assertEquals(100000 - riderPrice, Game.preferences().getInt("money", 0));
        // bike is -1 until a bike is signed.
        assertContract(contract, rider, -1, 2018);

        // Signing a bike replaces the contract row: the pair gets a new id and the rider-only row
        // is deleted.
        int bike = (int) ((ListView) open(4, 2).findViewById(R.id.listViewOffers)).getAdapter().getItemId(0);
        Game.sign(4, 2, 0);
        int paired = Game.preferences().getInt("nextYearRiderBike", -1);
        // Both prices come off the 100000 start.
        assertEquals(100000 - riderPrice - Game.count(database, "SELECT price FROM bikes WHERE _id=" + bike), Game.preferences().getInt("money", 0));
        assertContract(paired, rider, bike, 2018);
        assertEquals(0, Game.count(database, "SELECT COUNT(*) FROM rider_bike WHERE _id=" + contract));
    }

    /**
     * Fails if no row has this id, as moveToFirst then returns false.
     */
    void assertContract(int id, int rider, int bike, int season) {
        Cursor cursor = database.rawQuery("SELECT rider, bike, season FROM rider_bike WHERE _id=" + id, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(rider, cursor.getInt(0));
        assertEquals(bike, cursor.getInt(1));
        assertEquals(season, cursor.getInt(2));
        cursor.close();
    }

    /**
     * mode picks the list; seasonMode goes along as its own extra.
     */
    ContractOffersActivity open(int mode, int seasonMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractOffersActivity.class)
                .putExtra("mode", mode).putExtra("seasonMode", seasonMode);
        return Game.open(ContractOffersActivity.class, intent).get();
    }

    /**
     * Opens with season mode 1 and sorts the ids so that the adapter's order does not matter.
     */
    List<Integer> offered(int mode) {
        ListView list = (ListView) open(mode, 1).findViewById(R.id.listViewOffers);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add((int) list.getAdapter().getItemId(i));
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Sorted so that it compares with offered regardless of the SQL order.
     */
    List<Integer> ids(String sql) {
        List<Integer> ids = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        Collections.sort(ids);
        return ids;
    }
}
