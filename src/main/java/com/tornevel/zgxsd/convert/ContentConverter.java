/*
 * Builds Content objects from four JSON shapes: a user's own works, ranking entries, one work's
 * detail, and entries for comparing dubs. Each list method takes the List array and maps every
 * element through its matching single-item method, keeping array order. The single-item methods
 * share core keys (cid, contentpic, video, the counts, uploadtime, isvoted) and differ in which
 * extra keys they require. The first three also branch on mode, reading song fields for "1" and
 * dub fields for "2". Any required key that is missing throws JSONException and aborts the whole
 * list.
 */
package com.tornevel.zgxsd.convert;

import com.tornevel.zgxsd.model.Content;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentConverter {
    /**
     * These entries are read without cuid, cuname or cuicon, so the returned Content objects carry
     * no uploader fields.
     */
    public static ArrayList<Content> convertJsonToUserInfoContentList(JSONObject json) throws JSONException {
        ArrayList<Content> contentList = new ArrayList<Content>();
        JSONArray jsonArray = json.getJSONArray("List");
        final int len = jsonArray.length();
        if (len != 0) {
            for (int i = 0; i < len; i++) {
                contentList.add(convertJsonToUserInfoContent(jsonArray.getJSONObject(i)));
            }
        }
        return contentList;
    }

    public static Content convertJsonToUserInfoContent(JSONObject json) throws JSONException {
        Content content = new Content();
        content.setCid(json.getString("cid"));// 作品cid
        content.setAid(json.getString("aid"));
        content.setPic(json.getString("contentpic"));// 作品封面
        content.setVideo(json.getString("video"));// 视频URL地址
        content.setVote(json.getString("votes"));// 做品被点赞数
        content.setComment(json.getString("comments"));// 作品被被评论数
        content.setPlayTime(json.getString("playtimes"));// 被播放次数
        content.setUploadTime(json.getString("uploadtime"));// 作品上传时间
        // isvoted must be an int or a numeric string; getInt throws for anything else, for example
        // "yes".
        content.setIsVoted(json.getInt("isvoted"));// 是否点赞过
        content.setVideoType(json.getString("videoType"));// 视频类型
        content.setLyric(json.getString("lyric"));// 歌词
        content.setUserImage(json.getString("userimage"));// 用户头像
        content.setOrganFile(json.getString("organfile"));// 原唱地址
        content.setOrganFileType(json.getString("organfileType"));// 原唱地址类型
        content.setAccompaniment(json.getString("accompaniment"));// 伴奏地址
        content.setAccompanimentType(json.getString("accompanimentType"));// 伴奏地址类型
        // mode is stored for every entry, but only "1" and "2" read extra keys; any other value,
        // such as "3", leaves song name, segment and film name unset without error.
        String mode = json.getString("mode");
        content.setMode(mode);
        if("1".equals(mode)){
            // In this response the song title comes from name, whereas the rank and detail methods
            // read songname for the same field.
            content.setSongname(json.getString("name"));
        }else if("2".equals(mode)){
            content.setSegment(json.getString("segment"));// 配音小节内容
            content.setFilmname(json.getString("filmName"));// 影片名称
        }
        return content;
    }

    public static ArrayList<Content> convertJsonToRankContentList(JSONObject json) throws JSONException {
        ArrayList<Content> contentList = new ArrayList<Content>();
        JSONArray jsonArray = json.getJSONArray("List");
        final int len = jsonArray.length();
        if (len != 0) {
            for (int i = 0; i < len; i++) {
                contentList.add(convertJsonToRankContent(jsonArray.getJSONObject(i)));
            }
        }
        return contentList;
    }

    /**
     * Requires every key the user-info version reads plus cuid, cuname, cuicon, age, gender and
     * name; if any one is missing it throws.
     */
    public static Content convertJsonToRankContent(JSONObject json) throws JSONException {
        Content content = new Content();
        content.setCid(json.getString("cid"));// 作品cid
        content.setAid(json.getString("aid"));
        content.setUid(json.getString("cuid"));// 歌曲分享者uid
        content.setUname(json.getString("cuname"));// 歌曲分享者名称
        content.setUicon(json.getString("cuicon"));// 歌曲分享者头像
        content.setAge(json.getString("age"));// 分享时年龄
        content.setGender(json.getString("gender"));//性别
        content.setName(json.getString("name"));// 作品名称
        content.setPic(json.getString("contentpic"));// 作品封面
        content.setVideo(json.getString("video"));// 视频URL地址
        content.setVote(json.getString("votes"));// 做品被点赞数
        content.setComment(json.getString("comments"));// 作品被被评论数
        content.setPlayTime(json.getString("playtimes"));// 被播放次数
        content.setUploadTime(json.getString("uploadtime"));// 作品上传时间
        content.setIsVoted(json.getInt("isvoted"));// 是否点赞过
        content.setVideoType(json.getString("videoType"));// 视频类型
        content.setLyric(json.getString("lyric"));// 歌词
        content.setUserImage(json.getString("userimage"));// 用户头像
        content.setOrganFile(json.getString("organfile"));// 原唱地址
        content.setOrganFileType(json.getString("organfileType"));// 原唱地址类型
        content.setAccompaniment(json.getString("accompaniment"));// 伴奏地址
        content.setAccompanimentType(json.getString("accompanimentType"));// 伴奏地址类型
        String mode = json.getString("mode");
        content.setMode(mode);
        if("1".equals(mode)){
            content.setSongname(json.getString("songname"));
        }else if("2".equals(mode)){
            content.setSegment(json.getString("segment"));// 配音小节内容
            content.setFilmname(json.getString("filmName"));// 影片名称
        }
        return content;
    }

    /**
     * Unlike the rank version, it does not read aid, gender, userimage or the original-song and
     * accompaniment keys, so those stay unset even when the JSON has them.
     */
    public static Content convertJsonToContentDetailContent(JSONObject json) throws JSONException {
        Content content = new Content();
        content.setCid(json.getString("cid"));// 作品cid
        content.setUid(json.getString("cuid"));// 歌曲分享者uid
        content.setUname(json.getString("cuname"));// 歌曲分享者名称
        content.setUicon(json.getString("cuicon"));// 歌曲分享者头像
        content.setAge(json.getString("age"));// 分享时年龄
        content.setName(json.getString("name"));// 作品名称
        content.setPic(json.getString("contentpic"));// 作品封面
        content.setVideo(json.getString("video"));// 视频URL地址
        content.setVote(json.getString("votes"));// 做品被点赞数
        content.setComment(json.getString("comments"));// 作品被被评论数
        content.setPlayTime(json.getString("playtimes"));// 被播放次数
        content.setUploadTime(json.getString("uploadtime"));// 作品上传时间
        content.setIsVoted(json.getInt("isvoted"));// 是否点赞过
        content.setVideoType(json.getString("videoType"));// 视频类型
        content.setLyric(json.getString("lyric"));// 歌词

        String mode = json.getString("mode");
        content.setMode(mode);
        if("1".equals(mode)){
            content.setSongname(json.getString("songname"));
        }else if("2".equals(mode)){
            content.setSegment(json.getString("segment"));// 配音小节内容
            content.setFilmname(json.getString("filmName"));// 影片名称
        }
        return content;
    }

    /**
     * Maps each List element through convertJsonToCompareSubContent; an empty array gives an empty
     * list.
     */
    public static ArrayList<Content> convertJsonToCompareSubContentList(JSONObject json) throws JSONException {
        ArrayList<Content> contentList = new ArrayList<Content>();
        JSONArray jsonArray = json.getJSONArray("List");
        final int len = jsonArray.length();
        if (len != 0) {
            for (int i = 0; i < len; i++) {
                contentList.add(convertJsonToCompareSubContent(jsonArray.getJSONObject(i)));
            }
        }
        return contentList;
    }

    /**
     * Reads no mode, lyric or aid, so song name, segment and film name are never set on the
     * result; userimage is read here, although the detail method skips it.
     */
    public static Content convertJsonToCompareSubContent(JSONObject json) throws JSONException {
        Content content = new Content();
        content.setCid(json.getString("cid"));
        content.setUid(json.getString("cuid"));
        content.setUname(json.getString("cuname"));
        content.setUicon(json.getString("cuicon"));
        content.setPic(json.getString("contentpic"));
        content.setAge(json.getString("age"));
        content.setName(json.getString("name"));
        content.setVideo(json.getString("video"));
        content.setVideoType(json.getString("videoType"));
        content.setUserImage(json.getString("userimage"));
        content.setVote(json.getString("votes"));
        content.setComment(json.getString("comments"));
        content.setPlayTime(json.getString("playtimes"));
        content.setUploadTime(json.getString("uploadtime"));
        content.setIsVoted(json.getInt("isvoted"));
        return content;
    }
}
