/*
 * Feeds a list view with one row per Content item, inflating item_person rows and caching their
 * child views in a ViewHolder kept as the row's tag. setDataList swaps the backing list and setDub
 * supplies one shared Dub, and both call notifyDataSetChanged so the list redraws. getView fills
 * each row from its Content. It loads images by URL, picks the title and time text by the item's
 * mode, appends localized suffixes to the counters, and styles the vote badge by whether the item
 * is voted. The avatar, badge and play views carry their Content or position as tags, so the item
 * can be recovered from those views.
 */
package com.tornevel.zgxsd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevel.zgxsd.R;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

/**
 * 广场item适配器
 * 
 */
public class PlazaAdapter extends BaseAdapter {
    /**
     * Backing list, never null after construction because setDataList replaces null with an empty
     * list. The caller's list is held, not copied, so changes to it appear after the next
     * notifyDataSetChanged.
     */
    private ArrayList<Content> mContentList;
    private LayoutInflater mLayoutInflater;
    /**
     * Shared dub used only by items whose mode is null; it stays null until setDub is called.
     */
    private Dub mDub;
    /**
     * Used to read the praise, play_time and comment string resources that are appended to the
     * counters.
     */
    private Context mContext;

    /**
     * Goes through setDataList, so a null list becomes an empty one before getCount is ever
     * called.
     */
    public PlazaAdapter(Context context, ArrayList<Content> dataList, Handler handler) {
        super();
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        setDataList(dataList);
    }

    /**
     * 设置广场列表数据
     * 
     * @param dataList 数据源
     */
    public void setDataList(ArrayList<Content> dataList) {
        // Null becomes an empty list, so getCount, getItem and getView need no null checks.
        if (null == dataList)
            mContentList = new ArrayList<Content>();
        else
            mContentList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContentList.size();
    }

    /**
     * 设置配音数据，用于没有模式的条目
     * 
     * @param dub 配音信息
     */
    public void setDub(Dub dub) {
        // Every null-mode row reads this single Dub, so one call changes all such rows at once.
        this.mDub = dub;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mContentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's cid is the row id, so cid must parse as a decimal int: "1024" gives 1024,
        // while a non-numeric cid makes parseInt throw NumberFormatException.
        return Integer.parseInt(mContentList.get(position).getCid());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A view with no tag holds no ViewHolder to rebind, so it is handled like a missing view
        // and a fresh row is inflated.
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = mLayoutInflater.inflate(R.layout.item_person, null);
            viewHolder = new ViewHolder();
            viewHolder.mPicSiv = (SmartImageView) convertView.findViewById(R.id.siv_video);
            viewHolder.mUIconSiv = (SmartImageView) convertView.findViewById(R.id.siv_head);
            viewHolder.mUnameTv = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.mAgeTv = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.mNameTv = (TextView) convertView.findViewById(R.id.tv_music_name);
            viewHolder.mUploadTimeTv = (TextView) convertView.findViewById(R.id.tv_upload_time);
            viewHolder.mVoteTv = (TextView) convertView.findViewById(R.id.tv_praise_below);
            viewHolder.mPlayTimeTv = (TextView) convertView.findViewById(R.id.tv_play_below);
            viewHolder.mCommentTv = (TextView) convertView.findViewById(R.id.tv_comment_below);
            viewHolder.mPlayVideoIv = (ImageView) convertView.findViewById(R.id.iv_play_video);
            viewHolder.mIsVotedIv = (ImageView) convertView.findViewById(R.id.iv_plaza_item_isvoted);
            viewHolder.mVoteNumTv = (TextView) convertView.findViewById(R.id.tv_plaza_item_vote_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlazaAdapter.ViewHolder) convertView.getTag();
        }
        // Each field below is written on every call because a recycled row still shows the values
        // of the item it displayed before.
        Content content = mContentList.get(position);
        // Tags the avatar and vote badge with the item and the play button with its position, so
        // each can be mapped back to its entry.
        viewHolder.mUIconSiv.setTag(content);
        viewHolder.mIsVotedIv.setTag(content);
        viewHolder.mPlayVideoIv.setTag(position);
        viewHolder.mPicSiv.setImageUrl(content.getPic());
        viewHolder.mUIconSiv.setImageUrl(content.getUicon());
        // getAge must not return null. An empty age clears the field, and otherwise the suffix is
        // added, so "5" shows as "5岁".
        if (!content.getAge().equals("")) {
            viewHolder.mAgeTv.setText(content.getAge() + "岁");
        } else {
            viewHolder.mAgeTv.setText("");
        }
        viewHolder.mUnameTv.setText(content.getUname());
        // In mode "2" a film "X" with segment "3" is shown as "X(3)". The upload time goes through
        // Utils.timeBeforeNow for every non-null mode.
        if (content.getMode() != null) {
            // 根据模式设置歌名和上传的时间
            if (content.getMode().equals("1")) {
                viewHolder.mNameTv.setText(content.getSongname());
            }
            if (content.getMode().equals("2")) {
                viewHolder.mNameTv.setText(content.getFilmname() + "(" + content.getSegment() + ")");
            }
            viewHolder.mUploadTimeTv.setText(Utils.timeBeforeNow(content.getUploadTime()));
        } else {
            // With no mode, both the title and the time field come from mDub, and the time field
            // shows the dub segment. Until setDub has been called they are cleared, so a recycled
            // row does not keep the old ones.
            if (mDub != null) {
                viewHolder.mNameTv.setText(mDub.getFilmname());
                viewHolder.mUploadTimeTv.setText(mDub.getSegment());
            } else {
                viewHolder.mNameTv.setText("");
                viewHolder.mUploadTimeTv.setText("");
            }
        }
        // Each counter is its number followed by a localized suffix: a vote count of 12 shows "12"
        // plus the praise string.
        viewHolder.mVoteTv.setText(content.getVote() + mContext.getResources().getString(R.string.praise));
        viewHolder.mPlayTimeTv.setText(content.getPlayTime() + mContext.getResources().getString(R.string.play_time));
        viewHolder.mCommentTv.setText(content.getComment() + mContext.getResources().getString(R.string.comment));
        // A value of 1 means voted and gives the pressed drawable with a white count. Any other
        // value gives the normal drawable with a red count.
        int isVoted = content.getIsVoted();
        if (isVoted == 1) {
            viewHolder.mIsVotedIv.setImageResource(R.drawable.plaza_latest_bg_likenums_pressed);
            viewHolder.mVoteNumTv.setTextColor(Color.WHITE);
        } else {
            viewHolder.mIsVotedIv.setImageResource(R.drawable.plaza_latest_bg_likenums_normal);
            viewHolder.mVoteNumTv.setTextColor(Color.RED);
        }
        // Appending "" turns the vote count into text before setText.
        viewHolder.mVoteNumTv.setText(content.getVote() + "");
        return convertView;
    }
    
    /**
     * Holds the row's child views, found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    private class ViewHolder {
        private SmartImageView mPicSiv;
        private SmartImageView mUIconSiv;
        private TextView mUnameTv;
        private TextView mAgeTv;
        private TextView mNameTv;
        private TextView mUploadTimeTv;
        private TextView mVoteTv;
        private TextView mPlayTimeTv;
        private TextView mCommentTv;
        private ImageView mPlayVideoIv;
        private ImageView mIsVotedIv;
        private TextView mVoteNumTv;
    }

}
