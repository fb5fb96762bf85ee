package com.b2b.net.login;

import com.b2b.net.base.BaseResponse;

/**
 *  注册发送验证码返回类型, 只用到error和message
 */

public class SendVerifyCodeResp extends BaseResponse<String> {
}
