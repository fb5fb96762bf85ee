/*
 * Asks the user to confirm binding to a supplier, with the supplier text as title, in a dialog 90%
 * of the display width. Both buttons report to a SupplierOnClickListener set through
 * setOnClickListener and pass this dialog along. The dialog does not close itself, so the listener
 * decides whether to dismiss it.
 */
package com.b2b.view.register;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.b2b.R;

public class BindSupplierDialog extends Dialog implements View.OnClickListener{
	private SupplierOnClickListener mListener;
	/**
	 * Title text; replaced by a fixed fallback string in initView when null or empty.
	 */
	private String mSupplier;
	
	public BindSupplierDialog(Context context, String supplier) {
		super(context, R.style.BindSupplierDailog);
		this.mSupplier = supplier;
		initView();
	}
	
	private void initView(){
		setContentView(R.layout.dialog_bind_supplier);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_supplier_title);
		// TextUtils.isEmpty treats null and "" alike, so either shows the fallback title.
		if ( TextUtils.isEmpty(mSupplier) ) {
			mSupplier = "邀您赚钱邀您飞";
		}
		tvTitle.setText(mSupplier);
		
		Button btnDone = (Button) findViewById(R.id.btn_dialog_supplier_done);
		btnDone.setOnClickListener(this);
		
		Button btnCancel = (Button) findViewById(R.id.btn_dialog_supplier_cancel);
		btnCancel.setOnClickListener(this);
        
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();  
        WindowManager wm = window.getWindowManager();  
        Display d = wm.getDefaultDisplay();  
        // For a display 720 px wide this gives (int) 648.0 = 648 px.
        params.width=(int) (d.getWidth()*0.9);
        window.setAttributes(params);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_dialog_supplier_done:{
			// mListener must be set before either button is pressed, since neither case checks it.
			mListener.onPositive(this);
			break;
		}
		case R.id.btn_dialog_supplier_cancel:{
			mListener.onNegative(this);
			break;
		}

		default:
			break;
		}
	}
	
	public void setOnClickListener(SupplierOnClickListener listener){
		this.mListener = listener;
	}
	
	public interface SupplierOnClickListener{
		public void onPositive(DialogInterface dialog);
		public void onNegative(DialogInterface dialog);
	}

}
