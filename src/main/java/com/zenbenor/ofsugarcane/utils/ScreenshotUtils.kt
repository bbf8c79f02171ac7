/*
 * Renders an activity's window, or any view, into a bitmap and writes it as a JPEG under a fixed
 * folder in external storage, then lists or deletes the files there. captureAndSave chains capture
 * and save. The save and list steps each build the same folder path on their own, so both must
 * change together. Each step catches its own exceptions, logs them and returns null or false
 * instead of throwing.
 */
package com.zenbenor.ofsugarcane.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.View
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ScreenshotUtils {

    /**
     * Capture screen and convert to Bitmap
     */
    fun captureScreen(activity: Activity): Bitmap? {
        return try {
            val decorView = activity.window.decorView
            captureView(decorView.rootView)
        } catch (e: Exception) {
            MyLog.e("Screenshot", "Failed to capture screen: ${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * Capture View and convert to Bitmap
     */
    fun captureView(view: View): Bitmap? {
        return try {
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()
            // The bitmap size follows the view's current layout size at 4 bytes per pixel, so a
            // 1080 by 1920 view takes 8,294,400 bytes. A view not yet laid out has width 0, which
            // makes createBitmap throw and the method return null.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            view.isDrawingCacheEnabled = false
            bitmap
        } catch (e: Exception) {
            MyLog.e("Screenshot", "Failed to capture view: ${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * Save Bitmap to file
     * @param bitmap Bitmap to save
     * @param fileName File name (optional, default generate by timestamp)
     * @return File path or null if failed
     */
    fun saveBitmap(bitmap: Bitmap, fileName: String? = null): String? {
        return try {
            val screenshotsDir = File(Environment.getExternalStorageDirectory(), "ZenbeNor/Screenshots")
            if (!screenshotsDir.exists()) {
                // mkdirs also creates any missing parents. Its result is not checked, so a failure
                // shows up as an exception from FileOutputStream below.
                screenshotsDir.mkdirs()
            }

            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            // A given fileName is used as is, extension included. The generated name has
            // one-second resolution, so two saves in the same second share a name and the second
            // overwrites the first.
            val finalFileName = fileName ?: "screenshot_$timestamp.jpg"
            val file = File(screenshotsDir, finalFileName)

            // use closes the stream even if compress throws; JPEG at quality 90 drops any
            // transparency.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.flush()
            }

            MyLog.e("Screenshot", "Screenshot saved: ${file.absolutePath}")
            file.absolutePath
        } catch (e: Exception) {
            MyLog.e("Screenshot", "Failed to save bitmap: ${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * Capture and save screen
     */
    fun captureAndSave(activity: Activity, fileName: String? = null): String? {
        val bitmap = captureScreen(activity)
        // A failed capture returns null without attempting a save.
        return bitmap?.let { saveBitmap(it, fileName) }
    }

    /**
     * Delete screenshot file
     */
    fun deleteScreenshot(filePath: String): Boolean {
        return try {
            val file = File(filePath)
            // Returns false both when the file is missing and when delete fails.
            if (file.exists()) {
                file.delete()
            } else {
                false
            }
        } catch (e: Exception) {
            MyLog.e("Screenshot", "Failed to delete: ${e.message}")
            false
        }
    }

    /**
     * Get all screenshot files
     */
    fun getAllScreenshots(): List<File> {
        val screenshotsDir = File(Environment.getExternalStorageDirectory(), "ZenbeNor/Screenshots")
        return if (screenshotsDir.exists()) {
            // listFiles returns null if the path is not a readable directory, and that becomes an
            // empty list. Every entry is returned, not only JPEGs, in no guaranteed order.
            screenshotsDir.listFiles()?.toList() ?: emptyList()
        } else {
            emptyList()
        }
    }
}
