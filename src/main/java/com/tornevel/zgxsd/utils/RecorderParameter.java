package com.tornevel.zgxsd.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**Class that contains the parameters about audio recorder.
 */
public class RecorderParameter {
	/** The sample rate, in Hertz, is the measure of the number of times per second a sound is sampled. */
	public static final int sampleRateInHz = 44100;

	/** Channel configuration. */
	public static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;

	/** Encoding format. */
	public static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	/** Define the media resource you want to record. */
	public static int audioSource = MediaRecorder.AudioSource.MIC;

	/** The buffer size for recording a raw audio file, in bytes: 20 times the minimum required size. */
	public static int bufferSizeInBytes = 0;

	// Initialize the buffer size.
	static {
		// Runs once at class load. getMinBufferSize returns a negative error code when these
		// parameters are unsupported, and multiplying by 20 keeps it negative. A minimum of 3584
		// bytes gives 71680.
		bufferSizeInBytes = 20 * AudioRecord.getMinBufferSize(RecorderParameter.sampleRateInHz,
				RecorderParameter.channelConfig, RecorderParameter.audioFormat);
	}
}
