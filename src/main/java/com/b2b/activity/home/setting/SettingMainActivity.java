/*
 * Settings menu: each of the three entries opens its own screen through startToActivity, and the
 * back icon closes the menu.
 */
package com.b2b.activity.home.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.b2b.R;
import com.b2b.activity.base.BaseActivity;

public class SettingMainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_main);
        initView();
    }

    private void initView() {
        setHeadView(R.id.tv_head_name, getString(R.string.settings_title));
        setBack(R.id.iv_back);

        findViewById(R.id.tv_settings_system).setOnClickListener(this);
        findViewById(R.id.tv_settings_feedback).setOnClickListener(this);
        findViewById(R.id.tv_settings_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_settings_system:
                startToActivity(SettingActivity.class);
                break;
            case R.id.tv_settings_feedback:
                startToActivity(FeedbackActivity.class);
                break;
            case R.id.tv_settings_about:
                startToActivity(AboutActivity.class);
                break;
        }
    }

    /**
     * Starts the given activity from this one without extras or a request code, so this menu stays
     * underneath and nothing is returned to it.
     */
    private void startToActivity(Class<?> className) {
        Intent intent = new Intent(this, className);
        startActivity(intent);
    }
}
