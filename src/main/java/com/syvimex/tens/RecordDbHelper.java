/*
 * Opens the app's SQLite file "TensRecord.db" at schema version 1 and builds three tables when the
 * file is first created: TensRecord, Remaintimes and BuyUseTimesRecord. Any version change drops
 * and recreates all three.
 */
package com.syvimex.tens;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper for Tens Records
 */
class RecordDbHelper extends SQLiteOpenHelper 
{
	/**
	 * Constructor
	 */
	public RecordDbHelper(Context context) {
		// The null argument selects the default cursor factory; raising the final 1 makes existing
		// databases go through onUpgrade.
		super(context, "TensRecord.db", null, 1);
	}

	/**
	 * Create Table On Create
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Every table has an integer primary key _id and spare nullable _nRev, _strRev and _dRev
		// columns; all other columns are NOT NULL, so inserts must supply them.
		final String CREATE_TENSRECORD_TABLE =
				"CREATE TABLE TensRecord" +
				"(" +
				"_id INTEGER PRIMARY KEY," +
				"_useDate TEXT NOT NULL," +
				"_usenFrequency INTEGER NOT NULL," +
				"_useStrength INTEGER NOT NULL," +
				"_usenTimePeriod INTEGER NOT NULL," +
				"_usenDateYear INTEGER NOT NULL," +
				"_usenDateMonth INTEGER NOT NULL," +
				"_usenDateDay INTEGER NOT NULL," +
				"_usenDateWeek INTEGER NOT NULL," +
				"_nRev1 INTEGER ," +
				"_nRev2 INTEGER ," +
				"_nRev3 INTEGER ,"+
				"_strRev1 TEXT ," +
				"_strRev2 TEXT ," +
				"_strRev3 TEXT ," +
				"_dRev1 REAL ," +
				"_dRev2 REAL ," +
				"_dRev3 REAL " +
				");";
		
	    final String CREATE_Remaintimes_TABLE =
				"CREATE TABLE Remaintimes" +
				"(" +
				"_id INTEGER PRIMARY KEY," +
				"_Remaintimes INTEGER NOT NULL," +
				"_nRev1 INTEGER ," +
				"_nRev2 INTEGER ," +
				"_strRev1 TEXT ," +
				"_strRev2 TEXT ," +
				"_dRev1 REAL ," +
				"_dRev2 REAL " +
				");";
	    
	    final String CREATE_BUY_RECORD_TABLE =
	    		"CREATE TABLE BuyUseTimesRecord" +
	    		"(" +
	    		"_id INTEGER PRIMARY KEY," +
	    		"_BuyDate TEXT NOT NULL," +
	    		"_usenTimePeriod INTEGER NOT NULL," +
	    		"_Remaintimes INTEGER NOT NULL," +
	    		"_nRev1 INTEGER ," +
	    		"_nRev2 INTEGER ," +
	    		"_strRev1 TEXT ," +
	    		"_strRev2 TEXT ," +
	    		"_dRev1 REAL ," +
	    		"_dRev2 REAL " +
	    		");";
	    		
		
	    // These run inside the helper's transaction, so a failing statement leaves no partial
	    // schema.
	    db.execSQL(CREATE_TENSRECORD_TABLE);
		db.execSQL(CREATE_Remaintimes_TABLE);
		db.execSQL(CREATE_BUY_RECORD_TABLE);
		
	}

	/**
	 * Upgrade existing Table
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Upgrading keeps no data: all three tables, including the stored remaining time, are
		// dropped and rebuilt empty by onCreate. IF EXISTS keeps a drop from failing when its
		// table is absent.
		final String DROP_TABLE = "DROP TABLE IF EXISTS ";
		db.execSQL(DROP_TABLE + "TensRecord");
		db.execSQL(DROP_TABLE + "Remaintimes");
		db.execSQL(DROP_TABLE + "BuyUseTimesRecord");
		onCreate(db);
	}
}
