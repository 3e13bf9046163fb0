/*
 * Checks the server for a newer build of the app and walks the user through installing it. The
 * constructor builds a low-importance notification channel and immediately requests the latest
 * version record. On success, the record is wrapped in UpdateResponse, and showUpdateDialog
 * validates it. The dialog then offers either to install an APK already cached in the app's files
 * directory, or to request storage permissions and download it. The download runs on a new thread
 * in getNetFile, which posts progress notifications and finally calls done, where the file is
 * installed only if its length matches the server's size.
 */
package com.lanlator.restaurant.update;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.ExceptionHandler;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.google.gson.JsonElement;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.vbes.util.NotifyUtil;
import com.vbes.util.VbeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class UpdateAgent {
    /**
     * Callbacks from getNetFile on the download thread: onProgress after each chunk with the
     * running byte total, and done once after the transfer ends, whether it succeeded or failed.
     */
    interface OnUpdateAgent {
        void done();
        void onProgress(long downloadLength);
    }

    private Context context;
    private Activity activity;
    private VbeApi deliveryService;

    /**
     * Keeps the activity for dialogs and starting activities, and its application context for
     * resources, files and notifications.
     */
    private UpdateAgent(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.deliveryService = new VbeApi(Config.getServerUrl() + "decorder/wxapi/");

        NotifyUtil.Builder builder = new NotifyUtil.Builder(context);
        builder.setChannelId("21")
                .setChannelName("Dec Update")
                .setImportance(NotificationManager.IMPORTANCE_LOW)
                .setSmallIcon(R.mipmap.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        notifyUtil = builder.build();
        // The query starts here, so every instance checks for updates as soon as it is created.
        queryData();
    }

    /**
     * 是否已经在下载和等待安装的APK文件
     */
    private boolean isExist = false;
    /**
     * When true, a check that finds no newer version shows an "already up to date" toast instead
     * of ending silently.
     */
    private boolean isManual = false;
    /**
     * Set from path_md5 in showUpdateDialog; installApk derives the MIME type from it.
     */
    private String filename = "";
    private AppVersion appVersion;

    public static void update(Activity activity) {
        new UpdateAgent(activity);
    }

    /**
     * The flag is assigned after the constructor has sent the query; it is read only when the
     * response arrives in showUpdateDialog.
     */
    public static void updateForce(Activity activity) {
        new UpdateAgent(activity).isManual = true;
    }

    private NotifyUtil notifyUtil;
    /**
     * Last notified progress bucket (percent divided by 5); starting at -1 guarantees the first
     * progress call posts a notification.
     */
    private int percents = -1;

    private void queryData() {
        deliveryService.getApi("api/getLastVersion").params("appName", "restaurant")
            .params("platform", "android")
            .callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    // Empty data or a record that fails to parse ends the check without any
                    // message.
                    if (data != null) {
                        appVersion = deliveryService.json2Bean(data, AppVersion.class);
                        if (appVersion != null) {
                            showUpdateDialog(new UpdateResponse(appVersion));
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    // Errors are only logged; the user sees nothing.
                    ExceptionHandler.log("---updateFailed---", message);
                }
            });
    }

    /**
     * 有更新时显示对话框
     */
    private void showUpdateDialog(final UpdateResponse response) {
        if (!response.hasUpdate(context)) {
            if (isManual) {
                VbeUtil.toastShortMessage(context, R.string.vbe_update_already_update);
            }
            return;
        }

        // The expected size is required because both the cached-file check and the post-download
        // check compare file length against it.
        if (response.target_size <= 0) {
            VbeUtil.toastShortMessage(context, "target_size为空或格式不对，请填写apk文件大小(long类型)。");
            return;
        }
        if (VbeUtil.isNullOrEmpty(response.version)) {
            VbeUtil.toastShortMessage(context, "版本号不存在");
            return;
        } else if (VbeUtil.isNullOrEmpty(response.path)) {
            VbeUtil.toastShortMessage(context, "更新文件不存在");
            return;
        } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            VbeUtil.toastShortMessage(context, "没有文件访问权限，无法下载更新文件");
            return;
        }

        // 更新文件
        filename = response.path_md5 + ".apk";
        // The cache file name comes from the hash of path and version code, so each release gets
        // its own file.
        final File file = new File(getUpdatePath(), filename);
        // A file counts as downloaded only when its length equals the expected size; for example,
        // a 400 KB leftover of a 2 MB APK leaves isExist false and the button downloads again.
        if (file.exists() && file.length() == response.target_size) {
            isExist = true;
        }

        // 提示
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.VbeNewVersion)).append(response.version).append("\n");
        sb.append(context.getString(R.string.VbeUpdateSize)).append(response.format_size).append("\n\n");
        sb.append(context.getString(R.string.VbeUpdateContent)).append("\n").append(response.updateLog);
        if (isExist) {
            sb.append("\n\n").append(context.getString(R.string.vbe_update_download_finish));
        }
        sb.append("\n");

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.VbeUpdateAlert);
        alert.setMessage(sb.toString());
        alert.setNegativeButton(R.string.VbeNotNow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // For a forced update, declining sends the user to the home screen and finishes
                // this activity; for an optional one, the dialog just closes.
                if (response.isForce) {
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    activity.startActivity(home); // 回到系统桌面
                    activity.finish();
                }
            }
        });
        // The same flag picks both the label and the action, so "install" never starts a download.
        alert.setPositiveButton(isExist ? R.string.VbeInstallNow : R.string.VbeUpdateNow,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (isExist) {
                        VbeUtil.installAPK(context, file, context.getApplicationInfo().processName + ".fileprovider");
                    } else {
                        getPermission(response.path, file);
                    }
                }
            });

        // Back presses and outside taps do not dismiss the dialog, so one of the two buttons must
        // be chosen.
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * 安装apk
     */
    private void installApk(File file) {
        Intent manInfoIntent;
        // On Android M and later the intent starts from a write-settings intent, but its action,
        // category and data are all set below.
        if (VbeUtil.isAndroidM()){
            manInfoIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }else {
            manInfoIntent = new Intent();
        }
        manInfoIntent.setAction(Intent.ACTION_VIEW);
        manInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
        manInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String mimeType = VbeUtil.getMimeType(filename);

        //兼容android 7
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context,
                activity.getApplication().getPackageName() + ".fileprovider", file);
            manInfoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            manInfoIntent.setDataAndType(uri, mimeType);
        } else {
            manInfoIntent.setDataAndType(Uri.fromFile(file), mimeType);
        }

        activity.startActivity(manInfoIntent);
    }

    /**
     * The download starts only when every requested storage permission is granted. A partial grant
     * or a denial only shows a toast.
     */
    private void getPermission(final String url, final File file) {
        XXPermissions.with(activity)
                .permission(TargetSDKUtil.Permissions(TargetSDKUtil.WRITE_EXTERNAL_STORAGE,
                        TargetSDKUtil.READ_EXTERNAL_STORAGE))
                .request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permission, boolean all) {
                if (all) {
                    downloadApk(url, file);
                } else {
                    Toast.makeText(activity, "Some permissions were not granted properly", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDenied(List<String> permission, boolean never) {
                // After a permanent denial, the user is taken to the permission settings screen,
                // since the request dialog will no longer appear.
                if (never) {
                    Toast.makeText(activity, "Permanently denied permission, please grant storage permission", Toast.LENGTH_SHORT).show();
                    XXPermissions.startPermissionActivity(activity, permission);
                } else {
                    Toast.makeText(activity, "Failed to get storage permission", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 安装包下载进度处理
     */
    private void downloadApk(final String url, final File file) {
        // The transfer runs on its own thread because network I/O is not allowed on the main
        // thread. Both callbacks therefore run on this background thread.
        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                getNetFile(url, file, new OnUpdateAgent() {
                    @Override
                    public void done() {
                        notifyUtil.cancelAll();
                        // done also runs after a failed transfer, so this length check decides
                        // whether to install. A partial file stays on disk, and the next check
                        // downloads it again.
                        if (file.exists() && file.length() == appVersion.getSize()) {
                            String authority = activity.getApplication().getPackageName() + ".fileprovider";
                            VbeUtil.installAPK(context, file, authority);
                        }
                    }

                    @Override
                    public void onProgress(long downloadLength) {
                        // Example: size 1,000,000 and 230,000 bytes read give p = 23 and bucket 4,
                        // so the text changes only when p crosses a multiple of 5.
                        int p = (int) ((downloadLength * 100) / appVersion.getSize());
                        int mp = p / 5;
                        if (percents != mp) {
                            createNotification(context.getString(R.string.vbe_download_notification_exist) + p + "%");
                            percents = mp;
                        }
                    }
                });
            }
        };
        new Thread(networkTask).start();
    }

    private void createNotification(String msg) {
        notifyUtil.createNotification(context.getString(R.string.vbe_download_notification), msg, null);
        Log.i("update", msg);
    }

    /**
     * 获取升级文件的路径
     */
    private String getUpdatePath() {
        // Uses the app's internal files directory, which needs no storage permission.
        String path = context.getFilesDir().getAbsolutePath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * @param strPath url地址，比如https地址
     * @param file    存放文件的地址
     */
    private void getNetFile(String strPath, File file, OnUpdateAgent onUpdateAgent) {
        long downloadLength = 0;
        InputStream inputStream = null;
        FileOutputStream outFile = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(strPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();
            // Opening the stream truncates any existing file, so each download starts from an
            // empty file.
            outFile = new FileOutputStream(file);
            byte[] tmpByte = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, which ends the loop; the bytes of each chunk are
            // written before the total is reported.
            while ((len = inputStream.read(tmpByte)) > 0) {
                outFile.write(tmpByte, 0, len);
                downloadLength += len;
                onUpdateAgent.onProgress(downloadLength);
            }
            // The streams are closed here on success and again in finally; closing an already
            // closed stream has no effect.
            inputStream.close();
            outFile.close();
        } catch (OutOfMemoryError memoryError) {
            memoryError.printStackTrace();
            ExceptionHandler.log("update", memoryError.toString());
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionHandler.log("update", e.toString());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (outFile != null) {
                    outFile.close();
                }
            } catch (IOException ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            // Calling done in finally clears the notifications and runs the size check on success
            // and failure alike.
            onUpdateAgent.done();
        }
    }
}
