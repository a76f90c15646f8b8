/*
 * Holds process-wide state for the app in its Application instance: a uid and User, login, vote
 * and user-modified flags, cached lists of content, accompaniments, dubs and pictures, and a page
 * counter per list. Callers read and replace these values through plain getters and setters. The
 * setters store the given reference as is, so a caller that changes a returned list changes the
 * shared one. When the process starts, onCreate makes sure the zgxsd folder tree on external
 * storage exists, plus three folders whose paths come from SingUtils.
 */
package com.tornevel.zgxsd.app;

import android.app.Application;
import android.os.Environment;

import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.model.User;
import com.tornevel.zgxsd.utils.SingUtils;

import java.io.File;
import java.util.ArrayList;

public class ZgxsdApplication extends Application {
    /**
     * Stays null until setUid is called; nothing in this class derives it from mUser.
     */
    private String mUid;
    private User mUser;
    private ArrayList<String> mPictureList;
    /**
     * Only stored for callers; this class never sets it itself, so it is false until
     * setHasModifyUser(true) runs.
     */
    private boolean mHasModifyUser;
    private ArrayList<Accompany> mAccompanyList;
    private boolean mIsVoted;
    /**
     * Defaults to 0 until set; nothing here checks it against the size of any list.
     */
    private int mVotePosition;
    private int mVoteNum;
    /**
     * Kept apart from mUid and mUser; setting one never updates the others, so callers must keep
     * them in step.
     */
    private boolean mIsLogin;
    /**
     * Each list field is null, not empty, until its setter runs, so callers must check for null
     * before iterating.
     */
    private ArrayList<Content> mContentKtvList;
    private ArrayList<Content> mContentDubList;
    private ArrayList<Content> mContentKidStarList;
    private ArrayList<Content> mContentNewSongList;
    private ArrayList<Content> mMineContentList;
    /**
     * Page counters start at 1, not 0, and this class never advances or resets them, so callers
     * must call the matching setter after each page load.
     */
    private int mMineContentPage = 1;
    private int mContentKtvPage = 1;
    private int mContentDubPage = 1;
    private int mContentKidStarPage = 1;
    private int mContentNewSongPage = 1;
    private int mAccompanyPage = 1;
    private int mDubPage = 1;
    private ArrayList<Dub> mDubList;

    /**
     * Returns the stored reference itself, not a copy, so changes made through it are seen by
     * every other caller.
     */
    public ArrayList<Dub> getDubList() {
        return mDubList;
    }

    public void setDubList(ArrayList<Dub> dubList) {
        this.mDubList = dubList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The boolean from mkdirs is not checked, so onCreate finishes the same way whether or not
        // each folder could be made.
        File appFolder = new File(Environment.getExternalStorageDirectory(), "/zgxsd");
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }
        // File resolves the leading slash of the child against the parent and drops the trailing
        // one, giving <external storage>/zgxsd/dub/lrc; mkdirs also creates the missing dub
        // parent.
        File folder = new File(Environment.getExternalStorageDirectory(), "/zgxsd/dub/lrc/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The folder variable is reused for each path; each block stands alone, so their order
        // does not matter.
        folder = new File(Environment.getExternalStorageDirectory(), "/zgxsd/dub/selected/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        folder = new File(Environment.getExternalStorageDirectory(), "/zgxsd/dub/saved/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // These three paths come straight from SingUtils constants and are used as given, not
        // joined to the external storage folder here.
        folder = new File(SingUtils.LRC_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        folder = new File(SingUtils.SAVED_SONG_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        folder = new File(SingUtils.SELECTED_SONG_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public ArrayList<Content> getMineContentList() {
        return mMineContentList;
    }

    public void setMineContentList(ArrayList<Content> mineContentList) {
        this.mMineContentList = mineContentList;
    }

    /**
     * Returns null until setUser is called; the getter and setter names differ but both use mUser.
     */
    public User getCurrentUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public ArrayList<String> getPictureList() {
        return mPictureList;
    }

    public void setPictureList(ArrayList<String> pictureList) {
        this.mPictureList = pictureList;
    }

    public boolean hasModifyUser() {
        return mHasModifyUser;
    }

    public void setHasModifyUser(boolean hasModifyUser) {
        this.mHasModifyUser = hasModifyUser;
    }

    public ArrayList<Accompany> getAccompanyList() {
        return mAccompanyList;
    }

    public void setAccompanyList(ArrayList<Accompany> accompanyList) {
        this.mAccompanyList = accompanyList;
    }

    public boolean isVoted() {
        return mIsVoted;
    }

    public void setIsVoted(boolean isVoted) {
        this.mIsVoted = isVoted;
    }

    public int getVotePosition() {
        return mVotePosition;
    }

    public void setVotePosition(int votePosition) {
        this.mVotePosition = votePosition;
    }

    public void setVoteNum(int voteNum) {
        this.mVoteNum = voteNum;
    }

    public int getVoteNum() {
        return mVoteNum;
    }

    public void setIsLogin(boolean isLogin) {
        this.mIsLogin = isLogin;
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    public ArrayList<Content> getContentKtvList() {
        return mContentKtvList;
    }

    public void setContentKtvList(ArrayList<Content> contentKtvList) {
        this.mContentKtvList = contentKtvList;
    }

    public ArrayList<Content> getContentDubList() {
        return mContentDubList;
    }

    public void setContentDubList(ArrayList<Content> contentDubList) {
        this.mContentDubList = contentDubList;
    }

    public ArrayList<Content> getContentKidStarList() {
        return mContentKidStarList;
    }

    public void setContentKidStarList(ArrayList<Content> contentKidStarList) {
        this.mContentKidStarList = contentKidStarList;
    }

    public ArrayList<Content> getContentNewSongList() {
        return mContentNewSongList;
    }

    public void setContentNewSongList(ArrayList<Content> contentNewSongList) {
        this.mContentNewSongList = contentNewSongList;
    }

    public int getMineContentPage() {
        return mMineContentPage;
    }

    public void setMineContentPage(int mineContentPage) {
        this.mMineContentPage = mineContentPage;
    }

    public int getContentKtvPage() {
        return mContentKtvPage;
    }

    public void setContentKtvPage(int contentKtvPage) {
        this.mContentKtvPage = contentKtvPage;
    }

    public int getContentDubPage() {
        return mContentDubPage;
    }

    public void setContentDubPage(int contentDubPage) {
        this.mContentDubPage = contentDubPage;
    }

    public int getContentKidStarPage() {
        return mContentKidStarPage;
    }

    public void setContentKidStarPage(int contentKidStarPage) {
        this.mContentKidStarPage = contentKidStarPage;
    }

    public int getContentNewSongPage() {
        return mContentNewSongPage;
    }

    public void setContentNewSongPage(int contentNewSongPage) {
        this.mContentNewSongPage = contentNewSongPage;
    }

    public int getAccompanyPage() {
        return mAccompanyPage;
    }

    public void setAccompanyPage(int accompanyPage) {
        this.mAccompanyPage = accompanyPage;
    }

    public int getDubPage() {
        return mDubPage;
    }

    public void setDubPage(int dubPage) {
        this.mDubPage = dubPage;
    }
}
