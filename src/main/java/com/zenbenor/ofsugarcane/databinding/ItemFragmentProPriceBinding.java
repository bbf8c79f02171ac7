/*
 * Abstract binding for the item_fragment_pro_price layout that holds five KeyBoardEditText fields,
 * one ItemSwitchLayout and the bound ProductPrice. The static inflate overloads inflate that
 * layout through DataBindingUtil, and bind attaches to a view that is already inflated. The
 * overloads without a component pass DataBindingUtil's default component to the ones that take it.
 * A concrete subclass fills the view fields through the protected constructor and supplies
 * setData, while getData returns the stored mData.
 */
package com.zenbenor.ofsugarcane.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbenor.ofsugarcane.R;
import com.zenbenor.ofsugarcane.data.bean.ProductPrice;
import com.zenbenor.ofsugarcane.view.keyboard.KeyBoardEditText;
import com.zenbenor.ofsugarcane.view.widget.ItemSwitchLayout;

public abstract class ItemFragmentProPriceBinding extends ViewDataBinding {
  @NonNull
  public final KeyBoardEditText etCupAmount;

  @NonNull
  public final KeyBoardEditText etFruitAmount;

  @NonNull
  public final KeyBoardEditText etProductPrice;

  @NonNull
  public final KeyBoardEditText etPromoPrice;

  @NonNull
  public final KeyBoardEditText etWastageAmount;

  @NonNull
  public final ItemSwitchLayout islSwitch;

  /**
   * The ProductPrice shown in the edit fields; it stays null until setData runs, and getData
   * returns it as stored.
   */
  @Bindable
  protected ProductPrice mData;

  /**
   * Subclasses pass in the views they have already located in the inflated layout; the fields are
   * final, so these references are fixed for the binding's lifetime.
   */
  protected ItemFragmentProPriceBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      KeyBoardEditText etCupAmount, KeyBoardEditText etFruitAmount, KeyBoardEditText etProductPrice,
      KeyBoardEditText etPromoPrice, KeyBoardEditText etWastageAmount, ItemSwitchLayout islSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etCupAmount = etCupAmount;
    this.etFruitAmount = etFruitAmount;
    this.etProductPrice = etProductPrice;
    this.etPromoPrice = etPromoPrice;
    this.etWastageAmount = etWastageAmount;
    this.islSwitch = islSwitch;
  }

  /**
   * The implementation in this document stores the value in mData, sets a dirty bit and requests a
   * rebind; null is accepted.
   */
  public abstract void setData(@Nullable ProductPrice Data);

  @Nullable
  public ProductPrice getData() {
    return mData;
  }

  @NonNull
  public static ItemFragmentProPriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_fragment_pro_price, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ItemFragmentProPriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters.
    return DataBindingUtil.<ItemFragmentProPriceBinding>inflate(inflater, R.layout.item_fragment_pro_price, root, attachToRoot, component);
  }

  @NonNull
  public static ItemFragmentProPriceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_fragment_pro_price, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ItemFragmentProPriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return DataBindingUtil.<ItemFragmentProPriceBinding>inflate(inflater, R.layout.item_fragment_pro_price, null, false, component);
  }

  public static ItemFragmentProPriceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ItemFragmentProPriceBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // Looks up the binding for this layout id on the given view; the cast assumes the view was
    // inflated from item_fragment_pro_price.
    return (ItemFragmentProPriceBinding)bind(component, view, R.layout.item_fragment_pro_price);
  }
}
