// Stand-in for Android-PickerView's wheel view (com.contrarywind).
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
