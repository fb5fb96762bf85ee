/*
 * Shows a QR code for the link passed in the "shareUrl" extra. onCreate reads the link, and
 * initView binds the views and starts createQr. createQr runs on a worker thread: it decodes the
 * launcher icon as the centre logo, builds a timestamped PNG path and asks QRCodeUtil for an 888
 * by 888 image. When that image is not null, the worker posts an empty message, and the handler
 * replaces the loading layout with the image.
 */
package com.b2b.activity.home.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.util.QRCodeUtil;

import java.io.File;

/**
 * 展示二维码页面
 */
public class QrActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_qr;
	private RelativeLayout layout_pb;

	private Bitmap bitmap;
	private String filePath, qrUrl;

	/**
	 * Built while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch views. It ignores the message contents and reads the bitmap field that
	 * the worker wrote.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			layout_pb.setVisibility(View.GONE);
			iv_qr.setVisibility(View.VISIBLE);
			iv_qr.setImageBitmap(bitmap);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr);
		qrUrl = getIntent().getStringExtra("shareUrl");
		initView();
	}

	private void initView() {
		iv_qr = (ImageView) findViewById(R.id.tv_qr_share_qr);
		layout_pb = (RelativeLayout) findViewById(R.id.layout_qr_share_qr_loading);
		findViewById(R.id.tv_qr_share_close).setOnClickListener(this);
		createQr();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_qr_share_close:
			finish();
			break;

		default:
			break;
		}
	}

	/** 生成二维码 */
	private void createQr() {
		new Thread() {
			public void run() {
				// 获取二维码中间的LOGO图标
				Bitmap logo = BitmapFactory.decodeResource(getResources(),
						R.mipmap.ic_launcher);
				// 处理后生成二维bitmap
				filePath = QRCodeUtil.getFileRoot(QrActivity.this)
						+ File.separator + "b2b_qr2_"
						+ System.currentTimeMillis() + ".png";
				bitmap = QRCodeUtil
						.createQRImage(qrUrl, 888, 888, logo, filePath);
				// On null no message is sent, so the loading layout stays visible and the image
				// stays hidden.
				if (bitmap != null) {
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the one from the close button, plays the bottom_in/bottom_out
		// pair.
		overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
	}
}
