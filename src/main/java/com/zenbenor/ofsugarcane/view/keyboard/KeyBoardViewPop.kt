/*
 * Has the same letter-keyboard behaviour as KeyBoardViewDialog, but hosted in a PopupWindow.
 * KeyBoardEditText creates it on focus and places it with showAtScreenBottom. Construction
 * inflates the shared layout, sizes the popup to full width and wrapped height, and wires a key
 * listener that edits the EditText at its cursor. The case toggle changes this popup's own
 * Keyboard keys and isUpper together, so the two must stay matched.
 */
package com.zenbenor.ofsugarcane.view.keyboard

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import com.zenbenor.ofsugarcane.R
import kotlinx.android.synthetic.main.dialog_keyboardview.view.*

class KeyBoardViewPop(var editText: EditText, var context: Context) : PopupWindow(context) {
    // Tracks whether the letter keys currently hold upper-case labels and codes.
    private var isUpper: Boolean = false
    private var keyboard: Keyboard? = null

    init {
        initView()
    }

    private fun initView() {

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_keyboardview, null)
        contentView = view
        width = (WindowManager.LayoutParams.MATCH_PARENT)
        height = (WindowManager.LayoutParams.WRAP_CONTENT)

        view.isFocusable = true
        view.isFocusableInTouchMode = true

        animationStyle = R.style.Dialog_anim_style
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // A colour value of 0 is fully transparent, so only the inflated keyboard is visible.
        setBackgroundDrawable(ColorDrawable(0))

        keyboard = Keyboard(context, R.xml.keyboard_word)
        view.keyboardView.keyboard = keyboard
        view.keyboardView.isEnabled = true
        view.keyboardView.isPreviewEnabled = false
        view.keyboardView.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun onPress(primaryCode: Int) {
            }

            override fun onRelease(primaryCode: Int) {
            }

            override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
                val et = editText
                if (et != null) {
                    val editable = et.text
                    val start = et.selectionStart
                    // Any code not matched below is inserted as the character with that code
                    // value.
                    when (primaryCode) {
                        -200 -> editable?.insert(start, ' '.toString())
                        Keyboard.KEYCODE_DELETE -> {//回退
                            // A press whose keyCodes array holds only KEYCODE_DELETE leaves the
                            // text as it is. Otherwise one character before the cursor is removed,
                            // as long as the cursor is past 0.
                            if (keyCodes != null && keyCodes.size == 1 && keyCodes[0] == Keyboard.KEYCODE_DELETE) {

                            } else if (editable != null && start > 0 && editable.isNotEmpty()) {
                                editable.delete(start - 1, start)
                            }
                        }
                        -100, Keyboard.KEYCODE_SHIFT -> {
                            changeCapital(!isUpper)
                            // Setting the same keyboard again makes the view show the rewritten
                            // labels.
                            view.keyboardView.keyboard = keyboard
                        }
                        else ->
                            editable!!.insert(start, primaryCode.toChar().toString())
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
    }

    private fun changeCapital(toUpper: Boolean) {
        isUpper = toUpper
        // Each toggle moves letter codes by 32 between the cases, so 'b' (98) becomes 'B' (66) and
        // goes back to 98 on the next toggle.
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

    // Matches when the lower-cased label is a substring of the alphabet; for example, "K" becomes
    // "k", which is found.
    private fun isLetter(str: String): Boolean {
        val wordStr = "abcdefghijklmnopqrstuvwxyz"
        return wordStr.contains(str.toLowerCase())
    }

    // The view only supplies the window token; the popup sits at the bottom with no offset.
    fun showAtScreenBottom(v: View) {
        showAtLocation(v, Gravity.BOTTOM, 0, 0)
    }

}
