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

/**
 * Holds all server state and answers the app's calls. Only reset and call change state, and both
 * are synchronized, so one request's changes are complete before the next request reads them. file
 * reads only final fields, so it needs no lock. Records stay org.json objects from load to reply.
 * Each endpoint builds a new reply object and copies the keys the app reads from the stored
 * records.
 */
class Backend {
	/**
	 * Prefix that url() puts before relative paths, joined with "/".
	 */
	private final String mBase;
	/**
	 * Folder that store() writes to and that file() serves /upload/ paths from.
	 */
	private final Path mUploads;
	/**
	 * Emptied on each reset; each new validate code is passed to ZgxsdServer.sendSms together with
	 * this path.
	 */
	private final Path mSmsLog;
	/**
	 * Source of the six-digit validate codes.
	 */
	private final SecureRandom mRandom = new SecureRandom();

	/**
	 * The parsed seed. Apart from the lists copied below, its defaultIcon, rule, pic and version
	 * entries are read again on every request that needs them.
	 */
	private JSONObject mSeed;
	/**
	 * Keyed by uid string. Insertion order (seed first, then accounts made later) is the order in
	 * which userByPhone and thirdLogin scan, and the first match wins.
	 */
	private Map<String, JSONObject> mUsers;
	private List<JSONObject> mWorks;
	private List<JSONObject> mAccompaniments;
	private List<JSONObject> mSegments;
	/**
	 * Phone to its latest code. A new request replaces the old code, and a successful userReg or
	 * resetPwd removes it, so each code works once.
	 */
	private Map<String, String> mCodes;
	private List<JSONObject> mProblems;
	/**
	 * Next ids to hand out. reset sets them to at least 10001 and 5001, or to one past the highest
	 * seed id, whichever is larger.
	 */
	private int mNextUid;
	private int mNextCid;
	/**
	 * Not touched by reset, so file names made after a reset do not overwrite files stored before
	 * it.
	 */
	private int mNextFile;

	Backend(String base, Path uploads, Path smsLog) throws IOException {
		mBase = base;
		mUploads = uploads;
		mSmsLog = smsLog;
		// Runs before any call can arrive. A seed that cannot be read makes the constructor throw
		// IllegalStateException.
		reset();
	}

	/**
	 * Loads seed.json again and empties the SMS log; uploaded files stay on disk but nothing names
	 * them any more.
	 */
	synchronized void reset() {
		try {
			// Truncates the log to zero bytes, so it lists only codes sent since this reset.
			Files.write(mSmsLog, new byte[0]);
			mSeed = new JSONObject(new String(Files.readAllBytes(ZgxsdServer.ROOT.resolve("seed.json")),
					StandardCharsets.UTF_8));
			// One clock reading for every seed time, so seed items keep their exact spacing
			// relative to each other.
			long now = System.currentTimeMillis();
			mUsers = new LinkedHashMap<String, JSONObject>();
			mNextUid = 10001;
			for (JSONObject user : list(mSeed.getJSONArray("users"))) {
				mUsers.put(user.getString("uid"), user);
				// Example: seed uids "10001" and "10007" leave mNextUid at 10008.
				mNextUid = Math.max(mNextUid, Integer.parseInt(user.getString("uid")) + 1);
			}
			// Accompaniments and segments must be loaded before the works loop, because fill looks
			// each work's template up in them.
			mAccompaniments = list(mSeed.getJSONArray("accompaniments"));
			mSegments = list(mSeed.getJSONArray("segments"));
			mWorks = list(mSeed.getJSONArray("works"));
			mNextCid = 5001;
			for (JSONObject work : mWorks) {
				// The seed gives times as minutes before now.
				work.put("uploadtime", now - work.getLong("uploadtime") * 60000L);
				// list() returns the array's own objects, so these puts change the votes stored
				// inside the work.
				for (JSONObject item : list(work.getJSONArray("votes"))) {
					item.put("uploadtime", now - item.getLong("uploadtime") * 60000L);
				}
				for (JSONObject item : list(work.getJSONArray("comments"))) {
					item.put("uploadtime", now - item.getLong("uploadtime") * 60000L);
				}
				// Runs after the times are converted. It only adds keys the seed work lacks.
				fill(work);
				mNextCid = Math.max(mNextCid, work.getInt("cid") + 1);
			}
			mCodes = new LinkedHashMap<String, String>();
			mProblems = new ArrayList<JSONObject>();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read the seed", e);
		}
	}

