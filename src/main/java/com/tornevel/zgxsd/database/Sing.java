package com.tornevel.zgxsd.database;

import android.net.Uri;

/**
 * Contract for the song tables. It only holds constants and is never instantiated.
 */
public class Sing {
	/**
	 * Must stay equal to Segment.AUTHORITY, because ZgxsdProvider registers its song patterns
	 * under Segment.AUTHORITY.
	 */
	public static final String AUTHORITY = "com.tornevel.zgxsd.Segment";
	
	// Disabling default constructor
	private Sing() {}
	
	// Selected songs
	public static final class SelectedSong {
		/**
		 * The URI is scheme plus AUTHORITY plus the path below.
		 */
		private static final String SCHEME = "content://";
		/**
		 * Without its leading slash this must equal SELECTED_SONG_BASE_PATH in ZgxsdProvider. In
		 * the song tables aid is INTEGER, unlike the VARCHAR aid of the segment tables.
		 */
		private static final String PATH_SELECTED_SONGS = "/selected_songs";
		
		/**
		 * The content URI for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY +
				PATH_SELECTED_SONGS);
		
		/**
		 * The table name offered by this provider
		 */
		public static final String TABLE_NAME = "selected_songs";
		
		/**
		 * Column 1 of the table "selected_songs" (type:INTEGER) 
		 */
		public static final String COLUMN_ID = "id";
		
		/**
		 * Column 2 of the table "selected_songs" (type:INTEGER)
		 */
		public static final String COLUMN_AID = "aid";
		
		/**
		 * Column 3 of the table "selected_songs" (type:VARCHAR)
		 */
		public static final String COLUMN_CHILD = "child";
		
		/**
		 * Column 4 of the table "selected_songs" (type:VARCHAR)
		 */
		public static final String COLUMN_ICON = "icon";
		
		/**
		 * Column 5 of the table "selected_songs" (type:VARCHAR)
		 */
		public static final String COLUMN_SONG = "song";
		
		/**
		 * Column 6 of the table "selected_songs" (type:INTEGER)
		 */
		public static final String COLUMN_AGE = "age";
		
		/**
		 * Column 7 of the table "selected_songs" (type:VARCHAR)
		 */
		public static final String COLUMN_ACCOMPANIMENT_PATH = "accompaniment_path";
		
		/**
		 * Column 8 of the table "selected_songs" (type:VARCHAR)
		 */
		public static final String COLUMN_LYRIC_PATH = "lyric_path";
		
		// Disabling default constructor
		private SelectedSong() {}
	}
	
	// Saved song of user
	public static final class SavedSong {
		/**
		 * Built the same way as SelectedSong.CONTENT_URI, from the shared authority.
		 */
		private static final String SCHEME = "content://";
		/**
		 * Without its leading slash this must equal SAVED_SONG_BASE_PATH in ZgxsdProvider. The
		 * headset column below exists only after onCreate or onUpgrade in ZgxsdOpenHelper.
		 */
		private static final String PATH_SAVED_SONGS = "/saved_songs";
		
		/**
		 * The content URI for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY +
				PATH_SAVED_SONGS);
		
		/**
		 * The table name offered by this provider
		 */
		public static final String TABLE_NAME = "saved_songs";
		
		/**
		 * Column 1 of the table "saved_songs" (type:INTEGER) 
		 */
		public static final String COLUMN_ID = "id";
		
		/**
		 * Column 2 of the table "saved_songs" (type:INTEGER)
		 */
		public static final String COLUMN_AID = "aid";
		
		/**
		 * Column 3 of the table "saved_songs" (type:VARCHAR)
		 */
		public static final String COLUMN_CHILD = "child";
		
		/**
		 * Column 4 of the table "saved_songs" (type:VARCHAR)
		 */
		public static final String COLUMN_ICON = "icon";
		
		/**
		 * Column 5 of the table "saved_songs" (type:VARCHAR)
		 */
		public static final String COLUMN_SONG = "song";
		
		/**
		 * Column 6 of the table "saved_songs" (type:INTEGER)
		 */
		public static final String COLUMN_AGE = "age";
		
		/**
		 * Column 7 of the table "saved_songs" (type:INTEGER)
		 */
		public static final String COLUMN_DURATION = "duration";
		
		/**
		 * Column 8 of the table "saved_songs" (type:INTEGER)
		 */
		public static final String COLUMN_DATE = "date";
		
		/**
		 * Column 9 of the table "saved_songs" (type:VARCHAR)
		 */
		public static final String COLUMN_RECORD_PATH = "record_path";
		
		/**
		 * Column 10 of the table "saved_songs" (type:VARCHAR)
		 */
		public static final String COLUMN_LYRIC_PATH = "lyric_path";
		
		/**
		 * Column 11 of the table "saved_songs" (type:VARCHAR)
		 */
		public static final String COLUMN_TITLE = "title";
		
		/**
		 * Column 12 of the table "saved_songs" (type:INTEGER)
		 */
		public static final String COLUMN_HEADSET = "headset";
		
		// disabling default constructor
		private SavedSong() {}
	}
}
