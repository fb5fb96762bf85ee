/*
 * Uses the base response unchanged, with a plain String as its data payload.
 */
package com.b2b.net.home.settings;

import com.b2b.net.base.BaseResponse;

public class CheckPasswordResp extends BaseResponse<String> {
}
