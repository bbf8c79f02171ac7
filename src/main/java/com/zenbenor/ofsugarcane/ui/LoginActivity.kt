package com.zenbenor.ofsugarcane.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.ui.base.BaseActivity
import com.zenbenor.ofsugarcane.ui.iview.ILoginView
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.viewmodel.LoginVM

/**
 * Machine activation: the typed machine number is sent to the backend; on success LoginVM stores
 * the machine info, closes this screen and posts LoginSucceed.
 */
class LoginActivity : BaseActivity(), ILoginView {

    private lateinit var loginVM: LoginVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginVM = LoginVM(this)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val machineNo = findViewById<EditText>(R.id.et_machineNo).text.toString().trim()
            // A blank entry sends nothing and shows no message.
            if (machineNo.isNotEmpty()) {
                // LoginModel.actionMachine reads the number from this key, not from an argument.
                SPUtil.putString("machineNo", machineNo)
                loginVM.actionMachine()
            }
        }
    }

    override fun contentView(): View {
        // Inflated with no parent, so the layout params of the root view are not applied here.
        return LayoutInflater.from(this).inflate(R.layout.activity_login, null)
    }

    override fun title(): String {
        return getString(R.string.login_title)
    }

    override fun onFinish() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including the finish after a successful activation.
        loginVM.disposed()
    }
}
