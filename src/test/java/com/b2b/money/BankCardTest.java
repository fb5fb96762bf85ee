/*
 * Tests the owner's bank card screens against the stub server, logging in by setting a token the
 * store issues for the seeded account instead of going through the login screen. The cards field
 * is the store's own card list, so a test can empty it before a screen loads or read it afterwards
 * to see what a request saved. Screens are reached from the main screen's card entry, and rows
 * renders each adapter row as a "bank number *" string so that a whole list is compared as one
 * string.
 */
package com.b2b.money;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.b2b.R;
import com.b2b.activity.MainActivity;
import com.b2b.activity.home.bankcard.AddCardActivity;
import com.b2b.activity.home.bankcard.BankSettingActivity;
import com.b2b.activity.home.bankcard.ChooseBankActivity;
import com.b2b.bean.LoginStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** List, add, set default and unbind the owner's bank cards. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {
    /**
     * The tests treat this as the list the store serves from: clearing it empties what the card
     * screen loads.
     */
    private JSONArray cards;

    @Before
    public void login() {
        StubServer.reset();
        JSONObject acc = StubServer.store().account("13800138000");
        cards = acc.getJSONArray("cards");
        // Setting the token and phone directly puts the app in a logged-in state for the account
        // whose cards are checked.
        LoginStatus.setToken(StubServer.store().issueToken(acc));
        LoginStatus.setPhone("13800138000");
    }

    @Test
    public void listShowsTheOwnersCards() {
        Activity a = cards();
        // The seed has two cards, and only the first carries the default mark.
        assertEquals("[中国工商银行 **** **** **** 3445 *, 中国农业银行 **** **** **** 4556]", rows(a).toString());
        // With the store's list emptied, a fresh screen shows the no-card layout and hides the
        // list.
        cards.clear();
        a = cards();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_no_card).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lv_bank_card).getVisibility());
    }

    @Test
    public void addCardWithChosenBankShowsInTheList() {
        Activity list = cards();
        AppHost.click(list, R.id.iv_head_right);
        Activity add = AppHost.next(list);
        AppHost.type(add, R.id.et_add_bank_card_cardholder, "张小美");
        AppHost.type(add, R.id.et_add_bank_card_num, "6225880011223344");
        // The number field groups the digits in fours as they are typed.
        assertEquals("6225 8800 1122 3344", AppHost.text(add, R.id.et_add_bank_card_num));
        AppHost.click(add, R.id.layout_add_bank_card_choose);
        Activity choose = AppHost.next(add);
        // Before any search, the choose screen lists five banks.
        assertEquals(5, ((ListView) choose.findViewById(R.id.lv_choose_bank)).getAdapter().getCount());
        AppHost.type(choose, R.id.et_choose_bank, "招商");
        choose.findViewById(R.id.tv_choose_bankcard_search).performClick();
        ListView banks = (ListView) choose.findViewById(R.id.lv_choose_bank);
        // Checked before settle: the adapter's emptying must already have been reported to the
        // ListView, so its count matches the adapter's.
        assertEquals(banks.getAdapter().getCount(), banks.getCount()); // the list is told of the emptying at once
        AppHost.settle();
        // After the search answer arrives, one bank matches the search term.
        assertEquals(1, banks.getAdapter().getCount());
        banks.performItemClick(null, 0, 0);
        assertTrue(choose.isFinishing());
        // Tapping the bank finishes the choose screen, and its result fills the bank name on the
        // add screen.
        AppHost.returnResult(add, choose);
        assertEquals("招商银行", AppHost.text(add, R.id.tv_add_bank_name));
        AppHost.click(add, R.id.btn_add_bank_card_complete);
        assertEquals("添加银行卡成功", AppHost.toast());
        assertTrue(add.isFinishing());
        // Delivers the add screen's result to the list by hand, with the add screen's intent
        // standing as the request, so the list loads its cards again.
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ListView cardList = (ListView) list.findViewById(R.id.lv_bank_card);
        assertEquals(cardList.getAdapter().getCount(), cardList.getCount());
        AppHost.settle();
        assertTrue(rows(list).contains("招商银行 **** **** **** 3344"));
        // The new card is stored third with the chosen bank's id, the card number without spaces
        // and the holder's name.
        JSONObject added = cards.getJSONObject(2);
        assertEquals("4", added.getString("bank_id"));
        assertEquals("6225880011223344", added.getString("card"));
        assertEquals("张小美", added.getString("name"));
    }

    @Test
    public void setDefaultMovesTheMark() {
        Activity list = cards();
        // Row 1 is the second seeded card, which is not the default.
        Activity set = setting(list, 1);
        AppHost.click(set, R.id.iv_bank_card_setting_default);
        assertEquals("设置成功!", AppHost.toast());
        // After the change, the switch shows the "yes" drawable, and the default flag has moved
        // between the two cards in the store.
        assertEquals(R.mipmap.goods_manager_switch_yes,
                shadowOf(((ImageView) set.findViewById(R.id.iv_bank_card_setting_default)).getDrawable()).getCreatedFromResId());
        assertTrue(cards.getJSONObject(1).getBooleanValue("is_default"));
        assertFalse(cards.getJSONObject(0).getBooleanValue("is_default"));
        int calls = StubServer.handled();
        // Tapping the switch again on what is now the default card is refused on the device, and
        // no request is sent.
        AppHost.click(set, R.id.iv_bank_card_setting_default);
        assertEquals("默认银行卡不支持该操作!", AppHost.toast());
        assertEquals(calls, StubServer.handled());
        AppHost.click(set, R.id.iv_back);
        AppHost.returnResult(list, set);
        // Back on the list, the new default card comes first and carries the mark.
        assertEquals("[中国农业银行 **** **** **** 4556 *, 中国工商银行 **** **** **** 3445]", rows(list).toString());
    }

    @Test
    public void unbindRemovesACardButNotTheDefault() {
        Activity list = cards();
        Activity set = setting(list, 1);
        // Unbinding the non-default card needs the confirmation dialog's done button. It leaves
        // one card in the store and closes the settings screen.
        AppHost.click(set, R.id.btn_bank_card_setting_unbind);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_bankcard_done).performClick();
        AppHost.settle();
        assertEquals("解绑成功!", AppHost.toast());
        assertTrue(set.isFinishing());
        assertEquals(1, cards.size());
        AppHost.returnResult(list, set);
        assertEquals("[中国工商银行 **** **** **** 3445 *]", rows(list).toString());
        set = setting(list, 0);
        // Kept so that assertSame can show that trying to unbind the default card opens no new
        // dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        int calls = StubServer.handled();
        AppHost.click(set, R.id.btn_bank_card_setting_unbind);
        assertEquals("默认银行卡不支持解绑!", AppHost.toast());
        assertSame(confirm, ShadowDialog.getLatestDialog());
        assertEquals(calls, StubServer.handled());
        assertEquals(1, cards.size());
    }

    @Test
    public void addCardInputChecksSendNothing() {
        Activity add = AppHost.start(AddCardActivity.class);
        int calls = StubServer.handled();
        // The checks run in order: the holder, then an empty number, then a number under 6 digits
        // (5 given), then a 15-digit number, and finally the missing bank.
        check(add, "", "6225880011223344", "请输入持卡人姓名!");
        check(add, "张小美", "", "请输入银行卡号!");
        check(add, "张小美", "62258", "银行卡卡号不能低于6位!");
        check(add, "张小美", "622588001122334", "请输入正确的银行卡号!");
        check(add, "张小美", "6225880011223344", "请选择银行!");
        assertEquals(calls, StubServer.handled());
    }

    @Test
    public void emptyBankSearchSendsNothing() {
        Activity choose = AppHost.start(ChooseBankActivity.class);
        int calls = StubServer.handled();
        // An empty search shows a toast, sends nothing and leaves all five banks listed.
        AppHost.click(choose, R.id.tv_choose_bankcard_search);
        assertEquals("请输入搜索内容", AppHost.toast());
        assertEquals(calls, StubServer.handled());
        assertEquals(5, ((ListView) choose.findViewById(R.id.lv_choose_bank)).getAdapter().getCount());
    }

    private static void check(Activity add, String holder, String number, String message) {
        // Both fields are typed on every call, so each case replaces the values from the case
        // before it, and the screen must stay open.
        AppHost.type(add, R.id.et_add_bank_card_cardholder, holder);
        AppHost.type(add, R.id.et_add_bank_card_num, number);
        AppHost.click(add, R.id.btn_add_bank_card_complete);
        assertEquals(message, AppHost.toast());
        assertFalse(add.isFinishing());
    }

    private Activity cards() {
        Activity main = AppHost.start(MainActivity.class);
        AppHost.click(main, R.id.tv_home_card);
        return AppHost.next(main);
    }

    private static Activity setting(Activity list, int row) {
        ((ListView) list.findViewById(R.id.lv_bank_card)).performItemClick(null, row, row);
        Activity set = AppHost.next(list);
        assertEquals(BankSettingActivity.class, set.getClass());
        return set;
    }

    /** Each row as bank name, number and "*" when it carries the default mark. */
    private static List<String> rows(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.lv_bank_card);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Passing no view to reuse makes getView build each row fresh, whatever the list has
            // laid out.
            View v = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) v.findViewById(R.id.tv_bank_card_list_item_name)).getText() + " "
                    + ((TextView) v.findViewById(R.id.tv_bank_card_list_item_bank_num)).getText()
                    + (v.findViewById(R.id.iv_bank_card_list_item_default).getVisibility() == View.VISIBLE ? " *" : ""));
        }
        return out;
    }
}
