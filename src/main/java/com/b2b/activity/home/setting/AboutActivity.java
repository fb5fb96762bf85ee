/*
 * Shows the about page: a title and back button, a version line built from the app name and
 * version name, and two entries, features and terms of service, that each open WebActivity with a
 * page address and a null SHOP_INFO.
 */
package com.b2b.activity.home.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.activity.home.common.WebActivity;
import com.b2b.util.Utils;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements OnClickListener {
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		initData();
	}

	private void initView() {
		setHeadView(R.id.tv_head_name, getString(R.string.about_title));
		setBack(R.id.iv_back);
		findViewById(R.id.tv_about_features).setOnClickListener(this);
		findViewById(R.id.tv_about_provision).setOnClickListener(this);
		tv_version = (TextView) findViewById(R.id.tv_about_version);
	}

	private void initData() {
		// For an app named "Shop" at version name 1.2, this gives "Shop V1.2".
		tv_version.setText(getResources().getString(R.string.app_name)
				+ " V" + Utils.getAppVersionName(this));
	}

	@Override
	public void onClick(View v) {
		// Only the two about entries are handled; clicks from any other view fall through and do
		// nothing.
		switch (v.getId()) {
		case R.id.tv_about_features:
			Intent featuresIntent = new Intent(this, WebActivity.class);
			Bundle featuresBundle = new Bundle();
			featuresBundle.putString("WEB_URL", "http://shop.example/api/v1/about/features");
			// SHOP_INFO is put in explicitly with a null value, so WebActivity receives the key
			// with nothing attached.
			featuresBundle.putSerializable("SHOP_INFO", null);
			featuresIntent.putExtras(featuresBundle);
			startActivity(featuresIntent);
			break;
		case R.id.tv_about_provision:
			Intent provisionIntent = new Intent(this, WebActivity.class);
			Bundle provisionBundle = new Bundle();
			provisionBundle.putString("WEB_URL", "http://shop.example/api/v1/about/termsOfService");
			provisionBundle.putSerializable("SHOP_INFO", null);
			provisionIntent.putExtras(provisionBundle);
			startActivity(provisionIntent);
			break;
		}
	}
}