	/** The file a GET path names: /media/... from the seed folder, /upload/... from the uploads. */
	File file(String path) {
		// Any path holding ".." gets null, so resolve never steps out of either folder.
		if (path.contains("..")) {
			return null;
		}
		if (path.startsWith("/media/")) {
			// Example: "/media/a.mp3" becomes ROOT/media/a.mp3, so the "media/" prefix stays part
			// of the file path.
			return ZgxsdServer.ROOT.resolve(path.substring(1)).toFile();
		}
		if (path.startsWith("/upload/")) {
			// Example: "/upload/work/5001_3.mp4" becomes mUploads/work/5001_3.mp4. This is the
			// reverse of the "upload/" prefix that store() returns.
			return mUploads.resolve(path.substring("/upload/".length())).toFile();
		}
		return null;
	}

	/**
	 * Sends each path to its handler. An unknown path gives an errorMessage reply instead of an
	 * exception.
	 */
	synchronized JSONObject call(String path, Request r) throws JSONException, IOException {
		switch (path) {
		case "/userId":
			return userId(r);
		case "/getValidateCode":
			return getValidateCode(r);
		case "/userReg":
			return userReg(r);
		case "/userLogin":
			return userLogin(r);
		case "/thirdLogin":
			return thirdLogin(r);
		case "/resetPwd":
			return resetPwd(r);
		case "/userInfo":
			return userInfo(r);
		case "/modifyUserInfo":
			return modifyUserInfo(r);
		case "/getRank":
			return getRank(r);
		case "/contentDetail":
			return contentDetail(r);
		case "/updateWatchTimes":
			return updateWatchTimes(r);
		case "/contentVote":
			return contentVote(r);
		case "/commentContent":
			return commentContent(r);
		case "/praise":
			return praise(r);
		case "/delContent":
			return delContent(r);
		case "/videoUpload":
			return videoUpload(r);
		case "/raiseProblem":
			return raiseProblem(r);
		case "/accompanyList":
			return accompanyList(r);
		case "/searchAccMusic":
			return searchAccMusic(r);
		case "/singRule":
			return new JSONObject().put("rule", mSeed.getString("rule"));
		case "/versionDetail":
			return versionDetail();
		case "/chooseSubSegment":
			return chooseSubSegment(r);
		case "/compareSub":
			return compareSub(r);
		default:
			return error("未知的请求: " + path);
		}
	}

	// ---- accounts

