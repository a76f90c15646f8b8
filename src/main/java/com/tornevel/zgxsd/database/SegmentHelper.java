package com.tornevel.zgxsd.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.tornevel.zgxsd.database.Segment.SelectedSegment;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.model.SavedRecord;

import java.util.ArrayList;

/**
 * Wraps ContentResolver calls for the selected_segment and saved_record tables. It maps their rows
 * to Dub and SavedRecord objects.
 */
public class SegmentHelper {
	private static final String TAG = "Zgxsd.SegmentHelper";
	
	private ContentResolver mContentResolver;
	
	public SegmentHelper(Context context) {
		// Only the resolver is kept. Each call goes through the provider, which opens the database
		// itself.
		mContentResolver = context.getContentResolver();
	}
	
	/**
	 * Queries selected segments from the database
	 * @return segmentList   A ArrayList contains all the selected segments
	 */
	public ArrayList<Dub> querySelectedSegment() {
		ArrayList<Dub> segmentList = new ArrayList<Dub>();  // create container 
		
		// query all records and insert them into segmentList
		Cursor cursor = mContentResolver.query(SelectedSegment.CONTENT_URI,
				null, null, null, "id desc");
		// A null cursor or an empty table gives an empty list, never null. Ordering by "id desc"
		// on the autoincrement key puts the most recently added segment first.
		if(cursor != null && cursor.moveToFirst()) {
			do {
				segmentList.add(convertCursorToDub(cursor));
			} while(cursor.moveToNext());
		}
		if(cursor != null) {
			cursor.close();
		}
		
		return segmentList;
	}

	/**
	 * Queries a selected segment from the database by its aid
	 * @param aid   aid of a dub
	 * @return   a Dub object
	 */
	public Dub querySelectedSegmentById(String aid) {
		Dub dub = null;
		// aid is bound as a selection argument, so it is compared as text against the VARCHAR aid
		// column.
		String where = SelectedSegment.COLUMN_AID + "=?";  // query condition
		
		Cursor cursor = mContentResolver.query(SelectedSegment.CONTENT_URI,
				null, where, new String[] { String.valueOf(aid) }, null);
		
		// Only the first matching row is converted. If the same aid was added more than once, the
		// other rows are not returned.
		if(cursor.moveToFirst()) {
			dub = convertCursorToDub(cursor);
		}
		cursor.close();
		
		return dub;
	}
	
	/**
	 * Add a new segment into database
	 * @param dub   a Dub object
	 * @return   android.net.Uri of segment
	 */
	public Uri addSelectedSegment(Dub dub) {
		ContentValues values = new ContentValues();
		values.put(SelectedSegment.COLUMN_AID, dub.getAid());
		values.put(SelectedSegment.COLUMN_FILMNAME, dub.getFilmname());
		values.put(SelectedSegment.COLUMN_SEGMENT, dub.getSegment());
		values.put(SelectedSegment.COLUMN_ORGANFILE, dub.getOrganfile());
		values.put(SelectedSegment.COLUMN_ORGANFILETYPE, dub.getOrganfileType());
		values.put(SelectedSegment.COLUMN_ACCOMPANY_TYPE, dub.getAccompanimentType());
		// segment_path is derived from aid rather than read from the Dub: aid "123" stores
		// "123.mp4". convertCursorToDub later reads this value into the accompaniment field.
		values.put(SelectedSegment.COLUMN_SEGMENT_PATH, dub.getAid() + ".mp4");
		values.put(SelectedSegment.COLUMN_CONTENTPIC, dub.getIcon());
		
		// Every column is NOT NULL in ZgxsdOpenHelper, so a null value from any getter makes the
		// insert fail. The returned URI then ends in -1, as SQLiteDatabase.insert returns -1 on
		// error.
		return mContentResolver.insert(SelectedSegment.CONTENT_URI, values);
	}
	
	/**
	 * Deletes a segment from database
	 * @param aid   aid of a certain segment
	 * @return   num of rows deleted from database
	 */
	public int deleteSelectedSegment(String aid) {
		String where = SelectedSegment.COLUMN_AID + "=?";
		// Removes every row carrying this aid, including duplicates. Returns 0 when none matched.
		return mContentResolver.delete(SelectedSegment.CONTENT_URI, where,
				new String[] { String.valueOf(aid) });
	}
	
	/**
	 * Queries saved records from the database
	 * @return savedRecordList   A ArrayList contains all the saved records
	 */
	public ArrayList<SavedRecord> querySavedRecord() {
		ArrayList<SavedRecord> savedRecordList = new ArrayList<SavedRecord>();  // create container 
		
		// query all records and insert them into savedRecordList
		Cursor cursor = mContentResolver.query(Segment.SavedRecord.CONTENT_URI,
				null, null, null, "id desc");
		if(cursor != null && cursor.moveToFirst()) {
			do {
				savedRecordList.add(convertCursorToSavedRecord(cursor));
			} while(cursor.moveToNext());
		}
		if(cursor != null) {
			cursor.close();
		}
		
		return savedRecordList;
	}
	
