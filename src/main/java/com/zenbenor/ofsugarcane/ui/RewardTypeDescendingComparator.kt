/*
 * Sorts groups with rewardTypeId 1 before all others. Since false sorts before true, swapping b
 * and a puts true first.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.CouponGroup

class RewardTypeDescendingComparator : Comparator<CouponGroup> {
    override fun compare(a: CouponGroup, b: CouponGroup): Int =
        // rewardTypeId 为 1 的排在前面
        compareValues(b.rewardTypeId == 1, a.rewardTypeId == 1)
}
