/*
 * Posts ranking, content detail, vote, comment, sing rule, watch count and delete requests through
 * HttpUtils.post to paths under the shared base URL. Every method starts from parameters that
 * Utils builds from the uid, either paged or default. It then adds its own fields as strings and
 * passes a new ZgxsdJsonHttpResponseHandler that holds the mHandler given at construction. So all
 * replies from one instance go to the same Handler.
 */
package com.tornevel.zgxsd.http;

import android.os.Handler;

import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.http.RequestParams;

/**
 * Content requests. Each reply reaches mHandler tagged with the number passed to
 * ZgxsdJsonHttpResponseHandler, which is how the handler tells replies apart.
 */
public class ContentHttpService {

	private Handler mHandler;

	public ContentHttpService(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * The mode is sent as its decimal string, so mode 2 becomes "2", on top of the paged uid
	 * parameters.
	 */
	public void getRank(String uid, int mode, int page, int pageNum) {
		RequestParams params = Utils.getPageParams(uid, page, pageNum);
		params.put("mode", String.valueOf(mode));
		HttpUtils.post("/getRank", params,
				new ZgxsdJsonHttpResponseHandler(
						1, mHandler));
	}

	public void contentDetail(String uid, String cid, int vNum, int cNum) {
		RequestParams parms = Utils.getDefaultParams(uid);
		parms.put("cid", cid);
		parms.put("vNum", String.valueOf(vNum));
		parms.put("cNum", String.valueOf(cNum));
		HttpUtils.post("/contentDetail", parms,
				new ZgxsdJsonHttpResponseHandler(
						2,mHandler));
	}

	public void contentVote(String uid, String cid, int page, int pageNum) {
		RequestParams params = Utils.getPageParams(uid, page, pageNum);
		params.put("cid", String.valueOf(cid));
		HttpUtils.post("/contentVote", params,
				new ZgxsdJsonHttpResponseHandler(
						11, mHandler));

	}

	public void commentContent(String uid, String cid, String comment) {
		RequestParams params = Utils.getDefaultParams(uid);
		params.put("cid", String.valueOf(cid));
		params.put("content", comment);
		HttpUtils.post("/commentContent", params,
				new ZgxsdJsonHttpResponseHandler(
						12, mHandler));

	}

	/**
	 * Passes tag 101, the same number SingHttpService.singRule uses, but this version also sends
	 * the paging fields.
	 */
	public void singRule(String uid, int page, int pageNum) {

		RequestParams params = Utils.getPageParams(uid, page, pageNum);
		HttpUtils.post("/singRule", params,
				new ZgxsdJsonHttpResponseHandler(
						101, mHandler));
	}

	/**
	 * 更新观看次数
	 * @param uid  用户id
	 * @param id		 	视频id
	 * */
	public void updateWatchTimes(String uid, String id) {

		RequestParams params = Utils.getDefaultParams(uid);
		params.put("cid", id);
		HttpUtils.post("/updateWatchTimes", params,
				new ZgxsdJsonHttpResponseHandler(
						16, mHandler));

	}
	/**
	 * Sends only the default uid parameters plus cid, and tags the reply 18.
	 */
	public void delContent(String uid, String cid){
		RequestParams params = Utils.getDefaultParams(uid);
        params.put("cid",cid);
        HttpUtils.post("/delContent", params, new ZgxsdJsonHttpResponseHandler(
                18,mHandler));
	}

}
