package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.MachineFault
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog
import kotlin.jvm.internal.Ref

/**
 * Machine Fault Listener
 */
class MachineFaultUploadListener : OnHttpListener<Response<String>> {
    /**
     * The fault is read through this holder when the reply arrives, not when the listener is
     * built. A caller reassigning element beforehand changes which fault gets marked.
     */
    private val machineFaultCode: Ref.ObjectRef<MachineFault>

    override fun onNext(data: Response<String>) {
        MyLog.e(Constant.TAG, "Response: " + data.msg)
        // The upload flag is set on the object first, then persisted via updateMachineFault. On
        // failure the stored flag stays unchanged.
        machineFaultCode.element.setUploadStatus(true)
        RealmHelper.getInstance().updateMachineFault(machineFaultCode.element)
    }

    override fun onNoMatch(data: Response<String>) {
        MyLog.e(Constant.TAG, "Response: " + data.msg)
    }

    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "Response: " + t?.message)
    }

    constructor(machineFaultCode: Ref.ObjectRef<MachineFault>) {
        this.machineFaultCode = machineFaultCode
    }
}
