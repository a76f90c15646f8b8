/*
 * Backs three list screens that share one row layout, chosen by a mode number. Mode 7 lists
 * accompaniments after a leading banner row, 8 lists selected accompaniments and 9 lists saved
 * recordings. The constructor and the three setters store a list and mSelectWhich, and getCount,
 * getItem and getView branch on that mode. In mode 7 each row also shows a download progress from
 * mProgressList, updated through setProgress, and a sing button whose image depends on SingHelper
 * database and SingUtils file checks. While binding, getView deletes database entries whose files
 * SingUtils does not find, so drawing rows can change stored data.
 */
package com.tornevel.zgxsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevel.zgxsd.R;
import com.tornevel.zgxsd.database.SingHelper;
import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.model.SavedSong;
import com.tornevel.zgxsd.utils.SingUtils;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.MyProgressBar;
import com.technotalkative.loadwebimage.imageutils.ImageLoader;

import java.util.ArrayList;

/**
 * 选歌标签页面的ListView的适配器
 * 
 */
public class SingAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * One progress value per accompaniment, indexed like mAccompanyList rather than by list
     * position, which the banner shifts by one. setDataList resets it to zeros.
     */
    private ArrayList<Integer> mProgressList = new ArrayList<Integer>();
    /**
     * Current mode, 7, 8 or 9. It is 0 before any setter runs, and then getCount returns 0.
     */
    private int mSelectWhich;
    /**
     * Row returned for position 0 in mode 7. It is set by setBannerView and is null until then.
     */
    private View mBannerView;
    private SingHelper mSingHelper;
    private ArrayList<Accompany> mAccompanyList;
    private ArrayList<Accompany> mSelectedAccompanyList;
    private ArrayList<SavedSong> mSavedSongList;
    /**
     * Public loader used for icons in every mode, built from the application context.
     */
    public ImageLoader mImageLoader;

    /**
     * The raw list goes into the typed field for the chosen mode, and the matching setter assigns
     * it again and handles null. Any other selectWhich leaves every list null and the mode at 0.
     */
    public SingAdapter(Context context, ArrayList arrayList, int selectWhich) {
        super();
        mLayoutInflater = LayoutInflater.from(context);
        mSingHelper = new SingHelper(context);
        mImageLoader = new ImageLoader(context.getApplicationContext());
        // 7：伴奏列表，8：已选歌曲，9：已保存的录音
        switch (selectWhich) {
            case 7:
                mAccompanyList = arrayList;
                setDataList(arrayList, selectWhich);
                break;
            case 8:
                mSelectedAccompanyList = arrayList;
                setDataClickedList(arrayList, selectWhich);
                break;
            case 9:
                mSavedSongList = arrayList;
                setDataSavedList(arrayList, selectWhich);
                break;
        }
    }

    /**
     * 设置选歌界面中的ListView时使用
     * 
     * @param arrayList 伴奏列表
     * @param selectWhich 列表类型
     */
    public void setDataList(ArrayList arrayList, int selectWhich) {
        mSelectWhich = selectWhich;
        if (null == arrayList) {
            mAccompanyList = new ArrayList<Accompany>();
        } else {
            mAccompanyList = arrayList;
        }
        // One zero per accompaniment of the new data, replacing the old progress values.
        mProgressList.clear();
        int size = mAccompanyList.size();
        for (int i = 0; i < size; i++) {
            mProgressList.add(0);
        }
        notifyDataSetChanged();
    }

    /**
     * 已选歌曲界面中的ListView时使用
     * 
     * @param arrayList 已选伴奏列表
     * @param selectWhich 列表类型
     */
    public void setDataClickedList(ArrayList arrayList, int selectWhich) {
        if (null == arrayList) {
            mSelectedAccompanyList = new ArrayList<Accompany>();
        } else {
            mSelectedAccompanyList = arrayList;
        }
        mSelectWhich = selectWhich;
        notifyDataSetChanged();
    }

    /**
     * 已保存录音列表的ListView时使用
     * 
     * @param arrayList 已保存的录音列表
     * @param selectWhich 列表类型
     */
    public void setDataSavedList(ArrayList arrayList, int selectWhich) {
        if (null == arrayList) {
            mSavedSongList = new ArrayList<SavedSong>();
        } else {
            mSavedSongList = arrayList;
        }
        mSelectWhich = selectWhich;
        notifyDataSetChanged();
    }

    /**
     * which indexes mAccompanyList, meaning list position minus 1. It must be below the size set
     * by setDataList, or set throws IndexOutOfBoundsException. Each call redraws the whole list.
     */
    public void setProgress(int progress, int which, int state) {
        mProgressList.set(which, progress);
        notifyDataSetChanged();
    }

    public void setBannerView(View mBannerView) {
        this.mBannerView = mBannerView;
    }

    @Override
    public int getCount() {
        // Mode 7 counts one extra row for the banner, so 5 accompaniments give 6 rows.
        if (mSelectWhich == 7) {
            return mAccompanyList.size() + 1;
        } else if (mSelectWhich == 8) {
            return mSelectedAccompanyList.size();
        } else if (mSelectWhich == 9) {
            return mSavedSongList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mSelectWhich == 7) {
            // Row 0 is the banner, which holds no accompaniment; row n holds item n-1.
            return position == 0 ? null : mAccompanyList.get(position - 1);
        } else if (mSelectWhich == 8) {
            return mSelectedAccompanyList.get(position);
        } else if (mSelectWhich == 9) {
            return mSavedSongList.get(position);
        }
        // With no recognised mode the result is the boxed Integer 0.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A view with no ViewHolder tag cannot be rebound, so a new item_sing row is inflated.
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = mLayoutInflater.inflate(R.layout.item_sing, null);
            viewHolder = new ViewHolder();
            viewHolder.mIconSIv = (ImageView) convertView.findViewById(R.id.siv_sing_item_head);
            viewHolder.mSongTv = (TextView) convertView.findViewById(R.id.tv_sing_item_music_name);
            viewHolder.mSingerAndAgeTv = (TextView) convertView.findViewById(R.id.tv_sing_item_uname);
            viewHolder.mSingIv = (ImageView) convertView.findViewById(R.id.iv_sing_item_sing);
            viewHolder.mProgressBar = (MyProgressBar) convertView.findViewById(R.id.pb_sing_progress);
            viewHolder.mDeleteIv = (ImageView) convertView.findViewById(R.id.iv_delete);
            viewHolder.mFilmTimeTv = (TextView) convertView.findViewById(R.id.tv_sing_filmtime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SingAdapter.ViewHolder) convertView.getTag();
        }
        if (mSelectWhich == 7) {
            if (position == 0) {
                // The banner is returned directly. A row inflated above for an untagged
                // convertView is then unused.
                return mBannerView;
            } else {
                // Shifts for the banner: position 3 binds mAccompanyList.get(2) and
                // mProgressList.get(2).
                int index = position - 1;
                Accompany accompany = mAccompanyList.get(index);
                mImageLoader.DisplayImage(accompany.getIcon(), viewHolder.mIconSIv);
                viewHolder.mSongTv.setText("《" + accompany.getSong() + "》");
                // There are three outcomes. A song in the database whose accompaniment file exists
                // shows the singing image. A song in the database without that file is deleted
                // from the database and shows the select image. A song not in the database shows
                // the select image.
                if (mSingHelper.checkSongInDatabase(accompany.getAid())) {
                    if (SingUtils.checkDownloadAccompaniment(accompany.getAid())) {
                        viewHolder.mSingIv.setImageResource(R.drawable.ksong_btn_singing_pressed);
                    } else {
                        mSingHelper.deleteSelectedSong(accompany.getAid());
                        viewHolder.mSingIv.setImageResource(R.drawable.ksong_btn_selectsong);
                    }
                } else {
                    viewHolder.mSingIv.setImageResource(R.drawable.ksong_btn_selectsong);
                }
                // The tag is the list index, not the row position, matching the indexes
                // setProgress expects.
                viewHolder.mSingIv.setTag(index);
                viewHolder.mSingerAndAgeTv.setText(accompany.getChild() + "(" + accompany.getAge() + "岁" + ")");
                viewHolder.mProgressBar.setProgress(mProgressList.get(index));
                // State 2 hides the button with INVISIBLE, which keeps its space, and shows the
                // progress bar. State 3 forces the singing image. State 1 and any other value show
                // the button with the image chosen above.
                switch (accompany.getDownloadState()) {
                    case 1:
                        viewHolder.mProgressBar.setVisibility(View.GONE);
                        viewHolder.mSingIv.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        viewHolder.mSingIv.setVisibility(View.INVISIBLE);
                        viewHolder.mProgressBar.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        viewHolder.mProgressBar.setVisibility(View.GONE);
                        viewHolder.mSingIv.setVisibility(View.VISIBLE);
                        viewHolder.mSingIv.setImageResource(R.drawable.ksong_btn_singing_pressed);
                        break;
                    default:
                        viewHolder.mProgressBar.setVisibility(View.GONE);
                        viewHolder.mSingIv.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } else if (mSelectWhich == 8) {
            // Both buttons carry the row position, which in modes 8 and 9 equals the list index.
            viewHolder.mDeleteIv.setTag(position);
            viewHolder.mSingIv.setTag(position);
            viewHolder.mDeleteIv.setVisibility(View.VISIBLE);
            // INVISIBLE hides the duration field but keeps its space in the layout.
            viewHolder.mFilmTimeTv.setVisibility(View.INVISIBLE);
            viewHolder.mSingIv.setImageResource(R.drawable.ksong_btn_singing_pressed);
            Accompany selectAccompany = mSelectedAccompanyList.get(position);
            // A missing accompaniment file removes the song from the database, but the list is not
            // changed here, so the row is still drawn this pass.
            if (!(SingUtils.checkDownloadAccompaniment(selectAccompany.getAid()))) {
                mSingHelper.deleteSelectedSong(selectAccompany.getAid());
            }
            mImageLoader.DisplayImage(selectAccompany.getIcon(), viewHolder.mIconSIv);
            viewHolder.mSongTv.setText("《" + selectAccompany.getSong() + "》");
            viewHolder.mSingerAndAgeTv.setText(selectAccompany.getChild() + "(" + selectAccompany.getAge() + "岁" + ")");

        } else if (mSelectWhich == 9) {
            viewHolder.mDeleteIv.setTag(position);
            viewHolder.mSingIv.setTag(position);
            viewHolder.mDeleteIv.setVisibility(View.VISIBLE);
            viewHolder.mFilmTimeTv.setVisibility(View.VISIBLE);
            viewHolder.mSingIv.setImageResource(R.drawable.ksong_btn_upload);
            SavedSong selectSavedSong = mSavedSongList.get(position);
            String fullPath = selectSavedSong.getRecordPath();
            // Takes the file name with its leading slash: "/a/b/song.mp3" gives "/song.mp3". A
            // path with no "/" makes lastIndexOf return -1, and substring throws
            // StringIndexOutOfBoundsException.
            String suffix = fullPath.substring(fullPath.lastIndexOf("/"), fullPath.length());
            // A recording file that SingUtils does not find is deleted from the database by its
            // id.
            if (!(SingUtils.checkSavedSong(suffix))) {
                mSingHelper.deleteSavedSong(selectSavedSong.getId());
            }
            mImageLoader.DisplayImage(selectSavedSong.getIcon(), viewHolder.mIconSIv);
            viewHolder.mSongTv.setText("《" + selectSavedSong.getSong() + "》");
            // Mode 9 shows the formatted save date in the singer field and the formatted duration
            // in the time field.
            viewHolder.mSingerAndAgeTv.setText(Utils.convertData(selectSavedSong.getDate()));
            viewHolder.mFilmTimeTv.setText(Utils.convertTime(selectSavedSong.getDuration()));
        }
        return convertView;
    }

    /**
     * Holds the row's child views, found once at inflation and shared by all three modes.
     */
    private class ViewHolder {
        private ImageView mIconSIv;
        private TextView mSongTv;
        private TextView mSingerAndAgeTv;
        private ImageView mSingIv;
        private MyProgressBar mProgressBar;
        private ImageView mDeleteIv;
        private TextView mFilmTimeTv;
    }
}
