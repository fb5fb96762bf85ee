/*
 * Reply to the version check; data wraps one VersionInfo with the newest version string, a force
 * flag, the change notes and the download address.
 */
package com.b2b.net.launch;

import com.b2b.net.base.BaseResponse;

/**
 *  版本检测返回类型
 */

public class VersionCheckResp extends BaseResponse<VersionCheckResp.CheckData> {

    public static class CheckData {
        private VersionInfo version_info; // 最新版本信息

        public void setVersion_info(VersionInfo version_info) {
            this.version_info = version_info;
        }

        public VersionInfo getVersion_info() {
            return version_info;
        }

        public static class VersionInfo {
            /**
             * Kept as a string; comparing it with the installed version is left to the caller.
             */
            private String version; // 版本号
            private boolean is_force; // 是否强制更新
            private String info; // 更新内容
            private String download_url; // 下载地址

            public void setVersion(String version) {
                this.version = version;
            }

            public String getVersion() {
                return version;
            }

            public void setIs_force(boolean is_force) {
                this.is_force = is_force;
            }

            /**
             * Read with is_force() rather than a getIs_force getter.
             */
            public boolean is_force() {
                return is_force;
            }

            public void setInfo(String info) {
                this.info = info;
            }

            public String getInfo() {
                return info;
            }

            public void setDownload_url(String download_url) {
                this.download_url = download_url;
            }

            public String getDownload_url() {
                return download_url;
            }
        }
    }
}
