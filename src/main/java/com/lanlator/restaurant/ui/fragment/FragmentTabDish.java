/*
 * Shows the restaurant's on-sale dishes grouped by category, with a horizontal category strip
 * above a vertical dish list, both filled from one server response held in caiDanData.
 * getDishCategories refetches on lazy init, on pull-to-refresh, on RefreshCaiDanEvent and on
 * EventMessage type 9, and keeps the selected category when it is still in range. Buttons on a
 * dish row open the edit screen or ask for confirmation before toggling the dish's sale state or
 * deleting it. A successful toggle or delete removes the dish from caiDanData in place and
 * notifies both adapters rather than refetching. The fragment registers with EventBus in
 * onCreateView and unregisters in onDestroyView.
 */
package com.lanlator.restaurant.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.DishAdapter;
import com.lanlator.restaurant.adapter.DishCategoryAdapter;
import com.lanlator.restaurant.base.BaseMainFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.DishCategory;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshCaiDanEvent;
import com.lanlator.restaurant.ui.activity.GoodsAddActivity;
import com.lanlator.restaurant.ui.activity.GoodsEditActivity;
import com.lanlator.restaurant.ui.activity.GoodsFenLeiActivity;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 菜单管理
 */
public class FragmentTabDish extends BaseMainFragment implements View.OnClickListener {

    private static final String TAG = "FragmentTabDish";
    private RelativeLayout rlFenlei;
    private RelativeLayout rlPaixu;
    private RelativeLayout rlAdd;
    private RecyclerView recyTitle;
    private RecyclerView recy;
    private DishCategoryAdapter mTitleAdapter;
    private DishAdapter mDishAdapter;
    /**
     * Last parsed server response; null until the first successful fetch, and the row actions
     * index into it through titlePosition.
     */
    private List<DishCategory> caiDanData;
    /**
     * Category whose dishes the dish list shows; kept equal to the category adapter's current
     * index.
     */
    private int titlePosition = 0;
    private VbeApi api;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Makes the blocking loading dialog appear only for the first fetch that finds a network;
     * later fetches rely on the swipe spinner or show nothing.
     */
    private boolean isStart = true;

    public static FragmentTabDish newInstance() {
        Bundle args = new Bundle();
        FragmentTabDish fragment = new FragmentTabDish();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_menu, container, false);
        // The guard is needed because onCreateView can run again for the same instance, and
        // EventBus rejects a second registration of one subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        swipeLayout = view.findViewById(R.id.swipeLayout);
        recyTitle = view.findViewById(R.id.recy_title);
        recy = view.findViewById(R.id.recy);
        rlFenlei = view.findViewById(R.id.rl_fenlei);
        rlPaixu = view.findViewById(R.id.rl_paixu);
        rlAdd = view.findViewById(R.id.rl_add);
        recy = (RecyclerView) view.findViewById(R.id.recy);
        recyTitle = (RecyclerView) view.findViewById(R.id.recy_title);
        rlFenlei.setOnClickListener(this);
        rlPaixu.setOnClickListener(this);
        rlAdd.setOnClickListener(this);


        api = new VbeApi();
        mTitleAdapter = new DishCategoryAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyTitle.setLayoutManager(llm);
        recyTitle.setAdapter(mTitleAdapter);
        mDishAdapter = new DishAdapter();
        LinearLayoutManager llm1 = new LinearLayoutManager(getActivity());
        llm1.setOrientation(LinearLayoutManager.VERTICAL);
        recy.setLayoutManager(llm1);
        recy.setAdapter(mDishAdapter);

        mDishAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_menu, (ViewGroup) recy.getParent(), false));
        // Clicks are ignored until data has loaded. The old index is read before the change so
        // that both the previous and the new chip redraw; for example, moving from 2 to 4 notifies
        // items 2 and 4.
        mTitleAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (null != caiDanData) {
                    int oldIndex = mTitleAdapter.getCurrentIndex();
                    mTitleAdapter.setCurrentIndex(position);
                    mTitleAdapter.notifyItemChanged(oldIndex);
                    mTitleAdapter.notifyItemChanged(position);
                    mDishAdapter.setNewData(caiDanData.get(position).getDishList());
                    titlePosition = position;
                }
            }
        });

        // One listener serves three row buttons, told apart by the clicked view's id, and position
        // is the row within the selected category's dish list.
        mDishAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (view.getId() == R.id.tv_bianji) {
                    GoodsEditActivity.startGoodsEditActivity(getActivity(), caiDanData.get(titlePosition).getDishList().get(position).getDishId() + "");
                } else if (view.getId() == R.id.tv_xiajia) {
                    DishCategory.DishListBean item = caiDanData.get(titlePosition).getDishList().get(position);
                    startDialog(item, position);
                } else if (view.getId() == R.id.tv_delete) {
                    DishCategory.DishListBean item = caiDanData.get(titlePosition).getDishList().get(position);
                    deleteDialog(item, position);
                }
            }
        });
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a zero delay, the fetch is posted to run on a later pass of the main looper
                // instead of inside the refresh callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDishCategories();
                    }
                }, 0);
            }
        });
    }

    //修改菜品分类刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshCaiDanEvent refreshEvent) {
        getDishCategories();
    }


    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        getDishCategories();
    }

    private void getDishCategories() {
        // Without a connection no request is made; the spinner is stopped and a toast is shown.
        if (NetUtil.isConnected()) {
            if (isStart) {
                showLoading(getString(R.string.waiting));
                isStart = false;
            }
            // Only dishes flagged "Y" for on sale are requested; the restaurant id comes from
            // preferences and is empty if none is stored.
            api.getApi("restaurant/onSale/dishs")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .params("isOnSale", "Y")
                    .setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    swipeLayout.setRefreshing(false);
                    dismissLoading();
                    // If parsing yields null, both adapters keep their previous contents.
                    caiDanData = (List<DishCategory>) api.json2Bean(data, new TypeToken<List<DishCategory>>() {
                    }.getType());
                    if (null != caiDanData) {
                        // This resets a selection that no longer exists. For example, if index 3
                        // was selected and only 2 categories come back, the selection falls to 0
                        // before titlePosition is synced.
                        if (mTitleAdapter.getCurrentIndex() >= caiDanData.size()) {
                            mTitleAdapter.setCurrentIndex(0);
                        }
                        titlePosition = mTitleAdapter.getCurrentIndex();
                        mTitleAdapter.setNewData(caiDanData);
                        // An empty response clears the dish list, because get(titlePosition) would
                        // fail on an empty list.
                        if (caiDanData.isEmpty()) {
                            mDishAdapter.setNewData(new ArrayList<>());
                        } else {
                            mDishAdapter.setNewData(caiDanData.get(titlePosition).getDishList());
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    // On failure only the indicators are cleared; the previous data stays on
                    // screen.
                    swipeLayout.setRefreshing(false);
                    dismissLoading();
                }
            });
        } else {
            swipeLayout.setRefreshing(false);
            showToast(R.string.tips_net_disconnect);
        }

    }

    //下架操作
    private void startDialog(final DishCategory.DishListBean item, final int position) {
        // The English name is preferred when it is non-empty. The prompt then shows the Chinese
        // name when Config.isZh() is true and this fallback otherwise.
        String dishName = item.getDishNameEn();
        if (VbeUtil.isNullOrEmpty(dishName)) {
            dishName = item.getDishName();
        }
        String msg;
        // "Y" means on sale, so the prompt offers taking the dish off sale; any other value offers
        // putting it back on sale.
        if (item.getIsOnSale().equals("Y")) {
            msg = getString(R.string.dish_offline) + "[" + (Config.isZh() ? item.getDishName() : dishName) + "]？";
        } else {
            msg = getString(R.string.dish_online) + "[" + (Config.isZh() ? item.getDishName() : dishName) + "]？";
        }
        VbeUtil.showConfirmCancelDialog(getActivity(), getString(R.string.tab_dish_mng), msg, new DialogResult() {
            @Override
            public void onConfirm() {
                startDeal(item, position);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The endpoint follows the dish's current state, either offloading for "Y" or reloading
     * otherwise. The request is a GET that carries the token, restaurant and category as
     * parameters plus a Referer header, all read from preferences.
     */
    private void startDeal(final DishCategory.DishListBean item, final int position) {
        String urlStr;
        if (item.getIsOnSale().equals("Y")) {//当前是上架，操作是下架
            urlStr = Config.URL_REST() + "restaurant/dish/offloading";
        } else {
            urlStr = Config.URL_REST() + "restaurant/dish/reloading";
        }
        if (NetUtil.isConnected()) {

            OkGo.<String>get(urlStr).tag(this)
                    .params("dishId", item.getDishId())
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .params("categoryId", item.getCategoryId())
                    .params("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""))
                    .params("source", "app")
                    .headers("Referer", Prefs.getString("USER_APPLOGINREFERER", ""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                // The local flag flips to match the server: "Y" becomes an empty
                                // string, and any other value becomes "Y".
                                if (item.getIsOnSale().equals("Y")) {
                                    item.setIsOnSale("");
                                } else {
                                    item.setIsOnSale("Y");
                                }
                                // The dish itself is removed, wherever it now sits. The
                                // row leaves this on-sale list whichever way the state changed.
                                for (DishCategory category : caiDanData) {
                                    category.getDishList().remove(item);
                                }
                                mTitleAdapter.notifyDataSetChanged();
                                mDishAdapter.notifyDataSetChanged();
                                // Broadcasts an offLineRefresh EventMessage so that other
                                // subscribers can reload after the state change.
                                EventBus.getDefault().post(new EventMessage("", EventMessage.offLineRefresh, ""));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // On failure the local data is left as it was.
                            showToast("服务器异常");
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }

    }

    //删除操作
    private void deleteDialog(final DishCategory.DishListBean item, final int position) {
        String dishName = item.getDishNameEn();
        if (VbeUtil.isNullOrEmpty(dishName)) {
            dishName = item.getDishName();
        }
        VbeUtil.showConfirmCancelDialog(getActivity(), getString(R.string.delete_dish), getString(R.string.delete_dish_alert) + "[" + (Config.isZh() ? item.getDishName() : dishName) + "]？", new DialogResult() {
            @Override
            public void onConfirm() {
                deleteDeal(item, position);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Only the dish id and access token identify the delete; unlike startDeal, no restaurant or
     * category is sent and no event is posted afterwards.
     */
    private void deleteDeal(final DishCategory.DishListBean item, final int position) {
        if (NetUtil.isConnected()) {
            OkGo.<String>get(Config.URL_REST() + "restaurant/dish/delete").tag(this)
                    .params("dishId", item.getDishId())
                    .params("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""))
                    .params("source", "app")
                    .headers("Referer", Prefs.getString("USER_APPLOGINREFERER", ""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                // List.remove matches by equals, so the row's own item object is
                                // removed from whichever category list holds it.
                                for (DishCategory category : caiDanData) {
                                    category.getDishList().remove(item);
                                }
                                mTitleAdapter.notifyDataSetChanged();
                                mDishAdapter.notifyDataSetChanged();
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

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, so events stop reaching
        // a fragment whose views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Category and add-dish taps open their screens; the sort tap has no action.
        if (v.getId() == R.id.rl_fenlei) {//点击分类
            VbeUtil.startActivity(getActivity(), GoodsFenLeiActivity.class);
        } else if (v.getId() == R.id.rl_paixu) {//点击排序
        } else if (v.getId() == R.id.rl_add) {//点击加号
            VbeUtil.startActivity(getActivity(), GoodsAddActivity.class);
        }
    }


    //收到类型为 9 的消息时重新加载列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage event) {
        if (event.type == 9) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDishCategories();
                }
            }, 0);
        }
    }

}
