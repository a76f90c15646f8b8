/*
 * Inflates the uploader-info layout into this LinearLayout and keeps its child views from the
 * constructor. updateView then fills them from one Content: the avatar, the name, gender, age and
 * upload-time texts, the three counts with their suffixes, and a vote icon chosen by the voted
 * flag.
 */
package com.tornevel.zgxsd.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevel.zgxsd.R;
import com.tornevel.zgxsd.model.Content;
import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.image.SmartImageView;

/**
 * 作品上传者信息的布局：头像、昵称、性别、年龄、上传时间，以及播放、赞和评论数
 */
public class UserView extends LinearLayout {
	private SmartImageView mAvatarSiv;
	private TextView mNicknameTv;
	private TextView mGenderTv;
	private TextView mAgeTv;
	private TextView mUploadedTimeTv;
	private TextView mPlayTimesTv;
	private TextView mVotesTv;
	private TextView mCommentsTv;

	public UserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true the inflated views become children of this layout, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_playcontent_userinfo, this, true);
		mAvatarSiv = (SmartImageView) findViewById(R.id.siv_playcontent_avatar);
		mNicknameTv = (TextView) findViewById(R.id.tv_playcontent_nickname);
		mGenderTv = (TextView) findViewById(R.id.tv_playcontent_gender);
		mAgeTv = (TextView) findViewById(R.id.tv_playcontent_age);
		mUploadedTimeTv = (TextView) findViewById(R.id.tv_playcontent_uploadtime);
		mPlayTimesTv = (TextView) findViewById(R.id.tv_playcontent_playnums);
		mVotesTv = (TextView) findViewById(R.id.tv_playcontent_praise);
		mCommentsTv = (TextView) findViewById(R.id.tv_playcontent_comment);
	}

	/**
	 * 显示作品上传者的信息和点赞状态
	 */
	public void updateView(Content content) {
		if (content.getUicon() != null) {
			// http开头的是网络地址，其他的是本地文件路径
			if (content.getUicon().startsWith("http")) {
				mAvatarSiv.setImageUrl(content.getUicon());
			} else {
				// decodeFile returns null when the file cannot be decoded, which leaves the avatar
				// empty rather than showing the default.
				mAvatarSiv.setImageBitmap(BitmapFactory.decodeFile(content.getUicon()));
			}
		} else {
			mAvatarSiv.setImageResource(R.drawable.mine_avator_0);
		}
		mNicknameTv.setText(content.getUname());
		mGenderTv.setText(content.getGender());
		mAgeTv.setText(content.getAge());
		mUploadedTimeTv.setText(Utils.timeBeforeNow(content.getUploadTime()));
		// The count is joined to its suffix as a number, e.g. a play count of 12 becomes "12播放".
		mPlayTimesTv.setText(content.getPlayTime() + "播放");
		mVotesTv.setText(content.getVote() + "赞");
		mCommentsTv.setText(content.getComment() + "评论");

		Drawable img;
		// Only the value 1 counts as voted; 0 or any other value shows the normal icon.
		if (content.getIsVoted() == 1) { // 已点赞
			img = getResources().getDrawable(R.drawable.content_btn_praise);
		} else { // 未点赞
			img = getResources().getDrawable(R.drawable.content_btn_praise_normal);
		}
		// setCompoundDrawables draws a drawable only within bounds already set on it, so they are
		// set to its minimum size before it goes above the vote text.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		mVotesTv.setCompoundDrawables(null, img, null, null);
	}
}
