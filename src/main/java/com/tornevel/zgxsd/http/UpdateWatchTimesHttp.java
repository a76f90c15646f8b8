/*
 * Posts a watch-count update for one content id. On a 200 reply it copies the returned watchTimes
 * and success strings into a Bundle and sends it to the Handler as message 3. It uses its own
 * anonymous JSON handler instead of a tagged one, so a failure sends no message at all.
 */
package com.tornevel.zgxsd.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWatchTimesHttp {

	private Handler mHandler;
	
	public UpdateWatchTimesHttp(Handler handler) {
		this.mHandler = handler;
	}
	
	public void updateWatchTimes(String uid,int cid){
		RequestParams params = Utils.getDefaultParams(uid);
		// The int cid is sent as its decimal string, so 42 becomes "42".
		params.put("cid", cid+"");
		HttpUtils.post("/updateWatchTimes", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if(statusCode == 200){
					try {
						// Both keys must be in the reply, because if either is missing getString
						// throws and no message is sent.
						String watchTimes = response.getString("watchTimes");
						String success = response.getString("success");
						Bundle data = new Bundle();
						data.putString("watchTimes", watchTimes);
						data.putString("success", success);
						Message msg = Message.obtain(mHandler, 3);
						msg.setData(data);
						msg.sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable throwable,
					JSONArray errorResponse) {
				super.onFailure(throwable, errorResponse);
			}
			@Override
			public void onFailure(Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(throwable, errorResponse);
			}
			
		});
	}
}
