/*
 * Gathers the app's shared constants in one class that has no methods. They cover folder paths
 * under a single root folder, key strings grouped by prefix (PREF_, MSG_, IA_, PARAMS_), server
 * endpoint paths, Handler message codes, Activity request codes and broadcast action strings. A
 * value only works as a hand-off between two screens or components when both sides use the same
 * constant. Every field is static final and set from a constant expression, so its value is copied
 * into each caller at compile time. Changing a value therefore means recompiling every class that
 * reads it.
 */
package com.tornevel.zgxsd.utils;

public class Constant {

    /*-------------------------------文件路径--------------------------------*/
    public static final String ZGXSD_FOLDER = "/zgxsd";
    /**
     * Each folder path is built from ZGXSD_FOLDER, so DUB_MP3 evaluates to "/zgxsd/dub/mp3/". The
     * trailing slash lets a file name be appended directly: DUB_MP3 + "a.mp3" gives
     * "/zgxsd/dub/mp3/a.mp3". Changing ZGXSD_FOLDER moves every folder below it at once.
     */
    public static final String DUB_MP3 = ZGXSD_FOLDER + "/dub/mp3/";
    /**
     * Sing and dub folders sit in separate subtrees. This one resolves to
     * "/zgxsd/sing/accompaniment/".
     */
    public static final String SING_ACCOMPANIMENT_FOLDER = ZGXSD_FOLDER + "/sing/accompaniment/";
    /**
     * Resolves to "/zgxsd/dub/userimage/", inside the dub subtree.
     */
    public static final String DUB_USERIMAGE = ZGXSD_FOLDER + "/dub/userimage/";
    /**
     * Lyric files live in two parallel folders, "/zgxsd/sing/lrc/" here and "/zgxsd/dub/lrc/" on
     * the next line, so the same lyric file name can exist once for each mode without overwriting
     * the other.
     */
    public static final String SING_LRC_FOLDER = ZGXSD_FOLDER + "/sing/lrc/";
    public static final String DUB_LRC_FOLDER = ZGXSD_FOLDER + "/dub/lrc/";
    /**
     * Recordings go to "/zgxsd/sing/record/", a folder separate from the sing accompaniment files,
     * so listing one folder never returns the other's files.
     */
    public static final String SING_RECORD_FOLDER = ZGXSD_FOLDER + "/sing/record/";
    /**
     * DUB_SELECTED and DUB_SAVED are sibling folders under "/zgxsd/dub/", so a file with the same
     * name can sit in each without one replacing the other.
     */
    public static final String DUB_SELECTED = ZGXSD_FOLDER + "/dub/selected/";
    public static final String DUB_SAVED = ZGXSD_FOLDER + "/dub/saved/";
    /**
     * Resolves to "/zgxsd/pics/", directly under the root and outside both the sing and dub
     * subtrees.
     */
    public static final String PICT_FOLDER = ZGXSD_FOLDER + "/pics/";
    /** 保存分享图片的图片名 */
    public static final String IMAGE = "image";
    /** 图片URI的Bundle KEY */
    public static final String BUNDLE_URI_IMAGE = "bundle_uri_image";

    /** The debug. */
    public static final boolean DEBUG = false;

    /** The version. */
    public static final String VERSION = "1.2";

    /** 允许的最大缩放宽度 ***/
    public static final int MAX_WIDTH = 1024;
    /** 允许的最大缩放高度 ***/
    public static final int MAX_HEIGHT = 1024;

    public static final int ONE_THOUSAND = 1000;
    public static final int TWO_THOUSAND = 2000;
    public static final int TEN_THOUSAND = 10000;
    public static final int TWENTY_FIVE_THOUSAND = 25000;

    /** The msg error. */
    public static final int MSG_ERROR = -1;

    /**
     * "uid" is also the value of PARAMS_COMMON_UID. The two are separate constants, so changing
     * one does not change the other.
     */
    public static final String PREF_USER_ID = "uid";
    public static final String PREF_USER_NICKNAME = "nickname";
    /** The pref wifi. */
    public static final String PREF_WIFI = "wifi";

    /** The pref version. */
    public static final String PREF_VERSION = "version";