	private JSONObject userId(Request r) throws JSONException {
		// Each call creates a new account that has no phone and no password.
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

	private JSONObject getValidateCode(Request r) throws JSONException {
		String phone = text(r, "phoneid");
		String type = text(r, "pictype");
		JSONObject reply = new JSONObject().put("phoneid", phone).put("success", false);
		// userByPhone never matches an empty phone, so registered is false in that case.
		boolean registered = userByPhone(phone) != null;
		// Checks run in order: empty phone, then type "1" on a registered phone, then type "2" on
		// an unknown phone, then any other type. Example: type "3" on an unknown phone passes the
		// first three checks and is refused by the fourth.
		if (phone.isEmpty()) {
			return reply.put("msg", "请输入手机号");
		} else if ("1".equals(type) && registered) {
			return reply.put("msg", "该手机号已注册");
		} else if ("2".equals(type) && !registered) {
			return reply.put("msg", "该手机号尚未注册");
		} else if (!"1".equals(type) && !"2".equals(type)) {
			return reply.put("msg", "验证码类型不对");
		}
		// Zero-padded, so a draw of 4271 gives "004271".
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mCodes.put(phone, code);
		ZgxsdServer.sendSms(mSmsLog, phone, code);
		// This endpoint sends success as a boolean, while the account endpoints below send the
		// strings "true" and "false".
		return reply.put("success", true);
	}

	private JSONObject userReg(Request r) throws JSONException {
		String phone = text(r, "phoneid");
		// The registered-phone check runs only when the code and passwords pass, so a bad code is
		// reported first.
		String fail = checkCode(r);
		if (fail == null && userByPhone(phone) != null) {
			fail = "该手机号已注册";
		}
		if (fail != null) {
			return new JSONObject().put("success", "false").put("msg", fail);
		}
		mCodes.remove(phone);
		// The new account's display name starts as its phone number.
		JSONObject user = newUser().put("phone", phone).put("password", text(r, "firstpwd")).put("name", phone);
		return new JSONObject().put("success", "true").put("uid", user.getString("uid"))
				.put("nickname", user.getString("name"));
	}

	/** Why a code and password pair is refused, or null. */
	private String checkCode(Request r) {
		// A code is refused before the passwords are looked at. An empty first password is refused
		// even when both entries match.
		String code = mCodes.get(text(r, "phoneid"));
		if (code == null || !code.equals(text(r, "validateCd"))) {
			return "验证码错误";
		}
		if (text(r, "firstpwd").isEmpty() || !text(r, "firstpwd").equals(text(r, "secondpwd"))) {
			return "两次输入的密码不一致";
		}
		return null;
	}

	private JSONObject userLogin(Request r) throws JSONException {
		JSONObject user = userByPhone(text(r, "phoneid"));
		if (user == null || !user.getString("password").equals(text(r, "password"))) {
			return new JSONObject().put("success", "false").put("msg", "手机号或密码错误");
		}
		return new JSONObject().put("success", "true").put("uid", user.getString("uid"))
				.put("icon", url(user.getString("icon")));
	}

	/** The same ltype and lid always give the same account; a new one keeps the nickname and icon sent. */
	private JSONObject thirdLogin(Request r) throws JSONException {
		String type = text(r, "ltype");
		String lid = text(r, "lid");
		if (lid.isEmpty()) {
			return error("第三方登录失败");
		}
		// An account matches only when both ltype and lid equal the values sent.
		for (JSONObject user : mUsers.values()) {
			if (type.equals(user.optString("ltype")) && lid.equals(user.optString("lid"))) {
				return new JSONObject().put("success", "true").put("uid", user.getString("uid"));
			}
		}
		// A missing nickname leaves the name as "".
		JSONObject user = newUser().put("ltype", type).put("lid", lid).put("name", text(r, "nickname"));
		// The icon is kept as sent; url() later passes through values that start with "http".
		// Without one, the default icon from newUser stays.
		if (!text(r, "headIcon").isEmpty()) {
			user.put("icon", text(r, "headIcon"));
		}
		return new JSONObject().put("success", "true").put("uid", user.getString("uid"));
	}

	private JSONObject resetPwd(Request r) throws JSONException {
		JSONObject user = userByPhone(text(r, "phoneid"));
		// checkCode runs only for a registered phone.
		String fail = user == null ? "该手机号尚未注册" : checkCode(r);
		if (fail != null) {
			return new JSONObject().put("success", "false").put("msg", fail);
		}
		mCodes.remove(text(r, "phoneid"));
		user.put("password", text(r, "firstpwd"));
		return new JSONObject().put("success", "true");
	}

	private JSONObject userInfo(Request r) throws JSONException {
		String uid = text(r, "uid");
		JSONObject user = mUsers.get(uid);
		if (user == null) {
			return error("用户不存在");
		}
		List<JSONObject> works = new ArrayList<JSONObject>();
		int votes = 0;
		int comments = 0;
		int plays = 0;
		// Totals cover all of the user's works: number of votes, number of comments, and the sum
		// of play counts.
		for (JSONObject work : mWorks) {
			if (uid.equals(work.getString("uid"))) {
				works.add(work);
				votes += work.getJSONArray("votes").length();
				comments += work.getJSONArray("comments").length();
				plays += work.getInt("playtimes");
			}
		}
		works.sort(NEWEST);
		// nums is a number; the totals are sent as strings.
		JSONObject reply = new JSONObject().put("nums", works.size()).put("uid", uid)
				.put("name", user.getString("name")).put("icon", url(user.getString("icon")))
				.put("gender", gender(user)).put("age", age(user)).put("birthday", birthday(user))
				.put("location", user.getString("location")).put("votes", String.valueOf(votes))
				.put("comments", String.valueOf(comments)).put("videos", String.valueOf(works.size()))
				.put("watchedtime", String.valueOf(plays));
		return reply.put("List", page(works, r, work -> workJson(work, uid)));
	}

	/** Multipart: nickname, an optional avatar file, sex 1/2, address and birthday as sent. */
	private JSONObject modifyUserInfo(Request r) throws JSONException, IOException {
		JSONObject user = mUsers.get(text(r, "uid"));
		if (user == null) {
			return new JSONObject().put("success", "false").put("message", "用户不存在");
		}
		// Only fields that r.get returns non-null for are changed; the others keep their stored
		// values.
		if (r.get("nickname") != null) {
			user.put("name", r.get("nickname"));
		}
		if (r.files.get("file") != null) {
			// Stored as "icon/<uid>_<n><ext>" under the uploads folder.
			user.put("icon", store(r.files.get("file"), "icon/" + user.getString("uid")));
		}
		if (r.get("sex") != null) {
			user.put("sex", r.get("sex"));
		}
		if (r.get("address") != null) {
			user.put("location", r.get("address"));
		}
		if (r.get("birthday") != null) {
			user.put("birthday", r.get("birthday"));
		}
		return new JSONObject().put("success", "true").put("message", "修改成功")
				.put("icon", url(user.getString("icon")));
	}

	// ---- works

	private JSONObject getRank(Request r) throws JSONException {
		String mode = text(r, "mode");
		// Mode must be exactly one character from 1 to 4. Example: "12" and "" both fail the
		// length test.
		if (mode.length() != 1 || !"1234".contains(mode)) {
			return error("没有这个排行");
		}
		List<JSONObject> works = new ArrayList<JSONObject>();
		for (JSONObject work : mWorks) {
			// Modes 1 and 2 take only works of that mode; modes 3 and 4 take every work.
			if ("3".equals(mode) || "4".equals(mode) || mode.equals(work.getString("mode"))) {
				works.add(work);
			}
		}
		// Mode 4 sorts by upload time. The others sort by vote count, with ties broken by upload
		// time.
		works.sort("4".equals(mode) ? NEWEST : MOST_VOTED);
		String uid = text(r, "uid");
		return new JSONObject().put("nums", works.size()).put("List", page(works, r, work -> workJson(work, uid)));
	}

	private JSONObject contentDetail(Request r) throws JSONException {
		JSONObject work = work(text(r, "cid"));
		if (work == null) {
			return error("作品不存在");
		}
		JSONObject reply = workJson(work, text(r, "uid"));
		// userOf never returns null, so a work whose owner is unknown gets location "".
		reply.put("location", userOf(work.getString("uid")).getString("location"));
		// Both lists start at the newest item, with 20 items unless vNum or cNum is sent.
		reply.put("voteIconList", newest(work.getJSONArray("votes"), 0, number(r, "vNum", 20), this::voteJson));
		reply.put("commentList", newest(work.getJSONArray("comments"), 0, number(r, "cNum", 20), this::commentJson));
		return reply;
	}

	private JSONObject updateWatchTimes(Request r) throws JSONException {
		JSONObject work = work(text(r, "cid"));
		if (work == null) {
			return new JSONObject().put("success", "false").put("msg", "作品不存在");
		}
		// Stored as a number; the reply sends it as a string.
		work.put("playtimes", work.getInt("playtimes") + 1);
		return new JSONObject().put("success", "true").put("watchTimes", work.getString("playtimes"));
	}

	private JSONObject contentVote(Request r) throws JSONException {
		JSONObject work = work(text(r, "cid"));
		if (work == null) {
			return error("作品不存在");
		}
		int size = number(r, "pageNum", 20);
		JSONArray votes = work.getJSONArray("votes");
		return new JSONObject().put("nums", votes.length())
				.put("voteList", newest(votes, (number(r, "page", 1) - 1) * size, size, this::voteJson));
	}

	private JSONObject commentContent(Request r) throws JSONException {
		JSONObject work = work(text(r, "cid"));
		String uid = text(r, "uid");
		// A comment needs a known work, a known uid and content that is not blank after trimming.
		if (work == null || !mUsers.containsKey(uid) || text(r, "content").trim().isEmpty()) {
			return new JSONObject().put("success", false);
		}
		// Appended at the end, so the array stays oldest first, which is the order newest() reads
		// backwards.
		work.getJSONArray("comments").put(new JSONObject().put("uid", uid).put("content", text(r, "content"))
				.put("uploadtime", System.currentTimeMillis()));
		return new JSONObject().put("success", true);
	}

	/** One vote per user and work. */
	private JSONObject praise(Request r) throws JSONException {
		JSONObject work = work(text(r, "cid"));
		String uid = text(r, "uid");
		JSONObject reply = new JSONObject().put("success", "false");
		if (work == null) {
			return reply.put("message", "作品不存在");
		} else if (!mUsers.containsKey(uid)) {
			return reply.put("message", "请先登录");
		} else if (isVoted(work, uid) == 1) {
			return reply.put("message", "你已经赞过这个作品了");
		}
		JSONArray votes = work.getJSONArray("votes");
		votes.put(new JSONObject().put("uid", uid).put("uploadtime", System.currentTimeMillis()));
		// The vote count after this vote was added.
		return new JSONObject().put("success", "true").put("praises", votes.length());
	}

	/** Only the owner's own work is deleted. */
	private JSONObject delContent(Request r) throws JSONException {
		JSONObject work = work(text(r, "cid"));
		if (work == null || !work.getString("uid").equals(text(r, "uid"))) {
			return new JSONObject().put("success", "false").put("msg", "只能删除自己的作品");
		}
		// Removes the same object that work() returned.
		mWorks.remove(work);
		return new JSONObject().put("success", "true");
	}

	/**
	 * Multipart: the recording ("file") becomes a work of that user. uploadType 2 names the template
	 * by vodId (an accompaniment for mode 1, a dub segment for mode 2); otherwise the background
	 * comes as "accomFile". A dub may carry a picture ("image").
	 */
	private JSONObject videoUpload(Request r) throws JSONException, IOException {
		JSONObject user = mUsers.get(text(r, "uid"));
		Upload file = r.files.get("file");
		String mode = text(r, "mode");
		// Without uploadType 2 the aid is "-1". That value is looked up the same way as any other
		// aid.
		String aid = "2".equals(text(r, "uploadType")) ? text(r, "vodId") : "-1";
		// Mode "1" looks in accompaniments and any other mode looks in segments. The result is
		// discarded when the mode check below refuses the request.
		JSONObject template = "1".equals(mode) ? accompaniment(aid) : segment(aid);
		// Mode 1 is accepted without a matching template, but mode 2 needs one.
		if (user == null || file == null || !("1".equals(mode) || "2".equals(mode))) {
			return new JSONObject().put("success", false);
		} else if ("2".equals(mode) && template == null) {
			return new JSONObject().put("success", false).put("msg", "没有这个配音片段");
		}
		// A cid is used up only after validation has passed.
		int cid = mNextCid++;
		// videoType is "1" for a name ending in ".mp4" in any case, and "2" otherwise.
		JSONObject work = new JSONObject().put("cid", cid).put("uid", user.getString("uid")).put("mode", mode)
				.put("aid", aid).put("title", text(r, "title")).put("video", store(file, "work/" + cid))
				.put("videoType", file.fileName.toLowerCase().endsWith(".mp4") ? "1" : "2")
				.put("playtimes", 0).put("uploadtime", System.currentTimeMillis())
				.put("votes", new JSONArray()).put("comments", new JSONArray());
		Upload image = r.files.get("image");
		// Set before fill, so fill does not replace it; it is "" when no picture is sent.
		work.put("userimage", image == null ? "" : store(image, "pic/" + cid));
		if ("1".equals(mode)) {
			work.put("songname", text(r, "songName"));
			if (r.files.get("accomFile") != null) {
				// Without accomFile the accompaniment comes from fill: the template's file, or "".
				work.put("accompaniment", store(r.files.get("accomFile"), "acc/" + cid));
			}
		} else if (image != null) {
			work.put("contentpic", work.getString("userimage"));
		}
		// Only a mode 1 work can reach this point with no template. Its content picture is the
		// uploader's icon.
		if (template == null) {
			work.put("contentpic", user.getString("icon"));
		}
		// fill adds only keys still missing, so every value set above is kept.
		fill(work);
		mWorks.add(work);
		return new JSONObject().put("success", true);
	}

	private JSONObject raiseProblem(Request r) throws JSONException {
		String problem = text(r, "problem").trim();
		if (problem.isEmpty()) {
			return new JSONObject().put("success", "false");
		}
		mProblems.add(new JSONObject().put("uid", text(r, "uid")).put("problem", problem)
				.put("uploadtime", System.currentTimeMillis()));
		// Besides being stored, the feedback is printed to standard output.
		System.out.println("Feedback from " + text(r, "uid") + ": " + problem);
		return new JSONObject().put("success", "true");
	}

	// ---- catalogue

	private JSONObject accompanyList(Request r) throws JSONException {
		JSONArray pictures = new JSONArray();
		JSONArray seed = mSeed.getJSONArray("pic");
		for (int i = 0; i < seed.length(); i++) {
			pictures.put(url(seed.getString(i)));
		}
		return new JSONObject().put("pic", pictures).put("nums", mAccompaniments.size())
				.put("List", page(mAccompaniments, r, acc -> accompanyJson(acc, "accompanimentaac")));
	}

	/** Accompaniments whose song name holds the text; only the sing library (mode 1) is searched. */
	private JSONObject searchAccMusic(Request r) throws JSONException {
		String name = text(r, "songname").trim();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject acc : mAccompaniments) {
			// Any mode other than "1" gives an empty list. An empty name matches every song,
			// because contains("") is true.
			if ("1".equals(text(r, "mode")) && acc.getString("song").contains(name)) {
				found.add(acc);
			}
		}
		return new JSONObject().put("nums", found.size())
				.put("List", page(found, r, acc -> accompanyJson(acc, "accompaniment")));
	}

