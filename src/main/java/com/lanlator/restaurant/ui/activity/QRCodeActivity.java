/*
 * Shows a single restaurant QR card whose name, address and brand image come from Prefs and the
 * launching intent, with the QR code fetched from the server. onCreate opens the loading dialog
 * before binding views, so the callback of getQRCode can close it on success or error. The share
 * menu item saves a snapshot of the card to the gallery.
 */
package com.lanlator.restaurant.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.ui.dialog.TabQrDialog;
import com.lanlator.restaurant.view.RoundImageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

public class QRCodeActivity extends BaseActivity {
    private LinearLayout qrLayout;
    private RoundImageView ivImgBrand;
    private TextView qrName;
    private TextView qrAddress;
    private ImageView imgQr;
    private TextView qrTips;
    String imgFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        showLoading(R.string.waiting);
        // A literal plus sign separates the restaurant id from the current milliseconds, e.g. id
        // 12 at 1000 ms gives restaurant12+1000.png.
        imgFile = "restaurant" + Prefs.getString("USER_RESTAURANTID", "0") + "+" + System.currentTimeMillis() + ".png";
        enableToolbarTitle(R.string.share_card);
        qrLayout = (LinearLayout) findViewById(R.id.qrLayout);
        ivImgBrand = (RoundImageView) findViewById(R.id.iv_imgBrand);
        qrName = (TextView) findViewById(R.id.qr_name);
        qrAddress = (TextView) findViewById(R.id.qr_address);
        imgQr = (ImageView) findViewById(R.id.imgQr);
        qrTips = (TextView) findViewById(R.id.qr_tips);
        getImageBrand();
        getQRCode();
    }

    private void getImageBrand() {
        qrName.setText(Prefs.getString("USER_RESTAURANTNAME", ""));
        qrAddress.setText(getIntent().getStringExtra("address"));
        Glide.with(this) //图标
                .load(Config.hasHttp(Prefs.getString("USER_IMGBRAND", "")) )
                .placeholder(R.drawable.icon_touxiang).error(R.drawable.icon_touxiang)
                .into(ivImgBrand);
    }

    /**
     * Uses the order QR endpoint with restaurantId as the key. A response without base64QRcode
     * shows a failure toast, and a bitmap that fails to decode leaves the image view as it was.
     */
    private void getQRCode() {
        new VbeApi()
                .getApi("restaurant/order/qrcode")
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        if (data != null) {
                            Log.i("data", data.toString());
                            JsonObject object = data.getAsJsonObject();
                            if (object.has("base64QRcode")) {
                                Bitmap bitmap = VbeUtil.base64ToBitmap(object.get("base64QRcode").getAsString());
                                if (bitmap != null) {
                                    imgQr.setImageBitmap(bitmap);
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
     * Adds the share menu, whose menu_share_card item is handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item copies qrLayout's drawing cache into its own bitmap before the cache is
        // turned off, then saves it through TabQrDialog.saveToSystemGallery; every item, this one
        // included, is then passed on to the superclass.
        if (item.getItemId() == R.id.menu_share_card) {
            qrLayout.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(qrLayout.getDrawingCache());
            if (bitmap != null) {
                TabQrDialog.saveToSystemGallery(this, bitmap);
            } else {
                showToast(getString(R.string.save_failed));
            }
            qrLayout.setDrawingCacheEnabled(false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
