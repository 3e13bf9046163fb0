/*
 * Loads one dish by the id passed in the launch intent, fills an edit form with it, and sends the
 * edited dish back to the server. onCreate builds the views, then getDishInfo fetches the dish;
 * its success path runs analysisDish, which fills the form and starts getDishTags, and then runs
 * getDishCategory. Meanwhile getPremium fetches the markup that turns the platform price into the
 * sales price. Specs and attributes are edited in other screens and applied here through EventBus
 * events, and a picked photo is compressed and uploaded at once. dishInfoData is the shared record
 * that selection listeners, the upload and saveInfo all write into before it is posted.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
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
import com.lanlator.restaurant.entity.DishInfo;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * <p>Description:商品编辑 </p>
 */

public class GoodsEditActivity extends BaseActivity implements View.OnClickListener {
    private ScrollView srcGoods;
    private RatioImageView ivCaipin;
    private RelativeLayout rlUpPhoto;
    /**
     * etPlatformPrice holds the price the restaurant enters, and etCaiPrice holds the sales price,
     * which the text watchers derive from it and the premium. etCaiOldprice is an optional earlier
     * price that saveInfo requires to be no lower than the sales price. etInrestaurantPrice is
     * made visible only when Config.hasOwnOrder() is true.
     */
    private EditText etCaiName, etCaiNameEn, etCaiOldprice, etCaiPrice, etCaiDescribe, etCaiDescribeEn, etPlatformPrice, etInrestaurantPrice;
    private EditText etCaiTime;
    private TextView tvGuige, tvShuxing, tvShuxingHasprice, tvOldPrice, tvNewPrice, tvPlatformPrice, tvInrestaurantPrice;
    private Button tvSave;
    private RecyclerView recyGuige;
    private RecyclerView recyShuxing;
    private RecyclerView recyShuxingHasprice;
    private TagFlowLayout tagFenlei, tagBiaoqian;
    private Switch switchBtn;
    private LinearLayout layoutDishPrice;
    /**
     * Request code matched in onActivityResult for a gallery result that carries a "select_result"
     * list of paths.
     */
    private static final int REQUEST_CODE_CHOOSE = 100;

    DishDetailAdapter guiGeAdapter;
    DishItemsAdapter shuXingAdapter, shuXingAdapterHasPrice;

    /**
     * Comma-terminated list of selected tag names, such as "Spicy,New,". analysisDish seeds it
     * from the loaded keywords, the tag listener rebuilds it, and saveInfo drops its last
     * character to form the keywords string.
     */
    private final StringBuilder sb = new StringBuilder();
    private VbeApi api;
    /**
     * Tag names parsed from the dish keywords. getDishTags reads them to preselect tags, so
     * analysisDish must set this before starting that request.
     */
    private String[] tagArray;
    private String dishId;
    /**
     * The loaded dish. Listeners, the photo upload and saveInfo write edits straight into it, and
     * saveInfo posts it whole. It stays null if loading fails.
     */
    private DishInfo dishInfoData;

    /**
     * Spec rows shown in recyGuige. When any exist, the single-price block is hidden and saveInfo
     * takes the dish price from the cheapest spec.
     */
    private List<DishDetail> arrayListGuiGe = new ArrayList<>();
    /**
     * arrayListShuXing is the full attribute list that is saved. setHasNoData splits it into
     * arrayListShuXingNoPrice and arrayListShuXingHasPrice, which back the two attribute adapters.
     */
    private List<DishItem> arrayListShuXing = new ArrayList<>(), arrayListShuXingNoPrice = new ArrayList<>(), arrayListShuXingHasPrice = new ArrayList<>();
    /**
     * Set to true on each kind of edit: a category or tag selection, a successful photo upload,
     * and a spec or attribute event.
     */
    private boolean isChange = false;

    /**
     * Markup fraction fetched by getPremium. It stays 0 until that request succeeds, and is set to
     * 0 when it fails. The sales price is platform price × (1 + premium).
     */
    double premium = 0;

    /**
     * Entry point for other screens; onCreate reads the "dishId" extra set here.
     */
    public static void startGoodsEditActivity(FragmentActivity activity, String dishId) {
        Intent intent = new Intent(activity, GoodsEditActivity.class);
        intent.putExtra("dishId", dishId);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_goods_add);
        enableToolbarTitle(R.string.edit_dish);
        // Registered before loading starts, so spec, attribute and on/off events posted while
        // other screens are open reach this activity. onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Views must exist before the requests start, because their callbacks write into the form
        // and the adapters.
        initView();
        dishId = getIntent().getStringExtra("dishId");
        api = new VbeApi();
        // The loading dialog is closed by getDishTags when it finishes, or by the failure or
        // offline branches of the other requests.
        showLoading(R.string.waiting);
        getDishInfo(dishId);
        // Runs alongside the dish request. Until it returns, any sales price the watchers compute
        // uses a premium of 0.
        getPremium();

        // Appends the configured currency, inside full-width parentheses, to each price label.
        tvOldPrice.setText(getString(R.string.dish_old_price) + "（" + Config.currency + "）");
        tvNewPrice.setText(getString(R.string.dish_price) + "（" + Config.currency + "）");
        tvPlatformPrice.setText(getString(R.string.dish_price_only) + "（" + Config.currency + "）");
        tvInrestaurantPrice.setText(getString(R.string.nf_store_price) + "（" + Config.currency + "）");

