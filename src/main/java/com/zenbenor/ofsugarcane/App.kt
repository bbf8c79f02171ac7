/*
 * Application entry point that sets up Realm storage, debug-only inspection and logging, starts
 * the serial-port and auto-sync services, and hides the system bars through a root shell. It keeps
 * every created activity on a stack through lifecycle callbacks, so finishAllActivity and exit can
 * close them together. As the default uncaught-exception handler, it logs the trace and calls
 * appRestart. That method schedules MainActivity one second ahead with AlarmManager and then runs
 * exit. Exit restores the system bars, stops the services and kills the process from a background
 * thread after a one-second delay.
 */
package com.zenbenor.ofsugarcane

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.support.multidex.MultiDex
import android.util.Log

import com.facebook.stetho.Stetho
import com.zenbenor.ofsugarcane.data.config.Constant.TAG
import com.zenbenor.ofsugarcane.service.AutoSyncService
import com.zenbenor.ofsugarcane.service.KioskGuardianService
import com.zenbenor.ofsugarcane.service.SerialPortService
import com.zenbenor.ofsugarcane.ui.MainActivity
import com.zenbenor.ofsugarcane.utils.getLogFile
import com.zenbenor.ofsugarcane.utils.MyLog
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

import io.realm.Realm
import io.realm.RealmConfiguration

import java.io.BufferedWriter
import java.io.DataOutputStream
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Stack

import kotlin.properties.Delegates

class App : Application(),
        Application.ActivityLifecycleCallbacks,
        Thread.UncaughtExceptionHandler {


    /**
     * Activities in creation order: pushed in onActivityCreated, removed in onActivityDestroyed,
     * and emptied by finishAllActivity.
     */
    private val mExistedActivitys = Stack<Activity>()

    val stack: Stack<Activity>
        get() = mExistedActivitys

    companion object {
        //局部单例
        @get:JvmName("instance")
        var instance: App by Delegates.notNull()
        fun getInstance() = instance
    }

    override fun onCreate() {
        super.onCreate()
        Log.e("-----------------", "App onCreate $this")
        // Must come before the service starts and anything else that reads App.instance, since the
        // delegate throws until it is set.
        instance = this
        // Replaces the handler for every thread in the process; the previous default handler is
        // not kept, so it is never called.
        Thread.setDefaultUncaughtExceptionHandler(this)
        registerActivityLifecycleCallbacks(this)

        // Realm needs its init and default configuration before any Realm.getDefaultInstance call
        // made elsewhere.
        initRealm()
        debug()

        startService(Intent(this, SerialPortService::class.java))
        startService(Intent(this, AutoSyncService::class.java))

        MyLog.e(TAG, "App  onCreate versionName : 1.0.6")

        //禁止顶部bar
        runShellCommand("settings put global policy_control immersive.full=*")
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        //65535
        MultiDex.install(this)
    }

    private fun getLogFileBufferedWriter(): BufferedWriter {
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val logFilePath = getLogFile(date)

        val fileName = "logcat_" + SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(Date()) + ".log"
        var logFile: File? = null
        try {
            if (!logFilePath.exists()) {
                logFilePath.mkdirs()
            }
            logFile = File(logFilePath, fileName)
            logFile.createNewFile()
        } catch (e: Exception) {
            MyLog.e(TAG, "创建日志文件失败：" + e)
        }

        MyLog.e("===", "logFile= " + logFile)
        return BufferedWriter(FileWriter(logFile))
    }

    private fun runShellCommand(command: String) {
        try {
            // Starts su and writes the command to its standard input; the process is not waited
            // on, so this returns before the setting applies, and failures only print a stack
            // trace.
            val process = Runtime.getRuntime().exec("/system/xbin/su")
            var outputStream = process.outputStream
            val dataOutputStream = DataOutputStream(outputStream)
            dataOutputStream.writeBytes(command)
            dataOutputStream.flush()
            dataOutputStream.close()
            outputStream.close()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun initRealm() {
        Realm.init(this)
        // Default builder settings mean the default file name and schema version.
        val realmConfig = RealmConfiguration.Builder().build()
        Realm.setDefaultConfiguration(realmConfig)
    }


    private fun debug() {
        // Stetho and the Logger adapter are set up only in debug builds.
        if (BuildConfig.DEBUG) {
            Stetho.initialize(
                    Stetho.newInitializerBuilder(this)
                            .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                            .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                            .build())
            val formatStrategy: PrettyFormatStrategy = PrettyFormatStrategy.newBuilder()
                    .showThreadInfo(false)  // (Optional) Whether to show thread info or not. Default true
                    .methodCount(0)         // (Optional) How many method line to show. Default 2
                    .methodOffset(7)        // (Optional) Hides internal method calls up to offset. Default 5
                    .tag("OFSugarcane")   // (Optional) Global tag for every log. Default PRETTY_LOGGER
                    .build()
            Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
                override fun isLoggable(priority: Int, tag: String?): Boolean {
                    // Only reached in debug builds because the adapter is added only there, so
                    // this returns true in practice.
                    return BuildConfig.DEBUG
                }
            })
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        MyLog.e(TAG,"onActivityCreated $activity  ${mExistedActivitys.size}")
        mExistedActivitys.add(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
        if (activity != null) {
            // Removes by equality; an activity that is not on the stack leaves it unchanged.
            mExistedActivitys.remove(activity)
        }
    }


    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * Logs the message and then each stack frame; a restart happens only when a throwable is
     * actually given.
     */
    override fun uncaughtException(thread: Thread?, throwable: Throwable?) {
        MyLog.e(TAG,"uncaughtException $throwable")
        val stackTrace = throwable?.stackTrace
        if (stackTrace != null)
            for (i in stackTrace) {
                MyLog.e(TAG,"uncaughtException $i")
            }
        if (throwable != null)
            appRestart()
    }


    fun finishAllActivity() {
        // finish only requests destruction, so onActivityDestroyed runs later, and its remove then
        // finds the stack already cleared by the line below.
        for (activity in mExistedActivitys){
            activity.finish()
            MyLog.e(TAG,"finishAllActivity= $activity")
        }
        mExistedActivitys.clear()
    }

    /**
     * Order matters: restore the system bars, close activities, stop services, then kill the
     * process; an exception in any step is swallowed and skips the kill.
     */
    fun exit() {
        try {
            runShellCommand("settings put global policy_control null")
            MyLog.e(TAG,"显示虚拟按键 ${System.currentTimeMillis()}")
            finishAllActivity()
            stopService(Intent(this, SerialPortService::class.java))
            stopService(Intent(this, AutoSyncService::class.java))
            KioskGuardianService.stop(this)

            // The kill is deferred one second on its own thread so that exit returns to its caller
            // first; an alarm already set in appRestart outlives the kill.
            Thread(Runnable {
                try {
                    Thread.sleep(1000)
                    Process.killProcess(Process.myPid())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }).start()

        } catch (e: Exception) {
        }
    }


    fun appRestart() {
        try {
            MyLog.e(TAG,"重启")
            val intent = Intent(this, MainActivity::class.java)
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

// 2.创建 PendingIntent
            val restartIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT)

// 3.注册事件
            val mgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // RTC fires at wall-clock time and does not wake a sleeping device; with exit's 1000
            // ms sleep, both the relaunch and the kill fall about one second out.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent)

// 4.杀死当前进程
            exit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
