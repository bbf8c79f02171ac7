/*
 * Defines a payment record that is stored in Realm under transactionId and can also be serialized.
 * Every constructor parameter has a default, which gives Kotlin a no-argument constructor.
 */
package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class NuPayment(
    @PrimaryKey
    var transactionId: String = "",
    var paymentDatetime: String = "",
    var currencyId: Int = 1,
    var paymentAmount: Double = 0.0,
    var paymentAmountPaid: Double = 0.0,
    var paymentAmountRefunded: Double = 0.0,
    var paymentType: String = "",
    var mpAmount: Int = 0,
    var jsonResponse: String = "",
    var paymentStatusId: Int = 1,
    var environmentStatusId: Int = 1,
    var rawResponse: String = "", // 原始响应数据
) : RealmObject(), Serializable {
    /**
     * Prints all twelve fields. Most string fields are wrapped in single quotes, but
     * paymentDatetime prints bare like the numbers.
     */
    override fun toString(): String {
        return "NuPayment(transactionId='$transactionId', " +
                "paymentDatetime=$paymentDatetime, " +
                "currencyId=$currencyId, " +
                "paymentAmount=$paymentAmount, " +
                "paymentAmountPaid=$paymentAmountPaid, " +
                "paymentAmountRefunded=$paymentAmountRefunded, " +
                "paymentType='$paymentType', " +
                "mpAmount=$mpAmount, " +
                "jsonResponse='$jsonResponse', " +
                "paymentStatusId=$paymentStatusId, " +
                "environmentStatusId=$environmentStatusId, " +
                "rawResponse='$rawResponse')"
    }
}