    /** The pref name. */
    public static final String PREF_NAME = "name";
    /** The pref user head icon. */
    public static final String PREF_HEAD_ICON = "headicon";
    /** The pref user gedner. */
    public static final String PREF_USER_GEDNER = "gender";
    /** The pref user location. */
    public static final String PREF_USER_LOCATION = "location";
    /** The pref is login. */
    public static final String PREF_ISLOGIN = "islogin";
    /** 绑定注册绑定用的昵称 */
    public static final String PREF_NICKNAME = "nickname";
    /** The pref status. */
    public static final String PREF_STATUS = "status";

    /** 保存配音页左右滑动的位置 */
    public static final String PREF_CONTENT_POSITION = "content_position";

    public static final String PREF_IS_PRAISE = "ispraise";
    public static final String PREF_PRAISE_NUM = "praise_num";

    /** The msg content list. */
    public static final String MSG_CONTENT_LIST = "contentList";

    /** The msg user info. */
    public static final String MSG_USER_INFO = "userInfo";

    /** The msg rule. */
    public static final String MSG_RULE = "rule";

    /** The msg sms. */
    public static final String MSG_SMS = "sms";

    /** The msg image path list */
    public static final String MSG_IMAGE_PATH_LIST = "imagepathlist";

    /** 绑定注册返回的状态参数名称 */
    public static final String MSG_STATUS = "status";

    /** 绑定注册更新用户资料成功返回参数名 */
    public static final String MSG_MODIFY_USER_SUCCESS = "success";

    /** 绑定注册更新用户资料失败返回参数名 */
    public static final String MSG_MODIFY_USER_MESSAGE = "message";
    /** 围观详情点击头像返回的参数名 */
    public static final String MSG_CONTENT_DETAIL_USER = "content_detail_user";

    /** 围观详情，卖萌排行和热评排行建立连接的中间参数 */
    public static final String MSG_CONTENT_DETAIL_MODE = "content_detail_mode";

    /** 两个页面交换数据时用到的参数 */
    public static final String MSG_CONTENT_DETAIL_SINGRANK = "content_detail_singrank";

    /** 两个页面交换数据时用到的参数 */
    public static final String MSG_CONTENT_DETAIL_SUBRANK = "content_detail_subrank";

    /** 两个页面交换数据时用到的参数 */
    public static final String MSG_SINGRANK_LIST = "singrank_list";

    /** 两个页面交换数据时用到的参数 */
    public static final String MSG_COMPARESUB_CONTENTLIST = "comparesub_contentlist";

    /** 两个页面交换数据时用到的参数 */
    public static final String MSG_COMPARESUB_NUMS = "comparesub_nums";

    /** 两个页面交换数据时用到的参数 */
    public static final String MSG_COMPARESUB_DUB = "comparesub_dub";

    /** 两个页面交换数据时用到的参数 */
    public static final String MSG_GETRANK_LIST = "getrank_list";

    /** 两个页面交换数据时用到的参数，传页面条数给上个页面 */
    public static final String MSG_GETRANK_NUMS = "getrank_nums";

    /** 两个页面交换数据时用到的参数，详情的评论传给上个页面 */
    public static final String MSG_CONTENTDETAIL_COMMENTLIST = "contentdetail_commentlist";

    /** 两个页面交换数据时用到的参数，详情的点赞传给上个页面 */
    public static final String MSG_CONTENTDETAIL_VOTELIST = "contentdetail_votelist";

    /** 两个页面交换数据时用到的参数，点赞列表 */
    public static final String MSG_CONTENTVOTE_VOTELIST = "contentvote_votelist";

    /** 两个页面交换数据时用到的参数，详情的作品传给上个页面 */
    public static final String MSG_CONTENTDETAIL_CONTENT = "contentdetail_content";

    /** 两个页面交换数据时用到的参数，详情的用户传给上个页面 */
    public static final String MSG_CONTENTDETAIL_USER = "contentdetail_user";

    /** 两个页面交换数据时用到的参数，加载数量传给上个页面 */
    public static final String MSG_SEARCHACCMUSIC_NUMS = "searchaccmusic_nums";

    /** 两个页面交换数据时用到的参数，加载列表传给上个页面 */
    public static final String MSG_SEARCHACCMUSIC_RESULT_LIST = "searchaccmusic_result_list";

    /** 两个页面交换数据时用到的参数 */
    public static final String MSG_CHOOSESUBSEGMENT_DUBLIST = "choosesubsegment_dublist";

