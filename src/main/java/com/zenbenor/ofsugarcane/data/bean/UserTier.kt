/*
 * Links a user to a tier, with validity dates and an active flag.
 */
package com.zenbenor.ofsugarcane.data.bean

data class UserTier(
    val id: Int,
    val user_id: Int,
    val tier_id: Int,
    val valid_from: String,
    val expires_at: String,
    val current_amount: String,
    val is_active: Boolean
)
