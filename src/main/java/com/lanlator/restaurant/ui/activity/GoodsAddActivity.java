/*
 * Drives the screen that creates a new dish and sends it to the restaurant backend. On start it
 * fetches the restaurant's premium rate, then loads the categories, and only after they arrive,
 * the tags. A picked photo is shown, compressed and uploaded, and the returned image and thumbnail
 * paths are kept for the save request. The arrayListGuiGe list and the two attribute halves are
 * edited in other screens and come back through EventBus handlers, which re-sort the attributes
 * into priced and unpriced lists. saveInfo checks the form in a fixed order and posts one JSON
 * body, which needs an uploaded image, a category and at least one tag.
 */
package com.lanlator.restaurant.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.DishDetailAdapter;
import com.lanlator.restaurant.adapter.DishItemsAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.ExceptionHandler;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.Category;
import com.lanlator.restaurant.entity.DishDetail;
import com.lanlator.restaurant.entity.DishItem;
import com.lanlator.restaurant.entity.DishTags;
import com.lanlator.restaurant.entity.UpPhoto;
import com.lanlator.restaurant.event.AddGuiGeEvent;
import com.lanlator.restaurant.event.AddShuXingEvent;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshCaiDanEvent;
import com.lanlator.restaurant.ui.view.RatioImageView;
import com.lanlator.restaurant.util.ImagePickerHelper;
import com.lanlator.restaurant.util.MyLog;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.CropImage;
import com.vbes.util.NetUtil;
import com.vbes.util.UriUtils;
import com.vbes.util.VbeUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Registers itself as the click listener for the save button, the photo area and the three
 * list-editing links, and tells them apart by view identity in onClick.
 */