    /** 两个页面交换数据时用到的参数 */
    public static final String MSG_CHOOSESUBSEGMENT_NUMS = "choosesubsegment_nums";

    /** 两个页面交换数据时用到的参数，传Userinfo */
    public static final String MSG_USERINFO_NUMS = "userinfo_nums";

    /** 两个页面交换数据时用到的参数，传Userinfo */
    public static final String MSG_USERINFO_CONTENTLIST = "userinfo_contentlist";

    /** 两个页面交换数据时用到的参数，传Userinfo */
    public static final String MSG_USERINFO_USER = "userinfo_user";

    /** 配音页面左右滑动的当前位置 */
    public static final String IA_CONTENT_POSITION = "content_position";

    /** 点赞、举报参数值 */
    public static final int MSG_SEND_PRAISE = -10;

    /** 留言列表的参数名 */
    public static final String MSG_COMMENT_LIST = "commentlist";

    /** 投票重复的参数名 */
    public static final String MSG_PRAISE_REPEAT = "praise_repeat";

    /** 投票或者评论成功的参数名 */
    public static final String MSG_PRAISE_SUCCESS = "praise_success";

    /** 点赞数量的参数名 */
    public static final String MSG_PRAISE_PRAISES = "praise_praises";

    /**
     * Keys looked up in QZONE profile data. QZONE_LOCATION is "city", whereas SINA_LOCATION below
     * is "location", so one location key cannot serve both sources.
     */
    public static final String QZONE_GENDER = "gender";
    public static final String QZONE_LOCATION = "city";
    public static final String QZONE_HEADICON = "figureurl_qq_1";
    public static final String QQ_SCOPE = "get_simple_userinfo";
    /**
     * SINA_GENDER and QZONE_GENDER are both "gender", but the location and head-icon keys differ
     * between the two sources. Code reading either profile has to use the matching set of
     * constants.
     */
    public static final String SINA_GENDER = "gender";
    public static final String SINA_LOCATION = "location";
    public static final String SINA_HEADICON = "profile_image_url";
    /** 用户修改资料的男女标识 1 is man 2 is woman */
    public static final String USEREDIT_BOY = "1";
    /**
     * Gender codes are Strings, not ints: "1" for boy and "2" for girl. Compare them with equals,
     * not ==.
     */
    public static final String USEREDIT_GIRL = "2";

    /*-------------------------------接口相关常量--------------------------------*/
    /** 用户唯一ID绑定接口 */
    public static final String RELATIVE_URL_USER_ID = "/userId";
    /** 用户绑定注册接口 */
    public static final String RELATIVE_URL_USER_BIND = "/userPhone";
    /** QQ_APPID */
    public static final String QQ_APPID = "YOUR_QQ_APP_ID";

    /** QQ的回调地址 */
    public static final String QQ_CALLBACK = "auth://tauth.qq.com/";
    /**
     * PARAMS string 参数名说明: 在所有接口都会有的公共参数。
     */
    public static final String PARAMS_COMMON_PAGE = "page";
    /**
     * These names pair with the int defaults further down, PAGE (1) and PAGE_NUM_COMMON (20). So a
     * default first page means page 1 with 20 items.
     */
    public static final String PARAMS_COMMON_PAGE_NUM = "pageNum";
    public static final String PARAMS_COMMON_R = "r";
    public static final String PARAMS_COMMON_UID = "uid";
    /**
     * Despite the PARAMS_ prefix, "json" here and "xml" below are return-type values, not
     * parameter names.
     */
    public static final String PARAMS_COMMON_RETURN_TYPE_JSON = "json";
    /**
     * Pairs with the int CTYPE further down, which holds 1.
     */
    public static final String PARAMS_COMMON_CTYPE = "ctype";
    public static final String PARAMS_COMMON_VSN = "vsn";
    public static final String PARAMS_COMMON_UPLOADTIME = "uploadtime";

    /** 返回类型 xml */
    public static final String PARAMS_COMMON_RETURN_TYPE_XML = "xml";

    /** 默认页码 */
    public static final int PAGE = 1;
    /** 默认每页条数 */
    public static final int PAGE_NUM_COMMON = 20;

    /**
     * CTYPE版本
     */
    public static final int CTYPE = 1;

