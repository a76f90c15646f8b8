/*
 * Describes one piece of uploaded content with its uploader, votes and comments. It also holds the
 * template data: song, segment, film, mode, video type, lyric, and the organ file and
 * accompaniment with their types. It moves across Android components as a Parcelable. Every value
 * except the int vote flag is a string, so numbers such as age stay in whatever text form the
 * setter received. writeToParcel emits twenty-five strings and one int in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that order.
 */
package com.tornevel.zgxsd.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Content implements Parcelable {
	private String mCid;
	private String mAid;
	private String mUid;
	private String mUname;
	private String mUicon;
	/**
	 * Stored as text, not a number, so no range check or parsing happens here.
	 */
	private String mAge;
	private String mGender;
	private String mName; //用户录音作者名字，或者字模版是演示者名字
	private String mPic; //录音截图地址
	private String mVideo;//录音视频地址
	/**
	 * mVote and mComment are held as text, and nothing in this class parses or updates them.
	 */
	private String mVote;
	private String mComment;
	private String mPlayTime;
	private String mUploadTime;
	/**
	 * The only int in the class. In both parcel methods it sits between mUploadTime and mSongname,
	 * so reading or writing it with the wrong type would misalign every later field.
	 */
	private int   mIsVoted;

	private String mSongname;
	private String mSegment;
	private String mFilmname;
	private String mMode;
	private String mVideoType;
	private String mLyric;
	private String mUserImage; //用户头像地址
	
	private String mOrganFile;
	private String mOrganFileType;
	private String mAccompaniment;
	private String mAccompanimentType;
	/**
	 * Leaves every string null and mIsVoted at 0 until the setters run.
	 */
	public Content() {
		
	}
	public String getCid() {
		return mCid;
	}


	public void setCid(String mCid) {
		this.mCid = mCid;
	}


	public String getAid() {
		return mAid;
	}


	public void setAid(String mAid) {
		this.mAid = mAid;
	}


	public String getUid() {
		return mUid;
	}


	public void setUid(String uid) {
		this.mUid = uid;
	}


	public String getUname() {
		return mUname;
	}


	public void setUname(String uname) {
		this.mUname = uname;
	}


	public String getUicon() {
		return mUicon;
	}


	public void setUicon(String uicon) {
		this.mUicon = uicon;
	}


	public String getAge() {
		return mAge;
	}


	public void setAge(String mAge) {
		this.mAge = mAge;
	}


	public String getGender() {
		return mGender;
	}


	public void setGender(String gender) {
		this.mGender = gender;
	}


	public String getName() {
		return mName;
	}


	public void setName(String mName) {
		this.mName = mName;
	}


	public String getPic() {
		return mPic;
	}


	public void setPic(String mPic) {
		this.mPic = mPic;
	}


	public String getVideo() {
		return mVideo;
	}


	public void setVideo(String mVideo) {
		this.mVideo = mVideo;
	}


	public String getVote() {
		return mVote;
	}


	public void setVote(String mVote) {
		this.mVote = mVote;
	}


	public String getComment() {
		return mComment;
	}


	public void setComment(String mComment) {
		this.mComment = mComment;
	}


	public String getPlayTime() {
		return mPlayTime;
	}


	public void setPlayTime(String mPlayTime) {
		this.mPlayTime = mPlayTime;
	}


	public String getUploadTime() {
		return mUploadTime;
	}


	public void setUploadTime(String mUploadTime) {
		this.mUploadTime = mUploadTime;
	}


	/**
	 * Returns 0 while unset, the int default. Other values come only from setIsVoted or the
	 * parcel.
	 */
	public int getIsVoted() {
		return mIsVoted;
	}


	public void setIsVoted(int mIsVoted) {
		this.mIsVoted = mIsVoted;
	}


	public String getSongname() {
		return mSongname;
	}


	public void setSongname(String mSongname) {
		this.mSongname = mSongname;
	}


	public String getSegment() {
		return mSegment;
	}


	public void setSegment(String mSegment) {
		this.mSegment = mSegment;
	}


	public String getFilmname() {
		return mFilmname;
	}


	public void setFilmname(String mFilmname) {
		this.mFilmname = mFilmname;
	}


	public String getMode() {
		return mMode;
	}


	public void setMode(String mMode) {
		this.mMode = mMode;
	}


	public String getVideoType() {
		return mVideoType;
	}


	public void setVideoType(String videoType) {
		this.mVideoType = videoType;
	}


	public String getLyric() {
		return mLyric;
	}


	public void setLyric(String lyric) {
		this.mLyric = lyric;
	}


	public String getUserImage() {
		return mUserImage;
	}


	public void setUserImage(String userImage) {
		this.mUserImage = userImage;
	}


	public String getOrganFile() {
		return mOrganFile;
	}


	public void setOrganFile(String mOrganFile) {
		this.mOrganFile = mOrganFile;
	}


	public String getOrganFileType() {
		return mOrganFileType;
	}


	public void setOrganFileType(String mOrganFileType) {
		this.mOrganFileType = mOrganFileType;
	}


	public String getAccompaniment() {
		return mAccompaniment;
	}


	public void setAccompaniment(String mAccompaniment) {
		this.mAccompaniment = mAccompaniment;
	}


	public String getAccompanimentType() {
		return mAccompanimentType;
	}


	public void setAccompanimentType(String mAccompanimentType) {
		this.mAccompanimentType = mAccompanimentType;
	}
	
	
	/**
	 * Rebuilds an instance from a parcel produced by writeToParcel. CREATOR calls this
	 * constructor.
	 */
	public Content(Parcel source) {
		readFromParcel(source);
	}


	/**
	 * Reads fourteen strings, the mIsVoted int, then eleven strings, matching writeToParcel
	 * position for position. For example, if writeToParcel gained an extra string after mUid and
	 * this method did not, mUname would receive that extra value and each later field would take
	 * its neighbour's.
	 */
	private void readFromParcel(Parcel source) {
		mCid = source.readString() ;
		mAid = source.readString() ;
		mUid = source.readString() ;
		mUname = source.readString() ;
		mUicon = source.readString() ;
		mAge = source.readString() ;
		mGender= source.readString() ;
		mName = source.readString() ;
		mPic = source.readString() ;
		mVideo = source.readString() ;
		mVote = source.readString() ;
		mComment = source.readString() ;
		mPlayTime = source.readString() ;
		mUploadTime = source.readString() ;
		mIsVoted = source.readInt();

		mSongname = source.readString() ;
		mSegment = source.readString() ;
		mFilmname = source.readString() ;
		mMode = source.readString() ;
		mVideoType = source.readString() ;
		mLyric = source.readString() ;
		mUserImage = source.readString() ;
		
		mOrganFile = source.readString() ;
		mOrganFileType = source.readString() ;
		mAccompaniment = source.readString() ;
		mAccompanimentType = source.readString() ;
	}
	
	/**
	 * Android requires this static field named CREATOR. createFromParcel delegates to the Parcel
	 * constructor, and newArray returns an array of nulls of the given size.
	 */
	public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
		public Content createFromParcel(Parcel source) {
			return new Content(source);
		}
		public Content[] newArray(int size) {
			return new Content[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * flags is ignored, and the output order must stay identical to readFromParcel. Null strings
	 * are written as null markers that read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCid) ;
		dest.writeString(mAid) ;
		dest.writeString(mUid) ;
		dest.writeString(mUname) ;
		dest.writeString(mUicon) ;
		dest.writeString(mAge) ;
		dest.writeString(mGender) ;
		dest.writeString(mName) ;
		dest.writeString(mPic) ;
		dest.writeString(mVideo) ;
		dest.writeString(mVote) ;
		dest.writeString(mComment) ;
		dest.writeString(mPlayTime) ;
		dest.writeString(mUploadTime) ;
		dest.writeInt(mIsVoted);
		dest.writeString(mSongname) ;
		dest.writeString(mSegment) ;
		dest.writeString(mFilmname) ;
		dest.writeString(mMode) ;
		dest.writeString(mVideoType) ;
		dest.writeString(mLyric) ;
		dest.writeString(mUserImage) ;
		dest.writeString(mOrganFile) ;
		dest.writeString(mOrganFileType) ;
		dest.writeString(mAccompaniment) ;
		dest.writeString(mAccompanimentType) ;	
	}

	/**
	 * Lists all twenty-six fields by member name and plays no part in parceling.
	 */
	@Override
	public String toString() {
		return "Content [mCid=" + mCid + ", mAid=" + mAid + ", mUid=" + mUid
				+ ", mUname=" + mUname + ", mUicon=" + mUicon + ", mAge="
				+ mAge + ", mGender=" + mGender + ", mName=" + mName
				+ ", mPic=" + mPic + ", mVideo=" + mVideo + ", mVote=" + mVote
				+ ", mComment=" + mComment + ", mPlayTime=" + mPlayTime
				+ ", mUploadTime=" + mUploadTime + ", mIsVoted=" + mIsVoted
				+ ", mSongname=" + mSongname + ", mSegment=" + mSegment
				+ ", mFilmname=" + mFilmname + ", mMode=" + mMode
				+ ", mVideoType=" + mVideoType + ", mLyric=" + mLyric
				+ ", mUserImage=" + mUserImage + ", mOrganFile=" + mOrganFile
				+ ", mOrganFileType=" + mOrganFileType + ", mAccompaniment="
				+ mAccompaniment + ", mAccompanimentType="
				+ mAccompanimentType + "]";
	}	
}
