package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.ui.iview.ISellSettingView
import com.zenbenor.ofsugarcane.utils.SPUtil

class SellSettingVM(val iSellSettingView: ISellSettingView) {
    init {
        initData()
    }

    private fun initData() {
        // Missing switches read as true, matching the defaults used on other settings screens.
        val sellSwitch1 = SPUtil.getBoolean("is_juice_stop_key1", true)
        val sellSwitch2 = SPUtil.getBoolean("is_juice_stop_key2", true)
        iSellSettingView.setSellSwitch1(sellSwitch1)
        iSellSettingView.setSellSwitch2(sellSwitch2)
    }
}
