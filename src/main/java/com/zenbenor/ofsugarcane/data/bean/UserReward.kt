package com.zenbenor.ofsugarcane.data.bean

/**
 * 用户奖励数据模型
 */
data class UserReward(
    val id: Int = 0,
    val user_id: Int = 0,
    val reward_id: Int = 0,
    val is_redeemed: Boolean = false,    // true = 已使用, false = 未使用
    val expires_at: String = "",         // 过期时间
    val reward: Reward? = null,          // 嵌套的奖励信息
    val granted_at: String = ""          // 发放时间
)
