/*
 * Builds a 40-row PullToRefreshListView in a bare activity and counts onLoadMore calls as the list
 * is moved to its end, relaid out, and given pages of different sizes.
 */
package com.tornevel.zgxsd.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The paged lists rest on this: reaching the end of the list asks for the next page once, and again
 * only after that page is done; a short page ends the paging.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	/**
	 * Number of onLoadMore calls so far; every assertion below checks it.
	 */
	private int mLoads;

	@Test
	public void loadMoreFiresOnceAtTheEndUntilComplete() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final PullToRefreshListView list = new PullToRefreshListView(activity, null);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			items.add("item " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		// The first page holds 40 items, so the list treats paging as still open.
		list.setNeedLoadingMore(items.size());
		list.setOnLoadMoreListener(new PullToRefreshBase.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				mLoads++;
				// Marks the list as loading, which is what keeps the relayouts below from asking
				// again.
				list.onLoadMoreStart();
			}
		});
		activity.setContentView(list);
		ShadowLooper.idleMainLooper();
		assertEquals("the top of a long list loads nothing", 0, mLoads);

		// The inner ListView is reached directly through the field, since the test is in the
		// widget's package.
		ListView listView = list.mRefreshableView;
		listView.setSelection(39);
		ShadowLooper.idleMainLooper();
		assertEquals(1, mLoads);
		assertTrue(list.isLoadingMore());
		// A new layout while the list is still at its end would fire onLoadMore again if loading
		// were not marked.
		listView.requestLayout();
		ShadowLooper.idleMainLooper();
		assertEquals("no second request while loading", 1, mLoads);

		// A 20-item page counts as full, so the next layout at the end asks once more.
		list.setNeedLoadingMore(20);
		list.onLoadMoreComplete();
		listView.requestLayout();
		ShadowLooper.idleMainLooper();
		assertEquals("a full page lets the end ask again", 2, mLoads);

		// A 5-item page counts as short, so later layouts at the end load nothing.
		list.setNeedLoadingMore(5);
		list.onLoadMoreComplete();
		listView.requestLayout();
		ShadowLooper.idleMainLooper();
		assertEquals("a short page ends paging", 2, mLoads);
	}
}