	private JSONObject versionDetail() throws JSONException {
		JSONObject version = mSeed.getJSONObject("version");
		return new JSONObject().put("versionId", version.getString("versionId"))
				.put("versionDesc", version.getString("versionDesc"))
				.put("newversionUrl4Android", url(version.getString("newversionUrl4Android")));
	}

	private JSONObject chooseSubSegment(Request r) throws JSONException {
		// Every segment, in seed order and unfiltered.
		return new JSONObject().put("nums", mSegments.size()).put("List", page(mSegments, r, this::segmentJson));
	}

	/** A segment and the dubs of it by users other than the one asking. */
	private JSONObject compareSub(Request r) throws JSONException {
		String aid = text(r, "vodId");
		JSONObject segment = segment(aid);
		if (segment == null) {
			return error("没有这个配音片段");
		}
		String uid = text(r, "uid");
		List<JSONObject> works = new ArrayList<JSONObject>();
		for (JSONObject work : mWorks) {
			// Only dub works (mode 2) of this segment, leaving out the asking user's own works.
			if ("2".equals(work.getString("mode")) && aid.equals(work.getString("aid"))
					&& !uid.equals(work.getString("uid"))) {
				works.add(work);
			}
		}
		works.sort(NEWEST);
		JSONObject reply = segmentJson(segment);
		// The reply carries the segment id as vodId instead of aid.
		reply.remove("aid");
		return reply.put("vodId", aid).put("nums", works.size()).put("List", page(works, r, work -> workJson(work, uid)));
	}

