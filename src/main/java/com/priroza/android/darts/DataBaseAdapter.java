/*
 * Wraps one SQLite table of per-player darts statistics, with methods to create, reset, delete,
 * fetch and update rows, plus ranking queries for leaderboards and medals. A caller constructs the
 * adapter with a Context, calls open to get a writable database through the nested
 * SQLiteOpenHelper, runs its queries, then calls close; every query method relies on the handle
 * that open stores. Rows are addressed by the autoincrement _id. Column order is fixed by
 * ALL_FIELDS, which fetchStats and fetchMedals index by position. Most update methods write a
 * single column, while updatePlayerStats rewrites every stat column at once.
 */
package com.priroza.android.darts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class DataBaseAdapter {
	// key values to access information in table
	public static final String KEY_ROWID = "_id";
	/**
	 * These column names are shared by the CREATE statement, ALL_FIELDS and every ContentValues
	 * put, so renaming one changes the schema everywhere.
	 */
	public static final String KEY_PLAYER_NAME = "PLAYER_NAME";
	public static final String KEY_OVERALL_AVERAGE = "OVERALL_AVERAGE";
	public static final String KEY_OVERALL_180 = "OVERALL_180";
	public static final String KEY_OVERALL_120 = "OVERALL_120";
	public static final String KEY_OVERALL_100 = "OVERALL_100";
	public static final String KEY_OVERALL_60 = "OVERALL_60";
	public static final String KEY_BEST_SET = "BEST_SET";
	public static final String KEY_BEST_LEG = "BEST_LEG";
	public static final String KEY_BEST_FINISH = "BEST_FINISH";
	public static final String KEY_LOW_FINISH = "LOWEST_FINISH";
	public static final String KEY_BEST_SCORE = "BEST_SCORE";
	public static final String KEY_LOW_SCORE = "LOWEST_SCORE";
	public static final String KEY_DARTS_THROWN = "DARTS_THROWN";
	public static final String KEY_DARTS_FINISHED = "DARTS_FOR_CHECKOUT";
	public static final String KEY_LEGS_WON = "LEGS_WON";
	public static final String KEY_GAMES_WON = "GAMES_WON";
	public static final String KEY_GAMES_PLAYED = "GAMES_PLAYED";
	
    public static final String TAG = "DatabaseAdapter";
    private static final String DATABASE_NAME = "dartscorecard_db";
    private static final String DATABASE_TABLE = "stats";
    /**
     * Raising this number makes onUpgrade drop and recreate the table on the next open, which
     * wipes all stored stats.
     */
    private static final int DATABASE_VERSION = 2;
    
    // String for SQL query
    private static final String DATABASE_CREATE = "CREATE TABLE " +
    		DATABASE_TABLE +
    		" (" +
    		KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
    		KEY_PLAYER_NAME + " TEXT NOT NULL, " + 
    		KEY_OVERALL_AVERAGE + " REAL NOT NULL, " +
    		KEY_OVERALL_180 + " INTEGER NOT NULL, " +
    		KEY_OVERALL_120 + " INTEGER NOT NULL, " +
    		KEY_OVERALL_100 + " INTEGER NOT NULL, " +
    		KEY_OVERALL_60 + " INTEGER NOT NULL, " +
    		KEY_BEST_SET + " REAL NOT NULL, " +
    		KEY_BEST_LEG + " REAL NOT NULL, " +
    		KEY_BEST_FINISH + " INTEGER NOT NULL, " +
    		KEY_LOW_FINISH + " INTEGER NOT NULL, " +
    		KEY_BEST_SCORE + " INTEGER NOT NULL, " +
    		KEY_LOW_SCORE + " INTEGER NOT NULL, " +
    		KEY_DARTS_THROWN + " INTEGER NOT NULL, " +
    		KEY_DARTS_FINISHED + " INTEGER NOT NULL, " +
    		KEY_LEGS_WON + " INTEGER NOT NULL, " +
    		KEY_GAMES_WON + " INTEGER NOT NULL, " +
    		KEY_GAMES_PLAYED + " INTEGER NOT NULL" +
    		")";
    
    
    /**
     * Position in this array matters: fetchStats takes an index into it, and fetchMedals skips
     * indices 0 and 1 and treats 10 and 12 as lower-is-better.
     */
    public static final String[] ALL_FIELDS = {
    		KEY_ROWID, KEY_PLAYER_NAME, KEY_OVERALL_AVERAGE,
    		KEY_OVERALL_180, KEY_OVERALL_120, KEY_OVERALL_100,
    		KEY_OVERALL_60, KEY_BEST_SET, KEY_BEST_LEG,
    		KEY_BEST_FINISH, KEY_LOW_FINISH, KEY_BEST_SCORE,
    		KEY_LOW_SCORE, KEY_DARTS_THROWN, KEY_DARTS_FINISHED,
    		KEY_LEGS_WON, KEY_GAMES_WON, KEY_GAMES_PLAYED
    };
    
    // context we were passed - our application
    private final Context mCtx;
    /**
     * This is the object that actually does the hard work
     * of setting up the database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
    	
    	/**
    	 * Kept only so onUpgrade can show a Toast.
    	 */
    	private final Context _ctx;
    	
    	DatabaseHelper(Context context) {
    		super(context, DATABASE_NAME, null, DATABASE_VERSION);
    		_ctx = context;
    	}
    	
    	@Override
    	public void onCreate(SQLiteDatabase db) {
    		// SQLiteOpenHelper calls this only when the database file does not exist yet.
    		db.execSQL(DATABASE_CREATE);
    	}
    	
    	@Override
    	public void onUpgrade(SQLiteDatabase db, int oldVersion,
    			int newVersion) {
    		Log.w(TAG, "Upgrading database from version " + oldVersion 
    				+ " to " + newVersion + ", which will destroy all old data");
    		String msg = "Upgrading database from version " + oldVersion 
    				+ " to " + newVersion + ", which will destroy all old data";
    		Toast.makeText(_ctx, msg, Toast.LENGTH_LONG).show();
    		// There is no migration: the table is dropped and rebuilt empty, so every player and
    		// statistic is lost.
    		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
    		onCreate(db);
    	}
    }
    
    private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	
	/**
    * Constructor - takes the context to allow the database to be
    * opened/created
    * 
    * @param ctx the Context within which to work
    */
   public DataBaseAdapter(Context ctx) {
   	mCtx = ctx;
   }
   /**
    * Open the database. If it cannot be opened, try to create a new
    * instance of the database. If it cannot be created, throw an exception
    * to signal the failure
    * 
    * @return this (self reference, allowing this to be chained in an
    *  initialization call)
    * @throws SQLException if the database could be neither opened or created
    */
   public DataBaseAdapter open() throws SQLException {
   	// A new helper is built on every open; getWritableDatabase creates or upgrades the file as
   	// needed and throws if the database cannot be opened.
   	mDbHelper = new DatabaseHelper(mCtx);
   	mDb = mDbHelper.getWritableDatabase();
   	return this;
   }
   
   public void close() {
   	// Closing the helper closes the database obtained in open, so mDb must not be used again until
   	// open is called once more.
   	mDbHelper.close();
   }
   
	/**
    * Create a new player using the parameters provided. If the player is
    * successfully created return the new rowId for that player, otherwise return
    * a -1 to indicate failure.
    * 
    * @param player the player to be created
    * @return rowId or -1 if failed
    */
   public long createPlayer(DartPlayer player) {
   	
   	ContentValues initialValues = new ContentValues();
   	
   	// The plain lowercased name, the form that fetchPlayerByName and updatePlayerName use.
   	String playername = player.getName().toLowerCase();
   	initialValues.put(KEY_PLAYER_NAME, playername);
   	initialValues.put(KEY_OVERALL_AVERAGE, 0.00);
   	initialValues.put(KEY_OVERALL_180, 0);
   	initialValues.put(KEY_OVERALL_120, 0);
   	initialValues.put(KEY_OVERALL_100, 0);
   	initialValues.put(KEY_OVERALL_60, 0);
   	initialValues.put(KEY_BEST_SET, 0.0);
   	initialValues.put(KEY_BEST_LEG, 0.0);
   	initialValues.put(KEY_BEST_FINISH, 0);
   	// Lowest finish and lowest score start at 171 and 181 rather than 0; clearPlayer resets the
   	// same two columns to 501.
   	initialValues.put(KEY_LOW_FINISH, 171);
   	initialValues.put(KEY_BEST_SCORE, 0);
   	initialValues.put(KEY_LOW_SCORE, 181);
   	initialValues.put(KEY_DARTS_THROWN, 0);
   	initialValues.put(KEY_DARTS_FINISHED, 0);
   	initialValues.put(KEY_LEGS_WON, 0);
   	initialValues.put(KEY_GAMES_WON, 0);
   	initialValues.put(KEY_GAMES_PLAYED, 0);
   	Map<String, String> params = new HashMap<String, String>(); 
 	// The analytics event carries the lowercased name as stored.
 	params.put("PlayerName", player.getName().toLowerCase());
 	FlurryAgent.onEvent("NewPlayerCreated", params);
   	// insert returns the new row id, or -1 when the row could not be written.
   	return mDb.insert(DATABASE_TABLE, null, initialValues);
   }
   /**
    * Delete all player(s) from database table
    */
  
   public boolean deleteAllPlayers() {
	   // True only if at least one row was removed, so an already empty table gives false.
	   return mDb.delete(DATABASE_TABLE, null, null) > 0;
   }
   /**
    * Delete the player with the given rowId
    * 
    * @param rowId id of player to delete
    * @return true if deleted, false otherwise
    */
   public boolean deletePlayer(long rowId) {
   	// Returns false when no row has this id.
   	return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   /**
    * Clears all the player values in the database, except name, but keeps his rowId.
    * This to keep his ranking on the Scoreboards. If we'd delete his complete database
    * entry, the ranking would be based on a 'non-existing' playerId.
    * @param rowId
    * @return
    */
   public boolean clearPlayer(long rowId) {
	   
	   	// Name and _id are left out of the values, so the update keeps them and resets only the
	   	// statistics.
	   	ContentValues initialValues = new ContentValues();
	   	initialValues.put(KEY_OVERALL_AVERAGE, 0.00);
	   	initialValues.put(KEY_OVERALL_180, 0);
	   	initialValues.put(KEY_OVERALL_120, 0);
	   	initialValues.put(KEY_OVERALL_100, 0);
	   	initialValues.put(KEY_OVERALL_60, 0);
	   	initialValues.put(KEY_BEST_SET, 0.0);
	   	initialValues.put(KEY_BEST_LEG, 0.0);
	   	initialValues.put(KEY_BEST_FINISH, 0);
	   	initialValues.put(KEY_LOW_FINISH, 501);
	   	initialValues.put(KEY_BEST_SCORE, 0);
	   	initialValues.put(KEY_LOW_SCORE, 501);
	   	initialValues.put(KEY_DARTS_THROWN, 0);
	   	initialValues.put(KEY_DARTS_FINISHED, 0);
	   	initialValues.put(KEY_LEGS_WON, 0);
	   	initialValues.put(KEY_GAMES_WON, 0);
	   	initialValues.put(KEY_GAMES_PLAYED, 0);

	   	return mDb.update(DATABASE_TABLE, initialValues, KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   /**
    * Return a Cursor over the list of all players in the database
    * 
    * @return Cursor over all players
    */
   public Cursor fetchAllPlayers() {
	   // No selection or ordering is given, and the cursor is returned unpositioned, so callers
	   // must move it before reading.
	   return mDb.query(DATABASE_TABLE, ALL_FIELDS, null, null, null, null, null);
   }
   
   public Cursor fetchFrequentPlayers() {
	   // Selects only id, games played and name, with the most games played first.
	   String query = "select " + 
		KEY_ROWID + ", " + KEY_GAMES_PLAYED + ", " + KEY_PLAYER_NAME +
		" from " + DATABASE_TABLE +	" ORDER BY " + KEY_GAMES_PLAYED + " DESC";
	   
	   Cursor c = mDb.rawQuery(query, null);
	   if (c != null) {
		   // Positions the cursor on the first row so callers can read at once; with no rows it
		   // sits after the last row instead.
		   c.moveToFirst();
	   }
	   return c;
	   
   }
   /**
    * Return a Cursor positioned at the player that matches the given rowId
    * 
    * @param rowId id of player to retrieve
    * @return Cursor positioned to matching player, if found
    * @throws SQLException if player could not be found/retrieved
    */
   public Cursor fetchPlayerById(long rowId) throws SQLException {
   	
	   // Distinct query on the primary key, so at most one row comes back; an unknown id leaves
	   // the cursor after the last row.
	   Cursor mCursor =
	   	mDb.query(true, DATABASE_TABLE, ALL_FIELDS, 
	   			KEY_ROWID + "=" + rowId, null,
	   			null, null, null, null);
	   if (mCursor != null) {
	   	mCursor.moveToFirst();
	   }
	   return mCursor;
   }
   
   /**
    * Return a Cursor positioned at the player that matches the given player_name
    * 
    * @param name name of the player to retrieve
    * @return Cursor positioned to matching player, if found
    * @throws SQLException if player could not be found/retrieved
    */
   public Cursor fetchPlayerByName(String name) throws SQLException {
   	
	   Cursor mCursor =
	   	mDb.query(true, DATABASE_TABLE, ALL_FIELDS, 
	   			KEY_PLAYER_NAME + "=?", new String[] { name.toLowerCase() },
	   			null, null, null, null);
	   if (mCursor != null) {
	   	mCursor.moveToFirst();
	   }
	   return mCursor;
   }
   
   /**
    * Update the player name using the details provided. The player to be updated is 
    * specified using the rowId, and it is altered to use the player name 
    * values passed in
    * 
    * @param rowId id of player to update
    * @param playername new name of the player
    * @return true if the player was successfully updated, false otherwise
    */
   public boolean updatePlayerName(long rowId, String playername) {
   	ContentValues args = new ContentValues();
   	// Stores the lowercased name as given, the same form that createPlayer stores.
   	args.put(KEY_PLAYER_NAME, playername.toLowerCase());
   	return mDb.update(DATABASE_TABLE, args, 
   			KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   /**
    * Update the average as shown in the database
    * @param rowId id of player to update
    * @param average
    * @return true if average updated, false if not
    */
   public boolean updatePlayerAverage(long rowId, double average) {
   	// Each single-column updater follows this pattern: one value goes into ContentValues, the
   	// WHERE clause matches _id, and the result is true only when a row changed.
   	ContentValues args = new ContentValues();
   	args.put(KEY_OVERALL_AVERAGE, average);
   	return mDb.update(DATABASE_TABLE, args,
   			KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   /**
    * Update the number of 180s scored by the player
    * @param rowId id of player to update
    * @param newval new value of the 180s
    * @return true if updated, false if not
    */
   public boolean updatePlayer180(long rowId, int newval) {
   	ContentValues args = new ContentValues();
   	args.put(KEY_OVERALL_180, newval);
   	return mDb.update(DATABASE_TABLE, args,
   			KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   public boolean updatePlayer120(long rowId, int newval) {
	   	ContentValues args = new ContentValues();
	   	args.put(KEY_OVERALL_120, newval);
	   	return mDb.update(DATABASE_TABLE, args,
	   			KEY_ROWID + "=" + rowId, null) > 0;
	   }
   
   public boolean updatePlayer100(long rowId, int newval) {
	   	ContentValues args = new ContentValues();
	   	args.put(KEY_OVERALL_100, newval);
	   	return mDb.update(DATABASE_TABLE, args,
	   			KEY_ROWID + "=" + rowId, null) > 0;
	   }
   
   public boolean updatePlayer60(long rowId, int newval) {
	   	ContentValues args = new ContentValues();
	   	args.put(KEY_OVERALL_60, newval);
	   	return mDb.update(DATABASE_TABLE, args,
	   			KEY_ROWID + "=" + rowId, null) > 0;
	   }
   
   /**
    * Best set and best leg are REAL columns, so these two updaters take a double.
    */
   public boolean updatePlayerBestSet(long rowId, double newval) {
	   ContentValues args = new ContentValues();
	   args.put(KEY_BEST_SET, newval);
	   return mDb.update(DATABASE_TABLE, args, 
			   KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   public boolean updatePlayerBestLeg(long rowId, double newval) {
	   ContentValues args = new ContentValues();
	   args.put(KEY_BEST_LEG, newval);
	   return mDb.update(DATABASE_TABLE, args, 
			   KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   public boolean updatePlayerBestFinish(long rowId, int newval) {
	   ContentValues args = new ContentValues();
	   args.put(KEY_BEST_FINISH, newval);
	   return mDb.update(DATABASE_TABLE, args, 
			   KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   /**
    * Overwrites the stored value unconditionally; newval is not compared with the current lowest
    * finish here.
    */
   public boolean updatePlayerLowFinish(long rowId, int newval) {
	   ContentValues args = new ContentValues();
	   args.put(KEY_LOW_FINISH, newval);
	   return mDb.update(DATABASE_TABLE, args, 
			   KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   public boolean updatePlayerBestScore(long rowId, int newval) {
	   ContentValues args = new ContentValues();
	   args.put(KEY_BEST_SCORE, newval);
	   return mDb.update(DATABASE_TABLE, args, 
			   KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   public boolean updatePlayerLowScore(long rowId, int newval) {
	   ContentValues args = new ContentValues();
	   args.put(KEY_LOW_SCORE, newval);
	   return mDb.update(DATABASE_TABLE, args, 
			   KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   public boolean updatePlayerDartsThrown(long rowId, int newval) {
	   ContentValues args = new ContentValues();
	   args.put(KEY_DARTS_THROWN, newval);
	   return mDb.update(DATABASE_TABLE, args,
			   KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   /**
    * Writes the DARTS_FOR_CHECKOUT column, whose constant is named KEY_DARTS_FINISHED.
    */
   public boolean updatePlayerDartsFinish(long rowId, int newval) {
	   ContentValues args = new ContentValues();
	   args.put(KEY_DARTS_FINISHED, newval);
	   return mDb.update(DATABASE_TABLE, args,
			   KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   public boolean updatePlayerLegsWon(long rowId, int newval) {
	   ContentValues args = new ContentValues();
	   args.put(KEY_LEGS_WON, newval);
	   return mDb.update(DATABASE_TABLE, args,
			   KEY_ROWID + "=" + rowId, null) > 0;
   }

   public boolean updatePlayerGamesWon(long rowId, int newval) {
	   ContentValues args = new ContentValues();
	   args.put(KEY_GAMES_WON, newval);
	   return mDb.update(DATABASE_TABLE, args,
			   KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   /**
    * Games played is also the sort key of fetchFrequentPlayers, so this value changes that
    * ordering.
    */
   public boolean updatePlayerGamesPlayed(long rowId, int newval) {
	   ContentValues args = new ContentValues();
	   args.put(KEY_GAMES_PLAYED, newval);
	   return mDb.update(DATABASE_TABLE, args,
			   KEY_ROWID + "=" + rowId, null) > 0;
   }
   
   /**
    * Overwrites all sixteen stat columns in one update and leaves name and _id untouched; the
    * parameters map in order onto the puts below.
    */
   public boolean updatePlayerStats(long rowId, double avg, int n180, 
		   int n120, int n100, int n60, double set, double leg, int finish, 
		   int low_finish, int hiscore, int lowscore, int ndarts, 
		   int ndartsfinish, int nlegswon, int won, int played) {
	    
	    ContentValues newValues = new ContentValues();
		newValues.put(KEY_OVERALL_AVERAGE, avg);
		newValues.put(KEY_OVERALL_180, n180);
		newValues.put(KEY_OVERALL_120, n120);
		newValues.put(KEY_OVERALL_100, n100);
		newValues.put(KEY_OVERALL_60, n60);
		newValues.put(KEY_BEST_SET, set);
		newValues.put(KEY_BEST_LEG, leg);
		newValues.put(KEY_BEST_FINISH, finish);
		newValues.put(KEY_LOW_FINISH, low_finish);
		newValues.put(KEY_BEST_SCORE, hiscore);
		newValues.put(KEY_LOW_SCORE, lowscore);
		newValues.put(KEY_DARTS_THROWN, ndarts);
		newValues.put(KEY_DARTS_FINISHED, ndartsfinish);
		newValues.put(KEY_LEGS_WON, nlegswon);
		newValues.put(KEY_GAMES_WON, won);
		newValues.put(KEY_GAMES_PLAYED, played);
	    
		// Returns false when no row has this id.
		return mDb.update(DATABASE_TABLE, newValues,
	     	KEY_ROWID + "=" + rowId, null) > 0;
	}
   
   /**
    * Fetch statistics as ordered by the column in the key_column_index. E.g. order by the
    * column OVERALL_AVERAGE. The rows are ordered by decreasing value, or by increasing
    * value if descending is false.
    * 
    * @param key_column_index
    * @return
    */
   public Cursor fetchStats(int key_column_index, boolean descending) {
	   
	   // Each row's RANKING is the count of rows whose value is at least its own, so ties share
	   // the lower rank: averages 60, 50, 50 give ranks 1, 3, 3. key_column_index must be a valid
	   // ALL_FIELDS index, or the array lookup throws.
	   String query = "select "
		   + "(select COUNT(0) from " + DATABASE_TABLE + " t1 where t1."
		   + ALL_FIELDS[key_column_index] + " >= t2." + ALL_FIELDS[key_column_index] + " )"
		   + " as 'RANKING', *" 
		   + " from " + DATABASE_TABLE + " t2 ORDER BY " + ALL_FIELDS[key_column_index] + " DESC";
	   if (!descending) {
		   	// The ascending form counts rows whose value is at most this row's, so the smallest
		   	// value ranks first: 20, 30, 30 give ranks 1, 3, 3.
		   	query = "select "
			   + "(select COUNT(0) from " + DATABASE_TABLE + " t1 where t1."
			   + ALL_FIELDS[key_column_index] + " <= t2." + ALL_FIELDS[key_column_index] + " )"
			   + " as 'RANKING', *" 
			   + " from " + DATABASE_TABLE + " t2 ORDER BY " + ALL_FIELDS[key_column_index] + " ASC";
	   }

	   // Returned unpositioned; the columns are RANKING followed by every table column.
	   return mDb.rawQuery(query, null);
	   
   }
   
   public int[] fetchMedals(long rowId) {
	   // one medal rank (1-3, 0 for none) per stat column, skipping _id and PLAYER_NAME
	   int[] medals = new int[ALL_FIELDS.length - 2];
		// i runs over the sixteen stat columns, indices 2 to 17, and each result is stored at i -
		// 2.
		for (int i=2; i < ALL_FIELDS.length; i++) {
			String query = "select "
				   + "(select COUNT(0) from " + DATABASE_TABLE + " t1 where t1."
				   + ALL_FIELDS[i] + " >= t2." + ALL_FIELDS[i] + " )"
				   + " as 'RANKING', *" 
				   + " from " + DATABASE_TABLE + " t2 ORDER BY " + ALL_FIELDS[i] + " DESC LIMIT 3";
			// lowest finish and lowest score rank best when smallest
			if (i == 10 || i == 12) {
				query = "select "
				   + "(select COUNT(0) from " + DATABASE_TABLE + " t1 where t1."
				   + ALL_FIELDS[i] + " <= t2." + ALL_FIELDS[i] + " )"
				   + " as 'RANKING', *" 
				   + " from " + DATABASE_TABLE + " t2 ORDER BY " + ALL_FIELDS[i] + " ASC LIMIT 3";
			}
			
			Cursor c = mDb.rawQuery(query, null);
			// The medal comes from the row's position in the cursor, not from the RANKING column,
			// so players tied on a value get different medals in the order SQLite returns them.
			int row_index = c.getColumnIndex(KEY_ROWID);
			c.moveToFirst();
			int rank = 1;
			// Example: if rowId is the second row returned, the loop stops with rank 2 and stores
			// it; if rowId is not among the rows, the entry stays 0. An empty table leaves the
			// cursor after the last row, so the loop never runs.
			while (!c.isAfterLast()) {
				if (c.getLong(row_index) == rowId) {
					medals[i - 2] = rank;
					break;
				}
				rank = rank + 1;
				c.moveToNext();
			}
			c.close();
		}
		return medals;
	    
   }
   
}
