/*
 * Shows a sort bar with four tabs (general, sales, price, commission) and turns each tap into a
 * sort key string that it hands to a listener. Sales, price and commission each keep their own
 * state (0 unselected, 1 ascending, 2 descending), which toggles on repeated taps. Tapping general
 * resets all three. Each tap turns the chosen caption red, turns the others back_bg, and sets
 * arrow icons on the three sortable tabs. getOrderBy and initOrderBy read and reset the key, and
 * the listener must be set before any tap.
 */
package com.b2b.view.goods_manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2b.R;

public class GoodsHeadView extends LinearLayout implements View.OnClickListener {

    /**
     * These are the sort keys sent to the listener. The commission keys use the brokerage_ prefix.
     */
    private final static String ORDER_BY_SYNTHESIZE = "synthesize";
    private final static String ORDER_BY_PRICE_ASC = "price_asc";
    private final static String ORDER_BY_PRICE_DESC = "price_desc";
    private final static String ORDER_BY_SALE_ASC = "sale_asc";
    private final static String ORDER_BY_SALE_DESC = "sale_desc";
    private final static String ORDER_BY_COMMISSION_ASC = "brokerage_asc";
    private final static String ORDER_BY_COMMISSION_DESC = "brokerage_desc";
    private Context mContext;
    private TextView tv_general;// 综合
    private TextView tv_sales;// 销量
    private TextView tv_price;// 价格
    private TextView tv_commission;// 佣金
    private OnHeadItemClickListener mClickListener;

    /**
     * Stays null until the first tap or the first initOrderBy call.
     */
    private String orderBy;

    // 销量/价格/佣金的排序状态 0：未选 1：升序 2：降序
    private int orderBy_sales = 0;
    /**
     * The state of each sortable tab survives taps on other tabs. Sales ascending, then price,
     * then sales again gives sales descending; only general or initOrderBy sets a tab back to 0.
     */
    private int orderBy_price = 0;
    private int orderBy_commission = 0;

