package com.tornevel.zgxsd.testing;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host glue, not app code: under Robolectric on SDK 35 an ActivityGroup's embedded activity
 * (TabhostActivity's tabs) asks the SDK sandbox authority, which needs a system context the host
 * lacks. No intent of this app is a sandbox intent.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
