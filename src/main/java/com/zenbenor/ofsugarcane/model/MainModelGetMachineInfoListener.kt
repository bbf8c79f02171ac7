/*
 * Handles the machine-info reply by persisting it and reporting the outcome through onComplete. A
 * reply with data is written to SharedPreferences, saved to Realm through MainModel and passed to
 * the main view model, then onComplete(true) is called. An empty body, a no-match reply or an
 * error each end in onComplete(false) with nothing stored.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.MachineInfo
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.SPUtil

/**
 * Listener for getting machine information.
 * Handles the response from getMachineInfo API call.
 */
class MainModelGetMachineInfoListener(
    private val onComplete: (Boolean) -> Unit,
    private val mainModel: MainModel
) : OnHttpListener<Response<MachineInfo>> {
    
    override fun onNext(data: Response<MachineInfo>) {
        val machineInfo = data.data
        // A reply that reaches onNext with null data still counts as a failure, so onNext alone
        // does not mean the info arrived.
        if (machineInfo != null) {
            // Save machine info to SharedPreferences
            SPUtil.putString("machineNo", machineInfo.machineNo)
            SPUtil.putString("machineId", machineInfo.machineId)
            SPUtil.putString("loyaltyApiKey", machineInfo.apiKey)
            SPUtil.putString("KAYAAKU_EMAIL", machineInfo.finexusEmail)
            SPUtil.putString("KAYAAKU_PASSWORD", machineInfo.finexusPassword)

            MyLog.e(Constant.TAG, "✓ Machine info updated")
            
            // Save machine info to Realm
            mainModel.saveMachineInfoToRealm(machineInfo)
            
            // Update MainVM with machine info
            mainModel.mMainVM.setMachineInfo(machineInfo)
            
            // onComplete runs only after every store has been updated, so code it triggers can
            // read the new values.
            onComplete(true)
        } else {
            onComplete(false)
        }
    }
    
    override fun onNoMatch(data: Response<MachineInfo>) {
        onComplete(false)
    }
    
    override fun onError(t: Throwable?) {
        onComplete(false)
    }
}
