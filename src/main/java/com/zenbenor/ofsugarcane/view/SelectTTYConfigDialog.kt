/*
 * A dialog lists a fixed set of serial device names for single selection and, when the restart
 * button is pressed, saves the chosen name and restarts the app. initView fills datas and builds a
 * BaseAdapter whose row click clears every isSelect flag, sets the flag on the tapped row and
 * redraws the list. The restart button then looks up the first selected entry in that same list.
 */
package com.zenbenor.ofsugarcane.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import com.zenbenor.ofsugarcane.App
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.adapter.BaseAdapter
import com.zenbenor.ofsugarcane.data.bean.TTYData
import com.zenbenor.ofsugarcane.databinding.ItemSelectTtyViewBinding
import com.zenbenor.ofsugarcane.utils.SPUtil
import android.databinding.ViewDataBinding

class SelectTTYConfigDialog(context: Context) : Dialog(context) {

    private val datas = ArrayList<TTYData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_tty_config)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The dialog can only be left through its button, since touching outside it does not close
        // it.
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        // Clearing first keeps the list from holding duplicate entries if onCreate runs again.
        datas.clear()
        datas.add(TTYData("ttyS0"))
        datas.add(TTYData("ttyS1"))
        datas.add(TTYData("ttyS2"))
        datas.add(TTYData("ttyS3"))
        datas.add(TTYData("ttyS4"))
        datas.add(TTYData("ttyO0"))
        datas.add(TTYData("ttyO1"))
        datas.add(TTYData("ttyO2"))
        datas.add(TTYData("ttyUSB0"))

        val recyclerView = findViewById<RecyclerView>(R.id.id_very)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = object : BaseAdapter<TTYData>() {
            override fun onCreateView(parent: ViewGroup, viewType: Int): ViewDataBinding {
                return ItemSelectTtyViewBinding.inflate(layoutInflater, parent, false)
            }

            override fun onBindView(holder: BaseViewHolder, data: TTYData, position: Int) {

                if (data != null) {
                    (holder.binding as ItemSelectTtyViewBinding).apply {
                        imgSelect.isSelected = data.isSelect
                        tvText.text = data.title
                        root.setOnClickListener {
                            // Clearing every flag before setting the tapped one keeps at most one
                            // row selected. notifyDataSetChanged then rebinds all rows so each
                            // selection indicator is updated.
                            adapter?.data?.forEach {
                                it.isSelect = false
                            }
                            data.isSelect = true
                            notifyDataSetChanged()
                        }

                    }
                }
            }
        }
        adapter!!.setData(datas)
        recyclerView.adapter = adapter

        val reStart = findViewById<Button>(R.id.btn_reStart)
        reStart.setOnClickListener {

            // If no row is selected, nothing is saved but the app still restarts. The title is
            // stored under "dev_tty_config_key".
            datas.find {
                it.isSelect
            }?.apply {
                title?.run {
                    SPUtil.putString("dev_tty_config_key", this)
                }
            }
            // The restart is posted on the clicked view with a 500 ms delay.
            it?.postDelayed({ App.getInstance().appRestart() }, 500)
        }
    }

    /**
     * Stays null until initView assigns it, which is why the row click handler reads it through ?.
     */
    private var adapter: BaseAdapter<TTYData>? = null
}
