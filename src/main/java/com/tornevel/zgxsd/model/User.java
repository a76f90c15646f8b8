/*
 * Holds one user's profile and activity counts as eleven String fields with getters and setters,
 * and implements Parcelable so a User can be put into an Intent or Bundle. writeToParcel writes
 * the fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so the two sequences must change together whenever a field is added, removed or
 * moved. The counts are stored as Strings, so a caller has to parse them before doing arithmetic.
 */
package com.tornevel.zgxsd.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 萌星宝用户类
 */
public class User implements Parcelable {

    /** 用户ID */
    private String mUid;
    /** 用户昵称 */
    private String mUname;
    /** 用户头像 */
    private String mUicon;
    /** 用户性别 */
    private String mGender;
    /** 用户年龄 */
    private String mAge;
    /** 用户生日 */
    private String mBirthday;
    /** 用户地址 */
    private String mLocation;

    /** 视频个数 */
    private String mVideoNum;
    /** 投票个数 */
    private String mVoteNum;
    /** 评论个数 */
    private String mCommentNum;
    /** 围观次数 */
    private String mWatchedTimes;

    /**
     * Leaves every field null until its setter runs.
     */
    public User() {
        super();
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

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    public String getAge() {
        return mAge;
    }

    public void setAge(String age) {
        this.mAge = age;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        this.mBirthday = birthday;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public String getVideoNum() {
        return mVideoNum;
    }

    public void setVideoNum(String videoNum) {
        this.mVideoNum = videoNum;
    }

    public String getVoteNum() {
        return mVoteNum;
    }

    public void setVoteNum(String voteNum) {
        this.mVoteNum = voteNum;
    }

    public String getCommentNum() {
        return mCommentNum;
    }

    public void setCommentNum(String commentNum) {
        this.mCommentNum = commentNum;
    }

    public String getWatchedTimes() {
        return mWatchedTimes;
    }

    public void setWatchedTimes(String watchedTimes) {
        this.mWatchedTimes = watchedTimes;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, and shows unset fields as the text "null".
        return "User [mUid=" + mUid + ", mUname=" + mUname + ", mUicon=" + mUicon + ", mGender="
                + mGender + ", mAge=" + mAge + ", mBirthday=" + mBirthday + ", mLocation="
                + mLocation + ", mVideoNum=" + mVideoNum + ", mVoteNum=" + mVoteNum
                + ", mCommentNum=" + mCommentNum + ", mWatchedTimes=" + mWatchedTimes + "]";
    }

    /**
     * Called by CREATOR; the parcel must be positioned where writeToParcel started writing.
     */
    public User(Parcel source) {
        readFromParcel(source);
    }
    /**
     * Reads eleven strings in exactly the order writeToParcel writes them. Parcel data carries no
     * field names, so swapping the first two reads would silently put the nickname into mUid and
     * the id into mUname.
     */
    private void readFromParcel(Parcel source) {
        mUid = source.readString();
        mUname = source.readString();
        mUicon = source.readString();
        mGender = source.readString();
        mAge = source.readString();
        mBirthday = source.readString();
        mLocation = source.readString();
        mVideoNum = source.readString();
        mVoteNum = source.readString();
        mCommentNum = source.readString();
        mWatchedTimes = source.readString();
    }

    @Override
    public int describeContents() {
        // Only strings are written and no file descriptors, so no special content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null written with writeString comes back as null from readString, so unset fields
        // survive the round trip. Keep this order in step with readFromParcel.
        dest.writeString(mUid);
        dest.writeString(mUname);
        dest.writeString(mUicon);
        dest.writeString(mGender);
        dest.writeString(mAge);
        dest.writeString(mBirthday);
        dest.writeString(mLocation);
        dest.writeString(mVideoNum);
        dest.writeString(mVoteNum);
        dest.writeString(mCommentNum);
        dest.writeString(mWatchedTimes);
    }
    /**
     * Android finds this public static field by its exact name, CREATOR, when it unparcels a User.
     * newArray lets arrays of Users be read from a parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }
        public User[] newArray(int size) {
            return new User[size];
        }
    };

}
