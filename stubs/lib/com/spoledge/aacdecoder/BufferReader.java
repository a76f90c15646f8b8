/*
 * Replacement for the input buffer of an outside AAC decoder library no registry here serves,
 * written from the app's callers. Run as a Runnable on its own thread, it reads the input stream
 * in chunks of the given size and queues them for the Decoder, then closes the stream.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BufferReader implements Runnable {

	private static final byte[] END = new byte[0];

	private final int mCapacity;
	private final InputStream mInput;
	private final BlockingQueue<byte[]> mChunks = new LinkedBlockingQueue<byte[]>();
	private byte[] mChunk;
	private int mPos;

	public BufferReader(int capacity, InputStream input) {
		mCapacity = capacity;
		mInput = input;
	}

	@Override
	public void run() {
		try {
			byte[] buf = new byte[mCapacity];
			int n;
			while ((n = mInput.read(buf)) != -1) {
				byte[] chunk = new byte[n];
				System.arraycopy(buf, 0, chunk, 0, n);
				mChunks.add(chunk);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mChunks.add(END);
			try {
				mInput.close();
			} catch (IOException e) {
			}
		}
	}

	/** Next byte of the input (0-255), or -1 at its end; waits for the reading thread. */
	int read() throws IOException {
		while (mChunk == null || mPos == mChunk.length) {
			if (mChunk == END) {
				return -1;
			}
			try {
				mChunk = mChunks.take();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			mPos = 0;
		}
		return mChunk[mPos++] & 0xff;
	}
}
