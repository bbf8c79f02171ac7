package com.zenbenor.ofsugarcane.utils

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Handler
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import com.zenbenor.ofsugarcane.data.bean.Ads
import com.zenbenor.ofsugarcane.data.config.Constant
import java.io.File

/**
 * Ads Media Player Manager
 * Handles both video playback and image display for advertisements
 */
class AdMediaPlayer(
    private val context: Context,
    private val surfaceView: SurfaceView,
    private val imageView: ImageView
) {
    private var mediaPlayer: MediaPlayer? = null
    private var currentAdsList = listOf<Pair<Ads, File>>()
    private var currentIndex = 0
    private var isPlaying = false
    private var isSurfaceReady = false
    private var isPreparing = false
    private var isVideoPlaying = false
    private var pendingVideoFile: File? = null
    private val imageHandler = Handler()

    companion object {
        // 10000 ms gives each image 10 s on screen.
        private const val IMAGE_DISPLAY_DURATION = 10000L // 10 seconds for images
    }

    // SurfaceHolder callback
    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            MyLog.e(Constant.TAG, "✓ Surface created for ads")
            isSurfaceReady = true

            // If there's a pending video, play it now
            pendingVideoFile?.let {
                MyLog.e(Constant.TAG, "▶️ Playing pending video")
                playVideoNow(it)
                pendingVideoFile = null
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            MyLog.e(Constant.TAG, "Surface changed: ${width}x${height}")
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            MyLog.e(Constant.TAG, "⚠️ Surface destroyed for ads")
            isSurfaceReady = false
            // Once the surface is gone the player cannot render, so it is released. An interrupted
            // video is kept as pending, so the next surfaceCreated plays it again.
            if (mediaPlayer != null) pendingVideoFile = currentAdsList.getOrNull(currentIndex)?.second
            releasePlayer()
        }
    }

    init {
        surfaceView.holder.addCallback(surfaceCallback)
        // ALWAYS set black background to avoid flashes
        surfaceView.setBackgroundColor(Color.BLACK)
        imageView.setBackgroundColor(Color.BLACK)

        // Check if surface is already valid
        if (surfaceView.holder.surface?.isValid == true) {
            isSurfaceReady = true
            MyLog.e(Constant.TAG, "Surface already valid on init")
        }
    }

    /**
     * Start playing ads playlist
     */
    fun startPlaylist(adsList: List<Pair<Ads, File>>) {
        if (adsList.isEmpty()) {
            MyLog.e(Constant.TAG, "⚠️ No ads to play")
            return
        }

        MyLog.e(Constant.TAG, "▶️ Starting ads playlist with ${adsList.size} items")

        currentAdsList = adsList
        currentIndex = 0
        isPlaying = true
        // An image timer of the playlist before would advance this one early.
        imageHandler.removeCallbacksAndMessages(null)

        // DON'T show SurfaceView yet - let first content load
        playCurrentAd()
    }

    /**
     * Play current ad in playlist
     */
    private fun playCurrentAd() {
        // Guards against an index that has run past the end, for example after the list was
        // replaced by a shorter one; it wraps to 0. An empty list stops playback here.
        if (currentAdsList.isEmpty() || currentIndex >= currentAdsList.size) {
            // Restart playlist
            currentIndex = 0
            if (currentAdsList.isEmpty()) return
        }

        val (ads, file) = currentAdsList[currentIndex]

        MyLog.e(Constant.TAG, "📺 Playing ad ${currentIndex + 1}/${currentAdsList.size}: ${ads.adsName}")

        // The ad type is compared in lowercase, so "Video" and "VIDEO" both play as video. Any
        // other type is skipped.
        when (ads.adsType.lowercase()) {
            "video" -> playVideo(file)
            "image" -> displayImage(file)
            else -> {
                MyLog.e(Constant.TAG, "⚠️ Unknown ad type: ${ads.adsType}")
                moveToNextAd()
            }
        }
    }

    /**
     * Play video file
     */
    private fun playVideo(file: File) {
        MyLog.e(Constant.TAG, "🎬 Preparing to play video")

        // Check if surface is ready
        if (!isSurfaceReady) {
            MyLog.e(Constant.TAG, "⏳ Surface not ready - waiting for surface creation")
            // Only one video is remembered. A newer request replaces an older one, and
            // surfaceCreated plays it.
            pendingVideoFile = file

            // Show SurfaceView (it will be empty until video starts)
            surfaceView.visibility = View.VISIBLE

            return
        }

        playVideoNow(file)
    }

    /**
     * Actually play video (surface must be ready)
     */
    private fun playVideoNow(file: File) {
        if (!file.exists()) {
            MyLog.e(Constant.TAG, "❌ Video file not found: ${file.absolutePath}")
            moveToNextAd()
            return
        }

        // Release previous player
        releasePlayer()

        try {
            isPreparing = true
            isVideoPlaying = false

            // Show SurfaceView BEFORE preparing
            surfaceView.visibility = View.VISIBLE

            // Create new player
            mediaPlayer = MediaPlayer().apply {
                setDataSource(file.absolutePath)
                // setDisplay needs a valid surface. This is why playVideo only calls here once
                // isSurfaceReady is true.
                setDisplay(surfaceView.holder)

                setOnPreparedListener {
                    MyLog.e(Constant.TAG, "✓ Video prepared - starting playback")
                    isPreparing = false
                    start()
                    isVideoPlaying = true

                    // NOW hide image after video starts successfully
                    surfaceView.postDelayed({
                        imageView.visibility = View.GONE
                        surfaceView.setBackgroundColor(Color.TRANSPARENT)
                        MyLog.e(Constant.TAG, "✓ Video playing - image hidden")
                    }, 100)
                }

                setOnCompletionListener {
                    MyLog.e(Constant.TAG, "✓ Video completed")
                    isVideoPlaying = false
                    moveToNextAd()
                }

                setOnErrorListener { _, what, extra ->
                    MyLog.e(Constant.TAG, "❌ Video error: what=$what, extra=$extra")

                    isPreparing = false
                    isVideoPlaying = false

                    // DON'T hide surface - let it stay visible
                    // Just move to next ad after delay
                    android.os.Handler().postDelayed({
                        moveToNextAd()
                    }, 1000)

                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and moveToNextAd is not triggered twice for one
                    // failure.
                    true // Error handled
                }

                // prepareAsync returns at once. Playback starts in the prepared listener on a
                // later callback.
                prepareAsync()
            }

        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "❌ Error playing video: ${e.message}")
            isPreparing = false
            isVideoPlaying = false
            android.os.Handler().postDelayed({
                moveToNextAd()
            }, 1000)
        }
    }

    /**
     * Display image file
     */
    private fun displayImage(file: File) {
        MyLog.e(Constant.TAG, "🖼️ Preparing to display image")

        if (!file.exists()) {
            MyLog.e(Constant.TAG, "❌ Image file not found: ${file.absolutePath}")
            moveToNextAd()
            return
        }

        // Release player
        releasePlayer()

        try {
            // FIRST: Load image
            ImageUtil.displayImage(imageView, file.absolutePath, 0)
            imageView.setBackgroundColor(Color.BLACK)

            // THEN: After image is loaded, hide surface and show image
            imageView.postDelayed({
                imageView.visibility = View.VISIBLE
                MyLog.e(Constant.TAG, "✓ Image loaded - hiding surface")

                // Hide surface after image is visible
                surfaceView.postDelayed({
                    surfaceView.visibility = View.INVISIBLE
                    MyLog.e(Constant.TAG, "✓ Surface hidden")
                }, 300)

                MyLog.e(Constant.TAG, "✓ Displaying image for ${IMAGE_DISPLAY_DURATION / 1000}s")

                // Schedule next ad
                imageHandler.removeCallbacksAndMessages(null)
                imageHandler.postDelayed({
                    moveToNextAd()
                }, IMAGE_DISPLAY_DURATION)

            }, 100)

        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "❌ Error displaying image: ${e.message}")
            moveToNextAd()
        }
    }

    /**
     * Move to next ad in playlist
     */
    private fun moveToNextAd() {
        // A callback queued before stop() does not start playback again.
        if (!isPlaying) return
        // Don't move if still preparing
        if (isPreparing) {
            MyLog.e(Constant.TAG, "⚠️ Still preparing - skipping moveToNextAd")
            return
        }

        currentIndex++
        if (currentIndex >= currentAdsList.size) {
            currentIndex = 0
            MyLog.e(Constant.TAG, "🔄 Restarting ads playlist")
        }
        playCurrentAd()
    }

    /**
     * Stop playback
     */
    fun stop() {
        MyLog.e(Constant.TAG, "⏹️ Stopping ads playback")
        isPlaying = false
        // Surface readiness stays as the surface callbacks set it, so a video started next on a
        // live surface plays at once.
        pendingVideoFile = null
        imageHandler.removeCallbacksAndMessages(null)
        releasePlayer()
    }

    /**
     * Release media player and clean up
     */
    private fun releasePlayer() {
        try {
            mediaPlayer?.apply {
                // Inside apply, isPlaying resolves to the MediaPlayer's own property, not this
                // class's playlist flag, so stop() runs only while the player is actually playing.
                if (isPlaying) {
                    stop()
                }
                reset()
                release()
            }
            mediaPlayer = null
            isPreparing = false
            isVideoPlaying = false
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "Error releasing player: ${e.message}")
        }
    }

    /**
     * Destroy and cleanup
     */
    fun destroy() {
        MyLog.e(Constant.TAG, "🗑️ Destroying AdMediaPlayer")
        // Removes the callback so that a later surface event cannot restart playback after
        // destroy.
        surfaceView.holder.removeCallback(surfaceCallback)
        imageHandler.removeCallbacksAndMessages(null)
        releasePlayer()
        currentAdsList = emptyList()
        isSurfaceReady = false
        pendingVideoFile = null
    }
}
