/*
 * Shows the image named by the "bundle_uri_image" URI string in a CropZoomImageView. The crop
 * frame keeps the width-to-height ratio given by the intent extras, 300 by 200 when they are
 * absent. On confirm, the cropped bitmap goes to WriteFileAsyncTask; cancel returns
 * RESULT_CANCELED. Loading waits for window focus, because the view's size is known only after
 * layout.
 */
package com.tornevel.zgxsd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.utils.WriteFileAsyncTask;
import com.tornevel.zgxsd.widget.CropZoomImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;

/**
 * 裁剪头像页面
 */

public class CropActivity extends Activity {

	private CropZoomImageView mTouchView;
	private Uri mUri;

	// 截取图片的宽高
	private int mWidth, mHeight;

	private static final String TAG = "CropActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_crop);
		Intent intent = getIntent();
		mWidth = intent.getIntExtra("intent_valueWidth", 300);
		mHeight = intent.getIntExtra("intent_valueHeight", 200);
		mTouchView = (CropZoomImageView) findViewById(R.id.crop_zoom_image);
		String uriString = getIntent().getStringExtra("bundle_uri_image");
		// Without a URI there is nothing to crop, so the screen closes at once.
		if (uriString == null) {
			Log.e(TAG, "this case shouldn't happen!");
			finish();
			return;
		}
		mUri = Uri.parse(uriString);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 点击取消按钮，直接返回
	 * 
	 * @param view
	 */
	public void onCancel(View view) {
		setResult(RESULT_CANCELED);
		finish();
		
	}

	/**
	 * 点击确定按钮，截取图片
	 * 
	 * @param view
	 */
	public void onOk(View view) {
		Bitmap b = mTouchView.getCroppedBitmap();
		WriteFileAsyncTask writeFileAsyncTask = new WriteFileAsyncTask(this);
		writeFileAsyncTask.execute(b);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs each time focus returns, so the image is decoded and set again after, for example,
		// a dialog closes.
		if (hasFocus) {
			int screenWidth = mTouchView.getWidth();
			int screenHeight = mTouchView.getHeight();
			// With the defaults, 300 / 200 gives a ratio of 1.5 for the crop frame.
			float ratio = (float) mWidth / (float) mHeight;
			mTouchView.update(screenWidth, screenHeight, ratio);

			Bitmap bitmap;
			try {
				bitmap = Utils.decodeUri(mUri, this);
				int realBitmapWidth = bitmap.getWidth();
				int realBitmapHeight = bitmap.getHeight();
				int wantedWidthBitmap = screenWidth;
				// Keeps the image's aspect ratio at the view's width: a 2000×1500 bitmap in a
				// 1080-wide view gets 1080 * 1500 / 2000 = 810 as its height.
				int wantedHeightBitmap = wantedWidthBitmap * realBitmapHeight / realBitmapWidth;
				mTouchView.setImage(bitmap, wantedWidthBitmap, wantedHeightBitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