	// ---- replies

	/** A work with every key any of the app's content converters reads. */
	private JSONObject workJson(JSONObject work, String viewer) throws JSONException {
		// May be a blank user that mUsers does not hold.
		JSONObject owner = userOf(work.getString("uid"));
		boolean sing = "1".equals(work.getString("mode"));
		JSONObject json = new JSONObject();
		// getString throws JSONException when a key is absent. fill supplies the template keys, so
		// the remaining keys must come from the seed or from videoUpload.
		for (String key : new String[] {"cid", "aid", "mode", "title", "songname", "segment", "filmName",
				"videoType", "organfileType", "accompanimentType", "playtimes"}) {
			json.put(key, work.getString(key));
		}
		for (String key : new String[] {"contentpic", "video", "lyric", "userimage", "organfile", "accompaniment"}) {
			// Relative paths become absolute URLs; "" and http URLs pass through unchanged.
			json.put(key, url(work.getString(key)));
		}
		// "name" takes songname for a sing work and segment for a dub.
		return json.put("name", work.getString(sing ? "songname" : "segment"))
				.put("cuid", owner.getString("uid")).put("cuname", owner.getString("name"))
				.put("cuicon", url(owner.getString("icon"))).put("age", age(owner)).put("gender", gender(owner))
				.put("votes", String.valueOf(work.getJSONArray("votes").length()))
				.put("comments", String.valueOf(work.getJSONArray("comments").length()))
				.put("uploadtime", work.getLong("uploadtime")).put("isvoted", isVoted(work, viewer));
	}

