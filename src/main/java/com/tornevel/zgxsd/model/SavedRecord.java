/*
 * Holds the data for one saved recording: a numeric id, an id string, film name, segment,
 * duration, saved-date value, file path, cover image, user image and title. It parcels this data
 * for passing between Android components. writeToParcel emits them as int, three strings, int,
 * long, four strings, and readFromParcel, via the Parcel constructor used by CREATOR, reads the
 * same sequence back. Unset fields stay null or zero.
 */
package com.tornevel.zgxsd.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedRecord implements Parcelable {

	private int       mId;
	private String    mAid;
	private String    mFilmName;
	private String    mSegment;
	private int       mDuration;
	/**
	 * A long, so it is written with writeLong. Reading it with readInt instead would take only
	 * four of its eight bytes and misalign every following field.
	 */
	private long      mSavedDate;
	private String    mRecordPath;
	private String    mContentPic;//字模版封面图片
	private String    mUserImage; //用户图片
	
	private String    mTitle;
	

	public SavedRecord() {
		
	}
	public int getId() {
		return mId;
	}
	public void setId(int mId) {
		this.mId = mId;
	}
	public String getAid() {
		return mAid;
	}
	public void setAid(String mAid) {
		this.mAid = mAid;
	}
	public String getFilmName() {
		return mFilmName;
	}
	public void setFilmName(String mFilmName) {
		this.mFilmName = mFilmName;
	}
	public String getSegment() {
		return mSegment;
	}
	public void setSegment(String mSegment) {
		this.mSegment = mSegment;
	}
	public int getDuration() {
		return mDuration;
	}
	public void setDuration(int mDuration) {
		this.mDuration = mDuration;
	}
	public long getSavedDate() {
		return mSavedDate;
	}
	public void setSavedDate(long mSavedDate) {
		this.mSavedDate = mSavedDate;
	}
	public String getRecordPath() {
		return mRecordPath;
	}
	public void setRecordPath(String mRecordPath) {
		this.mRecordPath = mRecordPath;
	}
	public String getContentPic() {
		return mContentPic;
	}
	public void setContentPic(String mContentPic) {
		this.mContentPic = mContentPic;
	}
	public String getUserImage() {
		return mUserImage;
	}
	public void setUserImage(String mUserImage) {
		this.mUserImage = mUserImage;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	
	
	@Override
	public String toString() {
		return "SavedRecord [mId=" + mId + ", mAid=" + mAid + ", mFilmName="
				+ mFilmName + ", mSegment=" + mSegment + ", mDuration="
				+ mDuration + ", mSavedDate=" + mSavedDate + ", mRecordPath="
				+ mRecordPath + ", mContentPic=" + mContentPic
				+ ", mUserImage=" + mUserImage + ", mTitle=" + mTitle + "]";
	}
	
	
	public SavedRecord(Parcel source) {
		readFromParcel(source);
	}
	
	/**
	 * Order must match writeToParcel exactly, including the long in sixth position. The parcel
	 * stores no type tags, so a mismatch is not detected here and simply yields shifted values.
	 */
	private void readFromParcel(Parcel source) {
		mId         =source.readInt();
		mAid        =source.readString();
		mFilmName   =source.readString();
		mSegment    =source.readString();
		mDuration   =source.readInt();
		mSavedDate  =source.readLong();
		mRecordPath =source.readString();
		mContentPic =source.readString();
		mUserImage  =source.readString();
		mTitle      =source.readString();
	}
	
	public static final Parcelable.Creator<SavedRecord> CREATOR = new Parcelable.Creator<SavedRecord>() {
		public SavedRecord createFromParcel(Parcel source) {
			return new SavedRecord(source);
		}
		// Returns an array of the requested size filled with nulls, as the Creator contract
		// expects.
		public SavedRecord[] newArray(int size) {
			return new SavedRecord[size];
		}
	};
	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		 return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mAid);
		dest.writeString(mFilmName);
		dest.writeString(mSegment);
		dest.writeInt(mDuration);
		dest.writeLong(mSavedDate);
		dest.writeString(mRecordPath);
		dest.writeString(mContentPic);
		dest.writeString(mUserImage);
		dest.writeString(mTitle);
	}
}
