/*
 * Locates the log folder and the APK folder under external storage, packs a folder into a
 * password-protected archive, and deletes files recursively.
 */
package com.zenbenor.ofsugarcane.utils

import android.os.Environment
import android.util.Log
import java.io.File
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.util.Zip4jConstants

fun getLogFile(filePath: String): File {
    // Only builds the path under oranfresh/logcat and creates nothing on disk.
    return File(getLogFilePath(), filePath)
}

fun getLogFilePath(): File {
    return File(
        Environment.getExternalStorageDirectory()
            .toString() + File.separator + "oranfresh" + File.separator + "logcat"
    )
}

fun getSaveApkPath(): String {
    return Environment.getExternalStorageDirectory().path + File.separator + "OFSugarcane"
}

/**
 * Writes <folder>.zip beside the folder using deflate at the highest level and AES-256 encryption.
 * It returns true once addFolder succeeds and false on a ZipException.
 */
fun zipFile(file: File): Boolean {
    try {
        val zipParameters = ZipParameters()
        zipParameters.compressionMethod = Zip4jConstants.COMP_DEFLATE
        zipParameters.compressionLevel = Zip4jConstants.DEFLATE_LEVEL_ULTRA
        zipParameters.isEncryptFiles = true
        zipParameters.encryptionMethod = Zip4jConstants.ENC_METHOD_AES
        zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256)
        zipParameters.setPassword("ZIP_PASSWORD_PLACEHOLDER")
        val zipFile = ZipFile(file.absoluteFile.toString() + ".zip")
        zipFile.addFolder(file, zipParameters)
        return true
    } catch (e: ZipException) {
        e.printStackTrace()
    }
    return false
}

fun deleteFile(file: File) {
    Log.e("---", "delete file= " + file.absolutePath + " " + file.exists() + " ")

    if (!file.exists()) {
        return
    }
    // Removes files at each level and recurses into subdirectories. A directory is deleted only if
    // its listing is empty afterwards.
    if (file.isFile) {
        file.delete()
    } else {
        for (child in file.listFiles()) {
            if (child.isFile) {
                child.delete()
            }
            if (child.isDirectory) {
                deleteFile(child)
            }
        }
        if (file.listFiles().isEmpty()) {
            file.delete()
        }
    }
}
