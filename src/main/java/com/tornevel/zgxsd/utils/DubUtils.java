/*
 * Decides which of a dub's two files, the segment video and the MP3, still need fetching from the
 * external-storage folders below. It starts background downloads for them and stores a chosen
 * segment through SegmentHelper. checkDownloadToPlayDub combines the two existence checks into one
 * of the DOWNLOAD_ codes at the end of the class.
 */
package com.tornevel.zgxsd.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.tornevel.zgxsd.database.SegmentHelper;
import com.tornevel.zgxsd.http.DownloadTask;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.model.Dub;

import java.io.File;

public class DubUtils {
	private static final String TAG = "Zgxsd.DubUtils";
	/**
	 * Read once at class load, and every folder path below is built from it.
	 */
	private static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static final String SELECTED_SEGMENT_FOLDER = SDCARD_PATH + "/zgxsd/dub/selected/";
	public static final String SAVED_RECORD_FOLDER = SDCARD_PATH + "/zgxsd/dub/saved/";
	public static final String MP3_DOWNLOAD_FOLDER = SDCARD_PATH + "/zgxsd/dub/mp3/";
	public static final String USERIMAGE_FOLDER = SDCARD_PATH + "/zgxsd/dub/userimage/";
	public static final String LRC_FOLDER = SDCARD_PATH + "/zgxsd/dub/lrc/";
	
	/**
	 * Example: segment present and MP3 absent gives DOWNLOAD_MP3 (2); neither present gives
	 * DOWNLOAD_BOTH (0). segmentName gets ".mp4" appended, while mp3Name is used as given.
	 */
	public static int checkDownloadToPlayDub(String segmentName, String mp3Name) {
		return checkSegmentIfDownloaded(segmentName) 
				? (checkDubMp3IfDownloaded(mp3Name)
						? DOWNLOAD_FINISH : DOWNLOAD_MP3)
				: (checkDubMp3IfDownloaded(mp3Name) 
						? DOWNLOAD_SEGMENT : DOWNLOAD_BOTH);
	}

	public static boolean checkSegmentIfDownloaded(String aid) {
		File file = new File(SELECTED_SEGMENT_FOLDER + aid + ".mp4");
		return file.exists();
	}
	
	public static boolean checkDubMp3IfDownloaded(String mp3Path) {
		File file = new File(MP3_DOWNLOAD_FOLDER + mp3Path);
		return file.exists();
	}
	
	public static String getMp3Path(String mp3Url) {
		return mp3Url.substring(mp3Url.lastIndexOf("/"), mp3Url.length());
	}
	
	public static void downloadSegment(Context context, Handler handler, String segment, String videoUrl) {
		Log.d(TAG, "download segment " + segment);
		// The name passed, segment plus ".mp4", is the name checkSegmentIfDownloaded looks for.
		DownloadTask task = new DownloadTask(context, handler,
				segment + ".mp4", 
				7, 0);
		// executeOnExecutor exists from API 11. The shared pool runs the download alongside others.
		if (Utils.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoUrl);
		} else {
			task.execute(videoUrl);
		}
	}
	
	public static void downloadRecordMp3(Context context, Handler handler, String mp3Url) {
		Log.d(TAG, "download mp3 " + mp3Url);
		// The task gets getMp3Path's result, leading slash included, as its file name.
		DownloadTask task = new DownloadTask(context, handler,
				getMp3Path(mp3Url), 
				5, 0);
		if (Utils.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mp3Url);
		} else {
			task.execute(mp3Url);
		}
	}

	/**
	 * Copies four fields from Content into a new Dub, with the picture going into icon, and hands
	 * it to a SegmentHelper created for this call.
	 */
	public static void addSelectedSegment(Context context, Content content) {
		Dub segment = new Dub();
		segment.setAid(content.getAid());
		segment.setFilmname(content.getFilmname());
		segment.setSegment(content.getSegment());
		segment.setIcon(content.getPic());

		SegmentHelper helper = new SegmentHelper(context);
		helper.addSelectedSegment(segment);
	}

	/**
	 * The codes returned by checkDownloadToPlayDub, each naming what is still to download.
	 */
	public static final int DOWNLOAD_BOTH = 0;
	public static final int DOWNLOAD_SEGMENT = 1;
	public static final int DOWNLOAD_MP3 = 2;
	public static final int DOWNLOAD_FINISH = 3;
}
