/*
 * Builds the ad playlist on the UI thread from the downloaded ad/file pairs, putting a made-up
 * entry for the default file first when one was given. It then hands the list to the activity's ad
 * player, or shows a placeholder message when the list is empty.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.Ads

import java.io.File

class DefaultAdPlaylistCallback(
    private val activity: MainActivity,
    private val defaultFile: File?
) : (List<Pair<Ads, File>>) -> Unit {
    override fun invoke(downloadedAds: List<Pair<Ads, File>>) {
        // Always switch to main thread
        activity.runOnUiThread {
            val playlist = mutableListOf<Pair<Ads, File>>()

            // Add default ad if available
            defaultFile?.let { file ->
                val defaultAd = Ads().apply {
                    adsId = "default"
                    adsName = "Default Ad"
                    adsType = "video"
                    adsUrl = file.absolutePath
                    statusId = 1
                }
                playlist.add(defaultAd to file)
            }

            // Add downloaded ads
            playlist.addAll(downloadedAds)

            // The list is empty only when defaultFile is null and downloadedAds is empty.
            if (playlist.isNotEmpty()) {
                activity.adMediaPlayer?.startPlaylist(playlist)
            } else {
                activity.showPlaceholderMessage()
            }
        }
    }
}
