/*
 * Full-screen image browser. It reads a list of image URLs and a starting index from the intent.
 * It builds one click-to-close ImageView per URL up front, and pages through them with a ViewPager
 * backed by that prebuilt list. A "current/total" indicator is updated whenever a page is
 * selected.
 */
package com.b2b.activity.home.goodsmanager;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b2b.R;
import com.b2b.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品图片全屏浏览，点击图片关闭
 */
public class GoodsDetailImagesActivity extends BaseActivity {
    private ViewPager vp_images;
    private TextView tv_indicator;

    /**
     * Replaced by the "images" extra when extras exist; otherwise it stays empty and the pager
     * shows no pages.
     */
    private ArrayList<String> mImageUrls = new ArrayList<String>();
    private List<View> mViews = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail_images);
        initView();
        initData();
    }

    private void initView() {
        vp_images = (ViewPager) findViewById(R.id.viewPager_goods_detail_images_full);
        tv_indicator = (TextView) findViewById(R.id.tv_goods_detail_images_full_indicator);
    }

    private void initData() {
        // Zero-based start page from the "tag" extra; defaults to 0 when there are no extras.
        int tag = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tag = bundle.getInt("tag");
            mImageUrls = bundle.getStringArrayList("images");
        }
        for (int i = 0; i < mImageUrls.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Images load asynchronously into views that were created before the adapter is set.
            imageLoader.displayImage(mImageUrls.get(i), iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mViews.add(iv);
        }
        vp_images.setAdapter(new ViewPagerAdapter());
        vp_images.addOnPageChangeListener(mOnPageChangeListener);
        vp_images.setCurrentItem(tag);
        // The indicator is one-based. For example, tag 2 with 5 images shows "3/5". The same
        // format is used in onPageSelected.
        tv_indicator.setText((tag + 1) + "/" + mViews.size());
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            tv_indicator.setText((position + 1) + "/" + mViews.size());
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Serves the views from mViews instead of creating them, so each page object is the view
     * itself, and isViewFromObject compares them by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in mViews, so instantiateItem can add
            // it back when the page returns.
            container.removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mViews.get(position);
            container.addView(v, 0);
            return v;
        }
    }
}
