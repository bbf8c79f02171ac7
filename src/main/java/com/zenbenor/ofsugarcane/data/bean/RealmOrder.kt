/*
 * Holds one order as a Realm-persisted, Serializable record, keyed by machineTradeNo, with
 * payment, cup-production, fault, upload, pricing and coupon fields. Realm builds instances
 * through the no-argument constructor. Application code can use the full constructor, whose named
 * parameters all have defaults matching the field initializers, so a caller sets only the fields
 * it knows. toString flattens most fields into one readable line for logging.
 */
package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.io.Serializable

/**
 * 订单
 */
@RealmClass
open class RealmOrder : RealmObject, Serializable {

    /** 支付方式 {null:无，wx:微信;zfb:支付宝} */
    var payType:String? = null
    /** 产品id */
    var productId:Long? = null
    /** 产品杯数 */
    var productNum:Int = 0
    /** 总部中生成的 {当支付给总部中 返回此值} */
    @PrimaryKey
    var machineTradeNo:String = ""
    /** 是否已付款 {0:未付款;1:付款} */
    var status:Int = 0
    /** 创建时间 */
    var createDateStr:String? = null
    /** 账单状态 订单状态：<br></br>
     * Init＝未出杯<br></br>
     * Complete=全部出杯<br></br>
     * OutOfStock=全部未出杯<br></br>
     * Incomplete=部分出杯<br></br>
     * PartialCupOutComplete=部分出杯中，用于已经出了部分杯，又要退款时使用<br></br>
     * CupOut=出杯中<br></br>
     * <br></br> */
    var billStatus:String? = null
    /** 成功 制作产品数量 */
    var productSuccessNum:Int = 0
    /** 出错 制作产品数量 */
    var productFailNum:Int = 0
    /** 广州制作使用数量 */
    var gzUsedNum:Int = 0
    /** 机器上一次返回错误的时间（除断线重连） */
    var machineReturnDateStr:String? = null
    /** 机器上一次返回错误时候的内容（除断线重连时的回调） 带逗号分隔，在ErrorsCode中截取 */
    var faultCode:String? = null
    /** 付款时间 */
    var payDateStr:String? = null
    /** 上传状态 {0:未上传;1:已上传} */
    var uploadStatus:Int = 0
    /** 制作价格 单杯价格 */
    var unitPrice:Double = 0.toDouble()
    /** 总价格 */
    var totalPrice:Double = 0.toDouble()
    /** 活动价格 {unitPrice计算总价 与 totalPrice的差} */
    var promoPrice:Double = 0.toDouble()
    /** 实际付款 */
    var realPaid:Double = 0.toDouble()
    /** 实际收款 {realeived=totalPrice} */
    var realReceived:Double = 0.toDouble()
    /** 找零{realpaid-realreceived} */
    var coinChange:Double = 0.toDouble()
    /** 绑定会员手机号 */
    var customerPhone:String? = null

    /**
     * 用户Id
     */
    var userId : Int? = 0
    /**
     * 奖励ID集合
     */
    var userRewardIds: RealmList<RealmInt> = RealmList()
    /**
     * A plain Int defaulting to 0. toString prints it under the label userRewardTypeIds, not its
     * own name, so search log output by that label.
     */
    var couponRewardTypeId : Int = 0
    /** 此次订单免费杯数 */
    var couponFreeQuantity : Int = 0
    /** 优惠券需要达到的杯数 */
    var couponMinimumQuantity : Int = 0
    /** 优惠券折扣百分比 */
    var couponDiscountPercent : Double = 0.toDouble()
    /** 此次订单实际支付杯数 */
    var paidCupCount : Int = 0
    /** 此优惠券分摊到每个杯少的金额 */
    var splitUnitPrice : Double = 0.toDouble()
    /** 优惠券影响的数量 */
    var couponAffectedQuantity : Int = 0
    /** 是否测试订单 **/
    var isTestOrder : Boolean = false

    /**
     * Realm needs a public no-argument constructor to create managed objects, and the class is
     * open for the same reason. An instance built here keeps every field initializer: numbers are
     * zero, nullable strings are null, and the list is empty.
     */
    constructor() : super()

