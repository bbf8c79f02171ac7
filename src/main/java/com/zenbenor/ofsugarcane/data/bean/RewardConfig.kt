/*
 * Optional reward parameters; every field has a default, so any omitted value falls back to zero,
 * one or all_products.
 */
package com.zenbenor.ofsugarcane.data.bean

data class RewardConfig(
    val description: String = "",
    val discount_percent: Double = 0.0,
    val get_quantity: Int = 0,
    val applicable_to: String = "all_products",
    val minimum_quantity: Int = 1,
    val affected_quantity: Int = 1
)
