/*
 * Shows download progress in a dialog sized to 90% of the display width, with a hint text, a
 * progress bar and a cancel button. The caller fills in the bar and text through setProgress and
 * setProgressText, and gets told of a cancel press through setNegativeButton.
 */
package com.b2b.view.launch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b2b.R;

public class DownloadDialog extends Dialog implements View.OnClickListener {

	private TextView textView;
	private ProgressBar progressBar;
	private Button btnCancel;
	private Context mContext;
	/**
	 * Receives cancel presses; it is null until setNegativeButton is called.
	 */
	private OnCancelListener listener;

	public DownloadDialog(Context context) {
		super(context, R.style.version_update_dialog);
		this.mContext = context;

		initialize();
	}

	private void initialize() {
		setContentView(R.layout.dialog_download_progress);
		
		btnCancel = (Button) findViewById(R.id.btn_download_progress_cancel);
		btnCancel.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.tv_download_progress_hint);
		progressBar = (ProgressBar) findViewById(R.id.progress_download);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		WindowManager wm = window.getWindowManager();
		Display d = wm.getDefaultDisplay();
		// The cast truncates, so a 1080 px wide display gives 1080 * 0.9 = 972 px.
		params.width = (int) (d.getWidth() * 0.9);
		window.setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download_progress_cancel:
			// The dialog does not dismiss itself here; closing it is left to the listener, which
			// must be set before the button can be pressed.
			listener.onCancel(this);
			break;
		default:
			break;
		}

	}

	public void setNegativeButton(OnCancelListener listener){
	    this.listener = listener;
	}
	
	public void setProgress(int progress) {
		// The value is read against the bar's maximum as set in the layout.
		progressBar.setProgress(progress);
	}
	
	public void setProgressText(String text){
	    textView.setText(text);
	}
	
	public interface OnCancelListener {
		public void onCancel(DialogInterface dialog);
	}
}
