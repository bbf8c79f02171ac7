/*
 * Loading-dialog view with four ad-type toggles; each setter may receive a null flag.
 */
package com.zenbenor.ofsugarcane.ui.iview

interface ISetAdsView : IBaseView {

    fun finishActivity()

    fun setSplashAdType(open: Boolean?)

    fun setPopupAdType(open: Boolean?)

    fun setBannerAdType(open: Boolean?)

    fun setVideoAdType(open: Boolean?)

}
