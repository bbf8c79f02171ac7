/*
 * Describes one reward: its tier, type, trigger and category ids, a points requirement kept as a
 * string, an availability window, grant and validity settings and optional extra config.
 */
package com.zenbenor.ofsugarcane.data.bean

data class Reward(
    val id: Int = 0,
    val tier_id: Int,
    val reward_type_id: Int = 0,
    val points_required: String ,
    val description: String = "",
    val product_id: Int?,
    val available_from: String,
    val available_until: String,
    val auto_grant: Boolean,
    val validity_days: Int,
    val config: RewardConfig? = null,
    val name:String="",
    val reward_trigger_id:Int,
    val reward_category_id:Int

    )
