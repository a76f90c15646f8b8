/*
 * Vertical layout with a header above a child view supplied by the subclass. The header is hidden
 * by a negative top padding. onInterceptTouchEvent takes a downward drag once the child reports
 * isReadyForPull and the finger passes the touch slop. onTouchEvent then scrolls the layout
 * through pullEvent, switching between pull and release states at the header height. Releasing in
 * the release state enters refreshing and calls the listener; the host calls onRefreshComplete to
 * hide the header again. While refreshing, all touches go to the child.
 */
package com.tornevel.zgxsd.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornevel.zgxsd.R;

/**
 * 下拉刷新的基类：顶部是刷新头，下面是可刷新的视图
 * 
 * 在视图顶部往下拉，超过刷新头的高度后松开即进入刷新状态并回调 onRefresh()，直到 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 下拉刷新 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * Example: a finger moving 200 px pulls the header 100 px.
	 */
	private static final float FRICTION = 2.0f;	// 拉动的距离是手指移动距离的一半

	private static final int STATE_PULL_TO_REFRESH = 0;
	private static final int STATE_RELEASE_TO_REFRESH = 1;
	private static final int STATE_REFRESHING = 2;

	protected T mRefreshableView;

	private View mHeaderView;
	private TextView mHeaderText;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	/**
	 * Measured once in the constructor; it is both the hidden offset and the pull threshold for
	 * refreshing.
	 */
	private int mHeaderHeight;

	private int mState = STATE_PULL_TO_REFRESH;
	private boolean mPullToRefreshEnabled = true;
	private boolean mIsBeingDragged = false;
	/**
	 * Recorded on finger down; the slop test and the pull distance are measured from it.
	 */
	private float mInitialMotionY;
	private int mTouchSlop;

	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		// This runs inside the base constructor, before the subclass's own field initializers; a
		// subclass field with an initializer would be reset after this call.
		mRefreshableView = createRefreshableView(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			mHeaderView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			mHeaderText.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
		}
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			mRefreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		a.recycle();

		addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// 刷新头藏在视图上方
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// Example: a 60 px header gets padding -60, and scrollTo(0, -60) later shows all of it.
		setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), getPaddingBottom());
	}

	/**
	 * 生成可刷新的视图
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新的视图是否已在顶部，可以开始下拉
	 */
	protected abstract boolean isReadyForPull();

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullToRefreshEnabled = enabled;
	}

	public boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/**
	 * 刷新完成，收起刷新头
	 */
	public void onRefreshComplete() {
		mState = STATE_PULL_TO_REFRESH;
		mIsBeingDragged = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderImage.setImageResource(R.drawable.pulltorefresh_down_arrow);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		// Scroll 0 is the resting position with the header hidden again.
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, the child receives every touch, so the list can still scroll.
		if (!mPullToRefreshEnabled || isRefreshing()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mInitialMotionY = event.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only a downward move past the slop while the child is at its top counts; upward
				// moves and moves with the child scrolled stay with the child.
				if (!mIsBeingDragged && isReadyForPull() && event.getY() - mInitialMotionY > mTouchSlop) {
					mIsBeingDragged = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		// Returning true takes the rest of the gesture from the child; later events arrive at
		// onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mPullToRefreshEnabled || isRefreshing()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mInitialMotionY = event.getY();
				// Claiming the down event only when the child is at its top lets later moves come
				// here for a pull.
				return isReadyForPull();
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged && isReadyForPull() && event.getY() - mInitialMotionY > mTouchSlop) {
					mIsBeingDragged = true;
				}
				if (mIsBeingDragged) {
					pullEvent(event.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// Releasing at or below the threshold springs back without refreshing.
					if (mState == STATE_RELEASE_TO_REFRESH) {
						setRefreshingInternal();
					} else {
						scrollTo(0, 0);
					}
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * 拉动刷新头，超过它的高度后提示松开刷新
	 */
	private void pullEvent(float y) {
		// Moving above the start point clamps to 0. Example: 150 px down gives a pull of 75; with
		// a 60 px header that passes the threshold.
		int pull = Math.max(0, Math.round((y - mInitialMotionY) / FRICTION));
		scrollTo(0, -pull);
		// The state changes only when the threshold is crossed, so text and arrow are set once per
		// crossing, not on every move.
		if (mState == STATE_PULL_TO_REFRESH && pull > mHeaderHeight) {
			mState = STATE_RELEASE_TO_REFRESH;
			mHeaderText.setText(R.string.pull_to_refresh_release_label);
			mHeaderImage.setImageResource(R.drawable.pulltorefresh_up_arrow);
		} else if (mState == STATE_RELEASE_TO_REFRESH && pull <= mHeaderHeight) {
			mState = STATE_PULL_TO_REFRESH;
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImage.setImageResource(R.drawable.pulltorefresh_down_arrow);
		}
	}

	/**
	 * 进入刷新状态，显示刷新头并回调 onRefresh()
	 */
	private void setRefreshingInternal() {
		mState = STATE_REFRESHING;
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		// Keeps the header fully shown for the whole refresh.
		scrollTo(0, -mHeaderHeight);
		if (mOnRefreshListener != null) {
			// The state is already refreshing here, so isRefreshing returns true inside the
			// callback.
			mOnRefreshListener.onRefresh();
		}
	}
}
