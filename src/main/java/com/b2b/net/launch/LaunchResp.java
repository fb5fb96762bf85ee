/*
 * Reply to the server status check; data holds one flag telling whether the server is available.
 */
package com.b2b.net.launch;

import com.b2b.net.base.BaseResponse;

/**
 *  服务器状态检测返回类型
 */

public class LaunchResp extends BaseResponse<LaunchResp.DataCls> {

    public static class DataCls {
        private boolean status; // 服务器是否可用

        public void setStatus(boolean status) {
            this.status = status;
        }

        public boolean getStatus() {
            return status;
        }
    }
}
