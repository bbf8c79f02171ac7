/*
 * Stores one transaction as a Realm object keyed by transactionId, which must be unique because it
 * is the primary key; Gson maps the snake_case JSON keys onto the fields. Every constructor
 * parameter has a default, so Kotlin generates the no-argument constructor that Realm needs. The
 * class stays open so Realm can subclass it for managed proxies, and Serializable lets an instance
 * travel in Android Intent extras or Bundles.
 */
package com.zenbenor.ofsugarcane.data.bean

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class Transaction(
        @PrimaryKey
        @SerializedName("transaction_id")
        var transactionId: String = "",

        @SerializedName("machine_identifier")
        var machineIdentifier: String = "",

        @SerializedName("user_id")
        var userId: Int = 0,

        @SerializedName("user_reward_id")
        var userRewardIds: RealmList<RealmInt> = RealmList(),

        @SerializedName("transaction_type_code")
        var transactionTypeCode: String = "",

        @SerializedName("status_code")
        var statusCode: String = "",

        @SerializedName("product_type_code")
        var productTypeCode: String = "",

        @SerializedName("total_price_amount")
        var totalPriceAmount: Double = 0.0,

        @SerializedName("total_paid_amount")
        var totalPaidAmount: Double = 0.0,

        @SerializedName("product_amount")
        var productAmount: Int = 0,

        @SerializedName("failed_amount")
        var failedAmount: Int = 0,

        @SerializedName("success_amount")
        var successAmount: Int = 0,

        @SerializedName("brand_id")
        var brandId: Long = 0,

        @SerializedName("created_at")
        var createdAt: String = ""
) : RealmObject(), Serializable {

    /**
     * Builds a one-line dump of every field for logging; userRewardIds prints through RealmList's
     * own toString.
     */
    override fun toString(): String {
        return "Transaction(" +
                "transactionId='$transactionId', " +
                "machineIdentifier='$machineIdentifier', " +
                "userId=$userId, " +
                "userRewardIds=$userRewardIds, " +
                "transactionTypeCode='$transactionTypeCode', " +
                "statusCode='$statusCode', " +
                "productTypeCode='$productTypeCode', " +
                "totalPriceAmount=$totalPriceAmount, " +
                "totalPaidAmount=$totalPaidAmount, " +
                "productAmount=$productAmount, " +
                "failedAmount=$failedAmount, " +
                "successAmount=$successAmount, " +
                "brandId=$brandId, " +
                "createdAt='$createdAt', " +
                ")"
    }
}
