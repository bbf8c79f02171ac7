/*
 * Concrete binding that keeps the five edit fields of item_fragment_pro_price in step with a
 * ProductPrice in both directions. setData and invalidateAll set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the lock and copies the five
 * text getters of mData into the fields. On a full invalidation it also attaches the inverse
 * listeners. Each listener runs when its field's text changes and writes the new string back
 * through the matching ProductPrice setter.
 */
package com.zenbenor.ofsugarcane.databinding;

import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.zenbenor.ofsugarcane.BR;
import com.zenbenor.ofsugarcane.R;
import com.zenbenor.ofsugarcane.data.bean.ProductPrice;

public class ItemFragmentProPriceBindingImpl extends ItemFragmentProPriceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only isl_switch is looked up by id, at slot 6; the bound views are found by mapBindings
        // through their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.isl_switch, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // Inverse Binding Event Handlers
    private InverseBindingListener etCupAmountandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back to data.cupAmountText
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etCupAmount);
            // mData is read once into a local, so the null check and the setter call see the same
            // object; if no data is bound, the edit is dropped.
            ProductPrice data = mData;
            if (data != null) {
                data.setCupAmountText(callbackArg_0);
            }
        }
    };
    private InverseBindingListener etFruitAmountandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back to data.fruitAmountText
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etFruitAmount);
            // Same pattern for the fruit amount: an edit made while mData is null is stored
            // nowhere.
            ProductPrice data = mData;
            if (data != null) {
                data.setFruitAmountText(callbackArg_0);
            }
        }
    };
    private InverseBindingListener etProductPriceandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back to data.productPriceText
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etProductPrice);
            ProductPrice data = mData;
            if (data != null) {
                data.setProductPriceText(callbackArg_0);
            }
        }
    };
    private InverseBindingListener etPromoPriceandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back to data.promoPriceText
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etPromoPrice);
            ProductPrice data = mData;
            if (data != null) {
                data.setPromoPriceText(callbackArg_0);
            }
        }
    };
    private InverseBindingListener etWastageAmountandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back to data.wastageAmountText
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etWastageAmount);
            ProductPrice data = mData;
            if (data != null) {
                data.setWastageAmountText(callbackArg_0);
            }
        }
    };

    public ItemFragmentProPriceBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are seven slots, 0 to 6: the root, the five edit fields and the switch.
        // mapBindings fills the array before the private constructor casts its entries.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemFragmentProPriceBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from field order: slot 1 is the product price, 2 the promo price, 3
        // the cup amount, 4 the fruit amount, 5 the wastage amount and 6 the switch. The 0 passed
        // up is the count of observed local fields.
        super(bindingComponent, root, 0
            , (com.zenbenor.ofsugarcane.view.keyboard.KeyBoardEditText) bindings[3]
            , (com.zenbenor.ofsugarcane.view.keyboard.KeyBoardEditText) bindings[4]
            , (com.zenbenor.ofsugarcane.view.keyboard.KeyBoardEditText) bindings[1]
            , (com.zenbenor.ofsugarcane.view.keyboard.KeyBoardEditText) bindings[2]
            , (com.zenbenor.ofsugarcane.view.keyboard.KeyBoardEditText) bindings[5]
            , (com.zenbenor.ofsugarcane.view.widget.ItemSwitchLayout) bindings[6]
            );
        // Clears the binding tags that were used to locate these views.
        this.etCupAmount.setTag(null);
        this.etFruitAmount.setTag(null);
        this.etProductPrice.setTag(null);
        this.etPromoPrice.setTag(null);
        this.etWastageAmount.setTag(null);
        // Slot 0 is the root LinearLayout, kept only so its binding tag can be cleared too.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // This first call replaces the all-ones initial flags with 0x2, so the first
        // executeBindings both sets the texts and attaches the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flags are assigned, not ORed, so a pending 0x1 is absorbed; 0x2 alone
                // already passes the 0x3 text mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether for new data or a full invalidation, means executeBindings
            // still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the data variable exists here; any other id leaves the binding untouched and
        // returns false.
        if (BR.data == variableId) {
            setData((com.zenbenor.ofsugarcane.data.bean.ProductPrice) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable com.zenbenor.ofsugarcane.data.bean.ProductPrice Data) {
        // The field is written before the flag is raised, so the next executeBindings reads the
        // new value; notifyPropertyChanged tells listeners on this binding that data changed.
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed local fields, no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared in one locked step, so a setData that arrives during the
        // bind sets a fresh bit and gets its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataCupAmountText = null;
        java.lang.String dataFruitAmountText = null;
        java.lang.String dataWastageAmountText = null;
        java.lang.String dataPromoPriceText = null;
        java.lang.String dataProductPriceText = null;
        com.zenbenor.ofsugarcane.data.bean.ProductPrice data = mData;

        // The 0x3 mask covers both new data (0x1) and a full invalidation (0x2). After setData
        // alone, dirtyFlags is 0x1: 0x1 & 0x3 is nonzero, so the texts are read and set, but 0x1 &
        // 0x2 is zero, so the watchers are not attached again.
        if ((dirtyFlags & 0x3L) != 0) {



                // With null data the five strings stay null, so all five fields below are given
                // null text.
                if (data != null) {
                    // read data.cupAmountText
                    dataCupAmountText = data.getCupAmountText();
                    // read data.fruitAmountText
                    dataFruitAmountText = data.getFruitAmountText();
                    // read data.wastageAmountText
                    dataWastageAmountText = data.getWastageAmountText();
                    // read data.promoPriceText
                    dataPromoPriceText = data.getPromoPriceText();
                    // read data.productPriceText
                    dataProductPriceText = data.getProductPriceText();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.etCupAmount, dataCupAmountText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.etFruitAmount, dataFruitAmountText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.etProductPrice, dataProductPriceText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.etPromoPrice, dataPromoPriceText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.etWastageAmount, dataWastageAmountText);
        }
        // Watchers are attached only on a full invalidation, which the constructor triggers, so
        // they are in place after the first bind.
        if ((dirtyFlags & 0x2L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etCupAmount, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etCupAmountandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etFruitAmount, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etFruitAmountandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etProductPrice, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etProductPriceandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etPromoPrice, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etPromoPriceandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etWastageAmount, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etWastageAmountandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): null
    flag mapping end*/
}
