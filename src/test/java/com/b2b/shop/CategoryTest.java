/*
 * Tests the shop category screens under Robolectric against a reset stub server. Covered are the
 * manager list, adding a category, a category's settings and goods, show/hide, deletion, removing
 * and adding goods, and page style. acc is the demo account's live JSON: tests edit it to set up
 * cases and read it to check what was saved. Lists are compared as text: rows joins each row's
 * visible TextViews with "|", and names collects the manager's name column. settings opens a row
 * by item click, and confirm presses the delete button of the latest dialog.
 */
package com.b2b.shop;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.b2b.R;
import com.b2b.activity.home.goodsmanager.GoodsDetailActivity;
import com.b2b.activity.home.goodsmanager.GoodsManagerActivity;
import com.b2b.activity.home.shopmanager.ShopManagerActivity;
import com.b2b.activity.home.shopmanager.category.CategoryAddActivity;
import com.b2b.activity.home.shopmanager.category.CategoryManagerActivity;
import com.b2b.activity.home.shopmanager.category.CategoryPageActivity;
import com.b2b.activity.home.shopmanager.category.CategorySettingsActivity;
import com.b2b.bean.LoginStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apphost.AppHost;
import stubserver.StubServer;

import static apphost.AppHost.click;
import static apphost.AppHost.text;
import static apphost.AppHost.toast;
import static apphost.AppHost.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Shop categories: list, add, goods in a category, show/hide, delete, add/remove goods, page style. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    /**
     * The stub store's account object: edits to it are seen by the screens' later requests, and
     * the screens' saves show up in it.
     */
    private JSONObject acc;

    @Before
    public void setUp() {
        StubServer.reset();
        acc = StubServer.store().account("13800138000");
        LoginStatus.setToken(StubServer.store().issueToken(acc));
        LoginStatus.setPhone("13800138000");
    }

    private JSONObject category(String id) {
        // Looks the category up by id within acc; deleteCategory expects null once the category is
        // gone.
        return StubServer.store().category(acc, id);
    }

    /** The texts of every row of a list, one row a line. */
    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // getView gets a null convertView, so each row is built afresh from the adapter's current
        // data.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            texts(lv.getAdapter().getView(i, null, lv), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // A view that is not visible is skipped together with everything inside it, so only what
        // the row actually shows is collected.
        if (v.getVisibility() != View.VISIBLE) return;
        // Each visible TextView, including subclasses such as Button and CheckBox, adds its text
        // and a "|", so a row reads like "A|B|" in layout order.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        // Children are visited depth-first in index order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The category names the manager lists. */
    private static String names(Activity m) {
        ListView lv = list(m, R.id.lv_category_manager);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Only the name view of each row is read, so the result reads like "A;B;" with a
            // trailing separator.
            sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_category_manager_item_name)).getText()).append(';');
        }
        return sb.toString();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private CategoryManagerActivity manager() {
        return AppHost.start(CategoryManagerActivity.class);
    }

    /** Opens the settings of the category at this row of the manager's list. */
    private CategorySettingsActivity settings(CategoryManagerActivity m, int row) {
        ListView lv = list(m, R.id.lv_category_manager);
        // The row's view, position and id are all passed, so the list's item click listener
        // receives them as if from a real tap.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        // The cast fails if the click opened any other screen.
        return (CategorySettingsActivity) AppHost.next(m);
    }

    private static String goods(CategorySettingsActivity s) {
        return rows(list(s, R.id.lv_category_settigns));
    }

    /** Confirms the delete dialog the screen has just shown. */
    private static Dialog confirm() {
        // getLatestDialog is the last dialog shown, so confirm must directly follow the click that
        // opened it.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_dialog_confirm_delete_done).performClick();
        // settle runs before returning, as the tests do wherever a click starts work that must
        // finish before they check toasts or lists.
        AppHost.settle();
        return d;
    }

    @Test
    public void viewCategoriesFromShopManager() {
        ShopManagerActivity sm = AppHost.start(ShopManagerActivity.class);
        click(sm, R.id.layout_shop_manager_category);
        Activity m = AppHost.next(sm);
        // The demo account starts with these two categories in this order.
        assertEquals("当季热卖;家居好物;", names(m));
    }

    @Test
    public void noCategoriesShowsMessageAndEmptyList() {
        // Clearing the account's categories array before the manager opens makes the server answer
        // with none.
        acc.getJSONArray("categories").clear();
        CategoryManagerActivity m = manager();
        assertEquals("暂无分类信息", toast());
        assertEquals(0, list(m, R.id.lv_category_manager).getAdapter().getCount());
    }

    @Test
    public void addCategory() {
        CategoryManagerActivity m = manager();
        click(m, R.id.iv_category_manager_add);
        Activity add = AppHost.next(m);
        assertTrue(add instanceof CategoryAddActivity);
        type(add, R.id.et_add_category, "新品上架");
        click(add, R.id.btn_add_category);
        assertEquals("添加成功", toast());
        assertTrue(add.isFinishing());
        // The finished add screen's result is fed to the manager by hand, matched by the intent
        // the add screen was started with.
        shadowOf(m).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ListView lv = list(m, R.id.lv_category_manager);
        assertEquals(lv.getAdapter().getCount(), lv.getCount()); // the list is told of the emptying at once
        // Only after settle does the reloaded list hold the new category.
        AppHost.settle();
        assertEquals("当季热卖;家居好物;新品上架;", names(m));
        // Index 2 is the third entry, so the stub saved the new category after the two existing
        // ones.
        assertEquals("新品上架", acc.getJSONArray("categories").getJSONObject(2).getString("name"));
    }

    @Test
    public void addCategoryNeedsName() {
        CategoryManagerActivity m = manager();
        click(m, R.id.iv_category_manager_add);
        Activity add = AppHost.next(m);
        int calls = StubServer.handled();
        click(add, R.id.btn_add_category);
        // With an empty name the screen refuses locally: no request is handled and the add screen
        // stays open.
        assertEquals("请输入文本", toast());
        assertEquals(calls, StubServer.handled());
        assertFalse(add.isFinishing());
    }

    @Test
    public void viewGoodsOfCategory() {
        CategorySettingsActivity s = settings(manager(), 0);
        // The first category holds two goods; each line is a name, a price, a commission and three
        // numbers, in row order.
        assertEquals("有机绿茶礼盒|￥128.00|佣金：￥20.00|356|500|12|\n保温不锈钢水杯|￥59.90|佣金：￥9.50|890|1200|25|\n", goods(s));
    }

    @Test
    public void hideCategory() {
        CategorySettingsActivity s = settings(manager(), 0);
        assertEquals("显示该分类", text(s, R.id.tv_category_settings_switch));
        CheckBox box = (CheckBox) s.findViewById(R.id.cb_category_settings_switch);
        // The label and the unchecked box give the starting state, and one click changes both the
        // label and the stored flag.
        assertFalse(box.isChecked());
        box.performClick();
        AppHost.settle();
        assertEquals("隐藏该分类", text(s, R.id.tv_category_settings_switch));
        // Row 0 is the category with id "1", and after the click its is_appear is stored as "0".
        assertEquals("0", category("1").getString("is_appear"));
    }

    @Test
    public void deleteCategory() {
        CategoryManagerActivity m = manager();
        CategorySettingsActivity s = settings(m, 0);
        click(s, R.id.tv_category_settings_delete);
        confirm();
        assertEquals("删除成功", toast());
        assertTrue(s.isFinishing());
        // returnResult hands the finished settings screen's result to the manager, which then
        // lists only the remaining category.
        AppHost.returnResult(m, s);
        assertEquals("家居好物;", names(m));
        assertNull(category("1"));
    }

    @Test
    public void removeGoodsFromCategory() {
        CategorySettingsActivity s = settings(manager(), 0);
        ListView lv = list(s, R.id.lv_category_settigns);
        // Clicking the delete icon on a freshly built view of row 0 opens the confirm dialog.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_category_settings_item_goods_delete).performClick();
        Dialog d = confirm();
        assertEquals("删除成功", toast());
        // confirm checked that the dialog was showing, and it is closed once the delete succeeds.
        assertFalse(d.isShowing());
        assertEquals("保温不锈钢水杯|￥59.90|佣金：￥9.50|890|1200|25|\n", goods(s));
        // Only "1003" stays in the category's products, so the goods in the first row was taken
        // out.
        assertEquals(JSONArray.parseArray("[\"1003\"]"), category("1").getJSONArray("products"));
    }

    @Test
    public void goodsRemovedOneAfterTheOtherLeaveTheRest() {
        // Appending "1002" gives the first category three goods, with "1002" in the last row.
        category("1").getJSONArray("products").add("1002");
        CategorySettingsActivity s = settings(manager(), 0);
        ListView lv = list(s, R.id.lv_category_settigns);
        for (int row = 0; row < 2; row++) { // the second before the first is answered
            lv.getAdapter().getView(row, null, lv).findViewById(R.id.iv_category_settings_item_goods_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm_delete_done).performClick();
        }
        // Both confirms are pressed before settle, so the two removals are pending together;
        // exactly the first two rows must go, leaving "1002".
        AppHost.settle();
        assertEquals(JSONArray.parseArray("[\"1002\"]"), category("1").getJSONArray("products"));
        assertEquals("纯棉四件套|￥299.00|佣金：￥45.00|120|80|3|\n", goods(s));
    }

    @Test
    public void goodsRemovedBySupplierCannotBeTakenOut() {
        // In the second category, the second row's goods carries an extra leading text that the
        // first row lacks.
        CategorySettingsActivity s = settings(manager(), 1);
        assertEquals("纯棉四件套|￥299.00|佣金：￥45.00|120|80|3|\n已下架|陶瓷马克杯|￥45.00|佣金：￥8.00|15|0|2|\n", goods(s));
        ListView lv = list(s, R.id.lv_category_settigns);
        View del = lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_category_settings_item_goods_delete);
        AppHost.settle(); // the row's picture
        // The count is taken after settle, so loading the row's picture is not counted as a delete
        // request.
        int calls = StubServer.handled();
        del.performClick();
        Dialog d = confirm();
        // For this goods the dialog stays open after confirm, no request is handled, and "1006"
        // stays in the category.
        assertTrue(d.isShowing());
        assertEquals(calls, StubServer.handled());
        assertTrue(category("2").getJSONArray("products").contains("1006"));
    }

    @Test
    public void addGoodsToCategory() {
        CategoryManagerActivity m = manager();
        CategorySettingsActivity s = settings(m, 1);
        click(s, R.id.iv_category_settings_add);
        GoodsManagerActivity gm = (GoodsManagerActivity) AppHost.next(s);
        // Opened from a category, the goods list hides its add-goods header button.
        assertEquals(View.GONE, gm.findViewById(R.id.tv_head_add_goods).getVisibility());
        ListView lv = list(gm, R.id.lv_goods_manager);
        String[] lines = rows(lv).split("\n");
        int row = 0;
        while (!lines[row].contains("有机绿茶礼盒")) row++;
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        GoodsDetailActivity detail = (GoodsDetailActivity) AppHost.next(gm);
        assertEquals("加入分类", text(detail, R.id.tv_goods_detail_buy));
        click(detail, R.id.tv_goods_detail_buy);
        // The toast names the category the goods joined.
        assertEquals("已加入分类「家居好物」", toast());
        assertEquals("已分类", text(detail, R.id.tv_goods_detail_buy));
        assertTrue(category("2").getJSONArray("products").contains("1001"));
        // The settings screen is resumed by hand, as on return from the goods screens, and its
        // list is checked after settle; the list text is the assertion message.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(s);
        AppHost.settle();
        assertTrue(goods(s), goods(s).contains("有机绿茶礼盒"));
    }

    @Test
    public void choosePageStyle() {
        CategorySettingsActivity s = settings(manager(), 0);
        click(s, R.id.tv_category_settings_page_settings);
        CategoryPageActivity page = (CategoryPageActivity) AppHost.next(s);
        // drawn gives the resource id the ImageView's drawable was made from, so a selection is
        // read from which mipmap is shown.
        assertEquals(R.mipmap.category_page_select_yes, drawn(page, R.id.iv_category_page_check_one));
        click(page, R.id.layout_category_page_check_three);
        assertEquals(R.mipmap.category_page_select_no, drawn(page, R.id.iv_category_page_check_one));
        assertEquals(R.mipmap.category_page_select_yes, drawn(page, R.id.iv_category_page_check_three));
        click(page, R.id.iv_back);
        // onDestroy is called by hand after back, and the stored style_id is checked only after
        // that and settle.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(page);
        AppHost.settle();
        assertEquals("3", category("1").getString("style_id"));
        AppHost.returnResult(s, page);
        click(s, R.id.tv_category_settings_page_settings);
        page = (CategoryPageActivity) AppHost.next(s);
        // Reopening the page from the settings screen shows option three selected, matching the
        // stored style_id of "3".
        assertEquals(R.mipmap.category_page_select_yes, drawn(page, R.id.iv_category_page_check_three));
    }

    private static int drawn(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
