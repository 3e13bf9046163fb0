/*
 * Shows one tab of review entries in a RecyclerView, built locally instead of loaded. The
 * constructor's type picks how many entries getOrderList builds: "good" gives 2, "bad" gives 3 and
 * anything else gives 5. refresh empties the shared list and rebuilds it, then posts fixed tab
 * counts over EventBus. Taps on a row read the stored default replies from Prefs as JSON and
 * either delete one by index or open DefaultReplyActivity. The fragment registers with EventBus in
 * onCreateView and unregisters in onDestroy, and a type-20 message redraws the list.
 */
package com.lanlator.restaurant.ui.fragment.evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.EvaluateListAdapter;
import com.lanlator.restaurant.base.BaseFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.DefaultReplyBean;
import com.lanlator.restaurant.entity.EvaluateNewListBean;
import com.lanlator.restaurant.entity.HeadNum;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.ui.activity.DefaultReplyActivity;
import com.lanlator.restaurant.view.MyRefreshLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.WrapLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class FragmentEvaluateOne extends BaseFragment {

    private VbeApi api;
    private MyRefreshLayout swipeLayout;
    private RecyclerView recy;
    private FloatingActionButton fabTop;
    private EvaluateListAdapter mAdapter;
    /**
     * Only compared in getOrderList; the default "" reaches the else branch there, so the
     * no-argument constructor yields 5 entries.
     */
    String type = "";
    public FragmentEvaluateOne() {
    }

    public FragmentEvaluateOne(String type) {
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new VbeApi(Config.URL_REST());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evaluate_list, container, false);
        // The check stops a second registration when the view is recreated, since EventBus throws
        // if one subscriber registers twice.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before refresh, because getOrderList uses swipeLayout and mAdapter,
        // which initView assigns.
        initView(view);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        refresh();
    }

    /**
     * Passes the reply slot index as "position" and its current text as "content"; the default
     * button sends slot 0 with empty text.
     */
    private void gotoDefault(int what, String content) {
        Intent intent = new Intent();
        intent.putExtra("position", what);
        intent.putExtra("content", content);
        intent.setClass(getActivity(), DefaultReplyActivity.class);
        startActivity(intent);

    }

    private void initView(View view) {
        swipeLayout = view.findViewById(R.id.swipeLayout);
        recy = view.findViewById(R.id.recy);
        fabTop = view.findViewById(R.id.fabTop);

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mAdapter = new EvaluateListAdapter(getActivity());
        WrapLinearLayoutManager mLayoutManager = new WrapLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recy.setLayoutManager(mLayoutManager);
        recy.setAdapter(mAdapter);
        recy.setItemViewCacheSize(10);

        // Passing the parent gives the inflated view its layout params, and false keeps it
        // detached so the adapter decides where to show it.
        mAdapter.setEmptyView(getLayoutInflater().inflate(
                R.layout.empty_evaluate, (ViewGroup) recy.getParent(), false));
        mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int n, View v) {

                // The fallback is an empty list serialized by Gson ("[]"), so a missing key parses
                // to an empty list rather than null.
                Gson gson = new Gson();
                List<DefaultReplyBean> mStatusList = gson
                        .fromJson(Prefs.getString("DEFAULT_REPLY",
                                gson.toJson(new ArrayList<DefaultReplyBean>())),
                                new TypeToken<List<DefaultReplyBean>>() {
                                }.getType());
                if (v.getId() == R.id.tv_default_button) {

                    gotoDefault(0, "");

                } else if (v.getId() == R.id.iv_delete_one) {

                    // Removes the first stored reply, writes the whole list back and posts
                    // refreshDeFaultEvaluate so subscribers redraw; the former second reply moves
                    // to index 0. The list must hold at least one entry here.
                    mStatusList.remove(0);
                    Prefs.putString("DEFAULT_REPLY", new Gson().toJson(mStatusList));
                    org.greenrobot.eventbus.EventBus.getDefault().post(
                            new EventMessage("", EventMessage.refreshDeFaultEvaluate, ""));

                } else if (v.getId() == R.id.iv_delete_two) {

                    // Same as above for the second slot, so the list must hold at least two
                    // entries.
                    mStatusList.remove(1);
                    Prefs.putString("DEFAULT_REPLY", new Gson().toJson(mStatusList));
                    org.greenrobot.eventbus.EventBus.getDefault().post(
                            new EventMessage("", EventMessage.refreshDeFaultEvaluate, ""));
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int n, View v) {

                Gson gson = new Gson();
                List<DefaultReplyBean> mStatusList = gson
                        .fromJson(Prefs.getString("DEFAULT_REPLY",
                                gson.toJson(new ArrayList<DefaultReplyBean>())),
                                new TypeToken<List<DefaultReplyBean>>() {
                                }.getType());

                // A long press on a reply's text opens the editor with that slot index and its
                // stored text.
                if (v.getId() == R.id.tv_default_reply_one) {

                    gotoDefault(0, mStatusList.get(0).getContent());

                } else if (v.getId() == R.id.tv_default_reply_two) {

                    gotoDefault(1, mStatusList.get(1).getContent());
                }

            }
        });
        fabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recy.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * 刷新
     */
    public void refresh() {
        // The same list object is handed to the adapter in setNewData, so it is cleared in place
        // and never replaced.
        if (evaluateListBeans != null && evaluateListBeans.size() > 0)
            evaluateListBeans.clear();
        getOrderList();
    }

    /**
     * The starting 10 is overwritten on every getOrderList call before the loop uses it.
     */
    int lisSize = 10;
    ArrayList<EvaluateNewListBean> evaluateListBeans = new ArrayList<EvaluateNewListBean>();

    private void getOrderList() {
        // The entries are built synchronously, so any loading dialog and the pull-to-refresh
        // spinner are stopped first.
        dismissLoading();
        swipeLayout.setRefreshing(false);
        if (type.equals("good")) {
            lisSize = 2;
        } else if (type.equals("bad")) {
            lisSize = 3;
        } else {
            lisSize = 5;
        }

        // Only even indices get comment text and 10 dish entries; odd ones stay empty beans. For
        // "bad" (3 entries), indices 0 and 2 are filled and index 1 is blank.
        for (int i = 0; i < lisSize; i++) {
            EvaluateNewListBean clientBean = new EvaluateNewListBean();
            if (i % 2 == 0) {
                clientBean.setCommentText("您的好评是对我们最大的鼓励！感谢您的支持，祝亲用餐愉快～");
                ArrayList<EvaluateNewListBean.CommentDishsDTO> latintems = new ArrayList();
                for (int j = 0; j < 10; j++) {
                    EvaluateNewListBean.CommentDishsDTO sc = new EvaluateNewListBean.CommentDishsDTO();
                    sc.setDishName("韭菜猪");
                    latintems.add(sc);
                }
                clientBean.setCommentDishs(latintems);
            }
            evaluateListBeans.add(clientBean);
        }
        mAdapter.setNewData(evaluateListBeans);
        // The counts are fixed at 2, 3 and 5, matching the three list sizes. They are sent as JSON
        // in the event's first argument, and each tab posts them on every refresh.
        HeadNum headNum = new HeadNum();
        headNum.setGood(2);
        headNum.setBad(3);
        headNum.setAll(5);
        org.greenrobot.eventbus.EventBus.getDefault().post(
                new EventMessage(new Gson().toJson(headNum), EventMessage.refreshEvaluate, ""));
    }

    /**
     * Both fields are written only by release.
     */
    private int pageNumber = 1;
    private boolean isStart = false;

    public void release() {
        pageNumber = 1;
        isStart = false;
        // If initView never ran, mAdapter is null, and the resulting exception is swallowed here.
        try {
            mAdapter.clear();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The adapter is cleared before the base teardown, and the fragment stays on EventBus
        // until after super.onDestroy.
        release();
        super.onDestroy();
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }

    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage eventMessage) {
        // A type-20 event only redraws the current rows; it does not rebuild the list.
        if (eventMessage.type == 20) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
