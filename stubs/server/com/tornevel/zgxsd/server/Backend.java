/*
 * Backend: the state and the endpoints of the test server (see ZgxsdServer for its use). Users,
 * works, accompaniments and dub segments are JSON objects held in memory, loaded from seed.json;
 * each reply is computed from them. Reply keys and types follow what the app's converters and
 * ZgxsdJsonHttpResponseHandler read.
 */
package com.tornevel.zgxsd.server;

import com.tornevel.zgxsd.server.ZgxsdServer.Request;
import com.tornevel.zgxsd.server.ZgxsdServer.Upload;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Backend {
	private final String mBase;
	private final Path mUploads;
	private final Path mSmsLog;
	private final SecureRandom mRandom = new SecureRandom();

	private JSONObject mSeed;
	private Map<String, JSONObject> mUsers;
	private List<JSONObject> mWorks;
	private List<JSONObject> mAccompaniments;
	private List<JSONObject> mSegments;
	private Map<String, String> mCodes;
	private List<JSONObject> mProblems;
	private int mNextUid;
	private int mNextCid;
	private int mNextFile;

	Backend(String base, Path uploads, Path smsLog) throws IOException {
		mBase = base;
		mUploads = uploads;
		mSmsLog = smsLog;
		reset();
	}

	/** Loads seed.json again; uploaded files stay on disk but nothing names them any more. */
	synchronized void reset() {
		try {
			mSeed = new JSONObject(new String(Files.readAllBytes(ZgxsdServer.ROOT.resolve("seed.json")),
					StandardCharsets.UTF_8));
			long now = System.currentTimeMillis();
			mUsers = new LinkedHashMap<String, JSONObject>();
			mNextUid = 10001;
			for (JSONObject user : list(mSeed.getJSONArray("users"))) {
				mUsers.put(user.getString("uid"), user);
				mNextUid = Math.max(mNextUid, Integer.parseInt(user.getString("uid")) + 1);
			}
			mWorks = list(mSeed.getJSONArray("works"));
			mNextCid = 5001;
			for (JSONObject work : mWorks) {
				// The seed gives times as minutes before now.
				work.put("uploadtime", now - work.getLong("uploadtime") * 60000L);
				for (JSONObject item : list(work.getJSONArray("votes"))) {
					item.put("uploadtime", now - item.getLong("uploadtime") * 60000L);
				}
				for (JSONObject item : list(work.getJSONArray("comments"))) {
					item.put("uploadtime", now - item.getLong("uploadtime") * 60000L);
				}
				mNextCid = Math.max(mNextCid, work.getInt("cid") + 1);
			}
			mAccompaniments = list(mSeed.getJSONArray("accompaniments"));
			mSegments = list(mSeed.getJSONArray("segments"));
			mCodes = new LinkedHashMap<String, String>();
			mProblems = new ArrayList<JSONObject>();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read the seed", e);
		}
	}

	/** The file a GET path names: /media/... from the seed folder, /upload/... from the uploads. */
	File file(String path) {
		if (path.contains("..")) {
			return null;
		}
		if (path.startsWith("/media/")) {
			return ZgxsdServer.ROOT.resolve(path.substring(1)).toFile();
		}
		if (path.startsWith("/upload/")) {
			return mUploads.resolve(path.substring("/upload/".length())).toFile();
		}
		return null;
	}

	synchronized JSONObject call(String path, Request r) throws JSONException, IOException {
		switch (path) {
		case "/userId":
			return userId(r);
		default:
			return error("未知的请求: " + path);
		}
	}

	// ---- accounts

	private JSONObject userId(Request r) throws JSONException {
		JSONObject user = newUser();
		return new JSONObject().put("uid", user.getString("uid"));
	}

	private JSONObject newUser() throws JSONException {
		String uid = String.valueOf(mNextUid++);
		JSONObject user = new JSONObject().put("uid", uid).put("name", "").put("icon", mSeed.getString("defaultIcon"))
				.put("sex", "").put("birthday", "").put("location", "");
		mUsers.put(uid, user);
		return user;
	}

	// ---- helpers

	private static JSONObject error(String text) throws JSONException {
		return new JSONObject().put("errorMessage", text);
	}

	/** An absolute URL for a path kept relative to the base; other URLs and "" stay as they are. */
	private String url(String path) {
		if (path.isEmpty() || path.startsWith("http")) {
			return path;
		}
		return mBase + "/" + path;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}
}