	/**
	 * Add a new saved record into database
	 * @param savedRecord   a Saved Record object
	 * @return   android.net.Uri of saved record
	 */
	public Uri addSavedRecord(SavedRecord savedRecord) {
		ContentValues values = new ContentValues();
		values.put(Segment.SavedRecord.COLUMN_AID, savedRecord.getAid());
		values.put(Segment.SavedRecord.COLUMN_FILMNAME, savedRecord.getFilmName());
		values.put(Segment.SavedRecord.COLUMN_SEGMENT, savedRecord.getSegment());
		values.put(Segment.SavedRecord.COLUMN_DURATION, savedRecord.getDuration());
		values.put(Segment.SavedRecord.COLUMN_SAVED_DATE, savedRecord.getSavedDate());
		values.put(Segment.SavedRecord.COLUMN_RECORD_PATH, savedRecord.getRecordPath());
		values.put(Segment.SavedRecord.COLUMN_CONTENTPIC, savedRecord.getContentPic());
		values.put(Segment.SavedRecord.COLUMN_USERIMAGE, savedRecord.getUserImage());
		values.put(Segment.SavedRecord.COLUMN_TITLE, savedRecord.getTitle());
		
		return mContentResolver.insert(Segment.SavedRecord.CONTENT_URI, values);
	}
	
	/**
	 * Deletes a saved record from database
	 * @param id   id of a certain saved record
	 * @return   num of rows deleted from database
	 */
	public int deleteSavedRecord(int id) {
		// id is an int, so the concatenated clause is always a plain numeric comparison, such as
		// "id=7".
		String where = Segment.SavedRecord.COLUMN_ID + "=" + id;
		return mContentResolver.delete(Segment.SavedRecord.CONTENT_URI, where, null);
	}
	
	/**
	 * Check if a segment exists in the database of selected segments
	 * @param aid   aid of a certain segment
	 * @return   True for it exists; False for not
	 */
	public boolean checkSegmentInDatabase(String aid) {
		// Existence is tested by a full query and row conversion, including its debug log line.
		Dub currentDub = querySelectedSegmentById(aid);
		if(currentDub == null) return false;
		else return true;
	}
	
	/**
	 * Converts special DB cursor to Dub object
	 * @param cursor   A cursor which points to a record in database
	 * @return   A Dub object
	 */
	private Dub convertCursorToDub(Cursor cursor) {
		// Column indexes are looked up by name, so the cursor must include every column read here;
		// the callers query with a null projection. The Dub gets no id; rows are told apart by
		// aid.
		Dub dub = new Dub();
		dub.setAid(cursor.getString(cursor.getColumnIndex(
				SelectedSegment.COLUMN_AID)));
		dub.setFilmname(cursor.getString(cursor.getColumnIndex(
				SelectedSegment.COLUMN_FILMNAME)));
		dub.setSegment(cursor.getString(cursor.getColumnIndex(
				SelectedSegment.COLUMN_SEGMENT)));
		dub.setOrganfile(cursor.getString(cursor.getColumnIndex(
				SelectedSegment.COLUMN_ORGANFILE)));
		dub.setOrganfileType(cursor.getString(cursor.getColumnIndex(
				SelectedSegment.COLUMN_ORGANFILETYPE)));
		dub.setAccompanimentType(cursor.getString(cursor.getColumnIndex(
				SelectedSegment.COLUMN_ACCOMPANY_TYPE)));
		// The stored segment path, "<aid>.mp4", is what the Dub exposes as its accompaniment.
		dub.setAccompaniment(cursor.getString(cursor.getColumnIndex(
				SelectedSegment.COLUMN_SEGMENT_PATH)));
		dub.setIcon(cursor.getString(cursor.getColumnIndex(
				SelectedSegment.COLUMN_CONTENTPIC)));
		
		Log.d(TAG, "dub=" + dub.toString());
		
		return dub;
	}
	
	/**
	 * Converts special DB cursor to SavedRecord object
	 * @param cursor   A cursor which points to a record in database
	 * @return   A SavedRecord object
	 */
	private SavedRecord convertCursorToSavedRecord(Cursor cursor) {
		SavedRecord savedRecord = new SavedRecord();
		// The id is kept so that deleteSavedRecord can later remove this exact row.
		savedRecord.setId(cursor.getInt(cursor.getColumnIndex(
				Segment.SavedRecord.COLUMN_ID)));
		savedRecord.setAid(cursor.getString(cursor.getColumnIndex(
				Segment.SavedRecord.COLUMN_AID)));
		savedRecord.setFilmName(cursor.getString(cursor.getColumnIndex(
				Segment.SavedRecord.COLUMN_FILMNAME)));
		savedRecord.setSegment(cursor.getString(cursor.getColumnIndex(
				Segment.SavedRecord.COLUMN_SEGMENT)));
		savedRecord.setDuration(cursor.getInt(cursor.getColumnIndex(
				Segment.SavedRecord.COLUMN_DURATION)));
		// saved_date is read as a long because the INTEGER column can hold 64-bit values.
		savedRecord.setSavedDate(cursor.getLong(cursor.getColumnIndex(
				Segment.SavedRecord.COLUMN_SAVED_DATE)));
		savedRecord.setRecordPath(cursor.getString(cursor.getColumnIndex(
				Segment.SavedRecord.COLUMN_RECORD_PATH)));
		savedRecord.setContentPic(cursor.getString(cursor.getColumnIndex(
				Segment.SavedRecord.COLUMN_CONTENTPIC)));
		savedRecord.setUserImage(cursor.getString(cursor.getColumnIndex(
				Segment.SavedRecord.COLUMN_USERIMAGE)));
		savedRecord.setTitle(cursor.getString(cursor.getColumnIndex(
				Segment.SavedRecord.COLUMN_TITLE)));
		
		Log.d(TAG, "savedRecord=" + savedRecord.toString());
		
		return savedRecord;
	}
	
}
