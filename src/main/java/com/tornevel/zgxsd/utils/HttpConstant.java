/*
 * Holds the names shared by the client's HTTP code: request parameter and response field keys,
 * relative service paths, fixed parameter values and an int id for each service. Every member is a
 * static final constant with no behaviour, grouped roughly by service, and the same string often
 * appears under several names. These are compile-time constants, so the compiler copies their
 * values into the code that uses them, and changing one means rebuilding that code.
 */
package com.tornevel.zgxsd.utils;

/**
 * Only static members are declared here, so nothing needs an instance.
 */
public class HttpConstant {
	// USE IN MORE THAN ONE SERVICE 
	public static final String COMMON_VSN = "vsn";
	/**
	 * These COMMON_ keys are parameter names, and some service-specific constants repeat the same
	 * strings, such as "uid" under USERINFO_UID, USER_LOGIN_UID and USER_REG_UID.
	 */
	public static final String COMMON_CTYPE = "ctype";
	public static final String COMMON_UID = "uid";
	public static final String COMMON_PAGE = "page";
	/**
	 * The value is camel case; JSON keys are case-sensitive, so "pageNum" and "pagenum" are
	 * different keys.
	 */
	public static final String COMMON_PAGE_NUM = "pageNum";
	
	/**
	 * Both are strings, not numbers, even though their text is numeric.
	 */
	public static final String VERSION = "1.2";
	public static final String CTYPE = "1";
	/**
	 * Every _SUCCESS constant in the class holds "success". Each is still a separate constant, so
	 * editing one leaves the others unchanged.
	 */
	public static final String USER_LOGIN_SUCCESS = "success";
	public static final String USER_LOGIN_MSG = "msg";
	public static final String MODIFYUSERINFO_SUCCESS = "success";
	/**
	 * The message key here is "message", while USER_LOGIN_MSG, RESETPWD_MSG and
	 * GETVALIDATECODE_MSG use "msg".
	 */
	public static final String MODIFYUSERINFO_MESSAGE = "message";
	/**
	 * These are the literal texts "true" and "false". Comparing with them is a string comparison,
	 * so case and spacing must match exactly.
	 */
	public static final String MODIFYUSERINFO_TRUE = "true";
	public static final String MODIFYUSERINFO_FALSE = "false";
	public static final String GETRANK_GENDER = "gender";
	/**
	 * The value is a capitalised "List", the same value held by USERINFO_LIST,
	 * CHOOSESUBSEGMENT_LIST, COMPARESUB_LIST and SEARCHACCMUSIC_LIST.
	 */
	public static final String GETRANK_LIST = "List";
	public static final String GETRANK_CONTENTPIC = "contentpic";
	public static final String GETRANK_VIDEO = "video";
	public static final String GETRANK_VIDEOTYPE = "videoType";
	/**
	 * The GETRANK_ keys from here down share their strings with the CONTENTDETAIL_ and
	 * COMPARESUB_LIST_ groups, for example "lyric", "video" and "cuicon".
	 */
	public static final String GETRANK_LYRIC = "lyric";
	public static final String GETRANK_USERIMAGE = "userimage";
	public static final String GETRANK_NUMS = "nums";
	public static final String GETRANK_SONGNAME = "songname";
	public static final String GETRANK_AGE = "age";
	public static final String GETRANK_CID = "cid";
	public static final String GETRANK_CUICON = "cuicon";
	public static final String GETRANK_FILMNAME = "filmName";
	public static final String GETRANK_SEGMENT = "segment";
	public static final String GETRANK_AID = "aid";
	public static final String GETRANK_ACCOMPANIMENTTYPE = "accompanimentType";
	public static final String GETRANK_COMMENTS = "comments";
	public static final String GETRANK_ORGANFILETYPE = "organfileType";
	public static final String GETRANK_VOTES = "votes";
	public static final String GETRANK_UPLOADTIME = "uploadtime";
	public static final String GETRANK_CUID = "cuid";
	public static final String GETRANK_ISVOTED = "isvoted";
	/**
	 * The GETRANK_MODE_ values are the strings "1" to "4". They are declared apart: MODE_1 here,
	 * and MODE_2 to MODE_4 after GETRANK_NAME.
	 */
	public static final String GETRANK_MODE_1 = "1";
	public static final String GETRANK_MODE = "mode";
	public static final String GETRANK_PLAYTIMES = "playtimes";
	public static final String GETRANK_ORGANFILE = "organfile";
	public static final String GETRANK_ACCOMPANIMENT = "accompaniment";
	public static final String GETRANK_CUNAME = "cuname";
	public static final String GETRANK_NAME = "name";
	public static final String GETRANK_MODE_2 = "2";
	public static final String GETRANK_MODE_3 = "3";
	public static final String GETRANK_MODE_4 = "4";
	/**
	 * The USERINFO_ keys repeat several GETRANK_ strings, such as "age", "gender", "nums" and
	 * "votes".
	 */
	public static final String USERINFO_AGE = "age";
	public static final String USERINFO_BIRTHDAY = "birthday";
	/**
	 * The value is "watchedtime", which differs from "watchTimes" in UPDATEWATCHTIMES_WATCHTIMES
	 * in both spelling and case.
	 */
	public static final String USERINFO_WATCHEDTIME = "watchedtime";
	public static final String USERINFO_NUMS = "nums";
	public static final String USERINFO_VOTES = "votes";
	public static final String USERINFO_VIDEOS = "videos";
	public static final String USERINFO_COMMENTS = "comments";
	public static final String USERINFO_GENDER = "gender";
	public static final String USERINFO_UID = "uid";
	public static final String USERINFO_ICON = "icon";
	public static final String USERINFO_NAME = "name";
	public static final String USERINFO_LIST = "List";
	public static final String USERINFO_LOCATION = "location";
	public static final String USERINFO_LIST_VIDEO = "video";
	public static final String USERINFO_LIST_LYRIC = "lyric";
	public static final String USERINFO_LIST_FILMNAME = "filmName";
	public static final String USERINFO_LIST_SEGMENT = "segment";
	public static final String USERINFO_LIST_MODE = "mode";
	/**
	 * Only modes "1" and "2" are declared for this group, whereas GETRANK_ declares values up to
	 * "4".
	 */
	public static final String USERINFO_LIST_MODE_1 = "1";
	public static final String USERINFO_LIST_MODE_2 = "2";
	public static final String USERINFO_LIST_VIDEOTYPE = "videoType";
	public static final String USERINFO_LIST_AID = "aid";
	public static final String USERINFO_LIST_USERIMAGE = "userimage";
	public static final String USERINFO_LIST_ORGANFILETYPE = "organfileType";
	public static final String USERINFO_LIST_PLAYTIMES = "playtimes";
	public static final String USERINFO_LIST_ACCOMPANIMENT = "accompaniment";
	public static final String USERINFO_LIST_ORGANFILE = "organfile";
	public static final String USERINFO_LIST_ACCOMPANIMENTTYPE = "accompanimentType";
	public static final String USERINFO_LIST_COMMENTS = "comments";
	/**
	 * The value is singular "vote", whereas GETRANK_VOTES, CONTENTDETAIL_VOTES,
	 * COMPARESUB_LIST_VOTES and USERINFO_VOTES hold "votes".
	 */
	public static final String USERINFO_LIST_VOTES = "vote";
	public static final String USERINFO_LIST_UPLOADTIME = "uploadtime";
	public static final String USERINFO_LIST_CONTENTPIC = "contentpic";
	public static final String USERINFO_LIST_ISVOTED = "isvoted";
	/**
	 * "title" appears only under this name in the class.
	 */
	public static final String USERINFO_LIST_TITLE = "title";
	public static final String USERINFO_LIST_CID = "cid";
	public static final String USERINFO_LIST_NAME = "name";
	/**
	 * The two page values are the strings "1" and "2", not ints.
	 */
	public static final String GETVALIDATECODE_THE_SIGN_UP_PAGE = "1";
	public static final String GETVALIDATECODE_FORGOR_PASSWORD_PAGE = "2";
	public static final String MODIFYUSERINFO_BIRTHDAY = "birthday";
	/**
	 * The value sent here is "sex", while the GETRANK_, USERINFO_ and CONTENTDETAIL_ gender keys
	 * use "gender".
	 */
	public static final String MODIFYUSERINFO_SEX = "sex";
	/**
	 * The Java name says LOCATION, but the value is "address". USERINFO_LOCATION and
	 * CONTENTDETAIL_LOCATION hold "location".
	 */
	public static final String MODIFYUSERINFO_LOCATION = "address";
	public static final String MODIFYUSERINFO_NICKNAME = "nickname";
	/**
	 * "file" appears only under this name.
	 */
	public static final String MODIFYUSERINFO_FILE = "file";
	public static final String RESETPWD_SUCCESS = "success";
	public static final String RESETPWD_MSG = "msg";
	public static final String THIRD_LOGIN_LTYPE = "ltype";
	/**
	 * These are the ints 1 and 2, unlike the string-valued mode constants elsewhere in the class.
	 */
	public static final int THIRD_LOGIN_LTYPE_SINA = 1;
	public static final int THIRD_LOGIN_LTYPE_QQWEIBO = 2;
	public static final String THIRD_LOGIN_LID = "lid";
	/**
	 * The value is camel case "headIcon". Other icon keys in the class are lowercase, such as
	 * "icon", "cuicon" and "cmuicon".
	 */
	public static final String THIRD_LOGIN_HEADICON = "headIcon";
	public static final String THIRD_LOGIN_NICKNAME = "nickname";
	public static final String USER_REG_SUCCESS = "success";
	public static final String USER_REG_MSG = "msg";
	public static final String USER_REG_UID = "uid";
	/**
	 * Every RELATIVE_URL_ value starts with "/", so a base that also ends in "/" would produce a
	 * double slash when joined to it.
	 */
	public static final String RELATIVE_URL_CONTENTVOTE = "/contentVote";
	public static final String RELATIVE_URL_COMMENTCONTENT = "/commentContent";
	public static final String RELATIVE_URL_RAISEPROBLEM = "/raiseProblem";
	/**
	 * The path's case, "/chooseSubSegment", must be kept exactly as written.
	 */
	public static final String RELATIVE_URL_CHOOSESUBSEGMENT = "/chooseSubSegment";
	public static final String RELATIVE_URL_COMPARESUB = "/compareSub";
	public static final String RELATIVE_URL_UPDATEWATCHTIMES = "/updateWatchTimes";
	public static final String RELATIVE_URL_SEARCHACCMUSIC = "/searchAccMusic";
	public static final String RELATIVE_URL_DELCONTENT = "/delContent";
	public static final String RELATIVE_URL_PRAISE = "/praise";

