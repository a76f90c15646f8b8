/*
 * Sends user account requests (login, third-party login, registration, password reset, profile
 * lookup, feedback, praise and an id request) to server paths. Each reply goes to a
 * ZgxsdJsonHttpResponseHandler tagged with a per-request service code and the shared mHandler.
 * Most methods build form params with Utils.getDefaultParams and post through HttpUtils.post.
 * modifyUserInfo instead sends a multipart form on its own thread with an Apache HttpClient, then
 * forwards the parsed JSON reply through the same handler type.
 */
package com.tornevel.zgxsd.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tornevel.zgxsd.utils.HttpConstant;
import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONObject;

public class UserHttpService {
	/**
	 * Every reply is routed to this Handler, which is set only in the constructors and never
	 * reassigned.
	 */
	private Handler mHandler;

	public UserHttpService(Handler handler) {
		mHandler = handler;
	}

	public UserHttpService(Handler handler, Context context) {
		mHandler = handler;
	}

	/**
	 * @Description: 获取用户id
	 **/
	public void getUserId() {
		// Takes no uid, so it starts from getFirstParams, which holds only vsn and ctype, rather
		// than Utils.getDefaultParams.
		RequestParams params = getFirstParams();
		params.put("channel", "360");
		HttpUtils.post("/userId", params, new ZgxsdJsonHttpResponseHandler(
				0, mHandler));
	}

	/**
	 * @Description: 用户登录
	 **/
	public void userLogin(final String uid, final String username,
			final String pwd) {
		// Credentials go as plain form fields on top of the uid-based defaults, and the username
		// is sent under the key phoneid.
		RequestParams params = Utils.getDefaultParams(uid);
		params.put("phoneid", username);
		params.put("password", pwd);
		HttpUtils.post("/userLogin", params, new ZgxsdJsonHttpResponseHandler(
				HttpConstant.SERVICE_USERLOGIN, mHandler));
	}

	/**
	 * @Description: 第三方登录
	 **/
	public void thirdLogin(final String uid, int thirdType, String thirdId,
			String userImg, String nickname) {
		RequestParams params = Utils.getDefaultParams(uid);
		params.put("ltype", String.valueOf(thirdType));
		// String.valueOf on a String returns it unchanged, except that a null thirdId is sent as
		// the text "null".
		params.put("lid", String.valueOf(thirdId));
		params.put("headIcon", userImg);
		params.put("nickname", nickname);
		HttpUtils.post("/thirdLogin", params, new ZgxsdJsonHttpResponseHandler(
				HttpConstant.SERVICE_THIRDLOGIN, mHandler));
	}

	/**
	 * @Description: 用户注册
	 **/
	public void userReg(String uid, String phoneNumber, String validateNumber,
			String pwdFirst, String pwdSecond) {
		// Both passwords are sent as given, with no comparison in this method.
		RequestParams params = Utils.getDefaultParams(uid);
		params.put("phoneid", phoneNumber);
		params.put("validateCd", validateNumber);
		params.put("firstpwd", pwdFirst);
		params.put("secondpwd", pwdSecond);
		HttpUtils.post("/userReg", params, new ZgxsdJsonHttpResponseHandler(
				HttpConstant.SERVICE_USERREG, mHandler));
	}

	/**
	 * @Description: 修改密码
	 **/
	public void resetPwd(String uid, String phoneNumber,
			String validateNumber, String pwdFirst, String pwdSecond) {
		// Sends the same four fields as userReg; only the path and the service code differ.
		RequestParams params = Utils.getDefaultParams(uid);
		params.put("phoneid", phoneNumber);
		params.put("validateCd", validateNumber);
		params.put("firstpwd", pwdFirst);
		params.put("secondpwd", pwdSecond);
		HttpUtils.post("/resetPwd", params, new ZgxsdJsonHttpResponseHandler(
				HttpConstant.SERVICE_RESETPWD, mHandler));
	}

	/**
	 * 获取用户信息
	 * @param uid  
	 * @param pageNum  
	 * @param pageSize  
	 */
	public void userInfo(String uid, int pageNum, int pageSize) {
		// Paging values go in through Utils.getPageParams, and no other fields are added.
		RequestParams params = Utils.getPageParams(uid,pageNum,pageSize);
		HttpUtils.post("/userInfo", params, new ZgxsdJsonHttpResponseHandler(
				HttpConstant.SERVICE_USERINFO, mHandler));
	}

