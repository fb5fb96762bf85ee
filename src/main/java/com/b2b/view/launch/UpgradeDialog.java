/*
 * Offers an app upgrade described by a VersionInfo, with the release notes as body text and a done
 * button that starts an APK download through DownloadApkManager. When the version is marked
 * forced, the cancel button is hidden, outside touches do not close the dialog, and any dismissal
 * also finishes the host activity. This way a forced upgrade cannot be skipped while the app keeps
 * running. startToLogin lets the caller move on to the login screen and close the current
 * activity.
 */
package com.b2b.view.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.b2b.R;
import com.b2b.activity.login.LoginActivity;
import com.b2b.net.launch.VersionCheckResp;
import com.b2b.util.DownloadApkManager;

public class UpgradeDialog extends Dialog implements View.OnClickListener{
	/**
	 * Held as an Activity, not a plain Context, so dismiss and startToLogin can finish it.
	 */
	private Activity mContext;
	private VersionCheckResp.CheckData.VersionInfo mVersionInfo;
	
	private TextView mTvContent;
	
	public UpgradeDialog(Activity context, VersionCheckResp.CheckData.VersionInfo versionInfo) {
		super(context, R.style.version_update_dialog);
		this.mContext = context;
		this.mVersionInfo = versionInfo;
		
		initialize();
	}
	
	private void initialize(){
		setContentView(R.layout.dialog_upgrade_version);
		
		Button btnDone = (Button) findViewById(R.id.btn_dialog_upgrade_version_done);
		btnDone.setOnClickListener(this);
		
		Button btnCancel = (Button) findViewById(R.id.btn_dialog_upgrade_version_cancel);
		btnCancel.setOnClickListener(this);
		
		// A forced upgrade leaves only the done button; a tap outside can no longer close the
		// dialog.
		if ( mVersionInfo.is_force() ) {
			btnCancel.setVisibility(View.GONE);
			this.setCanceledOnTouchOutside(false);
		}
		
		mTvContent = (TextView) findViewById(R.id.tv_dialog_upgrade_version_content);
		mTvContent.setText(mVersionInfo.getInfo());
		
		Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();  
        WindowManager wm = window.getWindowManager();  
        Display d = wm.getDefaultDisplay();  
        params.width=(int) (d.getWidth()*0.9);
        window.setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_upgrade_version_cancel:
			dismiss();
			break;
			
		case R.id.btn_dialog_upgrade_version_done:
			// The dialog stays open while the download starts; the app name is passed along with
			// the download URL.
			new DownloadApkManager(mContext, mVersionInfo.getDownload_url(), 
					mContext.getResources().getString(R.string.app_name)).beginUpdate();
			break;

		default:
			break;
		}
		
	}
	
	public void startToLogin(){
		Intent in = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(in);
		// Finishing right after the start means the login screen replaces this activity instead of
		// stacking over it.
		mContext.finish();
	}
	

	@Override
	public void dismiss() {
		// Dialog.cancel, as on a back press, also ends up here, so a forced upgrade closes the
		// host activity on any dismissal.
		if ( mVersionInfo.is_force() ) {
			super.dismiss();
			mContext.finish();
		}else{
			super.dismiss();
		}
	}
	
}
