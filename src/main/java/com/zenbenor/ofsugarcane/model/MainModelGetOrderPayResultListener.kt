/*
 * Handles the reply to a payment-result query. A reply whose success flag is set completes the
 * buyer's payment and calls disposedTimer on MainModel. Every outcome sets isResponse to mark that
 * a reply came back.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Listener class for getting order payment result
 */
class MainModelGetOrderPayResultListener(
    private val mainModel: MainModel
) : OnHttpListener<Response<Boolean>> {
    
    override fun onNext(data: Response<Boolean>) {
        MyLog.e(Constant.TAG, "onNext  订单查询到支付成功 " + data)
        // A reply with success false only sets isResponse and leaves the timer alone.
        if (data.success) {
            mainModel.mMainVM.buyerPayDone()
            mainModel.disposedTimer()
        }
        mainModel.isResponse = true
    }
    
    override fun onNoMatch(data: Response<Boolean>) {
        MyLog.e(Constant.TAG, "onNoMatch  " + data)
        mainModel.isResponse = true
    }
    
    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "onError  " + t?.message)
        mainModel.isResponse = true
    }
}
