/*
 * Feeds a ViewPager with one page per image address: each page is inflated from a layout, its
 * image view is given the address, and the page view itself is the key object that
 * isViewFromObject compares. Replacing the list through setDataList makes every page rebuild,
 * because getItemPosition reports every existing page as gone.
 */
package com.tornevel.zgxsd.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornevel.zgxsd.R;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

/**
 * 广告栏适配器：每页显示一张网络图片
 */
public class BannerAdapter extends PagerAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<String> mUrlList;

	/**
	 * @param urls 图片地址，可以为null
	 */
	public BannerAdapter(Context context, ArrayList<String> urls) {
		super();
		mLayoutInflater = LayoutInflater.from(context);
		mUrlList = urls;
	}

	/**
	 * 设置图片地址并刷新
	 */
	public void setDataList(ArrayList<String> urls) {
		mUrlList = urls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so a null list shows no pages.
		return mUrlList == null ? 0 : mUrlList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View root = mLayoutInflater.inflate(R.layout.item_guesshome_vp, container, false);
		SmartImageView ivBannerImage = (SmartImageView) root.findViewById(R.id.item_guesshome_iv);
		ivBannerImage.setImageUrl(mUrlList.get(position));
		// Adding the page here and removing it in destroyItem keeps the container's children
		// matched to the pages the pager tracks.
		container.addView(root);
		return root;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 数据更换后所有页面重建
	 */
	@Override
	public int getItemPosition(Object object) {
		// With the default answer, notifyDataSetChanged would leave pages that are already built
		// showing the old images.
		return POSITION_NONE;
	}
}
