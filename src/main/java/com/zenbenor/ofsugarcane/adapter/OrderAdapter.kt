/*
 * Adapter for cart orders. It inflates the order item layout and hands each row's holder and order
 * to the subclass's onBindView; the holder keeps no view references.
 */
package com.zenbenor.ofsugarcane.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.data.bean.Order

abstract class OrderAdapter : RecyclerView.Adapter<OrderAdapter.OrderViewHolder>() {

    private var datas: List<Order>? = null


    abstract fun onBindView(holder: OrderViewHolder?, data: Order, position: Int)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        // A null parent means the root layout params from the XML are dropped.
        return OrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_cart_order,null))
    }

    override fun getItemCount(): Int {
        return this.datas?.size ?: 0
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {

        // Safe from the assertion only because getItemCount is zero until setData has run.
        onBindView(holder,this.datas!![position],position)
    }

    inner class OrderViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView)

    /**
     * Stores the list reference and redraws all rows; an empty list shows no rows.
     */
    fun setData(datas:List<Order>){
        this.datas = datas
        notifyDataSetChanged()
    }
}
