/*
 * DataCls carries a category id and an is_appear flag, both as ints. Each reads 0 when never set,
 * so a zero id may mean the value was absent rather than a real category.
 */
package com.b2b.net.home.shopmanager;

import com.b2b.net.base.BaseResponse;

public class ShowOrHideCategoryResp extends BaseResponse<ShowOrHideCategoryResp.DataCls> {

    public static class DataCls {

        private int category_id;
        private int is_appear;

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public int getCategory_id() {
            return category_id;
        }

        public void setIs_appear(int is_appear) {
            this.is_appear = is_appear;
        }

        public int getIs_appear() {
            return is_appear;
        }

    }
}
