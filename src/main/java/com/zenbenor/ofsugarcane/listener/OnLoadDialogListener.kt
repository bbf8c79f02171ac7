/*
 * Callbacks to show a loading dialog and to dismiss it again.
 */
package com.zenbenor.ofsugarcane.listener

interface OnLoadDialogListener {

    fun showLoadingDialog()

    fun dismissLoadingDialog()

}
