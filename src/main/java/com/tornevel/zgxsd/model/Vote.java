/*
 * Holds one vote record, made up of its time and the voter's id, nickname and icon, as four
 * Strings. It implements Parcelable so a Vote can be put into an Intent or Bundle. The Parcel
 * constructor reads the four strings back in the order writeToParcel writes them, so both methods
 * must change together.
 */
package com.tornevel.zgxsd.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Vote implements Parcelable {

    /** 投票时间 */
    private String mUploadtime;
    /** 投票用户ID */
    private String mUid;
    /** 投票用户昵称 */
    private String mUname;
    /** 投票用户头像 */
    private String mUicon;

    public Vote() {
        super();
    }

    public String getUploadtime() {
        return mUploadtime;
    }

    public void setUploadtime(String mUploadtime) {
        this.mUploadtime = mUploadtime;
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
        return "Vote [mUploadtime=" + mUploadtime + ", mUid=" + mUid + ", mUname=" + mUname
                + ", mUicon=" + mUicon + "]";
    }

    public Vote(Parcel source) {
        readFromParcel(source);
    }

    /**
     * The order must match writeToParcel: uploadtime, uid, uname, uicon. A mismatch would swap
     * values between fields without raising any error, because the parcel holds only the strings
     * in sequence.
     */
    private void readFromParcel(Parcel source) {
        mUploadtime = source.readString();
        mUid = source.readString();
        mUname = source.readString();
        mUicon = source.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUploadtime);
        dest.writeString(mUid);
        dest.writeString(mUname);
        dest.writeString(mUicon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by its exact name, CREATOR, to rebuild a Vote from a parcel and
     * to size Vote arrays.
     */
    public static final Creator<Vote> CREATOR = new Creator<Vote>() {
        public Vote createFromParcel(Parcel source) {
            return new Vote(source);
        }

        public Vote[] newArray(int size) {
            return new Vote[size];
        }
    };
}
