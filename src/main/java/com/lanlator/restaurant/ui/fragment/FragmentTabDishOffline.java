/*
 * Shows a restaurant's off-sale dishes grouped by category: a horizontal strip of category tabs
 * selects which category's dishes fill the vertical list below. getDishCategories fetches the
 * whole grouped list into caiDanData. It runs on lazy init, on swipe-to-refresh, on a
 * RefreshCaiDanEvent and on an EventMessage of type 8. Each dish row offers edit, a sale-state
 * toggle and delete; the toggle and delete ask for confirmation, send a GET request, then drop the
 * dish from caiDanData locally. The selected tab index is held both in the tab adapter and in
 * titlePosition, and row clicks rely on the two agreeing.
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
 * Listens on EventBus only while its view exists, and handles its own three header buttons through
 * onClick.
 */
public class FragmentTabDishOffline extends BaseMainFragment implements View.OnClickListener {

    private final static String TAG = "FragmentTabDish";
    private VbeApi api;
    private DishCategoryAdapter mTitleAdapter;
    private DishAdapter mDishAdapter;
    private RecyclerView mRecyTitle;
    private RecyclerView recy;
    private RelativeLayout rlFenlei;
    private RelativeLayout rlPaixu;
    private RelativeLayout rlAdd;
    /**
     * Null until the first successful fetch, and set back to null if a response fails to parse;
     * the tab click listener ignores clicks while it is null.
     */
    private List<DishCategory> caiDanData;
    /**
     * Index into caiDanData used to resolve dish-row clicks; it is updated on tab click and reset
     * to 0 when a reload returns too few categories for the old selection.
     */
    private int titlePosition = 0;
    private SwipeRefreshLayout swipeLayout;
    /**
     * True until the first fetch that finds a network; only that fetch shows the blocking loading
     * dialog, and later fetches show no dialog.
     */
    private boolean isStart = true;

    /**
     * The arguments bundle stays empty; nothing in the fragment reads it back.
     */
    public static FragmentTabDishOffline newInstance() {
        Bundle args = new Bundle();
        FragmentTabDishOffline fragment = new FragmentTabDishOffline();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_menu, container, false);
        // The guard avoids the exception EventBus raises when one subscriber registers twice, for
        // example when the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        mRecyTitle = (RecyclerView) view.findViewById(R.id.recy_title);
        recy = (RecyclerView) view.findViewById(R.id.recy);
        rlFenlei = (RelativeLayout) view.findViewById(R.id.rl_fenlei);
        rlPaixu = (RelativeLayout) view.findViewById(R.id.rl_paixu);
        rlAdd = (RelativeLayout) view.findViewById(R.id.rl_add);

        recy = (RecyclerView) view.findViewById(R.id.recy);

        mRecyTitle = (RecyclerView) view.findViewById(R.id.recy_title);

        rlFenlei.setOnClickListener(this);
        rlPaixu.setOnClickListener(this);
        rlAdd.setOnClickListener(this);

        api = new VbeApi();

        mTitleAdapter = new DishCategoryAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyTitle.setLayoutManager(linearLayoutManager);
        mRecyTitle.setAdapter(mTitleAdapter);

