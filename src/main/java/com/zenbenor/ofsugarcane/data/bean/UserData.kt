/*
 * Holds one user's account record; email and tiers may be null, while rewards default to an empty
 * list.
 */
package com.zenbenor.ofsugarcane.data.bean

data class UserData(
    val id: Int,
    val name: String,
    val username: String,
    val phone_number: String,
    val total_points: String,
    val email: String?,
    val user_role_id: Int,
    val status_id: Int,
    val user_tiers: List<UserTier>?,
    val user_rewards: List<UserReward> = emptyList()
)
