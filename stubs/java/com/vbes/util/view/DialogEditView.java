// Stand-in for the vendor util library com.vbes.util (not served): an input field (with an optional tip line) to put in a dialog.
package com.vbes.util.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogEditView {
    private final LinearLayout root;
    private final EditText edit;
    private final TextView tips;

    public DialogEditView(Context context) {
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad / 2, pad, 0);
        edit = new EditText(context);
        edit.setId(android.R.id.edit);
        edit.setSingleLine(true);
        root.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tips = new TextView(context);
        tips.setVisibility(View.GONE);
        root.addView(tips);
    }

    public void setHint(CharSequence hint) {
        edit.setHint(hint);
    }

    public void setText(CharSequence text) {
        edit.setText(text);
        if (text != null) {
            edit.setSelection(edit.getText().length());
        }
    }

    public void setTips(CharSequence text) {
        tips.setText(text);
        tips.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public String getText() {
        return edit.getText().toString();
    }

    public View getView() {
        return root;
    }
}
