/*
 * Holds a result with two values in DataCls: a new record's id as insert_id and a message string.
 * insert_id is an int and reads 0 when it is never set.
 */
package com.b2b.net.home.shopmanager;

import com.b2b.net.base.BaseResponse;

public class AddGoodsToCategoryResp extends BaseResponse<AddGoodsToCategoryResp.DataCls> {

    public static class DataCls {

        private int insert_id;
        private String message;

        public void setInsert_id(int insert_id) {
            this.insert_id = insert_id;
        }

        public int getInsert_id() {
            return insert_id;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

    }

}
