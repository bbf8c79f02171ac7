/*
 * After BaseActivity's setup, adds a click handler that makes baseRoot focusable in touch mode.
 * Its private initEvent is separate from BaseActivity's, so both run.
 */
package com.zenbenor.ofsugarcane.ui.base

import android.os.Bundle
import android.widget.LinearLayout

import com.zenbenor.ofsugarcane.R

abstract class EditBaseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initEvent()
    }

    private fun initEvent() {
        findViewById<LinearLayout>(R.id.baseRoot).setOnClickListener {
            findViewById<LinearLayout>(R.id.baseRoot).isFocusableInTouchMode = true
        }
    }
}
