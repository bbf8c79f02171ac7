/*
 * Lets a data item supply the text that a picker view shows for it.
 */
package com.zenbenor.ofsugarcane.view.wheellib;

public interface IPickerViewData {
    String getPickerViewText();
}
