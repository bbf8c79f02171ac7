/*
 * Fetches the newest app version for SettingVM and passes download progress on to it. The bus
 * subscription made in the constructor and each version request are both added to mDisposable from
 * BaseModel, so they live and end together. A successful answer goes to setVersionInfo; a refusal
 * or failure is only logged.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.Event
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.bean.VersionInfo
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.netapi.HttpUtils
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.viewmodel.SettingVM

class SettingModel(var settingVM: SettingVM) : BaseModel() {

    init {
        // Download progress posted by DownloadApkService.
        mDisposable.add(RxBus.register(Event.DownloadProgress::class.java) { event ->
            settingVM.setDownProgress(event.progress, event.totalSize)
        })
    }

    /** Asks the backend for the newest version; SettingVM decides which dialog to show. */
    fun checkNewVersion() {
        mDisposable.add(HttpUtils.rxNet(HttpUtils.provideHttpService().checkNewVersion(),
            object : OnHttpListener<Response<VersionInfo?>> {
                override fun onNext(data: Response<VersionInfo?>) {
                    // A successful response with no data is dropped, so SettingVM gets nothing and
                    // shows no dialog.
                    data.data?.let { settingVM.setVersionInfo(it) }
                }

                override fun onNoMatch(data: Response<VersionInfo?>) {
                    MyLog.e(Constant.TAG, "checkNewVersion onNoMatch ${data.msg}")
                }

                override fun onError(t: Throwable?) {
                    MyLog.e(Constant.TAG, "checkNewVersion onError $t")
                }
            }, settingVM, true))
    }
}