    /*-----------------------私有文档--------------------------*/

    /** URL of accompanyList */
    public static final String RELATIVE_URL_ACCOMPANYLIST = "/accompanyList";

    /** URL of versionDetail */
    public static final String RELATIVE_URL_VERSION_DETAIL = "/versionDetail";

    /** URL of videoUpload ,to upload singing file to server */
    public static final String RELATIVE_URL_VIDEO_UPLOAD = "/videoUpload";

    /** URL of singRule */
    public static final String RELATIVE_URL_SINGRULE = "/singRule";

    /** URL of updateWatchTimes */
    public static final String RELATIVE_URL_UPDATEWATCHTIMES = "/updateWatchTimes";

    /** 规则KEY */
    public static final String RULE_KEY = "rule";

    /** 版本信息KEY */
    public static final String VERSION_ID_KEY = "versionId";
    /**
     * Keys of the version-detail data, read as a set of id, description and download URL. The URL
     * key names the Android download specifically ("newversionUrl4Android").
     */
    public static final String VERSION_DESC_KEY = "versionDesc";
    public static final String VERSION_URL_KEY = "newversionUrl4Android";

    /** 产品接口 */
    public static final String PARAMS_ACCOMPANY_LIST_JSON = "List";
    /** 配乐id */
    public static final String PARAMS_ACCOMPANY_LIST_ADI = "aid";
    /** 歌词 */
    public static final String PARAMS_ACCOMPANY_LIST_LYRIC = "lyric";
    /** 歌名 */
    public static final String PARAMS_ACCOMPANY_LIST_SONG = "song";
    /** 歌手 */
    public static final String PARAMS_ACCOMPANY_LIST_SINGER = "singer";
    /** 原唱 */
    public static final String PARAMS_ACCOMPANY_LIST_ORGANFILE = "organfile";
    /** 配乐 */
    public static final String PARAMS_ACCOMPANY_LIST_ACCOMPANIMENT = "accompaniment";
    /** 配乐(aac) */
    public static final String PARAMS_ACCOMPANY_LIST_ACCOMPANIMENTAAC = "accompanimentaac";
    /** 年龄 */
    public static final String PARAMS_ACCOMPANY_LIST_AGE = "age";
    /** 儿童/成人 */
    public static final String PARAMS_ACCOMPANY_LIST_CHILED = "child";
    /** 图标 */
    public static final String PARAMS_ACCOMPANY_LIST_ICON = "icon";
    /** 图片列表 */
    public static final String PICTURE_LIST = "pic";
    /** 图片 */
    public static final String PARAMS_PICLIST_PIC = "pic";
    /** 更新围观次数接口 */
    public static final String PARAMS_UPDATE_WATCHTIMES_SUCCESS = "success";
    /** 更新围观次数接口 */
    public static final String PARAMS_UPDATE_WATCHTIMES_WATCHTIMES = "watchTimes";
    /** 更新围观次数接口 */
    public static final String PARAMS_UPDATE_WATCHTIMES_CID = "cid";
    /** 提交音频猜歌名对应的aid值 */
    public static final String AID = "aid";

    /** 音频猜歌名接口answers类型 */
    public static final String PARAMS_GUESS_RESULT_AID = "aid";

    /** 音频猜歌名接口answers类型 */
    public static final String PARAMS_GUESS_RESULT_QID = "qid";

    /**
     * Generic count key "nums". Screen-specific count keys such as MSG_GETRANK_NUMS and
     * MSG_USERINFO_NUMS use their own strings, so counts for different screens do not clash in one
     * Bundle.
     */
    public static final String MSG_NUMS = "nums";
    /**
     * 音频猜歌名接口details类型
     */
    public static final String MSG_GUESS_SUCCESS = "success";
    /**
     * MSG_GUESS_RESULT and IA_GUESS_RESULT hold the same string "guessresult", and both QUESTION
     * keys hold "guessquestion". A value stored under one of a pair is therefore readable under
     * the other; the two differ only in the prefix that names where they are used.
     */
    public static final String MSG_GUESS_RESULT = "guessresult";
    public static final String MSG_GUESS_MESSAGE = "message";
    public static final String MSG_GUESS_QUESTION = "guessquestion";
    public static final String IA_GUESS_RESULT = "guessresult";
    public static final String IA_GUESS_QUESTION = "guessquestion";

