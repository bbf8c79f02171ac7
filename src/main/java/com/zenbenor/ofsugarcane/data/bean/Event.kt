/*
 * Declares message classes nested under one interface. Only MqttUpdate, MqttUploadSqlite,
 * SendMachineStatus, MqttScreenshot and RefreshAds implement Event. The others are plain classes
 * that carry no values or a few values such as a price list, a Wi-Fi level or download progress.
 */
package com.zenbenor.ofsugarcane.data.bean

import com.zenbenor.ofsugarcane.utils.KayaakuPaymentHelper

interface Event {
    class LoginSucceed

    class MqttUpdate: Event

    class MqttUploadSqlite: Event

    class SendMachineStatus: Event

    class MqttScreenshot: Event

    data class UploadPayment(val paymentResult: KayaakuPaymentHelper.PaymentResult)
    class UploadFaultOrder

    data class TestUploadSaleEvent(
        val realmOrder: RealmOrder
    )

    class StartLoginActivity

    class FinishSettingActivity

    class FinishSettingDetailsActivity

    class AddCoin(var coinNum: Double)

    data class ProductPriceUpdated(val prices: List<ProductPrice>)

    class WifiLevel(var level: Int)

    class DownloadProgress(var progress: Int, var totalSize: Int )

    class RefreshAds :Event

    class MachineFault(var  code: String)
}
