/*
 * Checks the seed a fresh database starts with: row counts per table and two prices derived from
 * seeded attributes.
 */
package com.obvaro.motofantasymanager;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void createsTheSeededGame() {
        SQLiteDatabase database = Game.database();
        assertEquals(18, Game.count(database, "SELECT COUNT(*) FROM tracks"));
        assertEquals(39, Game.count(database, "SELECT COUNT(*) FROM riders WHERE price > 0"));
        assertEquals(6, Game.count(database, "SELECT COUNT(*) FROM bikes WHERE price > 0"));
        assertEquals(41, Game.count(database, "SELECT COUNT(*) FROM sponsors"));
        // These 23 pairs are the rows the launcher lists for the first season.
        assertEquals(23, Game.count(database, "SELECT COUNT(*) FROM rider_bike WHERE season=2017 AND rider > 0 AND bike > 0"));
        assertEquals(8, Game.count(database, "SELECT COUNT(*) FROM sessions"));
        // Prices follow the seeded attributes: M. Maquiz 500*9 + 200*(8+5+5), Hondoi 330*(6+9).
        assertEquals(8100, Game.count(database, "SELECT price FROM riders WHERE _id=1"));
        // 330 × 15 = 4950, and for the rider above 4500 + 3600 = 8100.
        assertEquals(4950, Game.count(database, "SELECT price FROM bikes WHERE _id=1"));
        // The test closes the handle it took from Game.database().
        database.close();
    }
}
