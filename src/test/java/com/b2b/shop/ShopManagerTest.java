/*
 * Tests the shop management screen and its edit screens under Robolectric against a reset stub
 * server. acc is the live stub account, which tests both seed and read back. open starts the shop
 * screen with the preview and storeImg extras built from acc. edit runs one text edit from the row
 * click through saving to returning the result. Input checks compare StubServer.handled before and
 * after to show that a refusal sent no request. The avatar test plays the gallery and crop by
 * feeding results for request codes 160 and 162, then decodes the uploaded bytes from the store.
 */
package com.b2b.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.b2b.R;
import com.b2b.activity.home.common.WebActivity;
import com.b2b.activity.home.shopmanager.EditPhoneActivity;
import com.b2b.activity.home.shopmanager.EditShopActivity;
import com.b2b.activity.home.shopmanager.ShopManagerActivity;
import com.b2b.bean.LoginStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import apphost.AppHost;
import stubserver.Store;
import stubserver.StubServer;

import static apphost.AppHost.click;
import static apphost.AppHost.text;
import static apphost.AppHost.toast;
import static apphost.AppHost.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Shop management: info, avatar, name/domain/WeChat edits, contact phone, preview. */
@RunWith(RobolectricTestRunner.class)
public class ShopManagerTest {
    private static final String PHONE = "13800138000";
    /**
     * The stub store's account object, read by the screens and changed by their saves.
     */
    private JSONObject acc;

    @Before
    public void setUp() {
        StubServer.reset();
        acc = StubServer.store().account(PHONE);
        LoginStatus.setToken(StubServer.store().issueToken(acc));
        LoginStatus.setPhone(PHONE);
    }

