/*
 * Receives restart, temperature-display and change flags, and can close its activity.
 */
package com.zenbenor.ofsugarcane.ui.iview

interface IOtherArgumentView {

    fun finishActivity()

    fun setRestartApp(isRestart: Boolean)

    fun setShowTempe(isShow: Boolean)

    fun setChange(isChange: Boolean)
}
