package com.tornevel.zgxsd.database;

import android.net.Uri;

/**
 * Contract for the dub tables: content URIs, table names and column names. It only holds constants
 * and is never instantiated.
 */
public final class Segment {
	/**
	 * ZgxsdProvider registers every URI pattern under this authority, and Sing.AUTHORITY must stay
	 * equal to it, so one provider serves all four tables.
	 */
	public static final String AUTHORITY = "com.tornevel.zgxsd.Segment";
	
	// disabling default constructor
	private Segment() {}
	
	// Selected dub segments
	public static final class SelectedSegment {
		/**
		 * The scheme plus AUTHORITY plus the path below gives the URI that ZgxsdProvider matches.
		 */
		private static final String SCHEME = "content://";
		/**
		 * Without its leading slash this must equal SELECTED_SEGMENT_BASE_PATH in ZgxsdProvider.
		 * Otherwise every call through CONTENT_URI throws IllegalArgumentException.
		 */
		private static final String PATH_SELECTED_SEGMENTS = "/selected_segments";
		
		/**
		 * The content URI for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY +
				PATH_SELECTED_SEGMENTS);
		
		/**
		 * The table name offered by this provider
		 */
		public static final String TABLE_NAME = "selected_segment";
		
		/**
		 * Column 1 of the table "selected_segment" (type:INTEGER) 
		 */
		public static final String COLUMN_ID = "id";
		
		/**
		 * Column 2 of the table "selected_segment" (type:VARCHAR)
		 */
		public static final String COLUMN_AID = "aid";
		
		/**
		 * Column 3 of the table "selected_segment" (type:VARCHAR)
		 */
		public static final String COLUMN_FILMNAME = "filmname";
		
		/**
		 * Column 4 of the table "selected_segment" (type:VARCHAR)
		 */
		public static final String COLUMN_SEGMENT = "segment";
		
		/**
		 * Column 5 of the table "selected_segment" (type:VARCHAR)
		 */
		public static final String COLUMN_ORGANFILE = "organfile";
		
		/**
		 * Column 6 of the table "selected_segment" (type:VARCHAR)
		 */
		public static final String COLUMN_ORGANFILETYPE = "organfiletype";
		
		/**
		 * Column 7 of the table "selected_segment" (type:VARCHAR)
		 */
		public static final String COLUMN_ACCOMPANY_TYPE = "accompany_type";
		
		/**
		 * Column 8 of the table "selected_segment" (type:VARCHAR)
		 */
		public static final String COLUMN_SEGMENT_PATH = "segment_path";
		
		/**
		 * Column 9 of the table "selected_segment" (type:VARCHAR)
		 */
		public static final String COLUMN_CONTENTPIC = "contentpic";
		
		// disabling default constructor
		private SelectedSegment() {}
	}
	
	// Saved voice of user
	public static final class SavedRecord {
		/**
		 * The URI is built the same way as for SelectedSegment, from the same authority.
		 */
		private static final String SCHEME = "content://";
		/**
		 * Without its leading slash this must equal SAVED_RECORD_BASE_PATH in ZgxsdProvider.
		 * Column names below must match the saved_record table created in ZgxsdOpenHelper.
		 */
		private static final String PATH_SAVED_RECORDS = "/saved_records";
		
		/**
		 * The content URI for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY +
				PATH_SAVED_RECORDS);
		
		/**
		 * The table name offered by this provider
		 */
		public static final String TABLE_NAME = "saved_record";
		
		/**
		 * Column 1 of the table "saved_record" (type:INTEGER) 
		 */
		public static final String COLUMN_ID = "id";
		
		/**
		 * Column 2 of the table "saved_record" (type:VARCHAR)
		 */
		public static final String COLUMN_AID = "aid";
		
		/**
		 * Column 3 of the table "saved_record" (type:VARCHAR)
		 */
		public static final String COLUMN_FILMNAME = "filmname";
		
		/**
		 * Column 4 of the table "saved_record" (type:VARCHAR)
		 */
		public static final String COLUMN_SEGMENT = "segment";
		
		/**
		 * Column 5 of the table "saved_record" (type:INTEGER)
		 */
		public static final String COLUMN_DURATION = "duration";
		
		/**
		 * Column 6 of the table "saved_record" (type:INTEGER)
		 */
		public static final String COLUMN_SAVED_DATE = "saved_date";
		
		/**
		 * Column 7 of the table "saved_record" (type:VARCHAR)
		 */
		public static final String COLUMN_RECORD_PATH = "record_path";
		
		/**
		 * Column 8 of the table "saved_record" (type:VARCHAR)
		 */
		public static final String COLUMN_CONTENTPIC = "contentpic";
		
		/**
		 * Column 9 of the table "saved_record" (type:VARCHAR)
		 */
		public static final String COLUMN_USERIMAGE = "userimage";
		
		/**
		 * Column 10 of the table "saved_record" (type:VARCHAR)
		 */
		public static final String COLUMN_TITLE = "title";
		
		// disabling default constructor
		private SavedRecord() {}
	}
}
