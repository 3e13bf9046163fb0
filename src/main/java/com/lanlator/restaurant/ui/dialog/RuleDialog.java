/*
 * Plain dialog that shows the rules layout and closes when its close button is tapped. Either
 * constructor can be used, and the second applies a theme resource.
 */
package com.lanlator.restaurant.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanlator.restaurant.R;

public class RuleDialog extends Dialog {

    TextView btn_box_close_rule_dialog;

    /**
     * Kept from the constructor; nothing in this class reads it.
     */
    Context context;

    public RuleDialog(Context context) {
        super(context);
        this.context = context;
    }

    public RuleDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rules);

        btn_box_close_rule_dialog = findViewById(R.id.btn_box_close_rule_dialog);
        // The close view must exist in the rules layout, because the listener is set on it without
        // a null check.
        btn_box_close_rule_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
