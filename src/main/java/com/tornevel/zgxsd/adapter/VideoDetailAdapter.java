/*
 * Shows comments as item_videodetail rows with the commenter's avatar, name, text and relative
 * upload time. setDataList, which the constructor also uses, replaces the list, turns null into an
 * empty list and redraws. getView reuses the ViewHolder kept in a recycled row's tag and rebinds
 * every view.
 */
package com.tornevel.zgxsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.zgxsd.R;
import com.tornevel.zgxsd.model.Comment;
import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class VideoDetailAdapter extends BaseAdapter {
    /**
     * Held rather than copied, so changes to the caller's list appear after notifyDataSetChanged.
     */
    private ArrayList<Comment> mCommentList;
    private LayoutInflater mLayoutInflater;

    public VideoDetailAdapter(Context context, ArrayList<Comment> dataList) {
        super();
        mLayoutInflater = LayoutInflater.from(context);
        // Goes through setDataList, so a null list becomes empty before the first getCount.
        setDataList(dataList);
    }

    /**
     * 设置评论列表数据
     * 
     * @param dataList 数据源
     */
    public void setDataList(ArrayList<Comment> dataList) {
        if (null == dataList)
            mCommentList = new ArrayList<Comment>();
        else
            mCommentList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so ids are not tied to particular comments when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_videodetail, null);
            viewHolder = new ViewHolder();
            viewHolder.mUIconSiv = (SmartImageView) convertView.findViewById(R.id.siv_video_head);
            viewHolder.mUnameTv = (TextView) convertView.findViewById(R.id.tv_video_nickname);
            viewHolder.mContentTv = (TextView) convertView.findViewById(R.id.tv_video_content);
            viewHolder.mUploadTimeTv = (TextView) convertView.findViewById(R.id.tv_upload_time);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs on both paths; for a recycled row it stores the same holder again.
        convertView.setTag(viewHolder);
        Comment comment = mCommentList.get(position);
        // The avatar view carries its Comment, so the comment can be recovered from it.
        viewHolder.mUIconSiv.setTag(comment);
        viewHolder.mUIconSiv.setImageUrl(comment.getUicon());
        viewHolder.mUnameTv.setText(comment.getUname());
        viewHolder.mContentTv.setText(comment.getContent());
        // The upload time is shown as text from Utils.timeBeforeNow.
        viewHolder.mUploadTimeTv.setText(Utils.timeBeforeNow(comment.getUploadTime()));
        return convertView;
    }

    private class ViewHolder {
        private SmartImageView mUIconSiv;
        private TextView mUnameTv;
        private TextView mContentTv;
        private TextView mUploadTimeTv;
    }
}
