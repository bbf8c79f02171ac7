/*
 * Keeps machine info as a JSON file, machineInfo.dat, in the app's files directory and shares it
 * through one lazily created instance. Saving first caches the object in memory. It then deletes
 * any old file and writes the Gson JSON in UTF-8. Errors during the write are swallowed.
 */
package com.zenbenor.ofsugarcane.data.database

import com.google.gson.Gson
import com.zenbenor.ofsugarcane.App
import com.zenbenor.ofsugarcane.data.bean.MachineInfo
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.utils.MyLog
import org.apache.commons.io.FileUtils
import java.io.File
import kotlin.LazyThreadSafetyMode

class MachineInfoHelper {

    /**
     * Set before the write, so it holds the new info even when writing fails.
     */
    private var info: MachineInfo? = null
    private var filePath = ""

    init {
        App.instance.filesDir.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            // The path is computed once here and reused by both save and delete.
            filePath = "${it.absolutePath}${File.separator}machineInfo.dat"
        }
    }

    //保存机器信息
    fun saveMachineInfo(info: MachineInfo) {
        this.info = info
        try {
            // The old file goes first, so a write that fails afterwards leaves no old contents
            // behind.
            deleteMachineInfo()
            File(filePath).apply {
                Gson().toJson(info).let {
                    FileUtils.writeStringToFile(this, it, "UTF-8")
                    MyLog.e(Constant.TAG, "json= $it   thread= ${Thread.currentThread().name}")
                }
            }
        } catch (e: Exception) {
        }
    }

    fun deleteMachineInfo() {
        File(filePath).let {
            if (it.exists()) it.delete()
        }
    }


    companion object {
        /**
         * Synchronized lazy creation means concurrent first calls still build only one helper.
         */
        val instance: MachineInfoHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { MachineInfoHelper() }
    }

}
