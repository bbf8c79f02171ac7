// Stand-in for the kotlinx.android.synthetic accessors of layout fragment_machine_fault (MachineFaultFragment).
package kotlinx.android.synthetic.main.fragment_machine_fault

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.zenbenor.ofsugarcane.R

/**
 * Throws without a view, unlike kotlinx synthetics, which give null.
 */
val Fragment.recyclerView: RecyclerView get() = view!!.findViewById(R.id.recyclerView)
