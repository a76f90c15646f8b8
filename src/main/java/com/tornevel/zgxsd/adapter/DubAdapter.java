/*
 * Binds a list of Dub items to rows of item_select_segment, each with an icon, a "film(segment)"
 * title, a download button and a progress bar. Callers hand in the list through setDataList, which
 * also resets a parallel progress list with one entry per item, and then push per-row progress
 * with setProgress; each of these calls notifyDataSetChanged so getView redraws. While drawing a
 * row, getView consults SegmentHelper and DubUtils to pick the download or to-voice icon, then the
 * dub's own download state decides whether the button or the progress bar shows.
 */
package com.tornevel.zgxsd.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevel.zgxsd.R;
import com.tornevel.zgxsd.database.SegmentHelper;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.utils.DubUtils;
import com.tornevel.zgxsd.widget.MyProgressBar;
import com.technotalkative.loadwebimage.imageutils.ImageLoader;

import java.util.ArrayList;

public class DubAdapter extends BaseAdapter {

	/**
	 * Values compared against dub.getDownloadState() in getView to choose which of the button and
	 * the progress bar is visible.
	 */
	public static final int STATE_NO_DOWNLOAD = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_FINISH_DOWNLOAD = 3;

	private LayoutInflater mLayoutInflater;
	private SegmentHelper mSegmentHelper;

	private ArrayList<Dub> mDubList;
	private ArrayList<Integer> mProgressList;// 每个位置的下载进度
	private ArrayList<Boolean> mIsDubList;// 标识哪个显示配音按钮

	private int mDownloadState;// 下载状态

	public ImageLoader mImageLoader;

