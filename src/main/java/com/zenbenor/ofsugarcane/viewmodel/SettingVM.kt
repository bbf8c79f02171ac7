/*
 * Passes settings-screen actions to SettingModel and model results back to ISettingView. These
 * results are the version check, download progress, APK install and loading dialog. Construction
 * creates the model with this object as its callback, and disposed() releases it.
 */
package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.data.bean.VersionInfo
import com.zenbenor.ofsugarcane.model.SettingModel
import com.zenbenor.ofsugarcane.ui.iview.ISettingView
import com.zenbenor.ofsugarcane.utils.MyLog
import java.io.File

class SettingVM(var iSettingView: ISettingView) : BaseVM {
    /**
     * Nullable, but set in init, so the calls below always reach the model.
     */
    private var settingMode: SettingModel? = null

    init {
        settingMode = SettingModel(this)
    }

    override fun disposed() {
        settingMode?.disposed()
    }

    override fun loadStart() {
        iSettingView.showLoadingDialog()
    }

    override fun loadComplete() {
        iSettingView.dismissLoadingDialog()
    }

    override fun loadFailure(message: String?) {

    }

    fun finishSettingActivity() {
        iSettingView.finishSelf()
    }

    fun checkNewVersion() {
        settingMode?.checkNewVersion()
    }

    /**
     * A null file is ignored and no install is started.
     */
    fun installApk(apkFile: File?) {
        if (apkFile != null) {
            iSettingView.installApk(apkFile)
        }
    }

    fun setVersionInfo(data: VersionInfo) {
        // Removing the dots turns "1.0.6" into 106 for comparison with vsCode: a vsCode of 107
        // shows the update dialog, while 106 or lower shows the latest-version dialog.
        val currentVs = "1.0.6".replace(".", "").toInt()
        MyLog.e("===", "version = $currentVs")
        if (currentVs < data.vsCode) {
            iSettingView.showNewVersionDialog(data)
        } else {
            iSettingView.showLatestVersionDialog()
        }
    }

    fun setDownProgress(progress: Int, totalSize: Int) {
        iSettingView.updataDownProgress(progress, totalSize)
    }
}
