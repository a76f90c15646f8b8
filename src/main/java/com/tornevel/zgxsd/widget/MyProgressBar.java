/*
 * Horizontal progress bar fixed to 0 to 100 that draws its value with a percent sign over the
 * middle, in text 80% of the bar's height.
 */
package com.tornevel.zgxsd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条：水平进度条，0到100，中间显示百分比
 */
public class MyProgressBar extends ProgressBar {

	private Paint mPaint;

	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setTextSize(getHeight() * 0.8f);
		// Ascent is negative and descent positive, so half their sum is the offset from the
		// baseline to the middle of the glyphs; subtracting it centers the text vertically.
		float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
		canvas.drawText(getProgress() + "%", getWidth() / 2f, y, mPaint);
	}
}
