/*
 * Edits two juice flags kept in SharedPreferences through SPUtil. A SellSettingVM is built only
 * for its effect and is not stored, so nothing here calls it again. It sets the two images through
 * setSellSwitch1 and setSellSwitch2, and taps on the rows flip them. Submit writes both keys
 * directly and closes the activity without going through the view model.
 */
package com.zenbenor.ofsugarcane.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.ui.base.BaseFragment
import com.zenbenor.ofsugarcane.ui.iview.ISellSettingView
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.viewmodel.SellSettingVM

/**
 * A selected switch means "stop selling" that juice, the meaning Constant.kt gives
 * is_juice_stop_key1/2; the values go to and come from those keys unchanged.
 */
class SellSettingFragment : BaseFragment(), ISellSettingView {

    /**
     * These getters look the view up on each access and need a live fragment view.
     */
    private val imgSell1: ImageView get() = view!!.findViewById(R.id.imgSell1)
    private val imgSell2: ImageView get() = view!!.findViewById(R.id.imgSell2)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(activity).inflate(R.layout.fragment_sell_setting, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model only reads the keys and fills the switches from its init.
        SellSettingVM(this)
        initEvent()
    }

    private fun initEvent() {
        view!!.findViewById<View>(R.id.rlt_sell1).setOnClickListener { imgSell1.isSelected = !imgSell1.isSelected }
        view!!.findViewById<View>(R.id.rlt_sell2).setOnClickListener { imgSell2.isSelected = !imgSell2.isSelected }
        view!!.findViewById<View>(R.id.submitSellSetting).setOnClickListener {
            // Both keys are written on every submit, even when unchanged, and each put is its own
            // apply.
            SPUtil.putBoolean("is_juice_stop_key1", imgSell1.isSelected)
            SPUtil.putBoolean("is_juice_stop_key2", imgSell2.isSelected)
            // apply updates the in-memory preferences at once, so readers of the keys see the new
            // values even though the activity closes before the disk write ends.
            activity?.finish()
        }
    }

    override fun setSellSwitch1(isStopped: Boolean) {
        imgSell1.isSelected = isStopped
    }

    override fun setSellSwitch2(isStopped: Boolean) {
        imgSell2.isSelected = isStopped
    }
}
