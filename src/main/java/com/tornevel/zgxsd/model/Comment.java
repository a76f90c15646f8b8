/*
 * Carries one comment as five strings: text, upload time, user id, user name and user icon. As a
 * Parcelable it can cross Android component boundaries. writeToParcel and readFromParcel move the
 * five strings in the same fixed order, and CREATOR builds instances through the Parcel
 * constructor.
 */
package com.tornevel.zgxsd.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable {
	private String mContent;
	private String mUploadTime;
	private String mUid;
	private String mUname;
	private String mUicon;

	public Comment() {
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getUploadTime() {
		return mUploadTime;
	}

	public void setUploadTime(String mUploadTime) {
		this.mUploadTime = mUploadTime;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String mUid) {
		this.mUid = mUid;
	}

	public String getUname() {
		return mUname;
	}

	public void setUname(String mUname) {
		this.mUname = mUname;
	}

	public String getUicon() {
		return mUicon;
	}

	public void setUicon(String mUicon) {
		this.mUicon = mUicon;
	}

	@Override
	public String toString() {
		return "Comment [mContent=" + mContent + ", mUploadTime="
				+ mUploadTime + ", mUid=" + mUid + ", mUname=" + mUname
				+ ", mUicon=" + mUicon + "]";
	}

	public Comment(Parcel source) {
		readFromParcel(source);
	}

	/**
	 * Reads strictly by position. Adding a field means inserting the matching writeString at the
	 * same place in writeToParcel, or every later field shifts.
	 */
	private void readFromParcel(Parcel source) {
		mContent = source.readString();
		mUploadTime = source.readString();
		mUid = source.readString(); 
		mUname = source.readString();
		mUicon= source.readString();
	}

	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		public Comment createFromParcel(Parcel source) {
			return new Comment(source);
		}

		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	/**
	 * Zero reports that the flattened data holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mContent);
		dest.writeString(mUploadTime);
		dest.writeString(mUid);
		dest.writeString(mUname);
		dest.writeString(mUicon);
	}
}
