/*
 * Holds a style id as an int in DataCls, read through getStyle_id. It reads 0 when never set.
 */
package com.b2b.net.home.shopmanager;

import com.b2b.net.base.BaseResponse;

public class CategoryPagesResp extends BaseResponse<CategoryPagesResp.DataCls> {

    public static class DataCls {
        private int style_id;
        private int category_id;

        public void setStyle_id(int style_id) {
            this.style_id = style_id;
        }

        public int getStyle_id() {
            return style_id;
        }

    }
}
