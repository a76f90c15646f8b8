/*
 * Replacement for the PCM helper of an outside AAC decoder library no registry here serves,
 * written from the app's callers.
 */
package com.spoledge.aacdecoder;

public class PCMFeed {

	/** Number of samples (all channels counted) that last ms milliseconds. */
	public static int msToSamples(int ms, int sampleRate, int channels) {
		return (int) ((long) ms * sampleRate * channels / 1000);
	}
}
