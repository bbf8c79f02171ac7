package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.listener.RxTaskListener

class LanguageChangeCountdown(private val activity: MainActivity) : RxTaskListener {
    override fun onNext(aLong: Long) {
        // Zero marks the end of the countdown: language changes are allowed again and the timer is
        // released.
        if (aLong == 0L) {
            activity.isChangeLanguage = false
            activity.languageDisposable?.dispose()
        }
    }
}
