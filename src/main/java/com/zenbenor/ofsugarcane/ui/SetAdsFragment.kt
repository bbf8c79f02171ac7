/*
 * Edits four ad switches (banner, video, popup, splash), each held as the selected state of an
 * ImageView. SetAdsVM receives this fragment as its ISetAdsView and sets the images through the
 * four set…AdType methods, which take nullable values. Row taps flip the images. Submit passes the
 * four states to submitAds but does not close the screen; the activity closes only through
 * finishActivity. When the fragment is destroyed, disposed is called on the view model.
 */
package com.zenbenor.ofsugarcane.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.ui.base.BaseFragment
import com.zenbenor.ofsugarcane.ui.iview.ISetAdsView
import com.zenbenor.ofsugarcane.viewmodel.SetAdsVM

class SetAdsFragment : BaseFragment(), ISetAdsView {

    private var setAdsVM: SetAdsVM? = null

    /**
     * Each getter finds its image anew, so it needs the fragment's view to exist.
     */
    private val imgBannerAd: ImageView get() = view!!.findViewById(R.id.imgBannerAd)
    private val imgVideoAd: ImageView get() = view!!.findViewById(R.id.imgVideoAd)
    private val imgPopupAd: ImageView get() = view!!.findViewById(R.id.imgPopupAd)
    private val imgSplashAd: ImageView get() = view!!.findViewById(R.id.imgSplashAd)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(activity).inflate(R.layout.fragment_set_ads, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is created after the view exists, because its setter calls reach the
        // images through view!!.
        setAdsVM = SetAdsVM(this)
        initEvent()
    }

    private fun initEvent() {
        view!!.findViewById<View>(R.id.rlt_bannerAd).setOnClickListener { imgBannerAd.isSelected = !imgBannerAd.isSelected }
        view!!.findViewById<View>(R.id.rlt_videoAd).setOnClickListener { imgVideoAd.isSelected = !imgVideoAd.isSelected }
        view!!.findViewById<View>(R.id.rlt_popupAd).setOnClickListener { imgPopupAd.isSelected = !imgPopupAd.isSelected }
        view!!.findViewById<View>(R.id.rlt_splashAd).setOnClickListener { imgSplashAd.isSelected = !imgSplashAd.isSelected }
        view!!.findViewById<View>(R.id.submitAds).setOnClickListener {
            // setAdsVM was assigned just before initEvent ran, so this call is made whenever the
            // button is tapped.
            setAdsVM?.submitAds(imgBannerAd.isSelected, imgVideoAd.isSelected, imgPopupAd.isSelected, imgSplashAd.isSelected)
        }
    }

    override fun setSplashAdType(open: Boolean?) {
        // A null value leaves the image as it was; only a real true or false changes it.
        open?.let { imgSplashAd.isSelected = it }
    }

    override fun setPopupAdType(open: Boolean?) {
        open?.let { imgPopupAd.isSelected = it }
    }

    override fun setBannerAdType(open: Boolean?) {
        open?.let { imgBannerAd.isSelected = it }
    }

    override fun setVideoAdType(open: Boolean?) {
        open?.let { imgVideoAd.isSelected = it }
    }

    override fun finishActivity() {
        activity?.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // setAdsVM stays null if onActivityCreated never ran, and then no call is made.
        setAdsVM?.disposed()
    }
}
