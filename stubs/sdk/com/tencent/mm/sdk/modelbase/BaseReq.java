// Stand-in for the WeChat open SDK's BaseReq (com.tencent.mm.sdk.modelbase); not the real SDK.
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app sends to the WeChat client.
 */
public class BaseReq {
    /** Id the app gives the request. */
    public String transaction;
}
