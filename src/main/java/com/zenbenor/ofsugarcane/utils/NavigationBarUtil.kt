/*
 * Changes window-level system UI: it hides the navigation bar and keeps the window immersive, and
 * it sets or clears the not-focusable window flag.
 */
package com.zenbenor.ofsugarcane.utils

import android.view.View
import android.view.Window
import android.view.WindowManager

object NavigationBarUtil {
    fun hideNavigationBar(window: Window) {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // The first assignment hides only the navigation bar. After that, every visibility change
        // reapplies the full immersive-sticky set, for example after a touch reveals the bar
        // again.
        window.decorView.setOnSystemUiVisibilityChangeListener {
            var uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            window.decorView.systemUiVisibility = uiOptions
        }
    }

    /**
     * 设置窗口不可获取焦点
     */
    fun focusNotAle(window: Window){
        // Passing the flag as both value and mask sets only that bit and leaves the other window
        // flags as they are.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
    }

    /**
     * 恢复窗口焦点
     */
    fun clearFocusNotAle(window: Window){
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }


}
