/*
 * Wraps a local SQLite database with an earnings table and a per-account key/value config table.
 * The constructor opens it writable, creating or upgrading the schema, and precompiles four
 * insert/update statements. Each of those statements is reused by rebinding its parameters on
 * every call. Neither table has a unique key, so existsAffiliateData followed by either insert or
 * update is how a single row per account, channel and date is kept. An instance holds the open
 * connection until close() is called, after which the compiled statements can no longer run.
 */
package de.norvaza.androidaffiliateoverview_light.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class DataBaseFactory {
	
	static private final String DATABASE_NAME = "aao.db";
    /**
     * Raising this number makes the helper call onUpgrade on existing installs.
     */
    static private final int DATABASE_VERSION = 2;
    static private final String TABLE_NAME_AFFILIATEDATA = "data";
    static private final String TABLE_NAME_AFFILIATECONFIG = "config";
    
    /**
     * Placeholder order here fixes the bind indexes used in insertAffiliateData.
     */
    private static final String INSERT_AFFILIATEDATA = "INSERT INTO "
			+ TABLE_NAME_AFFILIATEDATA
			+ "(accountname, channel, earningdate, pageimpressions, clicks, ecpm, ctr, earnings) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    
    private static final String INSERT_AFFILIATECONFIG = "INSERT INTO "
			+ TABLE_NAME_AFFILIATECONFIG
			+ "(accountname, configname, configvalue) "
			+ "VALUES (?, ?, ?)";
    
    /**
     * The SET values take indexes 1 to 5 and the WHERE keys take 6 to 8, matching the binds in
     * updateAffiliateData.
     */
    private static final String UPDATE_AFFILIATEDATA = "UPDATE "
			+ TABLE_NAME_AFFILIATEDATA 
			+ " SET pageimpressions = ?, clicks = ?, ecpm = ?, ctr = ?, earnings = ?" 
			+ " WHERE accountname = ?"
			+ " AND channel = ?"
			+ " AND earningdate = ?";
    
    /**
     * configvalue is bound at index 1, ahead of the two WHERE keys.
     */
    private static final String UPDATE_AFFILIATECONFIG = "UPDATE "
			+ TABLE_NAME_AFFILIATECONFIG 
			+ " SET configvalue = ?" 
			+ " WHERE accountname = ?"
			+ " AND configname = ?";
	
    private SQLiteDatabase db;
    private SQLiteStatement insertAffiliateDataStmt;
    private SQLiteStatement updateAffiliateDataStmt;
    private SQLiteStatement insertAffiliateConfigStmt;
    private SQLiteStatement updateAffiliateConfigStmt;
    
    /**
     * getWritableDatabase runs onCreate or onUpgrade when needed, so statements are compiled only
     * after the schema exists.
     */
    public DataBaseFactory(Context context) {
        OpenHelper openHelper = new OpenHelper(context);
        db = openHelper.getWritableDatabase();
        insertAffiliateDataStmt = db.compileStatement(INSERT_AFFILIATEDATA);
        updateAffiliateDataStmt = db.compileStatement(UPDATE_AFFILIATEDATA);
        insertAffiliateConfigStmt = db.compileStatement(INSERT_AFFILIATECONFIG);
        updateAffiliateConfigStmt = db.compileStatement(UPDATE_AFFILIATECONFIG);
    }

    private static class OpenHelper extends SQLiteOpenHelper {
    	OpenHelper(Context context) {
        	super(context, DATABASE_NAME, null, DATABASE_VERSION);
        	try {
				// Blocks the constructing thread for one second on every DataBaseFactory creation.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
        
        @Override
		public void onCreate(SQLiteDatabase db) {
            // id INTEGER PRIMARY KEY is SQLite's rowid alias, and it is what executeInsert
            // returns. earningdate is kept as text, so the date() calls in queries need the
            // yyyy-MM-dd form.
            db.execSQL("CREATE TABLE " + TABLE_NAME_AFFILIATEDATA + " (id INTEGER PRIMARY KEY, "
            		+ "accountname TEXT, channel TEXT, earningdate TEXT, "
            		+ "pageimpressions INTEGER, clicks INTEGER, ecpm REAL, "
            		+ "ctr REAL, earnings REAL)");
            
            db.execSQL("CREATE TABLE " + TABLE_NAME_AFFILIATECONFIG + " (id INTEGER PRIMARY KEY, "
            		+ "accountname TEXT, configname TEXT, configvalue TEXT)");
        }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		    // Coming from version 1, stored earnings are dropped before onCreate builds the tables
		    // again.
		    if(oldVersion < 2) {
		    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_AFFILIATEDATA);
		    }
		    onCreate(db);
		}
    }
    
    /**
     * Returns the new row id, or -1 if the insert fails. Repeated calls with the same account and
     * name add duplicate rows.
     */
    public long insertAffiliateConfig(String accountName, String configName, String configValue){
    	insertAffiliateConfigStmt.bindString(1, accountName);
    	insertAffiliateConfigStmt.bindString(2, configName);
    	insertAffiliateConfigStmt.bindString(3, configValue);
        return insertAffiliateConfigStmt.executeInsert();
    }
    

    /**
     * Changes every row matching account and name. If none exists, nothing is written, so a first
     * value has to go through insertAffiliateConfig.
     */
    public void updateAffiliateConfig(String accountName, String configName, String configValue){
    	updateAffiliateConfigStmt.bindString(1, configValue);
    	updateAffiliateConfigStmt.bindString(2, accountName);
    	updateAffiliateConfigStmt.bindString(3, configName);
    	updateAffiliateConfigStmt.execute();
    }
    
    public String getAffiliateConfigValue(String accountName, String configName) {
		String ret = null;
		// String.valueOf turns a null argument into the text "null", which then matches only that
		// literal.
		Cursor cursor = db.query(TABLE_NAME_AFFILIATECONFIG, new String[] { 
				"configvalue"
				}, "accountname = ? AND configname = ?",
				new String[] { String.valueOf(accountName), String.valueOf(configName) }, null, null, null, null);
		// Returns the first matching value, or null when no row matches.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ret = cursor.getString(0);
			}
			cursor.close();
		}
		return ret;
	}
    
    public long insertAffiliateData(String accountname, String channel, String earningdate, 
    		int pageImpressions, int clicks, double ecpm, double ctr, double earnings){
    	insertAffiliateDataStmt.bindString(1, accountname);
    	insertAffiliateDataStmt.bindString(2, channel);
    	insertAffiliateDataStmt.bindString(3, earningdate);
    	insertAffiliateDataStmt.bindLong(4, pageImpressions);
    	insertAffiliateDataStmt.bindLong(5, clicks);
    	insertAffiliateDataStmt.bindDouble(6, ecpm);
    	insertAffiliateDataStmt.bindDouble(7, ctr);
    	insertAffiliateDataStmt.bindDouble(8, earnings);
        return insertAffiliateDataStmt.executeInsert();
    }
    

    /**
     * Rewrites the counts and rates of matching rows. With no match it silently does nothing.
     */
    public void updateAffiliateData(String accountname, String channel, String earningdate, 
    		int pageImpressions, int clicks, double ecpm, double ctr, double earnings){
    	updateAffiliateDataStmt.bindLong(1, pageImpressions);
    	updateAffiliateDataStmt.bindLong(2, clicks);
    	updateAffiliateDataStmt.bindDouble(3, ecpm);
    	updateAffiliateDataStmt.bindDouble(4, ctr);
    	updateAffiliateDataStmt.bindDouble(5, earnings);
    	updateAffiliateDataStmt.bindString(6, accountname);
    	updateAffiliateDataStmt.bindString(7, channel);
    	updateAffiliateDataStmt.bindString(8, earningdate);
    	updateAffiliateDataStmt.execute();
    }
    
    /**
     * Renames the account in both tables so that its config and data stay linked under the new
     * name.
     */
    public void updateAccountName(String oldValue, String newValue) {
    	db.execSQL("UPDATE "
				+ TABLE_NAME_AFFILIATEDATA 
				+ " SET accountname = ?" 
				+ " WHERE accountname = ?",
				new Object[] { String.valueOf(newValue), String.valueOf(oldValue) });
    	
    	db.execSQL("UPDATE "
				+ TABLE_NAME_AFFILIATECONFIG 
				+ " SET accountname = ?" 
				+ " WHERE accountname = ?",
				new Object[] { String.valueOf(newValue), String.valueOf(oldValue) });
    }
    
    public String[] getTotal() {
		String date = "";
    	String total = "";
		// An aggregate query always returns exactly one row. On an empty table both columns are
		// SQL NULL, so getString yields null for each. The result is ordered as earliest date
		// first, then the total earnings as text.
		Cursor cursor = db.query(TABLE_NAME_AFFILIATEDATA, new String[] {"sum(earnings), min(date(earningdate))" }, null, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			total = cursor.getString(0);
			date = cursor.getString(1);
			cursor.close();
		}
		return new String[]{date, total };
	}
    
    public boolean existsAffiliateData(String accountname, String channel, String earningdate) {
		boolean ret = false;
		// count(*) always yields one row, so moveToFirst cannot leave the cursor empty.
		Cursor cursor = db.query(TABLE_NAME_AFFILIATEDATA, new String[] { 
				"count(*)"
				}, "accountname = ? AND channel = ? AND earningdate = ?",
				new String[] { String.valueOf(accountname), String.valueOf(channel), String.valueOf(earningdate) },
				null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			if(cursor.getInt(0) > 0) {
				ret = true;
			}			
			cursor.close();
		}
		return ret;
	}
    
    /**
     * Clears only earnings; config rows are kept.
     */
    public void deleteAll(){
    	db.delete(TABLE_NAME_AFFILIATEDATA, null, null);
    }
    
    public void close(){
    	db.close();
    }
    
    
    
    public List<AffiliateData> selectAllAffiliateData(){
    	
    	List<AffiliateData> list = new ArrayList<AffiliateData>();
        // Rows come newest date first. The column order here means earnings is read from index 3
        // but passed as the last constructor argument.
        Cursor cursor = db.query(TABLE_NAME_AFFILIATEDATA, new String[] { "accountname", "channel", "earningdate", "earnings", "pageimpressions", "clicks"}, null, null, null, null, "date(earningdate) desc");        
        // An empty table makes moveToFirst false and returns an empty list.
        if (cursor.moveToFirst()){
            do {
                list.add(new AffiliateData(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getInt(4),cursor.getInt(5),cursor.getDouble(3)));
            } while(cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
        
    }
}