    /** CID参数名 */
    public static final String MSG_PRAISE_CID = "CID";

    /** 更新围观次数接口success值 */
    public static final String MSG_UPDATEWATCHTIMES_SUCCESS = "updatewatchtimes_success";

    /** 更新围观次数接口msg值 */
    public static final String MSG_UPDATEWATCHTIMES_MSG = "updatewatchtimes_msg";

    /** 更新围观次数接口watchTimes值 */
    public static final String MSG_UPDATEWATCHTIMES_WATCHTIMES = "updatewatchtimes_watchtimes";

    /** 更新修改用户资料返回用户头像参数名 */
    public static final String MSG_MODIFYUSERINFO_ICON = "icon";

    /** 更新修改用户资料返回是否成功的参数名 */
    public static final String MSG_MODIFYUSERINFO_SUCCESS = "success";

    /** 更新修改用户资料返回信息的参数名 */
    public static final String MSG_MODIFYUSERINFO_MESSAGE = "message";

    /** The Constant TRREAD_NUMBERS. */
    public static final int TRREAD_NUMBERS = 3;

    /** The Constant PROGRESS. */
    public static final int PROGRESS = 1;

    /** The Constant FINISH. */
    public static final int FINISH = 2;

    /** Activity请求码START. */
    /** 设置页面. */
    public static final int REQUEST_CODE_SETTING = 0x01;
    /** 随机演唱编辑页录制音频请求码. */
    public static final int REQUEST_CODE_FREEDOM = 0x03;
    /** 随机演唱编辑页录制视频请求码. */
    public static final int REQUEST_CODE_SELECT_VIDEO = 0x04;
    /** 相机录像. */
    public static final int REQUEST_CODE_CAMERA = 0x05;
    /** 图库选择视频. */
    public static final int REQUEST_CODE_GALLERY = 0x06;
    /** 找回或者重设置密码页面 */
    public static final int REQUEST_CODE_RESET_PWD = 0x07;
    /** 用户注册页面 */
    public static final int REQUEST_CODE_USER_REG = 0x08;
    /** Activity请求码END. */