        mDishAdapter = new DishAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recy.setLayoutManager(layoutManager);
        recy.setAdapter(mDishAdapter);
        // The empty view is inflated against the list's parent for layout params but not attached,
        // and is handed to the adapter for when the dish list is empty.
        mDishAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_menu, (ViewGroup) recy.getParent(), false));

        mTitleAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (caiDanData != null) {
                    // The old and new rows are both redrawn so each picks up the changed current
                    // index; moving from tab 2 to tab 0 redraws rows 2 and 0 only.
                    int oldPosition = mTitleAdapter.getCurrentIndex();
                    mTitleAdapter.setCurrentIndex(position);
                    mTitleAdapter.notifyItemChanged(oldPosition);
                    mTitleAdapter.notifyItemChanged(position);

                    mDishAdapter.setNewData(caiDanData.get(position).getDishList());
                    // titlePosition must follow the adapter's index, because dish-row clicks look
                    // up their category through it.
                    titlePosition = position;
                }
            }
        });

        mDishAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, View view) {
                // The listener receives the clicked child view, so its id picks the action, and
                // index is the row within the category at titlePosition.
                if (view.getId() == R.id.tv_bianji) {
                    GoodsEditActivity.startGoodsEditActivity(getActivity(), "" + caiDanData.get(titlePosition).getDishList().get(index).getDishId());
                } else if (view.getId() == R.id.tv_xiajia) {
                    startDialog(caiDanData.get(titlePosition).getDishList().get(index), index);
                } else if (view.getId() == R.id.tv_delete) {
                    deleteDialog(caiDanData.get(titlePosition).getDishList().get(index), index);
                }
            }
        });


        // 设置颜色
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting with a 0 ms delay runs the fetch on a later pass of the main looper,
                // after onRefresh has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDishCategories();
                    }
                }, 0);
            }
        });
    }

    /**
     * Delivered on the main thread, so the fetch and its view updates run there whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshCaiDanEvent event) {
        getDishCategories();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        getDishCategories();
    }

    /**
     * 获取下架菜列表
     */
    private void getDishCategories() {
        // Without a network no request is sent; the spinner stops and a toast appears, and isStart
        // stays true so the next connected fetch still shows the loading dialog.
        if (NetUtil.isConnected()) {
            if (isStart) {
                showLoading(getString(R.string.waiting));
                isStart = false;
            }

            // isOnSale=N asks only for dishes not on sale; restaurantId comes from Prefs and is
            // empty if it was never stored.
            api.getApi("restaurant/onSale/dishs")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .params("isOnSale", "N")
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            // Both indicators are cleared before parsing, so they stop even when
                            // parsing yields null.
                            swipeLayout.setRefreshing(false);
                            dismissLoading();
                            caiDanData = (List<DishCategory>) api.json2Bean(data, new TypeToken<List<DishCategory>>() {
                            }.getType());
                            // A null parse result leaves both adapters showing their previous
                            // lists.
                            if (caiDanData != null) {
                                // If tab 3 was selected and the reload returns 2 categories, 3 >=
                                // 2, so the selection and titlePosition return to 0; an empty
                                // result also resets to 0.
                                if (mTitleAdapter.getCurrentIndex() >= caiDanData.size()) {
                                    mTitleAdapter.setCurrentIndex(0);
                                    titlePosition = 0;
                                }
                                mTitleAdapter.setNewData(caiDanData);
                                //产生数据刷新fragment的效果
                                if (!caiDanData.isEmpty()) {
                                    // The clamp above keeps this index within the new list.
                                    mDishAdapter.setNewData(caiDanData.get(mTitleAdapter.getCurrentIndex()).getDishList());
                                } else {
                                    // With no categories an empty list replaces the old dishes,
                                    // since index 0 would not exist.
                                    mDishAdapter.setNewData(new ArrayList<DishCategory.DishListBean>());
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            // On failure only the indicators are cleared; caiDanData and the
                            // adapters keep their last state.
                            swipeLayout.setRefreshing(false);
                            dismissLoading();
                        }
                    });


        } else {
            swipeLayout.setRefreshing(false);
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * 菜单上下线
     */
    private void startDialog(final DishCategory.DishListBean item, final int position) {
        // The English name is preferred, with the plain name as a fallback when it is blank; a
        // Chinese locale always shows the plain name.
        String plainName = item.getDishNameEn();
        if (VbeUtil.isNullOrEmpty(plainName)) {
            plainName = item.getDishName();
        }
        String msg = "";
        // The prompt follows the current state: a dish marked Y is offered for taking offline,
        // anything else for putting online.
        if (item.getIsOnSale().equals("Y")) {
            msg = getString(R.string.dish_offline) + "[" + (Config.isZh() ? item.getDishName() : plainName);
        } else {
            msg = getString(R.string.dish_online) + "[" + (Config.isZh() ? item.getDishName() : plainName);
        }
        // Only onConfirm acts; cancelling closes the dialog without a request.
        VbeUtil.showConfirmCancelDialog(getActivity(), getString(R.string.tab_dish_mng), msg + "]？", new DialogResult() {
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
     * 菜单上下线
     */
    private void startDeal(final DishCategory.DishListBean item, final int position) {
        String url;
        // The endpoint follows the same Y test as the prompt, so the request matches the wording
        // the user confirmed.
        if (item.getIsOnSale().equals("Y")) {
            url = Config.URL_REST() + "restaurant/dish/offloading";
        } else {
            url = Config.URL_REST() + "restaurant/dish/reloading";
        }
        if (NetUtil.isConnected()) {

            // Tagging the request with the fragment lets OkGo cancel requests by that tag.
            OkGo.<String>get(url).tag(this)
                    .params("dishId", item.getDishId())
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .params("categoryId", item.getCategoryId())
                    .params("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""))
                    .params("source", "app")
                    .headers("Referer", Prefs.getString("USER_APPLOGINREFERER", ""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> resp) {
                            try {
                                // The local flag is flipped to the new state: Y becomes empty, and
                                // anything else becomes Y.
                                if (item.getIsOnSale().equals("Y")) {
                                    item.setIsOnSale("");
                                } else {
                                    item.setIsOnSale("Y");
                                }
                                // The dish is removed by identity from whichever category holds
                                // it. If the data was reloaded meanwhile, the list is fetched again.
                                removeDish(item);
                                // Both adapters are notified because the removal changed a list
                                // inside caiDanData.
                                mTitleAdapter.notifyDataSetChanged();
                                mDishAdapter.notifyDataSetChanged();
                                // Other EventMessage subscribers learn of the state change;
                                // deletion posts no such event.
                                EventBus.getDefault().post(new EventMessage("", EventMessage.onLineRefresh, ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> resp) {
                            // A failed request leaves the local list untouched and only shows a
                            // fixed server-error toast.
                            showToast("服务器异常");
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * 删除菜单
     */
    private void deleteDialog(final DishCategory.DishListBean item, final int position) {
        String plainName = item.getDishNameEn();
        if (VbeUtil.isNullOrEmpty(plainName)) {
            plainName = item.getDishName();
        }
        String msg = getString(R.string.delete_dish_alert) + "[" + (Config.isZh() ? item.getDishName() : plainName);

        VbeUtil.showConfirmCancelDialog(getActivity(), getString(R.string.delete_dish), msg + "]？", new DialogResult() {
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
     * 删除菜单
     */
    private void deleteDeal(final DishCategory.DishListBean item, final int position) {
        if (NetUtil.isConnected()) {

            // Deletion sends only dishId with the token, whereas the state change also sends
            // restaurantId and categoryId.
            OkGo.<String>get(Config.URL_REST() + "restaurant/dish/delete").tag(this)
                    .params("dishId", item.getDishId())
                    .params("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""))
                    .params("source", "app")
                    .headers("Referer", Prefs.getString("USER_APPLOGINREFERER", ""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> resp) {
                            try {
                                // Same identity-based removal as after a state change.
                                removeDish(item);
                                mTitleAdapter.notifyDataSetChanged();
                                mDishAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> resp) {
                            showToast("服务器异常");
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }


    /**
     * Every category is scanned, not just the selected one, and |= keeps removed true once any
     * List.remove(Object) succeeds; a match in category 1 of 3 gives false|true|false = true and
     * no refetch.
     */
    private void removeDish(DishCategory.DishListBean item) {
        boolean removed = false;
        for (DishCategory category : caiDanData) {
            removed |= category.getDishList().remove(item);
        }
        if (!removed) {
            getDishCategories();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here mirrors the registration in onCreateView, so a recreated view
        // registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // No reload happens here; the list refreshes only through the fetch triggers.
        if (view.getId() == R.id.rl_fenlei) {
            VbeUtil.startActivity(getActivity(), GoodsFenLeiActivity.class);
        } else if (view.getId() == R.id.rl_paixu) {
            // rl_paixu has no action
        } else if (view.getId() == R.id.rl_add) {
            VbeUtil.startActivity(getActivity(), GoodsAddActivity.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage message) {
        // Only type 8 triggers a reload; every other type is ignored here.
        switch (message.type) {
            case 8:
                // This is the same zero-delay post as the swipe handler, deferring the fetch until
                // after this event is dispatched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDishCategories();
                    }
                }, 0);
                break;
            default:
                break;
        }
    }
}
