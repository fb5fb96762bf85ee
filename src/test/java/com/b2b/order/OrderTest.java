/*
 * Tests the order screens against the seeded account's orders, after logging in with a
 * store-issued token. It covers the lists behind the home badges, search and its history, the
 * order detail with its tracking and goods, and the list's paging, refresh, empty and
 * expired-session branches. rows and texts reduce each card or screen to the texts of chosen views
 * joined by spaces, so that whole screens compare as one string. Expected values that depend on
 * stored data, such as the express time, are read from the store with order.
 */
package com.b2b.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.b2b.R;
import com.b2b.activity.MainActivity;
import com.b2b.activity.home.common.SearchResultActivity;
import com.b2b.activity.home.goodsmanager.GoodsDetailActivity;
import com.b2b.activity.home.order.ExpressActivity;
import com.b2b.activity.home.order.OrderDetailActivity;
import com.b2b.activity.home.order.OrderListActivity;
import com.b2b.activity.login.LoginActivity;
import com.b2b.bean.LoginStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;
import stubserver.Store;
import stubserver.StubServer;

import static apphost.AppHost.click;
import static apphost.AppHost.next;
import static apphost.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private final Store st = StubServer.store();

    @Before
    public void login() {
        StubServer.reset();
        // Logs in by token and phone instead of going through the login screen.
        LoginStatus.setToken(st.issueToken(st.account("13800138000")));
        LoginStatus.setPhone("13800138000");
    }

    /** Each home badge (and "all orders") lists the store's orders of that status. */
    @Test
    public void homeBadgesListOrdersOfTheirStatus() {
        Activity main = AppHost.start(MainActivity.class);
        int[] ids = {R.id.layout_home_to_pay, R.id.layout_home_to_receive, R.id.layout_home_to_confirm,
                R.id.layout_home_to_refund, R.id.tv_home_check_order};
        String[] titles = {"待付款", "待收货", "待确认", "退款", "全部订单"};
        String[] rows = {"[待付款 共1件商品]", "[待收货 共3件商品]", "[待确认 共1件商品]", "[退款中 共3件商品]",
                "[待付款 共1件商品, 待收货 共3件商品, 待确认 共1件商品, 退款中 共3件商品, 已完成 共3件商品]"};
        // ids, titles and rows are matched by index. Each badge opens a new order list from the
        // same main screen.
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            Activity list = next(main);
            assertTrue(list instanceof OrderListActivity);
            assertEquals(titles[i], text(list, R.id.tv_head_name));
            assertEquals(rows[i], rows(list).toString());
        }
    }

    /** The list's search shows only the orders that match. */
    @Test
    public void searchShowsMatchingOrders() {
        Activity list = AppHost.start(OrderListActivity.class);
        click(list, R.id.layout_order_list_search);
        Activity history = next(list);
        AppHost.type(history, R.id.et_search_history_search, "绿茶");
        click(history, R.id.tv_search_goods_search);
        Activity result = next(history);
        assertEquals(SearchResultActivity.class, result.getClass());
        assertEquals("搜索结果", text(result, R.id.tv_head_name));
        assertEquals("[待付款 共1件商品, 已完成 共3件商品]", rows(result).toString());
        // The price text is compared exactly as the screen builds it, including its backspace
        // characters.
        assertEquals("合计￥305.90\b\b\b佣金合计", texts(row(result, 1), R.id.tv_order_item_item_price));
        assertEquals("￥49.50", texts(row(result, 1), R.id.tv_order_item_commission));
    }

    /** Search from a status list keeps that status; the term is kept in the history and a tap on it searches again. */
    @Test
    public void searchKeepsStatusAndHistory() {
        // The "inbound" status extra limits the list to that status, and a search started from it
        // must keep it.
        Activity list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class)
                .putExtra("status", "inbound"));
        click(list, R.id.layout_order_list_search);
        Activity history = next(list);
        AppHost.type(history, R.id.et_search_history_search, "纯棉");
        click(history, R.id.tv_search_goods_search);
        assertEquals("[待收货 共3件商品]", rows(next(history)).toString());

        // Opening the search again shows the last term first in the history, and tapping it
        // searches again with the same status.
        click(list, R.id.layout_order_list_search);
        history = next(list);
        ListView terms = (ListView) history.findViewById(R.id.lv_search_history);
        assertEquals("纯棉", terms.getAdapter().getItem(0));
        terms.performItemClick(terms.getChildAt(0), 0, 0);
        AppHost.settle();
        assertEquals("[待收货 共3件商品]", rows(next(history)).toString());
    }

    /** An order row opens its detail; the express row opens the tracking, a product row the goods. */
    @Test
    public void orderDetailWithExpressAndGoods() {
        Activity list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class)
                .putExtra("status", "inbound"));
        // The click goes to the card's own layout view in a row that getView built fresh.
        row(list, 0).findViewById(R.id.layout_order_list_item).performClick();
        Activity detail = next(list);
        assertEquals("韩梅梅 13922223333", text(detail, R.id.tv_order_detail_name_and_tel));
        assertEquals("上海市浦东新区世纪大道200号", text(detail, R.id.tv_order_detail_address));
        assertEquals("【杭州市】快件已从杭州转运中心发出", text(detail, R.id.tv_order_detail_express));
        // The detail texts, joined by spaces, cover the id, status, freight, discount, payment
        // label and balance.
        assertEquals("订单编号：B2B20240002 待收货 ￥10.00 ￥5.00 实付款(含运费) ￥423.80", texts(detail,
                R.id.tv_order_detail_order_id, R.id.tv_order_detail_order_status, R.id.tv_order_detail_freight,
                R.id.tv_order_detail_fullcut, R.id.tv_order_detail_payment, R.id.tv_order_detail_balance));
        ListView goods = (ListView) detail.findViewById(R.id.lv_order_detail_list);
        assertEquals("保温不锈钢水杯 x2", texts(goods.getAdapter().getView(0, null, goods),
                R.id.tv_order_detail_item_name, R.id.tv_order_detail_item_num));

        click(detail, R.id.layout_order_detail_express);
        Activity express = next(detail);
        assertTrue(express instanceof ExpressActivity);
        assertEquals("订单编号：B2B20240002", text(express, R.id.tv_express_invoice_id));
        assertEquals("【杭州市】快件已从杭州转运中心发出", text(express, R.id.tv_express_info));
        // %tF %<tR formats the stored express time, in seconds scaled to milliseconds, as date and
        // hours:minutes; %< reuses the same argument.
        assertEquals(String.format("%tF %<tR", order("B2B20240002").getJSONObject("express").getLongValue("time") * 1000),
                text(express, R.id.tv_express_date));

        // The second goods row opens the goods detail for its product id.
        goods.performItemClick(goods.getChildAt(1), 1, 1);
        Activity product = next(detail);
        assertTrue(product instanceof GoodsDetailActivity);
        assertEquals("1002", product.getIntent().getStringExtra("product_id"));
        assertEquals("纯棉四件套", text(product, R.id.tv_goods_detail_name));
    }

    /** Detail branches: unpaid orders have no express row and owe the amount; no more tracking hides the way there; unknown order. */
    @Test
    public void orderDetailBranches() {
        Activity unpaid = detail("B2B20240001");
        // An unpaid order hides the express row and the operate button, and its label shows the
        // amount is still owed.
        assertEquals(View.GONE, unpaid.findViewById(R.id.layout_order_detail_express).getVisibility());
        assertEquals(View.GONE, unpaid.findViewById(R.id.tv_order_detail_operate).getVisibility());
        assertEquals("应付款(含运费)", text(unpaid, R.id.tv_order_detail_payment));

        Activity refund = detail("B2B20240004");
        assertEquals(View.VISIBLE, refund.findViewById(R.id.layout_order_detail_express).getVisibility());
        assertEquals(View.GONE, refund.findViewById(R.id.tv_order_detail_operate).getVisibility());
        // A refund order shows the express row but it is not clickable.
        assertFalse(refund.findViewById(R.id.layout_order_detail_express).isClickable());

        // An unknown invoice id brings the not-found toast.
        detail("B2B20249999");
        assertEquals("订单不存在", AppHost.toast());
    }

    /** List branches: more pages load one at a time on scrolling to the end, a failed page is asked for again, refresh does not double them, no match shows the no-data text, an expired session logs out. */
    @Test
    public void orderListBranches() {
        JSONArray orders = st.account("13800138000").getJSONArray("orders");
        // Adds 17 copies of a seeded order, with ids B2B20240110 to B2B20240126, so the list has
        // enough for more than two pages of ten.
        for (int i = 10; i < 27; i++) {
            // Cloned so that changing invoiceid in the copy leaves the seeded order as it was.
            JSONObject copy = (JSONObject) order("B2B20240005").clone();
            copy.put("invoiceid", "B2B202401" + i);
            orders.add(copy);
        }
        // The cast gives direct access to the screen's onScrollStateChanged and onRefresh.
        SearchResultActivity list = (SearchResultActivity) AppHost.start(OrderListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.lv_order_list);
        assertEquals(10, lv.getAdapter().getCount());
        // Selects the last row of the first page, so the idle scroll below asks for page 2.
        lv.setSelection(9);
        AppHost.settle();
        StubServer.stop();
        try {
            list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // page 2 fails: asked for again on the next scroll
            AppHost.settle();
        } finally {
            StubServer.start();
        }
        assertEquals("网络异常!", AppHost.toast());
        // The second idle call comes before page 2 has arrived and must not ask for it again, so
        // the count ends at 20 and not 30.
        list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // before page 2 has come
        AppHost.settle();
        assertEquals(20, lv.getAdapter().getCount());
        // Refresh empties the list and tells the ListView at once, then reloads only the first
        // page of ten.
        list.onRefresh();
        assertEquals(lv.getAdapter().getCount(), lv.getCount()); // the list is told of the emptying at once
        AppHost.settle();
        assertEquals(10, lv.getAdapter().getCount());

        // A search with no match and an empty status shows the no-data text and hides the order
        // layout.
        Activity none = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("SEARCH_CONTENT", "没有这种商品").putExtra("status", ""));
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_order_list_no_data).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.layout_order_list_order).getVisibility());

        // A token the store does not know brings the session-expired toast and a start of the
        // login screen.
        LoginStatus.setToken("expired");
        Activity expired = AppHost.start(OrderListActivity.class);
        assertEquals("登录已过期,请重新登录", AppHost.toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }

    private JSONObject order(String invoiceId) {
        for (Object o : st.account("13800138000").getJSONArray("orders")) {
            if (((JSONObject) o).getString("invoiceid").equals(invoiceId)) return (JSONObject) o;
        }
        // Fails the test with the missing invoice id as the message.
        throw new AssertionError(invoiceId);
    }

    private static Activity detail(String invoiceId) {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra(SearchResultActivity.ORDER_ID, invoiceId));
    }

    /** The card the list shows at a position (as when scrolled to it). */
    private static View row(Activity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.lv_order_list);
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Each card's status and goods count. */
    private static List<String> rows(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.lv_order_list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(texts(row(list, i), R.id.tv_order_item_status, R.id.tv_order_item_good_num));
        }
        return out;
    }

    private static String texts(Object screen, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // Accepts either an Activity or a View, looks up each id in it, and joins the texts
            // with single spaces.
            View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
            sb.append(sb.length() > 0 ? " " : "").append(((TextView) v).getText());
        }
        return sb.toString();
    }
}
