package com.lanlator.restaurant.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps an input at no more than limit characters and shows the count as "n/limit". The activity
 * is the screen that holds the input.
 */
public class MyTextWatcher implements TextWatcher {
    private final EditText editText;
    private final TextView counter;
    private final int limit;

    public MyTextWatcher(EditText editText, TextView counter, int limit, Activity activity) {
        this.editText = editText;
        this.counter = counter;
        this.limit = limit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Text past the limit is cut off (this calls back once more with the shortened text).
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > limit) {
            s.delete(limit, s.length());
            editText.setSelection(s.length());
            return;
        }
        counter.setText(s.length() + "/" + limit);
    }
}
