// Stand-in for the kotlinx.android.synthetic accessors of layout fragment_clean_time (SetCleanTimeFragment).
package kotlinx.android.synthetic.main.fragment_clean_time

import android.support.v4.app.Fragment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenbenor.ofsugarcane.R

/**
 * Each read repeats findViewById; Kotlin synthetics cache the view.
 */
val Fragment.et_cupNum: EditText get() = view!!.findViewById(R.id.et_cupNum)
val Fragment.et_minuteNum: EditText get() = view!!.findViewById(R.id.et_minuteNum)
val Fragment.tv_firstClean: TextView get() = view!!.findViewById(R.id.tv_firstClean)
val Fragment.tv_secondClean: TextView get() = view!!.findViewById(R.id.tv_secondClean)
val Fragment.submitCleanTime: View get() = view!!.findViewById(R.id.submitCleanTime)
