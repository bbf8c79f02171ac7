/*
 * Applies changes made on the settings screens. Product prices go to the server first and are
 * stored locally only after a successful response, while clean time and pay type are written
 * straight to the local Realm store. Each setter then calls disposed() on the view model it was
 * given and announces the change through RxBus or BaseUtils.sendCleanTime. The fault list is read
 * from Realm and returned in reversed order.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.MachineCleanSetting
import com.zenbenor.ofsugarcane.data.bean.MachineFault
import com.zenbenor.ofsugarcane.data.bean.MachinePayTypeSwitch
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.netapi.HttpUtils
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.BaseUtils
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.viewmodel.SetCleanTimeVM
import com.zenbenor.ofsugarcane.viewmodel.SetPayTypeVM
import com.zenbenor.ofsugarcane.viewmodel.SetProductPriceVM
import java.util.Collections

class SettingDetailsModel : BaseModel() {
    /**
     * Prices are written to Realm, the view model is disposed and the list is posted on RxBus only
     * inside onNext. A no-match or failed request therefore changes nothing locally and is only
     * logged.
     */
    fun setProductPrices(productPrices: ArrayList<ProductPrice>, setProductPriceVM: SetProductPriceVM) {
        MyLog.e(Constant.TAG, "Update ProductPrice = $productPrices")
        val observable =
            HttpUtils.provideHttpService().updateProductPrice(SPUtil.getString("machineNo", "") ?: "", productPrices)
        mDisposable.add(HttpUtils.rxNet(observable, object : OnHttpListener<Response<Any>> {
            override fun onNext(data: Response<Any>) {
                for (productPrice in productPrices){
                    RealmHelper.getInstance().updateProductPrice(productPrice)
                }
                setProductPriceVM.disposed()
                RxBus.post(productPrices)
            }

            override fun onNoMatch(data: Response<Any>) {
                MyLog.e(Constant.TAG, "onNoMatch data=$data")
            }

            override fun onError(t: Throwable?) {
                MyLog.e(Constant.TAG, "onError,t=$t ")
            }
        }, setProductPriceVM, true))
    }

    fun setCleanTime(data: MachineCleanSetting, setCleanTimeVM: SetCleanTimeVM) {
        MyLog.e(Constant.TAG, "Clean Time = $data")
        // Unlike prices, clean time and pay type never go through the server and are saved to
        // Realm at once.
        RealmHelper.getInstance().updateMachineCleanTime(data)
        setCleanTimeVM.disposed()
        BaseUtils.sendCleanTime(data)
    }

    fun setPayType(payType: MachinePayTypeSwitch, setPayTypeVM: SetPayTypeVM) {
        MyLog.e(Constant.TAG, "payType = $payType")
        RealmHelper.getInstance().updatePayType(payType)
        RxBus.post(payType)
        setPayTypeVM.disposed()
    }

    fun questMachineFaultList(): List<MachineFault>? {
        // A null result from Realm is returned as null. Otherwise the returned list is reversed in
        // place and handed back, so [a, b, c] comes back as [c, b, a].
        return RealmHelper.getInstance().findMachineFaultAll()?.let {
            Collections.reverse(it)
            it
        }
    }
}
