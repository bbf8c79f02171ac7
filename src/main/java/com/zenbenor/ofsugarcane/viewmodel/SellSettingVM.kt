/*
 * Reads the two juice-stop switches from preferences at construction and shows them on the
 * sell-setting view; nothing here writes them.
 */
package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.ui.iview.ISellSettingView
import com.zenbenor.ofsugarcane.utils.SPUtil

class SellSettingVM(val iSellSettingView: ISellSettingView) {
    init {
        initData()
    }

    private fun initData() {
        // A missing key means selling is not stopped (Constant.IS_JUICE_STOP_KEY1/2).
        val sellSwitch1 = SPUtil.getBoolean("is_juice_stop_key1", false)
        val sellSwitch2 = SPUtil.getBoolean("is_juice_stop_key2", false)
        // A true value marks that line as stopped.
        iSellSettingView.setSellSwitch1(sellSwitch1)
        iSellSettingView.setSellSwitch2(sellSwitch2)
    }
}
