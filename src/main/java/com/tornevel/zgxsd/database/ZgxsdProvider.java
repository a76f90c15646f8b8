/*
 * Exposes the four tables of zgxsd.db through a ContentResolver, using a static UriMatcher to map
 * each content URI to its table. Each table is registered twice: once with a plain path for the
 * whole table and once with a path ending in a number for one row by id. query, insert and delete
 * switch on the matched code, obtain the database through ZgxsdOpenHelper and pass the caller's
 * selection straight to SQLite. A URI that matches no pattern handled by the switch throws
 * IllegalArgumentException.
 */
package com.tornevel.zgxsd.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ZgxsdProvider extends ContentProvider {
	
	/**
	 * An unregistered URI yields NO_MATCH, which sends every switch below to its default branch.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	private static final int SELECTED_SEGMENTS = 1;
	private static final int SELECTED_SEGMENT_ID = 2;
	private static final String SELECTED_SEGMENT_BASE_PATH = "selected_segments";
	
	private static final int SAVED_RECORDS = 3;
	private static final int SAVED_RECORD_ID = 4;
	private static final String SAVED_RECORD_BASE_PATH = "saved_records";
	
	private static final int SELECTED_SONGS = 5;
	private static final int SELECTED_SONG_ID = 6;
	private static final String SELECTED_SONG_BASE_PATH = "selected_songs";
	
	private static final int SAVED_SONGS = 7;
	private static final int SAVED_SONG_ID = 8;
	private static final String SAVED_SONG_BASE_PATH = "saved_songs";
	
	// initialize the URIMatcher container
	static {
		// All paths are registered under Segment.AUTHORITY. The Sing URIs match only because
		// Sing.AUTHORITY holds the same string, so the two constants must stay equal.
		sUriMatcher.addURI(Segment.AUTHORITY, SELECTED_SEGMENT_BASE_PATH, SELECTED_SEGMENTS);
		// "#" matches a single numeric path segment, so selected_segments/12 maps to
		// SELECTED_SEGMENT_ID while selected_segments/abc matches nothing.
		sUriMatcher.addURI(Segment.AUTHORITY, SELECTED_SEGMENT_BASE_PATH + "/#", SELECTED_SEGMENT_ID);
		
		sUriMatcher.addURI(Segment.AUTHORITY, SAVED_RECORD_BASE_PATH, SAVED_RECORDS);
		sUriMatcher.addURI(Segment.AUTHORITY, SAVED_RECORD_BASE_PATH + "/#", SAVED_RECORD_ID);
		
		sUriMatcher.addURI(Segment.AUTHORITY, SELECTED_SONG_BASE_PATH, SELECTED_SONGS);
		sUriMatcher.addURI(Segment.AUTHORITY, SELECTED_SONG_BASE_PATH + "/#", SELECTED_SONG_ID);
		
		sUriMatcher.addURI(Segment.AUTHORITY, SAVED_SONG_BASE_PATH, SAVED_SONGS);
		sUriMatcher.addURI(Segment.AUTHORITY, SAVED_SONG_BASE_PATH + "/#", SAVED_SONG_ID);
	}
	
	private ZgxsdOpenHelper mOpenHelper;
	
	@Override
	public boolean onCreate() {
		// Only constructs the helper; the database file is opened or created later, on the first
		// getReadableDatabase or getWritableDatabase call in query, insert or delete.
		mOpenHelper = new ZgxsdOpenHelper(this.getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor;
		
		switch(sUriMatcher.match(uri)) {
			case SELECTED_SEGMENTS: 
				cursor = db.query(Segment.SelectedSegment.TABLE_NAME, projection, selection, 
						selectionArgs, null, null, sortOrder);
				break;
			// The number in the path chooses the row by its id, besides any selection.
			case SELECTED_SEGMENT_ID:
				// For example, saved_records/7 with selection "aid=?" and args {"3"} becomes the
				// clause "(aid=?) AND (id=?)" with args {"3", "7"}; with no selection the clause
				// is just "id=?".
				cursor = db.query(Segment.SelectedSegment.TABLE_NAME, projection, DatabaseUtils.concatenateWhere(selection, "id=?"), 
						DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }), null, null, sortOrder);
				break;
			case SAVED_RECORDS:
				cursor = db.query(Segment.SavedRecord.TABLE_NAME, projection, selection, 
						selectionArgs, null, null, sortOrder);
				break;
			case SAVED_RECORD_ID:
				cursor = db.query(Segment.SavedRecord.TABLE_NAME, projection, DatabaseUtils.concatenateWhere(selection, "id=?"), 
						DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }), null, null, sortOrder);
				break;
			case SELECTED_SONGS:
				cursor = db.query(Sing.SelectedSong.TABLE_NAME, projection, selection, 
						selectionArgs, null, null, sortOrder);
				break;
			case SELECTED_SONG_ID:
				cursor = db.query(Sing.SelectedSong.TABLE_NAME, projection, DatabaseUtils.concatenateWhere(selection, "id=?"), 
						DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }), null, null, sortOrder);
				break;
			case SAVED_SONGS:
				cursor = db.query(Sing.SavedSong.TABLE_NAME, projection, selection, 
						selectionArgs, null, null, sortOrder);
				break;
			case SAVED_SONG_ID:
				cursor = db.query(Sing.SavedSong.TABLE_NAME, projection, DatabaseUtils.concatenateWhere(selection, "id=?"), 
						DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }), null, null, sortOrder);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI:" + uri);
		}
		
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Uri insertedUri;
		long id;
		
		switch(sUriMatcher.match(uri)) {
			case SELECTED_SEGMENTS:
				// db.insert returns the new row id, or -1 when SQLite rejects the row, for example
				// because a NOT NULL column is missing.
				id = db.insert(Segment.SelectedSegment.TABLE_NAME, null, values);
				// The returned Uri carries only the base path and id, such as selected_segments/5,
				// with no content scheme or authority.
				insertedUri = Uri.parse(SELECTED_SEGMENT_BASE_PATH + "/" + id);
				break;
			case SAVED_RECORDS:
				id = db.insert(Segment.SavedRecord.TABLE_NAME, null, values);
				insertedUri = Uri.parse(SAVED_RECORD_BASE_PATH + "/" + id);
				break;
			case SELECTED_SONGS:
				id = db.insert(Sing.SelectedSong.TABLE_NAME, null, values);
				insertedUri = Uri.parse(SELECTED_SONG_BASE_PATH + "/" + id);
				break;
			case SAVED_SONGS:
				id = db.insert(Sing.SavedSong.TABLE_NAME, null, values);
				insertedUri = Uri.parse(SAVED_SONG_BASE_PATH + "/" + id);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI:" + uri);
		}
		
		return insertedUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		
		// Only the four whole-table codes are handled, so an id URI such as saved_songs/4 reaches
		// default and throws. Rows are deleted by selection instead, as the helpers do with their
		// aid and id clauses.
		switch(sUriMatcher.match(uri)) {
			case SELECTED_SEGMENTS:
				count = db.delete(Segment.SelectedSegment.TABLE_NAME, selection, selectionArgs);
				break;
			case SAVED_RECORDS:
				count = db.delete(Segment.SavedRecord.TABLE_NAME, selection, selectionArgs);
				break;
			case SELECTED_SONGS:
				count = db.delete(Sing.SelectedSong.TABLE_NAME, selection, selectionArgs);
				break;
			case SAVED_SONGS:
				count = db.delete(Sing.SavedSong.TABLE_NAME, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI:" + uri);
		}
		
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Writes nothing and reports zero rows changed for every URI.
		return 0;
	}

}
