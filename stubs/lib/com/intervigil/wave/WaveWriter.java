/*
 * Replacement for the WAV writer of an outside audio library no registry here serves, written
 * from the app's callers. It writes 16-bit little-endian PCM WAV files: createWaveFile writes the
 * header, write appends samples, closeWaveFile fills in the RIFF and data sizes.
 *
 * The samples come in as shorts, so the file is always 16 bits per sample. The app's callers pass
 * 128 as the last constructor argument, which no 16-bit layout can mean (it matches the 128
 * kbit/s the recording screen sizes its AAC input by); the header always says 16 bits.
 */
package com.intervigil.wave;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class WaveWriter {

	private static final int HEADER_SIZE = 44;

	private final File mFile;
	private final int mSampleRate;
	private final int mChannels;
	private OutputStream mOut;
	private long mDataSize;

	public WaveWriter(File file, int sampleRate, int channels, int bitsPerSample) {
		mFile = file;
		mSampleRate = sampleRate;
		mChannels = channels;
	}

	public void createWaveFile() throws IOException {
		mOut = new BufferedOutputStream(new FileOutputStream(mFile), 16384);
		mDataSize = 0;
		mOut.write(header(0));
	}

	/** Appends length samples from buffer, starting at offset; a length of 0 or less writes none. */
	public void write(short[] buffer, int offset, int length) throws IOException {
		if (length <= 0) {
			return;
		}
		byte[] bytes = new byte[length * 2];
		for (int i = 0; i < length; i++) {
			short s = buffer[offset + i];
			bytes[i * 2] = (byte) s;
			bytes[i * 2 + 1] = (byte) (s >> 8);
		}
		mOut.write(bytes);
		mDataSize += bytes.length;
	}

	public void closeWaveFile() throws IOException {
		if (mOut == null) {
			return;
		}
		mOut.close();
		mOut = null;
		RandomAccessFile raf = new RandomAccessFile(mFile, "rw");
		try {
			raf.write(header(mDataSize));
		} finally {
			raf.close();
		}
	}

	private byte[] header(long dataSize) {
		byte[] h = new byte[HEADER_SIZE];
		int blockAlign = mChannels * 2;
		putAscii(h, 0, "RIFF");
		putInt(h, 4, (int) (36 + dataSize));
		putAscii(h, 8, "WAVE");
		putAscii(h, 12, "fmt ");
		putInt(h, 16, 16);
		putShort(h, 20, 1); // PCM
		putShort(h, 22, mChannels);
		putInt(h, 24, mSampleRate);
		putInt(h, 28, mSampleRate * blockAlign);
		putShort(h, 32, blockAlign);
		putShort(h, 34, 16);
		putAscii(h, 36, "data");
		putInt(h, 40, (int) dataSize);
		return h;
	}

	private static void putAscii(byte[] b, int at, String s) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) s.charAt(i);
		}
	}

	private static void putShort(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
	}

	private static void putInt(byte[] b, int at, int v) {
		putShort(b, at, v);
		putShort(b, at + 2, v >> 16);
	}
}
