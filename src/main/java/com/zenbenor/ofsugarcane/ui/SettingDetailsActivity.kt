/*
 * Hosts one settings page chosen by the integer "type" extra: newIntent writes it, onCreate reads
 * it, and initView puts the matching fragment into flt_root and sets the bar title. A
 * SettingDetailsVM is created with this activity as its view. It is released in onDestroy, and
 * finishSelf lets it close the screen. The inherited BaseActivity.onCreate builds the layout and
 * calls title(), which returns an empty string, before type is read.
 */
package com.zenbenor.ofsugarcane.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.ui.base.EditBaseActivity
import com.zenbenor.ofsugarcane.ui.iview.ISettingDetailsView
import com.zenbenor.ofsugarcane.viewmodel.SettingDetailsVM

class SettingDetailsActivity : EditBaseActivity(), ISettingDetailsView {
    companion object {
        /**
         * The extra key "type" must match the key read with getIntExtra in onCreate.
         */
        fun newIntent(context: Context, type: Int): Intent {
            return Intent(context, SettingDetailsActivity::class.java).apply {
                putExtra("type", type)
            }
        }
    }

    override fun finishSelf() {
        this.finish()
    }

    /**
     * Stays 0 until onCreate reads the extra.
     */
    var type : Int = 0
    private lateinit var settingDetailsVM: SettingDetailsVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model receives this activity as its ISettingDetailsView; it is kept so that
        // onDestroy can release it.
        settingDetailsVM = SettingDetailsVM(this)

        // A missing extra gives the default 0, which opens the product-price page.
        type = intent.getIntExtra("type", 0)

        // Runs after super.onCreate, so the base layout and contentView() are already attached
        // when the fragment and title are set.
        initView()
        initEvent()
    }

    override fun contentView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_setting_details, null)
    }

    override fun title(): String {
        return ""
    }

    private fun initEvent() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // settingDetailsVM is lateinit, so this relies on onCreate having assigned it; reading it
        // unassigned would throw.
        settingDetailsVM.disposed()
    }

    private fun initView() {
        val transaction = supportFragmentManager.beginTransaction()
        // Values 0 to 7 each pick one fragment. Any other value adds no fragment, the commit below
        // then changes nothing, and the title stays empty.
        when(type) {
            0 -> {
                transaction.replace(R.id.flt_root, SetProductPriceFragment())
                // With a String argument this resolves to BaseActivity.setTitle(String), which
                // writes the custom bar title, not Activity.setTitle(CharSequence).
                setTitle(getString(R.string.setting_pay_price))
            }
            1 -> {
                transaction.replace(R.id.flt_root, SetPayTypeFragment())
                setTitle(getString(R.string.setting_pay_type))
            }
            2 -> {
                transaction.replace(R.id.flt_root, SetCleanTimeFragment())
                setTitle(getString(R.string.setting_clean_time))
            }
            3 -> {
                transaction.replace(R.id.flt_root, SellSettingFragment())
                setTitle(getString(R.string.setting_sell_swicth))
            }
            4 -> {
                transaction.replace(R.id.flt_root, OtherArgumentsFragment())
                setTitle(getString(R.string.setting_other_parameters))
            }
            5 -> {
                transaction.replace(R.id.flt_root, MachineFaultFragment())
                setTitle(getString(R.string.fault_record))
            }
            6 -> {
                transaction.replace(R.id.flt_root, SetAdsFragment())
                setTitle(getString(R.string.advertisement))
            }
            7 -> {
                transaction.replace(R.id.flt_root, CommandCenterFragment())
                setTitle(getString(R.string.command_center))
            }
        }

        transaction.commit()
    }

}
