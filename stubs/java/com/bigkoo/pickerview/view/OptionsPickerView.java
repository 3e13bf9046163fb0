// Stand-in for the Android-PickerView 4.1.x library (not served): a one-level options picker; the custom layout
// is shown in a Dialog with a NumberPicker of the option texts (placed in the layout's "optionspicker" view
// when it has one, else below the layout).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    private final OnOptionsSelectListener listener;
    private final Dialog dialog;
    private final NumberPicker wheel;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int layoutRes,
                             CustomListener customListener, boolean isDialog, boolean outSideCancelable) {
        this.listener = listener;
        // A platform NumberPicker stands in for the library's wheel view, and only one level of
        // options is shown.
        wheel = new NumberPicker(context);
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewGroup slot = null;
        if (layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(layoutRes, root, false);
            root.addView(custom);
            int slotId = context.getResources().getIdentifier("optionspicker", "id", context.getPackageName());
            View found = slotId == 0 ? null : custom.findViewById(slotId);
            if (found instanceof ViewGroup) {
                slot = (ViewGroup) found;
                slot.removeAllViews();
            }
            if (customListener != null) customListener.customLayout(custom);
        }
        if (slot == null) slot = root;
        slot.addView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Both modes use a Dialog here; in non-dialog mode the library adds the picker to the
        // activity's decor view instead.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        Window window = dialog.getWindow();
        if (!isDialog && window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setPicker(List<T> optionsItems) {
        String[] texts = new String[optionsItems.size()];
        for (int i = 0; i < texts.length; i++) {
            T item = optionsItems.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, texts.length - 1));
        wheel.setDisplayedValues(texts.length == 0 ? null : texts);
        wheel.setValue(0);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Reports the current option to the select listener. */
    public void returnData() {
        if (listener != null) listener.onOptionsSelect(wheel.getValue(), 0, 0, null);
    }
}
