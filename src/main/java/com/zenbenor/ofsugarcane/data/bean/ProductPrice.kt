/*
 * Holds one product's stock counts, per-payment-channel prices and display texts as a Realm record
 * keyed by productId, and is also Serializable. Every constructor parameter has a default, so the
 * class can be built with no arguments. The trailing text fields, when not passed, are derived
 * from the numeric parameters before them.
 */
package com.zenbenor.ofsugarcane.data.bean

import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.utils.MoneyUtils

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

import java.io.Serializable

/**
 * Kotlin evaluates default arguments left to right, so productPriceText, promoPriceText and the
 * three amount texts use the values passed for cashPrice, promoPrice, cupAmount, fruitAmount and
 * wastage. For example, promoPrice 3.5 gives "3.5", promoPrice 0.0 gives an empty string, and
 * cupAmount 12 gives "12". These texts are set only at construction and do not follow later
 * changes to the numbers.
 */
@RealmClass
open class ProductPrice(@PrimaryKey
                        var productId:Long = Constant.PRODUCT_ID_9,
                        var version:Double=-1.0,
                        var productName:String?=null,
                        var cupAmount :Int=0,
                        var lastRefillCupAmount:Int=0,
                        var fruitPerPrice:Int=0,
                        var fruitAmount : Int = 0, //库存剩余杯数
                        var lastRefillFruitAmount : Int = 0, //最后一次补货时的杯数
                        var wastage : Int = 0, //历史损耗
                        var promoPrice: Double = 0.0,
                        var cashPrice: Double = 0.0, //现金
                        var wechatPrice: Double = 0.0, //微信
                        var alipayPrice: Double = 0.0, //支付宝
                        var creditCardPrice: Double = 0.0, //银行卡
                        var qrCodePrice: Double = 0.0,//聚合码
                        var saleSwitch :String?= "ON",
                        var cashPriceText:String?=null,
                        var wechatPriceText:String?=null,
                        var alipayPriceText:String?=null,
                        var creditCardPriceText:String?=null,
                        var qrCodePriceText:String?=null,
                        var productPriceText:String?=MoneyUtils.getMoney(cashPrice),
                        var promoPriceText:String?=if (promoPrice > 0.0) promoPrice.toString() else "",
                        var cupAmountText :String?=cupAmount.toString(),
                        var fruitAmountText :String?=fruitAmount.toString(),
                        var wastageAmountText :String?=wastage.toString()) : RealmObject()
    ,Serializable{

    // Lists the ids, stock counts, prices, saleSwitch and the five channel price texts;
    // productPriceText, promoPriceText and the three amount texts are not included.
    override fun toString(): String {
        return "ProductPrice(productId=$productId, version=$version, productName=$productName" +
                ", fruitAmount=$fruitAmount , lastRefillFruitAmount=$lastRefillFruitAmount" +
                " ,fruitPerPrice=$fruitPerPrice ,cupAmount=$cupAmount" +
                ",lastRefillCupAmount=$lastRefillCupAmount,wastage=$wastage" +
                ", promoPrice=$promoPrice,cashPrice=$cashPrice, wechatPrice=$wechatPrice, alipayPrice=$alipayPrice" +
                ", creditCardPrice=$creditCardPrice, qrCodePrice=$qrCodePrice" +
                " ,saleSwitch=$saleSwitch, cashPriceText=$cashPriceText, wechatPriceText=$wechatPriceText" +
                ", alipayPriceText=$alipayPriceText, creditCardPriceText=$creditCardPriceText, qrCodePriceText=$qrCodePriceText" +
                ")"
    }

}
