/*
 * Holds one sale as a Realm-persisted, serializable record and gives it a readable toString. Every
 * constructor parameter has a default, so Realm can build it without arguments.
 */
package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmObject
import java.io.Serializable

/**
 * No field is marked as primary key, so nothing here stops two stored sales from sharing a
 * transactionId. productId and usedFruits are the only nullable fields.
 */
open class NuSale(
        var transactionId: String = "",
        var mpNumber: Int = 1,
        var paymentDatetime: String = "",
        var machineIdentifier: String = "",
        var productName: String = "",
        var currencyCode: String = "MYR",
        var sellingPrice: Double = 0.0,
        var costPrice: Double = 0.0,
        var discountPrice: Double = 0.0,
        var discountDescription: String = "",
        var vmcResponse: String = "Juice Dispense",
        var vmcResponseCode: String = "",
        var saleStatusId: Int = 1,
        var productId: Long? = 1,
        var usedFruits: Int? = 0,
        var environtmentStatusId: Int = 1,
        var uploadStatus: Int = 3
): RealmObject(), Serializable {

    override fun toString(): String {
        // Interpolates all seventeen fields in declaration order. A null productId or usedFruits
        // appears as the text null rather than causing an error.
        return "NuSale(transactionId='$transactionId', mpNumber=$mpNumber, " +
                "paymentDatetime='$paymentDatetime', machineIdentifier='$machineIdentifier', " +
                "productName='$productName', currencyCode='$currencyCode', sellingPrice=$sellingPrice, " +
                "costPrice=$costPrice, discountPrice=$discountPrice, " +
                "discountDescription='$discountDescription', vmcResponse='$vmcResponse', " +
                "vmcResponseCode='$vmcResponseCode', saleStatusId=$saleStatusId', " +
                "productId=$productId', usedFruits=$usedFruits', environtmentStatusId=$environtmentStatusId', " +
                "uploadStatus=$uploadStatus' )"
    }

}
