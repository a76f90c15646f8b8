package com.tornevel.zgxsd.testing;

import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;

import com.tornevel.zgxsd.server.ZgxsdServer;
import com.tornevel.zgxsd.utils.RecorderParameter;
import com.tornevel.zgxsd.utils.SingUtils;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Test glue for the sing tests: the device's storage and waiting for replies.
 */
public class SingDevice {

	/**
	 * Starts the backend replacement and gives the device a mounted, empty storage. SingUtils keeps
	 * the storage path it saw first in this sandbox, so the storage is pointed at that path.
	 */
	public static void setUp() {
		ZgxsdServer.start();
		ZgxsdServer.reset();
		File sd = new File(SingUtils.SDCARD_PATH);
		delete(new File(sd, "zgxsd"));
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(SingUtils.LRC_FOLDER).mkdirs();
		new File(SingUtils.SELECTED_SONG_FOLDER).mkdirs();
		new File(SingUtils.SAVED_SONG_FOLDER).mkdirs();
	}

	/** Reads the microphone has begun. */
	public static volatile int reads;

	/**
	 * The device's microphone hears a steady voice (every sample at the given level), a read taking
	 * as long as its samples last, and its players report the given duration for any media.
	 */
	public static void device(final short voice, final int mediaDuration) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				reads++;
				try {
					Thread.sleep(size * 1000L / RecorderParameter.sampleRateInHz);
				} catch (InterruptedException e) {
					return 0;
				}
				Arrays.fill(buffer, offset, offset + size, voice);
				return size;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(mediaDuration, 0);
			}
		});
	}

	/** True once a WAV file's writer has closed it (its header holds the data size). */
	public static boolean waveClosed(String path) throws IOException {
		File f = new File(path);
		if (f.length() < 44) {
			return false;
		}
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
			raf.seek(40);
			return raf.readInt() != 0;
		} finally {
			raf.close();
		}
	}

	/** Runs the main looper until the condition holds (at most 20 s). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 20000000000L;
		while (System.nanoTime() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The view the adapter gives for a row. */
	public static View row(ListAdapter adapter, int position) {
		return adapter.getView(position, null, null);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
