// Stand-in for the kotlinx.android.synthetic accessors of layout fragment_command_center (CommandCenterFragment).
package kotlinx.android.synthetic.main.fragment_command_center

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenbenor.ofsugarcane.R

/**
 * With no fragment view these throw at once, where Kotlin synthetics return null; each read also
 * repeats findViewById rather than using a cache.
 */
val Fragment.rv_tx_log: RecyclerView get() = view!!.findViewById(R.id.rv_tx_log)
val Fragment.btn_query_status: View get() = view!!.findViewById(R.id.btn_query_status)
val Fragment.btn_make_original: View get() = view!!.findViewById(R.id.btn_make_original)
val Fragment.btn_make_lemon: View get() = view!!.findViewById(R.id.btn_make_lemon)
val Fragment.btn_take_cup: View get() = view!!.findViewById(R.id.btn_take_cup)
val Fragment.btn_open_banknote: View get() = view!!.findViewById(R.id.btn_open_banknote)
val Fragment.btn_close_banknote: View get() = view!!.findViewById(R.id.btn_close_banknote)
val Fragment.btn_open_coin_only: View get() = view!!.findViewById(R.id.btn_open_coin_only)
val Fragment.btn_dispense_change: View get() = view!!.findViewById(R.id.btn_dispense_change)
val Fragment.btn_open_credit_card: View get() = view!!.findViewById(R.id.btn_open_credit_card)
val Fragment.btn_close_credit_card: View get() = view!!.findViewById(R.id.btn_close_credit_card)
val Fragment.btn_product_make_succeed: View get() = view!!.findViewById(R.id.btn_product_make_succeed)
val Fragment.btn_product_make_fail: View get() = view!!.findViewById(R.id.btn_product_make_fail)
val Fragment.btn_set_clean_cup_num: View get() = view!!.findViewById(R.id.btn_set_clean_cup_num)
val Fragment.btn_set_clean_minute: View get() = view!!.findViewById(R.id.btn_set_clean_minute)
val Fragment.btn_set_clean_time1: View get() = view!!.findViewById(R.id.btn_set_clean_time1)
val Fragment.btn_set_clean_time2: View get() = view!!.findViewById(R.id.btn_set_clean_time2)
val Fragment.btn_set_time: View get() = view!!.findViewById(R.id.btn_set_time)
val Fragment.et_change_amount: EditText get() = view!!.findViewById(R.id.et_change_amount)
// Read with ?. from a UI callback that may come after the view is gone.
val Fragment.tv_last_response: TextView? get() = view?.findViewById(R.id.tv_last_response)
