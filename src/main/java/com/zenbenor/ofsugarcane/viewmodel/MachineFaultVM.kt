/*
 * Loads the machine fault list once, at construction, and hands it to the view; a null list leaves
 * the view unset.
 */
package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.model.SettingDetailsModel
import com.zenbenor.ofsugarcane.ui.iview.IMachineFaultView

class MachineFaultVM(iMachineFaultView: IMachineFaultView) {
    init {
        val mSettingDetailsModel = SettingDetailsModel()
        val list = mSettingDetailsModel.questMachineFaultList()
        if (list != null) {
            iMachineFaultView.setData(list)
        }
    }
}