public class GoodsAddActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvOldPrice, tvNewPrice, tvGuige, tvShuxing, tvInrestaurantPrice, tvPlatformPrice;
    private RatioImageView ivCaipin;
    private RelativeLayout rlUpPhoto;
    private RecyclerView recyShuxing, recyGuige, recyShuxingHasprice;
    private TextView tvShuxingHasprice;
    private EditText etCaiName, etCaiNameEn, etInrestaurantPrice, etPlatformPrice,
            etCaiPrice, etCaiOldprice, etCaiTime, etCaiDescribe, etCaiDescribeEn;
    private TagFlowLayout tagFenlei;
    private TagFlowLayout tagBiaoqian;
    private Button tvSave;
    private LinearLayout layoutDishPrice;
    private VbeApi api;
    private ScrollView srcGoods;
    /**
     * Only onActivityResult checks this code, reading the "select_result" string list from the
     * returned intent.
     */
    private static final int REQUEST_CODE_CHOOSE = 100;
    /**
     * Both stay null until upPhotoNet succeeds, and saveInfo refuses to continue while dishImgs is
     * empty. A later upload replaces both values.
     */
    private String dishImgs, dishThumbs;
    private Switch switchBtn;
    /**
     * -1 means no category is selected. The category select listener sets it back to -1 whenever
     * the selection is not exactly one tag.
     */
    private int categoryIdPick = -1;
    private String categoryIdName;
    /**
     * Holds the selected tag names, each followed by a comma, for example "Spicy,Hot,". saveInfo
     * drops the last character to build the keywords value.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * The same list instance backs guiGeAdapter and is sent as "detailList" on save. When it is
     * non-empty, its cheapest entry decides the dish price.
     */
    private List<DishDetail> arrayListGuiGe = new ArrayList<>();
    /**
     * The combined attribute list sent as "items". onShuXingEvent rebuilds it from both halves,
     * and setHasNoData splits it back into the two lists below.
     */
    private List<DishItem> arrayListShuXing = new ArrayList<>();
    /**
     * Backs shuXingAdapter. setHasNoData refills it with attribute entries that are not flagged as
     * priced.
     */
    private List<DishItem> arrayListShuXingNoPrice = new ArrayList<>();
    /**
     * Backs shuXingAdapterHasPrice, and holds the entries that are flagged priced or that have at
     * least one priced sub-item.
     */
    private List<DishItem> arrayListShuXingHasPrice = new ArrayList<>();
    DishDetailAdapter guiGeAdapter;
    DishItemsAdapter shuXingAdapter, shuXingAdapterHasPrice;
    ImagePickerHelper instance;

    /**
     * Registration is guarded because EventBus throws if the same subscriber is registered twice.
     * initView must run before the currency labels are set, because it assigns those TextView
     * fields. getPremium is asynchronous, so premium stays 0 until its response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_add);
        enableToolbarTitle(R.string.add_dish);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        api = new VbeApi();
        initView();
        tvOldPrice.setText(getString(R.string.dish_old_price) + "（" + Config.currency + "）");
        tvNewPrice.setText(getString(R.string.dish_price) + "（" + Config.currency + "）");
        tvPlatformPrice.setText(getString(R.string.dish_price_only) + "（" + Config.currency + "）");
        tvInrestaurantPrice.setText(getString(R.string.nf_store_price) + "（" + Config.currency + "）");
        getPremium();

        // The picker helper is bound to this activity here, so that getPermission can later call
        // chooseImage on it.
        instance = ImagePickerHelper.getInstance();
        instance.setSinglePhotoPickerLauncher(this);
    }

    /**
     * Binds the views, starts the category and tag requests, and wires the adapters to the list
     * fields. Every adapter shares its list instance with this activity, so the later setNewData
     * calls refresh the same lists.
     */
    private void initView() {
        srcGoods = (ScrollView) findViewById(R.id.src_goods);
        ivCaipin = (RatioImageView) findViewById(R.id.iv_caipin);
        rlUpPhoto = (RelativeLayout) findViewById(R.id.rl_up_photo);
        etCaiName = (EditText) findViewById(R.id.et_cai_name);
        etCaiNameEn = (EditText) findViewById(R.id.et_cai_name_en);
        layoutDishPrice = (LinearLayout) findViewById(R.id.layout_dish_price);
        tvOldPrice = (TextView) findViewById(R.id.tv_oldPrice);
        etCaiOldprice = (EditText) findViewById(R.id.et_cai_oldprice);
        tvPlatformPrice = findViewById(R.id.tv_platform_price);
        etPlatformPrice = (EditText) findViewById(R.id.et_platform_price);
        tvNewPrice = (TextView) findViewById(R.id.tv_newPrice);
        etCaiPrice = (EditText) findViewById(R.id.et_cai_price);
        tvInrestaurantPrice = (TextView) findViewById(R.id.tv_inrestaurant_price);
        etInrestaurantPrice = (EditText) findViewById(R.id.et_inrestaurant_price);
        etCaiTime = (EditText) findViewById(R.id.et_cai_time);
        etCaiDescribe = (EditText) findViewById(R.id.et_cai_describe);
        etCaiDescribeEn = (EditText) findViewById(R.id.et_cai_describe_en);
        tvGuige = (TextView) findViewById(R.id.tv_guige);
        recyGuige = (RecyclerView) findViewById(R.id.recy_guige);
        tvShuxing = (TextView) findViewById(R.id.tv_shuxing);
        recyShuxing = (RecyclerView) findViewById(R.id.recy_shuxing);
        tvShuxingHasprice = findViewById(R.id.tv_shuxing_hasprice);
        recyShuxingHasprice = findViewById(R.id.recy_shuxing_hasprice);
        switchBtn = (Switch) findViewById(R.id.switchBtn);
        tagFenlei = (TagFlowLayout) findViewById(R.id.tag_fenlei);
        tagBiaoqian = (TagFlowLayout) findViewById(R.id.tag_biaoqian);
        tvSave = (Button) findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);
        rlUpPhoto.setOnClickListener(this);
        tvGuige.setOnClickListener(this);
        tvShuxing.setOnClickListener(this);
        tvShuxingHasprice.setOnClickListener(this);

        // The in-restaurant price row is made visible only when Config.hasOwnOrder() is true.
        // Otherwise it keeps its layout visibility, and saveInfo then falls back to the dish
        // price.
        if (Config.hasOwnOrder()) {
            tvInrestaurantPrice.setVisibility(View.VISIBLE);
            etInrestaurantPrice.setVisibility(View.VISIBLE);
        }
        // Limits the category tags to one selection, which the select listener in getDishCategory
        // relies on when it reads index 0.
        tagFenlei.setMaxSelectCount(1);
        getDishCategory();

        // For non-admin users when is_my or is_vn is set, the dish price cannot be typed. The only
        // way it gets filled is the platform price watcher below.
        if (!(Config.isAdminUser()) && (Config.is_my || Config.is_vn)) {
            etCaiPrice.setEnabled(false);
        }
        guiGeAdapter = new DishDetailAdapter(arrayListGuiGe);
        recyGuige.setLayoutManager(new LinearLayoutManager(this));
        recyGuige.setAdapter(guiGeAdapter);

        shuXingAdapter = new DishItemsAdapter(this, arrayListShuXingNoPrice);
        recyShuxing.setLayoutManager(new LinearLayoutManager(this));
        recyShuxing.setAdapter(shuXingAdapter);
        // The two attribute lists sit inside the outer ScrollView. Turning off nested scrolling
        // makes them scroll with the page instead of on their own.
        recyShuxing.setNestedScrollingEnabled(false);
        recyShuxing.setHasFixedSize(true);

        shuXingAdapterHasPrice = new DishItemsAdapter(this, arrayListShuXingHasPrice);
        recyShuxingHasprice.setLayoutManager(new LinearLayoutManager(this));
        recyShuxingHasprice.setAdapter(shuXingAdapterHasPrice);
        recyShuxingHasprice.setNestedScrollingEnabled(false);
        recyShuxingHasprice.setHasFixedSize(true);

        etPlatformPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Derives the dish price as platform × premium + platform. For example, 10 with a
            // premium of 0.15 gives 11.5, shown as "11.5". The "#.##" pattern keeps at most two
            // decimals, and the forced '.' separator keeps the text parseable whatever the locale.
            // An empty platform price clears the dish price. Text that does not parse, such as
            // ".", returns early and leaves the dish price unchanged.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (VbeUtil.isNullOrEmpty(etPlatformPrice.getText().toString())) {
                    etCaiPrice.setText("");
                } else {
                    DecimalFormat df = new DecimalFormat("#.##");
                    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                    dfs.setDecimalSeparator('.');
                    df.setDecimalFormatSymbols(dfs);
                    double dishprice;
                    try {
                        dishprice = new Double(etPlatformPrice.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    double price = dishprice * premium
                            + Double.valueOf(etPlatformPrice.getText().toString());
                    String newPrice = df.format(price);
                    etCaiPrice.setText(newPrice);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The item's JSON, its position as a string and hasPrice "N" go to OnOffActivity.
        // onGetMessage type 16 parses EventMessage.message back into an index into
        // arrayListShuXingNoPrice.
        shuXingAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DishItem dishItem = (DishItem) adapter.getItem(position);
                int id = view.getId();
                if (id == R.id.tv_on_off) {
                    Intent intent = new Intent();
                    Gson gson = new Gson();
                    String json = gson.toJson(dishItem);
                    intent.putExtra("dishItem", json);
                    intent.putExtra("position", "" + position);
                    intent.putExtra("hasPrice", "N");
                    intent.setClass(GoodsAddActivity.this, OnOffActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Same as the unpriced list, but with hasPrice "Y". The matching update arrives as
        // EventMessage type 21 and replaces the entry in arrayListShuXingHasPrice.
        shuXingAdapterHasPrice.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DishItem dishItem = (DishItem) adapter.getItem(position);
                int id = view.getId();
                if (id == R.id.tv_on_off) {
                    Intent intent = new Intent();
                    Gson gson = new Gson();
                    String json = gson.toJson(dishItem);
                    intent.putExtra("dishItem", json);
                    intent.putExtra("position", "" + position);
                    intent.putExtra("hasPrice", "Y");
                    intent.setClass(GoodsAddActivity.this, OnOffActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Unregisters only if registered, which mirrors the guarded register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Needs a network connection and the stored restaurant id, which defaults to "". On success it
     * fills the single-select category tags and then calls getDishTags. So when the category
     * request fails, or its response cannot be parsed, the tags never load and saveInfo cannot
     * pass its tag check.
     */
    private void getDishCategory() {
        if (NetUtil.isConnected()) {
            api.getApi("restaurant/dish/category")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement element) {
                            try {
                                List<Category> list = api.json2Bean(element,
                                        new TypeToken<List<Category>>() {
                                        }.getType());
                                tagFenlei.setAdapter(new TagAdapter<Category>(list) {
                                    @Override
                                    public View getView(FlowLayout flowLayout,
                                                        int i, Category category) {
                                        TextView tv = (TextView) LayoutInflater.from(GoodsAddActivity.this)
                                                .inflate(R.layout.flow_tv, tagFenlei, false);
                                        // The label shows categoryName when Config.isZh() is true.
                                        // Otherwise it shows categoryNameEn, falling back to
                                        // categoryName when the English name is null or empty.
                                        String categoryNameEn = category.getCategoryNameEn();
                                        String categoryNameEnPick = VbeUtil.isNullOrEmpty(categoryNameEn)
                                                ? category.getCategoryName() : categoryNameEn;
                                        tv.setText(Config.isZh() ? category.getCategoryName() : categoryNameEnPick);
                                        return tv;
                                    }
                                });
                                // The listener receives the selected indexes into the list
                                // captured here. Exactly one selection stores that category's id
                                // and name, and clearing the selection resets them to -1 and "".
                                tagFenlei.setOnSelectListener(callback -> {
                                    if (callback.size() == 1) {
                                        Integer[] selectIndex = callback.toArray(new Integer[1]);
                                        categoryIdPick = list.get(selectIndex[0])
                                                .getCategoryId();
                                        categoryIdName = list.get(selectIndex[0])
                                                .getCategoryName();
                                    } else {
                                        categoryIdPick = -1;
                                        categoryIdName = "";
                                    }
                                });
                                getDishTags();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            showToast(getString(R.string.get_category_failed));
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Loads the restaurant's dish tags into a multi-select flow layout. Like the categories, a
     * failure only shows a toast and leaves sb empty.
     */
    private void getDishTags() {
        if (NetUtil.isConnected()) {
            api.getApi("restaurant/dish/tag/list")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement element) {
                            try {
                                List<DishTags> list = api.json2Bean(element,
                                        new TypeToken<List<DishTags>>() {
                                        }.getType());
                                tagBiaoqian.setAdapter(new TagAdapter<DishTags>(list) {
                                    @Override
                                    public View getView(FlowLayout flowLayout,
                                                        int i, DishTags dishTags) {
                                        TextView tv = (TextView) LayoutInflater.from(GoodsAddActivity.this)
                                                .inflate(R.layout.flow_tv, tagBiaoqian, false);
                                        tv.setText(dishTags.getName());
                                        return tv;
                                    }
                                });
                                tagBiaoqian.setOnSelectListener(callback -> {
                                    if (callback.size() > 0) {
                                        // Rebuilds sb from scratch on every change rather than
                                        // appending, so deselected tags disappear. The names
                                        // follow the iteration order of the selection set the
                                        // library passes in.
                                        sb.delete(0, sb.length());
                                        for (int i : callback) {
                                            sb.append(list.get(i).getName() + ",");
                                        }
                                    } else {
                                        sb.delete(0, sb.length());
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            showToast(getString(R.string.get_tag_failed));
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * The three list links pass the current list and premium to the editing screens. The edited
     * lists are handled on return by onGuiGeEvent and onShuXingEvent. The boolean picks whether
     * the priced or the unpriced attribute half is edited.
     */
    @Override
    public void onClick(View view) {
        if (view == tvSave) {
            saveInfo();
        } else if (view == rlUpPhoto) {
            getPermission();
        } else if (view == tvGuige) {
            AddGuiGeActivity.startAddGuiGeActivity(GoodsAddActivity.this, arrayListGuiGe, premium);
        } else if (view == tvShuxing) {
            AddShuXingActivity.startAddShuXingActivity(GoodsAddActivity.this, arrayListShuXingNoPrice, premium, false);
        } else if (view == tvShuxingHasprice) {
            AddShuXingActivity.startAddShuXingActivity(GoodsAddActivity.this, arrayListShuXingHasPrice, premium, true);
        }
    }

    /**
     * Requests storage permissions, which TargetSDKUtil adjusts for the target SDK, together with
     * the camera permission.
     */
    private void getPermission() {
        XXPermissions.with(this)
                .permission(TargetSDKUtil.Permissions(TargetSDKUtil.WRITE_EXTERNAL_STORAGE,
                        TargetSDKUtil.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The picker opens only when every requested permission is granted. A
                        // partial grant shows a toast and stops.
                        if (all) {
                            instance.chooseImage(GoodsAddActivity.this, new ImagePickerHelper.ImagePickerCallback() {
                                @Override
                                public void onImagesSelected(List<Uri> uris) {
                                    // Only the first chosen image is used. It is previewed right
                                    // away, and its file path is then handed to compression and
                                    // upload.
                                    if (uris.size() > 0) {
                                        Uri mResults = uris.get(0);
                                        Glide.with(GoodsAddActivity.this).load(mResults).into(ivCaipin);
                                        final String mpath = UriUtils.getFileRealPath(GoodsAddActivity.this, mResults);
                                        yasuoPhoto(mpath);
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(GoodsAddActivity.this,
                                    "Some permissions were not granted properly",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // When the denial is permanent, the app's permission settings page opens
                        // so the user can grant access by hand.
                        if (never) {
                            Toast.makeText(GoodsAddActivity.this,
                                    "Permanently denied permission,please grant camera and storage permissions",
                                    Toast.LENGTH_SHORT).show();
                            XXPermissions.startPermissionActivity(GoodsAddActivity.this, permissions);
                        } else {
                            Toast.makeText(GoodsAddActivity.this,
                                    "Failed to get camera and storage permission",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Handles two independent results: an image chosen with REQUEST_CODE_CHOOSE, and a crop result
     * under request code 203. Both only change the preview. Neither one uploads the image or sets
     * dishImgs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_CODE_CHOOSE) && (resultCode == RESULT_OK)) {
            // The first entry of the "select_result" list is loaded into the preview.
            ArrayList<String> result = data.getStringArrayListExtra("select_result");
            if (result.size() > 0) {
                String mResults = result.get(0);
                Glide.with(GoodsAddActivity.this).load(mResults).into(ivCaipin);
            }

        }
        // crop result
        if (requestCode == 203) {
            CropImage.ActivityResult resultCrop = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = resultCrop.getUri();
                Glide.with(GoodsAddActivity.this).load(resultUri.toString()).into(ivCaipin);
                final String mpath = UriUtils.getFileRealPath(GoodsAddActivity.this, resultUri);
            } else if (resultCode == 204) {
                Exception error = resultCrop.getError();
                ExceptionHandler.log("Add:onActivityResult", error);
            }
        }
    }

    /**
     * Compresses the picked image into the getPath directory, then uploads it. When compression
     * fails, the original file is uploaded instead, so the user still gets an image on the server.
     */
    private void yasuoPhoto(String path) {
        // Luban's ignoreBy is in kilobytes, so files under 100 KB are left uncompressed.
        Luban.with(this).load(path)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // The filter excludes empty paths and any path ending in ".gif", whatever
                        // its letter case, from compression.
                        return !(TextUtils.isEmpty(path) ||
                                path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // The loading dialog opened here is closed by upPhotoNet on every outcome:
                        // success, error or no connection.
                        showLoading(R.string.waiting);
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.w("Luban", "压缩成功后调用，返回压缩后的图片文件");
                        upPhotoNet(file.getPath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w("Luban", "当压缩过程出现问题时调用");
                        upPhotoNet(path);
                    }
                }).launch();
    }

    /**
     * Same compression as yasuoPhoto, but it shows no loading dialog and uploads nothing when
     * compression fails.
     */
    private void yasuoPhotoSecond(String path) {
        Luban.with(this).load(path)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) ||
                                path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        upPhotoNet(file.getPath());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();
    }

    /**
     * Returns a folder under the app-specific external Documents directory, creating it and any
     * parent folders first. mkdirs does no harm when the folder already exists.
     */
    private String getPath() {
        String path = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                + "/LanlaTor/rmp/";
        File file = new File(path);
        file.mkdirs();
        return path;
    }

    /**
     * Uploads the file as the multipart part "file" with the restaurant id. On success it stores
     * the server's image and thumbnail paths, which saveInfo requires and sends. Unlike the other
     * calls in this class, it does not call setToken.
     */
    private void upPhotoNet(String mpath) {
        if (NetUtil.isConnected()) {
            api.postApi("restaurant/dish/img/upload")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .fileParams("file", new File(mpath))
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement element) {
                            UpPhoto upPhoto = api.json2Bean(element, UpPhoto.class);
                            dishImgs = upPhoto.getFilePath();
                            dishThumbs = upPhoto.getThumbFilePath();

                            dismissLoading();
                            showToast(getString(R.string.upload_success));
                        }

                        @Override
                        public void onError(String message) {
                            dismissLoading();
                            ExceptionHandler.log("AddDish-UploadImg", message);
                            showToast(getString(R.string.upload_failed));
                        }
                    });
        } else {
            // The offline branch also closes the loading dialog, because yasuoPhoto's onStart
            // opened it before this call.
            dismissLoading();
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Checks the form in this order: uploaded image, a name, a price unless arrayListGuiGe has
     * entries, old price not below price, preparation time, category, at least one tag, and
     * platform price not above dish price. The first failed check shows a toast and sends nothing.
     * Each check reads values derived by the earlier steps.
     */
    private void saveInfo() {
        // The button is disabled while the form is validated. The finally block re-enables it and
        // clears any loading indicator on every path that sends no save request, including early
        // returns and exceptions. Otherwise the request callbacks do so.
        boolean saveRequested = false;
        try {
            tvSave.setEnabled(false);
            if (TextUtils.isEmpty(dishImgs)) {
                showToast(getString(R.string.upload_dish_tips));
            } else {
                String caiName = etCaiName.getText().toString().trim();
                String caiNameEn = etCaiNameEn.getText().toString().trim();
                String caiPrice = etCaiPrice.getText().toString().trim();
                String caiOldPrice = etCaiOldprice.getText().toString().trim();
                String firstPlatformPrice = etPlatformPrice.getText().toString().trim();
                // An empty platform price falls back to the dish price, so the later
                // platform-above-price check passes by default.
                String platformPrice = VbeUtil.isNullOrEmpty(firstPlatformPrice) ? caiPrice : firstPlatformPrice;
                String caiTime = etCaiTime.getText().toString().trim();
                String caiDescribe = etCaiDescribe.getText().toString().trim();
                String caiDescribeEn = etCaiDescribeEn.getText().toString().trim();

                if (TextUtils.isEmpty(caiName) && TextUtils.isEmpty(caiNameEn)) {
                    showToast(getString(R.string.input_dish_name));
                } else {
                    // Either name fills in for the other. Entering only the English name "Rice"
                    // sends "Rice" as both dishName and dishNameEn.
                    caiName = TextUtils.isEmpty(caiName) ? caiNameEn : caiName;
                    caiNameEn = TextUtils.isEmpty(caiNameEn) ? caiName : caiNameEn;
                    if (arrayListGuiGe.size() == 0 && TextUtils.isEmpty(caiPrice)
                    ) {
                        showToast(getString(R.string.input_dish_price));
                    } else {
                        try {
                            // With arrayListGuiGe entries, the typed prices are replaced by the
                            // cheapest entry's price and that same entry's restaurant price. For
                            // example, entries priced 12/10 and 8/7 give caiPrice "8.0" and
                            // platformPrice "7.0". A parse error here is swallowed, and the typed
                            // values stay.
                            if (arrayListGuiGe.size() > 0) {
                                double miniDishPrice = 100000000;//最低价格
                                double miniPlatformPrice = 100000000;//最低价格
                                for (DishDetail item : arrayListGuiGe) {
                                    if (miniDishPrice > Double.valueOf(item.getPrice())) {
                                        miniDishPrice = Double.valueOf(item.getPrice());
                                        miniPlatformPrice = Double.valueOf(item.getDishRestaurantPrice());
                                    }
                                }
                                caiPrice = "" + miniDishPrice;
                                platformPrice = "" + miniPlatformPrice;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // An old price is optional. When one is given, the price must not be
                        // higher. A non-numeric caiPrice throws here, and the outer catch shows
                        // save_failed.
                        if (!VbeUtil.isNullOrEmpty(caiOldPrice)
                                && Float.valueOf(caiPrice) > Float.valueOf(caiOldPrice)) {
                            showToast(getString(R.string.input_price_oldprice));
                        } else if (TextUtils.isEmpty(caiTime)) {
                            showToast(getString(R.string.input_dish_time));
                        } else if (categoryIdPick == -1) {
                            showToast(getString(R.string.input_dish_category));
                        } else if (sb != null && sb.length() <= 0) {
                            showToast(getString(R.string.input_dish_tag));
                        } else {
                            String biaoqian = "";
                            if (switchBtn.isChecked()) {
                                biaoqian = getString(R.string.dish_speciality);
                            }

                            // Returning here still runs the finally block, which re-enables the
                            // save button.
                            if (Double.valueOf(platformPrice) > Double.valueOf(caiPrice)) {
                                showToast(getString(R.string.en_error_price));
                                return;
                            }

                            String inPrice = etInrestaurantPrice.getText().toString();
                            // An empty in-restaurant price falls back to the dish price.
                            if (VbeUtil.isNullOrEmpty(etInrestaurantPrice.getText().toString())) {
                                inPrice = caiPrice;
                            }
                            // The tag check above guarantees that sb is non-empty, so removing its
                            // trailing comma is safe. For example, "Spicy,Hot," becomes
                            // "Spicy,Hot".
                            String mKeywords = sb.substring(0, sb.length() - 1).trim();

                            showLoading(R.string.waiting);
                            Map<String, Object> map = new ArrayMap<>();
                            map.put("categoryId", categoryIdPick + "");
                            map.put("categoryName", categoryIdName);
                            map.put("dishName", caiName);
                            map.put("dishNameEn", caiNameEn);
                            map.put("dishPrice", caiPrice);
                            if (!TextUtils.isEmpty(caiOldPrice)) {
                                map.put("oldDishPrice", caiOldPrice);
                            }
                            map.put("dishRestaurantPrice", platformPrice);
                            map.put("inRestaurantPrice", inPrice);
                            map.put("prepareTime", caiTime);
                            map.put("dishBrief", caiDescribe);
                            map.put("dishBriefEn", caiDescribeEn);
                            map.put("keywords", mKeywords);
                            map.put("pictureLabel", biaoqian);
                            map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                            map.put("restaurantName", Prefs.getString("USER_RESTAURANTNAME", ""));
                            map.put("type", "FIXED");
                            map.put("textLable", "");
                            map.put("dishImgs", dishImgs);
                            map.put("dishThumbs", dishThumbs);
                            // The lists go into the map as objects, and Gson serializes them
                            // inside the JSON body. "items" is the combined attribute list, whose
                            // hasPrice flags setHasNoData has already set.
                            map.put("detailList", arrayListGuiGe);
                            map.put("items", arrayListShuXing);
                            MyLog.ii("商品入参=" + new Gson().toJson(map));

                            if (NetUtil.isConnected()) {
                                api.postApi("restaurant/dish/save/v2")
                                        .upJson(new Gson().toJson(map))
                                        .setToken()
                                        .callback(new VbeApi.VbeCallback() {
                                            @Override
                                            public void onSuccess(JsonElement element) {
                                                dismissLoading();
                                                showToast(getString(R.string.add_success));
                                                // Posts RefreshCaiDanEvent before finishing, so that
                                                // subscribers can reload their dish lists.
                                                EventBus.getDefault().post(new RefreshCaiDanEvent());
                                                finish();
                                            }

                                            @Override
                                            public void onError(String message) {
                                                dismissLoading();
                                                tvSave.setEnabled(true);
                                                showToast(getString(R.string.add_failed));
                                            }
                                        });
                                // Set only after the request is queued. From that point, the
                                // callbacks own the loading dialog and the button state instead of
                                // the finally block.
                                saveRequested = true;
                            } else {
                                showToast(R.string.tips_net_disconnect);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.save_failed));
            ExceptionHandler.log("SaveAddDishInfo", e);
        } finally {
            if (!saveRequested) {
                dismissLoading();
                tvSave.setEnabled(true);
            }
        }
    }

    /**
     * Replaces the contents of the existing list instead of swapping the reference, because
     * guiGeAdapter and saveInfo both read arrayListGuiGe.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuiGeEvent(AddGuiGeEvent event) {
        arrayListGuiGe.clear();
        arrayListGuiGe.addAll(event.arrayList);
        guiGeAdapter.setNewData(arrayListGuiGe);
        // When entries exist, the list is shown and the single-price block is hidden. When the
        // list is empty, the reverse happens, and saveInfo then requires a typed price.
        recyGuige.setVisibility(guiGeAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        layoutDishPrice.setVisibility(guiGeAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The event carries one half of the attributes, and hasPrice says which. The other half is
     * taken from the current list, so an event with hasPrice true gives the event list plus
     * arrayListShuXingNoPrice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShuXingEvent(AddShuXingEvent event) {
        // The event list is copied into arrayListShuXing before setHasNoData clears the two
        // halves. This order matters, because onGetMessage posts one of those halves as the event
        // list itself.
        arrayListShuXing.clear();
        arrayListShuXing.addAll(event.arrayList);
        if (event.hasPrice) {
            arrayListShuXing.addAll(arrayListShuXingNoPrice);
        } else {
            arrayListShuXing.addAll(arrayListShuXingHasPrice);
        }
        // Re-sorts every entry, so an edited item can move between the priced and unpriced lists.
        // Each list is then shown only when it has items.
        setHasNoData();
        recyShuxing.setVisibility(shuXingAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        recyShuxingHasprice.setVisibility(shuXingAdapterHasPrice.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the static EventMessage.extra for the JSON and EventMessage.message for the index. Type
     * 16 updates the unpriced attribute half, type 21 the priced half, and type 17 an
     * arrayListGuiGe entry.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage event) {
        if (event.type == 16) {
            // The attribute branches do not refresh the adapter directly. They repost
            // AddShuXingEvent, so onShuXingEvent rebuilds the combined list and re-sorts the
            // edited item.
            DishItem dishItem = new Gson().fromJson(EventMessage.extra, DishItem.class);
            arrayListShuXingNoPrice.set(Integer.valueOf(EventMessage.message), dishItem);
            EventBus.getDefault().post(new AddShuXingEvent(arrayListShuXingNoPrice, false));
        } else if (event.type == 21) {
            DishItem dishItem = new Gson().fromJson(EventMessage.extra, DishItem.class);
            arrayListShuXingHasPrice.set(Integer.valueOf(EventMessage.message), dishItem);
            EventBus.getDefault().post(new AddShuXingEvent(arrayListShuXingHasPrice, true));
        } else if (event.type == 17) {
            // Only the adapter is refreshed. The lowest-price selection over arrayListGuiGe runs
            // again at save time.
            DishDetail dishDetail = new Gson().fromJson(EventMessage.extra, DishDetail.class);
            arrayListGuiGe.set(Integer.valueOf(EventMessage.message), dishDetail);
            guiGeAdapter.setNewData(arrayListGuiGe);
        }
    }

    /**
     * Uses a separate VbeApi built with Config.getServerUrl(). When offline, no request is made
     * and premium stays 0, so the platform price watcher copies the platform price unchanged (x ×
     * 0 + x).
     */
    private void getPremium() {
        if (NetUtil.isConnected()) {
            new VbeApi(Config.getServerUrl())
                    .getApi("decrestaurant/api/crm/premium/by/restaurantId")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement element) {
                            try {
                                // The element is turned back into JSON text and parsed. A numeric
                                // element such as 0.1 gives "0.1" and then 0.1. A quoted string,
                                // null or an object fails to parse, and premium is set to 0.
                                String json = new Gson().toJson(element);
                                premium = Double.valueOf(json);
                            } catch (Exception e) {
                                premium = 0;
                            }
                        }

                        @Override
                        public void onError(String message) {
                            premium = 0;
                        }
                    });
        }
    }

    /**
     * Read by the platform price watcher and passed to the list-editing screens when their links
     * are clicked, so a click made before getPremium answers passes 0.
     */
    double premium = 0;

    //处理列表的数据
    private void setHasNoData() {
        // Rebuilds both halves from arrayListShuXing. The entry objects are shared with the
        // combined list, so the setHasPrice calls also change what saveInfo sends as "items".
        if (arrayListShuXingNoPrice != null && arrayListShuXingNoPrice.size() > 0) {
            arrayListShuXingNoPrice.clear();
        }
        if (arrayListShuXingHasPrice != null && arrayListShuXingHasPrice.size() > 0) {
            arrayListShuXingHasPrice.clear();
        }
        if (arrayListShuXing.size() > 0) {
            for (int i = 0; i < arrayListShuXing.size(); i++) {
                // An entry already flagged as priced goes straight to the priced half. Otherwise
                // its sub-items are scanned, and the first one with a price stops the scan.
                boolean hasP = arrayListShuXing.get(i).priceHas();
                if (!hasP) {
                    boolean hasp = false;
                    for (int j = 0; j < arrayListShuXing.get(i).getItemList().size(); j++) {
                        if (arrayListShuXing.get(i).getItemList().get(j).hasPrice()) {
                            hasp = true;
                            break;
                        }
                    }
                    // The flag is written back, "Y" or "N", so later passes take the faster
                    // priceHas branch for entries marked "Y".
                    if (hasp) {
                        arrayListShuXing.get(i).setHasPrice("Y");
                        arrayListShuXingHasPrice.add(arrayListShuXing.get(i));
                    } else {
                        arrayListShuXing.get(i).setHasPrice("N");
                        arrayListShuXingNoPrice.add(arrayListShuXing.get(i));
                    }
                } else {
                    arrayListShuXingHasPrice.add(arrayListShuXing.get(i));
                }
            }
        }
        // Rebinding both adapters refreshes the two lists after the halves are refilled.
        shuXingAdapter.setNewData(arrayListShuXingNoPrice);
        shuXingAdapterHasPrice.setNewData(arrayListShuXingHasPrice);
    }
}