	/**
	 * Vote and comment replies use their own key prefixes (cv, cm) for the same user fields.
	 */
	private JSONObject voteJson(JSONObject vote) throws JSONException {
		JSONObject user = userOf(vote.getString("uid"));
		return new JSONObject().put("cvuid", user.getString("uid")).put("cvuname", user.getString("name"))
				.put("cvuicon", url(user.getString("icon"))).put("uploadtime", vote.getLong("uploadtime"));
	}

	private JSONObject commentJson(JSONObject comment) throws JSONException {
		JSONObject user = userOf(comment.getString("uid"));
		return new JSONObject().put("cmuid", user.getString("uid")).put("cmuname", user.getString("name"))
				.put("cmuicon", url(user.getString("icon"))).put("content", comment.getString("content"))
				.put("uploadtime", comment.getLong("uploadtime"));
	}

	private JSONObject accompanyJson(JSONObject acc, String audioKey) throws JSONException {
		// mode is always "1". audioKey picks only the key name; the value is always the
		// accompanimentaac file.
		return new JSONObject().put("aid", acc.getInt("aid")).put("mode", "1").put("song", acc.getString("song"))
				.put("singer", acc.getString("singer")).put("child", acc.getString("child"))
				.put("age", acc.getInt("age")).put("icon", url(acc.getString("icon")))
				.put("lyric", url(acc.getString("lyric"))).put("organfile", url(acc.getString("organfile")))
				.put(audioKey, url(acc.getString("accompanimentaac")));
	}

