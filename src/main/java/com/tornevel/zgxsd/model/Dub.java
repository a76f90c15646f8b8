/*
 * Holds the data for one dubbing template: background image URL, lyric URL, organ file and its
 * type, film name, segment, accompaniment and its type, an id and a download-state number. It
 * parcels this data for passing between Android components. Nine strings are written, then the
 * download-state int. readFromParcel, reached through the Parcel constructor that CREATOR calls,
 * restores them in that exact order. A new Dub starts with null strings and a download state of 0.
 */
package com.tornevel.zgxsd.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Dub implements Parcelable{
	
	private String mIcon;   //背景图片的url
	private String mLyric;  //歌词的url
	private String mOrganfile;
	
	private String mFilmname;
	
	private String mAccompanimentType;
	private String mSegment;
	private String mAccompaniment;
	/**
	 * Stored as text and written with writeString, so it reads back as the same string, including
	 * null.
	 */
	private String mAid;
	private String mOrganfileType;
	
	/**
	 * An int with no range check. It is the last value in the parcel, after all nine strings.
	 */
	private int mDownloadState;
	
	public Dub() {
		
	}


	public String getIcon() {
		return mIcon;
	}


	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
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


	public String getFilmname() {
		return mFilmname;
	}


	public void setFilmname(String mFilmname) {
		this.mFilmname = mFilmname;
	}


	public String getAccompanimentType() {
		return mAccompanimentType;
	}


	public void setAccompanimentType(String mAccompanimentType) {
		this.mAccompanimentType = mAccompanimentType;
	}


	public String getSegment() {
		return mSegment;
	}


	public void setSegment(String mSegment) {
		this.mSegment = mSegment;
	}


	public String getAccompaniment() {
		return mAccompaniment;
	}


	public void setAccompaniment(String mAccompaniment) {
		this.mAccompaniment = mAccompaniment;
	}


	public String getAid() {
		return mAid;
	}


	public void setAid(String mAid) {
		this.mAid = mAid;
	}


	public String getOrganfileType() {
		return mOrganfileType;
	}


	public void setOrganfileType(String mOrganfileType) {
		this.mOrganfileType = mOrganfileType;
	}


	public int getDownloadState() {
		return mDownloadState;
	}


	public void setDownloadState(int downloadState) {
		this.mDownloadState = downloadState;
	}


	@Override
	public String toString() {
		return "Dub [mIcon=" + mIcon + ", mLyric=" + mLyric + ", mOrganfile="
				+ mOrganfile + ", mFilmname=" + mFilmname
				+ ", mAccompanimentType=" + mAccompanimentType + ", mSegment="
				+ mSegment + ", mAccompaniment=" + mAccompaniment + ", mAid="
				+ mAid + ", mOrganfileType=" + mOrganfileType + "]";
	}
	
	
	public Dub(Parcel source) {
		readFromParcel(source);
	}
	
	/**
	 * Positional read: the nine strings first, then one int. Reordering these without the same
	 * change in writeToParcel would hand each field its neighbour's value.
	 */
	private void readFromParcel(Parcel source) {
		mIcon              =source.readString();
		mLyric             =source.readString();
		mOrganfile         =source.readString();
		mFilmname          =source.readString();
		mAccompanimentType =source.readString();
		mSegment           =source.readString();
		mAccompaniment     =source.readString();
		mAid               =source.readString();
		mOrganfileType     =source.readString();
		mDownloadState     =source.readInt();
	}
	
	public static final Parcelable.Creator<Dub> CREATOR = new Parcelable.Creator<Dub>() {
		public Dub createFromParcel(Parcel source) {
			return new Dub(source);
		}
		public Dub[] newArray(int size) {
			return new Dub[size];
		}
	};
	/**
	 * Returning 0 declares no file descriptors among the written values.
	 */
	@Override
	public int describeContents() {
		 return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mIcon);
		dest.writeString(mLyric);
		dest.writeString(mOrganfile);
		dest.writeString(mFilmname);
		dest.writeString(mAccompanimentType);
		dest.writeString(mSegment);
		dest.writeString(mAccompaniment);
		dest.writeString(mAid);
		dest.writeString(mOrganfileType);
		dest.writeInt(mDownloadState);
	}
}
