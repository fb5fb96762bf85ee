// Stand-in for the WeChat open SDK's BaseResp (com.tencent.mm.sdk.modelbase); not the real SDK.
package com.tencent.mm.sdk.modelbase;

/**
 * The WeChat client's answer to a request, passed to IWXAPIEventHandler.onResp.
 */
public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -1;
        int ERR_AUTH_DENIED = -2;
    }

    public int errCode;
}
