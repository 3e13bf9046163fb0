/*
 * Shows a dialog for one table, with a label built from a type name, the table number and the
 * capacity, and a QR code for that table's ordering URL. onCreate fills the label, then builds the
 * QR bitmap on a worker thread, passing the head image with the URL to ToCodeUtil.createCode, and
 * posts the result to the UI thread. The save button snapshots the save layout and passes it to
 * saveToSystemGallery. That method uses a MediaStore insert on Android 10 and above and a direct
 * file write below it.
 */
package com.lanlator.restaurant.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.AddTabBean;
import com.lanlator.restaurant.util.ToCodeUtil;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TabQrDialog extends Dialog {
    /**
     * Held as an Activity rather than a Context because the worker thread in onCreate needs
     * runOnUiThread to post the QR bitmap.
     */
    Activity context;
    Button btn_qr_save;
    RelativeLayout rl_tab_save;
    ImageView iv_back, tab_imgQr;
    TextView tv_tab_name;
    /**
     * Serves as the prefix of the label and as the tableTypeName value in the QR URL; it stays ""
     * unless the four-argument constructor sets it.
     */
    String name = "";
    AddTabBean.ItemTab itemTab;

    public TabQrDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public TabQrDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Only this constructor sets itemTab, which onCreate dereferences, so the dialog must be built
     * with it.
     */
    public TabQrDialog(Activity context, int theme, AddTabBean.ItemTab itemTab1, String na) {
        super(context, theme);
        this.context = context;
        itemTab = itemTab1;
        name = na;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.dialog_tab_qr);

        rl_tab_save = (RelativeLayout) findViewById(R.id.rl_tab_save);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_tab_name = (TextView) findViewById(R.id.tv_tab_name);
        tab_imgQr = (ImageView) findViewById(R.id.tab_imgQr);
        btn_qr_save = (Button) findViewById(R.id.btn_qr_save);

        // With no capacity the label is the name plus the table number; otherwise name "Hall",
        // table "5" and capacity "4" give "Hall5-4".
        if (TextUtils.isEmpty(itemTab.getMaxCapacity())) {
            tv_tab_name.setText(name + itemTab.getTableNumber());
        } else {
            tv_tab_name.setText(name + itemTab.getTableNumber() + "-" + itemTab.getMaxCapacity());
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Read on the UI thread and captured by the worker below; an empty value makes the worker
        // use the bundled drawable instead.
        String head = Prefs.getString("USER_HEADURL", "");
        // Fetching the head image through netPicToBmp and building the code both run off the main
        // thread. Only setImageBitmap is posted back, because views may only be touched on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap qrBitmap;
                Bitmap headBit;
                if (VbeUtil.isNullOrEmpty(head)) {
                    headBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_touxiang);
                } else {
                    String head1 = Config.hasHttp(head);
                    headBit = ToCodeUtil.netPicToBmp(head1);
                }
                // When no domain preference is stored, this falls back to the server URL plus a
                // fixed suffix.
                String inRestaurantDomain = Prefs.getString("inRestaurantDomain", Config.getServerUrl() + "tastetech");
                // The query carries the restaurant id from prefs, the table number and the type
                // name, appended as they stand.
                String text = inRestaurantDomain + "/#/pages/main/orderDish?restaurantId=" + Prefs.getString("USER_RESTAURANTID", "") + "&tableNum=" + itemTab.getTableNumber() + "&tableTypeName=" + name;

                qrBitmap = ToCodeUtil.createCode(text, headBit);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tab_imgQr.setImageBitmap(qrBitmap);
                    }
                });
            }
        }).start();


        btn_qr_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQr();
            }
        });


    }

    private void saveQr() {
        Bitmap mBitmap;
        // With the drawing cache on, getDrawingCache renders the whole save layout, label and QR
        // together, into one bitmap. The cache is switched off again at the end so it is released.
        rl_tab_save.setDrawingCacheEnabled(true);
        mBitmap = Bitmap.createBitmap(rl_tab_save.getDrawingCache());
        if (null != mBitmap) {
            boolean saved = saveToSystemGallery(context, mBitmap);
            // The toast text follows the boolean returned by saveToSystemGallery.
            Toast.makeText(context, context.getString(saved ? R.string.save_success : R.string.save_failed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
        }
        rl_tab_save.setDrawingCacheEnabled(false);
    }


    /**
     * 首先保存图片
     * 注:android10以上保存到相册的文件的一些操作(移动,删除,更名)是受限制的
     *
     * @param context 上下文
     * @param bitmap  图片
     * @return false when the MediaStore save of Android 10 and above fails
     */
    public static boolean saveToSystemGallery(Context context, Bitmap bitmap) {
        // Android 10 及以上通过 MediaStore 保存
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the shared Pictures folder cannot be written by file path under
            // scoped storage, so the MediaStore insert is used.
            return saveImageToGallery11(context, bitmap);
        } else {
            String savePath;
            File filePath;
            // The target is the Pictures directory at the root of external storage; mkdir creates
            // only this last level.
            savePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES;
            filePath = new File(savePath);
            if (!filePath.exists()) {
                filePath.mkdir();
            }
            // The millisecond timestamp keeps file names apart between saves, e.g. millis 1234
            // gives IMG_1234.jpg.
            String name = "IMG_" + System.currentTimeMillis() + ".jpg";
            File imgFile = new File(filePath, name);
            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(imgFile);
                try {
                    // Quality 100 is the highest JPEG setting; the finally block closes the stream
                    // even if compress or flush throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // insertImage adds a gallery entry built from the written file's path, with name
                // as its title.
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        imgFile.getAbsolutePath(), name, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The scanner broadcast asks the media scanner to index the new file so that gallery
            // apps list it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imgFile)));
            // On this branch the result is true once these steps have run; caught exceptions are
            // printed, not returned.
            return true;
        }
    }

    /**
     * Inserts a pending MediaStore row, streams a PNG into it, then publishes it by clearing the
     * pending flag and the expiry. It needs API 29 for RELATIVE_PATH and IS_PENDING, which the
     * caller's version check ensures.
     */
    public static boolean saveImageToGallery11(Context context, Bitmap bmp) {
        // 获取时间
        long timeStamp = System.currentTimeMillis();
        // 设置文件名
        String sdf = String.format("winetalk_%s.png", new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(timeStamp)));

        ContentValues values = new ContentValues();
        // Puts the file in a subfolder of the shared Pictures collection.
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "winetalk");
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, sdf);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        // MediaStore dates are in seconds, so milliseconds are divided by 1000; for example, 5,999
        // ms becomes 5.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, timeStamp / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, timeStamp / 1000);
        // The expiry is set one day (86,400 s) later, so a row that is never published can be
        // removed by the system.
        values.put(MediaStore.Images.ImageColumns.DATE_EXPIRES, (timeStamp + DateUtils.DAY_IN_MILLIS) / 1000);
        // IS_PENDING 1 hides the row from other apps while its bytes are being written.
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        // insert returns the content URI that the write, the update and the delete below all use.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        try {
            // First, write the actual data for our screenshot
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // try-with-resources closes the stream on every exit, including this early false
                // return when compress fails.
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return false;
                }
            }

            // Everything went well above, publish it!
            values.clear();
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            // Clearing the expiry together with the pending flag makes the published image
            // permanent.
            values.putNull(MediaStore.Images.ImageColumns.DATE_EXPIRES);
            resolver.update(uri, values, null, null);
        } catch (IOException e) {
            // Don't leave an orphan entry in the MediaStore
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // delete(Uri, Bundle) exists only from API 30, hence the guard; on Android 10 the
                // pending row is left for its expiry to remove.
                resolver.delete(uri, null);
            }
            return false;
        }
        return true;
    }

}
