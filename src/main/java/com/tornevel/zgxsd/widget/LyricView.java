/*
 * Draws a list of LyricContent lines centered horizontally. The line at the set index is
 * highlighted in the vertical middle, and earlier and later lines are stacked above and below
 * until they leave the view. Neither setter redraws, so callers invalidate afterwards. onDraw does
 * not call the TextView drawing and uses only its text size.
 */
package com.tornevel.zgxsd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tornevel.zgxsd.model.LyricContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示歌词：当前一句居中高亮，前后的歌词依次排在上下
 */
public class LyricView extends TextView {

	/** 当前一句的颜色 */
	private static final int COLOR_CURRENT = Color.rgb(0xff, 0x99, 0x00);
	/** 其他歌词的颜色 */
	private static final int COLOR_NORMAL = Color.WHITE;

	private List<LyricContent> mSentenceEntities = new ArrayList<LyricContent>();
	/**
	 * May lie outside the list; onDraw clamps it.
	 */
	private int mIndex = 0;	// 当前歌词的序号
	private Paint mPaint;

	public LyricView(Context context) {
		this(context, null);
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 设置歌词列表，null当作空列表
	 */
	public void setSentenceEntities(List<LyricContent> sentenceEntities) {
		mSentenceEntities = sentenceEntities == null ? new ArrayList<LyricContent>() : sentenceEntities;
	}

	/**
	 * 设置当前歌词的序号
	 */
	public void SetIndex(int index) {
		mIndex = index;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = mSentenceEntities.size();
		if (size == 0) {
			return;
		}
		// Index 10 with 5 lines shows the last line; a negative index shows the first.
		int index = Math.max(0, Math.min(mIndex, size - 1));
		float textSize = getTextSize();
		// Example: text size 20 px gives 32 px between baselines.
		float lineHeight = textSize * 1.6f;
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		mPaint.setTextSize(textSize);

		mPaint.setColor(COLOR_CURRENT);
		drawLine(canvas, index, centerX, centerY);
		mPaint.setColor(COLOR_NORMAL);
		// 当前句上面的歌词
		float y = centerY - lineHeight;
		// y is a baseline, so lines stop once the baseline reaches the top edge.
		for (int i = index - 1; i >= 0 && y > 0; i--, y -= lineHeight) {
			drawLine(canvas, i, centerX, y);
		}
		// 当前句下面的歌词
		y = centerY + lineHeight;
		// Allows baselines up to one text size past the bottom so a partly visible line is still
		// drawn.
		for (int i = index + 1; i < size && y < getHeight() + textSize; i++, y += lineHeight) {
			drawLine(canvas, i, centerX, y);
		}
	}

	private void drawLine(Canvas canvas, int i, float x, float y) {
		String text = mSentenceEntities.get(i).getLyric();
		// A null text leaves its slot blank, and the following lines keep their positions.
		if (text != null) {
			canvas.drawText(text, x, y, mPaint);
		}
	}
}
