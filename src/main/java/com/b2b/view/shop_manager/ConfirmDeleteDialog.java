/*
 * Builds a two-button confirm dialog from its layout, sends both buttons to one onClick and widens
 * the window to most of the screen width. The caller decides what each button does and when to
 * dismiss.
 */
package com.b2b.view.shop_manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.b2b.R;

/**
 * 确认删除对话框. Both buttons only forward to the listener set through setDeleteOnClickListener;
 * this class never dismisses itself.
 */
public class ConfirmDeleteDialog extends Dialog implements View.OnClickListener {

	public ConfirmDeleteDialog(Context context) {
		super(context, R.style.BindSupplierDailog);
		setContentView(R.layout.dialog_confirm_delete);
		Button btnDone = (Button) findViewById(R.id.btn_dialog_confirm_delete_done);
		btnDone.setOnClickListener(this);
		Button btnCancel = (Button) findViewById(R.id.btn_dialog_confirm_delete_cancel);
		btnCancel.setOnClickListener(this);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		WindowManager wm = window.getWindowManager();
		Display d = wm.getDefaultDisplay();
		// The width is 90% of the default display width: a 1080 px display gives 972 px.
		params.width = (int) (d.getWidth() * 0.9);
		window.setAttributes(params);
	}

	public interface DeleteOnClickListener {
		/**
		 * Each method receives this dialog, so the handler can dismiss it.
		 */
		public void onPositive(DialogInterface dialog);

		public void onNegative(DialogInterface dialog);
	}

	private DeleteOnClickListener mListener;

	@Override
	public void onClick(View v) {
		// Both buttons call mListener, so setDeleteOnClickListener must be called before the
		// dialog can be clicked.
		switch (v.getId()) {
		case R.id.btn_dialog_confirm_delete_done:// 确定按钮
			mListener.onPositive(this);
			break;
		case R.id.btn_dialog_confirm_delete_cancel:// 取消按钮
			mListener.onNegative(this);
			break;
		}
	}

	public void setDeleteOnClickListener(DeleteOnClickListener listener) {
		mListener = listener;
	}

}
