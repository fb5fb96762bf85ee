/*
 * Reply listing the bank cards the user has added; data wraps a single list of Bankcard beans.
 */
package com.b2b.net.home.bankcard;

import com.b2b.bean.Bankcard;
import com.b2b.net.base.BaseResponse;

import java.util.List;

/**
 *  用户已添加的银行卡列表返回类型
 */

public class BankcardAddedListResp extends BaseResponse<BankcardAddedListResp.DataCls> {

    public static class DataCls {
        private List<Bankcard> list; // 银行卡列表

        public void setList(List<Bankcard> list) {
            this.list = list;
        }

        public List<Bankcard> getList() {
            return list;
        }
    }
}
