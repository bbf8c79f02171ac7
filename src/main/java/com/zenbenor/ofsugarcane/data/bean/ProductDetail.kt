/*
 * Serializable per-product result, as Order.resultDetail holds: ordered quantity, unit price, and
 * counts of items that succeeded, failed or were used, defaulting to zero.
 */
package com.zenbenor.ofsugarcane.data.bean

import java.io.Serializable

data class ProductDetail(
    //商品ID
    var productId: Long? = null,
    //下单数量
    var productNum: Int = 0,
    //商品单价
    var unitPrice: Double = 0.0,
    //出货成功数量
    var productSuccessNum: Int = 0,
    //出货失败数量
    var productFailNum: Int = 0,
    //已使用的数量
    var usedNum: Int = 0
) : Serializable {

    override fun toString(): String {
        return "ProductDetail(productId=$productId, productNum=$productNum, unitPrice=$unitPrice, productSuccessNum=$productSuccessNum, productFailNum=$productFailNum, usedNum=$usedNum)"
    }

}
