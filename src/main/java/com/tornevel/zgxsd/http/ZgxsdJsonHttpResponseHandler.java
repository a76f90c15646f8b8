/*
 * Turns JSON replies from the async HTTP client into Android messages for one Handler supplied
 * with each request. The library's internal messages are posted to that Handler, so its callbacks
 * run on the Handler's thread. onSuccess passes on a server errorMessage, or hands the reply to a
 * parser chosen by the fixed service type. Each parser copies fields into a Bundle under
 * service-specific keys and sends it with the service type as what. A parse error or a failed
 * request sends MSG_ERROR instead.
 */
package com.tornevel.zgxsd.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.tornevel.zgxsd.convert.AccompanyConverter;
import com.tornevel.zgxsd.convert.CommentConverter;
import com.tornevel.zgxsd.convert.ContentConverter;
import com.tornevel.zgxsd.convert.DubConverter;
import com.tornevel.zgxsd.convert.UserConverter;
import com.tornevel.zgxsd.convert.VoteConverter;
import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.model.Comment;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.model.User;
import com.tornevel.zgxsd.model.Vote;
import com.tornevel.zgxsd.utils.Constant;
import com.tornevel.zgxsd.utils.HttpConstant;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局的IO返回值处理对象
 * 
 */
public class ZgxsdJsonHttpResponseHandler extends JsonHttpResponseHandler {
	/**
	 * Fixed for the life of the instance. It selects the parser in dispatchByServiceType and is
	 * the what of every success message, so one instance handles one kind of request.
	 */
	private int mServiceType;
	/**
	 * Receives every result message and also runs the posted dispatch in sendMessage. It must be
	 * non-null, because each send path uses it directly.
	 */
	private Handler mHandler;
	private final static String TAG = "Zgxsd.HttpService";

	/**
	 * Nothing is sent until the client drives the request. The two arguments fix where, and under
	 * which what, the outcome arrives.
	 */
	public ZgxsdJsonHttpResponseHandler(int serviceType, Handler handler) {
		this.mServiceType = serviceType;
		this.mHandler = handler;
	}

