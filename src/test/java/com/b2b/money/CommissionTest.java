/*
 * Tests the commission summary, the income overview with its chart and two short lists, and the
 * full paged income and withdraw lists, against the seeded account. Apart from the fixed summary
 * sums, the expected values are derived from the same account JSON: records sorts it newest first,
 * cents sums incomes by age, and expected formats a record as a list row. The chart's labels and
 * points, and the list footer, are read from private fields with ReflectionHelpers. Paging is
 * driven by scrollToEnd, which reports an idle scroll to the list's listener.
 */
package com.b2b.money;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.b2b.R;
import com.b2b.activity.MainActivity;
import com.b2b.activity.home.commission.CommissionIncomeActivity;
import com.b2b.activity.home.commission.IncomeListActivity;
import com.b2b.activity.home.commission.ProfitListActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import apphost.AppHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Commission summary, income overview with its chart, the full income and withdraw lists. */
@RunWith(RobolectricTestRunner.class)
public class CommissionTest {
    /**
     * The seeded account, looked up again after each reset so its incomes and withdraws match what
     * the server serves.
     */
    private JSONObject acc;

    @Before
    public void login() {
        StubServer.reset();
        acc = StubServer.store().account("13800138000");
        LoginStatus.setToken(StubServer.store().issueToken(acc));
        LoginStatus.setPhone("13800138000");
    }

    @Test
    public void summaryShowsTheStoreSums() {
        Activity a = home(R.id.tv_home_commission);
        // seed: incomes 781.00 (104.50 unsettled), withdraws 100.00 in review, 420.00 paid
        assertEquals("156.50", AppHost.text(a, R.id.tv_commission_balance));
        // The balance follows from the sums: 781.00 − 104.50 − 100.00 − 420.00 = 156.50.
        assertEquals("¥781.00", AppHost.text(a, R.id.tv_commission_sum_money));
        assertEquals("104.50", AppHost.text(a, R.id.tv_commission_remain_formed));
        assertEquals("100.00", AppHost.text(a, R.id.tv_commission_withdraw_ing));
        assertEquals("420.00", AppHost.text(a, R.id.tv_commission_withdraw_ed));
    }

    @Test
    public void periodMenuChangesTheChartAndMiniListsShowTheStore() {
        Activity a = income();
        Calendar c = Calendar.getInstance();
        List<String> labels = labels(a);
        // The default period has at least 28 daily labels and ends with today's MM-dd label. Its
        // points add up to the incomes at most 27 days old.
        assertTrue(labels.size() >= 28);
        assertEquals(DateUtil.dateToStringForMMdd(c.getTimeInMillis()), labels.get(labels.size() - 1));
        assertEquals(cents(27), total(a));
        // Each pair names a record list and its time key. Each short list shows five rows, the
        // first being that list's newest record.
        for (String[] k : new String[][]{{"incomes", "created_at"}, {"withdraws", "createtime"}}) {
            ListView lv = (ListView) a.findViewById(k[0].equals("incomes") ? R.id.lv_commission_income_income : R.id.lv_commission_income_profit);
            assertEquals(5, lv.getAdapter().getCount());
            assertEquals(expected(records(k[0], k[1]).get(0)), row(lv, 0));
        }

        AppHost.click(a, R.id.tv_head_right);
        // The period menu is a popup window, found as the latest one the application shadow saw.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_popup_commission_six_month).performClick();
        AppHost.settle();
        assertEquals("近半年", AppHost.text(a, R.id.tv_head_right));
        labels = labels(a);
        // The half-year view has six yyyyMM labels, from five months back up to this month. Its
        // points add up to the incomes at most 140 days old.
        assertEquals(6, labels.size());
        assertEquals(DateUtil.dateToStringForyyyyMM(c.getTimeInMillis()), labels.get(5));
        c.add(Calendar.MONTH, -5);
        assertEquals(DateUtil.dateToStringForyyyyMM(c.getTimeInMillis()), labels.get(0));
        assertEquals(cents(140), total(a));
    }

    @Test
    public void incomeListPagesThroughTheStore() {
        pages(IncomeListActivity.class, R.id.lv_commission_income_income, "incomes", "created_at");
    }

    @Test
    public void withdrawListPagesThroughTheStore() {
        pages(ProfitListActivity.class, R.id.lv_commission_income_profit, "withdraws", "createtime");
    }

