/*
 * Turns JSON server responses into lists of picture URLs, Accompany objects and mixed search
 * results. Each list method takes a named array ("pic" or "List") and maps every element in order,
 * so the result keeps the server order and is empty for an empty array. All reads use the strict
 * org.json getters. A missing key or a value of the wrong type throws JSONException, and the whole
 * list is then lost rather than partly returned.
 */
package com.tornevel.zgxsd.convert;

import android.os.Parcelable;

import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.model.Dub;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccompanyConverter {
    public static ArrayList<String> convertJsonToPictureList(JSONObject json) throws JSONException {
        ArrayList<String> pictureList = new ArrayList<String>();
        JSONArray jsonArray = json.getJSONArray("pic");
        final int len = jsonArray.length();
        // The length check only skips an empty loop; an empty array still gives an empty, non-null
        // list.
        if (len != 0) {
            for (int i = 0; i < len; i++) {
                pictureList.add(jsonArray.getString(i));
            }
        }
        return pictureList;
    }

    public static ArrayList<Accompany> convertJsonToAccompanyList(JSONObject json) throws JSONException {
        ArrayList<Accompany> accompanyList = new ArrayList<Accompany>();
        JSONArray jsonArray = json.getJSONArray("List");
        final int jsonArrayLen = jsonArray.length();
        if (jsonArrayLen != 0) {
            for (int i = 0; i < jsonArrayLen; i++) {
                accompanyList.add(convertJsonToAccompany(jsonArray.getJSONObject(i)));
            }
        }
        return accompanyList;
    }

    /**
     * Reads the accompaniment URL from accompanimentaac, whereas the search path below reads
     * accompaniment; age and aid must be numbers or numeric strings for getInt.
     */
    public static Accompany convertJsonToAccompany(JSONObject jsonObject) throws JSONException {
        Accompany accompany = new Accompany();
        accompany.setChild(jsonObject.getString("child"));
        accompany.setIcon(jsonObject.getString("icon"));
        accompany.setSong(jsonObject.getString("song"));
        accompany.setLyric(jsonObject.getString("lyric"));
        accompany.setOrganfile(jsonObject.getString("organfile"));
        accompany.setAge(jsonObject.getInt("age"));
        accompany.setSinger(jsonObject.getString("singer"));
        accompany.setAccompaniment(jsonObject.getString("accompanimentaac"));
        accompany.setAid(jsonObject.getInt("aid"));
        return accompany;
    }

    /**
     * Returns Parcelable so accompaniment and dub results can share one list; callers must check
     * each element's type, and an entry whose mode is neither "1" nor "2" is added as null.
     */
    public static ArrayList<Parcelable> convertJsonToSearchList(JSONObject jsonObject) throws JSONException {
        ArrayList<Parcelable> searchResultList = new ArrayList<Parcelable>();
        JSONArray jsonArray = jsonObject.getJSONArray("List");
        final int jsonArrayLen = jsonArray.length();
        if (jsonArrayLen != 0) {
            for (int i = 0; i < jsonArrayLen; i++) {
                searchResultList.add(convertJsonToSearchResult(jsonArray.getJSONObject(i)));
            }
        }
        return searchResultList;
    }

    private static Parcelable convertJsonToSearchResult(JSONObject jsonObject) throws JSONException {
        String mode = jsonObject.getString("mode");
        // mode is compared as a string; getString turns a JSON number 1 into "1", so both forms
        // match.
        if (mode.equals("1")) {
            return convertJsonToSearchAccMusic(jsonObject);
        } else if (mode.equals("2")) {
            return convertJsonToSearchDub(jsonObject);
        } else {
            return null;
        }
    }

    /**
     * Reads the same fields as convertJsonToAccompany, except that the URL comes from
     * accompaniment instead of accompanimentaac.
     */
    private static Accompany convertJsonToSearchAccMusic(JSONObject jsonObject) throws JSONException {
        Accompany accMusic = new Accompany();
        accMusic.setSong(jsonObject.getString("song"));
        accMusic.setIcon(jsonObject.getString("icon"));
        accMusic.setSinger(jsonObject.getString("singer"));
        accMusic.setAid(jsonObject.getInt("aid"));
        accMusic.setAccompaniment(jsonObject.getString("accompaniment"));
        accMusic.setChild(jsonObject.getString("child"));
        accMusic.setLyric(jsonObject.getString("lyric"));
        accMusic.setOrganfile(jsonObject.getString("organfile"));
        accMusic.setAge(jsonObject.getInt("age"));
        return accMusic;
    }

    private static Dub convertJsonToSearchDub(JSONObject jsonObject) {
        return new Dub();
    }
}
