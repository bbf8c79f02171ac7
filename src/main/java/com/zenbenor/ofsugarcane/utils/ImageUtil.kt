/*
 * Loads images into an ImageView through Glide from a path string, a Bitmap or a resource id, and
 * falls back to a placeholder drawable. Path loads turn bare paths into file URIs and pick GIF or
 * bitmap decoding by the file extension. Path and bitmap loads center-crop and also show the
 * placeholder on error. Resource loads center-inside instead.
 */
package com.zenbenor.ofsugarcane.utils

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zenbenor.ofsugarcane.R

object ImageUtil {
    /**
     * A null view makes this a no-op, and a null path sets the placeholder directly without going
     * through Glide.
     */
    fun displayImage(imageView: ImageView?, path: String?, placeholderDrawable: Int = R.drawable.placeholder_gray) {
        var path = path
        if (imageView == null) return
        if (path == null) {
            imageView.setImageResource(placeholderDrawable)
            return
        }
        if (!path.startsWith("http") && !path.startsWith("file") && !path.startsWith("content")) {
            path = "file://$path"
        }
        // The test is a case-sensitive check on the end of the string, so "a.GIF" decodes as a
        // still bitmap.
        if (path.endsWith(".gif")) {
            Glide.with(imageView.context!!).asGif().apply(RequestOptions.placeholderOf(placeholderDrawable).error(placeholderDrawable).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop())
                .load(path)
                .into(imageView)
        } else {
            Glide.with(imageView.context!!).asBitmap().apply(RequestOptions.placeholderOf(placeholderDrawable).error(placeholderDrawable).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop())
                .load(path)
                .into(imageView)
        }
    }

    fun displayBitmap(imageView: ImageView?, bitmap: Bitmap?, placeholderDrawable: Int = R.drawable.placeholder_gray) {
        if (imageView == null) return
        if (bitmap == null) {
            imageView.setImageResource(placeholderDrawable)
        }
        Glide.with(imageView.context!!).asBitmap().apply(RequestOptions.placeholderOf(placeholderDrawable).error(placeholderDrawable).centerCrop())
            .load(bitmap)
            .into(imageView)
    }

    /**
     * A resource id has no extension to inspect, so the caller chooses GIF decoding through isGif.
     */
    fun displayImage(imageView: ImageView, resId: Int, isGif: Boolean, placeholderDrawable: Int = R.drawable.placeholder_gray) {
        if (isGif) {
            Glide.with(imageView.context!!).asGif()
                .apply(RequestOptions.placeholderOf(placeholderDrawable).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerInside())
                .load(resId)
                .into(imageView)
        } else {
            Glide.with(imageView.context!!).asBitmap()
                .apply(RequestOptions.placeholderOf(placeholderDrawable).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerInside())
                .load(resId)
                .into(imageView)
        }
    }
}
