/*
 * Reacts to system power broadcasts. On boot completed it logs, blocks for three seconds and then
 * starts MainActivity as the root of a fresh task. On shutdown it only logs. A null intent or any
 * other action does nothing.
 */
package com.zenbenor.ofsugarcane.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.zenbenor.ofsugarcane.ui.MainActivity
import com.zenbenor.ofsugarcane.utils.UIUtils
import com.zenbenor.ofsugarcane.utils.getLogFile

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 开机自启动广播接收器
 */

class SystemBroadcastReceiver:BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.run {
            if (action == Intent.ACTION_BOOT_COMPLETED){
                Log.e("SystemBroadcastReceiver","onReceive: 系统已经开机程序即将启动")

                // The sleep runs on the thread delivering the broadcast, so onReceive returns only
                // after the three seconds and the launch.
                Thread.sleep(3000)

                // The activity is started from the context UIUtils.getContext() returns, not from
                // the context parameter. FLAG_ACTIVITY_NEW_TASK allows a start from outside an
                // activity, and FLAG_ACTIVITY_CLEAR_TASK drops any activities already in that task
                // so MainActivity becomes its root.
                UIUtils.getContext().startActivity(Intent(UIUtils.getContext(), MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }else if (action == Intent.ACTION_SHUTDOWN){
                Log.e("SystemBroadcastReceiver","onReceive: 系统关机")
            }
        }
    }

    private fun initSystemLogcatConfig() {
        val logFileName = "logcat_" + SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(Date()) + ".log"
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val logFilePath = getLogFile(date)
        try {
            if (logFilePath.exists() || logFilePath.mkdirs()) {
                val logFile = File(logFilePath.absolutePath + File.separator + logFileName)
                if (logFile.exists() || logFile.createNewFile()) {
                    //指令分别是 时间输出格式  Log文件保存路径  以及 Log文件存储的分段  和 每段的大小
                    Runtime.getRuntime().exec("logcat -v time -f " + logFile.path + " -n 10 -r 524288")
                    print("系统日志文件创建成功，正在监听系统日志，日志路径：${logFile.absolutePath}")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            print("系统日志创建失败，原因：${e.localizedMessage}")
        }
    }
}
