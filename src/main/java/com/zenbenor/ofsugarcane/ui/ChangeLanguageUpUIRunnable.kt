/*
 * When run, it clears the activity's isChangeLanguage flag and does nothing else.
 */
package com.zenbenor.ofsugarcane.ui

class ChangeLanguageUpUIRunnable(private var mainActivity: MainActivity) : Runnable {
    override fun run() {
        mainActivity.isChangeLanguage = false
    }

}
