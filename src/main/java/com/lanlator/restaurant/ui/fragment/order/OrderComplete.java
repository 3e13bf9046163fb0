/*
 * Shows one time tab's completed reservation orders in a paged list, loading pages from the REST
 * endpoint order/reservation/completed/list and appending the next page when the user scrolls to
 * the bottom. pageNumber, isStart and the rowReceiving loading row are shared by refresh, the
 * scroll listener and getOrderList. Together they decide whether a request goes out and whether
 * its result replaces or extends the adapter data. The first load happens in initView, or later
 * through onLazyInitView, and release resets paging when the fragment is destroyed. Taps on phone
 * views in an item pass restaurant and customer details to VbeLogin.goPhone and hand the number to
 * TargetSDKUtil.
 */
package com.lanlator.restaurant.ui.fragment.order;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.FirstOldAdapter;
import com.lanlator.restaurant.base.BaseFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.base.VbeLogin;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.ui.activity.LoginActivity;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.WrapLinearLayoutManager;

import java.util.List;
import java.util.Map;

public class OrderComplete extends BaseFragment {
    private RecyclerView recy;
    private TableRow rowReceiving;
    private FloatingActionButton fabTop;
    private FirstOldAdapter mAdapter;

    private VbeApi api;
    /**
     * Set by the constructor, and restored from the arguments when the system recreates the
     * fragment. The no-arg constructor alone leaves it empty, and getComNum then falls through to
     * the future count.
     */
    String timeTabType = "";

    /**
     * One-based page index sent with each request. Page 1 replaces the adapter data and any higher
     * page is appended.
     */
    private int pageNumber = 1;
    /**
     * Set once by initView. Until then refresh does nothing, and release clears it so that the
     * next view creation loads again.
     */
    private boolean isStart = false;

    public OrderComplete() {
    }

