/*
 * Stand-in for the third-party sign-in SDK's listener (an outside sign-in service no registry
 * here serves): the callbacks the app implements.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
