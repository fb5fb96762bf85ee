// Stand-in for the WeChat open SDK's SendAuth (com.tencent.mm.sdk.modelmsg); not the real SDK.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat login. Only its answer type is used (WXEntryActivity tells a login answer from a share
 * answer by it).
 */
public class SendAuth {
    public static class Resp extends BaseResp {
    }
}
