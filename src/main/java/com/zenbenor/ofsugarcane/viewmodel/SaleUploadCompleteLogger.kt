package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Completion callback for the sale upload started in MainVM.finalizeOrder; only logs the result.
 */
internal object SaleUploadCompleteLogger : (Boolean) -> Unit {
    /**
     * Only logs; the upload result does not change any state here.
     */
    override operator fun invoke(uploadSuccess: Boolean) {
        MyLog.e(Constant.TAG, "📤 Sale upload complete: success=$uploadSuccess")
    }
}
