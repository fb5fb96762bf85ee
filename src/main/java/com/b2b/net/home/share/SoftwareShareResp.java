/*
 * Carries two strings for sharing the app, a download link and an invitation code, in DataCls.
 * Either one stays null when never set, so share text built from them should check both first.
 */
package com.b2b.net.home.share;

import com.b2b.net.base.BaseResponse;

public class SoftwareShareResp extends BaseResponse<SoftwareShareResp.DataCls> {

    public static class DataCls {
        private String download_url;// APP下载链接
        private String invitation_code;// 邀请码

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public void setInvitation_code(String invitation_code) {
            this.invitation_code = invitation_code;
        }

        public String getInvitation_code() {
            return invitation_code;
        }
    }

}
