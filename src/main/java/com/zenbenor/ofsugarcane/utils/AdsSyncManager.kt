package com.zenbenor.ofsugarcane.utils

import android.content.Context
import com.zenbenor.ofsugarcane.data.bean.Ads
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Syncs local ads with the server list, waiting for media downloads to finish
class AdsSyncManager(private val context: Context) {

    private val adsManager = AdsManager(context)
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Sync ads from server
     * Waits for downloads to complete before calling onComplete
     */
    fun syncAdsFromServer(serverAds: List<Ads>, onComplete: ((Boolean) -> Unit)? = null) {
        scope.launch {
            try {
                MyLog.e(Constant.TAG, "🔄 Starting ads sync...")
                MyLog.e(Constant.TAG, "📥 Server has ${serverAds.size} ads")

                // Get current local ads
                val localAds = withContext(Dispatchers.Main) {
                    RealmHelper.getInstance().findAllAds()
                }

                MyLog.e(Constant.TAG, "💾 Local has ${localAds?.size ?: 0} ads")

                // Create maps for comparison
                val serverAdsMap = serverAds.associateBy { it.adsId }
                // Ads sharing an adsId collapse to the last one in each map, so duplicates are
                // compared only once.
                val localAdsMap = localAds?.associateBy { it.adsId } ?: emptyMap()

                // 1. Find new or changed ads
                val adsToDownload = serverAds.filter { serverAd ->
                    val localAd = localAdsMap[serverAd.adsId]
                    if (localAd == null) {
                        MyLog.e(Constant.TAG, "➕ New ad: ${serverAd.adsId}")
                        true
                    } else if (hasAdChanged(serverAd, localAd)) {
                        MyLog.e(Constant.TAG, "🔄 Updated ad: ${serverAd.adsId}")
                        true
                    } else {
                        MyLog.e(Constant.TAG, "✓ Unchanged ad: ${serverAd.adsId}")
                        false
                    }
                }

                // 2. Find removed ads (local but not on server)
                val adsToRemove = localAds?.filter { localAd ->
                    !serverAdsMap.containsKey(localAd.adsId)
                } ?: emptyList()

                MyLog.e(Constant.TAG, "📥 Will download: ${adsToDownload.size} ads")
                MyLog.e(Constant.TAG, "🗑 Will remove: ${adsToRemove.size} ads")

                // 3. Save to Realm (on Main thread)
                withContext(Dispatchers.Main) {
                    // An empty server list skips the save, but every local ad is still queued for
                    // removal below, so an empty response clears all local ads.
                    if (serverAds.isNotEmpty()) {
                        // The server list is saved before any download runs, so an ad whose media
                        // later fails to download is already in Realm; the callback's false is the
                        // only sign of that.
                        RealmHelper.getInstance().saveAdsList(ArrayList(serverAds))
                        MyLog.e(Constant.TAG, "✓ Saved ${serverAds.size} ads to Realm")
                    }
                }

                // 4. Download new/updated ads and wait for completion
                var downloadSuccess = true
                if (adsToDownload.isNotEmpty()) {
                    MyLog.e(Constant.TAG, "⏳ Waiting for ${adsToDownload.size} downloads to complete...")
                    downloadSuccess = downloadAdsAndWait(adsToDownload)
                    MyLog.e(Constant.TAG, if (downloadSuccess) "✓ All downloads finished" else "⚠ Some downloads failed")
                }

                // 5. Remove old ads from Realm
                if (adsToRemove.isNotEmpty()) {
                    removeAds(adsToRemove)
                }

                MyLog.e(Constant.TAG, "✓ Ads sync completed successfully")
                
                // Call completion callback on Main thread
                withContext(Dispatchers.Main) {
                    // Reports download success only; a failed Realm delete is logged and
                    // swallowed, so removal problems still yield true.
                    onComplete?.invoke(downloadSuccess)
                }

            } catch (e: Exception) {
                MyLog.e(Constant.TAG, "❌ Ads sync failed: ${e.message}")
                e.printStackTrace()
                
                withContext(Dispatchers.Main) {
                    // Any exception before this point, including from the Realm calls, reports
                    // false, and steps after the throw are skipped.
                    onComplete?.invoke(false)
                }
            }
        }
    }

    /**
     * Check if ad has changed (URL, type, name or status changed)
     */
    private fun hasAdChanged(serverAd: Ads, localAd: Ads): Boolean {
        return serverAd.adsUrl != localAd.adsUrl ||
                serverAd.adsType != localAd.adsType ||
                serverAd.adsName != localAd.adsName ||
                serverAd.statusId != localAd.statusId
    }

    /**
     * Download ads sequentially and wait for all to complete
     * Returns true if all downloads succeeded
     */
    private suspend fun downloadAdsAndWait(ads: List<Ads>): Boolean {
        MyLog.e(Constant.TAG, "📥 Downloading ${ads.size} ads (synchronously)...")

        var downloadedCount = 0
        var failedCount = 0

        // Downloads run one after another, and a failure, whether null or thrown, is counted
        // without stopping the rest; for 5 ads with 1 failure the result is false.
        ads.forEach { ad ->
            try {
                // Download each ad sequentially
                val file = adsManager.downloadAdMedia(ad)
                
                if (file != null) {
                    downloadedCount++
                    MyLog.e(Constant.TAG, "✓ Downloaded: ${ad.adsId}")
                } else {
                    failedCount++
                    MyLog.e(Constant.TAG, "❌ Failed to download: ${ad.adsId}")
                }
            } catch (e: Exception) {
                failedCount++
                MyLog.e(Constant.TAG, "❌ Error downloading ${ad.adsId}: ${e.message}")
            }
        }

        MyLog.e(Constant.TAG, "📊 Download summary: $downloadedCount success, $failedCount failed")
        
        // Return true if all downloads succeeded
        return failedCount == 0
    }

    /**
     * Remove ads from Realm and clean up inactive ads
     */
    private suspend fun removeAds(ads: List<Ads>) {
        MyLog.e(Constant.TAG, "🗑 Removing ${ads.size} ads...")

        withContext(Dispatchers.Main) {
            ads.forEach { ad ->
                try {
                    // Delete from Realm
                    RealmHelper.getInstance().deleteAd(ad.adsId)
                    MyLog.e(Constant.TAG, "✓ Deleted from Realm: ${ad.adsId}")
                } catch (e: Exception) {
                    MyLog.e(Constant.TAG, "❌ Failed to delete ${ad.adsId}: ${e.message}")
                }
            }
        }

        // Runs after the Realm deletes so the cleanup sees the already-removed ads as gone.
        adsManager.clearInactiveAds()
    }

    /**
     * Quick check if sync is needed
     */
    fun quickSync(serverAds: List<Ads>): Boolean {
        // Reads Realm on the caller's thread, unlike syncAdsFromServer, which switches to Main for
        // Realm access.
        val localAds = RealmHelper.getInstance().findAllAds()

        // If counts don't match, definitely need sync
        if (serverAds.size != (localAds?.size ?: 0)) {
            MyLog.e(Constant.TAG, "⚡ Quick sync: Size mismatch")
            return true
        }

        // Check if any IDs are different
        val serverIds = serverAds.map { it.adsId }.toSet()
        val localIds = localAds?.map { it.adsId }?.toSet() ?: emptySet()

        // Only IDs are compared here, so changed URLs or statuses under the same IDs report no
        // sync needed.
        if (serverIds != localIds) {
            MyLog.e(Constant.TAG, "⚡ Quick sync: Different ads present")
            return true
        }

        MyLog.e(Constant.TAG, "⚡ Quick sync: Ads are in sync")
        return false
    }
}
