// Stand-in for the kotlinx.android.synthetic accessors of layout dialog_keyboardview on an inflated View (KeyBoardViewPop).
package kotlinx.android.synthetic.main.dialog_keyboardview.view

import android.inputmethodservice.KeyboardView
import android.view.View
import com.zenbenor.ofsugarcane.R

val View.keyboardView: KeyboardView get() = findViewById(R.id.keyboardView)
