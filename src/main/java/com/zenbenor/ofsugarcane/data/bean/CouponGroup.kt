/*
 * Immutable record holding a list of UserReward items together with a key, label, description,
 * count, reward type id, and discount and quantity figures.
 */
package com.zenbenor.ofsugarcane.data.bean

data class CouponGroup(
    val key: String,
    val label: String,
    val description: String,
    val count: Int,
    val rewardTypeId: Int,
    val discountPercent: Double,
    val minimumQuantity: Int,
    val freeQuantity: Int,
    val affectedQuantity: Int,
    val rewards: List<UserReward>
)
