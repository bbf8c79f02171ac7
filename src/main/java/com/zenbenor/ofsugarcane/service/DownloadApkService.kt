/*
 * Downloads an update APK described by a VersionInfo extra through the system DownloadManager and
 * then opens the package installer. If the file already exists in Downloads and a previous
 * download was marked done, it first requests the APK URL with OkHttp and compares the server's
 * content length with the file length. Equal lengths install the existing file; otherwise the file
 * is deleted and downloaded again. A running download is polled once a second on the main thread,
 * progress is posted on RxBus as Event.DownloadProgress, and polling ends and the service stops on
 * success or failure. Receivers for completion and notification clicks are registered per download
 * and unregistered when replaced and in onDestroy.
 */
package com.zenbenor.ofsugarcane.service

import android.app.DownloadManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.IBinder
import android.util.Log

import com.zenbenor.ofsugarcane.data.bean.Event
import com.zenbenor.ofsugarcane.data.bean.VersionInfo
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.receiver.ClickReceiver
import com.zenbenor.ofsugarcane.receiver.CompleteReceiver
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.RxUtil

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class DownloadApkService : Service() {

    companion object {
        // Kept across service instances: the install tap starts a new one, which reuses the file.
        private var isDownloadDone: Boolean = false
    }

    /**
     * Set from the start intent; downloadApk and initNotificationReceiver read it, the latter with
     * a non-null assertion.
     */
    private var versionInfo: VersionInfo? = null

    /**
     * Download id returned by enqueue; the poll asserts it is non-null.
     */
    private var reference: Long? = null


    private lateinit var mRequest: DownloadManager.Request
    private var mDownloadManager: DownloadManager? = null
    private var mCompleteReceiver: CompleteReceiver? = null
    private var mClickReceiver: ClickReceiver? = null
    private var disposable: Disposable? = null
    /**
     * Holds the one-shot length check so it can be disposed after its first result or in
     * onDestroy.
     */
    private var fileLengthDisposable: Disposable? = null
    private var baseUrl: String? = null


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        MyLog.e("----", "DownloadApkService  onStartCommand")
        // A null intent or a missing extra stops the service, while an extra of another type does
        // nothing.
        intent?.getSerializableExtra("version_info")?.also {

            when (it) {
                is VersionInfo -> {
                    versionInfo = it
                    // Same location that downloadApk targets with
                    // setDestinationInExternalPublicDir(DIRECTORY_DOWNLOADS, apkName).
                    val file = File(
                        Environment.getExternalStorageDirectory(),
                        "${Environment.DIRECTORY_DOWNLOADS}/${versionInfo?.apkName}"
                    )

                    MyLog.e("----", "apk  file= ${file.absoluteFile}")

                    if (file.exists() && isDownloadDone) {
                        // Cleared before the check, so a later start skips the check unless
                        // another successful download sets the flag again.
                        isDownloadDone = false

                        val fileLength = file.length()

                        // Emits exactly one Boolean from the OkHttp callback and never completes;
                        // a network failure emits false.
                        fileLengthDisposable = Flowable.create<Boolean>({
                            val request = Request.Builder()
                                .url(versionInfo!!.apkUrl!!)
                                .build()

                            OkHttpClient()
                                .newCall(request)
                                .enqueue(object : Callback {
                                    override fun onFailure(call: Call, e: IOException) {
                                        it.onNext(false)
                                    }

                                    override fun onResponse(call: Call, response: Response) {
                                        if (response.body != null) {
                                            val contentLength = response.body!!.contentLength()

                                            Log.e("-------", "contentLength $contentLength")
                                            Log.e("-------", "fileLength $fileLength")

                                            // OkHttp reports -1 when the server sends no length,
                                            // which never matches an existing file, so the APK is
                                            // downloaded again; 5,000,000 against 5,000,000
                                            // installs.
                                            if (contentLength == fileLength) {
                                                it.onNext(true)
                                            } else {
                                                it.onNext(false)
                                            }
                                        } else {
                                            it.onNext(false)
                                        }
                                        response.close()
                                    }
                                })
                        }, BackpressureStrategy.DROP)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({

                                Log.e(
                                    "-----",
                                    "thread= ${Thread.currentThread().name} 是否已经下载： b=$it"
                                )
                                if (it) {
                                    RxBus.post(Event.DownloadProgress(100, 100))
                                    installApk(file)
                                } else {
                                    file.delete()
                                    downloadApk()
                                }
                                // Disposed after the first value, since the Flowable itself never
                                // completes.
                                fileLengthDisposable?.dispose()

                            }, {
                                // Errors are only logged, and the service keeps running.
                                MyLog.e(Constant.TAG, "downloadApk onError =${it.message}")
                            })


                    } else {
                        downloadApk()
                    }

                }
            }
        } ?: stopSelf()

        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * 下载apk
     */
    private fun downloadApk() {

        baseUrl = versionInfo?.apkUrl
        MyLog.e("---", "baseUrl= $baseUrl")
        mDownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        mRequest = DownloadManager.Request(Uri.parse(baseUrl))
        mRequest.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            versionInfo?.apkName
        )
        mRequest.apply {
            allowScanningByMediaScanner()
            setVisibleInDownloadsUi(true)
            setTitle(resources.getString(applicationInfo.labelRes))
            setDescription(versionInfo?.apkName)
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        }

        reference = mDownloadManager?.enqueue(mRequest)
        MyLog.e("---", "reference= $reference")
        // Index 0 holds bytes so far, 1 the total size and 2 the status, reused on every tick.
        val bytesAndStatus = IntArray(3)

        // Stops any earlier poll before a new one replaces it.
        disposable?.dispose()


        // Needs reference, so it must come after enqueue.
        initNotificationReceiver()

        disposable = RxUtil.rxTask(
            1,
            TimeUnit.SECONDS,
            object : RxTaskListener {
                override fun onNext(period: Long) {
                    val query = DownloadManager.Query().setFilterById(reference!!)

                    mDownloadManager?.query(query)?.use { cursor ->
                        if (cursor != null && cursor.moveToFirst()) {
                            bytesAndStatus[0] =
                                cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                            bytesAndStatus[1] =
                                cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                            bytesAndStatus[2] =
                                cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

                            Log.e(
                                "----",
                                "发送下载消息= ${bytesAndStatus[0]}  ${bytesAndStatus[1]}  ${bytesAndStatus[2]}"
                            )
                            // For example, 2,500,000 of 5,000,000 bytes posts
                            // DownloadProgress(2500000, 5000000); the total may still be unknown
                            // early on.
                            RxBus.post(Event.DownloadProgress(bytesAndStatus[0], bytesAndStatus[1]))

                            // Ends on the download's own status: done when successful, and not
                            // done when failed; a pending or running download is left to go on.
                            if (bytesAndStatus[2] == DownloadManager.STATUS_SUCCESSFUL || bytesAndStatus[2] == DownloadManager.STATUS_FAILED) {
                                // Only success sets the flag, and it lives in the companion so the
                                // next service instance sees it.
                                isDownloadDone = bytesAndStatus[2] == DownloadManager.STATUS_SUCCESSFUL
                                disposable?.dispose()
                                stopSelf()
                            }
                        }

                    }


                }
            }, scheduler = AndroidSchedulers.mainThread()
        )


    }

    /**
     * 初始化通知
     */
    private fun initNotificationReceiver() {

        // Nothing is registered when enqueue produced no id.
        reference?.also { id ->
            // A second start replaces the receivers of the first.
            mCompleteReceiver?.also { unregisterReceiver(it) }
            mClickReceiver?.also { unregisterReceiver(it) }
            mCompleteReceiver =
                CompleteReceiver(mDownloadManager!!, id, versionInfo!!).also {
                    registerReceiver(
                        it,
                        IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    )
                }
            mClickReceiver = ClickReceiver(id, mDownloadManager!!).also {
                registerReceiver(it, IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED))
            }
        }
    }

    /**
     * Builds a VIEW intent on a content URI from DownLoadProvider for the given authority.
     * NEW_TASK is needed to start an activity from a service, and the read grant lets the
     * installer open the URI; the service then stops.
     */
    private fun installApk(targetFile: File) {
        Intent(Intent.ACTION_VIEW).apply {
            val contentUri = DownLoadProvider.getUriForFile(
                application,
                "com.zenbenor.ofsugarcane.fileprovider",
                targetFile
            )
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            setDataAndType(contentUri, "application/vnd.android.package-archive")
        }.also {
            startActivity(it)
            stopSelf()
        }
    }

    /**
     * Unregisters both receivers and disposes the poll and the length check, so nothing keeps
     * running after the service ends.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCompleteReceiver?.also {
            unregisterReceiver(it)
        }
        mClickReceiver?.also { unregisterReceiver(it) }

        disposable?.dispose()
        fileLengthDisposable?.dispose()
        MyLog.e("----", "DownloadApkService  onDestroy")
    }


}
