/*
 * Shows a swipeable introduction of three full-screen pictures in a ViewPager, then opens
 * TabhostActivity. ImagePagerAdapter inflates one item_guide layout per page with its picture as
 * background. Only the last page shows the go image, whose click handler onGotoZgxsd starts the
 * main screen and closes this one.
 */
package com.tornevel.zgxsd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends Activity
{
    /**
     * Page count and order come from this array, since getCount returns its length and
     * instantiateItem indexes it by position.
     */
    private static final int[] GUIDE_PICTURES = { R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03 };

    private static final String STATE_POSITION = "STATE_POSITION";

    private ViewPager mPager;

    private int mContentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // A recreated activity reads its page from STATE_POSITION; on a fresh start the field
        // stays 0, the first picture.
        if (savedInstanceState != null)
        {
            mContentPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager = (ViewPager)findViewById(R.id.guide_pager);
        mPager.setAdapter(new ImagePagerAdapter(this));
        mPager.setCurrentItem(mContentPosition);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private class ImagePagerAdapter extends PagerAdapter
    {

        private LayoutInflater inflater;

        ImagePagerAdapter(Context context)
        {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount()
        {
            return GUIDE_PICTURES.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page's key is the inflated view itself, as instantiateItem returns it, so a
            // plain equality test matches a view to its page.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position)
        {
            // The view is inflated detached and then added to the pager by hand; destroyItem
            // removes it again when the page leaves.
            View imageLayout = inflater.inflate(R.layout.item_guide, view, false);
            imageLayout.setBackgroundResource(GUIDE_PICTURES[position]);
            ImageView imagego = (ImageView)imageLayout.findViewById(R.id.item_guide_go_iv);
            // Position 2 is the last of the three pictures in GUIDE_PICTURES, so only the final page
            // shows the go button. This index must change if pictures are added or removed.
            if (position == 2)
            {
                imagego.setVisibility(View.VISIBLE);
            }
            mPager.addView(imageLayout);
            return imageLayout;
        }
    }

    /**
     * finish() takes the guide off the back stack, so Back from the main screen does not return
     * here.
     */
    public void onGotoZgxsd(View v)
    {
        Intent intent = new Intent(GuideActivity.this, TabhostActivity.class);
        startActivity(intent);
        finish();
    }
}
