/*
 * Collects helpers for the device app: converting between bytes and hex strings, turning bitmaps
 * into PNG bytes, deleting files recursively, and writing root-shell commands that hide or show
 * the system bar or reboot the device. sendCleanTime and sendSetMachineTime fill shared command
 * objects from Constant with payloads that put the low byte first. Each then refreshes checkBits
 * and posts the object on RxBus. restartSystem schedules callCmd, and both of them dispose the
 * shared disposable field. The machine id, the last restart time and the idle timestamp are read
 * from or written to SPUtil.
 */
package com.zenbenor.ofsugarcane.utils

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import com.zenbenor.ofsugarcane.data.bean.MachineCleanSetting
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

object BaseUtils {
    /**
     * 获取保存图片的目录
     */
    fun getExternalStorageDirectory(folder: String): File {
        // Builds the path <external storage>/oranfresh/<folder> and creates the missing
        // directories before returning it.
        val file = File(Environment.getExternalStorageDirectory().toString() + File.separator + "oranfresh" + File.separator + folder)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * 字节转十六进制string
     */
    fun bytesToHexString(b: Byte): String {
        // Masking with 0xff turns negative bytes into 0..255, so -1 becomes "ff" and not
        // "ffffffff".
        var hex: String = Integer.toHexString(b.toInt() and 0xff)
        // Pads to two uppercase digits, so 0x0a gives "0A" and 0xff gives "FF".
        hex = if (hex.length == 1) {
            "0" + hex.uppercase()
        } else {
            hex.uppercase()
        }
        return hex
    }

    /**
     * bytes转换成16进制
     */
    fun bytesToHexString(bytes: ByteArray): String {
        val stringBuilder = StringBuilder()
        // An empty array returns "" without entering the loop.
        if (bytes.size <= 0) {
            return ""
        }
        for (i in bytes.indices) {
            val v = bytes[i].toInt() and 0xFF
            val hv = Integer.toHexString(v)
            // Pads single digits with a leading zero and leaves letters lowercase, so [0x0A, -1]
            // gives "0aff".
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }

    fun bytesToHex(bytes: ByteArray): String {
        val buf = StringBuilder(bytes.size * 2)
        for (x in bytes) {
            // Gives the same lowercase two-digit output as bytesToHexString(ByteArray), for
            // example [0x0A, -1] gives "0aff", and an empty array gives "".
            val result = String.format("%02x", x.toInt() and 0xff)
            buf.append(result)
        }
        return buf.toString()
    }

    /**
     * 十六进制string转byte数组
     */
    fun hexStringToByte(hexString: String?): ByteArray {
        // Null, empty and odd-length input all throw UnknownError. A non-hex character makes
        // parseInt throw NumberFormatException instead.
        if (hexString == null || "" == hexString) {
            throw UnknownError("Invalid hexString")
        }
        if (hexString.length % 2 != 0) {
            throw UnknownError("Invalid hexString")
        }
        val bytes = ByteArray(hexString.length / 2)
        var i = 0
        var j = 0
        // Reads two characters per step and writes one byte, so "0aFF" becomes [10, -1]. Case does
        // not matter, and 0xFF wraps to -1 through toByte.
        while (i < hexString.length) {
            val tempChar = String.format("%s%s", hexString[i], hexString[i + 1])
            val tempInt = Integer.parseInt(tempChar, 16) and 0xff
            bytes[j] = tempInt.toByte()
            i += 2
            j++
        }
        return bytes
    }

    /**
     * 隐藏或显示系统bar
     */
    fun changeHiddenOfSystemBar(hidden: Boolean) {
        try {
            // Starts a root shell and writes one command to its standard input. Closing the stream
            // ends that input.
            val process = Runtime.getRuntime().exec("su")
            val outputStream = process.outputStream
            val dataOutputStream = DataOutputStream(outputStream)
            if (hidden) {
                dataOutputStream.writeBytes("service call activity 42 s16 com.android.systemui")
            } else {
                dataOutputStream.writeBytes("am startservice -n com.android.systemui/.SystemUIService")
            }
            dataOutputStream.flush()
            dataOutputStream.close()
            outputStream.close()
        } catch (ex: Throwable) {
            // Failures are only printed, so callers get no signal that the command did not run.
            ex.printStackTrace()
        }
    }

    /**
     * 将图片内容解析成字节数组
     */
    fun parseBitmap2ByteArr(bm: Bitmap?): ByteArray? {
        var b: ByteArray? = null
        if (bm != null) {
            val baos = ByteArrayOutputStream()
            // Encodes the bitmap as lossless PNG, so Android ignores the quality value of 100. A
            // null bitmap returns null.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
            b = baos.toByteArray()
        }
        return b
    }

    /**
     * 递归删除文件
     */
    fun recursionDeleteFile(file: File) {
        // Works depth-first: children are removed before their directory. A path that does not
        // exist is neither a file nor a directory, so nothing happens.
        if (file.isFile) {
            file.delete()
            return
        }
        if (file.isDirectory) {
            val childFile = file.listFiles()
            // A directory whose listing is null or empty is deleted at once.
            if (childFile == null || childFile.isEmpty()) {
                file.delete()
                return
            }
            for (f in childFile) {
                recursionDeleteFile(f)
            }
            file.delete()
        }
    }

    /**
     * 生成商户订单号
     */
    fun generateRandomTradeNo(): String {
        //时间部分
        val tms = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        // Formats the current time in GMT+8 as 14 digits, such as 20240131235959, regardless of
        // the device zone. The machine id from SPUtil is then appended.
        tms.timeZone = TimeZone.getTimeZone("GMT+8")
        val timeStamp = tms.format(Date())
        //机器id

        val machineId = SPUtil.getString("machineId", "")
        return timeStamp + machineId
    }

    /**
     * Builds len random decimal digits, so len 3 might give "407".
     */
    private fun randomNumeric(len: Int): String {
        var str = ""
        val random = Random()
        for (i in 0 until len) {
            str += random.nextInt(10)
        }
        return str
    }

    /**
     * 发送自动清洗时间
     */
    fun sendCleanTime(cleanTime: MachineCleanSetting) {
        //自动清洗-根据杯数:低8位在前、高8位在后
        val autoCleanByCupNumData = Constant.MACHINE_CLEAN_CUP_NUM
        // Pads the count to four hex digits and sends the low byte first. For example, 300 becomes
        // "012c", which gives [44, 1].
        val cupNumStr: String = String.format("%04x", cleanTime.autoCleanByCupNum)
        autoCleanByCupNumData.callbackParam = intArrayOf(Integer.valueOf(cupNumStr.substring(2, 4), 16), Integer.valueOf(cupNumStr.substring(0, 2), 16))
        autoCleanByCupNumData.checkBits = autoCleanByCupNumData.checkBits()
        RxBus.post(autoCleanByCupNumData)
        //自动清洗-根据使用时长:低8位在前、高8位在后
        val autoCleanByMinuteData = Constant.MACHINE_CLEAN_MINUTE
        val cleanMinuteStr: String = String.format("%04x", cleanTime.autoCleanByMinute)
        autoCleanByMinuteData.callbackParam = intArrayOf(Integer.valueOf(cleanMinuteStr.substring(2, 4), 16), Integer.valueOf(cleanMinuteStr.substring(0, 2), 16))
        autoCleanByMinuteData.checkBits = autoCleanByMinuteData.checkBits()
        RxBus.post(autoCleanByMinuteData)
        //自动清洗-时间点1
        val autoCleanTime1SendData = Constant.MACHINE_CLEAN_TIME1
        // When autoCleanTime1 is null, the shared constant is still posted with the callbackParam
        // and checkBits it already holds. The value must be "H:M:S" with three integer parts.
        cleanTime.autoCleanTime1?.let {
            autoCleanTime1SendData.callbackParam = intArrayOf(it.split(":")[0].toInt(), it.split(":")[1].toInt(), it.split(":")[2].toInt())
            autoCleanTime1SendData.checkBits = autoCleanTime1SendData.checkBits()
        }
        RxBus.post(autoCleanTime1SendData)
        //自动清洗-时间点2
        val autoCleanTime2SendData = Constant.MACHINE_CLEAN_TIME2
        cleanTime.autoCleanTime2?.let {
            autoCleanTime2SendData.callbackParam = intArrayOf(it.split(":")[0].toInt(), it.split(":")[1].toInt(), it.split(":")[2].toInt())
            autoCleanTime2SendData.checkBits = autoCleanTime2SendData.checkBits()
        }
        RxBus.post(autoCleanTime2SendData)
    }

    /**
     * 同步设置机器时间
     */
    fun sendSetMachineTime() {
        // Splits the local date and time, "yyyy-MM-dd HH:mm:ss", into numeric fields.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val dateStr = sdf.format(Date())
        val year = dateStr.split("-")[0].toInt()
        val month = dateStr.split("-")[1].toInt()
        val date = dateStr.split("-")[2].split(" ")[0].toInt()
        val hour = dateStr.split(" ")[1].split(":")[0].toInt()
        val minute = dateStr.split(" ")[1].split(":")[1].toInt()
        val second = dateStr.split(" ")[1].split(":")[2].toInt()

        val sendMachineTimeData = Constant.MACHINE_SET_TIME
        // Adding "0" yields four hex digits only for years 256 to 4095. For example, 2024 is 7e8,
        // so "07e8" sends 232 then 7, low byte first.
        val yearHex = "0" + Integer.toHexString(year)
        sendMachineTimeData.callbackParam = intArrayOf(
            Integer.valueOf(yearHex.substring(2, 4), 16), Integer.valueOf(yearHex.substring(0, 2), 16),
            month,
            date,
            hour,
            minute,
            second
        )
        sendMachineTimeData.checkBits = sendMachineTimeData.checkBits()
        RxBus.post(sendMachineTimeData)
    }

    //关闭系统Bar
    fun closeBar() {
        try {
            val command = "service call activity 42 s16 com.android.systemui"
            val process = Runtime.getRuntime().exec("su")
            val outputStream = process.outputStream
            val dataOutputStream = DataOutputStream(outputStream)
            dataOutputStream.writeBytes(command)
            dataOutputStream.flush()
            dataOutputStream.close()
            outputStream.close()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    //显示系统Bar
    fun showBar() {
        try {
            val command = "am startservice -n com.android.systemui/.SystemUIService"
            val process = Runtime.getRuntime().exec("su")
            val outputStream = process.outputStream
            val dataOutputStream = DataOutputStream(outputStream)
            dataOutputStream.writeBytes(command)
            dataOutputStream.flush()
            dataOutputStream.close()
            outputStream.close()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    var disposable: Disposable? = null
    fun restartSystem() {
        val isRestartApp = SPUtil.getBoolean("is_restart_app", true)
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val dateStr = sdf.format(Date())
        val beforTime = SPUtil.getLong("befor_restart_time") //上次重启时间
        // The interval is 21 hours, or 75,600,000 ms, since the last recorded restart.
        val restartInterval = 1000 * 60 * 60 * 21  // 24 - 3
        //一天做一次重启操作
        if (isRestartApp && (beforTime + restartInterval) < Date().time && Pattern.compile("^0[0-2]\\:[0-5][0-9]\\:[0-5][0-9]").matcher(dateStr).matches()) {
            val nowIdleTime = SPUtil.getLong("is_machine_idle")

            val fullSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            MyLog.e(Constant.TAG, "上次重启系统时间 = ${fullSdf.format(beforTime)}")
            //系统空闲5分钟或以上才能启动
            if ((nowIdleTime + (60 * 5 * 1000)) < Date().time) {
                // The restart time is saved before the reboot is scheduled, so later calls in the
                // same night fail the 21-hour check.
                SPUtil.putLong("befor_restart_time", Date().time)
                MyLog.e(Constant.TAG, "重启系统时间 = ${sdf.format(Date())}")
                // Schedules the task through RxUtil.rxTask with values of 3 and 3 seconds on the
                // main thread. The first onNext disposes it and then sends "reboot" to a root
                // shell.
                disposable = RxUtil.rxTask(
                    3L, 3L, TimeUnit.SECONDS, object : RxTaskListener {
                        override fun onNext(period: Long) {
                            RxUtil.dispose(disposable)
                            MyLog.e(Constant.TAG, "重启系统")
                            callCmd("reboot")//重启系统
                        }
                    }, AndroidSchedulers.mainThread()
                )
            }
        }
    }

    private fun callCmd(cmd: String) {
        try {
            val process = Runtime.getRuntime().exec("su")
            val outputStream = process.outputStream
            val dataOutputStream = DataOutputStream(outputStream)
            dataOutputStream.writeBytes(cmd)
            dataOutputStream.flush()
            dataOutputStream.close()
            outputStream.close()
            // Disposes the pending restart task again after the command is written. Write errors
            // are logged and printed instead.
            disposable?.dispose()
        } catch (ex: Throwable) {
            MyLog.e(Constant.TAG, "重启adb 命令写入失败：t=${ex}")

            ex.printStackTrace()
        }
    }

    fun isServiceExisted(
        context: Context,
        className: String
    ): Boolean { //判断服务是否开启
        // Scans all running services with no limit, and matches the given className against each
        // service's fully qualified class name.
        val activityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val serviceList = activityManager
            .getRunningServices(Int.MAX_VALUE)
        if (serviceList.size <= 0) {
            return false
        }
        for (i in serviceList.indices) {
            val serviceInfo = serviceList[i]
            val serviceName = serviceInfo.service
            if (serviceName.className == className) {
                return true
            }
        }
        return false
    }
}
