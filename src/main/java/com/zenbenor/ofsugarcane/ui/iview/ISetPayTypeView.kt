/*
 * Loading-dialog view with one setter per payment toggle, plus test and Kayaaku switches. Every
 * flag is nullable, so implementations choose what null displays.
 */
package com.zenbenor.ofsugarcane.ui.iview

interface ISetPayTypeView : IBaseView {

    fun finishActivity()

    fun setFreeType(enable : Boolean?)

    fun setAlipayType(enable : Boolean?)

    fun setWechatType(enable : Boolean?)

    fun setPickupCodeType(enable : Boolean?)

    fun setTestSwitch(enable: Boolean?)

    fun setCashType(enable: Boolean?)

    fun setKayaakuSwitch(enable: Boolean?)

    fun setCreditCardSwitch(enable: Boolean?) 

}
