// Stand-in for the vendor util library com.vbes.util (not served): its alert dialog builder.
package com.vbes.util.view;

import android.app.AlertDialog;
import android.content.Context;

public class MyAlertDialog extends AlertDialog.Builder {
    public MyAlertDialog(Context context) {
        super(context);
    }
}
