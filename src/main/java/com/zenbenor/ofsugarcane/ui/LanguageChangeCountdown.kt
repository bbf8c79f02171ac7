/*
 * Ends the language-change window when the countdown reaches exactly zero, clearing
 * isChangeLanguage and disposing languageDisposable.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.listener.RxTaskListener

class LanguageChangeCountdown(private val activity: MainActivity) : RxTaskListener {
    override fun onNext(period: Long) {
        if (period == 0L) {
            activity.isChangeLanguage = false
            activity.languageDisposable?.dispose()
        }
    }
}
