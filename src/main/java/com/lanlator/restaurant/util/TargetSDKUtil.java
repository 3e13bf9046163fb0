package com.lanlator.restaurant.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * What depends on the device's Android version: which storage permission to ask for, and the
 * call permission before dialling.
 */
public class TargetSDKUtil {
    /**
     * From Android 13 reading pictures needs READ_MEDIA_IMAGES; the old storage permission is no
     * longer granted.
     */
    public static final String READ_EXTERNAL_STORAGE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The given permissions as fit for this device: without duplicates, and without
     * WRITE_EXTERNAL_STORAGE from Android 11 on, where scoped storage never grants it (asking
     * for it would fail the whole request).
     */
    public static String[] Permissions(String... permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                continue;
            }
            if (!list.contains(permission)) {
                list.add(permission);
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Android 15 (API 35) or newer.
     */
    public static boolean isAndroid15() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    /**
     * Asks for the call permission, then calls phone. If it is refused for good, the app's
     * settings page opens so it can be granted there.
     */
    public static void getPermission(Activity activity, String phone) {
        if (activity == null) {
            return;
        }
        XXPermissions.with(activity)
                .permission(Manifest.permission.CALL_PHONE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        Toast.makeText(activity, "Call permission denied", Toast.LENGTH_SHORT).show();
                        if (never) {
                            XXPermissions.startPermissionActivity(activity, permissions);
                        }
                    }
                });
    }
}
