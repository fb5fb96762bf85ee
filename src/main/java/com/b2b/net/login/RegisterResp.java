package com.b2b.net.login;

/**
 *  注册请求返回类型, 与登录相同: 令牌在根节点的token中, data为用户信息
 */

public class RegisterResp extends LoginResp {
}