	private JSONObject segmentJson(JSONObject segment) throws JSONException {
		JSONObject json = new JSONObject();
		for (String key : new String[] {"aid", "filmName", "segment", "organfileType", "accompanimentType"}) {
			json.put(key, segment.getString(key));
		}
		for (String key : new String[] {"icon", "lyric", "organfile", "accompaniment"}) {
			json.put(key, url(segment.getString(key)));
		}
		return json;
	}

	// ---- state

	/** Gives a work the keys it takes from its template (accompaniment or segment), where not set. */
	private void fill(JSONObject work) throws JSONException {
		// Any mode other than "1" is treated as a dub and looked up among the segments.
		boolean sing = "1".equals(work.getString("mode"));
		JSONObject template = sing ? accompaniment(work.getString("aid")) : segment(work.getString("aid"));
		JSONObject from = new JSONObject();
		// A sing template gives fixed types "2". A segment template supplies its own types.
		if (template != null && sing) {
			from.put("songname", template.getString("song")).put("lyric", template.getString("lyric"))
					.put("organfile", template.getString("organfile")).put("organfileType", "2")
					.put("accompaniment", template.getString("accompanimentaac")).put("accompanimentType", "2")
					.put("contentpic", template.getString("icon"));
		} else if (template != null) {
			for (String key : new String[] {"segment", "filmName", "lyric", "organfile", "organfileType",
					"accompaniment", "accompanimentType"}) {
				from.put(key, template.getString(key));
			}
			from.put("contentpic", template.getString("icon"));
		}
		for (String key : new String[] {"songname", "segment", "filmName", "lyric", "organfile", "organfileType",
				"accompaniment", "accompanimentType", "contentpic", "userimage", "title"}) {
			if (!work.has(key)) {
				// A missing key falls back to the template's value. Failing that, a key ending in
				// "Type" gets "2" for sing or "1" for dub, and any other key gets "". Example: a
				// sing work with no template gets organfileType "2" and lyric "". userimage and
				// title never come from a template.
				work.put(key, from.optString(key, key.endsWith("Type") ? (sing ? "2" : "1") : ""));
			}
		}
	}

	private JSONObject userByPhone(String phone) throws JSONException {
		for (JSONObject user : mUsers.values()) {
			// An empty phone never matches, so accounts without a phone cannot be found through
			// "".
			if (!phone.isEmpty() && phone.equals(user.optString("phone"))) {
				return user;
			}
		}
		return null;
	}

	/** The user of that uid; a blank one for a uid the server does not know. */
	private JSONObject userOf(String uid) throws JSONException {
		JSONObject user = mUsers.get(uid);
		// The blank user is not added to mUsers.
		return user != null ? user : new JSONObject().put("uid", uid).put("name", "").put("icon", "")
				.put("sex", "").put("birthday", "").put("location", "");
	}

	private JSONObject work(String cid) throws JSONException {
		for (JSONObject work : mWorks) {
			// cids are compared as strings, so the value sent must match the stored id's text
			// exactly.
			if (work.getString("cid").equals(cid)) {
				return work;
			}
		}
		return null;
	}

	private JSONObject accompaniment(String aid) throws JSONException {
		for (JSONObject acc : mAccompaniments) {
			if (acc.getString("aid").equals(aid)) {
				return acc;
			}
		}
		return null;
	}

	private JSONObject segment(String aid) throws JSONException {
		for (JSONObject segment : mSegments) {
			if (segment.getString("aid").equals(aid)) {
				return segment;
			}
		}
		return null;
	}

	/**
	 * Returned as an int because replies send isvoted as a number.
	 */
	private static int isVoted(JSONObject work, String uid) throws JSONException {
		JSONArray votes = work.getJSONArray("votes");
		for (int i = 0; i < votes.length(); i++) {
			if (votes.getJSONObject(i).getString("uid").equals(uid)) {
				return 1;
			}
		}
		return 0;
	}

