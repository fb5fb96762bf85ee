/*
 * Shows a confirm/cancel dialog whose width is 90% of the default display and passes each button
 * tap to a caller-supplied listener, handing over the dialog itself so the caller can dismiss it.
 * setOnClickListener must be called before either button is tapped, because onClick calls the
 * listener directly.
 */
package com.b2b.view.bank;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.b2b.R;

public class UnbundBankcardDialog extends Dialog implements View.OnClickListener {

	public UnbundBankcardDialog(Context context) {
		this(context, R.style.BindSupplierDailog);
	}

	public UnbundBankcardDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_unbund_bankcard);
		Button btnDone = (Button) findViewById(R.id.btn_dialog_bankcard_done);
		btnDone.setOnClickListener(this);
		Button btnCancel = (Button) findViewById(R.id.btn_dialog_bankcard_cancel);
		btnCancel.setOnClickListener(this);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		WindowManager wm = window.getWindowManager();
		Display d = wm.getDefaultDisplay();
		// The width is taken from the default display: a 1080-pixel-wide display gives (int)(1080
		// * 0.9) = 972. The height stays as the window attributes already had it.
		params.width = (int) (d.getWidth() * 0.9);
		window.setAttributes(params);
	}

	public interface UnbundOnClickListener {
		public void onPositive(DialogInterface dialog);

		public void onNegative(DialogInterface dialog);
	}

	private UnbundOnClickListener mListener;

	@Override
	public void onClick(View v) {
		// Only the two buttons registered in the constructor reach this switch, so any other id
		// does nothing.
		switch (v.getId()) {
		case R.id.btn_dialog_bankcard_done:// 确定按钮
			mListener.onPositive(this);
			break;
		case R.id.btn_dialog_bankcard_cancel:// 取消按钮
			mListener.onNegative(this);
			break;
		}

	}

	public void setOnClickListener(UnbundOnClickListener listener) {
		mListener = listener;
	}

}
