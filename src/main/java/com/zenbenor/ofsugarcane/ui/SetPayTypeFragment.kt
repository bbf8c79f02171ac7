/*
 * Shows eight payment options as rows, where each icon's selected state doubles as that option's
 * on/off value. Each row click toggles its own icon, and the submit button reads all eight states
 * and passes them to SetPayTypeVM in one call. The view model is built with this fragment as its
 * ISetPayTypeView and sets the icons through the type and switch setters. It is disposed in
 * onDestroy.
 */
package com.zenbenor.ofsugarcane.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.ui.base.BaseFragment
import com.zenbenor.ofsugarcane.ui.iview.ISetPayTypeView
import com.zenbenor.ofsugarcane.viewmodel.SetPayTypeVM
import kotlinx.android.synthetic.main.fragment_pay_type.*

class SetPayTypeFragment : BaseFragment(), ISetPayTypeView {

    // Unlike the clean-time fragment, this field is public; it stays null until onActivityCreated
    // runs initData.
    var setPayTypeVM: SetPayTypeVM? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(activity).inflate(R.layout.fragment_pay_type, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initEvent()
    }

    private fun initData() {
        setPayTypeVM = SetPayTypeVM(this)
    }

    private fun initEvent() {
        // No state is kept besides each icon's isSelected flag, so what is shown is exactly what
        // submit sends.
        rlt_cash.setOnClickListener {
            imgCashPay.apply {
                isSelected = !isSelected
            }
        }

        rlt_wechat.setOnClickListener {
            imgWechatPay.apply {
                isSelected = !isSelected
            }
        }

        rlt_alipay.setOnClickListener {
            imgAlipay.apply {
                isSelected = !isSelected
            }
        }

        rlt_pickupCode.setOnClickListener {
            imgPickupCodo.apply {
                isSelected = !isSelected
            }
        }

        rlt_creditCardPay.setOnClickListener {
            imgCreditCardPay.apply {
                isSelected = !isSelected
            }
        }

        rlt_kayaakuPay.setOnClickListener {
            imgKayaakuPay.apply {
                isSelected = !isSelected
            }
        }

        rlt_free.setOnClickListener {
            imgFreePay.apply {
                isSelected = !isSelected
            }
        }

        rlt_test.setOnClickListener {
            imgTestPay.apply{
                isSelected = !isSelected
            }
        }
        submitPayType.setOnClickListener {
            // Arguments are positional: cash, WeChat, Alipay, pickup code, free, credit card,
            // Kayaaku, test. Here free comes before credit card, unlike the order in which the
            // rows are wired above, so this order must match the parameters of submitPayType.
            setPayTypeVM?.submitPayType(
                imgCashPay.isSelected, imgWechatPay.isSelected, imgAlipay.isSelected
                , imgPickupCodo.isSelected, imgFreePay.isSelected, imgCreditCardPay.isSelected
                , imgKayaakuPay.isSelected, imgTestPay.isSelected
            )
        }
    }

    override fun setWechatType(isOpen: Boolean?) {
        // A null value leaves the icon as it is rather than clearing it; all eight setters follow
        // this rule.
        isOpen?.let { imgWechatPay.isSelected = it }
    }

    override fun setAlipayType(isOpen: Boolean?) {
        isOpen?.let { imgAlipay.isSelected = it }
    }

    override fun setPickupCodeType(isOpen: Boolean?) {
        isOpen?.let { imgPickupCodo.isSelected = it }
    }

    override fun setCashType(isOpen: Boolean?) {
        isOpen?.let { imgCashPay.isSelected = it }
    }

    override fun setFreeType(isOpen: Boolean?) {
        isOpen?.let { imgFreePay.isSelected = it }
    }

    override fun setCreditCardSwitch(isOpen: Boolean?) {
        isOpen?.let { imgCreditCardPay.isSelected = it }
    }

    override fun setKayaakuSwitch(isOpen: Boolean?) {
        isOpen?.let { imgKayaakuPay.isSelected = it }
    }

    override fun setTestSwitch(isOpen: Boolean?) {
        isOpen?.let { imgTestPay.isSelected = it }
    }

    override fun finishActivity() {
        activity?.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the creation in initData, this calls the view model's disposed once the
        // fragment is destroyed.
        setPayTypeVM?.disposed()
    }
}
