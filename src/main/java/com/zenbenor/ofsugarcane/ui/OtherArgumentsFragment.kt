/*
 * A settings screen with three on/off options (restart, show temp, change), each held only as the
 * selected state of an ImageView. onActivityCreated hands this fragment to OtherArgumentVM as its
 * IOtherArgumentView, so the view model can set the three images through setRestartApp,
 * setShowTempe and setChange. Tapping a row flips its image. Submit reads the three states, passes
 * them as one OtherArgument to setArguments, then finishes the host activity.
 */
package com.zenbenor.ofsugarcane.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.data.bean.OtherArgument
import com.zenbenor.ofsugarcane.ui.base.BaseFragment
import com.zenbenor.ofsugarcane.ui.iview.IOtherArgumentView
import com.zenbenor.ofsugarcane.viewmodel.OtherArgumentVM

class OtherArgumentsFragment : BaseFragment(), IOtherArgumentView {

    private var otherArgumentVM: OtherArgumentVM? = null

    /**
     * Each access looks the image up again, so these getters work only while the fragment has a
     * view; otherwise view!! throws.
     */
    private val imgRestart: ImageView get() = view!!.findViewById(R.id.imgRestart)
    private val imgShowTemp: ImageView get() = view!!.findViewById(R.id.imgShowTemp)
    private val imgChange: ImageView get() = view!!.findViewById(R.id.imgChange)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null parent, the root's layout_* attributes from the XML are not applied against
        // the container.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_other_arguments, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onCreateView, so the view model's setter calls already find
        // the images.
        otherArgumentVM = OtherArgumentVM(this)
        initEvent()
    }

    private fun initEvent() {
        view!!.findViewById<View>(R.id.rlt_restart).setOnClickListener { imgRestart.isSelected = !imgRestart.isSelected }
        view!!.findViewById<View>(R.id.rlt_showTemp).setOnClickListener { imgShowTemp.isSelected = !imgShowTemp.isSelected }
        view!!.findViewById<View>(R.id.rlt_change).setOnClickListener { imgChange.isSelected = !imgChange.isSelected }
        view!!.findViewById<View>(R.id.submitArguments).setOnClickListener {
            // The states are read at click time, so they include both the values the view model
            // set and the user's taps.
            otherArgumentVM?.setArguments(OtherArgument(imgRestart.isSelected, imgShowTemp.isSelected, imgChange.isSelected))
            // The view model never closes the screen itself.
            finishActivity()
        }
    }

    override fun setRestartApp(isRestart: Boolean) {
        imgRestart.isSelected = isRestart
    }

    override fun setShowTempe(isShow: Boolean) {
        imgShowTemp.isSelected = isShow
    }

    override fun setChange(isChange: Boolean) {
        imgChange.isSelected = isChange
    }

    /**
     * If the fragment is detached, activity is null and nothing happens.
     */
    override fun finishActivity() {
        activity?.finish()
    }
}