	// USE IN ContentDetail SERVICE
	public static final String CONTENTDETAIL_AGE = "age";
	/**
	 * These CONTENTDETAIL_ keys reuse the strings of the matching GETRANK_ keys, apart from the
	 * list, location and count keys.
	 */
	public static final String CONTENTDETAIL_SEGMENT = "segment";
	public static final String CONTENTDETAIL_ISVOTED = "isvoted";
	public static final String CONTENTDETAIL_MODE = "mode";
	public static final String CONTENTDETAIL_PLAYTIMES = "playtimes";
	public static final String CONTENTDETAIL_MODE_1 = "1";
	public static final String CONTENTDETAIL_SONGNAME = "songname";
	public static final String CONTENTDETAIL_UPLOADTIME = "uploadtime";
	public static final String CONTENTDETAIL_CID = "cid";
	public static final String CONTENTDETAIL_CUICON = "cuicon";
	public static final String CONTENTDETAIL_COMMENTS = "comments";
	public static final String CONTENTDETAIL_VOTES = "votes";
	public static final String CONTENTDETAIL_VIDEOTYPE = "videoType";
	public static final String CONTENTDETAIL_LYRIC = "lyric";
	public static final String CONTENTDETAIL_CONTENTPIC = "contentpic";
	public static final String CONTENTDETAIL_VIDEO = "video";
	public static final String CONTENTDETAIL_GENDER = "gender";
	public static final String CONTENTDETAIL_COMMENTLIST = "commentList";
	/**
	 * The value is "voteIconList", not "voteList"; CONTENTVOTE_LIST is the constant that holds
	 * "voteList".
	 */
	public static final String CONTENTDETAIL_VOTELIST = "voteIconList";
	public static final String CONTENTDETAIL_FILMNAME = "filmName";
	public static final String CONTENTDETAIL_NAME = "name";
	public static final String CONTENTDETAIL_CUNAME = "cuname";
	public static final String CONTENTDETAIL_CUID = "cuid";
	public static final String CONTENTDETAIL_LOCATION = "location";
	public static final String CONTENTDETAIL_MODE_2 = "2";
	/**
	 * "vNum" and "cNum" are distinct from the "votes" and "comments" keys declared above.
	 */
	public static final String CONTENTDETAIL_VNUM = "vNum";
	public static final String CONTENTDETAIL_CNUM = "cNum";
	/**
	 * These are declared final static rather than static final, and the modifier order makes no
	 * difference in Java. The vote-list values start with "cv" and the comment-list values with
	 * "cm", except for "uploadtime" and "content".
	 */
	public final static String CONTENTDETAIL_VOTELIST_CVUICON = "cvuicon";
	public final static String CONTENTDETAIL_VOTELIST_CVUID = "cvuid";
	public final static String CONTENTDETAIL_VOTELIST_CVUNAME = "cvuname";
	public final static String CONTENTDETAIL_VOTELIST_UPLOADTIME = "uploadtime";
	public final static String CONTENTDETAIL_COMMENTLIST_CMUICON = "cmuicon";
	public final static String CONTENTDETAIL_COMMENTLIST_CONTENT = "content";
	public final static String CONTENTDETAIL_COMMENTLIST_CMUNAME = "cmuname";
	public final static String CONTENTDETAIL_COMMENTLIST_UPLOADTIME = "uploadtime";
	public final static String CONTENTDETAIL_COMMENTLIST_CMUID = "cmuid";

