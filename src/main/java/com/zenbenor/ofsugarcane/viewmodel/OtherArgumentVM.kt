/*
 * Keeps three on/off settings in preferences. Construction reads them into the view, and
 * setArguments writes new values back and broadcasts them on RxBus.
 */
package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.data.bean.OtherArgument
import com.zenbenor.ofsugarcane.ui.iview.IOtherArgumentView
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.SPUtil

class OtherArgumentVM(var iOtherArgumentView: IOtherArgumentView) {

    init {
        initData()
    }

    private fun initData() {
        // Missing keys default to true, so a fresh install shows every option enabled.
        val isRestart: Boolean = SPUtil.getBoolean("is_restart_app", true)
        val isShow: Boolean = SPUtil.getBoolean("is_show_temperature", true)
        val isChange: Boolean = SPUtil.getBoolean("is_change", true)
        iOtherArgumentView.setRestartApp(isRestart)
        iOtherArgumentView.setShowTempe(isShow)
        iOtherArgumentView.setChange(isChange)
    }

    fun setArguments(arguments: OtherArgument) {
        SPUtil.putBoolean("is_restart_app", arguments.isRestart)
        SPUtil.putBoolean("is_show_temperature", arguments.isShowTemperature)
        SPUtil.putBoolean("is_change", arguments.isChange)
        // The whole OtherArgument object is posted, so subscribers get all three values in one
        // event.
        RxBus.post(arguments)
    }

}