	/**
	 * 提交反馈意见
	 * @param problem
	 */
	public void raiseProblem(String uid, String problem) {
		RequestParams params = Utils.getDefaultParams(uid);
		params.put("problem", problem);
		HttpUtils.post("/raiseProblem", params, new ZgxsdJsonHttpResponseHandler(
				HttpConstant.SERVICE_RAISEPROBLEM, mHandler));
	}
	/**
	 * modifyUserInfo 修改用户信息
	 * @param uiconFilePath  头像
	 * @param nickname  昵称
	 * @param sex
	 * @param address
	 * @param birthday
	 */
	public void modifyUserInfo(final String uid,final String uiconFilePath, final String nickname,
			final String sex, final String address, final String birthday) {

		Log.d("zgxsd", "birthday=" + birthday);

		// The multipart upload bypasses HttpUtils and runs its blocking HttpClient call on a new
		// thread, so the method returns at once. The result reaches mHandler only through the
		// handler call at the end of run().
		Thread thread = new Thread() {

			@Override
			public void run() {
				String url = HttpUtils.BASE_URL + "/modifyUserInfo";
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost postRequest = new HttpPost(url);
					// Forces HTTP/1.1 on the client before the post is executed.
					httpClient.getParams().setParameter(
							CoreProtocolPNames.PROTOCOL_VERSION,
							HttpVersion.HTTP_1_1);
					MultipartEntity entity = getMultipartEntity(uid,uiconFilePath,nickname,sex,address,birthday);
					postRequest.setEntity(entity);
					HttpResponse response = httpClient.execute(postRequest);
					// The body is decoded as UTF-8 and joined line by line. readLine drops line
					// terminators, so a body of {, "a":1 and } on three lines becomes {"a":1},
					// which JSON parsing still accepts.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					// A handler is built here only to forward the parsed object. If the body is
					// not valid JSON, the JSONObject constructor throws, the catch below prints
					// it, and sendMessageToModifyUser is not called.
					new ZgxsdJsonHttpResponseHandler(
							HttpConstant.SERVICE_MODIFYUSERINFO, mHandler)
							.sendMessageToModifyUser(new JSONObject(sb
									.toString()));
				} catch (Exception e) {
					// Network, I/O and parse failures all end here with only a stack trace, and
					// this method makes no call to mHandler for them.
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	/**
	 * 赞作品
	 * @param uid
	 * @param cid	作品ID
	 */
	public void praise(String uid, String cid) {
		// The praised item is identified by cid alone, added on top of the default params.
		RequestParams params = Utils.getDefaultParams(uid);
		params.put("cid", cid);
		HttpUtils.post("/praise", params, new ZgxsdJsonHttpResponseHandler(
				HttpConstant.SERVICE_PRAISE, mHandler));
	}
	
	/***
	 * @Description:获取第一次请求参数
	 * @return
	 */
	private RequestParams getFirstParams() {
		// Builds a new instance on each call, so callers can add fields without touching other
		// requests.
		RequestParams params = new RequestParams();
		params.put("vsn", HttpConstant.VERSION);
		params.put("ctype", HttpConstant.CTYPE);
		return params;
	}

	private MultipartEntity getMultipartEntity(String uid, String uiconFilePath,
			String nickname, String sex, String address, String birthday) {
		MultipartEntity multipartEntity= null;
		try {
			// Fields from Utils.getDefaultMultipartEntity(uid) come first. Nickname is always
			// added, and the other parts only when their argument is non-null. For example,
			// uiconFilePath null and sex "1" adds nickname and sex but no file part.
			multipartEntity = Utils.getDefaultMultipartEntity(uid);
			multipartEntity.addPart("nickname",
					new StringBody(nickname, Charset.forName("utf-8")));
			if (uiconFilePath != null) {
				multipartEntity.addPart("file", new FileBody(new File(uiconFilePath)));
			}
			if (sex != null) {
				// Unlike the other text parts, sex is built without an explicit charset, so the
				// StringBody default applies.
				multipartEntity.addPart("sex", new StringBody(sex));
			}
			if (address != null) {
				multipartEntity.addPart("address",
						new StringBody(address, Charset.forName("utf-8")));
			}
			if (birthday != null) {
				multipartEntity.addPart("birthday", new StringBody(birthday,
						Charset.forName("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// On an encoding failure the partly built entity is dropped, and null is returned to
			// the upload thread.
			multipartEntity = null;
		}
		return multipartEntity;
	}
}
