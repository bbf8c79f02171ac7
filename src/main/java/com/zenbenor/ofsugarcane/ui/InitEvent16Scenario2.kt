package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Like Scenario1 but with promoPrice 4.5, the only promoPrice override shown. The Double value lets
 * fractional amounts be tested.
 */
class InitEvent16Scenario2(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "KAYAAKU",
            productNum = 2,
            productSuccessNum = 2,
            promoPrice = 4.5
        )
    }
}