	public DubAdapter(Context context, ArrayList<Dub> dubList, Handler handler) {
		mLayoutInflater = LayoutInflater.from(context);
		mProgressList = new ArrayList<Integer>();
		mIsDubList = new ArrayList<Boolean>();

		mSegmentHelper = new SegmentHelper(context);

		// setDataList must run after both parallel lists are created, since it clears and refills
		// them.
		setDataList(dubList);
		mImageLoader = new ImageLoader(context.getApplicationContext());
	}

	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of throwing. The caller's
	 * list is kept by reference, so later changes to it appear after the next
	 * notifyDataSetChanged.
	 */
	public void setDataList(ArrayList<Dub> dubList) {
		if (dubList == null) {
			mDubList = new ArrayList<Dub>();
		} else {
			mDubList = dubList;
		}
		// One progress entry starting at 0 and one flag set to false for each dub in the list.
		mProgressList.clear();
		mIsDubList.clear();
		int size = mDubList.size();
		for (int i = 0; i < size; i++) {
			mProgressList.add(0);
			mIsDubList.add(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * which is a row index into the progress list; a value outside 0..size-1 makes set throw
	 * IndexOutOfBoundsException. The state goes into mDownloadState, while getView takes row
	 * visibility from each Dub's own download state.
	 */
	public void setProgress(int progress, int which, int state) {
		mProgressList.set(which, progress);
		mDownloadState = state;
		notifyDataSetChanged();
	}

	public void setImageDub(int which) {
		mIsDubList.add(which, true);
		notifyDataSetChanged();
	}
	
	public void setDownloadState() {
	}

	@Override
	public int getCount() {
		return mDubList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDubList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The aid string must parse as an int, otherwise Integer.parseInt throws
		// NumberFormatException; for example aid "42" gives id 42.
		return Integer.parseInt(mDubList.get(position).getAid());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// New rows are inflated and their views looked up once; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_select_segment,
					null);
			viewHolder = new ViewHolder();
			viewHolder.mIconIv = (ImageView) convertView
					.findViewById(R.id.siv_select_segment_video);
			viewHolder.mSegmentTv = (TextView) convertView
					.findViewById(R.id.tv_segment);
			viewHolder.mPlayVideoIv = (ImageView) convertView
					.findViewById(R.id.iv_select_segment_play_video);
			viewHolder.mBtnOriginalIv = (ImageView) convertView
					.findViewById(R.id.iv_btn_original);
			viewHolder.mBtnCompareIv = (ImageView) convertView
					.findViewById(R.id.iv_btn_compare);
			viewHolder.mBtnDownloadIb = (ImageView) convertView
					.findViewById(R.id.iv_btn_download);
			viewHolder.mProgressBar = (MyProgressBar) convertView
					.findViewById(R.id.pb_progress);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Tagging after both branches stores the holder on new rows; on recycled rows it rewrites
		// the same holder.
		convertView.setTag(viewHolder);

		Dub dub = mDubList.get(position);
		// 选中的配音和位置绑定

		viewHolder.mBtnCompareIv.setTag(dub);
		// The compare button carries the Dub itself and the other three carry the row position, so
		// a click handler can read which row was tapped even after the view is recycled.
		viewHolder.mBtnDownloadIb.setTag(position);
		viewHolder.mBtnOriginalIv.setTag(position);
		viewHolder.mPlayVideoIv.setTag(position);

		mImageLoader.DisplayImage(dub.getIcon(), viewHolder.mIconIv);
		viewHolder.mSegmentTv
				.setText(dub.getFilmname() + "(" + dub.getSegment() + ")");

		// Progress is read by position, so it lines up with the list only while setDataList keeps
		// both lists the same length.
		viewHolder.mProgressBar.setProgress(mProgressList.get(position));

		// A segment recorded in the database whose files DubUtils does not find is removed from
		// the database here, during drawing, and the row falls back to the download icon.
		if (mSegmentHelper.checkSegmentInDatabase(dub.getAid())) {
			if (DubUtils.checkSegmentIfDownloaded(dub.getAid())) {
				viewHolder.mBtnDownloadIb
						.setImageResource(R.drawable.dub_fragment_btn_tovoice);
			} else {
				mSegmentHelper.deleteSelectedSegment(dub.getAid());
				viewHolder.mBtnDownloadIb
						.setImageResource(R.drawable.dub_fragment_btn_download);
			}
		} else {
			viewHolder.mBtnDownloadIb
					.setImageResource(R.drawable.dub_fragment_btn_download);
		}

		// This runs after the icon choice above: states 1 and 3 overwrite that icon, while state 2
		// and unknown states keep it. For example a dub in state 3 shows the to-voice icon even if
		// the database check just picked the download icon.
		switch (dub.getDownloadState()) {// 按下载状态显示按钮或进度条
		case STATE_NO_DOWNLOAD:
			// 未下载，进度条消失，按钮显示
			viewHolder.mProgressBar.setVisibility(View.GONE);
			viewHolder.mBtnDownloadIb.setVisibility(View.VISIBLE);
			viewHolder.mBtnDownloadIb
					.setImageResource(R.drawable.dub_fragment_btn_download);
			break;
		case STATE_DOWNLOADING:
			// 正在下载，按钮消失，进度条显示
			viewHolder.mBtnDownloadIb.setVisibility(View.INVISIBLE);
			viewHolder.mProgressBar.setVisibility(View.VISIBLE);
			break;
		case STATE_FINISH_DOWNLOAD:
			// 下载完成，进度条消失，按钮显示
			viewHolder.mProgressBar.setVisibility(View.GONE);
			viewHolder.mBtnDownloadIb.setVisibility(View.VISIBLE);
			viewHolder.mBtnDownloadIb
					.setImageResource(R.drawable.dub_fragment_btn_tovoice);
			break;
		default:
			viewHolder.mBtnDownloadIb.setVisibility(View.VISIBLE);
			viewHolder.mProgressBar.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView mIconIv;
		private TextView mSegmentTv;
		private ImageView mPlayVideoIv;
		private ImageView mBtnOriginalIv;
		private ImageView mBtnCompareIv;
		private ImageView mBtnDownloadIb;
		private MyProgressBar mProgressBar;

	}

}
