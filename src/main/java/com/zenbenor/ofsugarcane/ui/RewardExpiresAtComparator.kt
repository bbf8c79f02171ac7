/*
 * Orders UserReward items by expires_at in ascending order, so the earliest comes first.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.UserReward

class RewardExpiresAtComparator : Comparator<UserReward> {
    override fun compare(a: UserReward, b: UserReward): Int =
        compareValues(a.expires_at, b.expires_at)
}
