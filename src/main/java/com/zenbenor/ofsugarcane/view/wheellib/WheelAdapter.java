package com.zenbenor.ofsugarcane.view.wheellib;

/**
 * Read-only source of wheel items; T is the item type the wheel shows.
 */
public interface WheelAdapter<T> {
    /** Items count */
    int getItemsCount();
    /** Get the data item associated with the specified index value */
    T getItem(int index);
    /** Get the index value of the specified data item */
    int indexOf(T o);
}
