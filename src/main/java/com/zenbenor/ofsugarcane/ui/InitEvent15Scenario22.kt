package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Builds the FREE counterpart of Scenario21 with productSuccessNum lowered to 0 and one cup.
 */
class InitEvent15Scenario22(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "FREE",
            productNum = 1,
            productSuccessNum = 0
        )
    }
}