	// USE IN GetRank SERVICE
	public static final String RELATIVE_URL_GETRANK = "/getRank";
	
	// USE IN RaiseProblem SERVICE
	public static final String RAISEPROBLEM_PROBLEM = "problem";
	/**
	 * This holds "success", like every other _SUCCESS key.
	 */
	public static final String RAISEPROBLEM_SUCCESS = "success";

	// USE IN ChooseSubSegment SERVICE
	public static final String CHOOSESUBSEGMENT_LIST = "List";
	/**
	 * These hold the same strings as the matching GETRANK_ and SEARCHACCMUSIC_ keys, such as
	 * "aid", "organfile" and "accompanimentType".
	 */
	public static final String CHOOSESUBSEGMENT_SEGMENT = "segment";
	public static final String CHOOSESUBSEGMENT_FILMNAME = "filmName";
	public static final String CHOOSESUBSEGMENT_AID = "aid";
	public static final String CHOOSESUBSEGMENT_ORGANFILE = "organfile";
	public static final String CHOOSESUBSEGMENT_LYRIC = "lyric";
	public static final String CHOOSESUBSEGMENT_ACCOMPANIMENTTYPE = "accompanimentType";
	public static final String CHOOSESUBSEGMENT_ORGANFILETYPE = "organfileType";
	public static final String CHOOSESUBSEGMENT_ACCOMPANIMENT = "accompaniment";
	public static final String CHOOSESUBSEGMENT_NUMS = "nums";
	/**
	 * The value is "icon", the same as USERINFO_ICON, USER_LOGIN_ICON and SEARCHACCMUSIC_ICON.
	 */
	public static final String CHOOSESUBSEGMENT_ICON = "icon";

