/*
 * Closes the settings-details screen when another part of the app posts an event, keeping the
 * subscription from construction until disposed() releases it.
 */
package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.data.bean.Event
import com.zenbenor.ofsugarcane.ui.iview.ISettingDetailsView
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.RxUtil
import io.reactivex.disposables.Disposable

class SettingDetailsVM(var iSettingDetailsView: ISettingDetailsView) : BaseVM {
    /**
     * Assigned in init, so it is set before disposed() can run.
     */
    private lateinit var disposable: Disposable


    init {
        initEvet()
    }

    private fun initEvet() {
        // Finishes this screen when another part of the app posts FinishSettingDetailsActivity,
        // until disposed() releases the subscription.
        disposable = RxBus.register(Event.FinishSettingDetailsActivity::class.java) { iSettingDetailsView.finishSelf() }
    }

    override fun disposed() {
        RxUtil.dispose(disposable)
    }

    override fun loadStart() {

    }

    override fun loadComplete() {

    }

    /**
     * Load callbacks do nothing for this screen.
     */
    override fun loadFailure(message: String?) {

    }

}
