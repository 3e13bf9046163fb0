/*
 * Settings screen that sends each tapped row to a sub-screen or action: language choice, about,
 * password change, printer setup, update check, policy and notification settings. Choices are kept
 * in Prefs keys and read back on later visits. The stored language index preselects the language
 * dialog, and once a printer type is stored the printer chooser is skipped. A language change
 * stores the index, reapplies the locale on the application context and restarts the task at
 * MainActivity.
 */
package com.lanlator.restaurant.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lanlator.restaurant.App;
import com.lanlator.restaurant.MainActivity;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.printer.IminActivity;
import com.lanlator.restaurant.printer.SunMiActivity;
import com.lanlator.restaurant.update.UpdateAgent;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the selected entry in R.array.setting_local, loaded from SET_LANGUAGE (default 0)
     * and used as the preselected item of the language dialog.
     */
    private int local;
    private TextView setAbout, setLang, setPassword, setUpdate, setPolicy, setPrint, setNotify;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        enableToolbarTitle(R.string.activity_setting);
        setLang = findViewById(R.id.set_lang);
        setNotify = findViewById(R.id.set_notify);
        setPrint = findViewById(R.id.set_print);
        setPassword = findViewById(R.id.set_password);
        setUpdate = findViewById(R.id.set_update);
        setPolicy = findViewById(R.id.set_policy);
        setAbout = findViewById(R.id.set_about);

        setLang.setOnClickListener(this);
        setAbout.setOnClickListener(this);
        setPassword.setOnClickListener(this);
        setUpdate.setOnClickListener(this);
        setPolicy.setOnClickListener(this);
        setPrint.setOnClickListener(this);
        setNotify.setOnClickListener(this);

        local = Prefs.getInt("SET_LANGUAGE", 0);

        // The password row is hidden when LOGIN_WX is true, and shown by default when that key was
        // never written.
        setPassword.setVisibility(Prefs.getBoolean("LOGIN_WX", false) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.set_lang)
            showLanguage();
        else if (v.getId() == R.id.set_about)
            VbeUtil.startActivity(SettingActivity.this, AboutActivity.class);
        else if (v.getId() == R.id.set_password)
            VbeUtil.startActivity(SettingActivity.this, ChangePassword.class);
        else if (v.getId() == R.id.set_print) {
            // IS_PRINT records that a printer type was already chosen, so later taps go straight
            // to its screen. PRINT_TYPE falls back to -1, which toPrint ignores.
            if (Prefs.getBoolean("IS_PRINT", false)) {
                int type = Prefs.getInt("PRINT_TYPE", -1);
                toPrint(type);
            } else {
                // With no printer chosen yet, a list dialog asks for one; after a pick, this
                // dialog no longer appears.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.ttf_choose_print));
                builder.setItems(getResources().getStringArray(R.array.setting_print), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        // The tapped row's position is stored as the printer type, so the order of
                        // R.array.setting_print must match the numbers toPrint tests; for example,
                        // picking the second item stores 1 and opens IminActivity.
                        Prefs.putBoolean("IS_PRINT", true);
                        Prefs.putInt("PRINT_TYPE", index);
                        toPrint(index);
                    }
                });
                builder.show();
            }
        } else if (v.getId() == R.id.set_update) {
            // When VbeUtil.AuthKey returns true a forced update starts; otherwise the user is
            // offered this app's store page instead.
            if (VbeUtil.AuthKey(this))
                UpdateAgent.updateForce(this);
            else
                showKeyDialog();
        } else if (v.getId() == R.id.set_policy)
            VbeUtil.startActivity(SettingActivity.this, PolicyActivity.class);
        else if (v.getId() == R.id.set_notify)
            VbeUtil.startActivity(SettingActivity.this, SettingNotified.class);
    }

    /**
     * Maps a stored printer type to its setup screen: 0 opens SunMiActivity, 1 and 2 both open
     * IminActivity, and any other value, such as the -1 default, does nothing.
     */
    private void toPrint(int type) {
        if (type == 0)
            VbeUtil.startActivity(SettingActivity.this, SunMiActivity.class);
        else if (type == 2 || type == 1)
            VbeUtil.startActivity(SettingActivity.this, IminActivity.class);
    }

    /**
     * Builds the Documents/LanlaTor/Update path under app-specific external storage, creates the
     * folders if they are absent, and returns the path string.
     */
    private String getUpdatePath() {
        String conf = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/LanlaTor/Update";
        File file = new File(conf);
        if (!file.exists()) file.mkdirs();
        return conf;
    }

    private void showKeyDialog() {
        VbeUtil.showConfirmCancelDialog(this, "注意",
                "你当前使用的软件签名已被篡改，我们无法为您提供更新服务，" +
                        "点击确定可跳转至应用商店下载", new DialogResult() {
                    @Override
                    public void onConfirm() {
                        // The market: URI points at this app's own package; if no installed app
                        // can handle it, ActivityNotFoundException is swallowed and nothing
                        // happens.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void showLanguage() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.setting_language)
                .setSingleChoiceItems(R.array.setting_local, local,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index is saved before the restart so the next
                                // SettingActivity preselects it when it reads SET_LANGUAGE again.
                                local = which;
                                Prefs.putInt("SET_LANGUAGE", which);
                                new App().configLocale(getApplicationContext());
                                // The current task is removed and MainActivity starts in a new,
                                // cleared task, so the back stack holds none of the screens built
                                // before the change.
                                SettingActivity.this.finishAndRemoveTask();
                                final Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
