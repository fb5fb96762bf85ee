/*
 * Robolectric UI tests that drive the goods screens through AppHost against the in-process
 * StubServer. Those screens are my goods list, the supplier catalogue grid, search history, the
 * goods share sheet and the product detail. Before each test, login resets the server and signs in
 * as PHONE. Each test then opens screens by clicking from MainActivity and checks both the views
 * and what the Store recorded, such as share counts, flags and goods entries. A click that starts
 * a screen must be followed by AppHost.next to get that screen. A finished child screen must be
 * passed to AppHost.returnResult so its result reaches the caller, which then reloads. The helpers
 * read row texts, tap rows after scrolling them into view, run a search through the history
 * screen, and make slow finger drags that reach a list's end.
 */
package com.b2b.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.b2b.R;
import com.b2b.activity.MainActivity;
import com.b2b.activity.home.goodsmanager.GoodsDetailImagesActivity;
import com.b2b.activity.home.goodsmanager.GoodsManagerActivity;
import com.b2b.activity.home.share.QrActivity;
import com.b2b.activity.home.share.ShopShareActivity;
import com.b2b.activity.login.LoginActivity;
import com.b2b.bean.LoginStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;
import stubserver.Store;
import stubserver.StubServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    /**
     * Every test signs in as this account, and the store lookups that follow (account, goodsEntry)
     * use the same number.
     */
    private static final String PHONE = "13800138000";
    /**
     * Set in login after the reset, so tests can seed products or inspect the goods, flags and
     * counts the screens changed.
     */
    private Store st;

    @Before
    public void login() {
        // The reset comes before store() is read, so st points at the store in use for this test.
        StubServer.reset();
        st = StubServer.store();
        // The token is issued by the store for this account, so the screens' requests are
        // accepted. detailErrorsAndAlreadySold later swaps in "expired" to reach the logged-out
        // path.
        LoginStatus.setToken(st.issueToken(st.account(PHONE)));
        LoginStatus.setPhone(PHONE);
    }

    /** Home, then the screen one of its entries opens. */
    private static Activity fromHome(int id) {
        return open(AppHost.start(MainActivity.class), id);
    }

    /**
     * The click starts the screen and next returns it. Tests assert null here when a click should
     * start nothing.
     */
    private static Activity open(Activity a, int id) {
        AppHost.click(a, id);
        return AppHost.next(a);
    }

    /** The texts of one view (0: the row itself) in every row the list shows. */
    private static List<String> rows(Activity a, int list, int id) {
        // Casting to AbsListView lets the same helper read the goods ListView and the catalogue
        // GridView.
        AbsListView lv = (AbsListView) a.findViewById(list);
        List<String> out = new ArrayList<String>();
        // Only laid-out children are read, so rows scrolled out of view are missing. The sort
        // tests rely on this when a fourth goods appears only after a sort.
        for (int i = 0; i < lv.getChildCount(); i++) {
            // An id of 0 reads the row view itself, which the search history rows use.
            View v = id == 0 ? lv.getChildAt(i) : lv.getChildAt(i).findViewById(id);
            // Views that are not TextViews are skipped, so a wrong id gives an empty list rather
            // than an error.
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static List<String> goods(Activity gm) {
        return rows(gm, R.id.lv_goods_manager, R.id.tv_goods_manager_list_goods_name);
    }

    /** Taps the row at position (scrolled into view first) and opens the screen it starts, if any. */
    private static Activity tap(Activity a, int list, int position) {
        AbsListView lv = (AbsListView) a.findViewById(list);
        // setSelection brings the position among the laid-out children, and settle lets layout run
        // before getChildAt looks it up.
        lv.setSelection(position);
        AppHost.settle();
        // The child index is relative to the first visible row. For example, position 10 with
        // first visible position 7 is child 3. The position doubles as the item id.
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
        AppHost.settle();
        // Gives null when the tap starts no screen, for example for goods the server refuses.
        return AppHost.next(a);
    }

    /** Searches from the screen's search bar (SearchHistoryActivity) and hands the words back. */
    private static void search(Activity a, String words) {
        // The search bar opens the history screen. After typing and pressing search, returnResult
        // passes that screen's result back so the caller reloads with the words.
        Activity sh = open(a, R.id.tv_head_search_goods);
        AppHost.type(sh, R.id.et_search_history_search, words);
        AppHost.click(sh, R.id.tv_search_goods_search);
        AppHost.returnResult(a, sh);
    }

    /** Scrolls the list to its end and lets it come to rest there, as a finger would. */
    private static void toEnd(Activity a, int list) {
        AbsListView lv = (AbsListView) a.findViewById(list);
        // setSelection only jumps to the last item so its child is laid out. The drag that follows
        // gives the list a real scroll gesture ending at the bottom, which paging and the end
        // toast depend on.
        lv.setSelection(lv.getCount() - 1);
        AppHost.settle();
        View last = lv.getChildAt(lv.getChildCount() - 1);
        // The drag starts at the middle of the last child and moves 100 px up.
        drag(lv, last.getTop() + last.getHeight() / 2, -100);
    }

    /** A finger drag of dy pixels over the view from y, slow enough to end without a fling. */
    private static void drag(View v, int y, int dy) {
        // All events share this down time, as one gesture needs.
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 50 ms apart each cover a tenth of dy. For example, dy -100 moves the finger to
        // y-10, y-20, and so on up to y-100 by t+500.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The finger holds still at the end point until t+1500 before lifting, so the last motion
        // before the up has no speed.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Advancing the clock runs whatever the view posted when the scroll ended.
        AppHost.advance(1000);
    }

    private static int switchArt(Activity a, int id) {
        // Returns the resource id the switch drawable came from, which tests compare with the on
        // and off mipmaps.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void goodsListShowsMyGoodsAndSortsThem() {
        Activity gm = fromHome(R.id.tv_home_goods_manager);
        // Three rows are laid out at first. The account holds at least one more goods, which shows
        // up once a sort puts it on top.
        assertEquals(asList("有机绿茶礼盒", "保温不锈钢水杯", "陶瓷马克杯"), goods(gm));
        String screen = AppHost.screen(gm);
        // The screen dump lists each row's name, price, commission, sales, stock and share count
        // in order, followed by the next row's name.
        assertTrue(screen, screen.contains("有机绿茶礼盒\n  ¥128.00\n  佣金¥20.00\n  销量356件\n  存量500件\n  分享12\n  保温不锈钢水杯"));
        // The second row has an extra status line after its share count.
        assertTrue(screen, screen.contains("分享25\n  已下架\n  陶瓷马克杯"));
        // With prices of 128.00, 299.00 and 59.90 for three of these goods, the first click sorts
        // ascending. The second click sorts descending and brings the 299.00 goods to the top.
        AppHost.click(gm, R.id.layout_add_goods_price);
        assertEquals(asList("陶瓷马克杯", "保温不锈钢水杯", "有机绿茶礼盒"), goods(gm));
        AppHost.click(gm, R.id.layout_add_goods_price);
        assertEquals(asList("纯棉四件套", "有机绿茶礼盒", "保温不锈钢水杯"), goods(gm));
        // A sales sort starts a new order, whatever the previous price direction was.
        AppHost.click(gm, R.id.layout_add_goods_sales);
        assertEquals(asList("陶瓷马克杯", "纯棉四件套", "有机绿茶礼盒"), goods(gm));
    }

    @Test
    public void searchKeepsHistoryAndFiltersGoods() {
        Activity gm = fromHome(R.id.tv_home_goods_manager);
        // The padded words are stored and shown trimmed. The second search replaces the first in
        // the head bar.
        search(gm, " 水杯 ");
        search(gm, "茶");
        assertEquals("茶", AppHost.text(gm, R.id.tv_head_search_goods));
        assertEquals(asList("有机绿茶礼盒"), goods(gm));
        Activity sh = open(gm, R.id.tv_head_search_goods);
        // History lists the newest search first.
        assertEquals(asList("茶", "水杯"), rows(sh, R.id.lv_search_history, 0));
        // Tapping a history row acts as a new search with that row's words, handed back the same
        // way.
        tap(sh, R.id.lv_search_history, 1);
        AppHost.returnResult(gm, sh);
        assertEquals("水杯", AppHost.text(gm, R.id.tv_head_search_goods));
        assertEquals(asList("保温不锈钢水杯"), goods(gm));
    }

    @Test
    public void shareSheetCountsTheShare() {
        Activity gm = fromHome(R.id.tv_home_goods_manager);
        // Opening the share sheet for row 1 (goods 1003, which showed 25 shares) itself counts a
        // share, giving 26.
        Activity sheet = tap(gm, R.id.lv_goods_manager, 1);
        assertEquals(26, st.shareCount("1003"));
        assertEquals("分享该商品成交后可获得¥9.5元", AppHost.text(sheet, R.id.tv_goods_share_commission));
        String link = "http://demo.m.shop.example/mshop/index?item=1003";
        Activity qr = open(sheet, R.id.tv_goods_share_qr);
        assertTrue(qr instanceof QrActivity);
        // The QR screen takes the link under "shareUrl", while ShopShareActivity uses "SHARE_URL".
        assertEquals(link, qr.getIntent().getStringExtra("shareUrl"));
        // Each opening of the sheet counts again, so the second one brings goods 1003 to 27.
        Activity web = open(tap(gm, R.id.lv_goods_manager, 1), R.id.tv_goods_share_preview);
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.wv_web_content)).getLastLoadedUrl());
        assertEquals(27, st.shareCount("1003"));
    }

    @Test
    public void shareSheetPinsAndMarksHot() {
        Activity gm = fromHome(R.id.tv_home_goods_manager);
        // Position 3 is the fourth goods (1002), which tap scrolls into view. Its pin switch
        // starts off.
        Activity sheet = tap(gm, R.id.lv_goods_manager, 3);
        assertEquals(R.mipmap.goods_manager_switch_no, switchArt(sheet, R.id.iv_goods_share_top));
        AppHost.click(sheet, R.id.iv_goods_share_top);
        assertEquals("操作成功", AppHost.toast());
        assertEquals(R.mipmap.goods_manager_switch_yes, switchArt(sheet, R.id.iv_goods_share_top));
        AppHost.click(sheet, R.id.iv_goods_share_hot);
        assertEquals(R.mipmap.goods_manager_switch_yes, switchArt(sheet, R.id.iv_goods_share_hot));
        JSONObject g = st.goodsEntry(st.account(PHONE), "1002");
        // Both switches are saved on the server entry, not only in the switch art.
        assertTrue(g.getBooleanValue("is_top") && g.getBooleanValue("is_hot"));
        AppHost.click(sheet, R.id.tv_goods_share_cancel);
        AppHost.returnResult(gm, sheet);
        // After cancel, the list reloads and the pinned goods is first.
        assertEquals("纯棉四件套", goods(gm).get(0));
    }

    @Test
    public void shareSheetDeletesTheGoods() {
        Activity gm = fromHome(R.id.tv_home_goods_manager);
        Activity sheet = tap(gm, R.id.lv_goods_manager, 1);
        // A successful delete finishes the sheet.
        AppHost.click(sheet, R.id.tv_goods_share_delete);
        assertEquals("删除成功", AppHost.toast());
        assertTrue(sheet.isFinishing());
        AppHost.returnResult(gm, sheet);
        // Goods 1003 is gone, and the next goods moves up into the three laid-out rows.
        assertEquals(asList("有机绿茶礼盒", "陶瓷马克杯", "纯棉四件套"), goods(gm));
        assertNull(st.goodsEntry(st.account(PHONE), "1003"));
    }

    @Test
    public void catalogueFromHomeListsTheSuppliersGoods() {
        // The home search entry opens the supplier catalogue, which also lists goods already in
        // the shop.
        Activity ag = fromHome(R.id.tv_home_search);
        assertEquals(asList("有机绿茶礼盒", "纯棉四件套", "保温不锈钢水杯", "手工红糖"),
                rows(ag, R.id.gv_add_goods, R.id.tv_add_goods_grid_item_goods_name));
        assertEquals(asList("¥128.00", "¥299.00", "¥59.90", "¥35.00"),
                rows(ag, R.id.gv_add_goods, R.id.tv_add_goods_grid_item_goods_price));
        // The commission sort reorders the grid and brings in goods that were not among the first
        // four.
        AppHost.click(ag, R.id.layout_add_goods_commission);
        assertEquals(asList("手工红糖", "竹纤维毛巾三条装", "保温不锈钢水杯", "有机绿茶礼盒"),
                rows(ag, R.id.gv_add_goods, R.id.tv_add_goods_grid_item_goods_name));
    }

    @Test
    public void detailShowsTheProductAndItsPages() {
        // The first grid item is product 1001, which this account already sells.
        Activity d = tap(fromHome(R.id.tv_home_search), R.id.gv_add_goods, 0);
        String screen = AppHost.screen(d);
        // The picture indicator reads "1 /2" before the product texts.
        assertTrue(screen, screen.contains("1\n  /2\n  有机绿茶礼盒\n  ¥128.00\n  原价¥88.00\n  热销\n  快递：包邮\n  销量356件\n  浙江杭州"));
        assertEquals("¥20.00", AppHost.text(d, R.id.tv_goods_detail_commission));
        assertEquals("已售卖", AppHost.text(d, R.id.tv_goods_detail_buy));
        WebView web = (WebView) d.findViewById(R.id.wv_goods_details_content);
        // Each tab loads its own portal page for the product id into the same WebView.
        assertEquals("http://portal.shop.example/api/v1/product/imgDetail?product_id=1001", shadowOf(web).getLastLoadedUrl());
        AppHost.click(d, R.id.tv_goods_detail_params);
        assertEquals("http://portal.shop.example/api/v1/product/specification?product_id=1001", shadowOf(web).getLastLoadedUrl());
        AppHost.click(d, R.id.tv_goods_detail_after_sale);
        assertEquals("http://portal.shop.example/api/v1/product/saleService?product_id=1001", shadowOf(web).getLastLoadedUrl());
        View slide = d.findViewById(R.id.sdl_goods_details_content);
        // Two upward drags from the bottom edge scroll the sliding layout to its second page,
        // where scrollY equals its height. A downward drag from the top returns it to 0.
        drag(slide, slide.getHeight() - 1, -600);
        drag(slide, slide.getHeight() - 1, -600);
        assertEquals(slide.getHeight(), slide.getScrollY());
        drag(slide, 1, 600);
        assertEquals(0, slide.getScrollY());
    }

    @Test
    public void tappingAPictureShowsItFullScreen() {
        Activity d = tap(fromHome(R.id.tv_home_search), R.id.gv_add_goods, 0);
        ViewPager vp = (ViewPager) d.findViewById(R.id.viewPager_goods_detail_images);
        // Item 1 is the second picture, so the indicator reads 2.
        vp.setCurrentItem(1);
        AppHost.settle();
        assertEquals("2", AppHost.text(d, R.id.tv_goods_detail_images_indicator));
        // Picture views are tagged with their index, which findViewWithTag uses to click the one
        // shown.
        vp.findViewWithTag(1).performClick();
        Activity full = AppHost.next(d);
        assertTrue(full instanceof GoodsDetailImagesActivity);
        assertEquals("2/2", AppHost.text(full, R.id.tv_goods_detail_images_full_indicator));
        // The full-screen viewer opens on the same index it was tapped on.
        assertEquals(1, ((ViewPager) full.findViewById(R.id.viewPager_goods_detail_images_full)).getCurrentItem());
    }

    @Test
    public void sellPutsTheGoodsInMyShop() {
        Activity gm = fromHome(R.id.tv_home_goods_manager);
        // When opened from my goods, the catalogue leaves out goods the shop already has, so only
        // two remain.
        Activity ag = open(gm, R.id.tv_head_add_goods);
        assertEquals(asList("手工红糖", "竹纤维毛巾三条装"), rows(ag, R.id.gv_add_goods, R.id.tv_add_goods_grid_item_goods_name));
        Activity d = tap(ag, R.id.gv_add_goods, 0);
        assertEquals("售卖", AppHost.text(d, R.id.tv_goods_detail_buy));
        // The first sell adds goods 1004 to the account. A second click is refused with a toast
        // instead.
        AppHost.click(d, R.id.tv_goods_detail_buy);
        assertEquals("售卖成功,商品已加入店铺", AppHost.toast());
        assertEquals("已售卖", AppHost.text(d, R.id.tv_goods_detail_buy));
        assertNotNull(st.goodsEntry(st.account(PHONE), "1004"));
        AppHost.click(d, R.id.tv_goods_detail_buy);
        assertEquals("商品已售卖", AppHost.toast());
        AppHost.click(d, R.id.tv_goods_details_back);
        // Each back is followed by returnResult, so both the catalogue and my goods reload. The
        // new goods then appears in my goods' laid-out rows.
        AppHost.returnResult(ag, d);
        AppHost.click(ag, R.id.iv_back);
        AppHost.returnResult(gm, ag);
        assertEquals(asList("有机绿茶礼盒", "保温不锈钢水杯", "手工红糖"), goods(gm));
    }

    @Test
    public void detailShareOpensTheShareSheetWithTheGoodsLink() {
        Activity d = tap(fromHome(R.id.tv_home_search), R.id.gv_add_goods, 0);
        Activity share = open(d, R.id.tv_goods_details_share);
        assertTrue(share instanceof ShopShareActivity);
        Intent i = share.getIntent();
        assertEquals("http://demo.m.shop.example/mshop/index?item=1001", i.getStringExtra("SHARE_URL"));
        // The summary is built from the price (128.0) and the title.
        assertEquals("[卖点]128.0元（有机绿茶礼盒）。", i.getStringExtra("SHARE_SUMMARY"));
        // The image extra is the product's first picture URL, under the key spelled as the screen
        // reads it.
        assertEquals("http://upload.shop.example/images/goods/1001_1.jpg", i.getStringExtra("SHARE_IAMGE_URL"));
    }

    // GoodsManager: load more, the end of the list, goods removed by the supplier, an empty result
    @Test
    public void goodsListPagesEndsAndShowsNoData() {
        // The loop seeds eight clones of product 1004 with ids 9001 to 9008 into both the
        // catalogue and the account, so my goods spans more than one page.
        JSONArray mine = st.account(PHONE).getJSONArray("goods");
        for (int i = 1; i <= 8; i++) {
            JSONObject p = (JSONObject) st.product("1004").clone();
            p.put("product_id", "900" + i);
            p.put("title", "新品" + i);
            st.catalogue.add(p);
            mine.add(new JSONObject().fluentPut("product_id", "900" + i));
        }
        Activity gm = fromHome(R.id.tv_home_goods_manager);
        // The first drag to the end loads the next page. The second finds no more goods and shows
        // the end toast.
        toEnd(gm, R.id.lv_goods_manager);
        toEnd(gm, R.id.lv_goods_manager);
        List<String> shown = goods(gm);
        // The last two laid-out rows are the seeded account's own last goods, placed after the new
        // ones.
        assertEquals(asList("陶瓷马克杯", "纯棉四件套"), shown.subList(shown.size() - 2, shown.size()));
        assertEquals("没有更多了", AppHost.toast());
        // Tapping position 10 starts no screen, and the store is then expected to show 3 shares
        // for goods 1006.
        assertNull(tap(gm, R.id.lv_goods_manager, 10));
        assertEquals(3, st.shareCount("1006"));
        // A search with no match hides the refresh layout and shows the no-data text.
        search(gm, "没有这个");
        assertEquals(View.VISIBLE, gm.findViewById(R.id.tv_goods_manager_no_data).getVisibility());
        assertEquals(View.GONE, gm.findViewById(R.id.swipe_goods_manager).getVisibility());
    }

    // SearchHistoryActivity: an empty search lists all, the clear buttons, history kept per type
    @Test
    public void searchHistoryClearsAndKeepsTypesApart() {
        Activity gm = fromHome(R.id.tv_home_goods_manager);
        search(gm, "茶");
        // A blank search clears the keyword, lists all goods again and adds nothing to history.
        search(gm, "  ");
        assertEquals("", AppHost.text(gm, R.id.tv_head_search_goods));
        assertEquals(asList("有机绿茶礼盒", "保温不锈钢水杯", "陶瓷马克杯"), goods(gm));
        Activity sh = open(gm, R.id.tv_head_search_goods);
        assertEquals(asList("茶"), rows(sh, R.id.lv_search_history, 0));
        AppHost.type(sh, R.id.et_search_history_search, "杯");
        // The clear icon empties only the input field. The history list stays.
        AppHost.click(sh, R.id.iv_search_history_clear);
        assertEquals("", AppHost.text(sh, R.id.et_search_history_search));
        Activity ag = open(gm, R.id.tv_head_add_goods);
        // The catalogue keeps its own history, which is still empty.
        assertEquals(asList(), rows(open(ag, R.id.tv_head_search_goods), R.id.lv_search_history, 0));
        // The clear button on the earlier history screen empties its list and the stored my goods
        // history, so a fresh screen shows none.
        AppHost.click(sh, R.id.btn_search_history_clear);
        assertEquals(asList(), rows(sh, R.id.lv_search_history, 0));
        assertEquals(asList(), rows(open(gm, R.id.tv_head_search_goods), R.id.lv_search_history, 0));
    }

    // GoodsShareActivity: switches already on send nothing; a refused switch or delete says why
    @Test
    public void shareSheetSwitchRules() {
        Activity gm = fromHome(R.id.tv_home_goods_manager);
        Activity sheet = tap(gm, R.id.lv_goods_manager, 0);
        // Goods in row 0 already has both switches on, so clicking them must not add to the
        // handled request count.
        int calls = StubServer.handled();
        AppHost.click(sheet, R.id.iv_goods_share_top);
        AppHost.click(sheet, R.id.iv_goods_share_hot);
        assertEquals(calls, StubServer.handled());
        sheet = tap(gm, R.id.lv_goods_manager, 1);
        // The goods is removed from the account behind the open sheet, so the server refuses both
        // the switch and the delete.
        st.account(PHONE).getJSONArray("goods").remove(st.goodsEntry(st.account(PHONE), "1003"));
        AppHost.click(sheet, R.id.iv_goods_share_top);
        assertEquals("店铺中没有该商品", AppHost.toast());
        assertEquals(R.mipmap.goods_manager_switch_no, switchArt(sheet, R.id.iv_goods_share_top));
        AppHost.click(sheet, R.id.tv_goods_share_delete);
        assertEquals("店铺中没有该商品", AppHost.toast());
        // A refused delete leaves the sheet open.
        assertFalse(sheet.isFinishing());
    }

    // AddGoodsActivity: a page that failed is asked for again
    @Test
    public void catalogueLoadingBranches() {
        // Eight seeded clones give the catalogue more goods than the ten its first page holds.
        for (int i = 1; i <= 8; i++) {
            JSONObject p = (JSONObject) st.product("1004").clone();
            p.put("product_id", "900" + i);
            st.catalogue.add(p);
        }
        Activity ag = fromHome(R.id.tv_home_search);
        GridView grid = (GridView) ag.findViewById(R.id.gv_add_goods);
        assertEquals(10, grid.getAdapter().getCount());
        // The page request runs while the server is stopped, so it fails with the network toast.
        // The finally block restarts the server even if the drag throws.
        StubServer.stop();
        try {
            toEnd(ag, R.id.gv_add_goods);
        } finally {
            StubServer.start();
        }
        assertEquals("网络异常!", AppHost.toast());
        // Reaching the end again requests the failed page once more, and the grid grows past ten.
        toEnd(ag, R.id.gv_add_goods);
        assertTrue(grid.getAdapter().getCount() > 10);
    }

    // GoodsManagerActivity: a refresh or a sort that empties the list tells it at once
    @Test
    public void goodsListIsToldWhenEmptied() {
        GoodsManagerActivity gm = (GoodsManagerActivity) fromHome(R.id.tv_home_goods_manager);
        ListView lv = (ListView) gm.findViewById(R.id.lv_goods_manager);
        // Right after onRefresh and the sort click, before any settle, the ListView's count must
        // already match its adapter's.
        gm.onRefresh();
        assertEquals(lv.getAdapter().getCount(), lv.getCount());
        AppHost.settle();
        gm.findViewById(R.id.layout_add_goods_price).performClick();
        assertEquals(lv.getAdapter().getCount(), lv.getCount());
        AppHost.settle();
        // Once settled, the price sort gives its usual ascending order.
        assertEquals(asList("陶瓷马克杯", "保温不锈钢水杯", "有机绿茶礼盒"), goods(gm));
    }

    // AddGoodsActivity from my goods: own goods left out, search, no data, the end of the grid
    @Test
    public void catalogueSearchAndEnd() {
        // Opening from my goods leaves the shop's own goods out of the catalogue.
        Activity ag = open(fromHome(R.id.tv_home_goods_manager), R.id.tv_head_add_goods);
        toEnd(ag, R.id.gv_add_goods);
        assertEquals("没有更多了", AppHost.toast());
        search(ag, "毛巾");
        assertEquals("毛巾", AppHost.text(ag, R.id.tv_head_search_goods));
        assertEquals(asList("竹纤维毛巾三条装"), rows(ag, R.id.gv_add_goods, R.id.tv_add_goods_grid_item_goods_name));
        // The only tea goods is already in the shop and so left out, which makes this search
        // empty.
        search(ag, "茶");
        assertEquals(View.VISIBLE, ag.findViewById(R.id.tv_add_goods_no_data).getVisibility());
        assertEquals(View.GONE, ag.findViewById(R.id.swipe_add_goods).getVisibility());
    }

    // GoodsDetailActivity: goods already sold, goods gone, session expired
    @Test
    public void detailErrorsAndAlreadySold() {
        Activity ag = fromHome(R.id.tv_home_search);
        Activity d = tap(ag, R.id.gv_add_goods, 0);
        // Product 1001 is already sold, so buy only toasts and sends no request.
        int calls = StubServer.handled();
        AppHost.click(d, R.id.tv_goods_detail_buy);
        assertEquals("商品已售卖", AppHost.toast());
        assertEquals(calls, StubServer.handled());
        // Removing 1002 from the catalogue makes its detail fail with a toast. The loading dialog
        // is still dismissed.
        st.catalogue.remove(st.product("1002"));
        d = tap(ag, R.id.gv_add_goods, 1);
        assertEquals("商品不存在", AppHost.toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        calls = StubServer.handled();
        // On the failed detail, buy and share do nothing, and neither starts a screen or sends a
        // request.
        AppHost.click(d, R.id.tv_goods_detail_buy);
        assertNull(open(d, R.id.tv_goods_details_share));
        assertEquals(calls, StubServer.handled());
        // An expired token makes the detail toast and start LoginActivity.
        LoginStatus.setToken("expired");
        d = tap(ag, R.id.gv_add_goods, 2);
        assertEquals("登录已过期,请重新登录", AppHost.toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }
}
