/*
 * Generic RecyclerView adapter over an optional list: subclasses supply a data-binding layout for
 * each view type and bind each item, and the holder only carries the binding.
 */
package com.zenbenor.ofsugarcane.adapter

import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

abstract class BaseAdapter<T> : RecyclerView.Adapter<BaseAdapter.BaseViewHolder>() {

    private var datas: List<T>? = null


    abstract fun onCreateView(parent: ViewGroup, viewType: Int): ViewDataBinding
    abstract fun onBindView(holder: BaseViewHolder, data: T, position: Int)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(onCreateView(parent,viewType))
    }

    override fun getItemCount(): Int {
        if (this.datas != null)
            return datas!!.size;
        return 0
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Unreachable while the list is null, because getItemCount is then zero.
        onBindView(holder,this.datas?.get(position) as T,position)
    }

    class BaseViewHolder(var binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
    }

    val data: List<T>?
        get() = this.datas

    /**
     * Stores the list reference without copying it and redraws every row.
     */
    fun setData(datas: List<T>) {
        this.datas = datas
        notifyDataSetChanged()
    }
}
