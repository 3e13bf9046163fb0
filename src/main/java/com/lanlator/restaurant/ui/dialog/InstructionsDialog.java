/*
 * Dialog that shows the dialog_cao layout and closes when its image is tapped; it holds no data
 * and returns nothing to the caller.
 */
package com.lanlator.restaurant.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanlator.restaurant.R;

public class InstructionsDialog extends Dialog {

    Context context;
    ImageView iv_cao;

    public InstructionsDialog(Context context) {
        super(context);
        this.context = context;
    }

    public InstructionsDialog(Context context, int theme) {
        super(context,theme);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cao);
        iv_cao = findViewById(R.id.iv_cao);
        // The image is the only close control this code adds.
        iv_cao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
