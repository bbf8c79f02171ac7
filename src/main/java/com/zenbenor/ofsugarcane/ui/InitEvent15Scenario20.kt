package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Builds a KAYAAKU order with two cups and productSuccessNum 0. Each invoke calls buildTestOrder
 * again, and nothing is cached here.
 */
class InitEvent15Scenario20(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "KAYAAKU",
            productNum = 2,
            productSuccessNum = 0
        )
    }
}
