package com.syvimex.tens;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Database for Tens Records
 */
public class RecordDatabase 
{
	public static final String TAG = RecordDatabase.class.getName();

	protected static final File backupDir 		= new File(Environment.getExternalStorageDirectory(), "Tens/Backup");
	protected static final File exportDir 		= new File(Environment.getExternalStorageDirectory(), "Tens/Export");
	protected static final File backupDbFile 	= new File(backupDir, "TensRecord.db");
	public static final File dataDbFile 		= new File(
													Environment.getDataDirectory() + 
													"/data/com.syvimex.tens/databases/TensRecord.db");	
	
	private Context context = null;
	private RecordDbHelper helper;	
	private SQLiteDatabase db;
	
	/**
	 * Constructor 
	 */
	public RecordDatabase(Context context)
	{
		this.context = context;
	}

	/**
	 * Get the ID of an existing record with the same date
	 */
	public int getIdByDate(String _date) {
		String selection = "_useDate = ?";
		
		Cursor cursor = db.query("TensRecord",
								 null, 
								 selection, 
								 new String[] { String.valueOf(_date) },
								 null, 
								 null, 
								 null);
		
		// 0 means no row has this date. If several rows share the date, only the first one
		// returned is used.
		int ID = 0;
		if (cursor.moveToFirst()) {
			ID = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		cursor.close();

		return ID;
	}

	/**
	 * Method for inserting Remaintimes record in a row
	 */
	public long insertRemaintimes(long _remaintimes) 
	{
		// Insert new record
		ContentValues args = new ContentValues();
		
		args.put("_Remaintimes", _remaintimes);

		return db.insert("Remaintimes", null, args);
	}
	
	/**
	 * Method for inserting Buy Tens Records in a row
	 */
	public long insertBuyRecord(String BuyDate, long nMinutes, long remaintimes) 
	{
		// Insert new record
		ContentValues args = new ContentValues();
		
		args.put("_BuyDate", BuyDate);
		args.put("_usenTimePeriod", nMinutes);
		args.put("_Remaintimes", remaintimes);
		
		return db.insert("BuyUseTimesRecord", null, args);
	}
	
	
	
	/**
	 * Method for inserting Tens Records in a row
	 */
	public long insertUseRecord(String _date, long _nFrequency, long _nStrength,
								long _nSec, long nYear, long nMonth, long nDay, 
								long nWeek)
	{
		// Insert new record
		ContentValues args = new ContentValues();
		
		args.put("_useDate", _date);
		args.put("_usenFrequency", _nFrequency);
		args.put("_useStrength", _nStrength);
		args.put("_usenTimePeriod", _nSec);
		
		args.put("_usenDateYear", nYear);
		args.put("_usenDateMonth", nMonth);
		args.put("_usenDateDay", nDay);
		args.put("_usenDateWeek", nWeek);
		
		// insert returns the new row ID, or -1 if the insert failed.
		return db.insert("TensRecord", null, args);
	}
	
	/**
	 * A method for inquiring data with _date from startDate to endDate.
	 * @param startDate A day
	 * @param endDate A day
	 * @return Record data
	 */
	public Cursor queryRecordsBetween(String startDate, String endDate) 
	{
		// SQLite date() turns each argument into YYYY-MM-DD text, and BETWEEN includes both ends.
		// Rows match only when _useDate is stored in that same text form. An argument that is not
		// a valid date gives NULL, and then nothing matches.
		return db.query(
				  "TensRecord",
				  null,
				  "_useDate BETWEEN date(?) AND date(?)",
				  new String[] { startDate, endDate },
				  null,
				  null,
				  "_useDate");
	}

	/**
	 * Create Helper
	 */
	public RecordDatabase open() {
		helper = new RecordDbHelper(context);
		// Sets db, which every query, insert and update here depends on, so open() must be called
		// first. It returns this so construction and opening can be chained.
		db = helper.getWritableDatabase();
		
		return this;
	}
	
	/**
	 * Update the Remaintimes value of one row in the Remaintimes table
	 */
	public boolean updateRemaintimes(long rowId, long _remaintimes) 
	{
		ContentValues args = new ContentValues();

		args.put("_Remaintimes", _remaintimes);

		// rowId is a long, so the concatenated clause holds only a number. Returns false when no
		// row has that id.
		return db.update("Remaintimes", args, "_id=" + rowId, null) > 0;
	}
	
	/**
	 * Update data
	 */
	public boolean updateUseRecord(long rowId, String _date, 
									long _nFrequency, long _nStrength,
									long _nSec,	long nYear, long nMonth, long nDay, 
									long nWeek) 
	{
		ContentValues args = new ContentValues();

		args.put("_useDate", _date);
		args.put("_usenFrequency", _nFrequency);
		args.put("_useStrength", _nStrength);
		args.put("_usenTimePeriod", _nSec);		
		args.put("_usenDateYear", nYear);
		args.put("_usenDateMonth", nMonth);
		args.put("_usenDateDay", nDay);
		args.put("_usenDateWeek", nWeek);
		
		return db.update("TensRecord", args, "_id=" + rowId, null) > 0;
	}
	
	/**
	 * Return how many seconds Tens was used from nStartDate to nEndDate
	 * @param nStartDate The day you want to start
	 * @param nEndDate The day you want to end
	 * @return Cursor with the summed seconds
	 */
	public Cursor sumUsedTimeBetween(String nStartDate, String nEndDate)
	{
		// The sum is aliased back to _usenTimePeriod so callers read it under the usual column
		// name. Without GROUP BY there is exactly one row, and _useDate comes from one of the
		// matching rows. When nothing matches, the sum is NULL.
		return db.query("TensRecord",
						new String[] { 
								"sum(_usenTimePeriod)_usenTimePeriod",
								"_useDate"},
						"_useDate BETWEEN date(?) AND date(?)",
						new String[] { nStartDate, nEndDate },
						null,
						null,
						null);	
	}
	
	/**
	 * Database Close
	 */
	public void close() 
	{
		// Closing the helper closes the database obtained in open().
		helper.close();
	}
	
	/**
	 * Check if the Remaintimes table holds at most one row
	 */
	public boolean isRemaintimesLow() 
	{
		Cursor cursor = db.query("Remaintimes", null, null, null,
				null, null, null);

		// Returns true for an empty table as well as for a single row.
		if (cursor.getCount() <= 1)
			return true;
		else
			return false;
	}
	
	/**
	 * Get Remaintimes from database
	 */
	public int getRemaintimes() 
	{
		Cursor cursor = db.query("Remaintimes", null, null,
								 null, null, null, null);
		int remaintimes = 0;
		
		// Only the first row is read. An empty table yields 0.
		if (cursor.moveToFirst()) {
			remaintimes = cursor.getInt(cursor.getColumnIndex("_Remaintimes"));
		}
		
		return remaintimes;
	}

	/**
	 * Method for Query data from buy table
	 */
	public Cursor queryBuyRecords() 
	{
		// The caller owns the returned cursor and must close it.
		Cursor cursor = db.query("BuyUseTimesRecord",null, null, null, null, null, null);
		
		return cursor;
	}
}