    /** The shop screen as HomeFragment opens it. */
    private ShopManagerActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShopManagerActivity.class);
        // The preview extra is the stub's DOMAIN_SUFFIX followed by the account's preview value.
        i.putExtra("preview", Store.DOMAIN_SUFFIX + acc.getString("preview"));
        i.putExtra("storeImg", acc.getString("store_img"));
        return AppHost.start(i);
    }

    @Test
    public void showsShopInfoFromStore() {
        ShopManagerActivity sm = open();
        assertEquals("小美的好物店", text(sm, R.id.tv_shop_manager_name));
        // The phone is masked to its first three and last four digits, so 13800138000 shows as
        // 138****8000.
        assertEquals("138****8000", text(sm, R.id.tv_shop_manager_phone));
        assertEquals("demo.m.shop.example", text(sm, R.id.tv_shop_manager_domain));
        assertEquals("xiaomei_shop", text(sm, R.id.tv_shop_manager_wechat));
        assertEquals("2", text(sm, R.id.tv_shop_manager_category_num));
        // With an empty tel the phone line is blank rather than a mask; a new screen is opened so
        // it reads the changed account.
        acc.put("tel", "");
        assertEquals("", text(open(), R.id.tv_shop_manager_phone));
    }

    /** Opens an edit row, types the value, saves, hands the result back; returns the shop screen. */
    private ShopManagerActivity edit(int row, String shown, String value) {
        ShopManagerActivity sm = open();
        click(sm, row);
        Activity edit = AppHost.next(sm);
        assertTrue(edit instanceof EditShopActivity);
        // The edit field starts with the current value, which the caller passes as shown.
        assertEquals(shown, text(edit, R.id.et_edit_shop));
        type(edit, R.id.et_edit_shop, value);
        click(edit, R.id.btn_edit_shop_confirm);
        assertEquals("修改成功", toast());
        assertTrue(edit.isFinishing());
        // returnResult passes the edit screen's result back, and the returned shop screen is
        // expected to show the new value.
        AppHost.returnResult(sm, edit);
        return sm;
    }

    @Test
    public void editShopName() {
        ShopManagerActivity sm = edit(R.id.layout_shop_manager_name, "小美的好物店", "小美优选");
        assertEquals("小美优选", acc.getString("store_name"));
        assertEquals("小美优选", text(sm, R.id.tv_shop_manager_name));
    }

    @Test
    public void editDomain() {
        ShopManagerActivity sm = edit(R.id.layout_shop_manager_domain, "demo", "xiaomei");
        assertEquals("xiaomei", acc.getString("domain"));
        // Only the prefix is stored, and the screen shows it followed by ".m.shop.example".
        assertEquals("xiaomei.m.shop.example", text(sm, R.id.tv_shop_manager_domain));
    }

    @Test
    public void editWeChatId() {
        ShopManagerActivity sm = edit(R.id.layout_shop_manager_wechat, "xiaomei_shop", "xm_2024");
        assertEquals("xm_2024", acc.getString("weixin_no"));
        assertEquals("xm_2024", text(sm, R.id.tv_shop_manager_wechat));
    }

    @Test
    public void editShopInputChecks() {
        int[] rows = {R.id.layout_shop_manager_name, R.id.layout_shop_manager_domain, R.id.layout_shop_manager_wechat};
        String[] msgs = {"请输入店铺名", "请输入个性域名", "请输入微信号"};
        ShopManagerActivity sm = open();
        // The same shop screen opens each edit in turn, and each row's refusal message is matched
        // by index.
        for (int i = 0; i < rows.length; i++) {
            click(sm, rows[i]);
            Activity edit = AppHost.next(sm);
            // The clear button empties the prefilled field, so confirm meets an empty input.
            click(edit, R.id.iv_edit_shop_clear);
            int calls = StubServer.handled();
            click(edit, R.id.btn_edit_shop_confirm);
            assertEquals(msgs[i], toast());
            assertEquals(calls, StubServer.handled());
            assertFalse(edit.isFinishing());
        }
    }

    private EditPhoneActivity openPhone() {
        ShopManagerActivity sm = open();
        click(sm, R.id.layout_shop_manager_phone);
        return (EditPhoneActivity) AppHost.next(sm);
    }

    @Test
    public void changeContactPhoneWithSmsCode() {
        EditPhoneActivity ep = openPhone();
        assertEquals("138****8000", text(ep, R.id.tv_edit_phone_default));
        // The field is cleared before typing, so the typed number is the whole input.
        click(ep, R.id.iv_edit_shop_phone_clear);
        type(ep, R.id.et_edit_shop_phone, "13911112222");
        click(ep, R.id.btn_edit_shop_phone_get_verify_code);
        assertEquals("验证码已发送,请注意查收", toast());
        // The stub store records the last code sent to each number; reading it back lets the test
        // enter it as a user would.
        String code = StubServer.store().lastCode("13911112222");
        assertNotNull(code);
        type(ep, R.id.et_edit_shop_phone_verify_code, code);
        click(ep, R.id.btn_edit_shop_phone_confirm);
        assertEquals("修改成功", toast());
        assertTrue(ep.isFinishing());
        assertEquals("13911112222", acc.getString("tel"));
        // A freshly opened shop screen shows the new number, masked the same way.
        assertEquals("139****2222", text(open(), R.id.tv_shop_manager_phone));
    }

    @Test
    public void editPhoneInputChecks() {
        EditPhoneActivity ep = openPhone();
        int calls = StubServer.handled();
        click(ep, R.id.btn_edit_shop_phone_get_verify_code); // the masked number shown is no input
        assertEquals("请输入手机号", toast());
        click(ep, R.id.iv_edit_shop_phone_clear);
        click(ep, R.id.btn_edit_shop_phone_get_verify_code);
        assertEquals("请输入手机号", toast());
        // Ten digits fail the format check with a message that differs from the empty case.
        type(ep, R.id.et_edit_shop_phone, "1391111222");
        click(ep, R.id.btn_edit_shop_phone_get_verify_code);
        assertEquals("请输入正确的手机号", toast());
        // Confirm with no code is refused with its own message.
        click(ep, R.id.btn_edit_shop_phone_confirm);
        assertEquals("请输入验证码", toast());
        assertEquals(calls, StubServer.handled());
        // No code was ever sent to the ten-digit number, so lastCode gives null.
        assertNull(StubServer.store().lastCode("1391111222"));
    }

    @Test
    public void changeAvatarFromGalleryUploadsNewLogo() throws Exception {
        ShopManagerActivity sm = open();
        click(sm, R.id.layout_shop_manager_head);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置头像", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(0); // 相册获取
        ShadowActivity.IntentForResult pick = shadowOf(sm).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is started with request code 160; the crop below uses 162, and receiveResult
        // matches each result to its request by intent.
        assertEquals(160, pick.requestCode);

        // the gallery hands back a picture made here
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 40, 40));
        // The picture is written as a PNG into the app cache, so the returned Uri points at real
        // bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Returning that file's Uri as the pick result makes the screen start a crop of the same
        // Uri.
        shadowOf(sm).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadowOf(sm).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(file), crop.intent.getData());
        assertEquals(162, crop.requestCode);

        // the crop hands back the cut bitmap in "data"
        Bitmap cropped = Bitmap.createBitmap(picture, 50, 0, 150, 150);
        shadowOf(sm).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        AppHost.settle();
        assertEquals("上传成功", toast());
        String logo = acc.getString("store_img");
        // The new logo URL points into the stub upload area, and uploaded returns the bytes stored
        // under it.
        assertTrue(logo, logo.startsWith("http://upload.shop.example/uploads/"));
        byte[] up = StubServer.store().uploaded(logo);
        Bitmap got = BitmapFactory.decodeByteArray(up, 0, up.length);
        assertEquals(150, got.getWidth());
        int px = got.getPixel(75, 75); // the picked red, through JPEG
        // The bounds allow for lossy compression while still requiring red, as with the 200, 40,
        // 40 drawn.
        assertTrue(Color.red(px) > 180 && Color.green(px) < 60 && Color.blue(px) < 60);

        // back to home with the new logo
        sm.onBackPressed();
        // On back the screen's result carries the cropped bitmap under head_bmp, and sameAs
        // compares size and pixels.
        Bitmap back = shadowOf(sm).getResultIntent().getParcelableExtra("head_bmp");
        assertTrue(cropped.sameAs(back));
    }

    @Test
    public void previewOpensShopPage() {
        ShopManagerActivity sm = open();
        click(sm, R.id.btn_shop_manager_preview);
        Activity web = AppHost.next(sm);
        assertTrue(web instanceof WebActivity);
        WebView wv = (WebView) web.findViewById(R.id.wv_web_content);
        // The preview URL is the http page of the shop's domain, demo plus the suffix, under
        // mshop/index.
        assertEquals("http://demo.m.shop.example/mshop/index", shadowOf(wv).getLastLoadedUrl());
        // The web screen opened for a preview shows its share button.
        assertEquals(View.VISIBLE, web.findViewById(R.id.tv_web_share).getVisibility());
    }
}