    /** 判断下载哪个文件 */
    public static final String DOWNLOAD_WHICH = "which";
    /** 下载路径KEY */
    public static final String DOWNLOAD_PATH = "download_path";
    /** 戴耳机标识 */
    public static final String WHITHEARPHONE = "withearphone";
    /** 演唱挑战 */
    public static final String IA_SING_CHALLENGE = "challenge";
    /** 演唱挑战方式 */
    public static final String IA_SING_CHALLENGE_WAY = "challenge";
    /** 来自配音 */
    public static final String IA_FROM_DUB = "from_dub";
    /** 区分KTV中，本地文件夹和一个录制项目 */
    public static final String IA_FROM_LOCAL = "from_local";
    /** 配音 */
    public static final String IA_DUB = "dub";
    /** 获取联系人信息请求码 */
    public static final int GET_CONTACT_INFORMATION = 1;
    /** 云数据获取失败 */
    public static final int FAIL = 200;
    /** 云数据获取成功 */
    public static final int SUCCEED = 100;
    /** 展示视频 */
    public static final int VIDEO_PLAY_SUCCEED = 3;
    /** 发送延时消息,用来处理视频播放完成后最后一帧停顿的处理 */
    public static final int DELAYED_MESSAGE = 2;
    /** 搜索内容 */
    public static final String IA_SEARCH_CONTENT = "search_content";
    /** 录音文件 */
    public static final String IA_RECORD_FILE = "record_file";
    /** 录音名称 */
    public static final String IA_RECORD_NAME = "record_name";
    /** 录音时长 */
    public static final String IA_RECORD_DURATION = "record_duration";
    /** 解码文件 */
    public static final String IA_DECODE_FILE = "decode_file";
    /* 控制歌曲下载状态 */
    public static final String IA_DOWNLOAD_STATE = "download_state";
    /** 判断下载哪个音频文件 */
    public static final String IA_WHICH = "which";
    /** 保存的录音列表 */
    public static final String IA_SAVED_RECORD_LIST = "saved_record_list";
    /** 内容 */
    public static final String IA_CONTENT = "content";
    /** 内容列表 */
    public static final String IA_CONTENT_LIST = "contentlist";
    /** 配音列表 */
    public static final String IA_DUB_LIST = "dub_list";
    /** 标记进入判断是不是第一次启动主页面 */
    public static final String IA_IS_FIRST_LAUNCH = "isfirstlaunch";
    /** 标题名称 */
    public static final String TITLE = "title";
    /** UPLOADTYPE */
    public static final String UPLOADTYPE = "uploadType";
    /** 上传文件类型 */
    public static final int UPLOAD_FILE_TYPE_ONE = 1;
    /**
     * Upload file types are the ints 1 and 2, the values that go with the UPLOADTYPE key name
     * "uploadType".
     */
    public static final int UPLOAD_FILE_TYPE_TWO = 2;
    /** 戴耳机 */
    public static final int IS_WHITHEARPHONE = 2;
    /** 未戴耳机 */
    public static final int NO_IS_WHITHEARPHONE = 1;
    /** 演唱合成进度KEY */
    public static final String PROGRESS_KEY = "progress_key";
    /** 选歌更新UI.msg.what */
    public static final int DOWNLOADING = 0x01;
    /** 下载完成lrc文件.msg.what */
    public static final int DOWNLOAD_CONMLETE = 0x02;
    /** 下载完成lrc文件后的第一个mp3文件. msg.what */
    public static final int DOWNLOAD_SONG = 0x02;
    /** 点播手动编辑下载完成后跳转到SegmentSelectionList */
    public static final int SELECTED_SEGMENT = 0x5;
    /** 保存下载参数. */
    public static final int DOWNLOAD_PROGRESS = 0x04;
    /** 保存下载进度. */
    public static final String DOWNLOAD_PROGRESS_KEY = "progress";
    /** 返回收藏列表. */
    public static final int SAVED_RECORD = 0x06;
    /** 远程音乐 */
    public static final int REMOTE_MUSIC = 7;
    /** 演唱点击 */
    public static final int SING_CLICKED = 8;
    /** 演唱已存在 */
    public static final int SING_EXISTING = 9;
    /** 歌名KEY */
    public static final String SONGNAME = "songName";
    /** 记录从手动编辑selectSegment页面进入VideoRecordActiviy界面 */
    public static final int INTENT_VALUE_CHALLENGE = 0x02;
    /** 记录从自由演唱VideoRecordActiviy界面 */
    public static final int INTENT_VALUE_FREEDOM = 0x01;
    /** 传递宽度的KEY */
    public static final String INTENT_VALUE_WIDTH = "intent_valueWidth";
    /** 传递高度的KEY */
    public static final String INTENT_VALUE_HEIGHT = "intent_valueHeight";
    /** 录制页面向MakelyricActivity传送的值KEY */
    public static final String MUSIC_PATH = "music_path";
    /** 录制页面向MakelyricActivity传送的值KEY */
    public static final String REDORD_PATH = "record_path";
    /** 录制页面向MakelyricActivity传送的值KEY */
    public static final String MP3_PATH = "mp3_path";
    /** MakeLyricActivity跳转到PlayVideoviewActivity的固定标识 */
    public static final String MODE = "mode";
    /** 文件URI前缀 */
    public static final String CONTENT_FILE = "file://";
    /** 向PlayVideoviewActivity传递值Key */
    public static final String SONG_NAME = "song_name";
    /** 向PlayVideoviewActivity传递值Key */
    public static final String RECORD_FILE = "file";
    /** 视频点播ID KEY */
    public static final String VODID = "vodId";
    /** 点播跳转到SegmentSelectionList界面，显示限制的Bundle */
    public static final int SELECT_SEGMENT = 0x4;
    /** KTVActivity跳转到SelectSongList界面的标识 */
    public static final int SELECT_NEWSONG = 0x3;
    /** 从配音和儿童明星排行进入到配音的列表的标识。 */
    public static final int SELECT_DUB = 0x1;
    /** KTVActivity跳转到配音SelectSongList界面的标识 */
    public static final int SELECT_KTV = 0x00;
    /** 儿童明星排行页面进入到列表的标识。 */
    public static final int SELECT_KIDSTAR = 0x2;
    /** 手动编辑下载歌曲，对应不同的注释项. */
    /** lrc. */
    public static final int DOWNLOAD_LRC = 0x01;
    /** segment. */
    public static final int DOWNLOAD_SEGMENT = 0x07;
    /** mp3. */
    public static final int DOWNLOAD_DUB_MP3 = 0x05;
    /** 下载完成通知. */
    public static final int DOWNLOAD_ACCOMPLISH_RECORDING = 0x09;
    /** 下载错误通知. */
    public static final int DOWNLOAD_ERROR = 0x08;