        // The shared picker is given this activity as its single-photo launcher and kept in
        // instance, so getPermission can open it later.
        ImagePickerHelper instance = ImagePickerHelper.getInstance();
        instance.setSinglePhotoPickerLauncher(this);
        this.instance = instance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * Binds the form views, applies the role-based locks, and sets up the spec list and the two
     * attribute lists with their on/off click handlers.
     */
    private void initView() {
        srcGoods = findViewById(R.id.src_goods);
        ivCaipin = findViewById(R.id.iv_caipin);
        rlUpPhoto = findViewById(R.id.rl_up_photo);
        etCaiName = findViewById(R.id.et_cai_name);
        etCaiNameEn = findViewById(R.id.et_cai_name_en);

        layoutDishPrice = findViewById(R.id.layout_dish_price);
        tvOldPrice = findViewById(R.id.tv_oldPrice);
        etCaiOldprice = findViewById(R.id.et_cai_oldprice);
        tvPlatformPrice = findViewById(R.id.tv_platform_price);
        etPlatformPrice = findViewById(R.id.et_platform_price);

        tvNewPrice = findViewById(R.id.tv_newPrice);
        etCaiPrice = findViewById(R.id.et_cai_price);

        tvInrestaurantPrice = findViewById(R.id.tv_inrestaurant_price);
        etInrestaurantPrice = findViewById(R.id.et_inrestaurant_price);

        etCaiTime = findViewById(R.id.et_cai_time);
        etCaiDescribe = findViewById(R.id.et_cai_describe);
        etCaiDescribeEn = findViewById(R.id.et_cai_describe_en);

        tvGuige = findViewById(R.id.tv_guige);
        recyGuige = findViewById(R.id.recy_guige);
        tvShuxing = findViewById(R.id.tv_shuxing);
        recyShuxing = findViewById(R.id.recy_shuxing);
        tvShuxingHasprice = findViewById(R.id.tv_shuxing_hasprice);
        recyShuxingHasprice = findViewById(R.id.recy_shuxing_hasprice);

        switchBtn = findViewById(R.id.switchBtn);

        tagFenlei = findViewById(R.id.tag_fenlei);
        tagBiaoqian = findViewById(R.id.tag_biaoqian);

        tvSave = findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);
        rlUpPhoto.setOnClickListener(this);
        tvGuige.setOnClickListener(this);
        tvShuxing.setOnClickListener(this);
        tvShuxingHasprice.setOnClickListener(this);

        // The in-restaurant price field is made visible only when Config.hasOwnOrder() is true.
        // saveInfo still reads it either way and falls back to the sales price when it is blank.
        if (Config.hasOwnOrder()) {
            tvInrestaurantPrice.setVisibility(View.VISIBLE);
            etInrestaurantPrice.setVisibility(View.VISIBLE);
        }

        // A dish has exactly one category, so at most one category tag can be selected.
        tagFenlei.setMaxSelectCount(1);
        // Admin users keep every field editable. Other users never edit the sales price directly,
        // because the watchers derive it from the platform price. When Config.is_my is true, they
        // also cannot change any price or open the spec and attribute editors.
        if (!Config.isAdminUser()) {
            if (Config.is_my == true) {
                etPlatformPrice.setEnabled(false);
                etCaiOldprice.setEnabled(false);
                etCaiPrice.setEnabled(false);
                tvGuige.setEnabled(false);
                tvShuxing.setEnabled(false);
                tvShuxingHasprice.setEnabled(false);
            } else {
                etCaiPrice.setEnabled(false);
            }

        }


        // Giving the scroll view focus keeps the first EditText from taking focus when the screen
        // opens.
        srcGoods.setFocusable(true);
        srcGoods.setFocusableInTouchMode(true);
        srcGoods.requestFocus();

        //规格
        recyGuige.setFocusable(false);
        // The lists sit inside the ScrollView, so they are kept out of focus and their nested
        // scrolling is turned off. This lets the outer view scroll them as part of the page.
        recyGuige.setFocusableInTouchMode(false);
        recyGuige.setHasFixedSize(true);
        recyGuige.setNestedScrollingEnabled(false);

        // The adapter is built over the empty list here; analysisDish and the event handlers later
        // hand it the real data through setNewData.
        guiGeAdapter = new DishDetailAdapter(arrayListGuiGe);
        recyGuige.setLayoutManager(new LinearLayoutManager(this));
        recyGuige.setAdapter(guiGeAdapter);

        //不带价格属性

        shuXingAdapter = new DishItemsAdapter(this, arrayListShuXingNoPrice);
        recyShuxing.setLayoutManager(new LinearLayoutManager(this));
        recyShuxing.setAdapter(shuXingAdapter);
        recyShuxing.setNestedScrollingEnabled(false);
        recyShuxing.setHasFixedSize(true);

        // 带价格属性
        shuXingAdapterHasPrice = new DishItemsAdapter(this, arrayListShuXingHasPrice);
        recyShuxingHasprice.setLayoutManager(new LinearLayoutManager(this));
        recyShuxingHasprice.setAdapter(shuXingAdapterHasPrice);
        recyShuxingHasprice.setNestedScrollingEnabled(false);
        recyShuxingHasprice.setHasFixedSize(true);


