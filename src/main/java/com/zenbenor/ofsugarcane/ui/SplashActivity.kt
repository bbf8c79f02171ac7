/*
 * Splash screen that shows activity_splash with the title bar hidden.
 */
package com.zenbenor.ofsugarcane.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.ui.base.BaseActivity

class SplashActivity : BaseActivity() {

    override fun contentView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_splash, null)
    }

    override fun title(): String {
        // Works here because BaseActivity.onCreate calls title() only after setContentView, so
        // titleRoot already exists.
        setShowTitle(false)
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
