// Stand-in for the Android-PickerView 4.1.x wheel library (not served): an option item that gives its own text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
