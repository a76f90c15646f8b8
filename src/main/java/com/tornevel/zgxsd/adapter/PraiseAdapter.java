/*
 * Adapts a list of Vote records to item_praise rows that show the voter's avatar, name and how
 * long ago the like happened. setDataList replaces the list, treating null as empty, and redraws.
 * getView reuses the ViewHolder from a recycled row's tag and rebinds all three views.
 */
package com.tornevel.zgxsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.zgxsd.R;
import com.tornevel.zgxsd.model.Vote;
import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

/**
 * 点赞列表适配器
 * 
 */
public class PraiseAdapter extends BaseAdapter {
    private ArrayList<Vote> mVoteList;
    private LayoutInflater mLayoutInflater;

    /**
     * Stores the list without notifying observers, and null becomes an empty list, as in
     * setDataList.
     */
    public PraiseAdapter(Context context, ArrayList<Vote> dataList) {
        super();
        mLayoutInflater = LayoutInflater.from(context);
        if (null == dataList)
            mVoteList = new ArrayList<Vote>();
        else
            mVoteList = dataList;
    }

    /**
     * 设置点赞列表数据
     * 
     * @param dataList 数据源
     */
    public void setDataList(ArrayList<Vote> dataList) {
        if (null == dataList)
            mVoteList = new ArrayList<Vote>();
        else
            mVoteList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mVoteList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVoteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so ids follow positions and not particular votes when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_praise, null);
            viewHolder = new ViewHolder();
            viewHolder.mPraiseHead = (SmartImageView) convertView.findViewById(R.id.iv_item_praise);
            viewHolder.mPraiseTimeTv = (TextView) convertView.findViewById(R.id.tv_item_content);
            viewHolder.mPraiseNameTv = (TextView) convertView.findViewById(R.id.tv_item_nickname);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs on both paths; for a recycled row it stores the same holder again.
        convertView.setTag(viewHolder);
        Vote vote = mVoteList.get(position);
        // The avatar view carries its Vote, so the voter can be recovered from it.
        viewHolder.mPraiseHead.setTag(vote);
        viewHolder.mPraiseHead.setImageUrl(vote.getUicon());
        // Builds " - " plus the relative time from Utils.timeBeforeNow plus "赞过一次".
        viewHolder.mPraiseTimeTv.setText(" - " + Utils.timeBeforeNow(vote.getUploadtime()) + "赞过一次");
        viewHolder.mPraiseNameTv.setText(vote.getUname());
        return convertView;
    }

    private class ViewHolder {
        private SmartImageView mPraiseHead;
        private TextView mPraiseTimeTv;
        private TextView mPraiseNameTv;
    }
}
