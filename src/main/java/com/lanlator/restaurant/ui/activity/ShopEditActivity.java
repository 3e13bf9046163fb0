/*
 * Lets a merchant edit their restaurant profile. On creation it fetches the restaurant record from
 * the server, fills the form, and caches the record as JSON in prefs. Tapping the avatar asks for
 * camera and storage permissions, picks an image, compresses it and uploads it; the returned
 * server path is only written onto restaurantInfo. Business hours are edited on BusinessActivity
 * through the static Config.tmpRestaurantInfo, and the isSelectTime flag tells onResume to take
 * that object back. Saving copies the form into restaurantInfo, validates it, posts it as JSON,
 * then broadcasts RefreshDianPuInfoEvent and closes.
 */
package com.lanlator.restaurant.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.lanlator.restaurant.event.RefreshDianPuInfoEvent;
import com.lanlator.restaurant.util.ImagePickerHelper;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.CropImage;
import com.vbes.util.NetUtil;
import com.vbes.util.UriUtils;
import com.vbes.util.VbeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ShopEditActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_CHOOSE = 1;
    private RelativeLayout viewTouxiang;
    private ImageView ivTouxiang;
    private EditText etShopName, etShopDescribe, etShopAddress, etShopPhone, etShopMinorder;
    private EditText etShopNameEn, etShopDescribeEn;
    private TextView tvStartprice;
    private Button tvSave;
    /**
     * Server record this form edits; stays null until getShopInfo succeeds, and the save and
     * business-time actions do nothing while it is null.
     */
    private RestaurantInfo restaurantInfo;
    private RelativeLayout rvBusinessTime;
    private TextView tvBusinessTime;
    /**
     * Built without a server URL in onCreate; used for the image upload and for JSON serialization
     * in saveInfo, while the fetch and update requests build their own VbeApi with
     * Config.getServerUrl().
     */
    private VbeApi api;
    private String[] array_week;
    /**
     * Set just before BusinessActivity opens, so onResume refreshes the business-time row only on
     * return from that screen.
     */
    private boolean isSelectTime = false;
    /**
     * Shared picker helper; it must be given this activity's launcher in onCreate before
     * chooseImage can be used.
     */
    ImagePickerHelper instance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_edit);
        enableToolbarTitle(R.string.activity_res_setting);
        api = new VbeApi();
        array_week = getResources().getStringArray(R.array.business_week);
        initView();
        // Appends the configured currency in full-width brackets to the minimum-order label, so
        // the user knows which unit the amount is in.
        tvStartprice.setText(getString(R.string.restaurant_minorder)+"（"+Config.currency+"）");
        instance = ImagePickerHelper.getInstance();
        instance.setSinglePhotoPickerLauncher(this);
    }

    private void initView() {
        viewTouxiang = findViewById(R.id.view_touxiang);
        ivTouxiang = findViewById(R.id.iv_touxiang);
        etShopName = findViewById(R.id.et_shop_name);
        etShopNameEn = findViewById(R.id.et_shop_name_en);
        etShopDescribe = findViewById(R.id.et_shop_describe);
        etShopDescribeEn = findViewById(R.id.et_shop_describe_en);
        etShopAddress = findViewById(R.id.et_shop_address);
        etShopPhone = findViewById(R.id.et_shop_phone);
        rvBusinessTime = findViewById(R.id.rv_business_time);
        tvBusinessTime = findViewById(R.id.tv_business_time);
        tvStartprice = findViewById(R.id.tv_startprice);
        etShopMinorder = findViewById(R.id.et_shop_minorder);
        tvSave = findViewById(R.id.tv_save);
        viewTouxiang.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        rvBusinessTime.setOnClickListener(this);
        // The fetch starts as soon as the views are bound, because every callback below writes
        // into these fields.
        getShopInfo();
    }

    /**
     * Loads the restaurant whose id is stored in prefs under USER_RESTAURANTID, using an empty id
     * if none is saved, and fills the form. Offline it only shows a toast, which leaves
     * restaurantInfo null.
     */
    private void getShopInfo() {
        if (NetUtil.isConnected()) {
            // This local api shadows the field so the request goes to Config.getServerUrl().
            VbeApi api = new VbeApi(Config.getServerUrl());
            api.getApi("decrestaurant/api/merchant/restaurant/info")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement response) {
                            // An exception while parsing or binding is only printed, so the form
                            // stays partly or fully empty with no message to the user.
                            try {
                                restaurantInfo = api.json2Bean(response, RestaurantInfo.class);
                                Gson gson = new Gson();
                                String json = gson.toJson(restaurantInfo);
                                // Caches the fetched record as JSON so other screens can read it
                                // from prefs.
                                Prefs.putString("USER_RestaurantInfo", json);
                                etShopName.setText(restaurantInfo.getRestaurantName());
                                etShopDescribe.setText(restaurantInfo.getRestaurantDesc());
                                etShopAddress.setText(restaurantInfo.getAddress());
                                etShopPhone.setText(restaurantInfo.getContactNoNew());
                                etShopMinorder.setText(restaurantInfo.getminOrderAmount());
                                etShopNameEn.setText(restaurantInfo.getRestaurantNameEn());
                                etShopDescribeEn.setText(restaurantInfo.getRestaurantDescEn());
                                // Config.hasHttp is applied to the stored brand image path before
                                // Glide loads it into the avatar view.
                                Glide.with(ShopEditActivity.this).load(Config.hasHttp(restaurantInfo.getImgBrand())).into(ivTouxiang);
                                // Runs after restaurantInfo is assigned, since showBusy reads its
                                // business-time text.
                                showBusy();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            showToast("服务器异常");
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_touxiang) {
            getPermission();
        } else if (v.getId() == R.id.tv_save) {
            saveInfo();
        } else if (v.getId() == R.id.rv_business_time) {
            // BusinessActivity needs the loaded record, so the tap is ignored until the fetch has
            // finished.
            if (restaurantInfo == null) {
                return;
            }
            isSelectTime = true;
            // Passes the record through a static field rather than the intent; onResume reads it
            // back from there.
            Config.tmpRestaurantInfo = restaurantInfo;
            Intent intent = new Intent(this, BusinessActivity.class);
            intent.putExtra("businessTimeDesc", restaurantInfo.getBusinessTimeDesc());
            VbeUtil.startActivityOptions(this, intent);
        }
    }

    /**
     * 请求存储和相机权限，全部授权后选择头像图片
     */
    private void getPermission() {
            // The picker opens only when every requested permission is granted; a partial grant
            // just shows a toast.
            XXPermissions.with(this)
                    .permission(TargetSDKUtil.Permissions(TargetSDKUtil.WRITE_EXTERNAL_STORAGE,
                            TargetSDKUtil.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA))
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                            if (allGranted) {
                                instance.chooseImage(ShopEditActivity.this, new ImagePickerHelper.ImagePickerCallback() {
                                    @Override
                                    public void onImagesSelected(List<Uri> uris) {
                                        // Only the first selected URI is used. It is previewed
                                        // right away, then resolved to a file path for
                                        // compression.
                                        if (uris.size() > 0) {
                                            Uri mUri = uris.get(0);
                                            Glide.with(ShopEditActivity.this).load(mUri).into(ivTouxiang);
                                            String imagePath = UriUtils.getFileRealPath(ShopEditActivity.this,mUri);
                                            yasuoPhoto(imagePath);
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(ShopEditActivity.this,"Some permissions were not granted properly",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                            // When the user chose not to be asked again, the permission settings
                            // page is opened for the denied permissions.
                            if(doNotAskAgain){
                                Toast.makeText(ShopEditActivity.this,"Permanently denied permission,please grant camera and storage permissions",Toast.LENGTH_SHORT).show();
                                XXPermissions.startPermissionActivity(ShopEditActivity.this,permissions);

                            }else {
                                Toast.makeText(ShopEditActivity.this,"Failed to get camera and storage permission",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the first path in the select_result list when request code 1 returns RESULT_OK.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            //REQUEST_CODE_CHOOSE图库相关回调处理
            List<String> stringArrayListExtra = data.getStringArrayListExtra("select_result");
            if (stringArrayListExtra.size()>0) {
                String upPhotoPath = stringArrayListExtra.get(0);
                Glide.with(this).load(upPhotoPath).into(ivTouxiang);
            }
        }

        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Glide.with(this).load(resultUri.toString()).into(ivTouxiang);
                String imagePath = UriUtils.getFileRealPath(this,resultUri);
            } else if (resultCode == 204) {
                Exception error = result.getError();
            }
        }
    }

    /**
     * Compresses the picked image with Luban into the folder from getPath, then uploads the
     * result. Files of 100 KB or less, GIFs and empty paths skip compression. If compression
     * fails, the original file is uploaded instead, so the user still gets an upload attempt.
     */
    private void yasuoPhoto(String photopath) {
        Luban.with(this)
                .load(photopath)                                   // 传入要压缩的图片
                .ignoreBy(100)                                  // 忽略不压缩图片的大小
                .setTargetDir(getPath())                        // 设置压缩后文件存储位置
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })     //设置压缩过滤器
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        String path1 = file.getPath();
                        upPhotoNet(path1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        upPhotoNet(photopath);
                    }
                }).launch();    //启动压缩
    }

    private String getPath() {
        // Uses the app-specific external Documents directory, which needs no storage permission.
        // Example: <external files dir>/Documents/LanlaTor/rmp/.
        String path = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/LanlaTor/rmp/";
        File file = new File(path);
        // The mkdirs result is ignored, so an existing folder is fine.
        file.mkdirs();
        return path;
    }

    /**
     * Uploads one file as the multipart field "file", tagged with the restaurant id from prefs.
     * Success needs a JSON body whose code is "1" and whose data.filePath is present; that path
     * goes into restaurantInfo.imgBrand. The server record changes only when saveInfo sends the
     * update.
     */
    private void upPhotoNet(String path) {
        if (NetUtil.isConnected()) {
            ArrayList<File> files = new ArrayList<>();
            files.add(new File(path));
            api.postApi("restaurant/brand/img/upload")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .fileParams("file", files)
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement response) {
                            try {
                                // The response arrives as a JSON string and is parsed again here.
                                // A parse failure or a missing field falls into the catch below
                                // and shows the upload-failed toast.
                                JsonObject jo = api.string2Json(response.getAsString());
                                if (jo == null || !jo.has("code") || !jo.get("code").getAsString().equals("1")) {
                                    showToast(getString(R.string.upload_failed));
                                } else {
                                    // Example: {"code":"1","data":{"filePath":"p"}} stores p. If
                                    // data is absent, a server errorMessage is shown when there is
                                    // one, otherwise the generic failure toast.
                                    if (jo.has("data")) {//数据 data
                                        JsonObject joData = jo.get("data").getAsJsonObject();
                                        if (joData != null && joData.has("filePath")) {
                                            String filePath = joData.get("filePath").getAsString();
                                            restaurantInfo.setImgBrand(filePath);
                                            showToast(getString(R.string.upload_success));
                                        } else {
                                            showToast(getString(R.string.upload_failed));
                                        }
                                    } else if (jo.has("errorMessage")) {
                                        showToast(jo.get("errorMessage").getAsString());
                                    } else {
                                        showToast(getString(R.string.upload_failed));
                                    }
                                }
                            } catch (Exception e) {
                                showToast(getString(R.string.upload_failed));
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            showToast(getString(R.string.upload_failed));
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }

    }

    /**
     * Copies the form into restaurantInfo before validating, so an early return leaves the edited
     * values on the object. Name and description are valid if either language is filled, and the
     * empty one is then copied from the other. Address, contact number and at least one business
     * time are required.
     */
    private void saveInfo() {
        if (restaurantInfo == null) {
            return;
        }
        restaurantInfo.setRestaurantName(etShopName.getText().toString().trim());
        restaurantInfo.setRestaurantNameEn(etShopNameEn.getText().toString().trim());
        restaurantInfo.setRestaurantDesc(etShopDescribe.getText().toString().trim());
        restaurantInfo.setRestaurantDescEn(etShopDescribeEn.getText().toString().trim());
        restaurantInfo.setAddress(etShopAddress.getText().toString().trim());
        // The same phone text fills both contact fields; validation below checks only
        // ContactNoNew.
        restaurantInfo.setContactNo(etShopPhone.getText().toString());
        restaurantInfo.setContactNoNew(etShopPhone.getText().toString());
        String min0rder = etShopMinorder.getText().toString();
        // A blank minimum order is sent as "0", e.g. "" becomes "0".
        if (VbeUtil.isNullOrEmpty(min0rder)) {
            min0rder = "0";
        }
        restaurantInfo.setminOrderAmount(min0rder);
        if (VbeUtil.isNullOrEmpty(restaurantInfo.getRestaurantName()) &&
                VbeUtil.isNullOrEmpty(restaurantInfo.getRestaurantNameEn())) {
            showToast(getString(R.string.input_restaurant_name));
            return;
        }
        // Example: name "" and English name "Pizza House" passes the check above, and the name
        // becomes "Pizza House". The description fallback below works the same way.
        if (VbeUtil.isNullOrEmpty(restaurantInfo.getRestaurantName())) {
            restaurantInfo.setRestaurantName(etShopNameEn.getText().toString().trim());
        }
        if (VbeUtil.isNullOrEmpty(restaurantInfo.getRestaurantNameEn())) {
            restaurantInfo.setRestaurantNameEn(etShopName.getText().toString().trim());
        }
        if (VbeUtil.isNullOrEmpty(restaurantInfo.getRestaurantDesc()) &&
                VbeUtil.isNullOrEmpty(restaurantInfo.getRestaurantDescEn())) {
            showToast(getString(R.string.input_restaurant_desc));
            return;
        }
        if (VbeUtil.isNullOrEmpty(restaurantInfo.getRestaurantDesc())) {
            restaurantInfo.setRestaurantDesc(etShopDescribeEn.getText().toString().trim());
        }
        if (VbeUtil.isNullOrEmpty(restaurantInfo.getRestaurantDescEn())) {
            restaurantInfo.setRestaurantDescEn(etShopDescribe.getText().toString().trim());
        }

        if (VbeUtil.isNullOrEmpty(restaurantInfo.getAddress())) {
            showToast(getString(R.string.input_restaurant_address));
            return;
        }

        if (VbeUtil.isNullOrEmpty(restaurantInfo.getContactNoNew())) {
            showToast(getString(R.string.input_restaurant_contact));
            return;
        }
        // Business times are set only by the BusinessActivity round trip, so this blocks saving
        // until hours exist.
        if (restaurantInfo.getBusinessTimes() == null || restaurantInfo.getBusinessTimes().size() == 0) {
            showToast(getString(R.string.input_restaurant_business));
            return;
        }
        if (NetUtil.isConnected()) {
            showLoading(R.string.waiting);
            VbeApi api = new VbeApi(Config.getServerUrl());
            api.postApi("decrestaurant/api/merchant/restaurant/update")
                    .upJson(this.api.toJson(restaurantInfo, new TypeToken<RestaurantInfo>() {
                    }.getType()))
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement response) {
                            dismissLoading();
                            // Other screens listening for RefreshDianPuInfoEvent can reload before
                            // this screen closes.
                            EventBus.getDefault().post(new RefreshDianPuInfoEvent());
                            showToast(getString(R.string.edit_success));
                            finish();
                        }

                        @Override
                        public void onError(String msg) {
                            dismissLoading();
                            showToast(getString(R.string.edit_failed));
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Shows the business-time summary, or the "click to set" prompt when it is empty.
     * restaurantInfo must be non-null.
     */
    private void showBusy() {
        if (!VbeUtil.isNullOrEmpty(restaurantInfo.getBusinessTimeDesc())) {
            tvBusinessTime.setText(restaurantInfo.getBusinessTimeDesc());
        } else {
            tvBusinessTime.setText(getString(R.string.click_to_setting));
        }
    }

    private String getWeekName(String day) {
        try {
            Integer dayInt = Integer.valueOf(day);
            if (dayInt > 7) {
                dayInt = 0;
            }

            return array_week[dayInt - 1];
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so later resumes, such as returning from the image picker,
        // don't reload the business-time text.
        if (isSelectTime) {
            isSelectTime = false;
            if (Config.tmpRestaurantInfo != null) {
                // Adopts whatever record the business-time screen left in the static field,
                // keeping the current one if that field is null.
                restaurantInfo = Config.tmpRestaurantInfo;
            }
            showBusy();
        }

    }
}
