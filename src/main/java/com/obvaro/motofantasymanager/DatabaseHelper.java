/*
 * Builds and fills the app's local SQLite database. When Android first opens the file, onCreate
 * issues twelve CREATE TABLE statements and inserts fixed rows into six of them (tracks, bikes,
 * riders, sponsors, rider_bike, sessions) through the seed methods. It then passes the same handle
 * to GameDataUtils to recalculate bike and rider prices. When the version given to the superclass
 * rises, onUpgrade drops every user table listed in sqlite_master and runs onCreate again, so the
 * schema and seed data are rebuilt from scratch. The seed methods share no state; tables are
 * linked only through the numeric _id values SQLite assigns in insertion order, which rider_bike
 * rows name directly.
 */
package com.obvaro.motofantasymanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Android calls onCreate or onUpgrade lazily, the first time getReadableDatabase or
 * getWritableDatabase is called on an instance, not from the constructor. It wraps each of those
 * callbacks in a transaction, so an exception from any insert below rolls back the whole build.
 * Because the stored version then stays unset, the next open runs onCreate again.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    Context context;

    /**
     * The file is named database.db in the app's database directory, and the null argument selects
     * the default cursor factory. The trailing 1 is the schema version. A device holding a file
     * stamped with a lower number goes through onUpgrade. One stamped with a higher number is
     * refused, because onDowngrade is not overridden and the default implementation throws.
     */
    public DatabaseHelper(Context context) {
        super(context, "database.db", null, 1);
        this.context = context;
    }


    /**
     * Removes every ordinary table in the given database except the two excluded internal ones. It
     * uses the handle passed in rather than opening its own, so it runs inside whatever
     * transaction the caller holds. It works in two passes: first it reads all table names from
     * sqlite_master into a list, then it issues one DROP per name. On a database with no user
     * tables the list stays empty and nothing is dropped.
     */
    public void dropAllTables(SQLiteDatabase sqLiteDatabase){
        List<String> tables = new ArrayList<String>();

        // Filtering on type='table' leaves out indexes, views and triggers. A table's indexes and
        // triggers are removed by SQLite together with the table, so they need no separate step.
        Cursor cur = sqLiteDatabase.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
        // On an empty result, moveToFirst leaves the cursor past the end, so isAfterLast is
        // already true and the loop body does not run.
        cur.moveToFirst();

        while (!cur.isAfterLast()) {
            // Index 1 relies on the column order of sqlite_master, which SELECT * returns as type,
            // name, tbl_name, rootpage, sql. Column 1 is therefore the table name, for example
            // tracks for the first table onCreate makes.
            String tableName = cur.getString(1);

            // Skip SQLite/Android internal tables
            if(!tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence")) {
                // Names are only gathered here, and the drops wait until after the cursor is
                // closed, so the schema is not changed while sqlite_master is still being read.
                tables.add(tableName);
            }

            cur.moveToNext();
        }

        cur.close();

        for (String tableName : tables){
            // IF EXISTS keeps the statement from failing if a name is no longer present when it is
            // reached. Every table onCreate makes uses AUTOINCREMENT, which makes SQLite keep a
            // row per table in sqlite_sequence. That is why sqlite_sequence shows up in
            // sqlite_master and must be left out of the list: SQLite rejects a DROP of it.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

    /**
     * Inserts 18 track rows whose round runs from 1 to 18 in insertion order, so on the freshly
     * created table each row's _id equals its round. Across the rows, acceleration and braking
     * stay within 1 to 4, corners_slow within 4 to 11, corners_fast within 3 to 12, top_speed
     * within 295 to 350 and lap_time within 81 to 123. weather_type and weather_temperature take
     * only 0, 1 or 2. The keys put here must match the column names in the tracks CREATE
     * statement, or insertOrThrow fails on an unknown column.
     */
    public void seedTracks(SQLiteDatabase sqLiteDatabase){
        // One ContentValues is reused for all 18 rows: each block clears it, puts its ten columns
        // and inserts. _id is not put, so SQLite assigns the next id.
        ContentValues values = new ContentValues();

        values.clear();
        values.put("name", "Qatar");
        values.put("round", 1);
        values.put("acceleration", 2);
        values.put("braking", 1);
        values.put("corners_slow", 7);
        values.put("corners_fast", 9);
        values.put("top_speed", 350);
        values.put("lap_time", 115);
        values.put("weather_type", 0);
        values.put("weather_temperature", 1);
        // insertOrThrow raises an SQLException where insert would return -1, so a failed row stops
        // the seeding instead of being skipped quietly. When called from onCreate, that also rolls
        // back the tables already created in the same transaction.
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        // Clearing before each row means a row holds only the keys its own block puts. Every block
        // here puts the same ten keys, but a block that left one out would otherwise inherit the
        // previous track's value instead of getting NULL.
        values.clear();
        values.put("name", "Argentina");
        values.put("round", 2);
        values.put("acceleration", 2);
        values.put("braking", 3);
        values.put("corners_slow", 5);
        values.put("corners_fast", 9);
        values.put("top_speed", 335);
        values.put("lap_time", 99);
        values.put("weather_type", 1);
        values.put("weather_temperature", 1);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Texas");
        values.put("round", 3);
        values.put("acceleration", 3);
        values.put("braking", 3);
        values.put("corners_slow", 10);
        values.put("corners_fast", 10);
        values.put("top_speed", 345);
        values.put("lap_time", 123);
        values.put("weather_type", 1);
        values.put("weather_temperature", 1);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Jerez");
        values.put("round", 4);
        values.put("acceleration", 2);
        values.put("braking", 3);
        values.put("corners_slow", 6);
        values.put("corners_fast", 7);
        values.put("top_speed", 295);
        values.put("lap_time", 99);
        values.put("weather_type", 1);
        values.put("weather_temperature", 1);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Le Mans");
        values.put("round", 5);
        values.put("acceleration", 1);
        values.put("braking", 2);
        values.put("corners_slow", 11);
        values.put("corners_fast", 3);
        values.put("top_speed", 315);
        values.put("lap_time", 93);
        values.put("weather_type", 2);
        values.put("weather_temperature", 0);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Mugello");
        values.put("round", 6);
        values.put("acceleration", 1);
        values.put("braking", 2);
        values.put("corners_slow", 5);
        values.put("corners_fast", 10);
        values.put("top_speed", 350);
        values.put("lap_time", 107);
        values.put("weather_type", 1);
        values.put("weather_temperature", 1);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Catalunya");
        values.put("round", 7);
        values.put("acceleration", 2);
        values.put("braking", 2);
        values.put("corners_slow", 6);
        values.put("corners_fast", 7);
        values.put("top_speed", 350);
        values.put("lap_time", 102);
        values.put("weather_type", 0);
        values.put("weather_temperature", 1);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Assen");
        values.put("round", 8);
        values.put("acceleration", 3);
        values.put("braking", 2);
        values.put("corners_slow", 6);
        values.put("corners_fast", 12);
        values.put("top_speed", 320);
        values.put("lap_time", 94);
        values.put("weather_type", 2);
        values.put("weather_temperature", 0);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Sachsenring");
        values.put("round", 9);
        values.put("acceleration", 2);
        values.put("braking", 1);
        values.put("corners_slow", 7);
        values.put("corners_fast", 6);
        values.put("top_speed", 300);
        values.put("lap_time", 81);
        values.put("weather_type", 1);
        values.put("weather_temperature", 1);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Brno");
        values.put("round", 10);
        values.put("acceleration", 3);
        values.put("braking", 2);
        values.put("corners_slow", 7);
        values.put("corners_fast", 7);
        values.put("top_speed", 315);
        values.put("lap_time", 116);
        values.put("weather_type", 1);
        values.put("weather_temperature", 1);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Spielberg");
        values.put("round", 11);
        values.put("acceleration", 4);
        values.put("braking", 3);
        values.put("corners_slow", 4);
        values.put("corners_fast", 4);
        values.put("top_speed", 320);
        values.put("lap_time", 84);
        values.put("weather_type", 1);
        values.put("weather_temperature", 1);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Silverstone");
        values.put("round", 12);
        values.put("acceleration", 2);
        values.put("braking", 2);
        values.put("corners_slow", 8);
        values.put("corners_fast", 10);
        values.put("top_speed", 330);
        values.put("lap_time", 122);
        values.put("weather_type", 2);
        values.put("weather_temperature", 1);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "San Marino");
        values.put("round", 13);
        values.put("acceleration", 2);
        values.put("braking", 1);
        values.put("corners_slow", 8);
        values.put("corners_fast", 8);
        values.put("top_speed", 300);
        values.put("lap_time", 93);
        values.put("weather_type", 1);
        values.put("weather_temperature", 2);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Aragon");
        values.put("round", 14);
        values.put("acceleration", 2);
        values.put("braking", 1);
        values.put("corners_slow", 8);
        values.put("corners_fast", 9);
        values.put("top_speed", 340);
        values.put("lap_time", 108);
        values.put("weather_type", 0);
        values.put("weather_temperature", 2);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Motegi");
        values.put("round", 15);
        values.put("acceleration", 3);
        values.put("braking", 4);
        values.put("corners_slow", 8);
        values.put("corners_fast", 6);
        values.put("top_speed", 315);
        values.put("lap_time", 105);
        values.put("weather_type", 2);
        values.put("weather_temperature", 1);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Philip Island");
        values.put("round", 16);
        values.put("acceleration", 1);
        values.put("braking", 1);
        values.put("corners_slow", 4);
        values.put("corners_fast", 8);
        values.put("top_speed", 350);
        values.put("lap_time", 88);
        values.put("weather_type", 1);
        values.put("weather_temperature", 0);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Sepang");
        values.put("round", 17);
        values.put("acceleration", 2);
        values.put("braking", 3);
        values.put("corners_slow", 7);
        values.put("corners_fast", 8);
        values.put("top_speed", 330);
        values.put("lap_time", 121);
        values.put("weather_type", 1);
        values.put("weather_temperature", 2);
        sqLiteDatabase.insertOrThrow("tracks", null, values);

        values.clear();
        values.put("name", "Valencia");
        values.put("round", 18);
        values.put("acceleration", 1);
        values.put("braking", 2);
        values.put("corners_slow", 7);
        values.put("corners_fast", 7);
        values.put("top_speed", 335);
        values.put("lap_time", 91);
        values.put("weather_type", 1);
        values.put("weather_temperature", 1);
        // After this last insert, a table that was empty beforehand, as it is when called from
        // onCreate, holds rounds 1 to 18 with _id 1 to 18.
        sqLiteDatabase.insertOrThrow("tracks", null, values);
    }


    /**
     * Inserts six bike rows, which get _id 1 to 6 in the order shown. seedRiderBikes refers to
     * bikes by those ids, so reordering these blocks changes which riders are paired with which
     * bike. engine ranges over 5 to 9 and chasis over 2 to 9. The price column of the bikes table
     * is not put, so it starts as NULL; onCreate calls GameDataUtils.recalculateBikePrices after
     * all seeding.
     */
    public void seedBikes(SQLiteDatabase sqLiteDatabase){
        ContentValues values = new ContentValues();

        values.clear();
        values.put("name", "Hondoi");
        values.put("engine", 6);
        // The key is spelled chasis to match the column declared in onCreate; any other spelling
        // makes insertOrThrow throw for an unknown column.
        values.put("chasis", 9);
        // rider_nr equals the number of rider_bike rows seeded for this bike. For bike 1,
        // seedRiderBikes adds riders 1, 4, 7, 19 and 18, which is 5. The same holds for bikes 2 to
        // 6 (4, 8, 2, 2 and 2), but nothing in the schema keeps the two in step if either list is
        // edited.
        values.put("rider_nr", 5);
        sqLiteDatabase.insertOrThrow("bikes", null, values);

        values.clear();
        values.put("name", "Yamohai");
        values.put("engine", 7);
        values.put("chasis", 9);
        values.put("rider_nr", 4);
        sqLiteDatabase.insertOrThrow("bikes", null, values);

        values.clear();
        values.put("name", "Ducota");
        // Bike 3 has the highest engine value, 9, and the largest rider_nr, 8, which matches the
        // eight riders seedRiderBikes assigns to it.
        values.put("engine", 9);
        values.put("chasis", 5);
        values.put("rider_nr", 8);
        sqLiteDatabase.insertOrThrow("bikes", null, values);

        values.clear();
        values.put("name", "Suzako");
        values.put("engine", 6);
        values.put("chasis", 6);
        values.put("rider_nr", 2);
        sqLiteDatabase.insertOrThrow("bikes", null, values);

        values.clear();
        values.put("name", "Apralai");
        values.put("engine", 6);
        values.put("chasis", 5);
        values.put("rider_nr", 2);
        sqLiteDatabase.insertOrThrow("bikes", null, values);

        values.clear();
        values.put("name", "KYM");
        values.put("engine", 5);
        values.put("chasis", 2);
        values.put("rider_nr", 2);
        sqLiteDatabase.insertOrThrow("bikes", null, values);
    }


    /**
     * Inserts 39 riders, which receive _id 1 to 39 in block order. rider_bike rows name riders by
     * these ids, so adding, removing or moving a block shifts every later id and re-pairs riders
     * with bikes without any error. Seeded values keep pace within 1 to 9, skill and concentration
     * within 1 to 8, experience and potential within 2 to 9, and age within 18 to 38. price is not
     * put here; onCreate calls GameDataUtils.recalculateRiderPrices after seeding.
     */
    public void seedRiders(SQLiteDatabase sqLiteDatabase){
        ContentValues values = new ContentValues();

        values.clear();
        // This is the first block, so this rider gets _id 1, and seedRiderBikes pairs rider 1 with
        // bike 1.
        values.put("name", "M. Maquiz");
        values.put("pace", 9);
        values.put("skill", 8);
        values.put("concentration", 5);
        values.put("experience", 5);
        values.put("potential", 6);
        values.put("age", 24);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "J. Lorenti");
        values.put("pace", 7);
        values.put("skill", 6);
        values.put("concentration", 8);
        values.put("experience", 7);
        values.put("potential", 3);
        values.put("age", 30);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "V. Rozoi");
        values.put("pace", 7);
        values.put("skill", 8);
        values.put("concentration", 8);
        values.put("experience", 9);
        values.put("potential", 2);
        values.put("age", 38);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "D. Pedraso");
        values.put("pace", 7);
        values.put("skill", 5);
        values.put("concentration", 8);
        values.put("experience", 8);
        values.put("potential", 3);
        values.put("age", 32);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "A. Dovociosi");
        values.put("pace", 7);
        values.put("skill", 7);
        values.put("concentration", 8);
        values.put("experience", 6);
        values.put("potential", 3);
        values.put("age", 31);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "A. Ianano");
        values.put("pace", 7);
        values.put("skill", 7);
        values.put("concentration", 4);
        values.put("experience", 5);
        values.put("potential", 5);
        values.put("age", 28);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "C. Crawflow");
        values.put("pace", 6);
        values.put("skill", 5);
        values.put("concentration", 3);
        values.put("experience", 7);
        values.put("potential", 3);
        values.put("age", 32);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "B. Sweth");
        values.put("pace", 4);
        values.put("skill", 3);
        values.put("concentration", 6);
        values.put("experience", 5);
        values.put("potential", 4);
        values.put("age", 27);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "P. Espergeru");
        values.put("pace", 5);
        values.put("skill", 5);
        values.put("concentration", 2);
        values.put("experience", 4);
        values.put("potential", 6);
        values.put("age", 26);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "A. Espergeru");
        values.put("pace", 6);
        values.put("skill", 6);
        values.put("concentration", 3);
        values.put("experience", 5);
        values.put("potential", 4);
        values.put("age", 28);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        // This block becomes rider _id 11, which rider_bike pairs with bike 2 alongside rider 3.
        values.put("name", "M. Vinelso");
        values.put("pace", 8);
        values.put("skill", 6);
        values.put("concentration", 7);
        values.put("experience", 3);
        values.put("potential", 7);
        values.put("age", 22);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "S. Redneck");
        values.put("pace", 4);
        values.put("skill", 3);
        values.put("concentration", 4);
        values.put("experience", 4);
        values.put("potential", 6);
        values.put("age", 24);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "D. Petruxoi");
        values.put("pace", 6);
        values.put("skill", 5);
        values.put("concentration", 5);
        values.put("experience", 4);
        values.put("potential", 5);
        values.put("age", 27);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        // This is rider _id 14, the lowest id that seedRiderBikes leaves unpaired. In all, 16
        // riders get no rider_bike row: ids 14, 16, 21, 24, 27 to 35 and 37 to 39.
        values.put("name", "Y. Hernantei");
        values.put("pace", 3);
        values.put("skill", 3);
        values.put("concentration", 2);
        values.put("experience", 5);
        values.put("potential", 3);
        values.put("age", 29);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "H. Barbaro");
        values.put("pace", 4);
        values.put("skill", 5);
        values.put("concentration", 2);
        values.put("experience", 6);
        values.put("potential", 3);
        values.put("age", 31);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "S. Brodel");
        values.put("pace", 5);
        values.put("skill", 4);
        values.put("concentration", 4);
        values.put("experience", 5);
        values.put("potential", 4);
        values.put("age", 28);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "A. Bautasto");
        values.put("pace", 6);
        values.put("skill", 5);
        values.put("concentration", 2);
        values.put("experience", 7);
        values.put("potential", 3);
        values.put("age", 33);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "T. Robot");
        values.put("pace", 2);
        values.put("skill", 4);
        values.put("concentration", 2);
        values.put("experience", 4);
        values.put("potential", 5);
        values.put("age", 28);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "J. Milder");
        values.put("pace", 3);
        values.put("skill", 3);
        values.put("concentration", 1);
        values.put("experience", 3);
        values.put("potential", 7);
        values.put("age", 22);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "L. Boz");
        values.put("pace", 3);
        values.put("skill", 3);
        values.put("concentration", 3);
        values.put("experience", 3);
        values.put("potential", 5);
        values.put("age", 24);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "E. Lavartei");
        values.put("pace", 2);
        values.put("skill", 3);
        values.put("concentration", 3);
        values.put("experience", 5);
        values.put("potential", 3);
        values.put("age", 31);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "A. Renes");
        values.put("pace", 4);
        values.put("skill", 5);
        values.put("concentration", 2);
        values.put("experience", 3);
        values.put("potential", 8);
        values.put("age", 22);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "J. Zorca");
        values.put("pace", 6);
        values.put("skill", 4);
        values.put("concentration", 5);
        values.put("experience", 4);
        values.put("potential", 5);
        values.put("age", 27);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "A. Maquiz");
        values.put("pace", 2);
        values.put("skill", 4);
        values.put("concentration", 1);
        values.put("experience", 2);
        values.put("potential", 7);
        values.put("age", 21);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "S. Lewas");
        values.put("pace", 2);
        values.put("skill", 5);
        values.put("concentration", 2);
        values.put("experience", 4);
        values.put("potential", 5);
        values.put("age", 27);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "J. Fulgar");
        values.put("pace", 5);
        values.put("skill", 2);
        values.put("concentration", 2);
        values.put("experience", 4);
        values.put("potential", 5);
        values.put("age", 24);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "T. Lithei");
        values.put("pace", 2);
        values.put("skill", 3);
        values.put("concentration", 4);
        values.put("experience", 5);
        values.put("potential", 4);
        values.put("age", 31);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "D. Kanet");
        values.put("pace", 2);
        values.put("skill", 1);
        values.put("concentration", 3);
        values.put("experience", 2);
        values.put("potential", 7);
        values.put("age", 24);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "M. Olivairo");
        values.put("pace", 2);
        values.put("skill", 2);
        values.put("concentration", 2);
        values.put("experience", 2);
        values.put("potential", 7);
        values.put("age", 22);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "B. Bindarl");
        values.put("pace", 2);
        values.put("skill", 2);
        values.put("concentration", 3);
        values.put("experience", 2);
        values.put("potential", 7);
        values.put("age", 22);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "R. Feneto");
        values.put("pace", 2);
        values.put("skill", 4);
        values.put("concentration", 2);
        values.put("experience", 2);
        values.put("potential", 7);
        values.put("age", 21);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "N. Antanallo");
        values.put("pace", 1);
        values.put("skill", 3);
        values.put("concentration", 1);
        values.put("experience", 2);
        values.put("potential", 9);
        values.put("age", 21);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "E. Bastianano");
        values.put("pace", 1);
        values.put("skill", 2);
        values.put("concentration", 3);
        values.put("experience", 2);
        values.put("potential", 8);
        values.put("age", 20);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "F. Quarteraio");
        values.put("pace", 2);
        values.put("skill", 3);
        values.put("concentration", 1);
        values.put("experience", 2);
        values.put("potential", 8);
        values.put("age", 18);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "J. Naveiro");
        values.put("pace", 1);
        values.put("skill", 3);
        values.put("concentration", 3);
        values.put("experience", 2);
        values.put("potential", 8);
        values.put("age", 21);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        // This block becomes _id 36, the highest rider id seedRiderBikes uses (paired with bike
        // 3). The three blocks after it, ids 37 to 39, receive no bike.
        values.put("name", "K. Abrehim");
        values.put("pace", 3);
        values.put("skill", 3);
        values.put("concentration", 2);
        values.put("experience", 5);
        values.put("potential", 3);
        values.put("age", 27);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "F. Morbidallo");
        values.put("pace", 3);
        values.put("skill", 5);
        values.put("concentration", 3);
        values.put("experience", 3);
        values.put("potential", 7);
        values.put("age", 23);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        values.clear();
        values.put("name", "J. Mor");
        values.put("pace", 2);
        values.put("skill", 2);
        values.put("concentration", 3);
        values.put("experience", 2);
        values.put("potential", 8);
        values.put("age", 20);
        sqLiteDatabase.insertOrThrow("riders", null, values);

        // This is the last rider, _id 39. A rider appended after it would get _id 40 without
        // shifting any existing pairing, unlike one inserted earlier in the list.
        values.clear();
        values.put("name", "F. Bagneio");
        values.put("pace", 2);
        values.put("skill", 3);
        values.put("concentration", 3);
        values.put("experience", 2);
        values.put("potential", 8);
        values.put("age", 20);
        sqLiteDatabase.insertOrThrow("riders", null, values);
    }


    /**
     * Inserts 41 sponsor rows with _id 1 to 41. The first 21 have type 1 with prices falling from
     * 15000 to 1000; the last 20 have type 2 with prices no higher than 1000. Among type 1 rows,
     * bonus_win, bonus_podium and bonus_championship peak on the first row at 500, 100 and 3000;
     * among type 2 rows they do not exceed 10, 10 and 200. No column has a UNIQUE constraint, so
     * rows with the same name are all stored and told apart only by _id.
     */
    public void seedSponsors(SQLiteDatabase sqLiteDatabase){
        ContentValues values = new ContentValues();

        values.clear();
        values.put("name", "Cervore");
        // type is stored as a plain integer; this method uses only the values 1 and 2, grouped so
        // that every 1 comes before every 2.
        values.put("type", 1);
        values.put("price", 15000);
        values.put("bonus_win", 500);
        values.put("bonus_podium", 100);
        values.put("bonus_championship", 3000);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Comicius");
        values.put("type", 1);
        values.put("price", 12000);
        values.put("bonus_win", 200);
        values.put("bonus_podium", 100);
        values.put("bonus_championship", 1000);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Finist");
        values.put("type", 1);
        values.put("price", 10000);
        values.put("bonus_win", 100);
        values.put("bonus_podium", 50);
        values.put("bonus_championship", 500);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Tenescent");
        values.put("type", 1);
        values.put("price", 10000);
        values.put("bonus_win", 100);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 1000);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Dominend");
        values.put("type", 1);
        values.put("price", 10000);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Skivee");
        values.put("type", 1);
        values.put("price", 8000);
        values.put("bonus_win", 80);
        values.put("bonus_podium", 50);
        values.put("bonus_championship", 300);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Misore");
        values.put("type", 1);
        values.put("price", 8000);
        values.put("bonus_win", 100);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 200);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Dembu");
        values.put("type", 1);
        values.put("price", 6000);
        values.put("bonus_win", 150);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Dimia");
        values.put("type", 1);
        values.put("price", 5000);
        values.put("bonus_win", 100);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Ardonia");
        values.put("type", 1);
        values.put("price", 4500);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 40);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Monill");
        values.put("type", 1);
        values.put("price", 4000);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 40);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Aviva");
        values.put("type", 1);
        values.put("price", 3500);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 30);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Aquyo");
        values.put("type", 1);
        values.put("price", 3000);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 30);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Archible");
        values.put("type", 1);
        values.put("price", 2500);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 20);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Contrata");
        values.put("type", 1);
        values.put("price", 2000);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 20);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Disicious");
        values.put("type", 1);
        values.put("price", 1700);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 10);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Parare");
        values.put("type", 1);
        values.put("price", 1500);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 10);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Trideo");
        values.put("type", 1);
        values.put("price", 1300);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 10);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Equdoo");
        values.put("type", 1);
        values.put("price", 1200);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Aiveo");
        values.put("type", 1);
        values.put("price", 1100);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Execunder");
        values.put("type", 1);
        values.put("price", 1000);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        // This is the first type 2 row, _id 22; every later sponsor also has type 2.
        values.put("name", "Voocy");
        values.put("type", 2);
        values.put("price", 1000);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Omnideo");
        values.put("type", 2);
        values.put("price", 900);
        values.put("bonus_win", 10);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Neotri");
        values.put("type", 2);
        values.put("price", 800);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Eurolium");
        values.put("type", 2);
        values.put("price", 750);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 200);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Zoore");
        values.put("type", 2);
        values.put("price", 700);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 10);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Midity");
        values.put("type", 2);
        values.put("price", 650);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Sufose");
        values.put("type", 2);
        values.put("price", 0);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 10);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Sylible");
        values.put("type", 2);
        values.put("price", 500);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Kazz");
        values.put("type", 2);
        values.put("price", 450);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 10);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Sysosis");
        values.put("type", 2);
        values.put("price", 400);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 5);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Ideolane");
        values.put("type", 2);
        values.put("price", 350);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Demolane");
        values.put("type", 2);
        values.put("price", 280);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 5);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        // The name Fliyo is used by this row (_id 34, price 250) and again by the row with _id 37
        // and price 120. Both are inserted because the sponsors table places no constraint on
        // names.
        values.put("name", "Fliyo");
        values.put("type", 2);
        values.put("price", 250);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Malill");
        values.put("type", 2);
        values.put("price", 200);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 5);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Amphicy");
        values.put("type", 2);
        values.put("price", 150);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 5);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Fliyo");
        values.put("type", 2);
        values.put("price", 120);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Tafix");
        values.put("type", 2);
        values.put("price", 100);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 5);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Frontose");
        values.put("type", 2);
        values.put("price", 100);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Avagen");
        values.put("type", 2);
        values.put("price", 80);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

        values.clear();
        values.put("name", "Interile");
        values.put("type", 2);
        values.put("price", 50);
        values.put("bonus_win", 0);
        values.put("bonus_podium", 0);
        values.put("bonus_championship", 0);
        sqLiteDatabase.insertOrThrow("sponsors", null, values);

    }


    /**
     * Inserts 23 rider_bike rows, each pairing a rider _id with a bike _id, all with the same
     * season value. The first 12 rows give each of bikes 1 to 6 two riders. The remaining 11 add
     * three more to bike 1, two to bike 2 and six to bike 3. No rider id appears twice, and every
     * id used lies within the ranges the rider and bike seeds produce (1 to 39 and 1 to 6), though
     * the table has no foreign keys to enforce either rule.
     */
    public void seedRiderBikes(SQLiteDatabase sqLiteDatabase){
        ContentValues values = new ContentValues();

        values.clear();
        // Rider 1 is the first block inserted by seedRiders and bike 1 the first inserted by
        // seedBikes; these numbers are row ids, not positions in any list held in memory.
        values.put("rider", 1);
        values.put("bike", 1);
        // All 23 rows share this season value, stored in a plain int column.
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 4);
        values.put("bike", 1);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 3);
        values.put("bike", 2);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 11);
        values.put("bike", 2);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 2);
        values.put("bike", 3);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 5);
        values.put("bike", 3);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 6);
        values.put("bike", 4);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 22);
        values.put("bike", 4);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 10);
        values.put("bike", 5);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 25);
        values.put("bike", 5);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 8);
        values.put("bike", 6);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 9);
        values.put("bike", 6);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        // From here on, rows are no longer grouped two per bike. This one adds rider 7 to bike 1,
        // which ends up with five riders, matching its rider_nr of 5.
        values.put("rider", 7);
        values.put("bike", 1);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 19);
        values.put("bike", 1);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 18);
        values.put("bike", 1);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 23);
        values.put("bike", 2);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 26);
        values.put("bike", 2);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 17);
        values.put("bike", 3);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 13);
        values.put("bike", 3);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 12);
        values.put("bike", 3);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 15);
        values.put("bike", 3);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        values.put("rider", 20);
        values.put("bike", 3);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);

        values.clear();
        // Rider 36, the highest rider id used, gives bike 3 its eighth rider. After this insert,
        // the rider_bike table's own ids run from 1 to 23.
        values.put("rider", 36);
        values.put("bike", 3);
        values.put("season", 2017);
        sqLiteDatabase.insertOrThrow("rider_bike", null, values);
    }


    /**
     * Inserts eight sessions with _id 1 to 8, in the order FP1, FP2, FP3, FP4, Q1, Q2, WUP, RACE.
     * type is either 1 or 2, and duration ranges from 15 to 45; the eight durations add up to 257.
     */
    public void seedSessions(SQLiteDatabase sqLiteDatabase){
        ContentValues values = new ContentValues();

        values.clear();
        values.put("name", "FP1");
        values.put("type", 1);
        values.put("duration", 45);
        sqLiteDatabase.insertOrThrow("sessions", null, values);

        values.clear();
        values.put("name", "FP2");
        values.put("type", 2);
        values.put("duration", 45);
        sqLiteDatabase.insertOrThrow("sessions", null, values);

        values.clear();
        values.put("name", "FP3");
        values.put("type", 1);
        values.put("duration", 45);
        sqLiteDatabase.insertOrThrow("sessions", null, values);

        values.clear();
        values.put("name", "FP4");
        values.put("type", 2);
        values.put("duration", 30);
        sqLiteDatabase.insertOrThrow("sessions", null, values);

        values.clear();
        values.put("name", "Q1");
        values.put("type", 2);
        values.put("duration", 15);
        sqLiteDatabase.insertOrThrow("sessions", null, values);

        values.clear();
        values.put("name", "Q2");
        values.put("type", 2);
        values.put("duration", 15);
        sqLiteDatabase.insertOrThrow("sessions", null, values);

        values.clear();
        values.put("name", "WUP");
        values.put("type", 1);
        values.put("duration", 20);
        sqLiteDatabase.insertOrThrow("sessions", null, values);

        values.clear();
        // RACE is the last block, so it receives _id 8. The events table's session column is a
        // bare int, so nothing links it to these ids at the database level.
        values.put("name", "RACE");
        values.put("type", 2);
        values.put("duration", 42);
        sqLiteDatabase.insertOrThrow("sessions", null, values);

    }


    /**
     * Runs once per fresh database file, and again from onUpgrade after the tables are dropped.
     * Table creation comes first because every seed insert needs its table to exist. The price
     * recalculation comes last so it is handed fully seeded bikes and riders tables. All of it
     * shares the one transaction SQLiteOpenHelper opens around this call.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Every table uses _id integer primary key autoincrement, which aliases the rowid and
        // stops ids from being reused after deletes; in a new table, ids start at 1, which the
        // seed methods depend on. Declared types int and real give integer and real affinity. The
        // tracks columns match the ten keys seedTracks puts.
        sqLiteDatabase.execSQL("create table tracks (_id integer primary key autoincrement, name text, round int, " +
                "acceleration int, braking int, corners_slow int, corners_fast int, top_speed int, lap_time int, weather_type int, weather_temperature int)");

        // seedBikes does not set the price column here; it is the column onCreate's later
        // GameDataUtils.recalculateBikePrices call is pointed at.
        sqLiteDatabase.execSQL("create table bikes (_id integer primary key autoincrement, name text, engine int, chasis int, rider_nr int, price int)");

        // As with bikes, the riders price column is not put by seedRiders; onCreate calls
        // GameDataUtils.recalculateRiderPrices after seeding.
        sqLiteDatabase.execSQL("create table riders (_id integer primary key autoincrement, name text, " +
                "pace int, skill int, concentration int, experience int, potential int, age int, price int)");

        // settings is created empty and no method here writes to it. Apart from name and the two
        // tyre int columns, its tuning columns are declared real.
        sqLiteDatabase.execSQL("create table settings (_id integer primary key autoincrement, name text, tyre_front int, tyre_rear int, " +
                "preload_front real, preload_rear real, stiffness_front real, stiffness_rear real, " +
                "rake_trail real, electronics real, gearbox_ratio real)");

        // sponsors receives the 41 rows from seedSponsors; price and the three bonus columns are
        // all ints.
        sqLiteDatabase.execSQL("create table sponsors (_id integer primary key autoincrement, " +
                "name text, type int, price int, bonus_win int, bonus_podium int, bonus_championship int)");

        // rider_bike stores rider and bike as bare ints with no REFERENCES clause, so SQLite does
        // not check that either id exists. The pairing depends entirely on the insertion order in
        // seedRiders and seedBikes.
        sqLiteDatabase.execSQL("create table rider_bike (_id integer primary key autoincrement, rider int, bike int, season int)");

        sqLiteDatabase.execSQL("create table sessions (_id integer primary key autoincrement, name text, type int, duration int)");

        // events is the first of five tables, along with results, signed_sponsors, tyres and
        // setting_randomization, that onCreate creates but does not seed. An upgrade drops
        // whatever rows they hold by then.
        sqLiteDatabase.execSQL("create table events (_id integer primary key autoincrement, season int, round int, " +
                "session int, weather_type real, weather_temperature int)");

        // results keeps event and rider_bike as plain ints, which no foreign key checks either,
        // and stores time as real.
        sqLiteDatabase.execSQL("create table results (_id integer primary key autoincrement, event int, rider_bike int, position int, time real)");

        sqLiteDatabase.execSQL("create table signed_sponsors (_id integer primary key autoincrement, sponsor int, season int)");

        sqLiteDatabase.execSQL("create table tyres (_id integer primary key autoincrement, name text, compound int, type int, profile real)");

        // setting_randomization repeats the tyre_front, tyre_rear and rake_trail columns of
        // settings with the same int, int and real types.
        sqLiteDatabase.execSQL("create table setting_randomization (_id integer primary key autoincrement, " +
                "tyre_front int, tyre_rear int, rake_trail real)");



        // Seeding order does not change the ids each table assigns, since each table numbers its
        // own rows from 1. What matters is that all six calls finish before the price
        // recalculation below.
        seedTracks(sqLiteDatabase);
        seedBikes(sqLiteDatabase);
        seedRiders(sqLiteDatabase);
        seedSponsors(sqLiteDatabase);
        seedRiderBikes(sqLiteDatabase);
        seedSessions(sqLiteDatabase);

        // Both calls get the same handle, so they run inside the creation transaction and see the
        // seeded rows before anything is committed.
        GameDataUtils.recalculateBikePrices(sqLiteDatabase);
        GameDataUtils.recalculateRiderPrices(sqLiteDatabase);
    }


    /**
     * oldVersion and newVersion are ignored. Any upgrade discards every user table, including rows
     * later written into tables such as events, results and signed_sponsors, then rebuilds the
     * schema and reseeds. Because the rebuild reuses onCreate inside the same transaction, a
     * failure in either step rolls back and leaves the old database in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        dropAllTables(sqLiteDatabase);
        onCreate(sqLiteDatabase);
    }
}
