/*
 * Activates the machine whose number is stored under machineNo in preferences and hands the
 * server's machine info to the LoginVM; it also saves machine info to Realm. actionMachine
 * subscribes through HttpUtils.rxNet and keeps the returned subscription in the inherited
 * mDisposable, so disposed() on the base class releases it.
 */
package com.zenbenor.ofsugarcane.model

import android.util.Log

import com.zenbenor.ofsugarcane.data.bean.MachineInfo
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.netapi.HttpUtils
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.viewmodel.LoginVM

class LoginModel(var loginVM: LoginVM): BaseModel() {

    fun actionMachine( ){

        // Falls back to an empty number when none is stored, and that empty value is still sent.
        val machine_no = SPUtil.getString("machineNo", "")
        Log.e("===", "Machine No : "+ machine_no)

        mDisposable.add(HttpUtils.rxNet(HttpUtils.provideHttpService().activeMachine(machine_no),
                object : OnHttpListener<Response<MachineInfo>> {
                    override fun onNext(data: Response<MachineInfo>) {
                        Log.e("===", "Response : "+ data)
                        loginVM.actionSuccess(data.data!!)
                    }

                    // Errors are only logged, and loginVM gets no failure call here.
                    override fun onError(t: Throwable) {
                        Log.e("===API", "onError called", t)
                    }
                    override fun onNoMatch(data: Response<MachineInfo> ) {
                        Log.e("===", "-----------倒计时 nomatch")
                    }
                }, loginVM, true))
    }

    fun saveMachineInfoToRealm(machineInfo: MachineInfo) {
        RealmHelper.getInstance().saveMachineInfo(machineInfo)
        MyLog.e(Constant.TAG, "✓ Machine info updated to realm: $machineInfo")
    }

}
