package com.zenbenor.ofsugarcane.ui

import android.databinding.ViewDataBinding
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.adapter.BaseAdapter
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.databinding.ItemFragmentProPriceBinding
import com.zenbenor.ofsugarcane.ui.base.BaseFragment
import com.zenbenor.ofsugarcane.ui.iview.ISetProductPriceView
import com.zenbenor.ofsugarcane.viewmodel.SetProductPriceVM

class SetProductPriceFragment : BaseFragment(), ISetProductPriceView {

    /**
     * The rows edit the ProductPrice objects in the list that setDatas gave it.
     */
    private var adapter: BaseAdapter<ProductPrice>? = null
    private var productPriceVM: SetProductPriceVM? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(activity).inflate(R.layout.fragment_product_price, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // The view model pushes the stored prices from its init, so the adapter must exist first.
        productPriceVM = SetProductPriceVM(this)
        initEvent()
    }

    private fun initView() {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        adapter = object : BaseAdapter<ProductPrice>() {
            override fun onCreateView(parent: ViewGroup, viewType: Int): ViewDataBinding {
                // attachToParent is false because RecyclerView adds the row itself.
                return ItemFragmentProPriceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            }

            override fun onBindView(holder: BaseAdapter.BaseViewHolder, data: ProductPrice, position: Int) {
                val binding = holder.binding as ItemFragmentProPriceBinding
                // The text fields write back into the same objects through two-way binding.
                binding.data = data
                // The listener is set before the state, so a recycled row never writes to its old item.
                binding.islSwitch.setOnCheckedChangeListener { data.saleSwitch = if (it) "ON" else "OFF" }
                // Any value other than "ON", null included, shows as off.
                binding.islSwitch.isChecked = "ON" == data.saleSwitch
                // The bindings apply now, so a reused row shows its new item before it is drawn.
                binding.executePendingBindings()
            }
        }
        recyclerView.adapter = adapter
    }

    private fun initEvent() {
        // Edits already live in the ProductPrice objects, so the list is sent as it stands. With
        // no adapter, an empty list is sent.
        view!!.findViewById<View>(R.id.submitProductPrice).setOnClickListener {
            // The view model casts the list to ArrayList, so a copy is passed.
            productPriceVM?.submitProductPrice(ArrayList(adapter?.data ?: emptyList()))
        }
    }

    override fun setDatas(datas: List<ProductPrice>) {
        // The rows are replaced. Before initView this is ignored.
        adapter?.setData(datas)
    }

    override fun finishActivity() {
        activity?.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is null if the fragment is destroyed before onActivityCreated.
        productPriceVM?.disposed()
    }
}
