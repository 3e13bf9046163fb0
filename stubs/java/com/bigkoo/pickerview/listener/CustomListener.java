// Stand-in for the Android-PickerView 4.1.x library (not served): called with the inflated custom picker layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
