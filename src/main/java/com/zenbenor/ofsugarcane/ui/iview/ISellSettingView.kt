/*
 * Shows two sell switches; each flag is true when that switch is stopped.
 */
package com.zenbenor.ofsugarcane.ui.iview

interface ISellSettingView {

    fun setSellSwitch1(isStopped: Boolean)

    fun setSellSwitch2(isStopped: Boolean)

}
