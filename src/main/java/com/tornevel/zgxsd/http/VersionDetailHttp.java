/*
 * Requests version details for a uid by posting only the default params to /versionDetail. The
 * reply goes to the given Handler under service code 102.
 */
package com.tornevel.zgxsd.http;

import android.os.Handler;

import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.http.RequestParams;

public class VersionDetailHttp {
	private Handler mHandler;

	public VersionDetailHttp(Handler handler) {
		mHandler = handler;
	}

	public void getVersionDetail(String uid) {
		RequestParams params = Utils.getDefaultParams(uid);
		HttpUtils
				.post("/versionDetail", params,
						new ZgxsdJsonHttpResponseHandler(
								102,
								mHandler));
	}

}
