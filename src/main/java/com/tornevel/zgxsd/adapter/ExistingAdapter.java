/*
 * Shows one of two lists in item_existing rows, chosen by a mode number: 5 for Dub items with a
 * to-voice button, 6 for SavedRecord items with an upload button plus a duration and a save date.
 * The mode is set by the constructor and changed by either setter, and getCount, getItem,
 * getItemId and getView all branch on it. They test only for 5, so every other value reads the
 * SavedRecord list.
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
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.model.SavedRecord;
import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class ExistingAdapter extends BaseAdapter {

	private int mWhich;

	private LayoutInflater mLayoutInflater;
	private ArrayList<Dub> mDubList;
	private ArrayList<SavedRecord> mSaveRecordList;

	/**
	 * dubList is a raw ArrayList assigned without checks to the list type of the mode. which must
	 * be 5 or 6; with any other value neither list is set and the first getCount throws
	 * NullPointerException.
	 */
	public ExistingAdapter(Context context, ArrayList dubList, Handler handler,
			int which) {
		mWhich = which;
		mLayoutInflater = LayoutInflater.from(context);
		switch (mWhich) {
		case 5:
			mDubList = dubList;
			setDataDubList(mDubList, 5);
			break;
		case 6:
			mSaveRecordList = dubList;
			setDataSavedRecordList(mSaveRecordList, 6);
			break;

		default:
			break;
		}
	}

	/**
	 * Also switches the adapter's mode to which, so passing 6 here makes later reads use the
	 * SavedRecord list. A null list becomes empty.
	 */
	public void setDataDubList(ArrayList<Dub> dubList, int which) {
		mWhich = which;
		if (dubList == null) {
			mDubList = new ArrayList<Dub>();
		} else {
			mDubList = dubList;
		}
		notifyDataSetChanged();
	}

	/**
	 * Same pattern as setDataDubList: the mode is replaced by which, and a null list becomes empty
	 * so getCount returns 0.
	 */
	public void setDataSavedRecordList(ArrayList<SavedRecord> saveRecordList,
			int which) {
		mWhich = which;
		if (saveRecordList == null) {
			mSaveRecordList = new ArrayList<SavedRecord>();
		} else {
			mSaveRecordList = saveRecordList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mWhich == 5 ? mDubList.size()
				: mSaveRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		return mWhich == 5 ? mDubList
				.get(position) : mSaveRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Items of both types need an aid that parses as an int, otherwise NumberFormatException
		// is thrown.
		return mWhich == 5 ? Integer
				.parseInt(mDubList.get(position).getAid()) : Integer
				.parseInt(mSaveRecordList.get(position).getAid());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_existing, null);
			viewHolder = new ViewHolder();
			viewHolder.mIconSiv = (SmartImageView) convertView
					.findViewById(R.id.siv_existing_video);
			viewHolder.mSegmentTv = (TextView) convertView
					.findViewById(R.id.tv_segmentname);
			viewHolder.mPlayVideoIv = (ImageView) convertView
					.findViewById(R.id.iv_existing_play_video);
			viewHolder.mFilmNameTv = (TextView) convertView
					.findViewById(R.id.tv_filmname);
			viewHolder.mFileTimeTv = (TextView) convertView
					.findViewById(R.id.tv_filmtime);
			viewHolder.mDelIv = (ImageView) convertView
					.findViewById(R.id.iv_del);
			viewHolder.mSaveTimeTv = (TextView) convertView
					.findViewById(R.id.tv_savetime);
			viewHolder.mBtnIv = (ImageView) convertView
					.findViewById(R.id.iv_btn);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Tagging after both branches stores the holder on new rows; on recycled rows it rewrites
		// the same holder.
		convertView.setTag(viewHolder);

		viewHolder.mBtnIv.setTag(position);

		if (mWhich == 5) {
			Dub dub = mDubList.get(position);

			// Visibility is set in both branches because a recycled row may have been drawn in the
			// other mode.
			viewHolder.mFileTimeTv.setVisibility(View.INVISIBLE);
			viewHolder.mSaveTimeTv.setVisibility(View.INVISIBLE);

			viewHolder.mPlayVideoIv.setTag(position);
			viewHolder.mDelIv.setTag(position);
			viewHolder.mBtnIv.setTag(position);

			viewHolder.mIconSiv.setImageUrl(dub.getIcon());
			viewHolder.mBtnIv
					.setImageResource(R.drawable.dub_fragment_btn_tovoice);

			viewHolder.mFilmNameTv.setText(dub.getFilmname());
			viewHolder.mSegmentTv.setText(dub.getSegment());

		} else {
			// Every non-5 mode lands here and shows saved-record data with both time fields
			// visible.
			SavedRecord savedRecord = mSaveRecordList.get(position);

			viewHolder.mFileTimeTv.setVisibility(View.VISIBLE);
			viewHolder.mSaveTimeTv.setVisibility(View.VISIBLE);

			viewHolder.mPlayVideoIv.setTag(position);
			viewHolder.mDelIv.setTag(position);
			viewHolder.mBtnIv.setTag(position);

			viewHolder.mIconSiv.setImageUrl(savedRecord.getContentPic());
			viewHolder.mBtnIv.setImageResource(R.drawable.dub_btn_upload);

			viewHolder.mFilmNameTv.setText(savedRecord.getFilmName());
			viewHolder.mSegmentTv.setText(savedRecord.getSegment());
			viewHolder.mFileTimeTv.setText(Utils.convertTime(savedRecord
					.getDuration()));
			viewHolder.mSaveTimeTv.setText(Utils.convertData(savedRecord
					.getSavedDate()));

		}

		return convertView;
	}

	private class ViewHolder {
		private SmartImageView mIconSiv;
		private TextView mSegmentTv;
		private ImageView mPlayVideoIv;
		private TextView mFilmNameTv;
		private TextView mFileTimeTv;
		private ImageView mDelIv;
		private TextView mSaveTimeTv;
		private ImageView mBtnIv;

	}

}
