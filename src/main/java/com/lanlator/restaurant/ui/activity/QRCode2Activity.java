/*
 * Builds two shareable restaurant cards, a compact QR card and a larger poster, from stored Prefs
 * data and the launching intent's address, and lets the user save the poster to the gallery or
 * share it. onCreate picks the layout by language, binds both sets of views, loads the cached
 * RestaurantInfo and fills the static texts through getImageBrand. Promotion rows depend on
 * measured widths, so they are set in onWindowFocusChanged, which also opens a loading dialog and
 * starts getQRCode. Its callback puts the decoded QR bitmap into both cards and closes the dialog.
 * Saving and sharing snapshot a layout through its drawing cache.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.lanlator.restaurant.richfile.handle.Utils;
import com.lanlator.restaurant.ui.dialog.TabQrDialog;
import com.lanlator.restaurant.util.MyLog;
import com.lanlator.restaurant.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class QRCode2Activity extends BaseActivity {
    /**
     * Views of the compact share card, rooted at qrLayout.
     */
    private LinearLayout qrLayout;
    private RoundImageView ivImgBrand;
    private TextView qrName;
    private TextView qrAddress;
    private ImageView imgQr;
    private LinearLayout llAllActiv;
    private TextView hbYhOne;
    private TextView hbYhTwo;
    private LinearLayout llQrIn;
    private TextView hbTvActiv;

    /**
     * Views of the poster, rooted at hbQrLayout; the save and share buttons act on this layout.
     */
    private LinearLayout hbQrLayout;
    private ImageView hbIvImgBrand;
    private TextView hbQrName;
    private TextView hbQrAddress;
    private TextView hbTvStars;
    private TextView hbTvCalendar;
    private TextView hbTvClock;
    private ImageView hbImgQr;
    private TextView hbTvActivTwo;
    private Button btnQrSave;
    private Button btnQrShare;


    String imgFile;
    RestaurantInfo restaurantInfo;

    /**
     * isStart lets onWindowFocusChanged run its setup only once; iszn records whether the Chinese
     * layout was chosen and decides how the poster's promotion label is picked.
     */
    boolean isStart = true;
    boolean iszn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Config.isZh chooses between the Chinese layout and the other one; both are expected to
        // hold every view id looked up below.
        if (Config.isZh(this)) {
            iszn = true;
            setContentView(R.layout.activity_qrcode2);
        } else {
            iszn = false;
            setContentView(R.layout.activity_qrcode_vn);
        }

        //分享图片
        qrLayout = (LinearLayout) findViewById(R.id.qrLayout);
        ivImgBrand = (RoundImageView) findViewById(R.id.iv_imgBrand);
        qrName = (TextView) findViewById(R.id.qr_name);
        qrAddress = (TextView) findViewById(R.id.qr_address);
        imgQr = (ImageView) findViewById(R.id.imgQr);

        //海报图片
        hbQrLayout = (LinearLayout) findViewById(R.id.hb_qrLayout);
        llQrIn = (LinearLayout) findViewById(R.id.ll_qr_in);
        hbIvImgBrand = (ImageView) findViewById(R.id.hb_iv_imgBrand);
        hbQrName = (TextView) findViewById(R.id.hb_qr_name);
        hbQrAddress = (TextView) findViewById(R.id.hb_qr_address);
        hbTvStars = (TextView) findViewById(R.id.hb_tv_stars);
        hbTvCalendar = (TextView) findViewById(R.id.hb_tv_calendar);
        hbTvClock = (TextView) findViewById(R.id.hb_tv_clock);
        llAllActiv = (LinearLayout) findViewById(R.id.ll_all_activ);
        hbYhOne = (TextView) findViewById(R.id.hb_yh_one);
        hbYhTwo = (TextView) findViewById(R.id.hb_yh_two);
        hbTvActiv = (TextView) findViewById(R.id.hb_tv_activ);
        hbTvActivTwo = (TextView) findViewById(R.id.hb_tv_activ_two);
        hbImgQr = (ImageView) findViewById(R.id.hb_imgQr);
        btnQrSave = (Button) findViewById(R.id.btn_qr_save);
        btnQrShare = (Button) findViewById(R.id.btn_qr_share);

        // When no cached info is stored, the default is the JSON of a new RestaurantInfo, so Gson
        // still returns an object and the later getters run on it rather than on null.
        restaurantInfo = new Gson().fromJson(Prefs.getString("USER_RestaurantInfo", new Gson().toJson(new RestaurantInfo())), RestaurantInfo.class);


        // SET_LANGUAGE picks the card background: 1, 4, 5 and 6 mean not simplified Chinese, 2 and
        // 3 mean simplified Chinese, and 0 or any other value falls back to the system locale.
        int lag = Prefs.getInt("SET_LANGUAGE", 0);

        Boolean isCurrLanguageSimpleChinese = true;

        switch (lag) {
            case 1:
            case 4:
            case 5:
            case 6:
                isCurrLanguageSimpleChinese = false;
                break;

            case 2:
            case 3:
                isCurrLanguageSimpleChinese = true;
                break;

            default:
                // 未设置语言时按系统语言判断
                Locale currentAppLocale;
                // From API 24 the configuration holds a locale list whose first entry is the
                // preferred one; older versions expose a single locale field.
                if (Build.VERSION.SDK_INT >= 24) {
                    currentAppLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
                } else {
                    currentAppLocale = Resources.getSystem().getConfiguration().locale;
                }

                // Only a locale whose string contains zh_CN counts as simplified Chinese, so zh_TW
                // or a bare zh gets the English background.
                isCurrLanguageSimpleChinese = currentAppLocale.toString().contains("zh_CN");
                break;
        }

        if (isCurrLanguageSimpleChinese) {
            qrLayout.setBackgroundResource(R.drawable.qr_model);
        } else {
            qrLayout.setBackgroundResource(R.drawable.qr_model_english);
        }

        // The name joins the restaurant id and the current milliseconds with no separator, e.g. id
        // 12 at 1000 ms gives IMG_121000.jpg.
        imgFile = "IMG_" + Prefs.getString("USER_RESTAURANTID", "0") + System.currentTimeMillis() + ".jpg";
        enableToolbarTitle(R.string.share_card);
        getImageBrand();
    }

    /**
     * Fills the texts and brand images that need no measuring and wires the save and share buttons
     * to the poster layout.
     */
    private void getImageBrand() {
        qrName.setText(Prefs.getString("USER_RESTAURANTNAME", ""));
        hbQrName.setText(Prefs.getString("USER_RESTAURANTNAME", ""));
        qrAddress.setText(getIntent().getStringExtra("address"));
        hbQrAddress.setText(getIntent().getStringExtra("address"));
        btnQrSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBitmaphb();
            }
        });
        btnQrShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBitmaphb();
            }
        });
        // Both brand images load the same stored URL through Config.hasHttp, with the default
        // avatar shown while loading and on failure.
        Glide.with(this) //图标
                .load(Config.hasHttp(Prefs.getString("USER_IMGBRAND", "")) )
                .placeholder(R.drawable.icon_touxiang).error(R.drawable.icon_touxiang)
                .into(ivImgBrand);
        Glide.with(this) //图标
                .load(Config.hasHttp(Prefs.getString("USER_IMGBRAND", "")) )
                .placeholder(R.drawable.icon_touxiang).error(R.drawable.icon_touxiang)
                .into(hbIvImgBrand);

        // Rating, monthly sales and expected delivery time come from the cached RestaurantInfo;
        // the delivery time is put into the tto_send_time format string.
        hbTvStars.setText(restaurantInfo.getRating());
        hbTvCalendar.setText(getString(R.string.tto_month_send) + restaurantInfo.getMonthSaleNumber());
        hbTvClock.setText(String.format(getString(R.string.tto_send_time), restaurantInfo.getDeliveryTimeExpect()));

    }

    /**
     * Requests this restaurant's QR code with type restaurant and the stored token; the
     * base64QRcode field is decoded into one bitmap that both cards share.
     */
    private void getQRCode() {
        new VbeApi()
                .getApi("restaurant/h5/qrcode")
                .params("id", Prefs.getString("USER_RESTAURANTID", ""))
                .params("type", "restaurant")
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        // A null payload closes the loading dialog without a toast, and a missing
                        // field shows a failure toast; on every path the dialog opened in
                        // onWindowFocusChanged is dismissed.
                        if (data != null) {
                            Log.i("data", data.toString());
                            JsonObject object = data.getAsJsonObject();
                            if (object.has("base64QRcode")) {
                                Bitmap bitmap = VbeUtil.base64ToBitmap(object.get("base64QRcode").getAsString());
                                if (bitmap != null) {
                                    imgQr.setImageBitmap(bitmap);
                                    hbImgQr.setImageBitmap(bitmap);
                                }
                            } else {
                                showToast("获取二维码失败");
                            }
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onError(String error) {
                        showToast(error);
                        dismissLoading();
                    }
                });
    }

    /**
     * Copies the drawing cache into a new bitmap before the cache is disabled, because disabling
     * it destroys the cached bitmap.
     */
    public void saveBitmap() {
        qrLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(qrLayout.getDrawingCache());
        if (bitmap != null) {
            showToast(getString(saveToSystemGallery(this, bitmap) ? R.string.save_success : R.string.save_failed));
        } else {
            showToast(getString(R.string.save_failed));
        }
        qrLayout.setDrawingCacheEnabled(false);
    }

    public void shareBitmap() {
        shareLayout(qrLayout);
    }

    /** Shares a picture of the layout, through the system's share chooser. */
    private void shareLayout(View layout) {
        layout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());
        if (bitmap != null) {
            // insertImage writes the bitmap into the media store with no title or description and
            // returns its content URI as a string, which becomes the stream handed to the chooser.
            Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),bitmap, null,null));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent,"分享到"));
        }
        layout.setDrawingCacheEnabled(false);
    }

    /**
     * 保存图片到系统图库
     *
     * @param context
     * @param image
     * @return false when the MediaStore save of Android 10 and above fails
     */
    public static boolean saveToSystemGallery(Context context, Bitmap image) {

        // From Android 10 the save is done by TabQrDialog.saveImageToGallery11, and its result is
        // returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//android 10.0及以上系统
            return TabQrDialog.saveImageToGallery11(context,image);

        }else {//当前系统是安卓9.0及以下
            // On older versions the image goes into the Pictures folder of external storage,
            // created if missing, as a full-quality JPEG named IMG_ plus the current milliseconds.
            File appDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            String fileName = "IMG_"+ System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // The written file is also added to the media store, and the scan broadcast asks
                // the media scanner to index it so the gallery lists it.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        }



    }

    // 需要重写下面方法获取高度和宽度
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain after either card has a non-zero width, because
        // getWidth returns 0 before the first layout pass and the width checks below need real
        // sizes.
        if (hasFocus && isStart && (qrLayout.getWidth() > 0 ||hbQrLayout.getWidth() > 0)) {
            isStart = false;
            showLoading(R.string.waiting);

            // A missing promotion or an empty content list hides the whole promotion block;
            // otherwise the first promotion name fills hbYhOne.
            if (restaurantInfo.getPromotion() == null ||
                    restaurantInfo.getPromotion().getContent() == null ||
                    restaurantInfo.getPromotion().getContent().size()<= 0){
                llAllActiv.setVisibility(View.GONE);
            }else {
                llAllActiv.setVisibility(View.VISIBLE);
                hbYhOne.setText(restaurantInfo.getPromotion().getContent().get(0).getName());

                if (restaurantInfo.getPromotion().getContent().size()> 1){
                    hbYhTwo.setVisibility(View.VISIBLE);
                    hbYhTwo.setText(restaurantInfo.getPromotion().getContent().get(1).getName());

                    // The second promotion stays visible only when the first is at most half as
                    // wide as llQrIn; with llQrIn at 800 px, a first name 401 px wide hides the
                    // second.
                    if (hbYhOne.getWidth() > llQrIn.getWidth()/2){
                        hbYhTwo.setVisibility(View.GONE);
                    }else {
                        hbYhTwo.setVisibility(View.VISIBLE);
                    }


                }else {
                    hbYhTwo.setVisibility(View.GONE);
                }
                // With the Chinese layout, the two names' widths are compared in integer math with
                // two thirds of llQrIn less Utils.dip2px(this, 30). With llQrIn at 900 and an
                // offset of 90 the limit is 810*2/3 = 540, so names of 300 and 260 px (560) switch
                // to hbTvActivTwo. Other layouts always use hbTvActiv.
                if (iszn) {
                    MyLog.ii("长度1=" + hbYhOne.getWidth());
                    MyLog.ii("长度2=" + hbYhTwo.getWidth());
                    MyLog.ii("长度3=" + (llQrIn.getWidth() - Utils.dip2px(this, 30)) * 2 / 3);

                    if (hbYhOne.getWidth() + hbYhTwo.getWidth() >(llQrIn.getWidth() - Utils.dip2px(this, 30)) * 2 / 3) {
                        hbTvActiv.setVisibility(View.GONE);
                        hbTvActivTwo.setVisibility(View.VISIBLE);
                    } else {
                        hbTvActiv.setVisibility(View.VISIBLE);
                        hbTvActivTwo.setVisibility(View.GONE);
                    }
                }else {
                    hbTvActiv.setVisibility(View.VISIBLE);
                    hbTvActivTwo.setVisibility(View.GONE);
                }
            }
            // The QR request starts only after the loading dialog is shown, so its callback always
            // has a dialog to dismiss.
            getQRCode();



        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Snapshots the poster rather than the compact card, in the same way as saveBitmap, and
     * reports the gallery result by toast.
     */
    public void saveBitmaphb() {
        hbQrLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(hbQrLayout.getDrawingCache());
        if (bitmap != null) {
            showToast(getString(saveToSystemGallery(this, bitmap) ? R.string.save_success : R.string.save_failed));
        } else {
            showToast(getString(R.string.save_failed));
        }
        hbQrLayout.setDrawingCacheEnabled(false);
    }

    /**
     * Shares a snapshot of the poster, not the compact card.
     */
    public void shareBitmaphb() {
        shareLayout(hbQrLayout);
    }
}
