package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.model.SettingDetailsModel
import com.zenbenor.ofsugarcane.ui.iview.ISetAdsView

class SetAdsVM(var iSetAdsView: ISetAdsView) : BaseVM {

    /**
     * Nullable only so disposal tolerates a missing model; it is always created here.
     */
    private var settingDetailsModel: SettingDetailsModel? = SettingDetailsModel()

    init {
        initData()
    }

    private fun initData() {

    }

    fun submitAds(
        bannerAd: Boolean,
        videoAd: Boolean,
        popupAd: Boolean,
        splashAd: Boolean
    ) {

    }

    override fun disposed() {
        // Disposing also closes the screen, before the model is released.
        iSetAdsView.finishActivity()
        settingDetailsModel?.disposed()
    }

    override fun loadStart() {
        iSetAdsView.showLoadingDialog()
    }

    override fun loadComplete() {
        iSetAdsView.dismissLoadingDialog()
    }

    override fun loadFailure(message: String?) {

    }
}
