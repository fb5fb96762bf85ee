package com.b2b.net.home.shopmanager;

import com.b2b.net.base.BaseResponse;

/**
 *  删除分类中的商品返回类型, 只用到error和message
 */

public class DeleteCategoryGoodsResp extends BaseResponse<String> {
}
