/*
 * Builds external-storage paths for sing-mode files and tests whether a given lyric, accompaniment
 * or saved recording file already exists there.
 */
package com.tornevel.zgxsd.utils;

import android.os.Environment;

import java.io.File;

public class SingUtils {
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String SELECTED_SONG_FOLDER = SDCARD_PATH + "/zgxsd/sing/accompaniment/";
	public static final String SAVED_SONG_FOLDER = SDCARD_PATH + "/zgxsd/sing/record/";
	public static final String LRC_FOLDER = SDCARD_PATH + "/zgxsd/sing/lrc/";
	public static final String DECODE_FILEPATH = SDCARD_PATH + "/zgxsd/decode.raw";
	public static final String RECORD_FILEPATH = SDCARD_PATH + "/zgxsd/record.raw";
	
	/**
	 * An int key gets its suffix appended, so key 12 checks LRC_FOLDER + "12.lrc". checkSavedSong
	 * adds no suffix, so its key must carry any extension.
	 */
	public static boolean checkDownloadLyric(int key) {
		File file = new File(LRC_FOLDER + key + ".lrc");
		return file.exists();
	}
	
	public static boolean checkDownloadAccompaniment(int key) {
		File file = new File(SELECTED_SONG_FOLDER + key + ".aac");
		return file.exists();
	}
	
	public static boolean checkSavedSong(String key) {
		File file = new File(SAVED_SONG_FOLDER + key);
		return file.exists();
	}
}
