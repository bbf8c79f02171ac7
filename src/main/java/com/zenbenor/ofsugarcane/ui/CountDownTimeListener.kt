/*
 * Handles each countdown tick by showing the remaining seconds on the TextView. At 2 seconds it
 * closes the banknote acceptor through RxBus if the view model reports it open. At 0 it ends the
 * payment screen unless phone input is showing.
 */
package com.zenbenor.ofsugarcane.ui

import android.widget.TextView
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxBus

class CountDownTimeListener(val textView:TextView,private val mainActivity: MainActivity):
    RxTaskListener {
    override fun onNext(period: Long) {
        textView.text = "${period }s"
        MyLog.e(Constant.TAG,"界面倒计时："+period )
        if (period == 2L){
            // 2秒之前，关闭纸币器
            if(mainActivity.mainVM.isOpenBanknote){
                MyLog.e(Constant.TAG,"关闭纸币器")
                RxBus.post(Constant.MACHINE_CLOSE_BANKNOTE)
                mainActivity.mainVM.setIsOpenBanknote(false)
            }
        }
        if (period == 0L){
            // 该页面倒计时，结束主动回首页
            // phoneInputView 尚未初始化时视为不可见
            val phoneInputVisible = try {
                // phoneInputView is lateinit, so reading it before assignment throws; that case
                // counts as hidden.
                mainActivity.phoneInputView.isVisible()
            } catch (e: UninitializedPropertyAccessException) {
                false
            }
            if(phoneInputVisible){
                return
            }
            mainActivity.dismissPayDialog()
            // Cash orders go through orderPaymentFiald and credit card orders reset the card
            // state. Any other or null payType skips both, yet setOrderDone(null) still runs.
            if("CASH" == mainActivity.order?.payType){
                mainActivity.orderPaymentFiald()
            }else if("CREDITCARD" == mainActivity.order?.payType){
                mainActivity.mainVM.resetCreditCard()
            }
            mainActivity.mainVM.setOrderDone(null)
        }
    }
}
