/*
 * Drives the settings screens under Robolectric against the stub server. Each test signs in a
 * fresh stub account, moves from the settings menu to one screen, and types and clicks through
 * AppHost. It then checks the toast, the activity started next and the state of the stub store.
 * setUp must run first: it resets the stub server and puts the token, phone and user id into
 * LoginStatus, which the screens read. reach, logIn, opened and pageOf turn navigation into values
 * to compare. assertRefused checks that a local input check stopped a button before any request
 * was handled.
 */
package com.b2b.settings;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.b2b.R;
import com.b2b.activity.home.setting.FeedbackActivity;
import com.b2b.activity.home.setting.SettingAccountActivity;
import com.b2b.activity.home.setting.SettingBindOneActivity;
import com.b2b.activity.home.setting.SettingBindThreeActivity;
import com.b2b.activity.home.setting.SettingBindTwoActivity;
import com.b2b.activity.home.setting.SettingMainActivity;
import com.b2b.activity.login.LoginActivity;
import com.b2b.bean.LoginStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import apphost.AppHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password change, phone change, log-out, feedback, about; the input checks of their screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * NEW_PHONE differs from PHONE so the phone change test can show that the old number stops
     * logging in while the new one works.
     */
    private static final String PHONE = "13800138000", PWD = "123456", NEW_PHONE = "13700137000";
    /**
     * Kept from setUp so the log-out test can later ask the store whether this exact token still
     * maps to an account.
     */
    private String token;

    @Before
    public void setUp() {
        // Resetting first gives each test a fresh store, so a password or phone change made by one
        // test never reaches the next.
        StubServer.reset();
        JSONObject acc = StubServer.store().account(PHONE);
        // The store issues the token itself, so the screens' requests are made as this account.
        token = StubServer.store().issueToken(acc);
        LoginStatus.setToken(token);
        LoginStatus.setPhone(PHONE);
        // getIntValue gives 0 if the account has no "id" field.
        LoginStatus.setUser_id(acc.getIntValue("id"));
    }

    @Test
    public void passwordChangeLogsOutAndOnlyTheNewOneLogsIn() {
        // reach opens the menu, clicks the system entry, then clicks the password entry on the
        // screen that opened, which lands on the account screen.
        Activity account = reach(R.id.tv_settings_system, R.id.tv_system_pwd);
        AppHost.type(account, R.id.et_settings_account_old_pwd, PWD);
        AppHost.type(account, R.id.et_settings_account_new_pwd, "654321");
        AppHost.type(account, R.id.et_settings_account_new_pwd2, "654321");
        AppHost.click(account, R.id.btn_setting_account_finish);
        assertEquals("密码修改成功!", AppHost.toast());
        // After the change the app sends the user back to login; opened reads the activity that
        // the account screen started.
        assertEquals(LoginActivity.class.getName(), opened(account));
        // Two fresh log-ins, one with each password, show that the server keeps only the new one.
        assertEquals("登录成功!", logIn(PHONE, "654321"));
        assertEquals("手机号或密码错误", logIn(PHONE, PWD));
    }

    @Test
    public void phoneChangeMakesTheNewPhoneTheLogIn() {
        Activity one = reach(R.id.tv_settings_system, R.id.tv_system_phone);
        // The first step shows the current phone, which comes from the LoginStatus set in setUp.
        assertEquals("原手机号 " + PHONE, AppHost.text(one, R.id.tv_settings_bind_one_phone));
        AppHost.type(one, R.id.et_settings_bind_one_pwd, PWD);
        AppHost.click(one, R.id.btn_setting_bind_next);
        assertEquals("验证通过", AppHost.toast());
        // next is read only after the toast, since each step opens the following one only once its
        // check passes.
        Activity two = AppHost.next(one);
        AppHost.type(two, R.id.et_settings_bind_two_phone, NEW_PHONE);
        AppHost.click(two, R.id.btn_setting_bind_two_next);
        assertEquals("手机号码可用", AppHost.toast());
        Activity three = AppHost.next(two);
        AppHost.click(three, R.id.btn_settings_bind_three_verify_code);
        assertEquals("发送成功,请注意查收短信!", AppHost.toast());
        // The code is read back from the stub store, which keeps the last code sent to NEW_PHONE.
        AppHost.type(three, R.id.et_settings_bind_three_verify_code, StubServer.store().lastCode(NEW_PHONE));
        AppHost.click(three, R.id.btn_setting_bind_new_phone);
        assertEquals("修改成功", AppHost.toast());
        assertEquals(LoginActivity.class.getName(), opened(three));
        // Results go back from the innermost step outward, three to two and then two to one, and
        // the first screen is then expected to be finishing.
        AppHost.returnResult(two, three);
        AppHost.returnResult(one, two);
        assertTrue(one.isFinishing());
        assertEquals("登录成功!", logIn(NEW_PHONE, PWD));
        assertEquals("手机号或密码错误", logIn(PHONE, PWD));
    }

    @Test
    public void logOutReturnsToLoginAndEndsTheSession() {
        Activity setting = reach(R.id.tv_settings_system);
        AppHost.click(setting, R.id.btn_system_logout);
        assertEquals(LoginActivity.class.getName(), opened(setting));
        // A null from accountByToken means the server itself dropped the session on log-out, not
        // just the client.
        assertTrue("the old token still works", StubServer.store().accountByToken(token) == null);
    }

    @Test
    public void feedbackReachesTheServer() {
        Activity feedback = reach(R.id.tv_settings_feedback);
        AppHost.type(feedback, R.id.et_feedback_content, "希望增加夜间模式");
        AppHost.click(feedback, R.id.btn_feedback_commit);
        assertEquals("提交成功", AppHost.toast());
        assertTrue(feedback.isFinishing());
        // The store's feedback list must hold exactly this one entry, so the text was sent once
        // and unchanged.
        assertEquals(Collections.singletonList("希望增加夜间模式"), StubServer.store().feedback);
    }

    @Test
    public void aboutShowsVersionAndOpensItsPages() {
        Activity about = reach(R.id.tv_settings_about);
        assertEquals("店铺管家 V1.0", AppHost.text(about, R.id.tv_about_version));
        AppHost.click(about, R.id.tv_about_features);
        // pageOf reads the URL that the web screen's WebView last loaded, and each link opens its
        // own web screen from the about screen.
        assertEquals("http://shop.example/api/v1/about/features", pageOf(AppHost.next(about)));
        AppHost.click(about, R.id.tv_about_provision);
        assertEquals("http://shop.example/api/v1/about/termsOfService", pageOf(AppHost.next(about)));
    }

    @Test
    public void passwordSettingRefusesMissingOrDifferingInput() {
        // The screen is started directly, since only the local checks matter; calls is the
        // handled-request count taken before any click.
        Activity account = AppHost.start(SettingAccountActivity.class);
        int calls = StubServer.handled();
        AppHost.click(account, R.id.btn_setting_account_finish);
        // Each click comes after one more field is filled, so the toasts give the order of the
        // checks: old password, new password, the repeat, then whether the two new ones match.
        assertEquals("请输入旧密码!", AppHost.toast());
        AppHost.type(account, R.id.et_settings_account_old_pwd, PWD);
        AppHost.click(account, R.id.btn_setting_account_finish);
        assertEquals("请输入新密码!", AppHost.toast());
        AppHost.type(account, R.id.et_settings_account_new_pwd, "654321");
        AppHost.click(account, R.id.btn_setting_account_finish);
        assertEquals("请再次输入新密码!", AppHost.toast());
        AppHost.type(account, R.id.et_settings_account_new_pwd2, "654320");
        AppHost.click(account, R.id.btn_setting_account_finish);
        assertEquals("两次输入的密码不一致!", AppHost.toast());
        // An unchanged count shows that none of the refused clicks sent a request.
        assertEquals(calls, StubServer.handled());
    }

    @Test
    public void passwordCheckRefusesEmptyPassword() {
        assertRefused(AppHost.start(SettingBindOneActivity.class), R.id.btn_setting_bind_next, "请输入密码进行验证!");
    }

    @Test
    public void newPhoneRefusesEmptyPhone() {
        assertRefused(AppHost.start(SettingBindTwoActivity.class), R.id.btn_setting_bind_two_next, "请输入手机号码!");
    }

    @Test
    public void bindNewPhoneRefusesEmptyCode() {
        // The third step reads the new phone from the NEW_PHONE extra, so the intent supplies it
        // as the second step would.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingBindThreeActivity.class);
        intent.putExtra("NEW_PHONE", NEW_PHONE);
        assertRefused(AppHost.start(intent), R.id.btn_setting_bind_new_phone, "请输入手机验证码!");
    }

    @Test
    public void feedbackRefusesEmptyContent() {
        assertRefused(AppHost.start(FeedbackActivity.class), R.id.btn_feedback_commit, "请输入您要反馈的内容!");
    }

    /** Starts the settings menu and follows the screens opened by clicking each id in turn. */
    private static Activity reach(int... ids) {
        // With no ids the settings menu itself is returned.
        Activity screen = AppHost.start(SettingMainActivity.class);
        for (int id : ids) {
            AppHost.click(screen, id);
            // The screen each click opens becomes the screen for the next id, so ids must follow
            // the order in which the screens are walked.
            screen = AppHost.next(screen);
        }
        return screen;
    }

    private static void assertRefused(Activity screen, int button, String message) {
        // The count is taken just before the click, so requests made while the screen was starting
        // are not counted.
        int calls = StubServer.handled();
        AppHost.click(screen, button);
        assertEquals(message, AppHost.toast());
        assertEquals(calls, StubServer.handled());
    }

    /** Logs in on a fresh login screen and returns the toast shown. */
    private static String logIn(String phone, String pwd) {
        // A new login screen for each call keeps text typed in earlier attempts out of the result.
        Activity login = AppHost.start(LoginActivity.class);
        AppHost.type(login, R.id.et_login_phone, phone);
        AppHost.type(login, R.id.et_login_psw, pwd);
        AppHost.click(login, R.id.btn_login_login);
        return AppHost.toast();
    }

    private static String opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Gives null when from started nothing, otherwise the class name of the next started
        // activity; getNextStartedActivity also takes it off the queue.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String pageOf(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.wv_web_content)).getLastLoadedUrl();
    }
}
