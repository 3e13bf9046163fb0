/*
 * Notification preferences screen with audio and vibrate switches, a reminder frequency picker and
 * a shortcut to the system notification settings. Each switch change writes both a static flag on
 * AlarmService and a Prefs key (nt_audio or nt_vibrate), so the service and later launches see the
 * same value. The frequency index is kept in noti_frequency and is posted through EventBus as an
 * AlarmServiceEvent when the screen opens and after each change. onResume checks again whether
 * notifications are enabled and hides the options block while they are off.
 */
package com.lanlator.restaurant.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.event.AlarmServiceEvent;
import com.lanlator.restaurant.receiver.AlarmService;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

import org.greenrobot.eventbus.EventBus;

public class SettingNotified extends BaseActivity implements View.OnClickListener {

    private LinearLayout layoutNotification;
    private TableRow setAudio, setVibrate, setFrequency;
    private TextView setNotiseting, txtFrequency;
    private Switch swtAudio, swtVibrate;
    /**
     * Labels from R.array.array_frequency. freIndex points into this array and defaults to 6, so
     * the array needs at least seven entries when noti_frequency was never set.
     */
    String[] freArrays;
    int freIndex = 6;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        enableToolbarTitle(R.string.setting_notified);
        layoutNotification = findViewById(R.id.layout_notification);
        setAudio = findViewById(R.id.set_audio);
        swtAudio = findViewById(R.id.swt_audio);
        setVibrate = findViewById(R.id.set_vibrate);
        swtVibrate = findViewById(R.id.swt_vibrate);
        setFrequency = findViewById(R.id.set_frequency);
        txtFrequency = findViewById(R.id.txt_frequency);
        setNotiseting = findViewById(R.id.set_notiseting);
        setAudio.setOnClickListener(this);
        setVibrate.setOnClickListener(this);
        setFrequency.setOnClickListener(this);
        setNotiseting.setOnClickListener(this);

        // The switch starts from AlarmService's static flag rather than from Prefs, and the
        // listener is attached after setChecked so this initial value is not written back.
        swtAudio.setChecked(AlarmService.NT_AUDIO);
        swtAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AlarmService.NT_AUDIO = b;
                Prefs.putBoolean("nt_audio", b);
            }
        });

        swtVibrate.setChecked(AlarmService.NT_VIBRATE);
        swtVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AlarmService.NT_VIBRATE = b;
                Prefs.putBoolean("nt_vibrate", b);
            }
        });

        freIndex = Prefs.getInt("noti_frequency", 6);
        freArrays = getResources().getStringArray(R.array.array_frequency);
        // freArrays must be loaded before init, which reads freArrays[freIndex].
        init();
    }

    private void init(){
        txtFrequency.setText(freArrays[freIndex]);
        // Posts event code 3 with the frequency index as its second value and 0 as its third; it
        // runs on every screen open, not only after a change.
        EventBus.getDefault().post(new AlarmServiceEvent(3, freIndex, 0));
    }

    @Override
    public void onClick(View v) {
        // Tapping a row toggles its switch, which fires that switch's listener and saves the
        // change just as tapping the switch does.
        if (v.getId() == R.id.set_audio)
            swtAudio.toggle();
        else if(v.getId() == R.id.set_vibrate)
            swtVibrate.toggle();
        else if (v.getId() == R.id.set_frequency){
            showFrequency();
        }
        else if (v.getId() == R.id.set_notiseting){
            try {
                // Picks the settings page by platform level: on Android O and later, the page for
                // channel res_vbe; on Android L and later, the app notification page using the
                // app_package and app_uid extras; otherwise, the app details page.
                if (VbeUtil.isAndroidO()){
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "res_vbe");
                    startActivity(intent);
                }else if (VbeUtil.isAndroidL()){
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }catch (Exception e){
                // If opening any of those pages throws, the app details page is opened instead.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }

        }
    }

    private void showFrequency(){
        new AlertDialog.Builder(this).setSingleChoiceItems(freArrays, freIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen position is saved, then init updates the label and posts the event
                // again before the dialog closes.
                freIndex = which;
                Prefs.putInt("noti_frequency", freIndex);
                init();
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume so the options come back when the user turns notifications on in
        // system settings and returns to this screen.
        boolean isNotification = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (isNotification)
            layoutNotification.setVisibility(View.VISIBLE);
        else
            layoutNotification.setVisibility(View.GONE);
    }
}
