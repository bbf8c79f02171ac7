/*
 * Contract for showing and hiding a loading dialog from outside the screen.
 */
package com.zenbenor.ofsugarcane.ui.iview

interface IBaseView {

    fun showLoadingDialog()

    fun dismissLoadingDialog()
}
