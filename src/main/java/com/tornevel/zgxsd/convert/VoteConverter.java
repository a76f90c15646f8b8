/*
 * Maps vote arrays in JSON to Vote objects, from voteIconList or voteList depending on the
 * response. Both lists go through the same per-item converter and keep array order.
 */
package com.tornevel.zgxsd.convert;

import com.tornevel.zgxsd.model.Vote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteConverter {
    public static ArrayList<Vote> convertJsonToVoteList(JSONObject json) throws JSONException {
        ArrayList<Vote> voteList = new ArrayList<Vote>();
        JSONArray jsonArray = json.getJSONArray("voteIconList");
        final int len = jsonArray.length();
        if (len != 0) {
            for (int i = 0; i < len; i++) {
                voteList.add(convertJsonToVote(jsonArray.getJSONObject(i)));
            }
        }
        return voteList;
    }

    /**
     * Identical to convertJsonToVoteList except that it reads the voteList array.
     */
    public static ArrayList<Vote> convertJsonToContentVoteList(JSONObject json) throws JSONException {
        ArrayList<Vote> voteList = new ArrayList<Vote>();
        JSONArray jsonArray = json.getJSONArray("voteList");
        final int len = jsonArray.length();
        if (len != 0) {
            for (int i = 0; i < len; i++) {
                voteList.add(convertJsonToVote(jsonArray.getJSONObject(i)));
            }
        }
        return voteList;
    }

    /**
     * The voter's id, name and icon come from the cvuid, cvuname and cvuicon keys; if any of the
     * four keys is missing it throws JSONException.
     */
    public static Vote convertJsonToVote(JSONObject json) throws JSONException {
        Vote vote = new Vote();
        vote.setUid(json.getString("cvuid"));
        vote.setUname(json.getString("cvuname"));
        vote.setUicon(json.getString("cvuicon"));
        vote.setUploadtime(json.getString("uploadtime"));
        return vote;
    }
}
