/*
 * Wraps a KeyboardView that shows the number layout from R.xml.keyboard_word_number inside a
 * RelativeLayout. Instead of editing a field itself, it hands key presses to one registered
 * OnKeyClickListener. Delete presses call delete(), and every other code is passed to action() as
 * the character with that code.
 */
package com.zenbenor.ofsugarcane.view.keyboard

import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.zenbenor.ofsugarcane.R

class NumKeyboardView @JvmOverloads constructor(context: Context, attrs:AttributeSet?=null, defStyleAttr:Int=0):RelativeLayout(context,attrs,defStyleAttr) {

    private var listener:OnKeyClickListener?=null
    init {
        // The layout is inflated without being attached, then added to this view explicitly below.
        val keyView = LayoutInflater.from(context).inflate(R.layout.layout_num_keyboard,this,false)
        val keyboardView = keyView.findViewById<KeyboardView>(R.id.kbv)
        Log.e("===","numkey= "+keyView)

        addView(keyView)

        val keyboard = Keyboard(context, R.xml.keyboard_word_number)
        keyboardView.keyboard = keyboard
        keyboardView.isEnabled = true
        keyboardView.isPreviewEnabled = false
        keyboardView.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun onPress(primaryCode: Int) {
            }

            override fun onRelease(primaryCode: Int) {
            }

            // Until setOnKeyClickListener is called, listener is null and key presses are ignored.
            override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
                if(primaryCode == Keyboard.KEYCODE_DELETE){
                    listener?.delete()
                }else{
                    listener?.action(primaryCode.toChar())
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

    /**
     * Replaces any earlier listener, so only one receives key events.
     */
    fun setOnKeyClickListener(listener: OnKeyClickListener){
       this.listener = listener
    }

    /**
     * Receives key presses: action gets the character for a key's code, and delete signals the
     * delete key.
     */
    interface OnKeyClickListener{
        fun action(key:Char)

        fun delete()
    }
}
