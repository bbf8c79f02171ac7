package com.zenbenor.ofsugarcane.utils

import android.util.Log
import com.zenbenor.ofsugarcane.BuildConfig
import com.zenbenor.ofsugarcane.data.config.Constant
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Logger whose one-argument e() also appends to a log file once initLogFile() has run; the other
 * levels only reach logcat in debug builds.
 */
object MyLog {

    /**
     * 日志文件是否已初始化
     */
    fun isInitialized() = isInitialized

    /**
     * 初始化日志文件
     */
    fun initLogFile() {
        // Runs once per process; later calls keep the first writer and file.
        if (!isInitialized) {
            fileWriter = getLogFileBufferedWriter()
            // This and the next e() call are written to the file only if fileWriter was set above;
            // the second one runs after isInitialized is set.
            e(
                Constant.TAG,
                "fileWriter= $fileWriter   程序版本：V1.0.6"
            )

            isInitialized = true
            e("===", "Log file initialized")
        }
    }

    /**
     * get log file
     */
    private fun getLogFileBufferedWriter(): BufferedWriter? {
        // The directory is chosen by day, and the file name by second, so each initialization in a
        // day gets its own file in the same folder.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dateStr = sdf.format(Date())
        val path = getLogFile(dateStr)

        val fileTimeFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
        val fileTimeStr = fileTimeFormat.format(Date())

        val fileName = "logcat_$fileTimeStr.log"

        var log: File? = null
        // A failure here is only logged; without a file no writer is opened, and e() then writes
        // to logcat only.
        try {
            if (!path.exists()) {
                path.mkdirs()
            }
            log = File(path, fileName)
            log.createNewFile()
        } catch (e: Exception) {
            e(Constant.TAG, "创建日志文件失败： $e")
        }

        e("===", "logFile= $log ")
        return try { BufferedWriter(FileWriter(log)) } catch (e: Exception) { null }
    }

    /**
     * 需要打印一些关键语句，在Release版本如果不输出，那又在关键的时候没有日志
     *  使用错误等级，同时写入日志文件
     * @param tag            Tag
     * @param contentText    日志信息的正文内容
     */
    fun e(tag: String, contentText: String) {
        // Logcat output is limited to debug builds, but the file write below happens in every
        // build.
        if (BuildConfig.DEBUG) {
            Log.e(tag, contentText)
        }
        writeLogFile(tag, contentText)
    }

    /**
     * 只在测试版本中输出的日志等级
     *  使用错误等级
     * @param tag            Tag
     * @param contentText    日志信息的正文内容
     * @param tr             异常
     */
    fun e(tag: String, contentText: String, tr: Throwable) {
        // This overload never writes to the log file, only to logcat in debug builds.
        if (BuildConfig.DEBUG) {
            Log.e(tag, contentText, tr)
        }
    }

    /**
     * 只在测试版本中输出的日志等级
     * 使用Info等级
     *
     * @param tag 设置的Tag
     * @param contentText 日志内容
     */
    fun i(tag: String, contentText: String) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, contentText)
        }
    }

    /**
     * 只在测试版本中输出的日志等级
     * 使用Debug等级
     *
     * @param tag 设置的Tag
     * @param contentText 日志内容
     */
    fun d(tag: String, contentText: String) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, contentText)
        }
    }

    /**
     * 只在测试版本中输出的日志等级
     *   使用Waring
     *
     * @param tag 设置的Tag
     * @param contentText 日志内容
     */
    fun w(tag: String, contentText: String) {
        if (BuildConfig.DEBUG) {
            Log.w(tag, contentText)
        }
    }

    /**
     * 只在测试版本中输出的日志等级
     *  使用Waring
     *
     * @param tag 设置的Tag
     * @param contentText 日志内容
     * @param tr 异常
     */
    fun w(tag: String, contentText: String, tr: Throwable) {
        if (BuildConfig.DEBUG) {
            Log.w(tag, contentText, tr)
        }
    }

    private var fileWriter: BufferedWriter? = null

    private var isInitialized = false

    /**
     * 实时输出到日志文件中
     *
     * @param tag
     * @param contentText
     */
    private fun writeLogFile(tag: String, contentText: String) {
        // Before initLogFile() nothing is written, and write errors are swallowed so logging never
        // throws to the caller.
        try {
            if (fileWriter != null) {
                val d = Date()
                val sformat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val writeTime = sformat.format(d)
                // No separator is inserted between tag and text; lines end with CRLF.
                fileWriter?.write("$writeTime $tag$contentText\r\n")
                // Flushing after every line keeps the file current if the process dies.
                fileWriter?.flush()
            }
        } catch (e: Exception) {
        }

    }
}
