/*
 * Handles the reply to uploading one stored order's status. Once the server accepts it, the local
 * order keyed by machineTradeNo is deleted from Realm. A no-match reply or an error keeps the
 * order and calls updataOrder with null, null, 0 and 2 for it.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.RealmOrder
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Listener class for updating order status
 */
class MainModelUpDataOrderStatusListener(
    private val realmOrder: RealmOrder
) : OnHttpListener<Response<Boolean>> {
    
    override fun onNext(data: Response<Boolean>) {
        MyLog.e(Constant.TAG, "订单上传完成 " + data.toString())
        // Deletion happens only on this path, so an order whose upload fails stays in Realm.
        RealmHelper.getInstance().deleteOrderInfo(realmOrder.machineTradeNo)
    }
    
    override fun onNoMatch(data: Response<Boolean>) {
        MyLog.e(Constant.TAG, "onNoMatch 订单上传失败 " + data.toString())
        // onError applies this same update, so a rejected reply and a transport error leave the
        // order in the same state.
        RealmHelper.getInstance().updataOrder(
            realmOrder.machineTradeNo,
            null,
            null,
            0,
            2
        )
    }
    
    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "onError 订单上传失败 " + t?.message)
        RealmHelper.getInstance().updataOrder(
            realmOrder.machineTradeNo,
            null,
            null,
            0,
            2
        )
    }
}