    /**
     * Every default here equals the matching field initializer, so any parameter left out gives
     * the same value the no-argument constructor would. Each call without userRewardIds creates
     * its own new unmanaged RealmList, so orders built this way never share a default list.
     */
    constructor(payType: String? = null,
                productId: Long? = null,
                productNum: Int = 0,
                machineTradeNo: String = "",
                status: Int = 0,
                createDateStr: String? = null,
                billStatus: String? = null,
                productSuccessNum: Int = 0,
                productFailNum: Int = 0,
                gzUsedNum: Int = 0,
                machineReturnDateStr: String? = null,
                faultCode: String? = null,
                payDateStr: String? = null,
                uploadStatus: Int = 0,
                unitPrice: Double = 0.toDouble(),
                totalPrice: Double = 0.toDouble(),
                promoPrice: Double = 0.toDouble(),
                realPaid: Double = 0.toDouble(),
                realReceived: Double = 0.toDouble(),
                coinChange: Double = 0.toDouble(),
                customerPhone: String? = null,
                userId:Int? = 0,
                userRewardIds:RealmList<RealmInt> = RealmList(),
                couponRewardTypeId: Int = 0,
                couponFreeQuantity: Int = 0,
                couponMinimumQuantity: Int = 0,
                couponDiscountPercent: Double = 0.toDouble(),
                paidCupCount: Int = 0,
                splitUnitPrice: Double = 0.toDouble(),
                couponAffectedQuantity: Int = 0,
                isTestOrder: Boolean = false) {
        // Parameters shadow the fields, so the this. qualifier is what targets the field. The body
        // copies all 31 parameters one-to-one, in declaration order.
        this.payType = payType
        this.productId = productId
        this.productNum = productNum
        this.machineTradeNo = machineTradeNo
        this.status = status
        this.createDateStr = createDateStr
        this.billStatus = billStatus
        this.productSuccessNum = productSuccessNum
        this.productFailNum = productFailNum
        this.gzUsedNum = gzUsedNum
        this.machineReturnDateStr = machineReturnDateStr
        this.faultCode = faultCode
        this.payDateStr = payDateStr
        this.uploadStatus = uploadStatus
        this.unitPrice = unitPrice
        this.totalPrice = totalPrice
        this.promoPrice = promoPrice
        this.realPaid = realPaid
        this.realReceived = realReceived
        this.coinChange = coinChange
        this.customerPhone = customerPhone
        this.userId = userId
        // Kotlin assignment stores the caller's list by reference and does not copy it, so later
        // changes to that list are visible through this order.
        this.userRewardIds = userRewardIds
        this.couponRewardTypeId = couponRewardTypeId
        this.couponFreeQuantity = couponFreeQuantity
        this.couponMinimumQuantity = couponMinimumQuantity
        this.couponDiscountPercent = couponDiscountPercent
        this.paidCupCount = paidCupCount
        this.splitUnitPrice = splitUnitPrice
        this.couponAffectedQuantity = couponAffectedQuantity
        this.isTestOrder = isTestOrder
    }

    /**
     * Output is built by appending each label and value in a fixed order. StringBuilder.append
     * renders a null value as the text null. For example, productNum 2 and status 1 appear as
     * "productNum=2" and "status=1". couponDiscountPercent, paidCupCount, splitUnitPrice and
     * couponAffectedQuantity are not included in the output.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("RealmOrder(")
        builder.append("payType=").append(payType)
        builder.append(", productId=").append(productId)
        builder.append(", productNum=").append(productNum)
        // The opening single quote is part of this label. The closing quote is the first character
        // of the next append, so these two lines must stay together to keep the quotes balanced.
        builder.append(", machineTradeNo='").append(machineTradeNo)
        builder.append("\', status=").append(status)
        builder.append(", createDateStr=").append(createDateStr)
        builder.append(", billStatus=").append(billStatus)
        builder.append(", productSuccessNum=").append(productSuccessNum)
        builder.append(", productFailNum=").append(productFailNum)
        builder.append(", gzUsedNum=").append(gzUsedNum)
        builder.append(", machineReturnDateStr=").append(machineReturnDateStr)
        builder.append(", faultCode=").append(faultCode)
        builder.append(", payDateStr=").append(payDateStr)
        builder.append(", uploadStatus=").append(uploadStatus)
        builder.append(", unitPrice=").append(unitPrice)
        // Separators vary between appends (a double space here, none on the next two lines, a
        // leading space later), so any parser of this text must not assume ", " between fields.
        builder.append(",  totalPrice=").append(totalPrice)
        builder.append(",promoPrice=").append(promoPrice)
        builder.append(",realPaid=").append(realPaid)
        builder.append(", realReceived=").append(realReceived)
        builder.append(", coinChange=").append(coinChange)
        builder.append(", customerPhone=").append(customerPhone)
        builder.append(" , userId=").append(userId)
        // The list is rendered by its own toString, so the form of this segment depends on
        // RealmList rather than on this method.
        builder.append(" , userRewardIds=").append(userRewardIds)
        builder.append(" , userRewardTypeIds=").append(couponRewardTypeId)
        builder.append(" , couponFreeQuantity=").append(couponFreeQuantity)
        builder.append(" , couponMinimumQuantity=").append(couponMinimumQuantity)
        builder.append(" , isTestOrder=").append(isTestOrder)
        // The closing parenthesis ends the record begun by "RealmOrder(" at the top of the method,
        // so fields added to the output must be appended before this line.
        builder.append(')')
        return builder.toString()
    }
}
