/*
 * Loading-dialog view for app updates: shows version dialogs, reports download progress as
 * downloaded and total sizes, installs a given APK file and closes itself.
 */
package com.zenbenor.ofsugarcane.ui.iview

import com.zenbenor.ofsugarcane.data.bean.VersionInfo

import java.io.File

interface ISettingView : IBaseView {

    fun installApk(targetFile: File)

    fun updataDownProgress(downSize: Int, totalSize: Int)

    fun showLatestVersionDialog()

    fun showNewVersionDialog(versionInfo: VersionInfo)

    fun finishSelf()
}
