/*
 * Caps a feedback text field at MAX_LENGTH characters: after each edit it trims any excess, moves
 * the cursor to the end and shows a short toast.
 */
package com.b2b.impl;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 意见反馈输入监听:最多输入200字
 */
public class FeedbackTextWatcher implements TextWatcher {
    private static final int MAX_LENGTH = 200;
    private Context mContext;
    private EditText mEditText;

    public FeedbackTextWatcher(Context context, EditText editText) {
        this.mContext = context;
        this.mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting here notifies the watchers again, and that second pass sees exactly 200
        // characters and stops. Example: pasting up to 230 characters removes indexes 200 to 229.
        if (s.length() > MAX_LENGTH) {
            s.delete(MAX_LENGTH, s.length());
            // After the trim the old cursor position may lie past the end, so the cursor is moved
            // to the new end.
            mEditText.setSelection(s.length());
            Toast.makeText(mContext, "最多输入" + MAX_LENGTH + "字", Toast.LENGTH_SHORT).show();
        }
    }
}
