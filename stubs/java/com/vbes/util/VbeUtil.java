// Stand-in for the vendor util library com.vbes.util (not served): checks, dialogs, toasts, activity starts,
// permissions and the app-signature check.
package com.vbes.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.vbes.util.lis.DialogResult;
import com.vbes.util.view.DialogEditView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class VbeUtil {
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * SHA-256 of the vendor's release signing certificate. It is not part of this tree, so there is
     * nothing to compare against and AuthKey refuses every signature.
     */
    private static final String RELEASE_CERT_SHA256 = null;

    private static Handler mainHandler;

    /** null, "" (any CharSequence), an empty collection, map or array. */
    public static boolean isNullOrEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        return o.getClass().isArray() && Array.getLength(o) == 0;
    }

    /** The value (a number or numeric text) is an integer. */
    public static boolean isValidInt(Object o) {
        if (o instanceof Number) {
            return true;
        }
        try {
            Integer.parseInt(String.valueOf(o).trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The value (a number or numeric text) is a finite number. */
    public static boolean isValidDouble(Object o) {
        Double d = toDouble(o);
        return d != null && !d.isNaN() && !d.isInfinite();
    }

    /** The value (a number or numeric text) is greater than zero. */
    public static boolean isPlusDouble(Object o) {
        Double d = toDouble(o);
        return d != null && d > 0;
    }

    private static Double toDouble(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isAndroidL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroidO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static void toastShortMessage(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastShortMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastLongMessage(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /** Runs the task on the main thread after delayMillis. */
    public static synchronized void runDelayed(Runnable task, long delayMillis) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Starts with a scene transition. */
    public static void startActivityOptions(Activity activity, Intent intent) {
        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
    }

    /** Starts with a shared-element transition of view under the given transition name. */
    public static void startActivityOptions(Activity activity, Intent intent, View view, String sharedName) {
        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, view, sharedName).toBundle());
    }

    /** OK calls onConfirm; Cancel or dismissing calls onCancel. */
    public static void showConfirmCancelDialog(Context context, CharSequence title, CharSequence msg, final DialogResult result) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (result != null) {
                            result.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (result != null) {
                            result.onCancel();
                        }
                    }
                })
                .show();
    }

    public static void showResultDialog(Context context, CharSequence msg, CharSequence title) {
        showResultDialog(context, msg, title, null, null);
    }

    public static void showResultDialog(Context context, CharSequence msg, CharSequence title,
                                        DialogInterface.OnClickListener listener) {
        showResultDialog(context, msg, title, null, listener);
    }

    /** A message with one button (OK when button is null); the dialog only closes through it. */
    public static void showResultDialog(Context context, CharSequence msg, CharSequence title, CharSequence button,
                                        DialogInterface.OnClickListener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(msg).setCancelable(false);
        if (!isNullOrEmpty(title)) {
            b.setTitle(title);
        }
        if (isNullOrEmpty(button)) {
            b.setPositiveButton(android.R.string.ok, listener);
        } else {
            b.setPositiveButton(button, listener);
        }
        b.show();
    }

    /** The edit view in a dialog with the given button and Cancel. */
    public static void showEditDialog(Context context, CharSequence title, DialogEditView editView, CharSequence button,
                                      DialogInterface.OnClickListener listener) {
        View v = editView.getView();
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(v)
                .setPositiveButton(button, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static boolean checkSelfPermission(Context context, String... permissions) {
        return hasAllPermissions(context, permissions);
    }

    public static boolean hasAllPermissions(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static String getMimeType(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
        if ("apk".equals(ext)) {
            return APK_MIME;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "*/*";
    }

    /** Opens the package installer for the apk (through the FileProvider authority on Android 7+). */
    public static void installAPK(Context context, File apk, String authority) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authority, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_MIME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A copy made by serialising the list (its elements must be Serializable). */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> src) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(src);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (List<T>) in.readObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException("deepCopy failed", e);
        }
    }

    /** Decodes base64 image data (a "data:image/...;base64," prefix is skipped); null if it is no image. */
    public static Bitmap base64ToBitmap(String data) {
        if (isNullOrEmpty(data)) {
            return null;
        }
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma > 0) {
            data = data.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Signature check of the installed app: true only when a signing certificate's SHA-256 equals
     * the vendor's release certificate. That digest is absent here, so this always refuses.
     */
    public static boolean AuthKey(Context context) {
        if (context == null || RELEASE_CERT_SHA256 == null) {
            return false;
        }
        for (Signature s : signatures(context)) {
            if (RELEASE_CERT_SHA256.equalsIgnoreCase(sha256(s.toByteArray()))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static Signature[] signatures(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (info.signingInfo != null) {
                    return info.signingInfo.getApkContentsSigners();
                }
            } else {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (info.signatures != null) {
                    return info.signatures;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: no signature
        }
        return new Signature[0];
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
