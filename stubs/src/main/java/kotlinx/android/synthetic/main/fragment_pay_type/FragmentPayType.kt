// Stand-in for the kotlinx.android.synthetic accessors of layout fragment_pay_type (SetPayTypeFragment).
package kotlinx.android.synthetic.main.fragment_pay_type

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import com.zenbenor.ofsugarcane.R

/**
 * Each read repeats findViewById, and a missing fragment view throws here, where Kotlin synthetics
 * cache views and return null.
 */
val Fragment.rlt_cash: View get() = view!!.findViewById(R.id.rlt_cash)
val Fragment.rlt_wechat: View get() = view!!.findViewById(R.id.rlt_wechat)
val Fragment.rlt_alipay: View get() = view!!.findViewById(R.id.rlt_alipay)
val Fragment.rlt_pickupCode: View get() = view!!.findViewById(R.id.rlt_pickupCode)
val Fragment.rlt_creditCardPay: View get() = view!!.findViewById(R.id.rlt_creditCardPay)
val Fragment.rlt_kayaakuPay: View get() = view!!.findViewById(R.id.rlt_kayaakuPay)
val Fragment.rlt_free: View get() = view!!.findViewById(R.id.rlt_free)
val Fragment.rlt_test: View get() = view!!.findViewById(R.id.rlt_test)
val Fragment.submitPayType: View get() = view!!.findViewById(R.id.submitPayType)
val Fragment.imgCashPay: ImageView get() = view!!.findViewById(R.id.imgCashPay)
val Fragment.imgWechatPay: ImageView get() = view!!.findViewById(R.id.imgWechatPay)
val Fragment.imgAlipay: ImageView get() = view!!.findViewById(R.id.imgAlipay)
val Fragment.imgPickupCodo: ImageView get() = view!!.findViewById(R.id.imgPickupCodo)
val Fragment.imgCreditCardPay: ImageView get() = view!!.findViewById(R.id.imgCreditCardPay)
val Fragment.imgKayaakuPay: ImageView get() = view!!.findViewById(R.id.imgKayaakuPay)
val Fragment.imgFreePay: ImageView get() = view!!.findViewById(R.id.imgFreePay)
val Fragment.imgTestPay: ImageView get() = view!!.findViewById(R.id.imgTestPay)