    /** The Constant DOWNLOAD_FAILED. */
    public static final int DOWNLOAD_FAILED = 0x06;

    /** The Constant DUB_SEGMENT. */
    public static final int DOWNLOAD_DUB_SEGMENT = 0x03;

    /** 区分录制时的文件来源是KTV还是配音 */
    /** KTV. */
    public static final int LRC_FROM_KTV = 0x01;
    /** 配音. */
    public static final int LRC_FROM_DUB = 0x02;

    /** The Constant LRC_NAME. */
    public static final String LRC_NAME = "zgxsd_name.lrc";
    /** The Constant ISUPLOADING. */
    public static final String ISUPLOADING = "isUploading";

    /** 是萌星宝对接的渠道号 */
    public static final String CHANNEL = "channel";
    /** 萌星宝中的360渠道名 */
    public static final String CHANNEL_NAME = "360";

    /** 用来获取城市参数，萌星宝 */
    public static final String LAT = "lat";
    /**
     * Paired with LAT above; the two keys together carry one position.
     */
    public static final String LON = "lon";
    /** 从popupwindow的删除参数 */
    public static final int MINE_DEL_CONTENT = 0x02;
    /** 跳转到点播界面的判断 */
    public static final int INTENT_FROM_DUB = 0x03;
    /** 跳转到KTV界面的判断 */
    public static final int INTENT_FROM_KTV = 0x04;

    /** 上一首或后一首是否来自手动编辑 */
    public static final String IA_FROM_WHERE = "from_where";
    /**
     * The from-where values INTENT_FROM_DUB (0x03), INTENT_FROM_KTV (0x04), INTENT_FROM_LOCAL
     * (0x05), INTENT_FROM_REGISTER (0x06) and INTENT_PLAY_ONE (0x07) are all distinct, so one int
     * extra can tell these five cases apart.
     */
    public static final int INTENT_PLAY_ONE = 0x07;
    public static final int INTENT_FROM_LOCAL = 0x05;
    public static final int INTENT_FROM_REGISTER = 0x06;

    /**
     * 忘记密码标识
     */
    public static final String IA_RESET_PASSWORD_VERIFICATION = "reset_password_verification";
    /**
     * Goes with IA_RESET_PASSWORD_VERIFICATION above. The two keys have different strings, so the
     * phone number and the verification value can travel in one Bundle.
     */
    public static final String IA_RESET_PASSWORD_PHONE = "reset_password_phone";
    /**
     * Two separate logout markers, one for the user screen and one for login. Their strings
     * differ, so both can be set in a single Bundle without one overwriting the other.
     */
    public static final String IA_USER_IS_FROM_LOGOUT = "isfromlogout";
    public static final String IA_LOGIN_IS_FROM_LOGOUT = "login_is_from_logout";
    /**
     * Meant to hold one of the string values IA_SEARCH_MODE_SING ("1") or IA_SEARCH_MODE_DUB
     * ("2").
     */
    public static final String IA_SEARCH_MODE = "search_mode";
    /**
     * IA_MINE_UID and IA_USER_UID are distinct keys, so one Intent can carry both ids without
     * either replacing the other.
     */
    public static final String IA_MINE_UID = "mine_uid";
    /**
     * User id and name can travel as separate strings under these keys. The whole Parcelable User
     * can also travel under IA_USER below.
     */
    public static final String IA_USER_UID = "user_uid";
    public static final String IA_USER_UNAME = "user_uname";
    /**
     * A vote list and a content id travel under these two keys. PERSONDETAIL_INTENT_CID and
     * PERSONDETAIL_INTENT_VOTELIST at the end of the class use different strings ("cid" and
     * "mVoteList"), so sender and receiver must agree on which pair they use.
     */
    public static final String IA_PERSONDETAIL_VOTELIST = "persondetail_votelist";
    public static final String IA_PERSONDETAIL_CID = "persondetail_cid";
    /**
     * User implements Parcelable, so a whole User can be put into an Intent or Bundle as an extra
     * under this key.
     */
    public static final String IA_USER = "user";

