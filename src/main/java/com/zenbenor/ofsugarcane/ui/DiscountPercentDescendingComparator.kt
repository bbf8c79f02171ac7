/*
 * Chains onto another CouponGroup comparator. A non-zero earlier result wins, and only ties fall
 * through to discountPercent. Because b and a are swapped, the higher value sorts first.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.CouponGroup

// previousComparator 为上一个比较器
class DiscountPercentDescendingComparator(private val previousComparator: Comparator<CouponGroup>) : Comparator<CouponGroup> {

    override fun compare(a: CouponGroup, b: CouponGroup): Int {
        val previousCompare = previousComparator.compare(a, b) // 比较上一个条件
        if (previousCompare != 0) {
            return previousCompare
        }
        return compareValues(b.discountPercent, a.discountPercent)
    }
}
