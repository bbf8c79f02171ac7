/*
 * Gives fragments a loading dialog built on the host activity. When the fragment has no activity,
 * dialog becomes null and the show calls do nothing.
 */
package com.zenbenor.ofsugarcane.ui.base

import android.app.Dialog
import android.support.v4.app.Fragment

import com.zenbenor.ofsugarcane.R

open class BaseFragment : Fragment() {

    private var dialog: Dialog? = null

    fun showLoadingDialog() {
        dialog = activity?.let { Dialog(it, R.style.dialog_loading) }
        dialog?.setContentView(R.layout.dialog_view)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    fun dismissLoadingDialog() {
        dialog?.dismiss()
    }
}
