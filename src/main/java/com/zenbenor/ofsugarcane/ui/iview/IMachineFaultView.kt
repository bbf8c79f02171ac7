/*
 * Receives a list of MachineFault records to display; no loading-dialog calls.
 */
package com.zenbenor.ofsugarcane.ui.iview

import com.zenbenor.ofsugarcane.data.bean.MachineFault

interface IMachineFaultView {

    fun setData(datas : List<MachineFault>)
}
