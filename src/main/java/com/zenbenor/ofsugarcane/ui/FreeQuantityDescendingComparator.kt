/*
 * Chains onto an earlier CouponGroup comparator, returning its result unless it is a tie. Ties
 * sort by freeQuantity, with the larger value first because b and a are swapped.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.CouponGroup

class FreeQuantityDescendingComparator(private val previousComparator: Comparator<CouponGroup>) : Comparator<CouponGroup> {

    override fun compare(a: CouponGroup, b: CouponGroup): Int {
        val previousCompare = previousComparator.compare(a, b) // 比较上一个条件
        if (previousCompare != 0) {
            return previousCompare
        }
        return compareValues(b.freeQuantity, a.freeQuantity)
    }
}