	/**
	 * The library's own handler holds this object only weakly, so a reply was dropped whenever this
	 * object was collected before the main thread took it; posting through mHandler holds it.
	 */
	@Override
	protected void sendMessage(final Message msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// handleMessage is the base class's dispatcher, so onStart, onSuccess, onFailure
				// and onFinish all run on mHandler's looper rather than on the network thread.
				handleMessage(msg);
			}
		});
	}

	/**
	 * Logging only. The screen learns the outcome solely through the messages sent later.
	 */
	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
	}

	@Override
	public void onFinish() {
		Log.d(TAG, "onFinish");
		// Separator line so that consecutive requests are easy to tell apart in the log.
		Log.d(TAG, "========================");
	}

	/**
	 * 正常返回，是否返回了错误信息
	 * 
	 * @param statusCode
	 *            返回编码
	 * @param response
	 *            Json格式返回值
	 */
	@Override
	public void onSuccess(int statusCode, JSONObject response) {
		Log.d(TAG, "onSuccess");
		// A successful HTTP reply can still carry a server-side error. It is sent as MSG_ERROR
		// with the text as obj, whereas sendErrorMessageToActivity sends MSG_ERROR with no obj, so
		// a handler can tell a server message from a local failure.
		if (response.has("errorMessage")) {
			try {
				String errorMessage = response.getString("errorMessage");
				Message msg = Message.obtain(this.mHandler, HttpConstant.MSG_ERROR, errorMessage);
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Only replies without errorMessage reach the per-service parsers.
			dispatchByServiceType(this.mServiceType, response);
		}

	}

	/**
	 * 请求失败且返回了Json格式的错误信息时调用
	 */
	@Override
	public void onFailure(Throwable throwable, JSONObject errorResponse) {
		// The library hands a failure without any reply body (no network) here with null: it is the
		// screens' no-network case, as a text failure is.
		if (errorResponse == null) {
			onFailure(throwable, (String) null);
			return;
		}
		// If errorMessage or errorCode is absent, getString throws before the logging ends; the
		// handler still gets its -1 message from the catch.
		try {
			Log.d(TAG, "onFailure");
			Log.d(TAG, "errorResponse"+errorResponse.toString());
			Log.d(TAG, "errorMessage:" + errorResponse.getString("errorMessage"));
			Log.d(TAG, "errorCode:" + errorResponse.getString("errorCode"));
			sendErrorMessageToActivity();
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}
		// The base callback runs after the screen is notified. The error message is sent once,
		// whichever branch ran.
		super.onFailure(throwable, errorResponse);
	}

	/**
	 * 请求失败且返回了文本格式的错误信息时调用
	 */
	@Override
	public void onFailure(Throwable throwable, String errorResponse) {
		Log.d(TAG, "onFailure");
		Log.d(TAG, "errorMessage:" + errorResponse);
		// throwable.toString() needs a non-null throwable, including when the JSON overload
		// forwards here with a null body.
		Log.d(TAG, "e:" + throwable.toString());
		sendErrorMessageToActivity();
		super.onFailure(throwable, errorResponse);
	}

	/**
	 * 根据不同的参数类型，调用对应类型的处理函数
	 * 
	 * @param serviceType
	 *            服务类型
	 * @param response
	 *            Json格式返回值
	 */
	private void dispatchByServiceType(int serviceType, JSONObject response) {
		// Case values from Constant and HttpConstant share one switch, so they must all differ or
		// the class will not compile. An unlisted type falls to default and sends nothing, so the
		// screen receives neither success nor error.
		switch (serviceType) {
		case Constant.SERVICE_GET_USER_ID:
			sendMessageToUserId(response);
			break;
		case HttpConstant.SERVICE_GETRANK:
			sendMessageToGetRank(response);
			break;
		case HttpConstant.SERVICE_CONTENTDETAIL:
			sendMessageToContentDetail(response);
			break;
		case HttpConstant.SERVICE_USERLOGIN:
			sendMessageToUserLogin(response);
			break;
		case HttpConstant.SERVICE_THIRDLOGIN:
			sendMessageToThirdLogin(response);
			break;
		case HttpConstant.SERVICE_USERREG:
			sendMessageToUserReg(response);
			break;
		case HttpConstant.SERVICE_GETVALIDATECODE:
			sendMessageToGetValidateCode(response);
			break;
		case HttpConstant.SERVICE_RESETPWD:
			sendMessageToResetPwd(response);
			break;
		case HttpConstant.SERVICE_USERINFO:
			sendMessageToUserInfo(response);
			break;
		case HttpConstant.SERVICE_CONTENTVOTE:
			sendMessageToContentVote(response);
			break;
		case HttpConstant.SERVICE_COMMENTCONTENT:
			sendMessageToCommentContent(response);
			break;
		case HttpConstant.SERVICE_RAISEPROBLEM:
			sendMessageToRaiseProblem(response);
			break;
		case HttpConstant.SERVICE_CHOOSESUBSEGMENT:
			sendMessageToChooseSubSegment(response);
			break;
		case HttpConstant.SERVICE_COMPARESUB:
			sendMessageToCompareSub(response);
			break;
		case HttpConstant.SERVICE_UPDATEWATCHTIMES:
			sendMessageToUpdateWatchTimes(response);
			break;
		case HttpConstant.SERVICE_SEARCHACCMUSIC:
			sendMessageToSearchAccMusic(response);
			break;
		case HttpConstant.SERVICE_DELCONTENT:
			sendMessageToDelContent(response);
			break;
		case HttpConstant.SERVICE_PRAISE:
			sendMessageToPraise(response);
			break;
		case Constant.SERVICE_ACCOMPANYLIST:
			sendMessageToAccompanyList(response);
			break;
		case Constant.SERVICE_SINGRULE:
			sendMessageToSingRule(response);
			break;
		case Constant.SERVICE_VERSIONDETAIL:
			sendMessageToVersionDetail(response);
			break;
		default:
			break;
		}
	}

	/**
	 * 向Activity发送排行榜消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToGetRank(JSONObject response) {
		// A JSONException from getInt or the converter is printed and reaches the handler as the -1
		// error message. Every sendMessageTo method follows this pattern.
		try {
			// nums is read as an int here, while the search, compare and segment replies keep it
			// as a string. getInt also accepts a numeric string such as "12".
			int nums = response.getInt("nums");
			ArrayList<Content> rankList = ContentConverter
					.convertJsonToRankContentList(response);
			Log.d(TAG, "nums=" + nums);
			Log.d(TAG, "rankList=" + rankList.toString());
			// Keys carry the getrank_ prefix; the receiving screen must read them back by these
			// exact names.
			Bundle bundle = new Bundle();
			bundle.putInt("getrank_nums", nums);
			bundle.putParcelableArrayList("getrank_list",
					rankList);
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送作品详情消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToContentDetail(JSONObject response) {
		try {
			// All four parts come from the same reply object. If any converter throws, nothing is
			// sent but the error message.
			Content content = ContentConverter
					.convertJsonToContentDetailContent(response);
			User user = UserConverter
					.convertJsonToContentDetailUser(response);
			ArrayList<Vote> voteList = VoteConverter
					.convertJsonToVoteList(response);
			ArrayList<Comment> commentList = CommentConverter
					.convertJsonToCommentList(response);
			Log.d(TAG, "content=" + content.toString());
			Log.d(TAG, "user=" + user.toString());
			Log.d(TAG, "voteList=" + voteList.toString());
			Log.d(TAG, "commentList=" + commentList.toString());
			Bundle bundle = new Bundle();
			bundle.putParcelable(
					"contentdetail_content", content);
			bundle.putParcelable("contentdetail_user",
					user);
			bundle.putParcelableArrayList(
					"contentdetail_votelist", voteList);
			bundle.putParcelableArrayList(
					"contentdetail_commentlist",
					commentList);
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送登陆的消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToUserLogin(JSONObject response) {
		try {
			Bundle bundle = new Bundle();
			// Android's getString turns a JSON boolean false into "false", which takes the failure
			// branch just as the string does.
			String success = response.getString("success");
			bundle.putString("success", success);
			// Any success value other than "false" counts as a login. In that case uid is
			// required, and a missing uid throws and is reported as -1.
			if ("false".equals(success)) {
				String msg = response.getString("msg");
				bundle.putString("msg", msg);
			} else {
				String uid = response.getString("uid");
				bundle.putString("uid", uid);
				// icon is optional. A login without it simply leaves the key out of the bundle.
				if (response.has("icon")) {
					bundle.putString("icon",
							response.getString("icon"));
				}
			}
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送第三方登陆的消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToThirdLogin(JSONObject response) {
		// uid stays null when absent, so the screen then gets a success message whose obj is null
		// rather than an error.
		String uid = null;
		try {
			if (response.has("uid")) {
				uid = response.getString("uid");
			}
			Log.d(TAG, "uid=" + uid);
			// The uid travels as msg.obj, not in a Bundle as most replies here do.
			Message msg = Message.obtain(this.mHandler, this.mServiceType, uid);
			msg.sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}
	}

	/**
	 * 向Activity发送注册消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToUserReg(JSONObject response) {
		try {
			Bundle bundle = new Bundle();
			String success = response.getString("success");
			bundle.putString("success", success);
			// Registration tests for exactly "true", the reverse of login. Any other value is
			// treated as failure and then requires msg.
			if ("true".equals(success)) {
				bundle.putString("uid",
						response.getString("uid"));
				bundle.putString("nickname",
						response.getString("nickname"));
			} else {
				bundle.putString("msg",
						response.getString("msg"));
			}
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送验证码消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToGetValidateCode(JSONObject response) {
		try {
			Bundle bundle = new Bundle();
			// msg is optional and read first. success and phoneid are both required even on
			// failure, so a reply without phoneid ends as an error.
			if (response.has("msg")) {
				String msg = response.getString("msg");
				bundle.putString("msg", msg);
			}
			// success is a boolean here, unlike the string comparisons elsewhere. Android's
			// getBoolean also accepts the strings "true" and "false".
			boolean success = response.getBoolean("success");
			String phoneid = response.getString("phoneid");
			bundle.putString("phoneid", phoneid);
			bundle.putBoolean("success", success);
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送设置密码消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToResetPwd(JSONObject response) {
		try {
			Bundle bundle = new Bundle();
			String success = response.getString("success");
			bundle.putString("success", success);
			// Only a "false" reply must carry msg. Any other value is passed on with just the
			// success string.
			if ("false".equals(success)) {
				String msg = response.getString("msg");
				bundle.putString("msg", msg);
			}
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送用户信息消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToUserInfo(JSONObject response) {
		try {
			// nums, the user and the content list are all required. A missing one sends only the
			// error message.
			int nums = response.getInt("nums");
			User user = UserConverter.convertJsonToUserInfoUser(response);
			ArrayList<Content> contentList = ContentConverter
					.convertJsonToUserInfoContentList(response);
			Log.d(TAG, "nums=" + nums);
			Log.d(TAG, "user=" + user.toString());
			Log.d(TAG, "contentList=" + contentList.toString());
			Bundle bundle = new Bundle();
			bundle.putInt("userinfo_nums", nums);
			bundle.putParcelable("userinfo_user", user);
			bundle.putParcelableArrayList(
					"userinfo_contentlist", contentList);
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}
	}

	/**
	 * 向Activity发送修改个人信息消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	public void sendMessageToModifyUser(JSONObject response) {
		// Both success and message are required whatever success says. icon is added only when
		// present.
		try {
			String success = response.getString("success");
			String message = response.getString("message");
			Log.d(TAG, "success=" + success);
			Log.d(TAG, "message=" + message);
			Bundle bundle = new Bundle();
			bundle.putString("success", success);
			bundle.putString("message", message);
			if (response.has("icon")) {
				bundle.putString("icon",
						response.getString("icon"));
			}
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送删除作品消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToDelContent(JSONObject response) {
		try {
			String success = response.getString("success");
			Log.d(TAG, "success=" + success);
			if ("true".equals(success)) {
				// This is only reached when mServiceType is SERVICE_DELCONTENT, the what that
				// sendSuccessMessage would use. A success value other than "true" or "false"
				// sends nothing.
				this.mHandler.sendEmptyMessage(HttpConstant.SERVICE_DELCONTENT);
			} else if ("false".equals(success)) {
				// A refused deletion reaches the screen exactly as a parse failure does, with no
				// text.
				sendErrorMessageToActivity();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送点赞消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToPraise(JSONObject response) {
		try {
			String success = response.getString("success");
			Bundle bundle = new Bundle();
			// The refused case stores the server's message under praise_repeat and still goes out
			// as a success message, so the screen must check praise_success itself.
			if ("false".equals(success)) {
				bundle.putString("praise_success", success);
				String message = response.getString("message");
				bundle.putString("praise_repeat", message);
				sendSuccessMessage(bundle);
			} else {
				// Any other success value requires praises. For example,
				// {"success":"true","praises":8} gives praise_praises 8.
				int praises = response.getInt("praises");
				Log.d(TAG, "success=" + success);
				Log.d(TAG, "praises=" + praises);
				bundle.putString("praise_success", success);
				bundle.putInt("praise_praises", praises);
				sendSuccessMessage(bundle);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送作品投票消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToContentVote(JSONObject response) {
		try {
			ArrayList<Vote> voteList = VoteConverter
					.convertJsonToContentVoteList(response);
			Log.d(TAG, "voteList=" + voteList.toString());
			Bundle bundle = new Bundle();
			// The bundle holds the single key contentvote_votelist.
			bundle.putParcelableArrayList(
					"contentvote_votelist", voteList);
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送评论作品消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToCommentContent(JSONObject response) {
		try {
			boolean success = response.getBoolean("success");
			// A true reply sends a bare message whose only information is the service type in
			// what.
			if (success) {
				Message msg = Message.obtain(this.mHandler, this.mServiceType);
				msg.sendToTarget();
			} else {
				// On the receiving side, false cannot be told apart from a parse failure.
				sendErrorMessageToActivity();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送问题投诉消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToRaiseProblem(JSONObject response) {
		try {
			String success = response.getString("success");
			// "true" and "false" are the only handled values. Any other string sends nothing, so
			// the screen receives no message.
			if ("true".equals(success)) {
				this.mHandler
						.sendEmptyMessage(this.mServiceType);
			} else if ("false".equals(success)) {
				sendErrorMessageToActivity();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送搜索伴奏曲库消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToSearchAccMusic(JSONObject response) {
		try {
			// nums stays a string; a numeric 5 in the reply is stored as "5".
			String nums = response.getString("nums");
			// The list is typed as Parcelable so it can go straight into putParcelableArrayList.
			ArrayList<Parcelable> searchList = AccompanyConverter
					.convertJsonToSearchList(response);
			Log.d(TAG, "nums=" + nums);
			Log.d(TAG, "searchList=" + searchList.toString());
			Bundle bundle = new Bundle();
			bundle.putString("searchaccmusic_nums", nums);
			bundle.putParcelableArrayList(
					"searchaccmusic_result_list",
					searchList);
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送配音对比消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToCompareSub(JSONObject response) {
		try {
			// One Dub and a content list are read from the same reply, and nums is kept as a
			// string under comparesub_nums.
			String nums = response.getString("nums");
			Dub dub = DubConverter.convertJsonToCompareSubDub(response);
			ArrayList<Content> contentList = ContentConverter
					.convertJsonToCompareSubContentList(response);
			Log.d(TAG, "nums=" + nums);
			Log.d(TAG, "dub=" + dub.toString());
			Log.d(TAG, "contentList=" + contentList.toString());
			Bundle bundle = new Bundle();
			bundle.putString("comparesub_nums", nums);
			bundle.putParcelable("comparesub_dub", dub);
			bundle.putParcelableArrayList(
					"comparesub_contentlist", contentList);
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送选择配音段落消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToChooseSubSegment(JSONObject response) {
		try {
			// Same shape as the compare reply, but with a list of Dub and no content list.
			String nums = response.getString("nums");
			ArrayList<Dub> dubList = DubConverter
					.convertJsonToChooseSubSegmentDubList(response);
			Log.d(TAG, "nums=" + nums);
			Log.d(TAG, "dubList=" + dubList.toString());
			Bundle bundle = new Bundle();
			bundle.putString("choosesubsegment_nums", nums);
			bundle.putParcelableArrayList(
					"choosesubsegment_dublist", dubList);
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送更新观看次数消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToUpdateWatchTimes(JSONObject response) {
		try {
			String success = response.getString("success");
			Bundle bundle = new Bundle();
			// Both branches send a success message, and updatewatchtimes_success tells them apart.
			// For example, {"success":"true","watchTimes":"42"} gives true and "42", while any
			// other success value requires msg.
			if ("true".equals(success)) {
				String watchTimes = response.getString("watchTimes");
				bundle.putBoolean(
						"updatewatchtimes_success", true);
				bundle.putString(
						"updatewatchtimes_watchtimes",
						watchTimes);
			} else {
				String msg = response.getString("msg");
				bundle.putBoolean(
						"updatewatchtimes_success", false);
				bundle.putString("updatewatchtimes_msg",
						msg);
			}
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送伴奏列表消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToAccompanyList(JSONObject response) {
		try {
			ArrayList<String> pictureList = AccompanyConverter
					.convertJsonToPictureList(response);
			ArrayList<Accompany> accompanyList = AccompanyConverter
					.convertJsonToAccompanyList(response);
			Log.d(TAG, "pictureList=" + pictureList.toString());
			Log.d(TAG, "accompanyList=" + accompanyList.toString());
			Bundle bundle = new Bundle();
			// The accompany list goes in through putSerializable, unlike the other lists here, so
			// the screen must read it with getSerializable.
			bundle.putSerializable("accompanylist",
					accompanyList);
			// The picture strings use the bare key pic, without a service prefix.
			bundle.putStringArrayList("pic", pictureList);
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送演唱规则消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToSingRule(JSONObject response) {
		try {
			// rule is the only field read, and it is required.
			String rule = response.getString("rule");
			Bundle bundle = new Bundle();
			bundle.putString("rule", rule);
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送版本更新消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToVersionDetail(JSONObject response) {
		try {
			// All three fields are required, so a missing one sends the error message rather than
			// partial data. The bundle keys match the JSON names.
			String versionDesc = response.getString("versionDesc");
			String versionId = response.getString("versionId");
			String versionUrl = response.getString("newversionUrl4Android");
			Bundle bundle = new Bundle();
			bundle.putString("versionDesc", versionDesc);
			bundle.putString("versionId", versionId);
			bundle.putString("newversionUrl4Android",
					versionUrl);
			sendSuccessMessage(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送获取用户ID的消息
	 * 
	 * @param response
	 *            Json格式返回值
	 */
	private void sendMessageToUserId(JSONObject response) {
		try {
			String uid = response.getString("uid");
			Log.d(TAG, "uid=" + uid);
			// uid is required here, unlike third-party login. A missing uid throws and sends
			// -1.
			Message msg = Message.obtain(this.mHandler, this.mServiceType, uid);
			msg.sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
			sendErrorMessageToActivity();
		}

	}

	/**
	 * 向Activity发送成功通信的消息
	 * 
	 * @param bundle
	 */
	private void sendSuccessMessage(Bundle bundle) {
		// Message.obtain sets mHandler as target and mServiceType as what, so every bundle arrives
		// under the request's service type.
		Message msg = Message.obtain(this.mHandler, this.mServiceType);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/**
	 * 向Activity发送失败通信的消息
	 */
	private void sendErrorMessageToActivity() {
		// MSG_ERROR carries no data and no service type, so the message itself does not say which
		// request failed.
		this.mHandler.sendEmptyMessage(HttpConstant.MSG_ERROR);
	}

}
