/*
 * Builds Dub objects from JSON. One path turns the List array into segments to choose from, in
 * array order, and the other builds a single dub for comparison. Both read with strict getters, so
 * a missing key throws JSONException.
 */
package com.tornevel.zgxsd.convert;

import com.tornevel.zgxsd.model.Dub;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DubConverter {
    public static ArrayList<Dub> convertJsonToChooseSubSegmentDubList(JSONObject json) throws JSONException {
        ArrayList<Dub> dubList = new ArrayList<Dub>();
        JSONArray jsonArray = json.getJSONArray("List");
        final int len = jsonArray.length();
        if (len != 0) {
            for (int i = 0; i < len; i++) {
                dubList.add(convertJsonToChooseSubSegmentDub(jsonArray.getJSONObject(i)));
            }
        }
        return dubList;
    }

    /**
     * aid is read with getString here, so both a numeric and a text id in the JSON become a
     * string.
     */
    public static Dub convertJsonToChooseSubSegmentDub(JSONObject json) throws JSONException {
        Dub dub = new Dub();
        dub.setIcon(json.getString("icon"));
        dub.setLyric(json.getString("lyric"));
        dub.setOrganfile(json.getString("organfile"));
        dub.setFilmname(json.getString("filmName"));
        dub.setAccompanimentType(json.getString("accompanimentType"));
        dub.setSegment(json.getString("segment"));
        dub.setAccompaniment(json.getString("accompaniment"));
        dub.setAid(json.getString("aid"));
        dub.setOrganfileType(json.getString("organfileType"));
        return dub;
    }

    /**
     * The id comes from vodId rather than aid, and icon and the two type fields are not read, so
     * they stay unset.
     */
    public static Dub convertJsonToCompareSubDub(JSONObject json) throws JSONException {
        Dub dub = new Dub();
        dub.setAid(json.getString("vodId"));
        dub.setFilmname(json.getString("filmName"));
        dub.setLyric(json.getString("lyric"));
        dub.setOrganfile(json.getString("organfile"));
        dub.setSegment(json.getString("segment"));
        dub.setAccompaniment(json.getString("accompaniment"));
        return dub;
    }
}
