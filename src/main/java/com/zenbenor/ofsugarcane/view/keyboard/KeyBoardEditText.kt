/*
 * Makes an EditText use the in-app keyboard popup instead of the system soft keyboard.
 * Construction turns off soft input on focus. A focus listener then shows a new KeyBoardViewPop
 * when the field gains focus, and dismisses it when focus leaves or the view is detached.
 */
package com.zenbenor.ofsugarcane.view.keyboard

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import java.lang.reflect.Method

class KeyBoardEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context,attrs) {
    /**
     * Holds the popup that was shown last; it stays null until the first focus gain.
     */
    private var keyBoardViewPop: KeyBoardViewPop? = null

    init {
        disableShowSoftInput(this)
        initEvent()
    }

    private fun initEvent() {
        onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                showKeyBoard(this)
            } else {
                dismissKeyBoard()
            }
        }
    }

    // Keeps the system soft keyboard from appearing when the field gains focus
    private fun disableShowSoftInput(editText: EditText) {
        val cls = EditText::class.java
        val setShowSoftInputOnFocus: Method
        // Any failure in the lookup or the call is swallowed, so construction still completes.
        try {
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", Boolean::class.java)
            setShowSoftInputOnFocus.isAccessible = true
            setShowSoftInputOnFocus.invoke(editText, false)
        } catch (e: Throwable) {

        }

    }

    private fun showKeyBoard(editText: EditText) {
        // A new popup is built on every focus gain, and it replaces the stored reference.
        keyBoardViewPop = KeyBoardViewPop(editText, context)
        keyBoardViewPop!!.showAtScreenBottom(editText)
    }

    private fun dismissKeyBoard() {
        if (keyBoardViewPop != null) {
            keyBoardViewPop!!.dismiss()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dismissKeyBoard()
    }
}