        // Tapping the on/off control of a no-price attribute opens OnOffActivity. It passes the
        // item as JSON, its row index as text, and "N" to mark the list it came from; the
        // priced-list handler below passes "Y" instead.
        shuXingAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DishItem dishItem = (DishItem) adapter.getItem(position);
                if (view.getId() == R.id.tv_on_off) {
                    //上下架
                    Intent intent = new Intent();
                    intent.putExtra("dishItem", new Gson().toJson(dishItem));
                    intent.putExtra("position", position + "");
                    intent.putExtra("hasPrice", "N");
                    intent.setClass(GoodsEditActivity.this, OnOffActivity.class);
                    startActivity(intent);
                }
            }
        });
        shuXingAdapterHasPrice.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DishItem dishItem = (DishItem) adapter.getItem(position);
                if (view.getId() == R.id.tv_on_off) {
                    //上下架
                    Intent intent = new Intent();
                    intent.putExtra("dishItem", new Gson().toJson(dishItem));
                    intent.putExtra("position", position + "");
                    intent.putExtra("hasPrice", "Y");

                    intent.setClass(GoodsEditActivity.this, OnOffActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Shows each list only when its adapter has rows. The single-price block is shown only when
     * there are no specs, because specs carry their own prices.
     */
    private void refreshRecycler() {
        recyGuige.setVisibility(guiGeAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        recyShuxing.setVisibility(shuXingAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        recyShuxingHasprice.setVisibility(shuXingAdapterHasPrice.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        layoutDishPrice.setVisibility(arrayListGuiGe.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Fetches the dish and, on success, fills the form and then requests the categories. On
     * failure or when offline the form stays empty, but the platform-price watcher is still
     * attached so the sales price follows typing.
     */
    private void getDishInfo(String dishId) {
        if (NetUtil.isConnected()) {
            api.getApi("restaurant/dish/info/get")
                    .params("dishId", dishId)
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            MyLog.longLog("tag", "data:" + data.toString());
                            // Parsed into dishInfoData before analysisDish and getDishCategory
                            // run, because both of them read it.
                            dishInfoData = api.json2Bean(data, DishInfo.class);
                            analysisDish();
                            // Categories are requested only after the dish is known, because the
                            // category callback preselects dishInfoData's category.
                            getDishCategory();
                        }

                        @Override
                        public void onError(String message) {
                            showToast("加载数据失败" + "\n" + message);
                            dismissLoading();
                            //计算价格
                            etPlatformPrice.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // A blank platform price clears the sales price. Otherwise
                                    // sales = platform × premium + platform; for example, 9.99
                                    // with a premium of 0.1 gives 10.989, which is shown as
                                    // "10.99".
                                    if (VbeUtil.isNullOrEmpty(etPlatformPrice.getText().toString())) {
                                        etCaiPrice.setText("");
                                    } else {
                                        // The separator is forced to '.', whatever the device
                                        // locale, so the text written into etCaiPrice can be
                                        // parsed by Double.valueOf in saveInfo.
                                        DecimalFormat df = new DecimalFormat("#.##");
                                        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                                        dfs.setDecimalSeparator('.');
                                        df.setDecimalFormatSymbols(dfs);
                                        // platformPrice returns null for text that is not yet a
                                        // number, such as "." or "-". The sales price is then left
                                        // unchanged.
                                        Double dishprice = platformPrice();
                                        if (dishprice == null) {
                                            return;
                                        }
                                        String dishOldPrice = df.format(dishprice * premium + dishprice);
                                        etCaiPrice.setText(dishOldPrice);
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                        }
                    });
        } else {
            // Offline: the dish cannot be loaded, so this branch only closes the loading dialog
            // and attaches the price watcher.
            dismissLoading();
            showToast(R.string.tips_net_disconnect);
            //计算价格
            etPlatformPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same rule as the watcher in onError: a blank platform price clears the sales
                    // price, otherwise the sales price becomes platform × (1 + premium) with at
                    // most two decimals.
                    if (VbeUtil.isNullOrEmpty(etPlatformPrice.getText().toString())) {
                        etCaiPrice.setText("");
                    } else {
                        DecimalFormat df = new DecimalFormat("#.##");
                        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                        dfs.setDecimalSeparator('.');
                        df.setDecimalFormatSymbols(dfs);
                        Double dishprice = platformPrice();
                        if (dishprice == null) {
                            return;
                        }
                        String dishOldPrice = df.format(dishprice * premium + dishprice);
                        etCaiPrice.setText(dishOldPrice);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Copies dishInfoData into the form, splits the keywords for tag preselection, fills the lists
     * and then attaches the price watcher. It does nothing if the dish response parsed to null.
     */
    private void analysisDish() {
        if (dishInfoData != null) {
            // Keywords are comma-separated: "A,B" gives ["A","B"], "A" gives ["A"], and a blank
            // value gives an empty array. The pieces are not trimmed, so "A, B" yields " B", which
            // matches no tag named "B".
            String strTags = dishInfoData.getKeywords().trim();
            if (strTags.length() > 0) {
                if (strTags.contains(",")) {
                    tagArray = strTags.split(",");
                } else {
                    tagArray = new String[]{strTags};
                }
            } else {
                tagArray = new String[0];
            }
            // Started only after tagArray is set, because its callback reads tagArray to preselect
            // tags.
            getDishTags();
            etCaiName.setText(dishInfoData.getDishName());
            etCaiNameEn.setText(dishInfoData.getDishNameEn());
            etCaiPrice.setText(dishInfoData.getDishPriceStr());
            etCaiOldprice.setText(dishInfoData.getOldDishPriceStr());
            etPlatformPrice.setText(dishInfoData.getDishRestaurantPrice());
            etCaiDescribe.setText(dishInfoData.getDishBrief());
            etCaiDescribeEn.setText(dishInfoData.getDishBriefEn());
            etCaiTime.setText(dishInfoData.getPrepareTime());
            if (Config.hasOwnOrder()) {
                etInrestaurantPrice.setText(dishInfoData.getInRestaurantPrice());
            }
            // Seeds sb with the stored keywords plus a trailing comma, so saving without touching
            // the tags keeps them. With empty keywords sb holds just ",", which passes saveInfo's
            // tag check and saves an empty keywords string.
            sb.append(dishInfoData.getKeywords() + ",");
            // The speciality switch is on only when the trimmed picture label equals the
            // R.string.dish_speciality text exactly. saveInfo writes that text back when the
            // switch is on, or an empty string when it is off.
            if (dishInfoData.getPictureLabel().trim().equals(getString(R.string.dish_speciality))) {
                //选中 特色
                switchBtn.setChecked(true);
            } else {
                switchBtn.setChecked(false);
            }
            Glide.with(this).load(Config.hasHttp(dishInfoData.getDishImgs())).into(ivCaipin);

            if (dishInfoData.getDetailList() != null) {
                // A null spec list is replaced with an empty one, so size checks and the adapter
                // never see null.
                arrayListGuiGe = dishInfoData.getDetailList();
            } else {
                arrayListGuiGe = new ArrayList<>();
            }
            guiGeAdapter.setNewData(arrayListGuiGe);

            if (dishInfoData.getItems() != null) {
                // Same null guard for attributes. setHasNoData then splits the list, and only
                // after that does refreshRecycler decide which lists are visible.
                arrayListShuXing = dishInfoData.getItems();
            } else {
                arrayListShuXing = new ArrayList<>();
            }

            //分类展示 属性
            setHasNoData();

            refreshRecycler();


            //计算价格
            etPlatformPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // This watcher is attached after the fields are filled, so the stored sales price
                // is shown as loaded rather than recomputed. Only later edits to the platform
                // price overwrite it. The rule matches the other watchers: a blank value clears
                // the sales price, otherwise it becomes platform × (1 + premium) rounded to two
                // decimals.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (VbeUtil.isNullOrEmpty(etPlatformPrice.getText().toString())) {
                        etCaiPrice.setText("");
                    } else {
                        DecimalFormat df = new DecimalFormat("#.##");
                        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                        dfs.setDecimalSeparator('.');
                        df.setDecimalFormatSymbols(dfs);
                        Double dishprice = platformPrice();
                        if (dishprice == null) {
                            return;
                        }
                        String dishOldPrice = df.format(dishprice * premium + dishprice);
                        etCaiPrice.setText(dishOldPrice);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Loads the restaurant's categories into tagFenlei, preselects the dish's current category,
     * and keeps dishInfoData's category in step with the selection.
     */
    private void getDishCategory() {
        if (NetUtil.isConnected()) {
            api.getApi("restaurant/dish/category")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            try {
                                // Parsing runs inside try, so a malformed response shows a failure
                                // toast and closes the loading dialog instead of escaping the
                                // callback.
                                List<Category> dishCategoryList = api.json2Bean(data, new TypeToken<List<Category>>() {
                                }.getType());
                                TagAdapter<Category> tagAdapter = new TagAdapter<Category>(dishCategoryList) {
                                    @Override
                                    public View getView(FlowLayout parent, int position, Category o) {
                                        TextView tv = (TextView) LayoutInflater.from(GoodsEditActivity.this).inflate(R.layout.flow_tv, tagFenlei, false);
                                        // The English name falls back to the Chinese one when
                                        // missing, and Config.isZh() picks which name is shown.
                                        String nameEn = o.getCategoryNameEn();
                                        if (VbeUtil.isNullOrEmpty(nameEn)) {
                                            nameEn = o.getCategoryName();
                                        }
                                        tv.setText(Config.isZh() ? o.getCategoryName() : nameEn);
                                        return tv;
                                    }
                                };
                                tagFenlei.setAdapter(tagAdapter);
                                //分类默认选中
                                for (int i = 0; i < dishCategoryList.size(); i++) {
                                    // Selects the first category whose id equals the dish's id. If
                                    // none matches, nothing is selected and the id in dishInfoData
                                    // is left as loaded.
                                    if (dishCategoryList.get(i).getCategoryId() == dishInfoData.getCategoryId()) {
                                        tagAdapter.setSelectedList(new int[]{i});
                                        break;
                                    }
                                }
                                tagFenlei.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                                    @Override
                                    public void onSelected(Set<Integer> selectPosSet) {
                                        isChange = true;
                                        // With one position selected, the dish takes that
                                        // category's id and name. Deselecting gives an empty set,
                                        // which stores -1, so saveInfo refuses to save until a
                                        // category is chosen again.
                                        if (selectPosSet.size() == 1) {
                                            Integer[] ints = selectPosSet.toArray(new Integer[1]);
                                            dishInfoData.setCategoryId(dishCategoryList.get(ints[0]).getCategoryId());
                                            dishInfoData.setCategoryName(dishCategoryList.get(ints[0]).getCategoryName());
                                        } else {
                                            dishInfoData.setCategoryId(-1);
                                            dishInfoData.setCategoryName("");
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(getString(R.string.get_category_failed));
                                dismissLoading();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            showToast(getString(R.string.get_category_failed) + "\n" + message);
                            dismissLoading();
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
            dismissLoading();
        }
    }

    /**
     * Loads the restaurant's tags into tagBiaoqian, preselects those named in tagArray, and
     * rebuilds sb whenever the selection changes. Its finally closes the loading dialog opened in
     * onCreate.
     */
    private void getDishTags() {
        if (NetUtil.isConnected()) {
            api.getApi("restaurant/dish/tag/list")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            try {
                                List<DishTags> dishTagsList = api.json2Bean(data, new TypeToken<List<DishTags>>() {
                                }.getType());
                                TagAdapter<DishTags> tagAdapter = new TagAdapter<DishTags>(dishTagsList) {
                                    @Override
                                    public View getView(FlowLayout parent, int position, DishTags dishTags) {
                                        TextView tv = (TextView) LayoutInflater.from(GoodsEditActivity.this).inflate(R.layout.flow_tv, tagBiaoqian, false);
                                        tv.setText(dishTags.getName());
                                        return tv;
                                    }
                                };
                                tagBiaoqian.setAdapter(tagAdapter);
                                //标签默认选中

                                if (tagArray.length > 0) {
                                    // Each keyword selects the first tag with exactly the same
                                    // name. Unknown names are skipped and repeated names collapse
                                    // in the set; for example, tagArray ["Hot","Hot","X"] with
                                    // tags [New, Hot] selects {1}.
                                    Set<Integer> selectedTags = new HashSet<>();
                                    for (String s : tagArray) {
                                        for (int i = 0; i < dishTagsList.size(); i++) {
                                            if (s.equals(dishTagsList.get(i).getName())) {
                                                selectedTags.add(i);
                                                break;
                                            }
                                        }
                                    }
                                    tagAdapter.setSelectedList(selectedTags);
                                }

                                // Each change rewrites sb from scratch, adding each selected tag's
                                // name followed by a comma. An empty selection leaves sb empty,
                                // which saveInfo rejects.
                                tagBiaoqian.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                                    @Override
                                    public void onSelected(Set<Integer> selectPosSet) {
                                        isChange = true;
                                        if (selectPosSet.size() > 0) {
                                            sb.delete(0, sb.length());
                                            for (Integer i : selectPosSet) {
                                                sb.append(dishTagsList.get(i).getName()).append(",");
                                            }
                                        } else {
                                            sb.delete(0, sb.length());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(getString(R.string.get_tag_failed));
                            } finally {
                                // Runs on success and on parse failure alike, closing the dialog
                                // opened in onCreate.
                                dismissLoading();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            showToast(getString(R.string.get_tag_failed));
                            dismissLoading();
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
            dismissLoading();
        }
    }


    @Override
    public void onClick(View view) {
        // Save runs validation and the upload, and the photo area asks for permissions first. The
        // spec label and the two attribute labels open their editors with the current list and the
        // premium. The final boolean tells the attribute editor whether it is editing priced
        // attributes. AddGuiGeEvent and AddShuXingEvent are applied in onGuiGeEvent and
        // onShuXingEvent.
        if (view == tvSave) {
            saveInfo();
        } else if (view == rlUpPhoto) {
            getPermission();
        } else if (view == tvGuige) {
            //开始进入规格
            AddGuiGeActivity.startAddGuiGeActivity(GoodsEditActivity.this, arrayListGuiGe, premium);
        } else if (view == tvShuxing) {
            //开始进入属性
            AddShuXingActivity.startAddShuXingActivity(GoodsEditActivity.this, arrayListShuXingNoPrice, premium, false);
        } else if (view == tvShuxingHasprice) {
            //开始进入属性
            AddShuXingActivity.startAddShuXingActivity(GoodsEditActivity.this, arrayListShuXingHasPrice, premium, true);
        }
    }

    /**
     * Back always goes through the save prompt rather than leaving at once.
     */
    @Override
    public void onBack() {
        saveTips();
    }

    /**
     * The dialog cannot be dismissed without choosing a button. Save runs saveInfo, which closes
     * the screen only after the server accepts the update; Cancel closes it without saving.
     */
    private void saveTips() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.dialog_before_change)
                .setCancelable(false)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveInfo();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }


    /**
     * Requests storage and camera permissions through TargetSDKUtil's mapping. The single-photo
     * picker opens only when every one of them is granted.
     */
    private void getPermission() {
        XXPermissions.with(this)
                .permission(TargetSDKUtil.Permissions(TargetSDKUtil.WRITE_EXTERNAL_STORAGE, TargetSDKUtil.READ_EXTERNAL_STORAGE, "android.permission.CAMERA"))
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            instance.chooseImage(GoodsEditActivity.this, new ImagePickerHelper.ImagePickerCallback() {
                                @Override
                                public void onImagesSelected(List<Uri> selectedImages) {
                                    // The first picked image is shown at once from its Uri, then
                                    // resolved to a file path and passed on for compression and
                                    // upload. An empty selection does nothing.
                                    if (selectedImages.size() > 0) {
                                        Uri uri = selectedImages.get(0);
                                        Glide.with(GoodsEditActivity.this).load(uri).into(ivCaipin);
                                        String picPath = UriUtils.getFileRealPath(GoodsEditActivity.this, uri);
                                        yasuoPhoto(picPath);
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(GoodsEditActivity.this, "Some permissions were not granted properly", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A permanently denied permission cannot be requested again, so the user
                        // is sent to the app's permission settings instead.
                        if (never) {
                            Toast.makeText(GoodsEditActivity.this, "Permanently denied permission,please grant camera and storage permissions", Toast.LENGTH_SHORT).show();
                            // If permission is permanently denied, jump to the application permission system settings page
                            XXPermissions.startPermissionActivity(GoodsEditActivity.this, permissions);
                        } else {
                            Toast.makeText(GoodsEditActivity.this, "Failed to get camera and storage permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Handles two result paths. A gallery result under REQUEST_CODE_CHOOSE has only its first path
     * displayed. A result under request code 203 is read through CropImage: its image is displayed
     * on success, or its error is toasted when the result code is 204.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //相册选择回调;
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<String> photoPaths = data.getStringArrayListExtra("select_result");
            if (photoPaths.size() > 0) {
                String picPath = photoPaths.get(0);
                Glide.with(this).load(picPath).into(ivCaipin);
            }
        }
        // 裁剪回调
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Glide.with(this).load(resultUri.toString()).into(ivCaipin);
                UriUtils.getFileRealPath(this, resultUri);
            } else if (resultCode == 204) {
                Exception error = result.getError();
                if (error != null) {
                    showToast(error.toString());
                }
            }
        }
    }

    /**
     * Compresses the chosen image with Luban into getPath() and uploads the result. Files under
     * the ignoreBy threshold of 100, along with GIFs and empty paths, are not compressed. If
     * compression fails the original file is uploaded instead, so an upload is attempted either
     * way.
     */
    private void yasuoPhoto(String picPath) {

        Luban.with(this)
                .load(picPath)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // The loading dialog opened here is closed by upPhotoNet in every branch.
                        showLoading("正在上传图片...");
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.w("Luban", "压缩成功后调用，返回压缩后的图片文件");
                        upPhotoNet(file.getPath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w("Luban", "当压缩过程出现问题时调用");
                        upPhotoNet(picPath);
                    }
                }).launch();

    }

    /**
     * 路径
     */
    private String getPath() {
        // Compressed files go to an app-specific folder under the external Documents directory.
        // mkdirs creates it on first use and does nothing when it already exists.
        String path = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/Cook/image/";
        File file = new File(path);
        file.mkdirs();
        return path;
    }

    /**
     * Uploads the image file and, on success, stores the returned full and thumbnail paths in
     * dishInfoData. They reach the dish record only when saveInfo later posts it.
     */
    private void upPhotoNet(String picPath) {
        if (NetUtil.isConnected()) {
            api.postApi("restaurant/dish/img/upload")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .fileParams("file", new File(picPath))
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            UpPhoto upPhoto = api.json2Bean(data, UpPhoto.class);
                            dishInfoData.setDishImgs(upPhoto.getFilePath());
                            dishInfoData.setDishThumbs(upPhoto.getThumbFilePath());
                            dismissLoading();

                            showToast(getString(R.string.upload_success));
                            isChange = true;
                        }

                        @Override
                        public void onError(String message) {
                            dismissLoading();
                            showToast(getString(R.string.upload_failed));
                        }
                    });
        } else {
            dismissLoading();
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Validates the form in order, copies it into dishInfoData and posts it. The checks are: a
     * name in either language, a price unless specs exist, a preparation time, an old price not
     * below the sales price, a category, a tag, and a restaurant price not above the sales price.
     * The first failed check shows its message and stops. Any parse error, such as a non-numeric
     * price or time, lands in the outer catch with the edit-failed toast.
     */
    private void saveInfo() {
        try {
            // Disabled so repeated taps cannot start a second save while this one runs. The
            // finally re-enables it and closes the dialog on every path, including the early
            // return.
            tvSave.setEnabled(false);
            String strDishName = etCaiName.getText().toString().trim();
            String strDishNameEn = etCaiNameEn.getText().toString().trim();
            String strDishPrice = etCaiPrice.getText().toString().trim();
            String strOldPrice = etCaiOldprice.getText().toString().trim();
            String strRestaurantPrice = etPlatformPrice.getText().toString().trim();
            String strPrepareTime = etCaiTime.getText().toString().trim();
            String strDishBrief = etCaiDescribe.getText().toString().trim();
            String strDishBriefEn = etCaiDescribeEn.getText().toString().trim();
            if (TextUtils.isEmpty(strDishName) && TextUtils.isEmpty(strDishNameEn)) {
                showToast(getString(R.string.input_dish_name));
            } else {
                // A name given in only one language is copied to the other; for example, "" and
                // "Rice" become "Rice" and "Rice".
                if (TextUtils.isEmpty(strDishName)) {
                    strDishName = strDishNameEn;
                }
                if (TextUtils.isEmpty(strDishNameEn)) {
                    strDishNameEn = strDishName;
                }

                if (arrayListGuiGe.size() == 0 && TextUtils.isEmpty(strDishPrice)) {
                    showToast(getString(R.string.input_dish_price));
                } else {

                    try {
                        // 有规格时取最低规格价
                        if (arrayListGuiGe.size() > 0) {
                            // Starts both values at a large ceiling and keeps the restaurant price
                            // of whichever spec has the lowest price; on a tie, the first such
                            // spec wins. Specs priced 12 and 9.5 give a dishPrice of 9.5 and that
                            // spec's restaurant price. If any price fails to parse, the inner
                            // catch leaves strDishPrice and strRestaurantPrice as typed, because
                            // they are assigned only after the loop.
                            double dishPrice = 100000000.0d;
                            double VBERestaurantPrice = 100000000.0d;
                            for (DishDetail detail : arrayListGuiGe) {
                                if (dishPrice > Double.valueOf(detail.getPrice())) {
                                    dishPrice = Double.valueOf(detail.getPrice());
                                    VBERestaurantPrice = Double.valueOf(detail.getDishRestaurantPrice());
                                }
                            }
                            strDishPrice = String.valueOf(dishPrice);
                            strRestaurantPrice = String.valueOf(VBERestaurantPrice);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (TextUtils.isEmpty(strPrepareTime)) {
                        showToast(getString(R.string.input_dish_time));
                    } else {
                        // strDishPrice is either the typed value or the one derived from the
                        // specs. A non-numeric value throws NumberFormatException into the outer
                        // catch.
                        dishInfoData.setDishPrice(Double.valueOf(strDishPrice));
                        if (!VbeUtil.isNullOrEmpty(strOldPrice)) {
                            Double oldDishPrice = Double.valueOf(strOldPrice);
                            // The old price, when given, must be at least the sales price, so a
                            // sales price of 12 with an old price of 10 is rejected. A blank old
                            // price is stored as 0.0.
                            if (dishInfoData.getDishPrice() > oldDishPrice) {
                                showToast(getString(R.string.input_price_oldprice));
                                return;
                            }
                            dishInfoData.setOldDishPrice(oldDishPrice);
                        } else {
                            dishInfoData.setOldDishPrice(0.0);
                        }
                        // -1 is the value the category listener stores when the selection is
                        // cleared.
                        if (dishInfoData.getCategoryId() == -1) {
                            showToast(getString(R.string.input_dish_category));
                        } else if (sb.toString().length() <= 0) {
                            showToast(getString(R.string.input_dish_tag));
                        } else {
                            // The restaurant price may not exceed the sales price. When specs
                            // exist, both values come from the same cheapest spec.
                            if (Double.valueOf(strRestaurantPrice) > Double.valueOf(strDishPrice)) {
                                showToast(getString(R.string.en_error_price));
                            } else {
                                // A blank in-restaurant price falls back to the sales price,
                                // whether or not the field is visible.
                                String strInRestaurantPrice = etInrestaurantPrice.getText().toString();
                                if (VbeUtil.isNullOrEmpty(etInrestaurantPrice.getText().toString())) {
                                    strInRestaurantPrice = strDishPrice;
                                }
                                dishInfoData.setInRestaurantPrice(strInRestaurantPrice);

                                // Drops the trailing comma of sb, so "Spicy,New," becomes
                                // "Spicy,New".
                                String keywords = sb.substring(0, sb.length() - 1).trim();
                                dishInfoData.setKeywords(keywords);
                                showLoading(R.string.waiting);
                                dishInfoData.setDishName(strDishName);
                                dishInfoData.setDishNameEn(strDishNameEn);
                                if (VbeUtil.isNullOrEmpty(strRestaurantPrice)) {
                                    dishInfoData.setDishRestaurantPrice(strDishPrice);
                                } else {
                                    dishInfoData.setDishRestaurantPrice(strRestaurantPrice);
                                }
                                // The preparation time must be a whole number; "15.5" throws into
                                // the outer catch.
                                dishInfoData.setPrepareTime(Integer.valueOf(strPrepareTime));
                                dishInfoData.setDishBrief(strDishBrief);
                                dishInfoData.setDishBriefEn(strDishBriefEn);
                                dishInfoData.setPictureLabel(switchBtn.isChecked() ? getString(R.string.dish_speciality) : "");
                                // The specs and the full attribute list are saved, not the two
                                // split lists.
                                dishInfoData.setDetailList(arrayListGuiGe);
                                dishInfoData.setItems(arrayListShuXing);

                                MyLog.ii("商品入参=" + new Gson().toJson(dishInfoData));

                                // On success, RefreshCaiDanEvent is posted so that subscribers can
                                // reload, and the screen closes. On failure only a toast is shown
                                // and the form stays open.
                                if (NetUtil.isConnected()) {
                                    api.postApi("restaurant/dish/update/v2")
                                            .upJson(api.toJson(dishInfoData))
                                            .setToken()
                                            .callback(new VbeApi.VbeCallback() {
                                                @Override
                                                public void onSuccess(JsonElement data) {
                                                    showToast(getString(R.string.edit_success));
                                                    EventBus.getDefault().post(new RefreshCaiDanEvent());
                                                    finish();
                                                }

                                                @Override
                                                public void onError(String message) {
                                                    showToast(getString(R.string.edit_failed));
                                                }
                                            });
                                } else {
                                    showToast(R.string.tips_net_disconnect);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.edit_failed));
            ExceptionHandler.log("SaveEditDishInfo", e);
        } finally {
            dismissLoading();
            tvSave.setEnabled(true);
        }
    }

    /**
     * Replaces the spec list's contents with the event's list, then shows the spec list and hides
     * the single-price block when any specs exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuiGeEvent(AddGuiGeEvent event) {
        // Cleared and refilled rather than reassigned, so the list object used by onClick and
        // saveInfo stays the same.
        arrayListGuiGe.clear();
        arrayListGuiGe.addAll(event.arrayList);
        guiGeAdapter.setNewData(arrayListGuiGe);
        recyGuige.setVisibility(arrayListGuiGe.size() > 0 ? View.VISIBLE : View.GONE);
        layoutDishPrice.setVisibility(arrayListGuiGe.size() > 0 ? View.GONE : View.VISIBLE);
        isChange = true;
    }

    /**
     * Rebuilds the full attribute list from the edited group plus the untouched other group, then
     * splits it again. For example, an edit to the priced group gives arrayListShuXing = the
     * event's list + the current no-price list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShuXingEvent(AddShuXingEvent event) {
        arrayListShuXing.clear();
        arrayListShuXing.addAll(event.arrayList);
        if (event.hasPrice == true) {
            arrayListShuXing.addAll(arrayListShuXingNoPrice);
        } else {
            arrayListShuXing.addAll(arrayListShuXingHasPrice);
        }
        // setHasNoData clears and refills both split lists from arrayListShuXing, so it must run
        // after arrayListShuXing is rebuilt.
        setHasNoData();
        recyShuxing.setVisibility(shuXingAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        recyShuxingHasprice.setVisibility(shuXingAdapterHasPrice.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        isChange = true;
    }

    /**
     * Applies a single edited item carried in EventMessage's static extra (the item JSON) and
     * message (the row index as text). Type 16 replaces a no-price attribute and type 21 a priced
     * one; each then posts AddShuXingEvent so that onShuXingEvent rebuilds the lists. Type 17
     * replaces a spec row and refreshes its adapter.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage eventMessage) {
        //通知修改上下架
        if (eventMessage.type == 16) {
            DishItem item = new Gson().fromJson(EventMessage.extra, DishItem.class);
            arrayListShuXingNoPrice.set(Integer.valueOf(EventMessage.message), item);
            EventBus.getDefault().post(new AddShuXingEvent(arrayListShuXingNoPrice, false));
        } else if (eventMessage.type == 21) {
            DishItem item = new Gson().fromJson(EventMessage.extra, DishItem.class);
            arrayListShuXingHasPrice.set(Integer.valueOf(EventMessage.message), item);
            EventBus.getDefault().post(new AddShuXingEvent(arrayListShuXingHasPrice, true));
        } else if (eventMessage.type == 17) {
            DishDetail dishDetail = new Gson().fromJson(EventMessage.extra, DishDetail.class);
            arrayListGuiGe.set(Integer.valueOf(EventMessage.message), dishDetail);
            guiGeAdapter.setNewData(arrayListGuiGe);
        }


    }


    /**
     * Fetches the restaurant's markup from a separate server URL; the response must parse to a
     * numeric string. Any parse or request failure sets premium to 0, and nothing is done when
     * offline.
     */
    private void getPremium() {
        if (NetUtil.isConnected()) {
            VbeApi vbe_api = new VbeApi(Config.getServerUrl());
            vbe_api.getApi("decrestaurant/api/crm/premium/by/restaurantId")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            String premium_str = "";
                            try {
                                premium_str = api.json2Bean(data, String.class);
                                premium = Double.valueOf(premium_str);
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
     * Splits arrayListShuXing into the two adapters' lists. An attribute goes to the priced list,
     * marked "Y", if priceHas() is true or any child in its item list has hasPrice(). Otherwise,
     * including when the child list is null, it is marked "N" and goes to the no-price list. For
     * example, children [no, yes] stop the scan at the second child, which marks the attribute
     * "Y".
     */
    private void setHasNoData() {
        if (arrayListShuXingNoPrice != null && arrayListShuXingNoPrice.size() > 0) {
            arrayListShuXingNoPrice.clear();
        }
        if (arrayListShuXingHasPrice != null && arrayListShuXingHasPrice.size() > 0) {
            arrayListShuXingHasPrice.clear();
        }
        if (arrayListShuXing.size() > 0) {
            for (int i = 0; i < arrayListShuXing.size(); i++) {
                if (!arrayListShuXing.get(i).priceHas()) {
                    // This loop has no condition of its own: it ends at the first priced child, or
                    // once j reaches the end of the child list.
                    for (int j = 0; ; j++) {
                        if (arrayListShuXing.get(i).getItemList() == null || j >= arrayListShuXing.get(i).getItemList().size()) {
                            arrayListShuXing.get(i).setHasPrice("N");
                            this.arrayListShuXingNoPrice.add(arrayListShuXing.get(i));
                            break;
                        }
                        if (arrayListShuXing.get(i).getItemList().get(j).hasPrice()) {
                            arrayListShuXing.get(i).setHasPrice("Y");
                            this.arrayListShuXingHasPrice.add(arrayListShuXing.get(i));
                            break;
                        }
                    }
                } else {
                    this.arrayListShuXingHasPrice.add(arrayListShuXing.get(i));
                }
            }
        }
        // Both adapters get the refilled lists, replacing whatever they showed before.
        shuXingAdapter.setNewData(this.arrayListShuXingNoPrice);
        shuXingAdapterHasPrice.setNewData(this.arrayListShuXingHasPrice);
    }


    /**
     * Picker helper set up in onCreate and used by getPermission.
     */
    ImagePickerHelper instance;

    /** The platform price typed so far, or null while the text is not a number yet (such as "."). */
    private Double platformPrice() {
        try {
            return Double.valueOf(etPlatformPrice.getText().toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
