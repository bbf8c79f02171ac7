/*
 * Handles the reply to uploading a pickup-code order result. On success the order identified by
 * realmOrder.machineTradeNo is deleted from Realm. On a no-match reply or an error, it is kept,
 * and updataOrder is called with null, null, 0 and 2 for storedOrder's machineTradeNo.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.RealmOrder
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Listener class for updating pickup code order results
 */
class MainModelUpdatePickupCodeOrderResultListener(
    private val realmOrder: RealmOrder,
    private val storedOrder: RealmOrder
) : OnHttpListener<Response<Any>> {
    
    override fun onNext(data: Response<Any>) {
        MyLog.e(Constant.TAG, "上传订单成功 " + realmOrder.machineTradeNo)
        RealmHelper.getInstance()
            .deleteOrderInfo(
                realmOrder.machineTradeNo
            )
    }
    
    override fun onNoMatch(data: Response<Any>) {
        MyLog.e(Constant.TAG, "上传订单失败 " + realmOrder.machineTradeNo)
        // The failure path updates the order through storedOrder, while logging and deletion use
        // realmOrder.
        RealmHelper.getInstance().updataOrder(
            storedOrder.machineTradeNo,
            null,
            null,
            0,
            2
        )
    }
    
    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "上传订单失败 " + t?.message)
        // onError logs the throwable's message rather than the trade number; with a null throwable
        // or message the log shows null. It then applies the same update as onNoMatch.
        RealmHelper.getInstance().updataOrder(
            storedOrder.machineTradeNo,
            null,
            null,
            0,
            2
        )
    }
}
