/*
 * Builds a modal loading dialog from a layout that holds a spinning image and a caption, and can
 * override both when it is built. initView inflates the layout, applies a custom image if resId is
 * not -1 and custom text if it is not null, starts the rotation and sets the layout as content.
 * show restarts the rotation before each display, and setText and setImageView change the views
 * after construction.
 */
package com.b2b.view.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2b.R;

public class LoadingDialog extends Dialog {

    /**
     * 需要进度条图片
     */
    private ImageView mImageView;
    /**
     * 进度条提示语句
     */
    private TextView mTextView;
    /**
     * 进度条下方的语句
     */
    private String mText = null;
    /**
     * 进度条图片的资源id
     */
    private int mResId = -1;

    private Context mContext;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);

        mContext = context;

        initView();
    }

    /**
     * Passing -1 for resId or null for text keeps the image or caption that the layout already
     * defines.
     */
    public LoadingDialog(Context context, String text, int resId) {
        super(context, R.style.loading_dialog);

        mContext = context;
        mText = text;
        mResId = resId;
        initView();
    }

    private void initView() {

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.loading_dialog, null);
        // 加载布局
        RelativeLayout layout = (RelativeLayout) view
                .findViewById(R.id.layout_dialog);
        mImageView = (ImageView) view.findViewById(R.id.iv_progress);
        mTextView = (TextView) view.findViewById(R.id.tv_dialog);
        // 设置进度条图片
        if (mResId != -1) {
            mImageView.setImageResource(mResId);
        }
        // 进度条下方的提示语句
        if (mText != null) {
            mTextView.setText(mText);
        }

        // The rotation is first started here, before the dialog is shown, and show starts it again
        // each time.
        initImageAnim(mImageView);

        // 使得点击屏幕时不会自动消失
        setCanceledOnTouchOutside(false);
        // 设置布局
        setContentView(layout);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setImageView(int resId) {
        mImageView.setImageResource(resId);
    }

    /**
     * 初始化 图片动画
     */
    private void initImageAnim(ImageView iv) {
        AnimationSet animationSet = new AnimationSet(true);
        // Turns from 0 to 359 degrees around the image centre, with pivots at half of its own
        // width and height.
        RotateAnimation rotate = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        animationSet.addAnimation(rotate);
        // A duration set on the AnimationSet is pushed down to its child, so there is one turn per
        // 2000 ms, restarting without end, at a constant speed because the set shares its linear
        // interpolator.
        animationSet.setDuration(2000);

        animationSet.setInterpolator(new LinearInterpolator());

        iv.startAnimation(animationSet);
    }

    @Override
    public void show() {
        // Starts the rotation again on every show, not only once at construction.
        initImageAnim(mImageView);
        super.show();
    }
}
