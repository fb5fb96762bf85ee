/*
 * Reply to checking a password-recovery code; its data carries a token for the password reset,
 * separate from the envelope's own token field.
 */
package com.b2b.net.login;

import com.b2b.net.base.BaseResponse;

/**
 *  找回密码验证码校验返回类型
 */

public class FindPwdVerifyCodeResp extends BaseResponse<FindPwdVerifyCodeResp.DataCls> {

    public static class DataCls {
        private String token; // 重置密码用的令牌

        public void setToken(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
