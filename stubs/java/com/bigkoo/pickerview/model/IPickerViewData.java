// Stand-in for the Android-PickerView library (not served): an item that gives the text shown for it in a wheel.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
