/*
 * Receives the reply to uploading a machine cleaning record and only logs it. Success, no-match
 * and error all leave local state unchanged.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog

class MainModelUpLoadMachineCleanRecordListener : OnHttpListener<Response<Any?>> {
    override fun onNext(data: Response<Any?>) {
        MyLog.e(Constant.TAG, "上传机器清洗操作记录 $data")
    }

    override fun onNoMatch(data: Response<Any?>) {
        MyLog.e(Constant.TAG, "上传机器清洗操作记录 $data")
    }

    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "上传机器清洗操作记录 " + t?.message)
    }
}
