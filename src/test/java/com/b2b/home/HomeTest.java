/*
 * Robolectric tests of the home dashboard, the version upgrade dialog, the shop and invite share
 * screens, the QR pages and the statistics screen, all run against the StubServer store. Before
 * each test, login resets the server, signs in one account and clears WXApiImpl.lastReq, so tests
 * can tell whether anything went to WeChat. Tests change Store fields (orders, version,
 * forceUpdate, downloadUrl) before starting MainActivity or before calling refresh. They then
 * check texts, dialogs, toasts and started intents. The order helper finds a seeded order to edit,
 * figures joins several texts, and qrText waits for a QR bitmap and decodes it with ZXing.
 */
package com.b2b.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.b2b.R;
import com.b2b.activity.MainActivity;
import com.b2b.activity.home.analysis.AnalysisActivity;
import com.b2b.activity.home.common.WebActivity;
import com.b2b.activity.home.share.QrActivity;
import com.b2b.activity.home.share.QrInviteActivity;
import com.b2b.activity.home.share.ShopShareActivity;
import com.b2b.activity.home.share.SoftwareShareActivity;
import com.b2b.activity.login.LoginActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.view.launch.UpgradeDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import apphost.AppHost;
import stubserver.Store;
import stubserver.StubServer;

import static apphost.AppHost.click;
import static apphost.AppHost.next;
import static apphost.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The shop page URL that the preview, the shop share and the shop QR code are all expected to
     * carry.
     */
    private static final String SHOP = "http://demo.m.shop.example/mshop/index";
    /**
     * Taken when the test object is built, which is before login resets the server.
     */
    private final Store st = StubServer.store();

    @Before
    public void login() {
        StubServer.reset();
        LoginStatus.setToken(st.issueToken(st.account("13800138000")));
        LoginStatus.setPhone("13800138000");
        // lastReq is static and would otherwise keep a request from an earlier test.
        WXApiImpl.lastReq = null;
    }

    /** Today's figures and the order badges; pull-to-refresh shows the store's change. */
    @Test
    public void dashboardShowsTodayAndRefreshes() {
        Activity main = AppHost.start(MainActivity.class);
        assertEquals("小美的好物店", text(main, R.id.tv_home_shop_name));
        // Income, visitors, orders and turnover, joined by figures with single spaces.
        assertEquals("39.00 5 2 551.80", figures(main, R.id.tv_home_today_income, R.id.tv_home_today_visitor,
                R.id.tv_home_today_order, R.id.tv_home_today_turnover));
        assertEquals("1 1 1 1", figures(main, R.id.tv_home_to_pay_num, R.id.tv_home_to_receive_num,
                R.id.tv_home_to_confirm_num, R.id.tv_home_to_refund_num));
        assertNull(ShadowDialog.getLatestDialog()); // same version: no upgrade offered

        // Moving this order to "inbound" raises the to-receive badge from 1 to 2 and takes the
        // to-confirm badge to zero, which hides it.
        order("B2B20240003").put("status", "inbound");
        refresh(main);
        assertEquals("2", text(main, R.id.tv_home_to_receive_num));
        assertEquals(View.GONE, main.findViewById(R.id.tv_home_to_confirm_num).getVisibility());
    }

    /** A newer version on the server is offered on refresh; upgrade downloads the APK and starts its install. */
    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        Activity main = AppHost.start(MainActivity.class);
        // The server now reports a newer version, so refresh shows the upgrade dialog. Cancel
        // stays visible because the upgrade is not forced.
        st.version = "1.0.1";
        st.versionInfo = "1. 新增数据统计";
        refresh(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog && dialog.isShowing());
        assertEquals("1. 新增数据统计", ((TextView) dialog.findViewById(R.id.tv_dialog_upgrade_version_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_dialog_upgrade_version_cancel).getVisibility());

        dialog.findViewById(R.id.btn_dialog_upgrade_version_done).performClick();
        // settle lets the download finish before the install intent is read.
        AppHost.settle();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        assertEquals(4096, apk.length);
        // The saved file is the 4096-byte APK, which starts with the ZIP signature.
        assertArrayEquals(new byte[]{'P', 'K', 3, 4}, Arrays.copyOf(apk, 4));
    }

    /** Home branches: a zero to-pay badge keeps its place, a forced upgrade can't be skipped, a failed download is told, an expired session logs out. */
    @Test
    public void homeBranches() {
        // Finishing the only to-pay order leaves that count at zero. Its badge becomes INVISIBLE
        // rather than GONE.
        order("B2B20240001").put("status", "finished");
        st.version = "2.0";
        // A forced update hides cancel, and back on the dialog finishes MainActivity.
        st.forceUpdate = true;
        // The download from this URL fails, and the dialog reports it with a toast.
        st.downloadUrl = "http://portal.shop.example/download/b2b.bin";
        Activity main = AppHost.start(MainActivity.class);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_home_to_pay_num).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_upgrade_version_cancel).getVisibility());
        dialog.findViewById(R.id.btn_dialog_upgrade_version_done).performClick();
        AppHost.settle();
        assertEquals("下载失败,请检查网络!", AppHost.toast());
        dialog.onBackPressed();
        assertTrue(main.isFinishing());

        // A fresh start with an expired token toasts and starts LoginActivity.
        LoginStatus.setToken("expired");
        main = AppHost.start(MainActivity.class);
        assertEquals("登录已过期,请重新登录", AppHost.toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The preview opens the shop page, which offers the shop share. */
    @Test
    public void previewOpensShopPageWithShare() {
        Activity main = AppHost.start(MainActivity.class);
        // The id is spelled as the layout declares it.
        click(main, R.id.tv_home_priview);
        Activity web = next(main);
        assertTrue(web instanceof WebActivity);
        assertEquals(SHOP, shadowOf((WebView) web.findViewById(R.id.wv_web_content)).getLastLoadedUrl());
        // The web page's share button opens the shop share with the same URL.
        click(web, R.id.tv_web_share);
        Activity sheet = next(web);
        assertTrue(sheet instanceof ShopShareActivity);
        assertEquals(SHOP, sheet.getIntent().getStringExtra("SHARE_URL"));
    }

    /** The shop goes to WeChat with its link and title; the QR page shows the link's code. */
    @Test
    public void shareShopToWechatAndQr() throws Exception {
        // Installing a package under WeChat's package name lets the SDK treat the client as
        // present.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WXApiImpl.WX_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Activity main = AppHost.start(MainActivity.class);
        click(main, R.id.tv_home_share);
        Activity sheet = next(main);
        click(sheet, R.id.tv_shop_share_wechat_friends);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiImpl.lastReq;
        assertEquals(SHOP, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("我开了一家微店，快来逛逛吧！", req.message.title);
        // The friends button sends with scene 0, and the sheet closes once the request is sent.
        assertEquals(0, req.scene);
        assertTrue(sheet.isFinishing());

        click(main, R.id.tv_home_share);
        sheet = next(main);
        click(sheet, R.id.tv_shop_share_qr);
        Activity qr = next(sheet);
        assertTrue(qr instanceof QrActivity);
        // The QR code is read back from the bitmap and must decode to the shop URL.
        assertEquals(SHOP, qrText(qr, R.id.tv_qr_share_qr));
    }

    /** Share sheet: a missing client is named and nothing is sent. */
    @Test
    public void shareSheetWithoutClients() {
        Activity main = AppHost.start(MainActivity.class);
        click(main, R.id.tv_home_share);
        Activity sheet = next(main);
        // No QQ, Weibo or WeChat package is installed here, so each button only toasts. Nothing
        // reaches lastReq and the sheet stays open.
        click(sheet, R.id.tv_shop_share_qq);
        assertEquals("QQ客户端未安装，请确认", AppHost.toast());
        click(sheet, R.id.tv_shop_share_sina);
        assertEquals("新浪微博客户端未安装，请确认", AppHost.toast());
        click(sheet, R.id.tv_shop_share_wechat);
        assertEquals("微信客户端未安装或版本过低，请确认", AppHost.toast());
        assertNull(WXApiImpl.lastReq);
        assertFalse(sheet.isFinishing());
    }

    /** Statistics show the store's figures of today. */
    @Test
    public void statisticsShowStoreFigures() {
        // Moving this order to "inbound" gives the to-receive and refund counts 2 and 0 on the
        // statistics screen.
        order("B2B20240004").put("status", "inbound");
        Activity main = AppHost.start(MainActivity.class);
        click(main, R.id.tv_home_statistics_manager);
        Activity stats = next(main);
        assertTrue(stats instanceof AnalysisActivity);
        assertEquals("39.00 5 2 551.80", figures(stats, R.id.tv_analysis_today_income, R.id.tv_analysis_today_visitor,
                R.id.tv_analysis_today_order, R.id.tv_analysis_today_turnover));
        assertEquals("1 2 1 0", figures(stats, R.id.tv_analysis_to_pay_num, R.id.tv_analysis_to_receive_num,
                R.id.tv_analysis_to_confirm_num, R.id.tv_analysis_to_refund_num));
    }

    /** Invite: rules page, link share, QR invite of the download link, and saving it. */
    @Test
    public void inviteByLinkAndQr() throws Exception {
        Activity main = AppHost.start(MainActivity.class);
        click(main, R.id.tv_home_plus);
        Activity invite = next(main);
        // The loading dialog is dismissed once the invite data has arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // loading done
        click(invite, R.id.tv_software_share_head_right);
        Activity rules = next(invite);
        assertEquals("http://portal.shop.example/api/v1/about/policy",
                shadowOf((WebView) rules.findViewById(R.id.wv_web_content)).getLastLoadedUrl());
        // The rules page hides the web share button.
        assertEquals(View.GONE, rules.findViewById(R.id.tv_web_share).getVisibility());

        click(invite, R.id.layout_software_share_link);
        Activity sheet = next(invite);
        assertEquals(st.downloadUrl, sheet.getIntent().getStringExtra("SHARE_URL"));
        // The link share carries the download URL, and its summary adds the invite code in front
        // of it.
        assertEquals("邀请码DEMO66，下载地址" + st.downloadUrl, sheet.getIntent().getStringExtra("SHARE_SUMMARY"));

        click(invite, R.id.layout_software_share_qr);
        Activity qr = next(invite);
        assertTrue(qr instanceof QrInviteActivity);
        assertEquals(st.downloadUrl, qrText(qr, R.id.tv_qr_invite_share_qr));
        click(qr, R.id.tv_qr_invite_share_download);
        assertEquals("下载成功", AppHost.toast());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "b2b");
        // Saving the invite QR writes one file into the pictures folder under "b2b".
        assertEquals(1, saved.list().length);
    }

    /** Invite branches: before its data only the rules open; a code that could not be made is neither sent nor saved, and nothing stops. */
    @Test
    public void inviteBranches() {
        Activity main = AppHost.start(MainActivity.class);
        click(main, R.id.tv_home_plus);
        // MainActivity's intent is kept so the invite screen can be built by hand while the server
        // is down.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity invite;
        StubServer.stop();
        try {
            invite = Robolectric.buildActivity(SoftwareShareActivity.class, intent).setup().get();
            AppHost.settle();
        } finally {
            StubServer.start();
        }
        // Without its data, the link and QR buttons start nothing. Only the rules page still
        // opens.
        click(invite, R.id.layout_software_share_link);
        click(invite, R.id.layout_software_share_qr);
        assertNull(shadowOf(invite).getNextStartedActivity());
        click(invite, R.id.tv_software_share_head_right);
        assertTrue(next(invite) instanceof WebActivity);

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WXApiImpl.WX_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // With an empty download URL no QR code is made. WeChat is installed, yet no request is
        // sent and saving shows no toast.
        st.downloadUrl = "";
        click(main, R.id.tv_home_plus);
        invite = next(main);
        click(invite, R.id.layout_software_share_qr);
        Activity qr = next(invite);
        click(qr, R.id.tv_qr_invite_share_wechat_friends);
        assertNull(WXApiImpl.lastReq);
        int toasts = ShadowToast.shownToastCount();
        click(qr, R.id.tv_qr_invite_share_download);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * Finds the account's order by invoiceid so a test can change its status. A missing id fails
     * with an AssertionError naming it.
     */
    private JSONObject order(String invoiceId) {
        for (Object o : st.account("13800138000").getJSONArray("orders")) {
            if (((JSONObject) o).getString("invoiceid").equals(invoiceId)) return (JSONObject) o;
        }
        throw new AssertionError(invoiceId);
    }

    private static String figures(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        // A space goes in front of every text except the first.
        for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(text(a, id));
        return sb.toString();
    }

    /** Pull-to-refresh on the home screen. */
    private static void refresh(Activity main) {
        ((SwipeRefreshLayout.OnRefreshListener) main.getFragmentManager().findFragmentById(R.id.fl_main_content)).onRefresh();
        // settle lets the refresh requests finish before the views are read.
        AppHost.settle();
    }

    /** Reads the QR code the screen shows, once its worker has made it. */
    private static String qrText(Activity a, int id) throws Exception {
        ImageView iv = (ImageView) a.findViewById(id);
        // The QR bitmap is made off the main thread, so this waits up to 40 settles for the
        // drawable to appear.
        for (int i = 0; i < 40 && iv.getDrawable() == null; i++) AppHost.settle();
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // ZXing reads the ARGB pixels as luminance and decodes them, throwing if no QR code is
        // found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }
}
