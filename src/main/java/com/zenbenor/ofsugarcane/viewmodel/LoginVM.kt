/*
 * Connects the login screen to LoginModel. actionMachine hands the request to the model. The model
 * is built with this view model, whose loadStart and loadComplete drive the view's loading dialog.
 * actionSuccess takes the returned MachineInfo, stores it in preferences and Realm, closes the
 * screen and then announces the login on RxBus.
 */
package com.zenbenor.ofsugarcane.viewmodel

import android.util.Log
import com.zenbenor.ofsugarcane.data.bean.Event
import com.zenbenor.ofsugarcane.data.bean.MachineInfo
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.model.LoginModel
import com.zenbenor.ofsugarcane.ui.iview.ILoginView
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.SPUtil

class LoginVM(var iLoginView: ILoginView) : BaseVM {

    /**
     * Receives this object, which implements the load-listener callbacks defined below.
     */
    private var mLoginModel: LoginModel = LoginModel(this)

    fun actionMachine() {
        mLoginModel.actionMachine()
    }

    override fun disposed() {
        mLoginModel.disposed()
    }

    override fun loadStart() {
        iLoginView.showLoadingDialog()
    }

    override fun loadComplete() {
        iLoginView.dismissLoadingDialog()
    }

    override fun loadFailure(message: String?) {
    }

    fun actionSuccess(data: MachineInfo) {
        Log.e("LoginActivity", "Data: $data")

        // Save to SharedPreferences
        SPUtil.putString("machineNo", data.machineNo)
        SPUtil.putString("machineId", data.machineId)
        SPUtil.putString("loyaltyApiKey", data.apiKey)
        // The finexus credentials are stored under the KAYAAKU_ preference keys.
        SPUtil.putString("KAYAAKU_EMAIL", data.finexusEmail)
        SPUtil.putString("KAYAAKU_PASSWORD", data.finexusPassword)

        // Log machine info in required format
        MyLog.e(Constant.TAG, "✓ Machine info updated : $data")

        // Save to Realm
        mLoginModel.saveMachineInfoToRealm(data)

        Log.e("LoginActivity", "onFinish called")
        iLoginView.onFinish()

        // Notify login success
        RxBus.post(Event.LoginSucceed())
    }
}