	private static String gender(JSONObject user) throws JSONException {
		String sex = user.getString("sex");
		return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "";
	}

	/** The birthday as sent (yyyy-M-d) in epoch ms; 0 for none. */
	private static long birthday(JSONObject user) throws JSONException {
		try {
			// Strict parsing: an impossible day such as February 30, or an empty birthday, throws
			// ParseException and gives 0.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
			format.setLenient(false);
			return format.parse(user.getString("birthday")).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Whole years since the birthday, or "" for none. */
	private static String age(JSONObject user) throws JSONException {
		long birthday = birthday(user);
		if (birthday == 0) {
			return "";
		}
		Calendar born = Calendar.getInstance();
		born.setTimeInMillis(birthday);
		Calendar now = Calendar.getInstance();
		// Example: born on day 244 of a year, and today is day 61 of a year 14 later, gives 14 - 1
		// = 13.
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		// A birthday in the future gives "0" rather than a negative age.
		return String.valueOf(Math.max(age, 0));
	}

	/** Writes an uploaded file under the uploads folder; returns its path relative to the base. */
	private String store(Upload upload, String name) throws IOException {
		int dot = upload.fileName.lastIndexOf('.');
		// Example: "Clip.MP4" stored under "work/5002" with counter 7 becomes "work/5002_7.mp4".
		String path = name + "_" + mNextFile++ + (dot < 0 ? "" : upload.fileName.substring(dot).toLowerCase());
		Path target = mUploads.resolve(path);
		// Creates the icon/, work/, pic/ or acc/ subfolder the first time it is needed.
		Files.createDirectories(target.getParent());
		Files.write(target, upload.data);
		return "upload/" + path;
	}

	/**
	 * optLong gives 0 for a missing time, so such items sort last.
	 */
	private static final Comparator<JSONObject> NEWEST = Comparator.comparingLong(
			(JSONObject work) -> work.optLong("uploadtime")).reversed();
	/**
	 * More votes first; ties go to the newer item.
	 */
	private static final Comparator<JSONObject> MOST_VOTED = Comparator.comparingInt(
			(JSONObject work) -> work.optJSONArray("votes").length()).reversed().thenComparing(NEWEST);

	/**
	 * Lets page and newest take method references that throw JSONException, which the standard
	 * function types do not allow.
	 */
	private interface ToJson {
		JSONObject json(JSONObject item) throws JSONException;
	}

	/** One page (1-based "page" of "pageNum" items) of the list. */
	private static JSONArray page(List<JSONObject> items, Request r, ToJson toJson) throws JSONException {
		int size = number(r, "pageNum", 20);
		JSONArray page = new JSONArray();
		// Example: page 2 with pageNum 20 covers indexes 20 to 39. A page of 0 or less starts at
		// 0, and a page past the end gives an empty array.
		for (int i = Math.max(0, (number(r, "page", 1) - 1) * size); i < items.size() && page.length() < size; i++) {
			page.put(toJson.json(items.get(i)));
		}
		return page;
	}

	/** Items of a list kept oldest first, newest first from an offset. */
	private static JSONArray newest(JSONArray items, int from, int size, ToJson toJson) throws JSONException {
		JSONArray page = new JSONArray();
		// Example: five items with from 0 give indexes 4 down to 0; with from 2 they give 2 down
		// to 0.
		for (int i = items.length() - 1 - from; i >= 0 && page.length() < size; i--) {
			page.put(toJson.json(items.getJSONObject(i)));
		}
		return page;
	}

	private static String text(Request r, String key) {
		String value = r.get(key);
		return value == null ? "" : value;
	}

	private static int number(Request r, String key, int fallback) {
		try {
			// A missing or non-numeric value, after trimming, gives the fallback.
			return Integer.parseInt(text(r, key).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	// ---- helpers

	private static JSONObject error(String text) throws JSONException {
		return new JSONObject().put("errorMessage", text);
	}

	/** An absolute URL for a path kept relative to the base; other URLs and "" stay as they are. */
	private String url(String path) {
		// The "http" test also covers https. Example: "media/a.jpg" becomes base + "/media/a.jpg".
		if (path.isEmpty() || path.startsWith("http")) {
			return path;
		}
		return mBase + "/" + path;
	}

	/**
	 * Holds the array's own objects, so changes made through the list reach the parsed seed.
	 */
	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}
}
