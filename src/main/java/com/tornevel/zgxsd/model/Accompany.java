/*
 * Holds one accompaniment entry as plain fields with getters and setters: child, icon, song,
 * lyric, organ file, age, singer, accompaniment, an id and a download-state number. Being
 * Parcelable lets it pass between Android components. writeToParcel flattens the ten fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two lists must change together. A no-argument instance starts with null strings
 * and zero numbers.
 */
package com.tornevel.zgxsd.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Accompany implements Parcelable{
	private String mChild;
	private String mIcon;
	private String mSong;
	private String mLyric;
	private String mOrganfile;
	private int    mAge;
	private String mSinger;
	private String mAccompaniment;
	private int     mAid;
	/**
	 * Kept only in this object and carried through the parcel as the last int. Nothing here
	 * interprets its value, so any int is accepted.
	 */
	private int     mDownloadState;
	
	public int getDownloadState() {
		return mDownloadState;
	}
	public void setDownloadState(int mDownloadState) {
		this.mDownloadState = mDownloadState;
	}
	@Override
	public String toString() {
		return "Accompany [mChild=" + mChild + ", mIcon=" + mIcon + ", mSong="
				+ mSong + ", mLyric=" + mLyric + ", mOrganfile=" + mOrganfile
				+ ", mAge=" + mAge + ", mSinger=" + mSinger
				+ ", mAccompaniment=" + mAccompaniment + ", mAid=" + mAid
				+ ", mDownloadState=" + mDownloadState + "]";
	}
	public Accompany(){
		
	}
	public String getChild() {
		return mChild;
	}
	public void setChild(String mChild) {
		this.mChild = mChild;
	}
	public String getIcon() {
		return mIcon;
	}
	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
	}
	public String getSong() {
		return mSong;
	}
	public void setSong(String mSong) {
		this.mSong = mSong;
	}
	public String getLyric() {
		return mLyric;
	}
	public void setLyric(String mLyric) {
		this.mLyric = mLyric;
	}
	public String getOrganfile() {
		return mOrganfile;
	}
	public void setOrganfile(String mOrganfile) {
		this.mOrganfile = mOrganfile;
	}
	public int getAge() {
		return mAge;
	}
	public void setAge(int mAge) {
		this.mAge = mAge;
	}
	public String getSinger() {
		return mSinger;
	}
	public void setSinger(String mSinger) {
		this.mSinger = mSinger;
	}
	public String getAccompaniment() {
		return mAccompaniment;
	}
	public void setAccompaniment(String mAccompaniment) {
		this.mAccompaniment = mAccompaniment;
	}
	public int getAid() {
		return mAid;
	}
	public void setAid(int mAid) {
		this.mAid = mAid;
	}
	
	
	/**
	 * CREATOR calls this constructor. It expects a parcel positioned at data written by
	 * writeToParcel, because fields are read by position, not by name.
	 */
	public Accompany(Parcel source) {
		readFromParcel(source);
	}
	private void readFromParcel(Parcel source) {
		mChild =       source.readString();
		mIcon =        source.readString();
		mSong =        source.readString();
		mLyric =       source.readString();
		mOrganfile =   source.readString();
		mAge =         source.readInt();
		mSinger =      source.readString();
		mAccompaniment=source.readString();
		mAid =         source.readInt();
		mDownloadState=source.readInt();
	}
	/**
	 * Android looks up this static field by the name CREATOR when it rebuilds Accompany objects
	 * and arrays from a parcel. newArray returns an array filled with nulls.
	 */
	public static final Parcelable.Creator<Accompany> CREATOR = new Parcelable.Creator<Accompany>() {
		public Accompany createFromParcel(Parcel source) {
			return new Accompany(source);
		}
		public Accompany[] newArray(int size) {
			return new Accompany[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The order five strings, int, two strings, int, int must mirror readFromParcel. A null string
	 * may be written and reads back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mChild);
		dest.writeString(mIcon);
		dest.writeString(mSong);
		dest.writeString(mLyric);
		dest.writeString(mOrganfile);
		dest.writeInt(mAge);
		dest.writeString(mSinger);
		dest.writeString(mAccompaniment);
		dest.writeInt(mAid);
		dest.writeInt(mDownloadState);
	}
	
	
	
	
}
