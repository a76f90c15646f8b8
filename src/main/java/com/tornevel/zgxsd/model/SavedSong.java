/*
 * Stores the details kept for a recorded song and parcels them so they can move between Android
 * components. The fields are two ids, child name, icon, song, age, duration, a date value, the
 * recording and lyric file paths, a title and a headset number. writeToParcel writes int, int,
 * three strings, int, int, long, three strings, int. readFromParcel, called from the Parcel
 * constructor that CREATOR uses, reads the same sequence. On a new instance numeric fields default
 * to 0 and strings to null.
 */
package com.tornevel.zgxsd.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 录音时一些必要信息。
 */
public class SavedSong implements Parcelable {
	
	private int       mId;
	private int       mAid;
	private String    mChild;
	private String    mIcon;
	private String    mSong;
	private int       mAge;
	private int       mDuration;
	private long      mDate;
	private String    mRecordPath;
	private String    mLyricPath;
	private String    mTitle;
	/**
	 * Plain int with no range check here. It is the last value written and read.
	 */
	private int       mHeadset;
	
	public SavedSong() {
		
	}
	public int getId() {
		return mId;
	}
	public void setId(int mId) {
		this.mId = mId;
	}
	public int getAid() {
		return mAid;
	}
	public void setAid(int mAid) {
		this.mAid = mAid;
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
	public int getAge() {
		return mAge;
	}
	public void setAge(int mAge) {
		this.mAge = mAge;
	}
	public int getDuration() {
		return mDuration;
	}
	public void setDuration(int mDuration) {
		this.mDuration = mDuration;
	}
	public long getDate() {
		return mDate;
	}
	public void setDate(long mDate) {
		this.mDate = mDate;
	}
	public String getRecordPath() {
		return mRecordPath;
	}
	public void setRecordPath(String mRecordPath) {
		this.mRecordPath = mRecordPath;
	}
	public String getLyricPath() {
		return mLyricPath;
	}
	public void setLyricPath(String mLyricPath) {
		this.mLyricPath = mLyricPath;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public int getHeadset() {
		return mHeadset;
	}
	public void setHeadset(int headset) {
		this.mHeadset = headset;
	}
	
	
	@Override
	public String toString() {
		return "SavedSong [mId=" + mId + ", mAid=" + mAid + ", mChild="
				+ mChild + ", mIcon=" + mIcon + ", mSong=" + mSong + ", mAge="
				+ mAge + ", mDuration=" + mDuration + ", mDate=" + mDate
				+ ", mRecordPath=" + mRecordPath + ", mLyricPath=" + mLyricPath
				+ ", mTitle=" + mTitle + ", mHeadset=" + mHeadset + "]";
	}
	
	
	public SavedSong(Parcel source) {
		readFromParcel(source);
	}
	
	/**
	 * Reads by position only. The two leading ints, three strings, two ints, the long, three
	 * strings and the final int must line up with writeToParcel, or every later field takes a
	 * shifted value.
	 */
	private void readFromParcel(Parcel source) {
		mId         = source.readInt();
		mAid        = source.readInt();
		mChild      = source.readString();
		mIcon       = source.readString();
		mSong       = source.readString();
		mAge        = source.readInt();
		mDuration   = source.readInt();
		mDate       = source.readLong();
		mRecordPath = source.readString();
		mLyricPath  = source.readString();
		mTitle      = source.readString();
		mHeadset    = source.readInt();
	}
	
	/**
	 * Android finds this static field by the name CREATOR to rebuild SavedSong objects and arrays.
	 */
	public static final Parcelable.Creator<SavedSong> CREATOR = new Parcelable.Creator<SavedSong>() {
		public SavedSong createFromParcel(Parcel source) {
			return new SavedSong(source);
		}
		public SavedSong[] newArray(int size) {
			return new SavedSong[size];
		}
	};
	@Override
	public int describeContents() {
		 return 0;
	}
	/**
	 * flags is not consulted, so the output depends only on the field values. Null strings are
	 * encoded so they read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeInt(mAid);
		dest.writeString(mChild);
		dest.writeString(mIcon);
		dest.writeString(mSong);
		dest.writeInt(mAge);
		dest.writeInt(mDuration);
		dest.writeLong(mDate);
		dest.writeString(mRecordPath);
		dest.writeString(mLyricPath);
		dest.writeString(mTitle);
		dest.writeInt(mHeadset);
	}

}
