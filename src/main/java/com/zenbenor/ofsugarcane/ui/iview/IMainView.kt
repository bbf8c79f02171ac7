/*
 * Callbacks for the main screen: product price and payment settings, payment and app QR codes, and
 * one show method per machine state. It also covers status-bar readings, orders, payments, ads,
 * banners and user rewards.
 */
package com.zenbenor.ofsugarcane.ui.iview

import android.content.Intent

import com.zenbenor.ofsugarcane.data.bean.Ads
import com.zenbenor.ofsugarcane.data.bean.AppUrl
import com.zenbenor.ofsugarcane.data.bean.BannerData
import com.zenbenor.ofsugarcane.data.bean.MachineInfo
import com.zenbenor.ofsugarcane.data.bean.MachinePayTypeSwitch
import com.zenbenor.ofsugarcane.data.bean.Order
import com.zenbenor.ofsugarcane.data.bean.PayQRCode
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.bean.UserReward

import java.util.ArrayList

interface IMainView : IBaseView{

    fun startLoginActivity()

    fun setProductPrice(productPrice: ProductPrice)

    fun setPayType(payTypeSwitch: MachinePayTypeSwitch)

    fun showQRCode(data: PayQRCode?)

    fun changeStatusBar(showTemperature: Boolean)

    fun showMachineMaking()

    fun showMachineCuoError()

    fun showMachineClean()

    fun showMachineMakeDone()

    fun showMachineHasCup()

    fun showMachineTest()

    fun showMachinePackage()

    fun showMachinePointscup()

    fun showMachinePointscupDone()

    fun showMachineTransport()

    fun showMachineNormal()

    fun showMakeFault()

    fun showAppUrlQr(appUrl: AppUrl?)

    fun setWifiLevel(level: Int)

    fun setNetworkLevel(level: Int)

    fun setMacnineTemperature(temperature: String)

    fun setMachineTime(time: String)

    /**
     * Unlike most members, this and the other Boolean methods return state held by the view
     * instead of pushing data into it.
     */
    fun isMachineStatusLeisure(): Boolean

    fun showMachineFault(errorCode: String)

    fun setOrderDone(order: Order?)

    fun setErrorCode(codes: List<String>)

    fun getIsActivityResume(): Boolean

    fun showMakeSucceedChangeMsg(isShow:Boolean)

    fun setBannerData(images: List<BannerData>)

    fun setAdsData(ads: ArrayList<Ads>)

    fun dismissPayDialog()

    fun submitOrderInfo(realPaid: Double)

    fun buyerPayDone()

    fun playVideo()

    fun takeScreenshot()

    fun setPaymentAmount(amountPaid : Double)

    fun startSettingActivity()

    fun finishSettingActivity()

    /**
     * Takes the payment type as a string, the product id, the quantity and the amount actually
     * paid.
     */
    fun createOrder(payType: String, proId : Long, proNum : Int, realPaid: Double)

    /**
     * The void and refund calls pass a prepared Intent for the implementer to launch.
     */
    fun launchKayaakuVoid(intent: Intent)

    fun launchKayaakuRefund(intent: Intent)

    fun isShowFreeOrder(): Boolean

    fun isStopSell(): Boolean

    /**
     * Has an empty default body, so implementers need not override it.
     */
    fun setViewVisibleListener() {

    }

    fun setKayaakuCredentials(data: MachineInfo?)

    /**
     * userId defaults to 0. Overrides inherit this default and cannot redeclare it.
     */
    fun showUserRewards(rewards: List<UserReward>, userId: Int = 0)

    fun handleAdsUpdate(adsList: List<Ads>)

    fun setSellSetting()

}
