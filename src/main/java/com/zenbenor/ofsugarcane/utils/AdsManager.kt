/*
 * Keeps a local cache of ad media downloaded from each ad's URL, under the app's external
 * Downloads folder, with separate video and image subfolders created on first use. Active ads come
 * from RealmHelper. downloadAllActiveAds runs downloadAdMedia for each of them on a worker thread
 * and posts the (ad, file) pairs to the main looper. Cached files are named by ad id plus an
 * extension guessed from the URL. getLocalFilePath and clearInactiveAds rebuild those same names
 * to find or prune files. The default video is only looked up here, never downloaded, and pruning
 * leaves it in place.
 */
package com.zenbenor.ofsugarcane.utils

import android.content.Context
import android.os.Environment
import android.os.Handler
import com.zenbenor.ofsugarcane.data.bean.Ads
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Manages downloading, caching, and accessing advertisement media
 * Ads and default ad stored in Downloads directory
 */
class AdsManager(private val context: Context) {
    
    companion object {
        private const val ADS_FOLDER = "ZenbeNorAds"
        /**
         * Public so callers can name the default video; clearInactiveAds compares against its base
         * name "default_ad" to spare it.
         */
        const val DEFAULT_AD_FILENAME = "default_ad.mp4"
        private const val VIDEO_SUBFOLDER = "videos"
        private const val IMAGE_SUBFOLDER = "images"
    }
    
