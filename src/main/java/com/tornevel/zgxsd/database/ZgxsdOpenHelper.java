/*
 * Creates and versions zgxsd.db, the SQLite file behind the content provider, which holds four
 * tables: selected dub segments, saved voice records, selected songs and saved songs. On the first
 * request for a readable or writable database, Android's SQLiteOpenHelper calls onCreate if the
 * file does not exist yet, or onUpgrade if its stored version is lower than ZGXSD_DB_VERSION.
 */
package com.tornevel.zgxsd.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ZgxsdOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes existing installs run onUpgrade on their next open. Fresh installs
	 * run only onCreate and skip onUpgrade entirely.
	 */
	private static final int ZGXSD_DB_VERSION = 2;
	private static final String ZGXSD_DB_NAME = "zgxsd.db"; 
	
	public ZgxsdOpenHelper(Context context) {
		super(context, ZGXSD_DB_NAME, null, ZGXSD_DB_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is NOT NULL, so an insert that omits a value or passes null is rejected.
		// SQLite fills id through AUTOINCREMENT, and the helpers never set it.
		db.execSQL("CREATE TABLE selected_segment(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"aid VARCHAR(45)  NOT NULL," +
				"filmname VARCHAR(45) NOT NULL," +
				"segment VARCHAR(45) NOT NULL," +
				"organfile VARCHAR(45) NOT NULL," +
				"organfiletype VARCHAR(45) NOT NULL," +
				"accompany_type VARCHAR(45) NOT NULL," +
				"segment_path VARCHAR(200) NOT NULL," +
				"contentpic VARCHAR(200) NOT NULL);");
		
		db.execSQL("CREATE TABLE saved_record(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"aid VARCHAR(45) NOT NULL," +
				"filmname VARCHAR(45) NOT NULL," +
				"segment VARCHAR(45) NOT NULL," +
				"duration INTEGER NOT NULL," +
				"saved_date INTEGER NOT NULL," +
				"record_path VARCHAR(200) NOT NULL," +
				"contentpic VARCHAR(200) NOT NULL," +
				"userimage VARCHAR(200) NOT NULL," +
				"title VARCHAR(45) NOT NULL);");
		
		db.execSQL("CREATE TABLE selected_songs(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"aid INTEGER NOT NULL," +
				"child VARCHAR(45) NOT NULL," +
				"icon VARCHAR(200) NOT NULL," +
				"song VARCHAR(45) NOT NULL," +
				"age INTEGER NOT NULL," +
				"accompaniment_path VARCHAR(200) NOT NULL," +
				"lyric_path VARCHAR(200) NOT NULL);");
		
		db.execSQL("CREATE TABLE saved_songs(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"aid INTEGER NOT NULL," +
				"child VARCHAR(45) NOT NULL," +
				"icon VARCHAR(200) NOT NULL," +
				"song VARCHAR(45) NOT NULL," +
				"age INTEGER NOT NULL," +
				"duration INTEGER NOT NULL," +
				"date INTEGER NOT NULL," +
				"record_path VARCHAR(200) NOT NULL," +
				"lyric_path VARCHAR(200) NOT NULL," +
				"title VARCHAR(45) NOT NULL," +
				"headset INTEGER NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("Zgxsd", "database onUpgrade");
		// Adds headset to saved_songs as a plain INTEGER with no NOT NULL, unlike the onCreate
		// schema, so rows saved before the upgrade hold null in that column.
		db.execSQL("ALTER TABLE " + Sing.SavedSong.TABLE_NAME + " ADD COLUMN " + 
				Sing.SavedSong.COLUMN_HEADSET + " INTEGER;");
	}

}
