package com.tornevel.zgxsd.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.tornevel.zgxsd.database.Sing.SelectedSong;
import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.model.SavedSong;

import java.util.ArrayList;

/**
 * Wraps ContentResolver calls for the selected_songs and saved_songs tables. It maps their rows to
 * Accompany and SavedSong objects.
 */
public class SingHelper {
	
	private static final String TAG = "Zgxsd.SingHelper";
	
	private ContentResolver mContentResolver;
	
	public SingHelper(Context context) {
		// Only the resolver is kept. The provider opens the database on each call.
		mContentResolver = context.getContentResolver();
	}
	
	/**
	 * Query songs from the database
	 * @return   a list of selected accompaniments
	 */
	public ArrayList<Accompany> querySelectedSong() {
		ArrayList<Accompany> accArrayList = new ArrayList<Accompany>();
		
		// query the the sorted list of selected songs from the database
		Cursor cursor = mContentResolver.query(SelectedSong.CONTENT_URI,
				null, null, null, SelectedSong.COLUMN_ID + " desc");
		
		// An empty table gives an empty list. Sorting by id descending puts the most recently
		// added song first.
		if(cursor != null && cursor.moveToFirst()) {
			do {
				accArrayList.add(convertCursorToAccompany(cursor));  // convert the cursor to an accompaniment
			} while(cursor.moveToNext());
		}
		cursor.close();
		
		Log.d(TAG, "accArrayList=" + accArrayList.toString());
		
		return accArrayList;
	}
	
	/**
	 * Query a selected song from the database by its aid
	 * @param aid   the aid of the selected song
	 * @return   an accompaniment that the aid belongs to or null if there isn't in the list
	 */
	public Accompany querySelectedSongById(int aid) {
		
		Accompany accompany = null;
		// aid is an int, so the concatenated clause is a numeric comparison, such as "aid=42",
		// matching the INTEGER aid column.
		String where = SelectedSong.COLUMN_AID + "=" + aid;
		
		Cursor cursor = mContentResolver.query(SelectedSong.CONTENT_URI,
				null, where, null, null);
		
		// Only the first matching row is converted. Any further rows with the same aid are not
		// returned.
		if(cursor.moveToFirst()) {
			accompany = convertCursorToAccompany(cursor);
		}
		cursor.close();
		
		return accompany;
	}
	
	/**
	 * Add a new song into the database of selected songs
	 * @param accompany   an accompaniment
	 * @return   android.net.Uri of the new selected song
	 */
	public Uri addSelectedSong(Accompany accompany) {
		ContentValues values = new ContentValues();
		values.put(SelectedSong.COLUMN_AID, accompany.getAid());
		values.put(SelectedSong.COLUMN_CHILD, accompany.getChild());
		values.put(SelectedSong.COLUMN_ICON, accompany.getIcon());
		values.put(SelectedSong.COLUMN_SONG, accompany.getSong());
		// age and aid go in as numbers, matching the INTEGER columns of selected_songs.
		values.put(SelectedSong.COLUMN_AGE, accompany.getAge());
		values.put(SelectedSong.COLUMN_ACCOMPANIMENT_PATH, accompany.getAccompaniment());
		values.put(SelectedSong.COLUMN_LYRIC_PATH, accompany.getLyric());
		
		// All seven columns are NOT NULL, so a null getter value makes the insert fail and the URI
		// ends in -1.
		return mContentResolver.insert(SelectedSong.CONTENT_URI, values);
	}
	
	/**
	 * Delete a song from the latest selected songs list
	 * @param aid   a specified aid of an accompaniment song
	 * @return   num of rows deleted from database
	 */
	public int deleteSelectedSong(int aid) {
		// Deletes every selected song with this aid, duplicates included. Returns 0 when none
		// matched.
		String where = SelectedSong.COLUMN_AID + "=" + aid;
		return mContentResolver.delete(SelectedSong.CONTENT_URI, where, null);
	}
	
	
	/**
	 * Convert the cursor of the table of selected songs to an accompaniment object
	 * @param cursor   the cursor which points to a specified record in the database
	 * @return   an accompaniment object
	 */
	private Accompany convertCursorToAccompany(Cursor cursor) {
		
		// The row id is only logged. Accompany gets no id and is identified by aid.
		Log.d(TAG, "selected song id=" + cursor.getInt(cursor.getColumnIndex(SelectedSong.COLUMN_ID)));
		
		Accompany accompany = new Accompany();
		accompany.setAid(cursor.getInt(cursor.getColumnIndex(
				SelectedSong.COLUMN_AID)));
		accompany.setChild(cursor.getString(cursor.getColumnIndex(
				SelectedSong.COLUMN_CHILD)));
		accompany.setIcon(cursor.getString(cursor.getColumnIndex(
				SelectedSong.COLUMN_ICON)));
		accompany.setSong(cursor.getString(cursor.getColumnIndex(
				SelectedSong.COLUMN_SONG)));
		accompany.setAge(cursor.getInt(cursor.getColumnIndex(
				SelectedSong.COLUMN_AGE)));
		accompany.setAccompaniment(cursor.getString(cursor.getColumnIndex(
				SelectedSong.COLUMN_ACCOMPANIMENT_PATH)));
		accompany.setLyric(cursor.getString(cursor.getColumnIndex(
				SelectedSong.COLUMN_LYRIC_PATH)));
		
		return accompany;
	}
	
	
	/**
	 * Query saved songs from the database
	 * @return   a list of saved songs
	 */
	public ArrayList<SavedSong> querySavedSong() {
		ArrayList<SavedSong> savedSongList = new ArrayList<SavedSong>();
		
		// query the sorted list of saved songs from the database
		Cursor cursor = mContentResolver.query(Sing.SavedSong.CONTENT_URI,
				null, null, null, Sing.SavedSong.COLUMN_ID + " desc");
		
		// An empty table gives an empty list, newest saved song first.
		if(cursor != null && cursor.moveToFirst()) {
			do {
				savedSongList.add(convertCursorToSavedSong(cursor));  // convert the cursor to an saved song
			} while(cursor.moveToNext());
		}
		cursor.close();
		
		Log.d(TAG, savedSongList.toString());
		
		return savedSongList;
	}
	
