/*
 * Drives a countdown on a TextView: each tick blocks clicks and shows the whole seconds left in
 * red. When it finishes, it restores the verify-code caption, black text and clickability. Only
 * the four-argument constructor sets the context and view that the callbacks use.
 */
package com.b2b.view.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.b2b.R;

public class CountTimer<T extends TextView> extends CountDownTimer {
	private Context mContext;
	private T mView;

	public CountTimer(Context context, T view, long millisInFuture, long countDownInterval) {
		this(millisInFuture, countDownInterval);
		mContext = context;
		mView = view;
	}

	public CountTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mView.setClickable(false);
		// Integer division drops the fraction, so 4999 ms left shows as "4s" and the last tick
		// under a second shows "0s".
		mView.setText(millisUntilFinished / 1000 + "s");
		mView.setTextColor(mContext.getResources().getColor(R.color.red));
	}

	@Override
	public void onFinish() {
		mView.setText(mContext.getResources().getString(R.string.register_btn_verify_code));
		mView.setClickable(true);
		mView.setTextColor(mContext.getResources().getColor(R.color.black));
	}
}
