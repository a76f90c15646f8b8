/*
 * Posts the two paged dubbing list requests, segment choice and comparison for one vodId, through
 * HttpUtils, with replies tagged 14 and 15 for the Handler passed in.
 */
package com.tornevel.zgxsd.http;

import android.os.Handler;

import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.http.RequestParams;

public class DubHttpService {

	private Handler mHandler;

	public DubHttpService(Handler handler) {
		this.mHandler = handler;
	}
	
	public void chooseSubSegment(String uid,int page,int pageNum){
		RequestParams params = Utils.getPageParams(uid, page, pageNum);
		HttpUtils.post("/chooseSubSegment", params,
				new ZgxsdJsonHttpResponseHandler(
						14, mHandler));
	}
	
	public void compareSub(String uid,String vodId,int page,int pageNum){
		RequestParams params = Utils.getPageParams(uid, page, pageNum);
		params.put("vodId", vodId);
		HttpUtils.post("/compareSub", params,
				new ZgxsdJsonHttpResponseHandler(
						15, mHandler));
	}

}
