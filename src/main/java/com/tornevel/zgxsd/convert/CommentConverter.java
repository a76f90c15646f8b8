/*
 * Maps the commentList array of a JSON response to Comment objects, one per element in array
 * order, with the commenter's id, name and icon taken from the cmuid, cmuname and cmuicon keys.
 */
package com.tornevel.zgxsd.convert;

import com.tornevel.zgxsd.model.Comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentConverter {
    public static ArrayList<Comment> convertJsonToCommentList(JSONObject json) throws JSONException {
        ArrayList<Comment> commentList = new ArrayList<Comment>();
        JSONArray jsonArray = json.getJSONArray("commentList");
        final int len = jsonArray.length();
        if (len != 0) {
            for (int i = 0; i < len; i++) {
                commentList.add(convertJsonToComment(jsonArray.getJSONObject(i)));
            }
        }
        return commentList;
    }

    /**
     * Every field is read with getString, so if any of the five keys is missing it throws
     * JSONException and stops the whole list conversion.
     */
    public static Comment convertJsonToComment(JSONObject json) throws JSONException {
        Comment comment = new Comment();
        comment.setUid(json.getString("cmuid"));
        comment.setUname(json.getString("cmuname"));
        comment.setUicon(json.getString("cmuicon"));
        comment.setContent(json.getString("content"));
        comment.setUploadTime(json.getString("uploadtime"));
        return comment;
    }
}
