/*
 * Shows short, vertically centred toasts through one shared Toast that is reused, so a new message
 * replaces the current text instead of queuing another toast. The overloads for string resources
 * and Throwables resolve a message and delegate to the String version, which silently ignores a
 * null context or empty text.
 */
package com.zenbenor.ofsugarcane.utils

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.google.gson.JsonParseException
import java.net.SocketException
import java.net.UnknownHostException

object ToastUtil {

    /**
     * Created from the application context, so the shared instance does not hold on to an
     * activity.
     */
    private var toast: Toast? = null

    fun show(context: Context?, res: Int) {
        if (context == null) {
            return
        }

        val string = context.getString(res)
        show(context, string)
    }

    fun show(context: Context?, message: String) {
        if (context == null) {
            return
        }

        if (TextUtils.isEmpty(message)) {
            return
        }

        //如果 toast 为空就创建，否则更新文字
        if (toast == null) {
            toast = Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT)
            toast?.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        } else {
            toast?.setText(message)
        }

        //修改文字大小
        val linearLayout = toast?.view as ViewGroup
        val textView = linearLayout.getChildAt(0) as TextView
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dip2px(40).toFloat())
        toast?.show()
    }

    fun show(context: Context, e: Throwable) {
        // Only JsonParseException gets its own message; socket, unknown-host and every other error
        // show "Network error".
        if (e is SocketException) {
            show(context,"Network error")
        } else if (e is UnknownHostException) {
            show(context,"Network error")
        } else if (e is JsonParseException) {
            show(context,"Data parsing error")
        } else {
            show(context,"Network error")
        }

    }

}
