package com.tornevel.zgxsd.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornevel.zgxsd.R;
import com.loopj.android.image.SmartImageView;

/**
 * One pager page showing a single banner image loaded from the URL given to newInstance, kept in
 * the arguments so that a fragment the system makes again has it too.
 */
public class BannerFragment extends Fragment {
	private String mBanner;
	
	public static BannerFragment newInstance(String url){
		BannerFragment fragment = new BannerFragment();
		Bundle args = new Bundle();
		args.putString("banner", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = null;
		mBanner = getArguments() == null ? null : getArguments().getString("banner");
		// No view is built without a container or a URL; null is returned instead.
		if(container != null && mBanner != null){
			root = inflater.inflate(R.layout.item_guesshome_vp, null);
			SmartImageView ivBannerImage = (SmartImageView) root.findViewById(R.id.item_guesshome_iv);
			ivBannerImage.setImageUrl(mBanner);
		}
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}
}
