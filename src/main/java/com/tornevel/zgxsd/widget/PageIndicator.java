package com.tornevel.zgxsd.widget;

import android.support.v4.view.ViewPager;

/**
 * ViewPager的页码指示器
 */
public interface PageIndicator {

	/**
	 * 绑定ViewPager，指示器随它翻页
	 */
	void setViewPager(ViewPager view);

	/**
	 * 设置翻页监听；ViewPager的回调经指示器转给它
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
