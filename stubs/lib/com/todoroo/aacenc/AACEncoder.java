/*
 * Stand-in for the AAC encoder library (an outside native encoder no registry here serves; no
 * served package encodes AAC). It only lets the app's publishing code run: it writes the PCM it
 * is given to the output path unchanged, with no AAC encoding, so the file named ".aac" holds raw
 * 16-bit PCM in the layout init describes.
 */
package com.todoroo.aacenc;

import java.io.FileOutputStream;
import java.io.IOException;

public class AACEncoder {

	private FileOutputStream mOut;

	public void init(int bitrate, int channels, int sampleRate, int bitsPerSample, String outputPath)
			throws IOException {
		mOut = new FileOutputStream(outputPath);
	}

	public void encode(byte[] pcm) throws IOException {
		mOut.write(pcm);
	}

	public void uninit() throws IOException {
		if (mOut != null) {
			mOut.close();
			mOut = null;
		}
	}
}
