/*
 * Abstract binding for item_select_tty_view that holds an ImageView and a TextView and has no
 * bound variable. The static inflate overloads inflate that layout through DataBindingUtil, and
 * bind wraps a view that already exists. The overloads without a component use DataBindingUtil's
 * default one. The protected constructor only stores the two view references found in the layout.
 */
package com.zenbenor.ofsugarcane.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenor.ofsugarcane.R;

public abstract class ItemSelectTtyViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgSelect;

  @NonNull
  public final TextView tvText;

  /**
   * Subclasses supply the views located in the inflated layout; the fields are final, so these
   * references are fixed for the binding's lifetime.
   */
  protected ItemSelectTtyViewBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView imgSelect, TextView tvText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgSelect = imgSelect;
    this.tvText = tvText;
  }

  @NonNull
  public static ItemSelectTtyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_select_tty_view, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ItemSelectTtyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // With attachToRoot true the result is added to root; with false, root only supplies layout
    // parameters.
    return DataBindingUtil.<ItemSelectTtyViewBinding>inflate(inflater, R.layout.item_select_tty_view, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSelectTtyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_select_tty_view, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ItemSelectTtyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Inflated with no parent and not attached, so the caller must add the root view itself.
    return DataBindingUtil.<ItemSelectTtyViewBinding>inflate(inflater, R.layout.item_select_tty_view, null, false, component);
  }

  public static ItemSelectTtyViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ItemSelectTtyViewBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // Looks up the binding for this layout id on the view; the cast assumes the view was inflated
    // from item_select_tty_view.
    return (ItemSelectTtyViewBinding)bind(component, view, R.layout.item_select_tty_view);
  }
}