	/**
	 * Add a new song into the database of saved songs
	 * @param savedSong   an SavedSong object
	 * @return   android.net.Uri of the new saved song
	 */
	public Uri addSavedSong(SavedSong savedSong) {
		ContentValues values = new ContentValues();
		values.put(Sing.SavedSong.COLUMN_AID, savedSong.getAid());
		values.put(Sing.SavedSong.COLUMN_CHILD, savedSong.getChild());
		// A take sung to a song from the phone has no icon and no lyric; these columns are NOT
		// NULL, so such a take is stored with empty ones.
		values.put(Sing.SavedSong.COLUMN_ICON, savedSong.getIcon() == null ? "" : savedSong.getIcon());
		values.put(Sing.SavedSong.COLUMN_SONG, savedSong.getSong());
		values.put(Sing.SavedSong.COLUMN_AGE, savedSong.getAge());
		values.put(Sing.SavedSong.COLUMN_DURATION, savedSong.getDuration());
		values.put(Sing.SavedSong.COLUMN_DATE, savedSong.getDate());
		values.put(Sing.SavedSong.COLUMN_RECORD_PATH, savedSong.getRecordPath());
		values.put(Sing.SavedSong.COLUMN_LYRIC_PATH, savedSong.getLyricPath() == null ? "" : savedSong.getLyricPath());
		values.put(Sing.SavedSong.COLUMN_TITLE, savedSong.getTitle());
		// headset is NOT NULL in a freshly created table, so it must always be supplied.
		values.put(Sing.SavedSong.COLUMN_HEADSET, savedSong.getHeadset());
		
		return mContentResolver.insert(Sing.SavedSong.CONTENT_URI, values);
	}
	
	/**
	 * Delete a song from the saved song list
	 * @param id   a specified id of an SavedSong object
	 * @return   num of rows deleted from database
	 */
	public int deleteSavedSong(int id) {
		// id is an int, so the clause is always numeric, such as "id=7".
		String where = Sing.SavedSong.COLUMN_ID + "=" + id;
		return mContentResolver.delete(Sing.SavedSong.CONTENT_URI, where, null);
	}
	
	/**
	 * Check if an accompaniment exists in the database of selected song list
	 * @param aid   aid of the accompaniment
	 * @return   True for it exists; False for not
	 */
	public boolean checkSongInDatabase(int aid) {
		// Existence is tested by a full query and conversion of the first matching row.
		Accompany currentAcc = querySelectedSongById(aid);
		if(currentAcc == null) return false;
		else return true;
	}
	
	/**
	 * Convert the cursor of the table of saved songs to a SavedSong
	 * @param cursor   the cursor which points to a specified record in the database
	 * @return   the object of a SavedSong
	 */
	private SavedSong convertCursorToSavedSong(Cursor cursor) {
		
		SavedSong savedSong = new SavedSong();
		// The id is kept so that deleteSavedSong can target this exact row.
		savedSong.setId(cursor.getInt(cursor.getColumnIndex(Sing.SavedSong.COLUMN_ID)));
		savedSong.setAid(cursor.getInt(cursor.getColumnIndex(Sing.SavedSong.COLUMN_AID)));
		savedSong.setChild(cursor.getString(cursor.getColumnIndex(Sing.SavedSong.COLUMN_CHILD)));
		savedSong.setIcon(cursor.getString(cursor.getColumnIndex(Sing.SavedSong.COLUMN_ICON)));
		savedSong.setSong(cursor.getString(cursor.getColumnIndex(Sing.SavedSong.COLUMN_SONG)));
		savedSong.setAge(cursor.getInt(cursor.getColumnIndex(Sing.SavedSong.COLUMN_AGE)));
		savedSong.setDuration(cursor.getInt(cursor.getColumnIndex(Sing.SavedSong.COLUMN_DURATION)));
		// date is read as a long so 64-bit INTEGER values are not truncated.
		savedSong.setDate(cursor.getLong(cursor.getColumnIndex(Sing.SavedSong.COLUMN_DATE)));
		savedSong.setRecordPath(cursor.getString(cursor.getColumnIndex(Sing.SavedSong.COLUMN_RECORD_PATH)));
		savedSong.setLyricPath(cursor.getString(cursor.getColumnIndex(Sing.SavedSong.COLUMN_LYRIC_PATH)));
		savedSong.setTitle(cursor.getString(cursor.getColumnIndex(Sing.SavedSong.COLUMN_TITLE)));
		// headset is read as an int. On databases upgraded by onUpgrade, rows saved before the
		// upgrade hold null in this column.
		savedSong.setHeadset(cursor.getInt(cursor.getColumnIndex(Sing.SavedSong.COLUMN_HEADSET)));
		
		return savedSong;
	}
}
