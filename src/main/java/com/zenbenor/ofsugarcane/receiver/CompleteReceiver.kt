/*
 * Installs a downloaded update when the download it waits for finishes. Each broadcast's download
 * id is compared with the stored task number. On a match, the APK is looked up under the Downloads
 * folder by its versioned name. Its package name and signatures are compared with the running app,
 * and only if they match is the system installer opened on a content URI for the file.
 */
package com.zenbenor.ofsugarcane.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment

import com.zenbenor.ofsugarcane.data.bean.VersionInfo
import com.zenbenor.ofsugarcane.service.DownLoadProvider
import com.zenbenor.ofsugarcane.utils.MyLog

import java.io.File

/**
 * 广播接收者，接收广播后自动安装
 */
class CompleteReceiver(
    private val mManager: DownloadManager,
    private val mReference: Long,  //当前任务编号
    private val mVersionInfo: VersionInfo
) : BroadcastReceiver() {

    private var mContext: Context? = null

    override fun onReceive(context: Context, intent: Intent) {
        MyLog.e("---", "完成了调用")
        mContext = context
        // A broadcast without the extra yields -1, and one for any other download carries a
        // different id, so both are ignored. mContext is set just above, and installApk relies on
        // it being non-null.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        if (downloadId == mReference) {
            // The path is built from external storage, DIRECTORY_DOWNLOADS and
            // mVersionInfo.apkName, not queried from mManager.
            val file = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + mVersionInfo.apkName)
            if (!isSignedLikeThisApp(context, file)) {
                MyLog.e("---", "安装包签名校验失败: ${file.absolutePath}")
                return
            }
            installApk(file)
        }
    }

    /**
     * Returns true only if all of these hold: the archive parses; it declares this app's package
     * name; both signature arrays are non-null; the archive's array is non-empty; and the two
     * arrays hold the same set of signatures. An APK for the same package signed with another
     * certificate returns false, and any exception also counts as false, so no install starts.
     */
    private fun isSignedLikeThisApp(context: Context, apk: File): Boolean {
        return try {
            val pm = context.packageManager
            val archive = pm.getPackageArchiveInfo(apk.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
            if (archive.packageName != context.packageName) return false
            val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            val archiveSigs = archive.signatures ?: return false
            val installedSigs = installed.signatures ?: return false
            archiveSigs.isNotEmpty() && archiveSigs.toSet() == installedSigs.toSet()
        } catch (e: Exception) {
            false
        }
    }

    private fun installApk(targetFile: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The file is exposed through DownLoadProvider under the given authority string.
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read it, and FLAG_ACTIVITY_NEW_TASK is
        // needed because the activity is started from a receiver context.
        val uri = DownLoadProvider.getUriForFile(mContext!!,"com.zenbenor.ofsugarcane.fileprovider",targetFile)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        mContext!!.startActivity(intent)
    }

}
