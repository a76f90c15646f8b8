/*
 * Builds User objects from two JSON shapes. One is a full profile keyed by uid, name and icon; the
 * other is a work's uploader keyed by cuid, cuname and cuicon. The profile path also turns a
 * birthday in milliseconds into a yyyy-MM-dd string through one shared SimpleDateFormat.
 */
package com.tornevel.zgxsd.convert;

import com.tornevel.zgxsd.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConverter {
    private static SimpleDateFormat sBirthdayFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static User convertJsonToUserInfoUser(JSONObject json) throws JSONException {
        User user = new User();
        user.setUid(json.getString("uid"));
        user.setUname(json.getString("name"));
        user.setUicon(json.getString("icon"));
        user.setGender(json.getString("gender"));
        user.setAge(json.getString("age"));
        // This raw value is always replaced by the formatted birthday set below before the User is
        // returned.
        user.setBirthday(json.getString("birthday"));
        user.setLocation(json.getString("location"));
        user.setVoteNum(json.getString("votes"));
        user.setCommentNum(json.getString("comments"));
        user.setVideoNum(json.getString("videos"));
        user.setWatchedTimes(json.getString("watchedtime"));

        // birthday is taken as milliseconds since the epoch; 0 becomes an empty string, while
        // 86400000 formats as 1970-01-02 in UTC, the exact date depending on the device's default
        // time zone.
        final long birthday = json.getLong("birthday");
        if (birthday == 0) {
            user.setBirthday("");
        } else {
            user.setBirthday(sBirthdayFormat.format(new Date(birthday)));
        }
        return user;
    }

    /**
     * Reads no birthday, video count or watched time, so those fields stay unset on the result.
     */
    public static User convertJsonToContentDetailUser(JSONObject json) throws JSONException {
        User user = new User();
        user.setUid(json.getString("cuid"));
        user.setUname(json.getString("cuname"));
        user.setUicon(json.getString("cuicon"));
        user.setGender(json.getString("gender"));
        user.setAge(json.getString("age"));
        user.setLocation(json.getString("location"));
        user.setVoteNum(json.getString("votes"));
        user.setCommentNum(json.getString("comments"));
        return user;
    }
}
