package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * FREE order with one cup at productSuccessNum 0. The arguments match InitEvent15Scenario22.
 */
class InitEvent16Scenario22(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "FREE",
            productNum = 1,
            productSuccessNum = 0
        )
    }
}
