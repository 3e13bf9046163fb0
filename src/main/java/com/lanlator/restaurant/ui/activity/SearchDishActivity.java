/*
 * Searches the current restaurant's dishes by keyword and lets the user edit each result, take it
 * off or put it on sale, or delete it. The keyboard action key triggers getDishList, which fills
 * dishListBeans and the DishAdapter from the server response. init maps row buttons by view id,
 * and the sale and delete actions each pass through a confirm dialog before a request is sent.
 * After a successful request the local bean or list is updated and the adapter redrawn. Then
 * onLineRefresh and offLineRefresh events are posted so other screens reload.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.DishAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.DishCategory;
import com.lanlator.restaurant.event.EventMessage;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;
import com.vbes.util.list.BaseListAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchDishActivity extends BaseActivity {
    private DishAdapter mDishAdapter;
    private TextView riderTitle;
    private EditText searchText;
    private RecyclerView recyclerView;
    private VbeApi api;
    /**
     * Latest search result. Click handlers index it by adapter position, so it must be the list
     * last passed to setNewData.
     */
    private List<DishCategory.DishListBean> dishListBeans;
    private InputMethodManager inputMethodManager;
    String orderSn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_search);
        enableToolbarTitle(R.string.dishes_search);
        api = new VbeApi(Config.getServerUrl());

        recyclerView = findViewById(R.id.recyclerView);
        mDishAdapter = new DishAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mDishAdapter);
        // The parent is passed only for layout params, and attach is false, so placing the empty
        // view is left to the adapter.
        mDishAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_menu, (ViewGroup) recyclerView.getParent(), false));
        // Replaces the manager set above with a new one; a default LinearLayoutManager is vertical
        // too, so the orientation is unchanged.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchText = findViewById(R.id.txt_search);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs this, and returning true consumes the action. The check
                // is on the raw text, so input of only spaces passes it and is sent as an empty
                // keyword once getDishList trims it.
                String input = searchText.getText().toString();
                if (VbeUtil.isNullOrEmpty(input)) {
                    showToast(R.string.empty);
                } else {
                    getDishList();
                    Config.hintKeyBoard(SearchDishActivity.this);
                }
                return true;
            }
        });
        init();
    }

    private void getDishList() {
        // When offline, only a toast is shown and the list keeps its old contents.
        if (NetUtil.isConnected()) {
            final String input = searchText.getText().toString().trim();
            showLoading(getString(R.string.waiting));
            // The restaurant id comes from Prefs and defaults to an empty string when none is
            // saved.
            api.getApi("decrestaurant/wxapi/restaurant/search/dishs")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .params("keyword", input)
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement result) {
                            dismissLoading();
                            // A null parse result leaves the list and adapter as they were; an
                            // error likewise only closes the loading dialog.
                            dishListBeans = (List<DishCategory.DishListBean>) api.json2Bean(result, new TypeToken<List<DishCategory.DishListBean>>() {
                            }.getType());
                            if (null != dishListBeans) {
                                mDishAdapter.setNewData(dishListBeans);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            dismissLoading();
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Clicks on buttons inside a row arrive with that button's view; ids other than the three
     * below are ignored.
     */
    private void init() {
        inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        mDishAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (view.getId() == R.id.tv_bianji) {
                    // The dish id is turned into a string by prefixing an empty string.
                    GoodsEditActivity.startGoodsEditActivity(SearchDishActivity.this, "" + dishListBeans.get(position).getDishId());//傳值方式：（上下文，參數）
                } else if (view.getId() == R.id.tv_xiajia) {
                    startDialog(dishListBeans.get(position), position);
                } else if (view.getId() == R.id.tv_delete) {
                    deleteDialog(dishListBeans.get(position), position);
                }
            }
        });
    }

    /**
     * toggleSoftInput flips the keyboard state, so calling this while the keyboard is hidden can
     * show it.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds the sale prompt from the current flag: "Y" asks to take the dish off sale, and any
     * other value asks to put it on. The English name falls back to the Chinese one when empty,
     * and the Chinese name is shown when Config.isZh is true. Cancel does nothing.
     */
    private void startDialog(final DishCategory.DishListBean dishListBean, final int position) {
        String dishNameEn = dishListBean.getDishNameEn();
        if (VbeUtil.isNullOrEmpty(dishNameEn)) {
            dishNameEn = dishListBean.getDishName();
        }
        String message = "";
        if (dishListBean.getIsOnSale().equals("Y")) {
            message = getString(R.string.dish_offline) + "[" + (Config.isZh() ? dishListBean.getDishName() : dishNameEn);
        } else {
            message = getString(R.string.dish_online) + "[" + (Config.isZh() ? dishListBean.getDishName() : dishNameEn);
        }
        VbeUtil.showConfirmCancelDialog(this, getString(R.string.tab_dish_mng)
                , message + "]？", new DialogResult() {
                    @Override
                    public void onConfirm() {
                        startDeal(dishListBean, position);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void startDeal(final DishCategory.DishListBean dishListBean, final int position) {
        // The endpoint follows the flag in the same way as the prompt, so confirming always asks
        // the server for the opposite state.
        String url = "";
        if (dishListBean.getIsOnSale().equals("Y")) {
            url = Config.URL_REST() + "restaurant/dish/offloading";
        } else {
            url = Config.URL_REST() + "restaurant/dish/reloading";
        }
        if (NetUtil.isConnected()) {
            // tag(this) ties the request to this activity so that OkGo can cancel it by tag.
            OkGo.<String>get(url)
                    .tag(this)
                    .params("dishId", dishListBean.getDishId())
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .params("categoryId", dishListBean.getCategoryId())
                    .params("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""))
                    .params("source", "app")
                    .headers("Referer", Prefs.getString("USER_APPLOGINREFERER", ""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                // The flag is flipped locally without reading the response body.
                                // "Y" becomes an empty string and any other value becomes "Y", so
                                // every non-"Y" value counts as off sale.
                                if (dishListBean.getIsOnSale().equals("Y")) {
                                    dishListBean.setIsOnSale("");
                                } else {
                                    dishListBean.setIsOnSale("Y");
                                }
                                mDishAdapter.notifyDataSetChanged();
                                // Both refresh events are posted because the dish moves between
                                // the on-sale and off-sale lists.
                                EventBus.getDefault().post(new EventMessage("", EventMessage.onLineRefresh, ""));
                                EventBus.getDefault().post(new EventMessage("", EventMessage.offLineRefresh, ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            showToast("服务器异常");
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Uses the same name fallback as startDialog; confirming calls deleteDeal with the row's bean.
     */
    private void deleteDialog(final DishCategory.DishListBean dishListBean, final int position) {
        String dishNameEn = dishListBean.getDishNameEn();
        if (VbeUtil.isNullOrEmpty(dishNameEn)) {
            dishNameEn = dishListBean.getDishName();
        }
        VbeUtil.showConfirmCancelDialog(this, getString(R.string.delete_dish)
                , getString(R.string.delete_dish_alert) + "[" + (Config.isZh() ? dishListBean.getDishName() : dishNameEn) + "]？", new DialogResult() {
                    @Override
                    public void onConfirm() {
                        deleteDeal(dishListBean, position);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void deleteDeal(final DishCategory.DishListBean dishListBean, final int position) {
        if (NetUtil.isConnected()) {
            // Unlike startDeal, only dishId identifies the dish; no restaurantId or categoryId is
            // sent.
            OkGo.<String>get(Config.URL_REST() + "restaurant/dish/delete")
                    .tag(this)
                    .params("dishId", dishListBean.getDishId())
                    .params("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""))
                    .params("source", "app")
                    .headers("Referer", Prefs.getString("USER_APPLOGINREFERER", ""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                // The row is removed by the dish itself, since the list may have
                                // changed since the dialog opened. The row is removed
                                // only after the server answers with success.
                                dishListBeans.remove(dishListBean);
                                mDishAdapter.notifyDataSetChanged();
                                // Both lists are told to reload, since the deleted dish may have
                                // been in either one.
                                EventBus.getDefault().post(new EventMessage("", EventMessage.onLineRefresh, ""));
                                EventBus.getDefault().post(new EventMessage("", EventMessage.offLineRefresh, ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            showToast("服务器异常");
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }
}
