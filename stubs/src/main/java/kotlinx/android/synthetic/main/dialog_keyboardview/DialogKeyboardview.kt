// Stand-in for the kotlinx.android.synthetic accessors of layout dialog_keyboardview on a Dialog (KeyBoardViewDialog).
package kotlinx.android.synthetic.main.dialog_keyboardview

import android.app.Dialog
import android.inputmethodservice.KeyboardView
import com.zenbenor.ofsugarcane.R

val Dialog.keyboardView: KeyboardView get() = findViewById(R.id.keyboardView)
