/*
 * Uses the base response unchanged, with a plain String as its data payload.
 */
package com.b2b.net.home.shopmanager;

import com.b2b.net.base.BaseResponse;

public class ModifyPhoneResp extends BaseResponse<String> {
}
