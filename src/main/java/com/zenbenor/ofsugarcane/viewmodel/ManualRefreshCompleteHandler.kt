package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.data.bean.Ads
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Completion callback for MainVM.refreshAds.
 * Logs the number of ads and forwards the list to the optional callback.
 */
internal class ManualRefreshCompleteHandler(
    private val onComplete: ((List<Ads>) -> Unit)?
) : (List<Ads>) -> Unit {
    /**
     * The count is logged even when no callback was given; a null callback makes this a log-only
     * handler.
     */
    override operator fun invoke(adsList: List<Ads>) {
        MyLog.e(Constant.TAG, "✓ Manual refresh complete - ${adsList.size} ads")
        onComplete?.invoke(adsList)
    }
}
