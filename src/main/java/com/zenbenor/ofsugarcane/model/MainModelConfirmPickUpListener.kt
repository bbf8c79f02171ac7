/*
 * Handles the server's reply to a pick-up confirmation for one order. Success sends the order's
 * product to the machine. A no-match reply or an error records FAIL_MACHINE_FAULT against the
 * order's machineTradeNo and closes the order in the main view model.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.Order
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Listener for confirming pick-up orders with the server
 */
class MainModelConfirmPickUpListener(
    private val order: Order,
    private val mainModel: MainModel
) : OnHttpListener<Response<Any?>> {
    override fun onNext(data: Response<Any?>) {
        MyLog.e(Constant.TAG, "确认取货码做产品 ："+ RealmHelper.getInstance().findOrder(order.machineTradeNo))
        // The !! throws if productId is null, so the order must already carry a product when the
        // reply arrives.
        mainModel.mMainVM.sendProMakePortData(order.productId!!)
    }

    override fun onNoMatch(data: Response<Any?>) {
        RealmHelper.getInstance().updataOrder(order.machineTradeNo, null, "FAIL_MACHINE_FAULT", 0, 0, order.productNum)
        // Passing null closes the current order with no result object, and onError repeats these
        // same two steps.
        mainModel.mMainVM.setOrderDone(null)

    }

    override fun onError(t: Throwable?) {
        RealmHelper.getInstance().updataOrder(order.machineTradeNo, null, "FAIL_MACHINE_FAULT", 0, 0, order.productNum)
        mainModel.mMainVM.setOrderDone(null)
    }
}
