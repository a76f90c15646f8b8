/*
 * Gives every screen a shared title bar. setContentView(int) inflates a base layout holding the
 * title texts, the left and right buttons and a right image, then places the screen's own layout
 * inside its content frame. The setters below act on views that setContentView(int) looks up, so
 * they work only after it has run. The View-based setContentView overloads throw, which leaves the
 * resource path as the only one. Subclasses choose the buttons' starting visibility by overriding
 * two hooks, and the left button closes the screen unless onLeftClick is overridden.
 */
package com.tornevel.zgxsd;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseActivity extends Activity {

	protected LayoutInflater mLayoutInflater;

	private RelativeLayout mBaseTitleRL;
	private TextView mTitleTv;
	private TextView mTitleStrokeTv;
	private Button mLeftButton;
	private Button mRightButton;//标题栏右侧按钮
	private ImageView mRightImage;
	private View mContentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored here because setContentView(int) inflates with it, so subclasses must call
		// super.onCreate before setContentView.
		mLayoutInflater = getLayoutInflater();

	}

	@Override
	public void setTitle(CharSequence title) {
		// Both title views get the same text, and setTitleSize sets both sizes, so the outlined
		// copy stays in step with the plain one.
		mTitleTv.setText(title);
		mTitleStrokeTv.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		mTitleTv.setText(titleId);
		mTitleStrokeTv.setText(titleId);
	}

	public void setTitleSize(int size) {
		mTitleTv.setTextSize(size);
		mTitleStrokeTv.setTextSize(size);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The given layout is not set directly: the base layout is, and the given one is inflated
		// into its content frame further down.
		super.setContentView(R.layout.activity_base);
		mBaseTitleRL = (RelativeLayout) findViewById(R.id.rl_base_title);
		mTitleTv = (TextView) findViewById(R.id.tv_common_activity_title);
		mTitleStrokeTv = (TextView) findViewById(R.id.tv_common_activity_title_stroke);
		// The second title view draws with a stroke style 3 pixels wide, so its glyphs are
		// outlined rather than filled.
		TextPaint textPaint = mTitleStrokeTv.getPaint();
		textPaint.setARGB(0, 255, 255, 255);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeWidth(3);
		mLeftButton = (Button) findViewById(R.id.btn_common_activity_left);
		mRightButton = (Button) findViewById(R.id.btn_common_activity_right);
		mRightImage = (ImageView) findViewById(R.id.iv_common_activity_right);
		// The subclass hooks are read only here, once per setContentView call; later changes go
		// through setLeftButtonVisibility and setRightButtonVisibility.
		mLeftButton.setVisibility(leftButtonVisibility());
		mRightButton.setVisibility(rightButtonVisibility());
		ViewGroup vgContentContaner = (ViewGroup) findViewById(R.id.fl_content_container);//具体页面
		// Inflated without a parent, so the root's layout attributes from the XML are dropped; the
		// MATCH_PARENT params on the next line make it fill the frame instead.
		mContentView = mLayoutInflater.inflate(layoutResID, null);
		vgContentContaner.addView(mContentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Throwing here keeps every screen on setContentView(int), the only path that builds the
		// title bar and assigns the fields the setters use.
		throw new UnsupportedClassVersionError("这个版本不支持该方法，请使用setContentView(int layoutResID)");
	}
	
	@Override
	public void setContentView(View view) {
		throw new UnsupportedClassVersionError("这个版本不支持该方法，请使用setContentView(int layoutResID)");
	}

	/**
	 * 左键的点击事件,默认返回
	 * @param view
	 */
	public void onLeftClick(View view){
		finish();
	}
	/**
	 * 子类可以重写，设置左按键是否可见，默认可见
	 * @return
	 */
	protected int leftButtonVisibility(){
		return View.VISIBLE;
	}
	/**
	 * 子类可以重写，设置右按键是否可见，默认隐藏
	 * @return
	 */
	protected int rightButtonVisibility(){
		// INVISIBLE keeps the button's space in the title bar, unlike GONE.
		return View.INVISIBLE;
	}
	/**
	 * 设置左按键的文字
	 * @param text
	 */
	public void setLeftButtonText(String text){
		mLeftButton.setText(text);
	}
	/**
	 * 设置左按键的背景图片
	 * @param resid
	 */
	public void setLeftButtonBackground(int resid){
		mLeftButton.setBackgroundResource(resid);
	}
	/**
	 * 设置左按键可见和不可见
	 * @param visibility
	 */
	public void setLeftButtonVisibility(int visibility){
		mLeftButton.setVisibility(visibility);
	}
	/**
	 * 设置右按键的背景图片
	 * @param resid
	 */
	public void setRightButtonBackground(int resid){
		mRightButton.setBackgroundResource(resid);
	}
	
	public void setRightButtonText(int resid){
		mRightButton.setText(resid);
	}
	
	/**
	 * 设置右按键的文字
	 * @param commonTitle
	 */
	public void setRightButtonText(String commonTitle) {
		mRightButton.setText(commonTitle);
	}
	
	/**
	 * 设置右按键可见和不可见
	 * @param visibility
	 */
	public void setRightButtonVisibility(int visibility){
		mRightButton.setVisibility(visibility);
	}
	/**
	 * 设置右按键的监听事件
	 */
	public void setRightButtonListener(View.OnClickListener l){
		mRightButton.setOnClickListener(l);
	}
	
	public void setRightImageVisible(int visibility){
		mRightImage.setVisibility(visibility);
	}
	
	public void setRightImageResource(int resId){
		mRightImage.setImageResource(resId);
	}
	
	public void showTitleBar(){
		mBaseTitleRL.setVisibility(View.VISIBLE);
	}
	
	public void hideTitleBar(){
		// GONE takes the bar out of layout entirely, while INVISIBLE would keep its space;
		// showTitleBar undoes it.
		mBaseTitleRL.setVisibility(View.GONE);
	}
	
}
