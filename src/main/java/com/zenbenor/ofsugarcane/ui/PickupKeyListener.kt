/*
 * Edits the pickup code shown in tvPickup from the numeric keyboard: action appends the pressed
 * key to the current text, and delete removes the last character.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.view.keyboard.NumKeyboardView
import com.zenbenor.ofvb.view.widget.AppTextView

class PickupKeyListener(private val activity: MainActivity) : NumKeyboardView.OnKeyClickListener {
    override fun action(key: Char) {
        // The text view is the only place the typed code is kept, so each edit reads it back
        // before writing.
        val input = activity.findViewById<AppTextView>(R.id.tvPickup).text.toString()
        activity.findViewById<AppTextView>(R.id.tvPickup).text = input + key
    }

    override fun delete() {
        val deleteContent = activity.findViewById<AppTextView>(R.id.tvPickup).text
        // Guard keeps delete a no-op on an empty field, since lastIndex would be -1 there; "123"
        // becomes "12".
        if (deleteContent.isNotEmpty()) {
            activity.findViewById<AppTextView>(R.id.tvPickup).text = deleteContent
                .subSequence(0, deleteContent.lastIndex).toString()
        }
    }
}
