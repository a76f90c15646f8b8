/*
 * Lists a user's posted contents under a header view, grouping rows by upload day. Position 0
 * returns the header set through setMineHeader, and every later position p draws content p-1,
 * which is why getCount adds one to the list size. An item row shows its date block only when its
 * upload day differs from the item before it, compared by isSameDay and filled by setDate. The
 * isMine flag given to the constructor hides the delete icon for other users' lists.
 */
package com.tornevel.zgxsd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornevel.zgxsd.R;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MineAdapter extends BaseAdapter {

	private boolean mIsMine;

	private LayoutInflater mLayoutInflater;
	private ArrayList<Content> mContentList;

	private View mMineHeaderView;// 第0个位置显示的头部视图

	public MineAdapter(Context context, ArrayList<Content> contentList,
			Handler handler, boolean isMine) {
		mIsMine = isMine;
		mLayoutInflater = LayoutInflater.from(context);
		setDataList(contentList);
	}

	// 设置用户发表，播放，评论信息
	public void setDataList(ArrayList<Content> contentlist) {
		if (contentlist == null) {
			mContentList = new ArrayList<Content>();
		} else {
			mContentList = contentlist;
		}
		notifyDataSetChanged();
	}

	/**
	 * Must be called before the list is shown, since getView returns this view as is for position
	 * 0.
	 */
	public void setMineHeader(View view) {
		this.mMineHeaderView = view;
	}

	@Override
	public int getCount() {
		// An empty list still gives a count of 1, the header row.
		return mContentList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return mContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0) {
			return mMineHeaderView;
		}

		ViewHolder viewHolder;
		// The header view carries no tag, so when it comes back as convertView it is not reused as
		// an item row and a fresh row is inflated.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_mine, null);
			viewHolder = new ViewHolder();
			viewHolder.mPicSiv = (SmartImageView) convertView
					.findViewById(R.id.siv_mine_item_video);
			viewHolder.mNameTv = (TextView) convertView
					.findViewById(R.id.tv_mine_item_name);
			viewHolder.mUploadTimeTv = (TextView) convertView
					.findViewById(R.id.tv_mine_item_uploadtime);
			viewHolder.mPlayTimeTv = (TextView) convertView
					.findViewById(R.id.tv_mine_item_playtime);
			viewHolder.mCommentTv = (TextView) convertView
					.findViewById(R.id.tv_mine_item_comment);
			viewHolder.mPlayVideoIv = (ImageView) convertView
					.findViewById(R.id.iv_mine_item_play_video);

			viewHolder.mDateRl = (RelativeLayout) convertView
					.findViewById(R.id.rl_mine_item_date_layout);
			viewHolder.mYearTv = (TextView) convertView
					.findViewById(R.id.tv_mine_item_year);
			viewHolder.mMonthTv = (TextView) convertView
					.findViewById(R.id.tv_mine_item_month);
			viewHolder.mDayTv = (TextView) convertView
					.findViewById(R.id.tv_mine_item_day);

			viewHolder.mDelContentIv = (ImageView) convertView
					.findViewById(R.id.iv_mine_item_delete);
			// Set only when inflating; since mIsMine does not change after construction, recycled
			// rows keep the right visibility.
			if (!mIsMine) {// 其它用户不显示删除功能
				viewHolder.mDelContentIv.setVisibility(View.INVISIBLE);
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Shift past the header: position 1 draws item 0. The delete and play icons are tagged
		// with this list index, not the row position.
		int j = position - 1;
		viewHolder.mDelContentIv.setTag(j);
		viewHolder.mPlayVideoIv.setTag(j);

		Content content = mContentList.get(j);
		// The first item always shows its date; each later item compares with the previous one.
		// For example, if items 0 and 1 fall on the same day, the row for item 1 (position 2)
		// hides its date block, keeping its space since INVISIBLE is used rather than GONE.
		if (j != 0) {
			String time = mContentList.get(j - 1).getUploadTime();
			String currentTime = mContentList.get(j).getUploadTime();
			if (isSameDay(time, currentTime)) {
				viewHolder.mDateRl.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.mDateRl.setVisibility(View.VISIBLE);
				setDate(viewHolder,
						Utils.mineTimeFormat(mContentList.get(j).getUploadTime()));
			}

		} else {
			viewHolder.mDateRl.setVisibility(View.VISIBLE);
			setDate(viewHolder,
					Utils.mineTimeFormat(mContentList.get(j)
							.getUploadTime()));
		}

		viewHolder.mPicSiv.setImageUrl(content.getPic());
		// 不同mode显示不同数据
		if (content.getMode().equals("1")) {
			viewHolder.mNameTv.setText(content.getSongname());
			viewHolder.mUploadTimeTv.setText(Utils.timeBeforeNow(content
					.getUploadTime()));
		} else if (content.getMode().equals("2")) {
			viewHolder.mNameTv.setText(content.getFilmname());
			viewHolder.mUploadTimeTv.setText(content.getSegment());
		}
		viewHolder.mPlayTimeTv.setText(content.getPlayTime() + "播放");
		viewHolder.mCommentTv.setText(content.getComment() + "评论");

		return convertView;
	}

	/**
	 * Both arguments are millisecond timestamps in string form, formatted in the default time
	 * zone; the year, month and day parts are compared as numbers and the first difference returns
	 * false. A non-numeric string makes Long.parseLong throw NumberFormatException.
	 */
	private boolean isSameDay(String lastTime, String currentTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String lastStr = sdf.format(new Date(Long.parseLong(lastTime)));
		String currentStr = sdf.format(new Date(Long.parseLong(currentTime)));
		String[] strsLast = lastStr.split("/");
		String[] strsCurrent = currentStr.split("/");
		for (int i = 0; i < 3; i++) {
			if (Integer.parseInt(strsLast[i]) != Integer
					.parseInt(strsCurrent[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * str is read in year, month, day order and needs at least three entries, otherwise
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private void setDate(ViewHolder viewHolder, String[] str) {
		viewHolder.mYearTv.setText(str[0]);
		viewHolder.mMonthTv.setText(str[1] + "月");
		viewHolder.mDayTv.setText(str[2]);
	}

	private class ViewHolder {
		private RelativeLayout mDateRl;
		private TextView mYearTv, mMonthTv, mDayTv;
		private SmartImageView mPicSiv;
		private TextView mNameTv;
		private TextView mUploadTimeTv;
		private TextView mPlayTimeTv;
		private TextView mCommentTv;
		private ImageView mPlayVideoIv;
		private ImageView mDelContentIv;
	}
}
