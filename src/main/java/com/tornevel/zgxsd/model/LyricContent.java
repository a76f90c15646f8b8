/*
 * Holds one lyric line as plain mutable state: its text and its start time in milliseconds, filled
 * in by the LRC reader and read by the lyric view.
 */
package com.tornevel.zgxsd.model;

/**
 * 一句歌词：开始时间(毫秒)和歌词文字
 */
public class LyricContent {

	/** 歌词文字 */
	private String mLyric;
	/** 这句歌词开始的时间，毫秒 */
	private int mLyricTime;

	public LyricContent() {
		super();
	}

	public String getLyric() {
		return mLyric;
	}

	public void setLyric(String lyric) {
		this.mLyric = lyric;
	}

	public int getLyricTime() {
		return mLyricTime;
	}

	public void setLyricTime(int lyricTime) {
		this.mLyricTime = lyricTime;
	}
}