	// USE IN CompareSub SERVICE
	public static final String COMPARESUB_LYRIC = "lyric";
	public static final String COMPARESUB_SEGMENT = "segment";
	public static final String COMPARESUB_ORGANFILE = "organfile";
	public static final String COMPARESUB_NUMS = "nums";
	/**
	 * "vodId" is camel case with a capital I, and no other constant holds it.
	 */
	public static final String COMPARESUB_VODID = "vodId";
	public static final String COMPARESUB_ACCOMPANIMENT = "accompaniment";
	public static final String COMPARESUB_FILMNAME = "filmName";
	public static final String COMPARESUB_LIST = "List";
	public static final String COMPARESUB_LIST_AGE = "age";
	/**
	 * The COMPARESUB_LIST_ values match the GETRANK_ strings of the same suffix.
	 */
	public static final String COMPARESUB_LIST_PLAYTIMES = "playtimes";
	public static final String COMPARESUB_LIST_USERIMAGE = "userimage";
	public static final String COMPARESUB_LIST_CID = "cid";
	public static final String COMPARESUB_LIST_CONTENTPIC = "contentpic";
	public static final String COMPARESUB_LIST_VIDEO = "video";
	public static final String COMPARESUB_LIST_VIDEOTYPE = "videoType";
	public static final String COMPARESUB_LIST_CUICON = "cuicon";
	public static final String COMPARESUB_LIST_ISVOTED = "isvoted";
	public static final String COMPARESUB_LIST_VOTES = "votes";
	public static final String COMPARESUB_LIST_UPLOADTIME = "uploadtime";
	public static final String COMPARESUB_LIST_COMMENTS = "comments";
	public static final String COMPARESUB_LIST_CUID = "cuid";
	public static final String COMPARESUB_LIST_NAME = "name";
	public static final String COMPARESUB_LIST_CUNAME = "cuname";
	
