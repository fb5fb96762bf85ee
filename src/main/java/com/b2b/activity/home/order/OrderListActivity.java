/*
 * Lists orders by status, reusing SearchResultActivity for the list, refresh and paging. It clears
 * the inherited search text, sets the title from the status, and shows a search bar that opens the
 * search-history page for orders.
 */
package com.b2b.activity.home.order;

import android.content.Intent;
import android.view.View;

import com.b2b.R;
import com.b2b.activity.home.common.SearchHistoryActivity;
import com.b2b.activity.home.common.SearchResultActivity;

/**
 * 订单列表，按状态（status）列出订单；列表、刷新和分页与搜索结果页相同
 */
public class OrderListActivity extends SearchResultActivity {

    @Override
    protected void initView() {
        // super.initView runs first, so the inherited views and mStatus are in place before they
        // are used here.
        super.initView();
        // An empty search text means the list is filtered only by status.
        mSearchContent = "";
        setHeadView(R.id.tv_head_name, getTitleByStatus(mStatus));

        View searchLayout = findViewById(R.id.layout_order_list_search);
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 搜索订单，type>=3 时搜索页打开搜索结果页并带上 status
                Intent intent = new Intent(OrderListActivity.this, SearchHistoryActivity.class);
                // Type 3 selects the order history group in GoodsSearchHisDAO; status is passed
                // along so the search stays within this status.
                intent.putExtra("type", 3);
                intent.putExtra("status", mStatus);
                startActivity(intent);
            }
        });
    }

    private String getTitleByStatus(String status) {
        if ("noPayment".equals(status)) {
            return "待付款";
        } else if ("inbound".equals(status)) {
            return "待收货";
        } else if ("unConfirmed".equals(status)) {
            return "待确认";
        } else if ("refund".equals(status)) {
            return "退款";
        }
        // A null, empty or unrecognised status gets the all-orders title.
        return "全部订单";
    }
}
