/*
 * Replacement for the decoder of an outside AAC decoder library no registry here serves, written
 * from the app's callers. It decodes an ADTS AAC stream, read through a BufferReader, to 16-bit
 * PCM with the channels interleaved, handing each frame to the pure-Java AAC decoder of jcodec.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.model.AudioBuffer;

public class Decoder {

	public static class Info {
		private final int mSampleRate;
		private final int mChannels;
		private final int mRoundSamples;

		Info(int sampleRate, int channels, int roundSamples) {
			mSampleRate = sampleRate;
			mChannels = channels;
			mRoundSamples = roundSamples;
		}

		public int getSampleRate() {
			return mSampleRate;
		}

		public int getChannels() {
			return mChannels;
		}

		/** Samples (all channels counted) the last decode call put in the buffer. */
		public int getRoundSamples() {
			return mRoundSamples;
		}
	}

	private BufferReader mReader;
	private AACDecoder mDecoder;
	private ShortBuffer mPending;
	private int mSampleRate;
	private int mChannels;

	public static Decoder create() {
		return new Decoder();
	}

	/** Decodes the first frame to learn the stream's sample rate and channel count. */
	public Info start(BufferReader reader) throws IOException {
		mReader = reader;
		ByteBuffer frame = nextFrame();
		if (frame == null) {
			throw new IOException("no ADTS AAC frame in the input");
		}
		mDecoder = new AACDecoder(frame.duplicate());
		decodeFrame(frame);
		return new Info(mSampleRate, mChannels, 0);
	}

	/** Fills up to count samples of buffer; the Info's round samples is 0 at the end of the stream. */
	public Info decode(short[] buffer, int count) throws IOException {
		int n = 0;
		while (n < count) {
			if (mPending == null || !mPending.hasRemaining()) {
				ByteBuffer frame = nextFrame();
				if (frame == null) {
					break;
				}
				decodeFrame(frame);
				continue;
			}
			int len = Math.min(count - n, mPending.remaining());
			mPending.get(buffer, n, len);
			n += len;
		}
		return new Info(mSampleRate, mChannels, n);
	}

	private void decodeFrame(ByteBuffer frame) throws IOException {
		AudioBuffer out = mDecoder.decodeFrame(frame, null);
		AudioFormat format = out.getFormat();
		mSampleRate = format.getSampleRate();
		mChannels = format.getChannels();
		mPending = out.getData().order(format.isBigEndian() ? ByteOrder.BIG_ENDIAN
				: ByteOrder.LITTLE_ENDIAN).asShortBuffer();
	}

	/** The next whole ADTS frame, header included, or null at the end of the input. */
	private ByteBuffer nextFrame() throws IOException {
		byte[] header = new byte[7];
		int b0 = mReader.read();
		while (true) {
			if (b0 < 0) {
				return null;
			}
			int b1 = mReader.read();
			if (b1 < 0) {
				return null;
			}
			if (b0 == 0xff && (b1 & 0xf0) == 0xf0) {
				header[0] = (byte) b0;
				header[1] = (byte) b1;
				break;
			}
			b0 = b1; // look for the frame sync further on
		}
		for (int i = 2; i < 7; i++) {
			int b = mReader.read();
			if (b < 0) {
				return null;
			}
			header[i] = (byte) b;
		}
		int length = (header[3] & 0x03) << 11 | (header[4] & 0xff) << 3 | (header[5] & 0xe0) >> 5;
		if (length < 7) {
			throw new IOException("bad ADTS frame length " + length);
		}
		byte[] frame = new byte[length];
		System.arraycopy(header, 0, frame, 0, 7);
		for (int i = 7; i < length; i++) {
			int b = mReader.read();
			if (b < 0) {
				return null; // a cut-off last frame ends the stream
			}
			frame[i] = (byte) b;
		}
		return ByteBuffer.wrap(frame);
	}
}
