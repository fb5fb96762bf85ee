/*
 * Shows or hides an icon beside a text field, depending on whether the field holds any text after
 * each edit.
 */
package com.b2b.impl;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

/**
 * 密码输入框监听:有内容时显示"眼睛"图标,无内容时隐藏
 */
public class EditTextWatcher implements TextWatcher {
    /**
     * Icon whose visibility follows the text; it must be non-null before the first edit arrives.
     */
    private ImageView mImageView;

    public EditTextWatcher(ImageView imageView) {
        this.mImageView = imageView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            mImageView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an empty field also frees the icon's space in the
            // layout.
            mImageView.setVisibility(View.GONE);
        }
    }
}
