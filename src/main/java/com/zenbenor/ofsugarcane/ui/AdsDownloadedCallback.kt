/*
 * Receives the downloaded ads with their files and switches to the UI thread. If the ads manager
 * returns a default ad file, it puts that file first in the list. It then starts the activity's
 * media player on the combined list, or shows the placeholder message when the list is empty. Only
 * the runOnUiThread post happens on the calling thread.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.Ads
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.utils.MyLog
import java.io.File

// Ads downloaded callback
class AdsDownloadedCallback(private val mainActivity: MainActivity) : (List<Pair<Ads, File>>) -> Unit {
    override fun invoke(downloadedAds: List<Pair<Ads, File>>) {
        mainActivity.runOnUiThread {
            val adsWithDefault = mutableListOf<Pair<Ads, File>>()

            // Add default ad first, only if it exists
            val defaultAdFile = mainActivity.adsManager?.getDefaultAdFile()
            // A null adsManager also gives null here, so the default entry is skipped in that case
            // too.
            if (defaultAdFile != null) {
                // Create a dummy Ads object for default ad
                val defaultAds = Ads().apply {
                    adsId = "default"
                    adsName = "Default Ad"
                    adsType = "video"
                    // adsUrl holds the local absolute path of the file instead of a remote
                    // address.
                    adsUrl = defaultAdFile.absolutePath
                    statusId = 1
                }
                adsWithDefault.add(Pair(defaultAds, defaultAdFile))
            }
            // Add all downloaded ads
            adsWithDefault.addAll(downloadedAds)

            // Start playlist
            if (adsWithDefault.isNotEmpty()) {
                MyLog.e(Constant.TAG, "✓ Starting ads playback with ${adsWithDefault.size} ads")
                // If adMediaPlayer is null the call is skipped, and neither playback nor the
                // placeholder appears.
                mainActivity.adMediaPlayer?.startPlaylist(adsWithDefault)
            } else {
                // No ads available
                MyLog.e(Constant.TAG, "⚠️ No ads at all - showing placeholder")
                mainActivity.showPlaceholderMessage()
            }
        }
    }
}