    /** Taps the first row of a mini list, then scrolls the full list to its end until nothing more comes. */
    private void pages(Class<?> screen, int miniList, String key, String timeKey) {
        Activity income = income();
        ((ListView) income.findViewById(miniList)).performItemClick(null, 0, 0);
        Activity a = AppHost.next(income);
        assertEquals(screen, a.getClass());
        ListView lv = (ListView) a.findViewById(R.id.lv_commission_list_income);
        List<JSONObject> all = records(key, timeKey);
        // The first page shows 20 records; the footer view is not counted.
        assertEquals(20, lv.getCount() - lv.getFooterViewsCount());
        // The server is down while scrolling, so the next page request fails and must be asked for
        // again on the next scroll.
        StubServer.stop();
        scrollToEnd(lv); // the next page fails: asked for again on the next scroll
        StubServer.start();
        assertEquals("网络异常!", AppHost.toast());
        // After the failure, the screen's footer field is hidden again.
        assertEquals(View.GONE, ((View) ReflectionHelpers.getField(a, "visibileFooter")).getVisibility());
        scrollToEnd(lv);
        // One more scroll brings in every remaining record, and the last row matches the oldest
        // one.
        assertEquals(all.size(), lv.getCount() - lv.getFooterViewsCount());
        assertEquals(expected(all.get(all.size() - 1)), row(lv, all.size() - 1));
        int calls = StubServer.handled();
        // Scrolling at the end shows the no-more toast and sends no request.
        scrollToEnd(lv);
        assertEquals("没有更多了", AppHost.toast());
        assertEquals(calls, StubServer.handled());
    }

    @Test
    public void failedLoadClosesTheLoadingDialog() {
        Activity commission = home(R.id.tv_home_commission);
        AppHost.click(commission, R.id.layout_commission_income);
        Intent intent = shadowOf(commission).getNextStartedActivity();
        // The income screen is built by hand with the server down, so its first load fails; the
        // finally block restarts the server even if setup throws.
        StubServer.stop();
        try {
            Robolectric.buildActivity(CommissionIncomeActivity.class, intent).setup();
            AppHost.settle();
        } finally {
            StubServer.start();
        }
        assertEquals("网络异常!", AppHost.toast());
        // The failed load must still close the loading dialog it opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private Activity home(int id) {
        Activity main = AppHost.start(MainActivity.class);
        AppHost.click(main, id);
        return AppHost.next(main);
    }

    private Activity income() {
        Activity commission = home(R.id.tv_home_commission);
        AppHost.click(commission, R.id.layout_commission_income);
        return AppHost.next(commission);
    }

    private static void scrollToEnd(ListView lv) {
        // Selects the last row and lets layout settle. Then it takes ListView's private listener
        // and reports an idle scroll state to it, which is the event the list screens answer with
        // the next page.
        lv.setSelection(lv.getCount() - 1);
        AppHost.settle();
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.settle();
    }

    private static List<String> labels(Activity a) {
        return ReflectionHelpers.getField(a.findViewById(R.id.lineview_commission_income), "mBottomTextList");
    }

    /** Sum of the plotted points (income x 100). */
    private static int total(Activity a) {
        List<List<Integer>> data = ReflectionHelpers.getField(a.findViewById(R.id.lineview_commission_income), "mDataList");
        // Only one data series is plotted.
        assertEquals(1, data.size());
        int sum = 0;
        for (int v : data.get(0)) sum += v;
        return sum;
    }

    /** Income of the records at most maxAgo days old, x 100 (the seed leaves the period edges empty). */
    private int cents(int maxAgo) {
        double sum = 0;
        for (JSONObject in : records("incomes", "created_at")) if (in.getIntValue("ago") <= maxAgo) sum += in.getDoubleValue("shouru");
        // Rounds the scaled sum so that double error cannot cut off a cent. For example, 0.1 + 0.2
        // gives 0.30000000000000004, and 30.000000000000004 rounds to 30.
        return (int) Math.round(sum * 100);
    }

    /** The owner's records newest first. */
    private List<JSONObject> records(String key, final String timeKey) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (Object o : acc.getJSONArray(key)) l.add((JSONObject) o);
        Collections.sort(l, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                // Sorts by time key in descending order; Long.compare avoids the overflow that
                // subtracting the two values could cause.
                return Long.compare(y.getLongValue(timeKey), x.getLongValue(timeKey));
            }
        });
        return l;
    }

    /** A row as the lists show it: time, amount, profit or "..." + the card's last four digits. */
    private static String expected(JSONObject r) {
        if (r.containsKey("shouru")) {
            // Times are in seconds, so they are scaled to milliseconds. The income goes through
            // float, so 12.5 prints as "12.5".
            return DateUtil.dateToString(r.getLongValue("created_at") * 1000) + "|" + r.getFloatValue("shouru") + "|" + r.getString("lirun");
        }
        String card = r.getString("card");
        // A withdraw row ends with "..." and the card's last four digits. For example, a card
        // ending in 3445 shows "...3445".
        return DateUtil.dateToString(r.getLongValue("createtime") * 1000) + "|" + r.getString("money") + "|..."
                + card.substring(card.length() - 4);
    }

    private static String row(ListView lv, int i) {
        View v = lv.getAdapter().getView(i, null, lv);
        return t(v, R.id.tv_commission_list_item_time) + "|" + t(v, R.id.tv_commission_list_item_income_withdraw) + "|"
                + t(v, R.id.tv_commission_list_item_profit_account);
    }

    private static String t(View v, int id) {
        // Reads a TextView's text as a String, so that rows compare as plain text.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
