/*
 * Single callback that closes the settings details screen; SettingDetailsActivity implements it
 * with finish().
 */
package com.zenbenor.ofsugarcane.ui.iview

interface ISettingDetailsView {

    fun finishSelf()
}
