/*
 * Runs the settings screen. Each menu row opens SettingDetailsActivity with a page index, and the
 * buttons restart or exit the app or open the Android system settings. The update row asks
 * SettingVM to check for a new version, and the view model answers through the ISettingView
 * methods with either an up-to-date dialog or a new-version dialog. That dialog's OK button starts
 * DownloadApkService, updataDownProgress fills in the dialog's progress views, and installApk
 * passes the finished file to the system installer. A shared-preferences flag written before
 * opening system settings is read in onResume, so the screen closes itself after the user comes
 * back.
 */
package com.zenbenor.ofsugarcane.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.zenbenor.ofsugarcane.App
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.data.bean.VersionInfo
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.service.DownLoadProvider
import com.zenbenor.ofsugarcane.service.DownloadApkService
import com.zenbenor.ofsugarcane.ui.base.BaseActivity
import com.zenbenor.ofsugarcane.ui.iview.ISettingView
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.utils.ToastUtil
import com.zenbenor.ofsugarcane.view.BaseDialog
import com.zenbenor.ofsugarcane.viewmodel.SettingVM

import java.io.File

class SettingActivity: BaseActivity(), ISettingView {
    private var latestVersionDialog: Dialog? = null
    private var newVersionDialog: Dialog? = null
    /**
     * The progress views and OK button belong to the most recent new-version dialog. They are kept
     * in fields so updataDownProgress can update them.
     */
    private var progressBar: ProgressBar? = null
    private lateinit var settingVM: SettingVM
    private var downProgree: TextView? = null
    /**
     * True once a progress report has progress equal to totalSize. It is reset to false every time
     * a new-version dialog is built.
     */
    private var isDownloadDone = false
    private var btnOk: Button? = null
    private var downStatusText: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // settingVM is lateinit, so it must be assigned before any click on the update row and
        // before onDestroy calls disposed().
        settingVM = SettingVM(this)
        initEvent()
        setVersionName()
    }

    override fun contentView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_setting, null)
    }

    override fun title(): String {
        return getString(R.string.setting_text)
    }

    private fun initEvent(){

        findViewById<ImageView>(R.id.bar_back).setOnClickListener {
            finishSelf()
        }
        //设置商品售价
        findViewById<LinearLayout>(R.id.llt_setPrice).setOnClickListener {
            // The second argument picks the detail page. The rows pass 0 to 7 in the order they
            // are wired here.
            startActivity(SettingDetailsActivity.newIntent(this,0))
        }
        //设置支付方式
        findViewById<LinearLayout>(R.id.llt_setPayType).setOnClickListener {
            startActivity(SettingDetailsActivity.newIntent(this,1))
        }
        //设置自动清洁时间
        findViewById<LinearLayout>(R.id.llt_setCleanTime).setOnClickListener {
            startActivity(SettingDetailsActivity.newIntent(this,2))
        }
        //售货设置
        findViewById<LinearLayout>(R.id.llt_sellSetting).setOnClickListener {
            startActivity(SettingDetailsActivity.newIntent(this,3))
        }
        //其他参数
        findViewById<LinearLayout>(R.id.llt_otherArguments).setOnClickListener {
            startActivity(SettingDetailsActivity.newIntent(this,4))
        }
        //机器故障
        findViewById<LinearLayout>(R.id.llt_machineFault).setOnClickListener {
            startActivity(SettingDetailsActivity.newIntent(this,5))
        }
        //广告设置
        findViewById<LinearLayout>(R.id.llt_setAds).setOnClickListener {
            startActivity(SettingDetailsActivity.newIntent(this,6))
        }
        //命令调试
        findViewById<LinearLayout>(R.id.llt_commandCenter).setOnClickListener {
            startActivity(SettingDetailsActivity.newIntent(this,7))
        }

        //检测更新
        findViewById<LinearLayout>(R.id.llt_checkNewVersion).setOnClickListener {
            settingVM.checkNewVersion()
        }

        //重启App
        findViewById<Button>(R.id.btn_restart_app).setOnClickListener {
            // The restart is posted on the clicked button and runs 500 ms later, so the click
            // handler returns before the app restarts.
            it?.postDelayed({
                App.getInstance().appRestart()
            }, 500)
        }

        //打开Android系统设置
        findViewById<Button>(R.id.btn_goToAndroidSettings).setOnClickListener {
            MyLog.e(Constant.TAG, "Opening Android Settings")
            // The flag is saved before the settings activity starts, so onResume can tell this
            // screen is being resumed after a visit to system settings.
            try {
                // Set flag that we're opening settings, with timestamp
                SPUtil.putBoolean("OPENING_ANDROID_SETTINGS", true)
                SPUtil.putLong("SETTINGS_OPEN_TIME", System.currentTimeMillis())

                val intent = android.content.Intent(android.provider.Settings.ACTION_SETTINGS)
                // Starting from an activity context with FLAG_ACTIVITY_NEW_TASK puts system
                // settings in its own task.
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                MyLog.e(Constant.TAG, "Failed to open Android Settings: ${e.message}")
                ToastUtil.show(this, "Cannot open Android Settings")
            }
        }

        findViewById<Button>(R.id.btn_exitApp).setOnClickListener {
            showExitDialog()
        }
    }

    override fun onResume() {
        super.onResume()

        // Log whether the app is still the default launcher
        ensureDefaultLauncher()

        // Check if we just returned from Android Settings
        val openingSettings = SPUtil.getBoolean("OPENING_ANDROID_SETTINGS", false)
        // The flag is cleared first so later resumes do not close the screen again. finish() then
        // runs 300 ms later.
        if (openingSettings) {
            MyLog.e(Constant.TAG, "✓ Returned from Android Settings")
            // Clear the flag
            SPUtil.putBoolean("OPENING_ANDROID_SETTINGS", false)

            // Close this screen shortly after returning
            android.os.Handler().postDelayed({
                finish()
            }, 300)
        }
    }

    /**
     * This only writes a log entry and changes nothing. It resolves which activity would handle a
     * HOME intent and compares that activity's package with this app's package. If no activity
     * resolves, the package is null and the warning branch is logged.
     */
    private fun ensureDefaultLauncher() {
        try {
            val intent = android.content.Intent(android.content.Intent.ACTION_MAIN)
            intent.addCategory(android.content.Intent.CATEGORY_HOME)
            intent.addCategory(android.content.Intent.CATEGORY_DEFAULT)

            val resolveInfo = packageManager.resolveActivity(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY)

            if (resolveInfo?.activityInfo?.packageName == packageName) {
                MyLog.e(Constant.TAG, "✓ Still set as default launcher")
            } else {
                MyLog.e(Constant.TAG, "⚠ Not default launcher - current: ${resolveInfo?.activityInfo?.packageName}")
            }
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "Error checking launcher status: ${e.message}")
        }
    }

    /**
     * onStop only logs. It reads the same flag but never clears it, so onResume still sees the
     * flag.
     */
    override fun onStop() {
        super.onStop()
        // Keep OPENING_ANDROID_SETTINGS flag so we can detect return in onResume()
        if (SPUtil.getBoolean("OPENING_ANDROID_SETTINGS", false)) {
            MyLog.e(Constant.TAG, "SettingActivity stopped (going to Android Settings)")
        } else {
            MyLog.e(Constant.TAG, "SettingActivity stopped unexpectedly")
        }
    }

    private fun setVersionName(){
        // The version string shown here is a literal passed into the latest_version format
        // resource.
        findViewById<TextView>(R.id.tv_versionName).text = getString(R.string.latest_version,"1.0.6")
    }

    private var exitDialog: Dialog? = null

    /**
     * The dialog is shown before its content is set. The !! throws if the dialog has no window. OK
     * dismisses the dialog and then calls App.exit().
     */
    private fun showExitDialog() {
        exitDialog = BaseDialog(this, 0).apply {
            show()
        }
        val window = exitDialog?.window!!
        window.setContentView(R.layout.dialog_exit_hint)
        val btnCancel = window.findViewById<Button>(R.id.btn_cancel)
        val btnOk = window.findViewById<Button>(R.id.btn_ok)
        val tvDetails = window.findViewById<TextView>(R.id.tv_details)
        tvDetails.text = getString(R.string.exit_hint_text)

        btnCancel.setOnClickListener {
            exitDialog?.dismiss()
        }
        btnOk.setOnClickListener {
            exitDialog?.dismiss()
            App.getInstance().exit()
        }
    }

    /**
     * Each call builds a new dialog and overwrites the dialog, button and progress fields. Later
     * progress updates go to the newest dialog only. The width is fixed at 800 pixels and touches
     * outside the dialog do not cancel it.
     */
    override fun showNewVersionDialog(versionInfo: VersionInfo) {
        newVersionDialog = BaseDialog(this, 0).apply {
            show()
        }
        newVersionDialog?.setCanceledOnTouchOutside(false)
        val window = newVersionDialog?.window!!
        window.setContentView(R.layout.dialog_new_version_hint)
        val lp = window.attributes
        lp.width = 800
        window.attributes = lp
        val btnCancel = window.findViewById<Button>(R.id.btn_cancel)
        btnOk = window.findViewById<Button>(R.id.btn_ok)
        val tvDetails = window.findViewById<TextView>(R.id.versionDetails)
        val title = window.findViewById<TextView>(R.id.title)


        progressBar = window.findViewById<ProgressBar>(R.id.progressBar)
        val lltDownStatus = window.findViewById<LinearLayout>(R.id.llt_downStatus)
        downStatusText = window.findViewById<TextView>(R.id.downStatusText)
        downProgree = window.findViewById<TextView>(R.id.downProgree)

        btnOk?.text =  getString(R.string.update_now)

        isDownloadDone = false

        tvDetails.text = versionInfo.upContent
        title.text = getString(R.string.find_new_version,versionInfo.vsName)
        btnCancel.setOnClickListener {
            newVersionDialog?.dismiss()
        }
        // On the first press the status area is revealed, and the button is disabled and
        // relabelled until progress reaches the total. Every press, including one after
        // isDownloadDone, sends the same start request to DownloadApkService with the version
        // info.
        btnOk?.setOnClickListener {
            MyLog.e("---","btnOk ")
            if (!isDownloadDone){
                lltDownStatus.visibility = View.VISIBLE
                progressBar?.visibility = View.VISIBLE
                btnOk?.isEnabled = false
                btnOk?.text = getString(R.string.install_now)
            }

            startService(Intent(this,DownloadApkService::class.java)
                .putExtra("version_info",versionInfo))
        }
    }

    /**
     * isDownloadDone is set before the -1 check, so a report of totalSize -1 updates only that
     * flag and leaves the views as they were. The percentage is rounded half up. For example, 1023
     * of 2048 gives 49.95 + 0.5 = 50.45, shown as 50%. With totalSize 0 and progress 0, the
     * division gives NaN, toInt() turns it into 0%, and the button is enabled with the
     * download_done text.
     */
    override fun updataDownProgress(progress: Int,totalSize: Int){
        isDownloadDone = progress == totalSize
        MyLog.e("---","收到现象 progress = $progress   totalSize= $totalSize   isDownloadDone = $isDownloadDone")
        if (totalSize == -1)
            return
        btnOk?.isEnabled = progress >= totalSize
        progressBar?.max = totalSize
        progressBar?.progress = progress
        downStatusText?.text = getString(if (progress < totalSize){ R.string.downloading_text} else {R.string.download_done} )
        downProgree?.text = ((progress.toFloat() / totalSize * 100 + 0.5f).toInt()).toString() + "%"
    }

    /**
     * This dialog only tells the user the app is current. Its OK button just dismisses it.
     */
    override fun showLatestVersionDialog() {
        latestVersionDialog = BaseDialog(this, 0).apply {
            show()
        }
        val window = latestVersionDialog?.window!!
        window.setContentView(R.layout.dialog_latest_version)
        val btnOk = window.findViewById<Button>(R.id.btn_ok)
        btnOk.setOnClickListener {
            latestVersionDialog?.dismiss()
        }
    }

    /**
     * finishSelf is called by the back arrow and is also part of the ISettingView interface.
     */
    override fun finishSelf() {
        finish()
    }

    override fun installApk(targetFile: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // setFlags replaces all flags, so it has to come before addFlags. Otherwise the
        // read-permission grant would be wiped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The installer gets a content URI from the app's FileProvider, with read permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The authority must match the one the file provider is registered under, or getUriForFile
        // fails. The MIME type makes the system route the intent to the package installer.
        intent.setDataAndType(DownLoadProvider.getUriForFile(this, "com.zenbenor.ofsugarcane.fileprovider", targetFile), "application/vnd.android.package-archive")
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is released first. Then any open dialogs are dismissed and the download
        // service is asked to stop, so none of them outlive the screen.
        settingVM.disposed()
        latestVersionDialog?.dismiss()
        newVersionDialog?.dismiss()
        exitDialog?.dismiss()
        stopService(Intent(this,DownloadApkService::class.java))
    }
}
