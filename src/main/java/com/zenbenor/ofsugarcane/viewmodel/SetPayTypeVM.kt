/*
 * Edits the eight payment-method switches. Construction reads the stored MachinePayTypeSwitch into
 * the view. submitPayType turns the toggles into "ON"/"OFF" strings, bumps the version and passes
 * the row to SettingDetailsModel, with this object as its load listener. The view's loading dialog
 * follows loadStart and loadComplete.
 */
package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.data.bean.MachinePayTypeSwitch
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.model.SettingDetailsModel
import com.zenbenor.ofsugarcane.ui.iview.ISetPayTypeView
import com.zenbenor.ofsugarcane.utils.MyLog

class SetPayTypeVM(var iSetPayTypeView: ISetPayTypeView) : BaseVM {

    private var settingDetailsModel: SettingDetailsModel? = SettingDetailsModel()

    init {
        initData()
    }

    private fun initData() {
        val data = RealmHelper.getInstance().findPayType()
        MyLog.e(Constant.TAG, "payType = $data")
        if (data != null) {
            // A switch is on only when its field is exactly "ON"; any other value, including null,
            // shows as off.
            iSetPayTypeView.setCashType("ON" == data.cashSwitch)
            iSetPayTypeView.setWechatType("ON" == data.wechatSwitch)
            iSetPayTypeView.setAlipayType("ON" == data.alipaySwitch)
            iSetPayTypeView.setPickupCodeType("ON" == data.pickUpCodeSwitch)
            iSetPayTypeView.setFreeType("ON" == data.freeSwitch)
            iSetPayTypeView.setCreditCardSwitch("ON" == data.creditCardSwitch)
            iSetPayTypeView.setKayaakuSwitch("ON" == data.kayaakuPaySwitch)
            iSetPayTypeView.setTestSwitch("ON" == data.testSwitch)
        }
    }

    fun submitPayType(
        cashPay: Boolean,
        wechatPay: Boolean,
        alipay: Boolean,
        pickUpCode: Boolean,
        freePay: Boolean,
        creditCard: Boolean,
        kayaaku: Boolean,
        test: Boolean
    ) {
        // A fresh object has every field filled, so each submit replaces all eight switches, not
        // just the changed ones.
        val payType = MachinePayTypeSwitch()
        payType.cashSwitch = if (cashPay) "ON" else "OFF"
        payType.wechatSwitch = if (wechatPay) "ON" else "OFF"
        payType.alipaySwitch = if (alipay) "ON" else "OFF"
        payType.pickUpCodeSwitch = if (pickUpCode) "ON" else "OFF"
        payType.freeSwitch = if (freePay) "ON" else "OFF"
        payType.creditCardSwitch = if (creditCard) "ON" else "OFF"
        payType.kayaakuPaySwitch = if (kayaaku) "ON" else "OFF"
        payType.testSwitch = if (test) "ON" else "OFF"
        val data = RealmHelper.getInstance().findPayType()
        if (data != null) {
            // The version rises by 0.01 per save, so 1.05 becomes 1.06, based on the row stored
            // before this submit.
            payType.version = data.version + 0.01
        }
        settingDetailsModel?.setPayType(payType, this)
    }

    /**
     * Called through BaseVM; it closes the screen first and then releases the model.
     */
    override fun disposed() {
        iSetPayTypeView.finishActivity()
        settingDetailsModel?.disposed()
    }

    override fun loadStart() {
        iSetPayTypeView.showLoadingDialog()
    }

    override fun loadComplete() {
        iSetPayTypeView.dismissLoadingDialog()
    }

    override fun loadFailure(message: String?) {

    }
}
