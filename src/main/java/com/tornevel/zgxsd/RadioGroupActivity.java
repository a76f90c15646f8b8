/*
 * Abstract activity that places a subclass's layout inside a frame below a two-button radio
 * navbar. onCreate finds the container, so subclasses must call super.onCreate before
 * setContentView.
 */
package com.tornevel.zgxsd;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public abstract class RadioGroupActivity extends Activity {
	private ViewGroup mVgContentContaner;
	private View mContentView;
	protected RadioGroup mNavbarRg;
	private RadioButton mLeftRb;
	private RadioButton mRightRb;
	protected LayoutInflater mLayoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayoutInflater = getLayoutInflater();
		// Calls the superclass version directly, because this class's own override adds into the
		// container, which has not yet been found.
		super.setContentView(R.layout.activity_radiogroup);

		mNavbarRg = (RadioGroup) findViewById(R.id.rg_navbar);
		mLeftRb = (RadioButton) findViewById(R.id.rbtn_navbar_left);
		mRightRb = (RadioButton) findViewById(R.id.rbtn_navbar_right);
		mVgContentContaner = (ViewGroup) findViewById(R.id.fl_content_container);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null root drops the layout's own root params, so the view is added with
		// match-parent params to fill the container.
		mContentView = mLayoutInflater.inflate(layoutResID, null);
		mVgContentContaner.addView(mContentView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view) {
		// Added with the container's default layout params, not match-parent.
		mVgContentContaner.addView(view);
	}
	
	public void removeAllViews() {
	    // Clears the hosted content so that a different layout can be set.
	    mVgContentContaner.removeAllViews();
	}
}
