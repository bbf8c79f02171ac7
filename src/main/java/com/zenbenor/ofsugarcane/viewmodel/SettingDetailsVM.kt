package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.data.bean.Event
import com.zenbenor.ofsugarcane.ui.iview.ISettingDetailsView
import com.zenbenor.ofsugarcane.utils.RxBus
import io.reactivex.disposables.Disposable

class SettingDetailsVM(var iSettingDetailsView: ISettingDetailsView) : BaseVM {
    private lateinit var disposable: Disposable


    init {
        initEvet()
    }

    private fun initEvet() {
        // Finishes this screen when another part of the app posts FinishSettingDetailsActivity;
        // the subscription is kept but disposed() does not release it.
        disposable = RxBus.register(Event.FinishSettingDetailsActivity::class.java) { iSettingDetailsView.finishSelf() }
    }

    override fun disposed() {

    }

    override fun loadStart() {

    }

    override fun loadComplete() {

    }

    override fun loadFailure(message: String?) {

    }

}
