/*
 * Stand-in for the Umeng analytics SDK (an outside analytics service that no registry here
 * serves). It only lets the app's calls run: it records nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
