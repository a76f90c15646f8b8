/*
 * ListView under pull-to-refresh that also pages. onScroll calls the load-more listener once the
 * last adapter item shows, if the host has said another page may exist. The host calls
 * setNeedLoadingMore after each page arrives and onLoadMoreComplete when loading ends.
 * mLoadingMore blocks repeat callbacks in between. updateFooter turns the enabled, loading and
 * more-pages flags into footer visibility.
 */
package com.tornevel.zgxsd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tornevel.zgxsd.R;

/**
 * 可下拉刷新、滑到底部加载更多的列表
 * 
 * 列表滑到最后一项时回调一次 onLoadMore()，到 onLoadMoreComplete() 之前不再回调。
 * 底部的加载条是不可点击的 footer，点击的位置就是适配器里的位置。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private static final int DEFAULT_LOAD_MORE_SIZE = 20;

	/**
	 * Kept for its item count, which excludes the footer.
	 */
	private ListAdapter mAdapter;
	private View mFooterView;
	private View mFooterImage;
	private View mFooterProgress;
	private View mFooterText;

	private OnLoadMoreListener mOnLoadMoreListener;
	private int mLoadMoreSize = DEFAULT_LOAD_MORE_SIZE;	// 每页的条数
	private boolean mLoadMoreEnabled = true;
	private boolean mNeedLoadingMore = false;	// 是否可能还有下一页，第一页取到之后由页面设置
	private boolean mLoadingMore = false;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Runs during the base constructor; these footer fields have no initializers, so the
		// values set here stay.
		mFooterView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, listView, false);
		mFooterImage = mFooterView.findViewById(R.id.pull_to_refresh_image);
		mFooterProgress = mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterText = mFooterView.findViewById(R.id.pull_to_refresh_text);
		listView.addFooterView(mFooterView, null, false);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		if (mRefreshableView.getChildCount() == 0) {
			return true;
		}
		// The list is ready only when its first row is showing and that row's top is not scrolled
		// up under the padding; an empty list is always ready.
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/**
	 * 设置每页的条数，默认20
	 */
	public void setLoadMoreSize(int size) {
		mLoadMoreSize = size;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		mLoadMoreEnabled = enabled;
		updateFooter();
	}

	public void setNeedLoadingMore(boolean need) {
		mNeedLoadingMore = need;
		updateFooter();
	}

	/**
	 * 取到的条数达到每页的条数时，可能还有下一页
	 */
	public void setNeedLoadingMore(int size) {
		// With a page size of 20, receiving 20 items means more may exist, while 12 means none.
		setNeedLoadingMore(size >= mLoadMoreSize);
	}

	public boolean isLoadingMore() {
		return mLoadingMore;
	}

	/**
	 * 开始加载更多，显示加载条
	 */
	public void onLoadMoreStart() {
		mLoadingMore = true;
		updateFooter();
	}

	/**
	 * 加载更多完成，隐藏加载条
	 */
	public void onLoadMoreComplete() {
		mLoadingMore = false;
		updateFooter();
	}

	/**
	 * 加载中显示进度和文字；还有下一页时显示箭头；否则footer不占高度
	 */
	private void updateFooter() {
		// Progress and text show only while enabled and loading. The arrow shows only when idle,
		// enabled and another page is expected. Otherwise all three are hidden.
		boolean loading = mLoadMoreEnabled && mLoadingMore;
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterText.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterImage.setVisibility(!loading && mLoadMoreEnabled && mNeedLoadingMore ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Missing listener, disabled paging, no further page, a load or refresh in progress, or an
		// empty adapter all skip the check.
		if (mOnLoadMoreListener == null || !mLoadMoreEnabled || !mNeedLoadingMore || mLoadingMore
				|| isRefreshing() || mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// 最后一项露出来就算到底，底部的footer不算
		if (visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount - mRefreshableView.getFooterViewsCount()) {
			// 在宿主调用 onLoadMoreStart() 之前就标记，避免重复回调
			mLoadingMore = true;
			// Until the host calls onLoadMoreComplete, the loading flag makes every later scroll
			// return early.
			mOnLoadMoreListener.onLoadMore();
		}
	}
}
