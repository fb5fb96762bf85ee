/*
 * Formats a bank card EditText as the user types: it strips all spaces and then inserts one before
 * every fourth digit.
 */
package com.b2b.impl;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 银行卡号输入监听:每4位数字用空格隔开
 */
public class EditTextBankcardWatcher implements TextWatcher {
    private EditText mEditText;

    public EditTextBankcardWatcher(EditText editText) {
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
        String text = s.toString();
        // Only spaces are stripped, so any other character stays and counts as a digit position.
        String digits = text.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Example: "123456789" becomes "1234 5678 9"; there is no trailing space after a full
            // group.
            if (i > 0 && i % 4 == 0) {
                sb.append(" ");
            }
            sb.append(digits.charAt(i));
        }
        String formatted = sb.toString();
        if (!formatted.equals(text)) {
            // Detaching the watcher before setText stops it from re-entering afterTextChanged for
            // its own change. Only text that actually changed is rewritten, and the cursor moves
            // to the end.
            mEditText.removeTextChangedListener(this);
            mEditText.setText(formatted);
            mEditText.setSelection(mEditText.getText().length());
            mEditText.addTextChangedListener(this);
        }
    }
}
