/*
 * Relays screen-on and screen-off broadcasts to one listener. requestScreenStateUpdate stores the
 * listener and registers the inner receiver, the receiver picks the callback by intent action, and
 * stopScreenStateUpdate unregisters it. mRegistered keeps registration and unregistration paired.
 */
package com.tornevel.zgxsd.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕的点亮和关闭
 */
public class ScreenObserver {

	private Context mContext;
	private ScreenBroadcastReceiver mReceiver = new ScreenBroadcastReceiver();
	private ScreenStateListener mListener;
	private boolean mRegistered;

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	public ScreenObserver(Context context) {
		mContext = context;
	}

	/**
	 * 开始监听屏幕状态
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mListener = listener;
		// A second call only swaps the listener; the flag skips registering the same receiver
		// twice.
		if (!mRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			mContext.registerReceiver(mReceiver, filter);
			mRegistered = true;
		}
	}

	/**
	 * 停止监听屏幕状态；重复调用无妨
	 */
	public void stopScreenStateUpdate() {
		if (mRegistered) {
			mContext.unregisterReceiver(mReceiver);
			mRegistered = false;
		}
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with no listener set are dropped.
			if (mListener == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				mListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mListener.onScreenOff();
			}
		}
	}
}
