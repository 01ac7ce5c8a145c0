/*
 * Creates the local SQLite database at schema version 1 with four tables. earthquake_main and
 * tsunami_main hold one row per event with an autoincrement _id; earthquake_sub and tsunami_sub
 * hold detail rows with a plain integer id column and no declared link. SQLiteOpenHelper calls
 * onCreate only when the database file does not yet exist, and onUpgrade is empty, so raising the
 * version leaves existing tables unchanged.
 */
package jp.meldara.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context cxt)
	{
		super(cxt, "rocoearthquakedb", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// All four CREATE statements run in one transaction. If any execSQL throws, endTransaction
		// in finally rolls back because setTransactionSuccessful was never reached, so no table is
		// created.
		db.beginTransaction();
		
		try {
			db.execSQL(
				"CREATE TABLE earthquake_main (" +
				"_id INTEGER PRIMARY KEY autoincrement, " + 
				"issued_date TEXT, " + 
    			"received_date TEXT, " + 
				"focus TEXT, " + 
				"max_scale TEXT, " +
				"magnitude TEXT, " +
				"depth TEXT, " +
				"focus_detail TEXT, " +
				"gps_north TEXT, " +
				"gps_east TEXT" +
				");"
			);

			db.execSQL(
				"CREATE TABLE earthquake_sub (" +
    			"id INTEGER, " +
				"scale TEXT, " +
    			"area TEXT" +
				");"
			);
			
			db.execSQL(
                "CREATE TABLE tsunami_main (" +
                "_id INTEGER PRIMARY KEY autoincrement, " + 
                "announce_date TEXT, " + 
                "received_date TEXT, " + 
                "judge_area TEXT, " + 
                "level NUMERIC, " +
                "max_height TEXT" +
                ");"
            );
            
            db.execSQL(
                "CREATE TABLE tsunami_sub (" +
                    "id INTEGER, " +
                    "prefecture TEXT, " +
                    "area TEXT, " +
                    "time TEXT, " +
                    "height TEXT, " +
                    "level NUMERIC" +
                ");"
            );
			
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
