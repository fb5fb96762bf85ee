package com.b2b.net.home.bankcard;

import com.b2b.bean.Bankcard;
import com.b2b.net.base.BaseResponse;

/**
 *  用户银行卡详情请求返回类型
 */

public class BankcardDetailResp extends BaseResponse<Bankcard> {


}
