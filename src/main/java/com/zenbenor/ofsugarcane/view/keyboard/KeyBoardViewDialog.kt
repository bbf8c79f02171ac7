/*
 * Shows the letter keyboard from R.xml.keyboard_word in a Dialog anchored to the bottom of the
 * screen, and writes each key press into the given EditText at its cursor. onCreate must set the
 * content layout before initView runs, because initView reaches keyboardView through that layout.
 * The case toggle rewrites the Keyboard's key labels and codes in place and keeps isUpper matched
 * to them.
 */
package com.zenbenor.ofsugarcane.view.keyboard

import android.app.Dialog
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import com.zenbenor.ofsugarcane.R
import kotlinx.android.synthetic.main.dialog_keyboardview.*

class KeyBoardViewDialog(var editText: EditText, context: Context) : Dialog(context, R.style.BottomDialog) {
    // True while the letter keys carry upper-case labels and codes; only changeCapital flips it.
    private var isUpper: Boolean = false
    private var keyboard: Keyboard? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_keyboardview)
        initView()

    }

    private fun initView() {

        val dw = window
        if (dw != null) {
            val lp = dw.attributes
            lp.width = (WindowManager.LayoutParams.MATCH_PARENT)
            lp.height = (WindowManager.LayoutParams.WRAP_CONTENT)
            dw.attributes = lp
            dw.setGravity(Gravity.BOTTOM)
            // Full width, wrapped height and zero decor padding let the keyboard span the bottom
            // of the screen from edge to edge.
            dw.decorView.setPadding(0, 0, 0, 0)
        }

        keyboard = Keyboard(context, R.xml.keyboard_word)
        keyboardView.keyboard = keyboard
        keyboardView.isEnabled = true
        keyboardView.isPreviewEnabled = false
        keyboardView.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun onPress(primaryCode: Int) {
            }

            override fun onRelease(primaryCode: Int) {
            }

            override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
                val et = editText
                if (et != null) {
                    val editable = et.text
                    val start = et.selectionStart
                    // Any code not matched below is inserted as the character with that code, so
                    // the layout's key codes also serve as character values.
                    when (primaryCode) {
                        // The shared layout's space key, as KeyBoardViewPop reads it.
                        -200 -> editable.insert(start, " ")
                        // Removes the character just before the cursor; for example, "abc" with
                        // the cursor at 3 becomes "ab". A cursor at 0 changes nothing.
                        Keyboard.KEYCODE_DELETE ->//回退
                            if (editable != null && start > 0 && editable.isNotEmpty()) {
                                editable.delete(start - 1, start)
                            }
                        -100, Keyboard.KEYCODE_SHIFT -> {
                            changeCapital(!isUpper)
                            // The same keyboard is set again so the view picks up the rewritten
                            // labels.
                            keyboardView.keyboard = keyboard
                        }
                        else ->
                            editable.insert(start, primaryCode.toChar().toString())
                    }
                }

            }

            override fun onText(text: CharSequence?) {

            }

            override fun swipeLeft() {

            }

            override fun swipeRight() {

            }

            override fun swipeDown() {

            }

            override fun swipeUp() {

            }
        })
        setOnShowListener {

        }
    }

    private fun changeCapital(toUpper: Boolean) {
        isUpper = toUpper
        // Letter codes shift by 32, the ASCII gap between the cases: 'a' with code 97 becomes 'A'
        // with code 65, and the next toggle turns it back.
        val lists = keyboard!!.keys
        for (key in lists) {
            if (key.label != null && isLetter(key.label.toString())) {
                if (isUpper) {
                    key.label = key.label.toString().toUpperCase()
                    key.codes[0] = key.codes[0] - 32
                } else {
                    key.label = key.label.toString().toLowerCase()
                    key.codes[0] = key.codes[0] + 32
                }
            }
        }
    }

    // True when the lower-cased label occurs in the alphabet string; for example, "Q" gives "q",
    // which is found.
    private fun isLetter(str: String): Boolean {
        val wordStr = "abcdefghijklmnopqrstuvwxyz"
        return wordStr.contains(str.toLowerCase())
    }
}
