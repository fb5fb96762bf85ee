/*
 * Reply to looking up an invite code; data holds the name of the supplier the code belongs to.
 */
package com.b2b.net.login;

import com.b2b.net.base.BaseResponse;

/**
 *  邀请码查询返回类型
 */

public class InviteCodeResp extends BaseResponse<InviteCodeResp.DataCls> {

    public static class DataCls {
        private String name; // 供应商名称

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
