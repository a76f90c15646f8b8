/*
 * Asks the server to send a validation code for a phone number by posting phoneid and pictype on
 * top of the uid defaults. The reply is routed to the given Handler under SERVICE_GETVALIDATECODE.
 */
package com.tornevel.zgxsd.http;

import android.os.Handler;

import com.tornevel.zgxsd.utils.HttpConstant;
import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.http.RequestParams;

public class ValidateCodeHttp {
	private Handler mHandler;

	public ValidateCodeHttp(Handler handler) {
		mHandler = handler;
	}

	public void getValidateCode(String uid, String mobile, String type) {
		RequestParams params = Utils.getDefaultParams(uid);
		params.put("phoneid", mobile);
		params.put("pictype", type);
		HttpUtils.post("/getValidateCode", params,
				new ZgxsdJsonHttpResponseHandler(
						HttpConstant.SERVICE_GETVALIDATECODE,
						mHandler));

	}
}