	// USE IN UpdateWatchTimes SERVICE
	public static final String UPDATEWATCHTIMES_CID = "cid";
	public static final String UPDATEWATCHTIMES_SUCCESS = "success";
	/**
	 * "watchTimes" is camel case, unlike the lowercase "playtimes" keys of other services.
	 */
	public static final String UPDATEWATCHTIMES_WATCHTIMES = "watchTimes";
	public static final String UPDATEWATCHTIMES_MSG = "msg";

	// USE IN SearchAccMusic SERVICE
	public static final String SEARCHACCMUSIC_LIST = "List";
	/**
	 * SEARCHACCMUSIC_ has the only "singer", "song" and "child" keys in the class.
	 */
	public static final String SEARCHACCMUSIC_AID = "aid";
	public static final String SEARCHACCMUSIC_ICON = "icon";
	public static final String SEARCHACCMUSIC_SONGNAME = "songname";
	public static final String SEARCHACCMUSIC_SINGER = "singer";
	public static final String SEARCHACCMUSIC_FILMNAME = "filmName";
	public static final String SEARCHACCMUSIC_SONG = "song";
	/**
	 * MODE_SING is "1" and MODE_DUB is "2". They share values with the other mode constants but
	 * are distinct constants.
	 */
	public static final String SEARCHACCMUSIC_MODE_SING = "1";
	public static final String SEARCHACCMUSIC_MODE_DUB = "2";
	public static final String SEARCHACCMUSIC_ORGANFILETYPE = "organfileType";
	public static final String SEARCHACCMUSIC_AGE = "age";
	public static final String SEARCHACCMUSIC_ACCOMPANIMENT = "accompaniment";
	public static final String SEARCHACCMUSIC_SEGMENT = "segment";
	public static final String SEARCHACCMUSIC_ORGANFILE = "organfile";
	public static final String SEARCHACCMUSIC_ACCOMPANIMENTTYPE = "accompanimentType";
	public static final String SEARCHACCMUSIC_CHILD = "child";
	public static final String SEARCHACCMUSIC_NUMS = "nums";
	public static final String SEARCHACCMUSIC_LYRIC = "lyric";
	public static final String SEARCHACCMUSIC_MODE = "mode";

	// USE IN CommentContent SERVICE
	public static final String COMMENTCONTENT_SUCCESS = "success";
	/**
	 * "cid" is also the value of UPDATEWATCHTIMES_CID, CONTENTVOTE_CID, DELCONTENT_CID, PRAISE_CID
	 * and the list "cid" keys.
	 */
	public static final String COMMENTCONTENT_CID = "cid";
	public static final String COMMENTCONTENT_CONTENT = "content";
	
	// USE IN ContentVote SERVICE
	public static final String CONTENTVOTE_CID = "cid";
	/**
	 * The value is "voteList", unlike "voteIconList" in CONTENTDETAIL_VOTELIST.
	 */
	public static final String CONTENTVOTE_LIST = "voteList";

	
	// USE IN DelContent SERVICE
	public static final String DELCONTENT_CID = "cid";
	/**
	 * This holds "success", matching every other _SUCCESS key.
	 */
	public static final String DELCONTENT_SUCCESS = "success";
	
	// USE IN Praise SERVICE
	public static final String PRAISE_CID = "cid";
	/**
	 * Praise uses "message", like MODIFYUSERINFO_MESSAGE, rather than "msg".
	 */
	public static final String PRAISE_MESSAGE = "message";
	/**
	 * "praises" appears only here.
	 */
	public static final String PRAISE_PRAISES = "praises";
	public static final String PRAISE_SUCCESS = "success";
	
