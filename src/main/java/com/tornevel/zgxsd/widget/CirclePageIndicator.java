/*
 * Draws one dot per page of a bound ViewPager, plus a filled dot that tracks the current page.
 * setViewPager registers this view as the pager's page change listener. The three page callbacks
 * update the shared page, offset and scroll-state fields, call invalidate where the filled dot
 * moves, and forward to any listener set through setOnPageChangeListener. onMeasure sizes the view
 * from the page count and radius, and onDraw lays the dots along the long axis with a pitch of
 * three radii. The page count is read from the pager's adapter each time, so with no pager or
 * adapter nothing is drawn.
 */
package com.tornevel.zgxsd.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.tornevel.zgxsd.R;

/**
 * 圆点页码指示器：每页一个圆点，当前页的圆点实心
 */
public class CirclePageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {

	/**
	 * Any orientation value other than 0 is treated as vertical.
	 */
	private static final int HORIZONTAL = 0;

	private float mRadius;
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * Page where the filled dot sits when snapping; only setViewPager and onPageSelected change
	 * it.
	 */
	private int mSnapPage;
	private float mPageOffset;
	/**
	 * Last scroll state reported by the pager; onPageSelected checks it.
	 */
	private int mScrollState;
	private int mOrientation;
	private boolean mCentered;
	private boolean mSnap;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle,
				R.style.Widget_CirclePageIndicator);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
				res.getBoolean(R.bool.default_circle_indicator_centered));
		mOrientation = a.getInt(R.styleable.CirclePageIndicator_indicatororientation,
				res.getInteger(R.integer.default_circle_indicator_orientation));
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
				res.getColor(R.color.default_circle_indicator_page_color)));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
				res.getColor(R.color.default_circle_indicator_stroke_color)));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
				res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
				res.getColor(R.color.default_circle_indicator_fill_color)));
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius,
				res.getDimension(R.dimen.default_circle_indicator_radius));
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap,
				res.getBoolean(R.bool.default_circle_indicator_snap));
		a.recycle();
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager != view) {
			mViewPager = view;
			// This replaces any listener already set on the pager, so other code must register
			// through this view's setOnPageChangeListener to keep receiving page callbacks.
			mViewPager.setOnPageChangeListener(this);
			// Both positions start at the pager's current item, so the filled dot is correct
			// before any scroll.
			mCurrentPage = mSnapPage = view.getCurrentItem();
		}
		// 页数可能已经变了
		requestLayout();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getPageCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		boolean horizontal = mOrientation == HORIZONTAL;
		int longSize = horizontal ? getWidth() : getHeight();
		int longPaddingBefore = horizontal ? getPaddingLeft() : getPaddingTop();
		int longPaddingAfter = horizontal ? getPaddingRight() : getPaddingBottom();
		int shortPaddingBefore = horizontal ? getPaddingTop() : getPaddingLeft();

		float threeRadius = mRadius * 3;
		float shortOffset = shortPaddingBefore + mRadius;
		float longOffset = longPaddingBefore + mRadius;
		if (mCentered) {
			// Shifts the row by half the free space minus half the row length. Example: width 300,
			// no padding, 4 dots of radius 5: 150 - 30 = 120, so the first dot's center is at 125.
			longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius) / 2.0f);
		}

		// 各页的空心圆点
		float pageFillRadius = mRadius;
		if (mPaintStroke.getStrokeWidth() > 0) {
			// The fill shrinks by half the stroke because the outline is drawn centered on the
			// full radius.
			pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
		}
		for (int i = 0; i < count; i++) {
			float dl = longOffset + (i * threeRadius);
			float x = horizontal ? dl : shortOffset;
			float y = horizontal ? shortOffset : dl;
			if (mPaintPageFill.getAlpha() > 0) {
				canvas.drawCircle(x, y, pageFillRadius, mPaintPageFill);
			}
			// The radius only shrank when the stroke width is positive, so this draws the outline
			// only in that case.
			if (pageFillRadius != mRadius) {
				canvas.drawCircle(x, y, mRadius, mPaintStroke);
			}
		}

		// 当前页的实心圆点，不吸附时随滑动移动
		float cx = (mSnap ? mSnapPage : mCurrentPage) * threeRadius;
		if (!mSnap) {
			cx += mPageOffset * threeRadius;
		}
		float dl = longOffset + cx;
		canvas.drawCircle(horizontal ? dl : shortOffset, horizontal ? shortOffset : dl, mRadius, mPaintFill);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// positionOffset is the fraction of the way toward the next page.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Without snapping, a selection made during a drag or settle is left to onPageScrolled,
		// which already moves the dot. When the pager is idle, the selection is applied here.
		if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mSnapPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mOrientation == HORIZONTAL) {
			setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
		} else {
			setMeasuredDimension(measureShort(widthMeasureSpec), measureLong(heightMeasureSpec));
		}
	}

	/**
	 * 排列方向上的尺寸：所有圆点加上间隔
	 */
	private int measureLong(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// An exact size from the parent wins. Otherwise the dots' own extent is used, capped by
		// the limit under AT_MOST.
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		int count = getPageCount();
		int padding = mOrientation == HORIZONTAL ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		// Each dot takes a diameter and each gap one radius, plus one pixel for truncation.
		// Example: 3 dots, radius 5, padding 10 gives 10 + 30 + 10 + 1 = 51.
		int result = count == 0 ? padding : (int) (padding + (count * 2 * mRadius) + (count - 1) * mRadius + 1);
		return specMode == MeasureSpec.AT_MOST ? Math.min(result, specSize) : result;
	}

	/**
	 * 另一方向的尺寸：一个圆点的直径
	 */
	private int measureShort(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		int padding = mOrientation == HORIZONTAL ? getPaddingTop() + getPaddingBottom()
				: getPaddingLeft() + getPaddingRight();
		// Example: radius 5 with padding 4 gives 15.
		int result = (int) (2 * mRadius + padding + 1);
		return specMode == MeasureSpec.AT_MOST ? Math.min(result, specSize) : result;
	}
}
