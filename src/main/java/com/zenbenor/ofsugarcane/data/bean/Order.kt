/*
 * Mutable, serializable record of one vending order: payment type, product, quantities, prices,
 * coupon figures and dispense results. Every constructor parameter has a default, so an order can
 * be built empty and filled in step by step; status starts at -1 and the amounts at zero. Only
 * machineTradeNo is computed at construction, by a fresh call to BaseUtils.generateRandomTradeNo()
 * for each instance that is not given one. The class is open, so it can be subclassed.
 */
package com.zenbenor.ofsugarcane.data.bean

import com.zenbenor.ofsugarcane.utils.BaseUtils
import java.io.Serializable

open class Order(
    //支付方式
    var payType: String? = null,
    //商品ID
    var productId: Long? = null,
    //商品数量
    var productNum: Int = 0,
    //机器生成的交易订单号
    var machineTradeNo: String = BaseUtils.generateRandomTradeNo(),
    //下单日期
    var createDateStr: String? = null,
    //下单状态
    var status: Int = -1,
    //账单状态
    var billStatus: String? = null,
    //商品出货成功数量
    var productSuccessNum: Int = 0,
    //商品出货失败数量
    var productFailNum: Int = 0,
    //公主果使用数量
    var gzUsedNum: Int = 0,
    //订单发货回传数据日期
    var machineReturnDateStr: String? = null,
    //出货故障代码
    var faultCode: String? = null,
    //单价
    var unitPrice: Double = 0.0,
    //总价
    var totalPrice: Double = 0.0,
    //优惠金额
    var promoPrice: Double = 0.0,
    //实付款
    var realPaid: Double = 0.0,
    //实收款
    var realReceived: Double = 0.0,
    //找零金额
    var coinChange: Double = 0.0,
    //取货码
    var pickUpCode: String? = null,
    //结果详情
    var resultDetail: ProductDetail? = null,
    var customerPhone: String = "",
    var userId: Int = 0,
    var userRewardIds: List<Int> = emptyList(),
    var couponRewardTypeId: Int = 0,
    var couponFreeQuantity: Int = 0,
    var couponDiscountPercent: Double = 0.0,
    var paidCupCount:Int = 0,           // 已付款杯数
    var splitUnitPrice: Double = 0.0,   // 拆分單價（用於部分優惠）
    var couponAffectedQuantity: Int = 0 // 優惠影響的杯數（優惠券+陌生人）
) : Serializable {
    /**
     * The text names most fields but leaves out the coupon fields, paidCupCount, splitUnitPrice
     * and couponAffectedQuantity, so these never show in it.
     */
    override fun toString(): String {
        return "Order(payType=$payType, productId=$productId, productNum=$productNum, machineTradeNo='$machineTradeNo', createDateStr=$createDateStr, status=$status, billStatus=$billStatus, productSuccessNum=$productSuccessNum, productFailNum=$productFailNum, gzUsedNum=$gzUsedNum, machineReturnDateStr=$machineReturnDateStr, faultCode=$faultCode, unitPrice=$unitPrice, totalPrice=$totalPrice, promoPrice=$promoPrice,realPaid=$realPaid, realReceived=$realReceived, customerPhone=$customerPhone,coinChange=$coinChange, pickUpCode=$pickUpCode, resultDetail=$resultDetail ,userId=$userId, userRewardIds=$userRewardIds)"
    }
}
