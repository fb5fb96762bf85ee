/*
 * Shows a shop's profile (name, masked phone, domain, WeChat id, category count and avatar) and
 * lets the user edit each item or replace the avatar. initData posts the token and a signature to
 * the store-info endpoint; its callbacks store the parsed data in mData and post a message to
 * mHandler, which fills the views. Edits open other screens with REQUEST_CODE, and any result for
 * that code reloads the data. A new avatar goes from gallery or camera through cropping into bmap,
 * is saved to a file on external storage, and is then uploaded from that file. Pressing back
 * returns the uploaded bitmap to the caller.
 */
package com.b2b.activity.home.shopmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.activity.home.common.WebActivity;
import com.b2b.activity.home.shopmanager.category.CategoryManagerActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.HomeResp;
import com.b2b.net.home.shopmanager.ShopManagerResp;
import com.b2b.util.DebugLog;
import com.b2b.util.SetImgUtil;
import com.b2b.util.TokenUtil;
import com.b2b.view.common.LoadingDialog;
import com.b2b.view.home.CircleImgView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class ShopManagerActivity extends BaseActivity implements
		View.OnClickListener {
	/** 请求码 */
	private static final int REQUEST_CODE = 0;

	private TextView tv_shop_name, tv_shop_phone, tv_shop_domain, tv_shop_wechat;

	private TextView mTvCateNum;

	/** 头像 */
	private CircleImgView civ_head;

	// 文件保存路径及文件名
	private static final String dirName = "b2b", fileName = "b2b_head.jpg";
	/**
	 * The external storage root; the saved avatar lives in the dirName folder under it.
	 */
	private static final String dirPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Cropped avatar bitmap; it is set in onActivityResult, shown by the handler after a
	 * successful upload and returned by setResult.
	 */
	private Bitmap bmap;

	/** 上传头像成功 */
	private static final int UPLOAD_PROTRAIT_SUCCESS = 10003;
	/** 上传头像失败 */
	private static final int UPLOAD_PROTRAIT_FAILED = 10004;

	/**
	 * Set by the upload result messages and read by setResult to decide whether bmap is sent back.
	 */
	private boolean isUploadSuccess;

	/** 商户头像地址 */
	private String storeImg;

	/**
	 * A path suffix appended to the shop host when the preview URL is built.
	 */
	private String preview = "";

	/**
	 * Written on the network callback before the success check, so it is replaced even when the
	 * server reports an error; the 10002 handler reads it.
	 */
	private ShopManagerResp.StoreManagerData mData;

	private LoadingDialog mLoadingDialog;

	/**
	 * Must resolve to the same file that saveImageToNative writes from dirPath, dirName and
	 * fileName, because execUploadPhoto reads the avatar from this path.
	 */
	private String mFilePath = dirPath + File.separator + dirName
			+ File.separator + fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_manager);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Both extras stay null if the caller did not supply them; storeImg is checked for
			// emptiness before use.
			preview = bundle.getString("preview");
			storeImg = bundle.getString("storeImg");
		}
		// initView runs first so the views and the loading dialog exist before any response
		// message can reach the handler.
		initView();
		initData();
	}

	private void initData() {
		StringRequest post = new StringRequest(Request.Method.POST,
				"https://portal.shop.example/api/v1/StoreManage/storeInfo",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						DebugLog.e("DebugLog", "店铺管理 ==> " + response);
						ShopManagerResp resp = JSON.parseObject(response,
								ShopManagerResp.class);
						mData = resp.getData();
						int error = resp.getError();
						// On success the new token from the response replaces the stored one. On
						// error the server message goes to 10001 for a toast, and the code is
						// passed to LoginStatus to decide whether to send the user back to login.
						if (error == 0) {
							TokenUtil.changeToken(resp.getToken());
							Message.obtain(mHandler, 10002).sendToTarget();
						} else {
							Message.obtain(mHandler, 10001, resp.getMessage())
									.sendToTarget();
							LoginStatus.getInstance().isNeedReLogin(
									resp.getCode(), ShopManagerActivity.this);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
						// Network failures reuse message 10001 with a fixed text, so the handler
						// always finds a string in msg.obj.
						Message.obtain(mHandler, 10001, "网络异常!")
								.sendToTarget();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", LoginStatus.getToken());
				// The signature is computed while the map holds only the token; sign is added
				// afterwards, so it is not part of its own input.
				params.put("sign", DataSign.makeSign(params));
				return params;
			}
		};

		mQueue.add(post);
	}

	private void initView() {
		// -- 设置标题
		setHeadView(R.id.tv_head_name,
				getString(R.string.store_manager_title));
		setBack(R.id.iv_back);

		tv_shop_name = (TextView) findViewById(R.id.tv_shop_manager_name);
		tv_shop_phone = (TextView) findViewById(R.id.tv_shop_manager_phone);
		tv_shop_domain = (TextView) findViewById(R.id.tv_shop_manager_domain);
		tv_shop_wechat = (TextView) findViewById(R.id.tv_shop_manager_wechat);

		mTvCateNum = (TextView) findViewById(R.id.tv_shop_manager_category_num);


		civ_head = (CircleImgView) findViewById(R.id.civ_shop_manager_head);
		if (!TextUtils.isEmpty(storeImg)) {
			imageLoader.displayImage(storeImg, civ_head);
		}

		findViewById(R.id.layout_shop_manager_head).setOnClickListener(this);
		findViewById(R.id.layout_shop_manager_name).setOnClickListener(this);
		findViewById(R.id.layout_shop_manager_category)
				.setOnClickListener(this);
		findViewById(R.id.layout_shop_manager_phone).setOnClickListener(this);
		findViewById(R.id.layout_shop_manager_domain).setOnClickListener(this);
		findViewById(R.id.layout_shop_manager_wechat).setOnClickListener(this);
		findViewById(R.id.btn_shop_manager_preview).setOnClickListener(this);

		mLoadingDialog = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each editor receives the currently displayed text as EDIT_CONTENT and a TITLE constant
		// that selects which field it edits.
		case R.id.layout_shop_manager_head:
			pupHeadDialog();
			break;

		case R.id.layout_shop_manager_category:
			Intent intent_category = new Intent(this,
					CategoryManagerActivity.class);
			startActivityForResult(intent_category, REQUEST_CODE);
			break;

		case R.id.layout_shop_manager_name:
			Intent intent_name = new Intent(this, EditShopActivity.class);
			intent_name.putExtra("EDIT_CONTENT", tv_shop_name.getText()
					.toString());
			intent_name.putExtra("TITLE", EditShopActivity.SHOP_NAME_INT);
			startActivityForResult(intent_name, REQUEST_CODE);
			break;
		case R.id.layout_shop_manager_phone:
			Intent intent_phone = new Intent(this, EditPhoneActivity.class);
			// The phone editor gets the unmasked number from mData, not the masked text in the
			// view. It is started without a request code, so returning from it does not reload.
			if (mData != null) {
				intent_phone.putExtra("PHONE", mData.getTel());
			}
			startActivity(intent_phone);
			break;

		case R.id.layout_shop_manager_domain:
			Intent intent_domain = new Intent(this, EditShopActivity.class);
			intent_domain.putExtra("EDIT_CONTENT", tv_shop_domain
					.getText().toString());
			intent_domain.putExtra("TITLE", EditShopActivity.SHOP_DOMAIN_INT);
			startActivityForResult(intent_domain, REQUEST_CODE);
			break;

		case R.id.layout_shop_manager_wechat:
			Intent intent_wechat = new Intent(this, EditShopActivity.class);
			intent_wechat.putExtra("EDIT_CONTENT", tv_shop_wechat
					.getText().toString());
			intent_wechat.putExtra("TITLE", EditShopActivity.SHOP_WECHAT_INT);
			startActivityForResult(intent_wechat, REQUEST_CODE);
			break;

		case R.id.btn_shop_manager_preview:
			Intent intent_preview = new Intent(this, WebActivity.class);
			Bundle bundle = new Bundle();
			String domain = tv_shop_domain.getText().toString()
					.replace(".m.shop.example", "");
			bundle.putString("WEB_URL", "http://" + domain
					+ preview);
			HomeResp.DataCls.StoreInfo info = new HomeResp.DataCls.StoreInfo();
			info.setStoreImg(storeImg);
			info.setStoreDomain(domain);
			bundle.putSerializable("SHOP_INFO", info);
			intent_preview.putExtras(bundle);
			startActivity(intent_preview);
			break;
		}
	}

	/** 提示框 上传头像 */
	private void pupHeadDialog() {
		new AlertDialog.Builder(this).setTitle("设置头像")
				.setItems(new String[] { "相册获取", "拍照获取" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Index 0 is the first item, the album; index 1 is the camera.
								// Both paths return through onActivityResult.
								switch (which) {
								case 0:
									dialog.dismiss();
									SetImgUtil.galleryOp(ShopManagerActivity.this);
									break;

								case 1:
									dialog.dismiss();
									SetImgUtil.cameraOp(ShopManagerActivity.this);
									break;
								}
							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			// Reloads whatever resultCode is, so cancelling an editor still refetches the store
			// info.
			initData();
			break;

		// 相册返回
		case 160:
			SetImgUtil.OnResultFromGallery(this, data);
			break;

		// 拍照返回
		case 161:
			SetImgUtil.OnResultFromCamera(this);
			break;

		// 裁剪返回
		case 162:
			// The save and upload start only when cropping produced a bitmap. The loading dialog
			// stays up until an upload success or failure message dismisses it.
			bmap = SetImgUtil.onResultFromCrop(data);
			if (bmap != null) {
				mLoadingDialog.show();
				saveImageToNative();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 保存图片到本地 */
	private void saveImageToNative() {
		// Writes bmap to dirPath/dirName/fileName. The upload starts only from saveSuccess; a save
		// failure is reported through the same failure message as an upload failure.
		SetImgUtil.saveImageToNative(bmap, dirName, dirPath, fileName,
				new SetImgUtil.SaveImgCallback() {

					@Override
					public void saveFailed() {
						DebugLog.e("DebugLog", "失败 ===> 保存头像失败");
						Message.obtain(mHandler, UPLOAD_PROTRAIT_FAILED)
								.sendToTarget();
					}

					@Override
					public void saveSuccess() {
						DebugLog.e("DebugLog", "成功 ===> 保存头像成功");
						// -- 上传用户头像
						execUploadPhoto();
					}
				});
	}

	/** 上传用户头像 */
	private void execUploadPhoto() {
		SyncHttpClient client = new SyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			// The file is attached under the form field "imgFile"; the token and image type travel
			// in the query string.
			params.put("imgFile", new File(mFilePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		client.post("https://upload.shop.example/kissy_upload_json.php?" + "type=app&pic_type=b2b_head_image"
				+ "&token=" + LoginStatus.getToken(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						DebugLog.e("DebugLog", "成功 ===> 上传头像成功  "
								+ new String(bytes));
						Message.obtain(mHandler, UPLOAD_PROTRAIT_SUCCESS)
								.sendToTarget();
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						DebugLog.e("DebugLog", "失败 ===> 上传头像失败  "
								+ (bytes != null ? new String(bytes) : ""));

						Message.obtain(mHandler, UPLOAD_PROTRAIT_FAILED)
								.sendToTarget();
					}
				});

	}

	/**
	 * Created without an explicit Looper, so it runs on the thread that builds the activity;
	 * callbacks post here to reach the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case UPLOAD_PROTRAIT_SUCCESS:
					isUploadSuccess = true;
					// The view shows the locally cropped bitmap rather than an image fetched back
					// from the server.
					civ_head.setImageBitmap(bmap);
					mLoadingDialog.dismiss();
					showToast("上传成功");
					break;

				case UPLOAD_PROTRAIT_FAILED:
					isUploadSuccess = false;
					mLoadingDialog.dismiss();
					showToast("上传失败");
					break;

				case 10001:
					showToast(msg.obj.toString());
					break;

				case 10002:
					if (mData != null) {
						mTvCateNum.setText(mData.getCategory_count() + "");
						tv_shop_domain.setText(mData.getDomain()
								+ getResources().getString(
										R.string.store_manager_domain_suffix));
						tv_shop_name.setText(mData.getStore_name());
						// 电话号码中间四位隐藏 (a number shorter than 7 is shown as it is)
						String str = mData.getTel() == null || mData.getTel().length() < 7 ? mData.getTel()
								: mData.getTel().substring(0, 3) + "****"
								+ mData.getTel().substring(7, mData.getTel().length());
						tv_shop_phone.setText(str);
						tv_shop_wechat.setText(mData.getWeixin_no());
						// A non-empty server avatar URL is loaded over civ_head, replacing the
						// image passed in through the intent.
						if (!TextUtils.isEmpty(mData.getStore_img())) {
							imageLoader.displayImage(
									mData.getStore_img(), civ_head);
						}
					}
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult();
		super.onBackPressed();
	}

	public void setResult() {
		Intent data = new Intent();
		Bitmap bitmap = null;
		// Without a successful upload the "head_bmp" extra is null, even if a bitmap was cropped;
		// the result code is RESULT_OK either way.
		if (isUploadSuccess) {
			bitmap = bmap;
		}
		data.putExtra("head_bmp", bitmap);
		setResult(RESULT_OK, data);
	}
}
