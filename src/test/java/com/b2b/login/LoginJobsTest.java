/*
 * Drives the login flows end to end under Robolectric against a stub server whose state is reset
 * before each test: the launch screen, login with and without a remembered password, registration,
 * password recovery, and the input checks that must stop before any request is sent. Screens are
 * started and driven through AppHost, and each step is judged by the toast it shows and by the
 * screen it asks to open. Verification codes are read back from the stub store with lastCode, so
 * the code request must run before the code field is filled.
 */
package com.b2b.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.b2b.R;
import com.b2b.activity.MainActivity;
import com.b2b.activity.launch.LaunchActivity;
import com.b2b.activity.login.FindPwdActivity;
import com.b2b.activity.login.LoginActivity;
import com.b2b.activity.login.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apphost.AppHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, register, find password; the launch screen's status branches; the input checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * PHONE with PWD must log in against the seeded store; NEW_PHONE is only used by the
     * registration test.
     */
    private static final String PHONE = "13800138000", PWD = "123456", NEW_PHONE = "13900139000";

    @Before
    public void setUp() {
        // Tests change passwords, accounts and remembered logins, so each one starts from the
        // seeded store rather than from what an earlier test left behind.
        StubServer.reset();
    }

    @After
    public void tearDown() {
        // Some tests stop the server, so it is started again here for the next test, even when an
        // assertion failed midway.
        StubServer.start();
    }

    @Test
    public void launcherGoesOnToLoginWhenNoServerAnswers() throws Exception {
        // With the server stopped, the launch screen's status request gets no answer, and the test
        // expects it to go on to the login screen anyway.
        StubServer.stop();
        Intent intent = launcher();
        // Checks that the package's launcher entry resolves to LaunchActivity, so the screen under
        // test is the one the device would start.
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the activity from the class named in the launcher intent and passes that intent
        // on, as a real start would.
        Activity launch = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Runs the pending work first, then moves the clock on 2000 ms, which the test relies on
        // being enough for the launch screen to move on.
        AppHost.settle();
        AppHost.advance(2000);
        assertEquals(LoginActivity.class.getName(), opened(launch));
    }

    @Test
    public void maintenanceKeepsTheLaunchScreen() {
        // With the store's status false, the launch screen must show the toast, open nothing and
        // stay open.
        StubServer.store().status = false;
        Activity launch = AppHost.start(launcher());
        AppHost.advance(2000);
        assertEquals("服务器维护中,请稍后重试!", AppHost.toast());
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertFalse(launch.isFinishing());
    }

    @Test
    public void firstStartLogsInAndRememberedStartOpensMain() {
        Activity launch = AppHost.start(launcher());
        AppHost.advance(2000);
        Activity login = AppHost.next(launch);
        assertTrue(login instanceof LoginActivity);
        ((CheckBox) login.findViewById(R.id.cb_login_remember_pwd)).setChecked(true);
        assertEquals("登录成功!", logIn(login, PHONE, PWD));
        // A second launch from a fresh activity now goes straight to MainActivity instead of the
        // login screen.
        launch = AppHost.start(launcher());
        AppHost.advance(2000);
        assertEquals(MainActivity.class.getName(), opened(launch));
    }

    @Test
    public void loginWithoutRememberForgetsTheRememberedPassword() {
        // Requires the app not to allow backup, because this test then checks a password kept on
        // the device.
        assertEquals(0, RuntimeEnvironment.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
        Activity login = AppHost.start(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.cb_login_remember_pwd)).setChecked(true);
        assertEquals("登录成功!", logIn(login, PHONE, PWD));
        login = AppHost.start(LoginActivity.class);
        // After a remembered login, a new login screen comes up with the password already filled
        // in.
        assertEquals(PWD, AppHost.text(login, R.id.et_login_psw));
        ((CheckBox) login.findViewById(R.id.cb_login_remember_pwd)).setChecked(false);
        assertEquals("登录成功!", logIn(login, PHONE, PWD));
        login = AppHost.start(LoginActivity.class);
        // Logging in with remember unticked must clear the stored password: the field is empty and
        // the box stays unticked on the next start.
        assertEquals("", AppHost.text(login, R.id.et_login_psw));
        assertFalse(((CheckBox) login.findViewById(R.id.cb_login_remember_pwd)).isChecked());
    }

    @Test
    public void wrongPasswordIsRefusedAndRightOneOpensMain() {
        Activity login = AppHost.start(LoginActivity.class);
        // A refused login opens nothing, and the same screen must still accept the right password
        // afterwards.
        assertEquals("手机号或密码错误", logIn(login, PHONE, "654321"));
        assertNull(opened(login));
        assertEquals("登录成功!", logIn(login, PHONE, PWD));
        assertEquals(MainActivity.class.getName(), opened(login));
    }

    @Test
    public void registerWithCodeAndInvitationOpensMainAndCanLogIn() {
        Activity login = AppHost.start(LoginActivity.class);
        AppHost.click(login, R.id.tv_login_register);
        Activity reg = AppHost.next(login);
        AppHost.type(reg, R.id.et_register_phone, NEW_PHONE);
        // Asking for a code makes the store hold one for NEW_PHONE, which lastCode reads back for
        // the code field.
        AppHost.click(reg, R.id.btn_register_verify_code);
        assertEquals("发送成功!", AppHost.toast());
        AppHost.type(reg, R.id.et_register_psw, "abc123");
        AppHost.type(reg, R.id.et_register_verify_code, StubServer.store().lastCode(NEW_PHONE));
        AppHost.type(reg, R.id.et_register_invitation_code, "B2B666");
        AppHost.click(reg, R.id.btn_register_register);
        // After registering, the test checks the title of the dialog that comes up; only its done
        // button leads on to the main screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("好物优选供应链", ((TextView) dialog.findViewById(R.id.tv_dialog_supplier_title)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_supplier_done).performClick();
        AppHost.settle();
        assertEquals(MainActivity.class.getName(), opened(reg));
        // The login screen that opened the registration must be finishing once registration
        // succeeds.
        assertTrue(login.isFinishing());
        // The new account can then log in from a fresh login screen with the password it
        // registered with.
        assertEquals("登录成功!", logIn(AppHost.start(LoginActivity.class), NEW_PHONE, "abc123"));
    }

    @Test
    public void findPasswordSetsANewPassword() {
        Activity login = AppHost.start(LoginActivity.class);
        AppHost.click(login, R.id.tv_login_find_pwd);
        Activity find = AppHost.next(login);
        AppHost.type(find, R.id.et_find_pwd_phone, PHONE);
        AppHost.click(find, R.id.btn_find_pwd_get_verify_code);
        assertEquals("发送成功,请注意查收短信!", AppHost.toast());
        AppHost.type(find, R.id.et_find_pwd_verify_code, StubServer.store().lastCode(PHONE));
        AppHost.click(find, R.id.btn_find_pwd_next);
        assertEquals("验证通过", AppHost.toast());
        Activity reset = AppHost.next(find);
        // A passed code check hands the reset screen a non-empty TOKEN extra.
        assertFalse(reset.getIntent().getStringExtra("TOKEN").isEmpty());
        AppHost.type(reset, R.id.et_reset_pwd_pwd, "newpwd1");
        AppHost.click(reset, R.id.btn_reset_pwd_complete);
        assertEquals("密码已修改,请妥善保管!", AppHost.toast());
        // Passes the reset screen's result back to the find screen, which must then finish.
        AppHost.returnResult(find, reset);
        assertTrue(find.isFinishing());
        // The new password logs in and the old one is refused, so the reset really reached the
        // store.
        assertEquals("登录成功!", logIn(AppHost.start(LoginActivity.class), PHONE, "newpwd1"));
        assertEquals("手机号或密码错误", logIn(AppHost.start(LoginActivity.class), PHONE, PWD));
    }

    @Test
    public void loginRefusesEmptyInput() {
        Activity login = AppHost.start(LoginActivity.class);
        // handled counts the requests the stub has served; an unchanged count afterwards proves
        // the checks ran on the device alone.
        int calls = StubServer.handled();
        assertEquals("请输入手机号", logIn(login, "", PWD));
        assertEquals("请输入密码", logIn(login, PHONE, ""));
        assertEquals(calls, StubServer.handled());
    }

    @Test
    public void registerRefusesEmptyInput() {
        Activity reg = AppHost.start(RegisterActivity.class);
        int calls = StubServer.handled();
        int[] fields = {R.id.et_register_phone, R.id.et_register_psw, R.id.et_register_verify_code, R.id.et_register_invitation_code};
        String[] messages = {"请输入手机号", "请输入密码", "请输入验证码", "请输入邀请码"};
        // Each pass taps register while fields i and above are still empty, expects the message
        // for field i, then fills it with "x". For example, pass 0 has every field empty and gets
        // the phone message; pass 3 has only the invitation code empty.
        for (int i = 0; i < fields.length; i++) {
            AppHost.click(reg, R.id.btn_register_register);
            assertEquals(messages[i], AppHost.toast());
            AppHost.type(reg, fields[i], "x");
        }
        assertEquals(calls, StubServer.handled());
    }

    @Test
    public void findPasswordRefusesEmptyOrMalformedInput() {
        Activity find = AppHost.start(FindPwdActivity.class);
        int calls = StubServer.handled();
        // Getting a code and going on with an empty phone each have their own message.
        AppHost.click(find, R.id.btn_find_pwd_get_verify_code);
        assertEquals("请先输入手机号!", AppHost.toast());
        AppHost.click(find, R.id.btn_find_pwd_next);
        assertEquals("手机号为空!", AppHost.toast());
        // A 10-digit number is refused by the code request's format check; going on with that
        // number then stops at the empty code.
        AppHost.type(find, R.id.et_find_pwd_phone, "1380013800");
        AppHost.click(find, R.id.btn_find_pwd_get_verify_code);
        assertEquals("请输入正确的手机号!", AppHost.toast());
        AppHost.click(find, R.id.btn_find_pwd_next);
        assertEquals("验证码为空!", AppHost.toast());
        assertEquals(calls, StubServer.handled());
    }

    /**
     * The package manager's launch intent for the app, the same one the device's launcher uses.
     */
    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Types phone and password on the login screen, taps log-in and returns the toast shown. */
    private static String logIn(Activity login, String phone, String pwd) {
        AppHost.type(login, R.id.et_login_phone, phone);
        AppHost.type(login, R.id.et_login_psw, pwd);
        AppHost.click(login, R.id.btn_login_login);
        return AppHost.toast();
    }

    /** The class name of the screen {@code from} has opened, or null. */
    private static String opened(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // only later starts; a failed login must leave that queue empty.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