    public static final String IA_AUTH_SMS = "authsms";
    public static final String IA_OTHER_LIST = "otherlist";
    public static final String MSG_NEARBY_LIST = "nearbylist";
    public static final String IA_POSITION = "position";
    public static final String IA_PREVIOUS_NEXT_FLAG = "previous_next_flag";
    public static final String MSG_VOTE_ICON_LIST = "voteiconlist";
    /**
     * Request code 2. REQUEST_CODE_SETTING through REQUEST_CODE_USER_REG use 1 and 3 to 8, so 2
     * does not clash with that group when one Activity handles their results.
     */
    public static final int REQUEST_CODE_GUESS_QUESTION = 2;
    /**
     * ACCOMPANY_FILE, ACCOMPANY_LIST and ACCOMPANY are three different strings, so a file, a list
     * and a single item can share one Bundle.
     */
    public static final String ACCOMPANY_FILE = "accomFile";
    public static final String ACCOMPANY_LIST = "accompanylist";
    public static final String MSG_TREND_LIST = "trendlist";
    public static final String IA_SAVED_SONG_LIST = "saved_song_list";
    public static final String FILMNAME = "filmname";
    public static final String ACCOMPANY = "accompany";

    /**
     * 手动编辑传递码
     */
    public static final String IA_SEARCH_MODE_SING = "1";
    /**
     * Search modes are the strings "1" for sing and "2" for dub, not ints. A receiver must compare
     * them with equals.
     */
    public static final String IA_SEARCH_MODE_DUB = "2";

    /**
     * REQUEST_CODE_CROP (11) and SELECT_PICTURE (10) differ, so a result handler can tell a
     * cropped image from a picked one.
     */
    public static final int REQUEST_CODE_CROP = 11;
    public static final int SELECT_PICTURE = 10;
    /**
     * A success and failure pair of int codes, 11 and 12, that a receiver compares against.
     */
    public static final int UPLOAD_FILE_SUCCESS = 11;
    public static final int UPLOAD_FILE_FALSE = 12;

    public static final String CHILD_NAME = "child_name";

    /**
     * 服务
     */

    /** 服务协议 **/
    public static final String SERVICE_AGREEMENT = "service_agreement";

    /** 服务.接口得到用户ID **/
    public static final int SERVICE_GET_USER_ID = 0;

    /** 服务.接口得到配乐列表 **/
    public static final int SERVICE_ACCOMPANYLIST = 100;

    /** 服务.接口得到Rule中的一些信息 **/
    public static final int SERVICE_SINGRULE = 101;

    /** 服务.接口得到版本信息 **/
    public static final int SERVICE_VERSIONDETAIL = 102;

    // 发送给播放页面的广播
    public static final String RECEIVER_ACTION_NEXT = "com.tornevel.zgxsd.next";
    /**
     * An IntentFilter matches a broadcast action by the exact string, so sender and receiver must
     * use these same constants. The "com.tornevel.zgxsd." prefix keeps them apart from other apps'
     * actions.
     */
    public static final String RECEIVER_ACTION_PREIOUS = "com.tornevel.zgxsd.preious";
    public static final String RECEIVER_ACTION_PRAISE = "com.tornevel.zgxsd.praise";
    public static final String RECEIVER_ACTION_COMMENT = "com.tornevel.zgxsd.comment";

    /** 发送给发现页面的广播 **/
    public static final String RECEIVER_INTENT_COMMENT = "receiver_intent_comment";
    /**
     * These two strings carry no package prefix, unlike the RECEIVER_ACTION_ values above.
     */
    public static final String RECEIVER_INTENT_CONTENT = "receiver_intent_content";

    /** 接电话时候固定广播参数 */
    public static final String PHONE_RECEIVER = "receiver_intent_phone";

    // 跳转到详情页面的参数
    public static final String PERSONDETAIL_INTENT_CID = "cid";
    /**
     * "cid" is the same string as PARAMS_UPDATE_WATCHTIMES_CID, while "mVoteList" differs from
     * IA_PERSONDETAIL_VOTELIST. The receiving screen must read with the constant the sender used.
     */
    public static final String PERSONDETAIL_INTENT_VOTELIST = "mVoteList";

}
