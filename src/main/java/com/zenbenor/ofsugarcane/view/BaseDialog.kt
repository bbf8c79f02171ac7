/*
 * Extends the platform Dialog and adds nothing to showing it.
 */
package com.zenbenor.ofsugarcane.view

import android.app.Dialog
import android.content.Context

class BaseDialog @JvmOverloads constructor(context: Context, themeResId: Int = 0) : Dialog(context, themeResId) {
    override fun show() {
        super.show()
    }

}
