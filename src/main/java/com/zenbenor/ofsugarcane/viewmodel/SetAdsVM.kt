/*
 * Edits the four advertisement switches held in one Realm Advertisement row. Construction reads
 * the first row into the view as booleans. submitAds writes a new row with a raised version and
 * then finishes the screen through disposed.
 */
package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.data.bean.Advertisement
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.model.SettingDetailsModel
import com.zenbenor.ofsugarcane.ui.iview.ISetAdsView

class SetAdsVM(var iSetAdsView: ISetAdsView) : BaseVM {

    private var settingDetailsModel: SettingDetailsModel? = SettingDetailsModel()

    init {
        initData()
    }

    private fun initData() {
        val realm = RealmHelper.getInstance().getRealmInstance()
        // copyFromRealm detaches the row, so its fields can still be read after realm.close() on
        // the next line.
        val data = realm.where(Advertisement::class.java).findFirst()?.let { realm.copyFromRealm(it) }
        realm.close()
        if (data != null) {
            // Only the exact string "ON" counts as enabled; "OFF", null or any other value shows
            // as off.
            iSetAdsView.setBannerAdType("ON" == data.bannerAdSwitch)
            iSetAdsView.setVideoAdType("ON" == data.videoAdSwitch)
            iSetAdsView.setPopupAdType("ON" == data.popupAdSwitch)
            iSetAdsView.setSplashAdType("ON" == data.splashAdSwitch)
        }
    }

    fun submitAds(
        bannerAd: Boolean,
        videoAd: Boolean,
        popupAd: Boolean,
        splashAd: Boolean
    ) {
        // Stored like the pay type: one Realm row (id 1), "ON"/"OFF", version bumped; the main screen reads it on resume.
        val ads = Advertisement()
        ads.bannerAdSwitch = if (bannerAd) "ON" else "OFF"
        ads.videoAdSwitch = if (videoAd) "ON" else "OFF"
        ads.popupAdSwitch = if (popupAd) "ON" else "OFF"
        ads.splashAdSwitch = if (splashAd) "ON" else "OFF"
        val realm = RealmHelper.getInstance().getRealmInstance()
        // The version grows by 0.01 per save, so 1.02 becomes 1.03. With no row yet, the bean's
        // own default is kept.
        realm.where(Advertisement::class.java).findFirst()?.let { ads.version = it.version + 0.01 }
        realm.executeTransaction { it.copyToRealmOrUpdate(ads) }
        realm.close()
        // Closes the screen right after the synchronous write transaction.
        disposed()
    }

    override fun disposed() {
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
