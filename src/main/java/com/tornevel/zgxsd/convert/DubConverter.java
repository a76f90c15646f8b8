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
     * Here aid is kept as a string, whereas Accompany reads its aid as an int.
     */
    public static Dub convertJsonToChooseSubSegmentDub(JSONObject json) throws JSONException {
        Dub Dub = new Dub();
        Dub.setIcon(json.getString("icon"));
        Dub.setLyric(json.getString("lyric"));
        Dub.setOrganfile(json.getString("organfile"));
        Dub.setFilmname(json.getString("filmName"));
        Dub.setAccompanimentType(json.getString("accompanimentType"));
        Dub.setSegment(json.getString("segment"));
        Dub.setAccompaniment(json.getString("accompaniment"));
        Dub.setAid(json.getString("aid"));
        Dub.setOrganfileType(json.getString("organfileType"));
        return Dub;
    }

    /**
     * This response names the id "vodId", and it is stored as aid. Icon and the two type fields
     * are not read and stay unset.
     */
    public static Dub convertJsonToCompareSubDub(JSONObject json) throws JSONException {
        Dub Dub = new Dub();
        Dub.setAid(json.getString("vodId"));
        Dub.setFilmname(json.getString("filmName"));
        Dub.setLyric(json.getString("lyric"));
        Dub.setOrganfile(json.getString("organfile"));
        Dub.setSegment(json.getString("segment"));
        Dub.setAccompaniment(json.getString("accompaniment"));
        return Dub;
    }
}
