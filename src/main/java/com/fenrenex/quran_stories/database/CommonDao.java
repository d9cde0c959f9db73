/*
 * Owns the app's SQLite database. createAndOpenDatabase builds a DatabaseHelper whose schema
 * version is the package versionCode, builds the database on first run and stores the open
 * connection in the static field that all DAOs share. Schema changes are SQL assets named
 * update_N.sql under the database folder. They are applied in ascending N, both when the database
 * is first created and on upgrade.
 */
package com.fenrenex.quran_stories.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommonDao {

	/**
	 * Static, so every DAO instance shares one helper and connection; each call to
	 * createAndOpenDatabase replaces both.
	 */
	protected static DatabaseHelper databaseHelper;
	protected static SQLiteDatabase database;

	protected Context context;
	
	/**
	 * constructor
	 * @param sourceContext
	 */
	public CommonDao(Context sourceContext)
	{  
		this.context = sourceContext;
	}
	
	/**
	 * Create database if it doesn't exist, then open it.
	 * @throws IOException
	 * @throws PackageManager.NameNotFoundException 
	 */
	public void createAndOpenDatabase() throws IOException, PackageManager.NameNotFoundException {
		PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		int packageVersion = pInfo.versionCode;
		// Raising versionCode makes SQLiteOpenHelper call onUpgrade with the old and new codes the
		// next time the database is opened.
		databaseHelper = new DatabaseHelper(context, packageVersion);
		databaseHelper.createDatabase();
		databaseHelper.openDatabase();
	}
	
	/**
	 * Close the database.
	 */
	public static void close() {
		databaseHelper.close();
	}
	
	/**
	 * This class is responsible for handling database.
	 *
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
		
		private static final String DATABASE_NAME = "quran_stories.db";
		
		private static final String DATABASE_SQL_DIR = "database";

		private int latestVersion;
		
		private Context helperContext;
		
		/**
		 * constructor
		 * @param context
		 * @param databaseVersion
		 */
		public DatabaseHelper(Context context, int databaseVersion) {
			super(context, DATABASE_NAME, null, databaseVersion);
			helperContext = context;
			latestVersion = databaseVersion;
		}
		
		/**
		 * A new file gets its tables from initDatabase instead. getWritableDatabase has already
		 * stamped the file with the latest version, so onUpgrade does not also run for it.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			updateDatabase(db, oldVersion, newVersion);
		}
		
		/**
		 * This method is used to update database given old version and new version.
		 * @param database
		 * @param oldVersion
		 * @param newVersion
		 */
		private void updateDatabase (SQLiteDatabase database, int oldVersion, int newVersion) {
			// Example: upgrading from 3 to 5 runs update_4.sql and then update_5.sql. A missing or
			// failing script is only logged, and later scripts still run.
			for (int i = oldVersion+1; i <= newVersion; i++) {
				try {
					applySQLUpdate(database, "update_" + i + ".sql");
				} catch (Exception e) {
					// File may not exist so print exception trace.
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * This method is used to create database , if not exist.
		 */
		public void createDatabase() throws IOException {	
			// The existence check opens the file path directly rather than through the helper, so
			// the check itself creates nothing.
			if(!databaseExists())
				initDatabase(this.getWritableDatabase());
		}
		
		/**
		 * Check if database exists or not
		 * @return
		 */
		private boolean databaseExists() {
			SQLiteDatabase database = null;

			try {
				// check if database exists, opens it if it does
				database = SQLiteDatabase.openDatabase(getDatabasePath() +DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
				database.close();
				return true;
			} catch (SQLiteException e) {
				// database doesn't exist yet.
				return false;
			}
		}
		
		/**
		 * This method is used to initialize database
		 * @param database 
		 */
		private void initDatabase(SQLiteDatabase database) throws IOException {
			updateDatabase(database, 0, latestVersion);
		}
		
		/**
		 * This method is used to apply SQL statements given a file path.
		 * @param database 
		 * @param filePath
		 */
		private void applySQLUpdate(SQLiteDatabase database, String filePath) throws IOException{
			InputStreamReader file = new InputStreamReader(helperContext.getAssets().open(DATABASE_SQL_DIR+"/"+filePath), "UTF-8");

			BufferedReader br = new BufferedReader(file);

			String line;
			String sql = "";

			try {
				// Lines are joined with newlines until one ends with ";", and the gathered text
				// then runs through execSQL. Text after the last such line is never executed.
				while ((line = br.readLine()) != null) { 

					if (!sql.equals("")) // Prepare for a beautiful line break. :D
					{
						sql = sql + "\n";
					}

					sql = sql + line;

					if (line.endsWith(";")) { 

						database.execSQL(sql);	
						sql = "";
					}
				}
			} finally {
				br.close();
			}
		}
		
		@Override
		public synchronized void close()
        {
        	// Closes the shared static connection before the helper's own.
        	if( database != null )
        	    database.close();
            super.close();
        }

		public void openDatabase() {
			database = this.getWritableDatabase();
		}
		
		/**
		 * This method is used to get database path
		 * @return
		 */
		private String getDatabasePath()
		{
			return "/data/data/" + context.getPackageName() + "/databases/";
		}
    }

}
