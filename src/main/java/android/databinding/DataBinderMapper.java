/*
 * Maps layout resource ids to their binding classes for the data-binding runtime. getDataBinder
 * first checks the root view's tag against the "layout/<name>_0" form, so a view from another
 * layout, or one without its tag, fails at once instead of being bound to the wrong views.
 * getLayoutId does the reverse lookup from tag to layout id, and convertBrIdToString turns a
 * variable id into its name.
 */
package android.databinding;

import android.view.View;

import com.zenbenor.ofsugarcane.R;
import com.zenbenor.ofsugarcane.databinding.ItemFragmentProPriceBindingImpl;
import com.zenbenor.ofsugarcane.databinding.ItemSelectTtyViewBindingImpl;

/**
 * Per-app mapper the data-binding processor generates and DataBindingUtil (library 1.3.1) calls:
 * layout ids to their bindings.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.item_fragment_pro_price) {
            if ("layout/item_fragment_pro_price_0".equals(tag)) {
                return new ItemFragmentProPriceBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_fragment_pro_price is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.item_select_tty_view) {
            if ("layout/item_select_tty_view_0".equals(tag)) {
                return new ItemSelectTtyViewBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_select_tty_view is invalid. Received: " + tag);
        }
        // An unknown layout id gives null rather than an exception; only a known id with a wrong
        // tag throws.
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/item_fragment_pro_price_0".equals(tag)) {
            return R.layout.item_fragment_pro_price;
        }
        if ("layout/item_select_tty_view_0".equals(tag)) {
            return R.layout.item_select_tty_view;
        }
        // 0 marks an unknown tag, since 0 is never a valid Android resource id.
        return 0;
    }

    String convertBrIdToString(int id) {
        // The array index is the variable id: 0 gives "_all", 1 gives "data", and -1 or 2 give
        // null.
        String[] keys = {"_all", "data"};
        return id < 0 || id >= keys.length ? null : keys[id];
    }
}
