/*
 * Replacement for the WAV reader of an outside audio library no registry here serves, written
 * from the app's callers. It reads the samples of 16-bit PCM WAV files such as WaveWriter writes.
 * A data size of 0 in the header (a file whose writer has not closed it yet) reads up to the end
 * of the file.
 */
package com.intervigil.wave;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WaveReader {

	private final File mFile;
	private DataInputStream mIn;
	private long mRemaining;

	public WaveReader(File file) {
		mFile = file;
	}

	/** Reads the header up to the start of the samples. */
	public void openWave() throws IOException {
		mIn = new DataInputStream(new BufferedInputStream(new FileInputStream(mFile), 16384));
		if (!"RIFF".equals(readTag())) {
			throw new IOException("not a RIFF file: " + mFile);
		}
		readInt();
		if (!"WAVE".equals(readTag())) {
			throw new IOException("not a WAVE file: " + mFile);
		}
		int bits = 0;
		while (true) {
			String tag = readTag();
			long size = readInt() & 0xffffffffL;
			if ("fmt ".equals(tag)) {
				int format = readShort();
				readShort(); // channels
				readInt(); // sample rate
				readInt(); // byte rate
				readShort(); // block align
				bits = readShort();
				if (format != 1 || bits != 16) {
					throw new IOException("not 16-bit PCM: " + mFile);
				}
				mIn.skipBytes((int) size - 16);
			} else if ("data".equals(tag)) {
				if (bits == 0) {
					throw new IOException("no format chunk: " + mFile);
				}
				mRemaining = size == 0 ? Long.MAX_VALUE : size;
				return;
			} else {
				mIn.skipBytes((int) (size + (size & 1)));
			}
		}
	}

	/** Reads up to count samples into buffer; returns the number read, 0 at the end. */
	public int read(short[] buffer, int count) throws IOException {
		int n = 0;
		while (n < count && mRemaining >= 2) {
			int lo = mIn.read();
			int hi = mIn.read();
			if (hi < 0) {
				mRemaining = 0;
				break;
			}
			buffer[n++] = (short) (lo | hi << 8);
			mRemaining -= 2;
		}
		return n;
	}

	public void closeWaveFile() throws IOException {
		if (mIn != null) {
			mIn.close();
			mIn = null;
		}
	}

	private String readTag() throws IOException {
		byte[] b = new byte[4];
		mIn.readFully(b);
		return new String(b, "US-ASCII");
	}

	private int readShort() throws IOException {
		int lo = mIn.read();
		int hi = mIn.read();
		if (hi < 0) {
			throw new EOFException();
		}
		return lo | hi << 8;
	}

	private int readInt() throws IOException {
		return readShort() | readShort() << 16;
	}
}