    // Ads directory in external files (Downloads)
    private val adsDirectory: File by lazy {
        val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ADS_FOLDER)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        dir
    }
    
    /**
     * Each subfolder is created at most once per instance, on first access, and touching either
     * one first creates the parent ads folder.
     */
    private val imageDirectory: File by lazy {
        File(adsDirectory, IMAGE_SUBFOLDER).apply { if (!exists()) mkdirs() }
    }
    
    private val videoDirectory: File by lazy {
        File(adsDirectory, VIDEO_SUBFOLDER).apply { if (!exists()) mkdirs() }
    }
    
    /**
     * One client is shared by every download of this instance; in OkHttp the read timeout limits
     * the wait between reads, not the whole transfer.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()
    
    /**
     * Get default advertisement file from Downloads
     */
    fun getDefaultAdFile(): File? {
        // Only the video subfolder is searched, so the default ad must sit there under exactly
        // this name.
        val defaultAdFile = File(videoDirectory, DEFAULT_AD_FILENAME)
        return if (defaultAdFile.exists()) {
            MyLog.e(Constant.TAG, "✓ Default ad found: ${defaultAdFile.absolutePath}")
            defaultAdFile
        } else {
            MyLog.e(Constant.TAG, "⚠️ Default ad not found at: ${defaultAdFile.absolutePath}")
            null
        }
    }
    
    /**
     * Get all active ads
     */
    fun getActiveAds(): List<Ads> {
        return RealmHelper.instance.findActiveAds()
    }
    
    /**
     * Download a single ad media file
     */
    fun downloadAdMedia(ad: Ads, onProgress: ((Int) -> Unit)? = null): File? {
        return try {
            // Example: adsId "42" with URL ".../clip.MP4?x=1" gives "42.mp4", stored in videos/
            // when adsType is "video" and in images/ for any other type.
            val fileName = "${ad.adsId}.${getFileExtension(ad.adsUrl)}"
            val targetDir = if (ad.adsType == "video") videoDirectory else imageDirectory
            val targetFile = File(targetDir, fileName)
            
            // Check if already downloaded
            if (targetFile.exists() && targetFile.length() > 0) {
                MyLog.e(Constant.TAG, "✓ Ad media already cached: ${targetFile.absolutePath}")
                return targetFile
            }
            
            MyLog.e(Constant.TAG, "📥 Downloading ad media: ${ad.adsUrl}")
            
            val request = Request.Builder()
                .url(ad.adsUrl)
                .build()
            
            // execute() blocks the calling thread, so callers must stay off the main thread, as
            // downloadAllActiveAds does.
            val response = okHttpClient.newCall(request).execute()
            
            if (!response.isSuccessful) {
                MyLog.e(Constant.TAG, "❌ Failed to download: ${response.code}")
                response.close()
                return null
            }
            
            val body = response.body ?: return null
            // contentLength() is -1 when the server sends no length, and progress reporting is
            // then skipped entirely.
            val totalBytes = body.contentLength()
            // Written under another name and renamed once whole, so a download that drops midway
            // leaves no partial file for the cache check above to return.
            val partFile = File(targetDir, "${ad.adsId}.part")
            
            body.byteStream().use { input ->
                FileOutputStream(partFile).use { output ->
                    val buffer = ByteArray(8 * 1024)
                    var bytesRead: Int
                    var totalBytesRead = 0L
                    
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        totalBytesRead += bytesRead
                        
                        if (totalBytes > 0) {
                            // Multiplying before dividing keeps integer precision: 4,096 of 16,384
                            // bytes gives 409,600 / 16,384 = 25.
                            val progress = ((totalBytesRead * 100) / totalBytes).toInt()
                            onProgress?.invoke(progress)
                        }
                    }
                }
            }
            // Runs only after both streams are closed by use, so the bytes are flushed before the
            // file takes its final name.
            partFile.renameTo(targetFile)
            
            MyLog.e(Constant.TAG, "✓ Downloaded: ${targetFile.absolutePath}")
            targetFile
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "❌ Error downloading ad: ${e.message}")
            e.printStackTrace()
            null
        }
    }
    
    /**
     * Download all active ads
     */
    fun downloadAllActiveAds(onComplete: (List<Pair<Ads, File>>) -> Unit) {
        // Ads are fetched one after another; a failed ad is dropped from the result without
        // stopping the rest, so the callback may receive fewer pairs than there are active ads.
        Thread {
            val ads = getActiveAds()
            val downloadedAds = mutableListOf<Pair<Ads, File>>()
            
            MyLog.e(Constant.TAG, "📥 Downloading ${ads.size} active ads...")
            
            ads.forEach { ad ->
                val file = downloadAdMedia(ad)
                if (file != null) {
                    downloadedAds.add(ad to file)
                }
            }
            
            MyLog.e(Constant.TAG, "✓ Downloaded ${downloadedAds.size} ads successfully")
            
            // Run callback on main thread
            Handler(context.mainLooper).post {
                onComplete(downloadedAds)
            }
        }.start()
    }
    
    /**
     * Clear inactive ads from cache
     */
    fun clearInactiveAds() {
        // Any error from Realm or the file system is logged, and pruning stops without throwing to
        // the caller.
        try {
            val activeAds = getActiveAds()
            val activeAdIds = activeAds.map { it.adsId }.toSet()
            
            // Clear images
            imageDirectory.listFiles()?.forEach { file ->
                val adId = file.nameWithoutExtension
                if (!activeAdIds.contains(adId)) {
                    file.delete()
                    MyLog.e(Constant.TAG, "🗑 Deleted inactive ad: ${file.name}")
                }
            }
            
            // Clear videos (except default)
            videoDirectory.listFiles()?.forEach { file ->
                if (file.nameWithoutExtension != DEFAULT_AD_FILENAME.substringBeforeLast(".")) {
                    val adId = file.nameWithoutExtension
                    if (!activeAdIds.contains(adId)) {
                        file.delete()
                        MyLog.e(Constant.TAG, "🗑 Deleted inactive ad: ${file.name}")
                    }
                }
            }
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "Error clearing inactive ads: ${e.message}")
        }
    }
    
    /**
     * Get file extension from URL
     */
    private fun getFileExtension(url: String): String {
        // Matches a substring anywhere in the URL, first rule wins, so path or query text counts;
        // anything unmatched gets "media".
        return when {
            url.contains(".mp4", ignoreCase = true) -> "mp4"
            url.contains(".jpg", ignoreCase = true) -> "jpg"
            url.contains(".jpeg", ignoreCase = true) -> "jpeg"
            url.contains(".png", ignoreCase = true) -> "png"
            url.contains(".gif", ignoreCase = true) -> "gif"
            else -> "media"
        }
    }
    
    /**
     * Get local file path for ad
     */
    fun getLocalFilePath(ad: Ads): String? {
        // Must build the name exactly as downloadAdMedia does, or cached files are neither found
        // here nor matched when pruning.
        val fileName = "${ad.adsId}.${getFileExtension(ad.adsUrl)}"
        val targetDir = if (ad.adsType == "video") videoDirectory else imageDirectory
        val file = File(targetDir, fileName)
        return if (file.exists()) file.absolutePath else null
    }
}