    public OrderComplete(String timeTabType) {
        this.timeTabType = timeTabType;
        // Kept in the arguments too, so that a fragment the system recreates through the no-arg
        // constructor gets it back in onCreate.
        Bundle args = new Bundle();
        args.putString("timeTabType", timeTabType);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Passing the current value as the default keeps what the constructor set when the
            // arguments lack the key.
            timeTabType = getArguments().getString("timeTabType", timeTabType);
        }
        // getOrderList uses api, so it must exist before any view-driven load starts.
        api = new VbeApi(Config.URL_REST());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Reloads from page 1. refresh is a no-op unless initView has already set isStart.
        refresh();
    }

    private void initView(View view) {
        recy = view.findViewById(R.id.recy);
        rowReceiving = view.findViewById(R.id.row_receiving);
        fabTop = view.findViewById(R.id.fabTop);
        mAdapter = new FirstOldAdapter(getActivity());
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recy.setLayoutManager(layoutManager);
        recy.setAdapter(mAdapter);
        recy.setItemViewCacheSize(10);
        // The empty view takes its layout params from the recycler's parent but is not attached to
        // it here; the adapter shows it when the list has no items.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recy.getParent(), false));
        // tv_phone, ll_phone_new and ll_phone_need pass the consignee as userName. book_mobile and
        // ll_phone_dz pass the reservation person. All five send the order's mobile and the
        // restaurant id and name from Prefs. The delivery and contact rows only hand their number
        // to getPermission.
        mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (view.getId() == R.id.tv_phone) {
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", ((OrderCard) mAdapter.getItemData(position)).getConsignee());
                    map.put("userContact", ((OrderCard) mAdapter.getItemData(position)).getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(((OrderCard) mAdapter.getItemData(position)).getMobile());
                } else if (view.getId() == R.id.ll_phone_new) {
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", ((OrderCard) mAdapter.getItemData(position)).getConsignee());
                    map.put("userContact", ((OrderCard) mAdapter.getItemData(position)).getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(((OrderCard) mAdapter.getItemData(position)).getMobile());

                } else if (view.getId() == R.id.ll_phone_need) {
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", ((OrderCard) mAdapter.getItemData(position)).getConsignee());
                    map.put("userContact", ((OrderCard) mAdapter.getItemData(position)).getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(((OrderCard) mAdapter.getItemData(position)).getMobile());

                } else if (view.getId() == R.id.book_mobile) {
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", ((OrderCard) mAdapter.getItemData(position)).getReservationPerson());
                    map.put("userContact", ((OrderCard) mAdapter.getItemData(position)).getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(((OrderCard) mAdapter.getItemData(position)).getMobile());
                } else if (view.getId() == R.id.ll_phone_dz) {
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", ((OrderCard) mAdapter.getItemData(position)).getReservationPerson());
                    map.put("userContact", ((OrderCard) mAdapter.getItemData(position)).getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(((OrderCard) mAdapter.getItemData(position)).getMobile());
                } else if (view.getId() == R.id.row_delivery_mobile) {
                    getPermission(((OrderCard) mAdapter.getItemData(position)).getDeliveryManMobile());
                } else if (view.getId() == R.id.row_contact) {
                    // Uses the contact number of the first restaurant entry in the order.
                    getPermission(((OrderCard) mAdapter.getItemData(position)).getOrderRestaurantList().get(0).getContactNoNew());
                }
            }
        });
        recy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView != null) {
                    // The jump-to-top button appears once the list has scrolled further than one
                    // screen height. For example, with an extent of 1000 px and an offset of 1200
                    // px it shows, and at an offset of 800 px it hides.
                    if (recyclerView.computeVerticalScrollOffset() > recyclerView.computeVerticalScrollExtent())
                        fabTop.show();
                    else fabTop.hide();
                    // Fetches the next page only when three things hold: fewer items are loaded
                    // than the tab's count, no request is running (the loading row is not
                    // visible), and the bottom is reached (extent + offset >= range). For example,
                    // with a count of 25 and 20 items loaded at the bottom, pageNumber goes from 1
                    // to 2.
                    if (mAdapter.getItemCount() < getComNum() && rowReceiving.getVisibility() != View.VISIBLE && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                        pageNumber++;
                        getOrderList();
                    }
                }
            }
        });
        fabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recy.smoothScrollToPosition(0);
            }
        });
        // isStart survives view recreation, so this first load runs only on the first view or
        // after release. It is skipped when the tab's count is 0.
        if (!isStart) {
            isStart = true;
            if (getComNum() > 0) refresh();
        }
    }

    public void refresh() {
        if (isStart) {
            // Resetting to page 1 makes onSuccess replace the list instead of appending.
            pageNumber = 1;
            getOrderList();
        }
    }

    private void getOrderList() {
        // A null rowReceiving means initView has not run, so there is no view to fill.
        if (NetUtil.isConnected() && rowReceiving != null) {
            // The visible row doubles as the guard the scroll listener checks before paging.
            rowReceiving.setVisibility(View.VISIBLE);
            api.getApi("order/reservation/completed/list").params("userId", Prefs.getString("USER_USERID", ""))
                    .params("timeTabType", timeTabType).params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .params("pageNumber", pageNumber)
                    .setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(@Nullable JsonElement data) {
                    if (data != null) {
                        List<OrderCard> list = api.json2Bean(data, new TypeToken<List<OrderCard>>() {
                        }.getType());
                        // pageNumber is read when the response arrives, so a page-1 response
                        // replaces the list even when it arrives after later pages.
                        if (pageNumber == 1) {
                            mAdapter.setNewData(list);
                        } else mAdapter.addData(list);
                        rowReceiving.setVisibility(View.GONE);
                    } else rowReceiving.setVisibility(View.GONE);
                }

                @Override
                public void onError(@Nullable String errorMsg) {
                    // An error text containing "Access" starts an automatic login. On success it
                    // calls VbeLogin.setRMB, and on failure it opens LoginActivity. The loading
                    // row is hidden for every error either way.
                    if (errorMsg != null && errorMsg.contains("Access")) {
                        new VbeLogin(new VbeLogin.OnLoginListener() {
                            @Override
                            public void onSuccess() {
                                VbeLogin.setRMB(getActivity());
                            }

                            @Override
                            public void onError(String errorMessage) {
                                VbeUtil.startActivity(getActivity(), LoginActivity.class);
                            }
                        }).autoLogin();
                    }
                    if (rowReceiving != null)
                        rowReceiving.setVisibility(View.GONE);
                }
            });
        }
    }

    private void getPermission(String phone) {
        TargetSDKUtil.getPermission(getActivity(), phone);
    }

    /**
     * Besides clearing the adapter, this resets paging and isStart so that a new view starts over
     * at page 1.
     */
    public void release() {
        pageNumber = 1;
        isStart = false;
        try {
            mAdapter.clear();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * Returns the server's completed-order count for this tab from Config. The scroll listener
     * uses it to stop paging, and initView uses it to skip the first load when the count is 0.
     */
    private int getComNum() {
        if (timeTabType.equals("today")) {
            return Config.getOrderCounts().getToday_completeListSize();
        } else if (timeTabType.equals("tomorrow")) {
            return Config.getOrderCounts().getTomorrow_completeListSize();
        } else {
            return Config.getOrderCounts().getFuture_completeListSize();
        }
    }

}
