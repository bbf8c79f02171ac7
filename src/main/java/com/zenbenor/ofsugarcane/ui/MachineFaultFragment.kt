/*
 * Shows machine faults in a RecyclerView with code, description and time. MachineFaultVM is built
 * with this fragment as its IMachineFaultView and hands lists back through setData, which passes
 * them to the adapter.
 */
package com.zenbenor.ofsugarcane.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.adapter.MachineFaultAdapter
import com.zenbenor.ofsugarcane.data.bean.MachineFault
import com.zenbenor.ofsugarcane.ui.base.BaseFragment
import com.zenbenor.ofsugarcane.ui.iview.IMachineFaultView
import com.zenbenor.ofsugarcane.viewmodel.MachineFaultVM
import kotlinx.android.synthetic.main.fragment_machine_fault.*

class MachineFaultFragment : BaseFragment(), IMachineFaultView {

    private var adapter: MachineFaultAdapter? = null
    private var faultVM: MachineFaultVM? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(activity).inflate(R.layout.fragment_machine_fault, null);
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // The view model is built after initView, so the adapter already exists when data arrives;
        // a setData before that is dropped by the null-safe call.
        this.faultVM = MachineFaultVM(this)
    }

    private fun initView() {
        this.recyclerView.layoutManager = LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false)
        this.adapter = object : MachineFaultAdapter() {
            override fun onBindView(holder: MachineFaultAdapter.MFViewHolder, data: MachineFault, position: Int) {
                holder.faultCode.text = data.faultCode
                holder.faultDes.text = data.faultDesc
                // Shows the date part before the zone offset, with "T" replaced by a space
                data.happenDateStr?.let {
                    // For example, "yyyy-MM-ddTHH:mm:ss+08:00" shows as "yyyy-MM-dd HH:mm:ss";
                    // text with no "+" is kept whole, and a null time leaves the view's old text.
                    holder.faultDate.text = it.split("+")[0].replace("T", " ")
                }
            }
        }
        this.recyclerView.adapter = this.adapter
    }

    override fun setData(datas: List<MachineFault>) {
        this.adapter?.setDatas(datas)
    }
}