	// USE IN ResetPwd SERVICE
	public static final String RESETPWD_PHONE_ID = "phoneid";
	/**
	 * The four key strings of this group, "phoneid", "firstpwd", "secondpwd" and "validateCd",
	 * also appear under the USER_REG_ names.
	 */
	public static final String RESETPWD_FIRST_PWD = "firstpwd";
	public static final String RESETPWD_SECOND_PWD = "secondpwd";
	public static final String RESETPWD_VALIDATECD = "validateCd";

	// USE IN USER_LOGIN SERVICE
	public static final String RELATIVE_URL_USERLOGIN = "/userLogin";
	/**
	 * This holds "phoneid", the same value as RESETPWD_PHONE_ID, USER_REG_PHONE_ID and
	 * GETVALIDATECODE_PHONEID.
	 */
	public static final String USER_LOGIN_PHONE_ID = "phoneid";
	public static final String USER_LOGIN_PASSWORD = "password";
	public static final String USER_LOGIN_ICON = "icon";
	public static final String USER_LOGIN_UID = "uid";
	/**
	 * SERVICE_ ids run from 1 to 9 and from 11 to 19. Each id is used once, and no constant takes
	 * 10.
	 */
	public static final int SERVICE_USERLOGIN = 3;
	public static final int SERVICE_THIRDLOGIN = 4;
	public static final String RELATIVE_URL_THIRDLOGIN = "/thirdLogin";
	public static final int SERVICE_USERREG = 5;
	public static final String RELATIVE_URL_USERREG = "/userReg";
	public static final String USER_REG_FIRST_PWD = "firstpwd";
	public static final String USER_REG_SECOND_PWD = "secondpwd";
	public static final String USER_REG_PHONE_ID = "phoneid";
	public static final String USER_REG_VALIDATECD = "validateCd";
	public static final String USER_REG_NICKNAME = "nickname";
	public static final int SERVICE_GETVALIDATECODE = 6;
	public static final String RELATIVE_URL_GETVALIDATECODE = "/getValidateCode";
	public static final String GETVALIDATECODE_PHONEID = "phoneid";
	/**
	 * "pictype" appears only here.
	 */
	public static final String GETVALIDATECODE_PICTYPE = "pictype";
	public static final String GETVALIDATECODE_MSG = "msg";
	public static final String GETVALIDATECODE_SUCCESS = "success";
	public static final int SERVICE_RESETPWD = 7;
	public static final String RELATIVE_URL_RESETPWD = "/resetPwd";
	public static final int SERVICE_USERINFO = 8;
	public static final String RELATIVE_URL_USERINFO = "/userInfo";
	public static final int SERVICE_MODIFYUSERINFO = 9;
	public static final String RELATIVE_URL_MODIFYUSERINFO = "/modifyUserInfo";
	/**
	 * This and SERVICE_CONTENTDETAIL are declared after SERVICE_MODIFYUSERINFO (9), although their
	 * ids are 1 and 2.
	 */
	public static final int SERVICE_GETRANK = 1;
	public static final int SERVICE_CONTENTDETAIL = 2;
	public static final String RELATIVE_URL_CONTENTDETAIL = "/contentDetail";
	/**
	 * The ids continue from 11 and rise by one up to SERVICE_PRAISE at 19.
	 */
	public static final int SERVICE_CONTENTVOTE = 11;
	public static final int SERVICE_COMMENTCONTENT = 12;
	public static final int SERVICE_RAISEPROBLEM = 13;
	public static final int SERVICE_CHOOSESUBSEGMENT = 14;
	public static final int SERVICE_COMPARESUB = 15;
	public static final int SERVICE_UPDATEWATCHTIMES = 16;
	public static final int SERVICE_SEARCHACCMUSIC = 17;
	public static final int SERVICE_DELCONTENT = 18;
	public static final int SERVICE_PRAISE = 19;
	
	/**
	 * -1 lies outside the 1 to 19 range of the SERVICE_ ids, so it can never equal one of them.
	 */
	public static final int MSG_ERROR = -1;
	/**
	 * These are ints, 1 and 20, unlike the string parameter values above.
	 */
	public static final int PAGE = 1;
	public static final int PAGE_NUM = 20;
	
}
