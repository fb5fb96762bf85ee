package com.b2b.net.home.shopmanager;

import com.b2b.net.base.BaseResponse;

/**
 *  添加分类返回类型, 只用到error和message
 */

public class AddCategoryResp extends BaseResponse<String> {
}
