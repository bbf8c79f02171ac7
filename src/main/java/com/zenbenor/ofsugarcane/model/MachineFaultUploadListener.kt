/*
 * Handles the server reply for one machine fault upload. On success it marks that fault as
 * uploaded and hands it to RealmHelper to update; a non-matching reply or an error only logs, so
 * the fault keeps its earlier upload status.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.MachineFault
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Machine Fault Listener
 */
class MachineFaultUploadListener(private val machineFault: MachineFault) : OnHttpListener<Response<String>> {

    override fun onNext(data: Response<String>) {
        MyLog.e(Constant.TAG, "Response: " + data.msg)
        // The flag is set before the update call so that the object handed to RealmHelper already
        // carries it.
        machineFault.uploadStatus = true
        RealmHelper.getInstance().updateMachineFault(machineFault)
    }

    override fun onNoMatch(data: Response<String>) {
        MyLog.e(Constant.TAG, "Response: " + data.msg)
    }

    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "Response: " + t?.message)
    }
}