    public GoodsHeadView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public GoodsHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Inflates the layout into this view. Clicks are taken from the wrapping layouts, and the
     * TextViews inside them are recoloured.
     */
    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.goods_head_view, this, true);
        view.findViewById(R.id.layout_add_goods_general).setOnClickListener(this);
        view.findViewById(R.id.layout_add_goods_sales).setOnClickListener(this);
        view.findViewById(R.id.layout_add_goods_price).setOnClickListener(this);
        view.findViewById(R.id.layout_add_goods_commission).setOnClickListener(this);

        tv_general = (TextView) view.findViewById(R.id.tv_add_goods_general);
        tv_sales = (TextView) view.findViewById(R.id.tv_add_goods_sales);
        tv_price = (TextView) view.findViewById(R.id.tv_add_goods_price);
        tv_commission = (TextView) view.findViewById(R.id.tv_add_goods_commission);
    }

    @Override
    public void onClick(View v) {
        // The drawables are loaded on every tap. setBounds is needed because setCompoundDrawables,
        // unlike setCompoundDrawablesWithIntrinsicBounds, draws with whatever bounds the drawable
        // already has.
        Drawable drawableGrayUp = getResources().getDrawable(R.mipmap.goods_manager_list_gray_up_down);
        drawableGrayUp.setBounds(0, 0, drawableGrayUp.getMinimumWidth(), drawableGrayUp.getMinimumHeight());
        Drawable drawableRedUp = getResources().getDrawable(R.mipmap.goods_manager_list_red_up_gray_down);
        drawableRedUp.setBounds(0, 0, drawableRedUp.getMinimumWidth(), drawableRedUp.getMinimumHeight());
        Drawable drawableRedDown = getResources().getDrawable(R.mipmap.goods_manager_list_gray_up_red_down);
        drawableRedDown.setBounds(0, 0, drawableRedDown.getMinimumWidth(), drawableRedDown.getMinimumHeight());

        switch (v.getId()) {
            // Sets all three states back to 0, so the next tap on any sortable tab starts at
            // ascending, and turns all arrows gray.
            case R.id.layout_add_goods_general:
                orderBy = ORDER_BY_SYNTHESIZE;
                orderBy_sales = 0;
                orderBy_price = 0;
                orderBy_commission = 0;
                tv_general.setTextColor(getResources().getColor(R.color.red));
                tv_sales.setTextColor(getResources().getColor(R.color.back_bg));
                tv_price.setTextColor(getResources().getColor(R.color.back_bg));
                tv_commission.setTextColor(getResources().getColor(R.color.back_bg));
                tv_sales.setCompoundDrawables(null, null, drawableGrayUp, null);
                tv_price.setCompoundDrawables(null, null, drawableGrayUp, null);
                tv_commission.setCompoundDrawables(null, null, drawableGrayUp, null);
                break;
            case R.id.layout_add_goods_sales:
                tv_general.setTextColor(getResources().getColor(R.color.back_bg));
                tv_sales.setTextColor(getResources().getColor(R.color.red));
                tv_price.setTextColor(getResources().getColor(R.color.back_bg));
                tv_commission.setTextColor(getResources().getColor(R.color.back_bg));
                // Trace for repeated sales taps: 0 goes to 1 (sale_asc, red up), 1 goes to 2
                // (sale_desc, red down), 2 goes back to 1 (sale_asc). State 0 is reached again
                // only through general or initOrderBy. Price and commission follow the same cycle.
                if (orderBy_sales == 0) {//如果一开始没有选择销量降序或升序,那么第一次点击销量为升序;
                    orderBy_sales = 1;
                    orderBy = ORDER_BY_SALE_ASC;
                    tv_sales.setCompoundDrawables(null, null, drawableRedUp, null);
                    // The other two tabs always get the plain gray arrow, even when their own
                    // state is still 1 or 2.
                    tv_price.setCompoundDrawables(null, null, drawableGrayUp, null);
                    tv_commission.setCompoundDrawables(null, null, drawableGrayUp, null);
                } else if (orderBy_sales == 1) {//如果上一次点击的是销量升序，那么这一次点击就为销量降序;
                    orderBy_sales = 2;
                    orderBy = ORDER_BY_SALE_DESC;
                    tv_sales.setCompoundDrawables(null, null, drawableRedDown, null);
                    tv_price.setCompoundDrawables(null, null, drawableGrayUp, null);
                    tv_commission.setCompoundDrawables(null, null, drawableGrayUp, null);
                } else if (orderBy_sales == 2) {//反之亦说;
                    orderBy_sales = 1;
                    orderBy = ORDER_BY_SALE_ASC;
                    tv_sales.setCompoundDrawables(null, null, drawableRedUp, null);
                    tv_price.setCompoundDrawables(null, null, drawableGrayUp, null);
                    tv_commission.setCompoundDrawables(null, null, drawableGrayUp, null);
                }
                break;
            case R.id.layout_add_goods_price:
                tv_general.setTextColor(getResources().getColor(R.color.back_bg));
                tv_sales.setTextColor(getResources().getColor(R.color.back_bg));
                tv_price.setTextColor(getResources().getColor(R.color.red));
                tv_commission.setTextColor(getResources().getColor(R.color.back_bg));
                // Same 0 to 1 to 2 to 1 cycle as sales, producing price_asc and price_desc.
                if (orderBy_price == 0) {//如果一开始没有选择价格降序或升序,那么第一次点击价格为升序;
                    orderBy_price = 1;
                    orderBy = ORDER_BY_PRICE_ASC;
                    tv_sales.setCompoundDrawables(null, null, drawableGrayUp, null);
                    tv_price.setCompoundDrawables(null, null, drawableRedUp, null);
                    tv_commission.setCompoundDrawables(null, null, drawableGrayUp, null);
                } else if (orderBy_price == 1) {//如果上一次点击的是价格升序，那么这一次点击就为价格降序;
                    orderBy_price = 2;
                    orderBy = ORDER_BY_PRICE_DESC;
                    tv_sales.setCompoundDrawables(null, null, drawableGrayUp, null);
                    tv_price.setCompoundDrawables(null, null, drawableRedDown, null);
                    tv_commission.setCompoundDrawables(null, null, drawableGrayUp, null);
                } else if (orderBy_price == 2) {//反之亦说;
                    orderBy_price = 1;
                    orderBy = ORDER_BY_PRICE_ASC;
                    tv_sales.setCompoundDrawables(null, null, drawableGrayUp, null);
                    tv_price.setCompoundDrawables(null, null, drawableRedUp, null);
                    tv_commission.setCompoundDrawables(null, null, drawableGrayUp, null);
                }
                break;
            case R.id.layout_add_goods_commission:
                tv_general.setTextColor(getResources().getColor(R.color.back_bg));
                tv_sales.setTextColor(getResources().getColor(R.color.back_bg));
                tv_price.setTextColor(getResources().getColor(R.color.back_bg));
                tv_commission.setTextColor(getResources().getColor(R.color.red));
                // Same cycle again, producing brokerage_asc and brokerage_desc.
                if (orderBy_commission == 0) {//如果一开始没有选择佣金降序或升序,那么第一次点击佣金为升序;
                    orderBy_commission = 1;
                    orderBy = ORDER_BY_COMMISSION_ASC;
                    tv_sales.setCompoundDrawables(null, null, drawableGrayUp, null);
                    tv_price.setCompoundDrawables(null, null, drawableGrayUp, null);
                    tv_commission.setCompoundDrawables(null, null, drawableRedUp, null);
                } else if (orderBy_commission == 1) {//如果上一次点击是佣金升序，那么这一次点击就为佣金降序;
                    orderBy_commission = 2;
                    orderBy = ORDER_BY_COMMISSION_DESC;
                    tv_sales.setCompoundDrawables(null, null, drawableGrayUp, null);
                    tv_price.setCompoundDrawables(null, null, drawableGrayUp, null);
                    tv_commission.setCompoundDrawables(null, null, drawableRedDown, null);
                } else if (orderBy_commission == 2) {//反之亦说;
                    orderBy_commission = 1;
                    orderBy = ORDER_BY_COMMISSION_ASC;
                    tv_sales.setCompoundDrawables(null, null, drawableGrayUp, null);
                    tv_price.setCompoundDrawables(null, null, drawableGrayUp, null);
                    tv_commission.setCompoundDrawables(null, null, drawableRedUp, null);
                }
                break;
        }
        // Runs after every tap, including general and repeated taps. Each case sets orderBy, so
        // the key is never null here, but the listener must already be set.
        mClickListener.onHeadItemClick(orderBy);
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void setOnHeadItemClickListener(OnHeadItemClickListener onMenuItemClickListener) {
        this.mClickListener = onMenuItemClickListener;
    }

    /**
     * Receives one of the seven sort key strings defined at the top of the class.
     */
    public interface OnHeadItemClickListener {
        public void onHeadItemClick(String OrderBy);
    }

    /**
     * 初始化所有的状态;
     */
    public void initOrderBy() {
        // Resets only the key and the three states. Caption colours and arrows keep their last
        // look until the next tap, and the listener is not called.
        orderBy = ORDER_BY_SYNTHESIZE;
        orderBy_sales = 0;
        orderBy_price = 0;
        orderBy_commission = 0;
    }

    /**
     * Returns null if neither a tap nor initOrderBy has happened yet.
     */
    public String getOrderBy() {
        return orderBy;
    }

}
