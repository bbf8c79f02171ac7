/*
 * Adapter for a list of machine faults. Each row inflates the fault item layout, and its holder
 * looks up the date, code and description views once. Subclasses fill those views in onBindView.
 */
package com.zenbenor.ofsugarcane.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.data.bean.MachineFault

abstract class MachineFaultAdapter : RecyclerView.Adapter<MachineFaultAdapter.MFViewHolder>() {

    private var datas: List<MachineFault>? = null

    /**
     * A null list is ignored, keeping the current rows and skipping the refresh.
     */
    fun setDatas(datas:List<MachineFault>?){
        datas?.let {
            this.datas = it
            notifyDataSetChanged()
        }
    }

    abstract  fun onBindView(holder: MFViewHolder, data: MachineFault, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MFViewHolder {
        // Inflated with a null parent, so the layout params declared on the XML root are not
        // applied.
        return MFViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_machine_fault_fragment,null))
    }

    override fun getItemCount(): Int {
        return this.datas?.size ?: 0
    }

    override fun onBindViewHolder(holder: MFViewHolder, position: Int) {
        // The non-null assertion holds because getItemCount stays zero until setDatas stores a
        // list.
        onBindView(holder,this.datas!![position],position)
    }

    inner class MFViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var faultDate:TextView = itemView.findViewById(R.id.faultDate)
        var faultCode:TextView = itemView.findViewById(R.id.faultCode)
        var faultDes:TextView = itemView.findViewById(R.id.faultDes)



    }

}
