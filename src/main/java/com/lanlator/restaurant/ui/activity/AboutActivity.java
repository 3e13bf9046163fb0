/*
 * Shows the about screen with a version label built from fixed literals, shows the server URL in a
 * toast on long press for admin users only, and starts the update check only when VbeUtil.AuthKey
 * returns true.
 */
package com.lanlator.restaurant.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.update.UpdateAgent;
import com.vbes.util.VbeUtil;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        enableToolbarTitle(R.string.activity_about);

        TextView txtVersion = (TextView) findViewById(R.id.txt_version);
        // The version and build come from literals, giving "V3.9.5 Build 6331", and are not read
        // from the installed package.
        txtVersion.setText(String.format("V%1$s Build %2$d", "3.9.5", Integer.valueOf(6331)));
        txtVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (Config.isAdminUser())
                    VbeUtil.toastShortMessage(getApplicationContext(), Config.getServerUrl());
                // Returning true consumes the long press for every user, so non-admins get no
                // toast and no other long-press handling.
                return true;
            }
        });

        if (VbeUtil.AuthKey(this)) {
            UpdateAgent.update(this);
        }
    }

}
