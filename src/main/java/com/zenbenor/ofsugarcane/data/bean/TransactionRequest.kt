/*
 * Carries one transaction as an outgoing request body, using the same JSON keys as Transaction
 * except that the timestamp goes under transaction_datetime instead of created_at. Reward ids are
 * a plain nullable List<Int>, and with Gson's default settings a null list is left out of the
 * JSON. All fields are vals without defaults, so every value must be given at construction.
 */
package com.zenbenor.ofsugarcane.data.bean

import com.google.gson.annotations.SerializedName

data class TransactionRequest(
        @SerializedName("transaction_id")
        val transactionId: String,

        @SerializedName("machine_identifier")
        val machineIdentifier: String,

        @SerializedName("user_id")
        val userId: Int,

        @SerializedName("user_reward_id")
        val userRewardIds: List<Int>?,

        @SerializedName("transaction_type_code")
        val transactionTypeCode: String,

        @SerializedName("status_code")
        val statusCode: String,

        @SerializedName("product_type_code")
        val productTypeCode: String,

        @SerializedName("total_price_amount")
        val totalPriceAmount: Double,

        @SerializedName("total_paid_amount")
        val totalPaidAmount: Double,

        @SerializedName("product_amount")
        val productAmount: Int,

        @SerializedName("failed_amount")
        val failedAmount: Int,

        @SerializedName("success_amount")
        val successAmount: Int,

        @SerializedName("brand_id")
        val brandId : Long,

        @SerializedName("transaction_datetime")
        val transactionDatetime: String
)
