/*
 * Runs the comment-management screen: a paged list of restaurant comments, filtered by rating
 * (good, mid or bad) and by reply status (all, not replied or replied). Each filter change, and
 * each pull-to-refresh, goes through releaseAll. That resets paging and fetches two things: the
 * reply counts (getNum, which fills replyBean and then notNum/hasNum through changeView) and the
 * first page of comments (getEvaluate). Scrolling to the bottom loads the next page.
 * evaluateListBeans collects every loaded item so that the positions sent through EventBus can be
 * mapped back to an order in sendReply. Default replies are kept as JSON in preferences, edited in
 * DefaultReplyActivity, and reported back through EventBus.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.EvaluateListAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.DefaultReplyBean;
import com.lanlator.restaurant.entity.EvaluateNewListBean;
import com.lanlator.restaurant.entity.HasReplyNumBean;
import com.lanlator.restaurant.entity.ReplyBean;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.view.MyRefreshLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.WrapLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EvaluateNewActivity extends BaseActivity {
    VbeApi api;
    MyRefreshLayout swipeLayout;
    RecyclerView mRecyclerView;
    FloatingActionButton fabTop;
    /**
     * Menu titles with the counts filled in; they are rebuilt each time the status menu opens and
     * reused as the status label text.
     */
    String notRepleyString="";
    String hasRepleyString="";
    /**
     * Not-replied and replied counts for the current rating, kept as strings for formatting; "0"
     * until getNum answers.
     */
    String notNum="0";
    String hasNum="0";
    String allString ="";
    String goodReview="";
    String badReview="";
    String midReview="";
    TextView tv_check_type;
    TextView tv_check_status;
    LinearLayout ll_check_type;
    LinearLayout ll_check_status;
    MenuItem all;
    MenuItem not_repley;
    MenuItem has_repley;
    /**
     * chooseType is 0, 1 or 2 for good, mid or bad. chooseStatus is 0, 1 or 2 for all, not replied
     * or replied. These indexes decide whether a menu choice differs from the current one.
     */
    int chooseType=0;
    int chooseStatus=0;
    /**
     * Counts for all three ratings from the last getNum response; null until the first response
     * arrives.
     */
    ReplyBean replyBean;
    String reply;
    String comments;
    /**
     * Page currently requested; reset to 1 by releaseAll and increased by the scroll listener.
     */
    int pageNo=1;
    int pageSize=10;
    HasReplyNumBean hasReplyNumBean;
    ArrayList<EvaluateNewListBean>evaluateListBeans=new ArrayList<>();
    /**
     * True only after a non-empty page arrives. It gates the next page load and is cleared before
     * each request, so one bottom reach starts at most one fetch.
     */
    boolean isContinue=false;
    private EvaluateListAdapter mAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_evaluate_list);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        enableToolbarTitle(R.string.etf_comment_management);
        api=new VbeApi();
        ll_check_type=findViewById(R.id.ll_check_type);
        ll_check_status=findViewById(R.id.ll_check_status);
        tv_check_type=findViewById(R.id.tv_check_type);
        tv_check_status=findViewById(R.id.tv_check_status);
        swipeLayout=(MyRefreshLayout) findViewById(R.id.swipeLayout);
        mRecyclerView=(RecyclerView)findViewById(R.id.recy);
        fabTop=(FloatingActionButton)findViewById(R.id.fabTop);
        goodReview=getString(R.string.nt_good);
        badReview=getString(R.string.nt_bad);
        midReview=getString(R.string.nt_mid);
        allString = getString(R.string.filter_all);
        tv_check_type.setText(goodReview);
        tv_check_status.setText(allString);
        // The starting filter matches the labels above: good comments with any reply status.
        comments="good";
        reply="all";
        setllOnclick();
        initRecycler();

        fabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mRecyclerView.smoothScrollToPosition(0);
            }
        });
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                releaseAll();
            }
        });
    }

    // 初始化RecyclerView
    private void initRecycler() {

        // 新建适配器
        mAdapter = new EvaluateListAdapter(this);
        // Clicks and long clicks arrive with the id of the child view, which decides which
        // default-reply action runs.
        mAdapter.setHasStableIds(true);
        // 配置RecyclerView
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(this);
        layoutManager.setOrientation(WrapLinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemViewCacheSize(10);
        mRecyclerView.setHasFixedSize(true);
        // A zero change duration skips the change animation when rows are updated in place after
        // notifyDataSetChanged.
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.requestFocus();
        View emptyView = getLayoutInflater().inflate(R.layout.empty_evaluate, (ViewGroup) mRecyclerView.getParent(), false);
        mAdapter.setEmptyView(emptyView);
        mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The stored default replies are reread on each click, so edits saved by
                // DefaultReplyActivity are seen without reloading here.
                ArrayList<DefaultReplyBean> list = (ArrayList<DefaultReplyBean>) new Gson().fromJson(Prefs.getString("DEFAULT_REPLY", new Gson().toJson(new ArrayList<>())), new TypeToken<List<DefaultReplyBean>>(){}.getType());
                if (view.getId()==R.id.tv_default_button){
                    // Position 0 with empty content makes DefaultReplyActivity append a new reply
                    // instead of replacing one.
                    gotoDefault(0,"");
                }else if (view.getId()==R.id.iv_delete_one){
                    // Removes the first saved reply; later entries shift down one index. The event
                    // then makes the list redraw its default-reply rows.
                    list.remove(0);
                    Prefs.putString("DEFAULT_REPLY",new Gson().toJson(list));
                    EventBus.getDefault().post(new EventMessage("", EventMessage.refreshDeFaultEvaluate, ""));
                }else if (view.getId()==R.id.iv_delete_two){
                    list.remove(1);
                    Prefs.putString("DEFAULT_REPLY",new Gson().toJson(list));
                    EventBus.getDefault().post(new EventMessage("", EventMessage.refreshDeFaultEvaluate, ""));
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, View view) {
               // A long press on a default-reply text opens it for editing at its index, with the
               // current text prefilled.
               ArrayList<DefaultReplyBean> list= (ArrayList<DefaultReplyBean>) new Gson().fromJson(Prefs.getString("DEFAULT_REPLY", new Gson().toJson(new ArrayList<>())), new TypeToken<List<DefaultReplyBean>>(){}.getType());
                if (view.getId()==R.id.tv_default_reply_one){
                    gotoDefault(0,list.get(0).getContent());
                }else if (view.getId()==R.id.tv_default_reply_two){
                    gotoDefault(1,list.get(1).getContent());
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // 如果滚动的距离超过了屏幕,就显示悬浮按钮
                if (recyclerView.computeVerticalScrollOffset() > recyclerView.computeVerticalScrollExtent()) {
                    fabTop.show();
                } else {
                    fabTop.hide();
                }

                // 是否应该加载数据
                if (isContinue) {
                    // These are pixel measures, not item counts. For example, with extent 1000,
                    // offset 2000 and range 3000, the end is 3000 ≥ 3000, so the next page is
                    // requested.
                    int visibleItemCount = recyclerView.computeVerticalScrollExtent();
                    int totalItemCount = recyclerView.computeVerticalScrollRange();
                    int firstVisibleItem = recyclerView.computeVerticalScrollOffset();
                    int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    if (lastVisibleItem >= totalItemCount) {
                        // Cleared before the request so further scroll events do not fire
                        // duplicate fetches; getEvaluate sets it again only if the page had items.
                        isContinue = false;
                        pageNo++;
                        getEvaluate();
                    }
                }
            }
        });

        // 初始化数据
        showLoading(R.string.loading);
        getNum();
        getEvaluate();
    }

    private void setllOnclick(){
        ll_check_type.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 showTypePopupMenu(v);
             }
         });
        ll_check_status.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 showStatusPopupMenu(v);
             }
         });
        
    }

    //设置评论类型弹框列表
    private void showTypePopupMenu(View view) {
        // View当前PopupMenu显示的相对View的位置
        PopupMenu popupMenu = new PopupMenu(this, view);
        // The rating menu resets the status filter to all whenever the rating actually changes.
        // The counts then refresh through releaseAll, which calls getNum.
        popupMenu.getMenuInflater().inflate(R.menu.menu_evaluate_type, popupMenu.getMenu());

        // menu的item点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id=item.getItemId();
                    if (id==R.id.nt_good){
                        if (chooseType!=0){
                        tv_check_type.setText(goodReview);
                        tv_check_status.setText(allString);
                        comments="good";
                        reply="all";
                        changeView();
                        releaseAll();
                        }
                        chooseType=0;
                        // 9 matches no status index, so the next status choice, even All, counts
                        // as a change and reloads.
                        chooseStatus=9;
                    }else if (id==R.id.nt_mid){
                        if (chooseType!=1){
                        tv_check_type.setText(midReview);
                        tv_check_status.setText(allString);
                        comments="mid";
                        reply="all";
                        changeView();
                        releaseAll();
                        }
                        chooseType=1;
                        chooseStatus=9;
                    }else if (id==R.id.nt_bad){
                        if (chooseType!=2){
                        tv_check_type.setText(badReview);
                        tv_check_status.setText(allString);
                        comments="bad";
                        reply="all";
                        changeView();
                        releaseAll();
                        }
                        chooseType=2;
                        chooseStatus=9;
                    }
                return false;
            }
        });

        //       关闭PopupMenu的事件
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });

        popupMenu.show();
        }
    //设置评论状态弹框列表
    private void showStatusPopupMenu(View view) {
        // View当前PopupMenu显示的相对View的位置
        PopupMenu popupMenu = new PopupMenu(this, view);
        // menu布局
        popupMenu.getMenuInflater().inflate(R.menu.menu_evaluate_status, popupMenu.getMenu());
        // The menu items are looked up on every opening so their titles can show the latest counts
        // for the current rating.
        all=popupMenu.getMenu().findItem(R.id.all);
        not_repley=popupMenu.getMenu().findItem(R.id.not_repley);
        has_repley=popupMenu.getMenu().findItem(R.id.has_repley);
        // Recomputes notNum and hasNum from replyBean for chooseType before the titles are
        // formatted. If the counts have not arrived yet, the old values stay.
        changeView();
        notRepleyString = String.format(getString(R.string.ftz_not_replied), notNum);
        hasRepleyString=String.format(getString(R.string.ftz_replied),hasNum);
        not_repley.setTitle(notRepleyString);
        has_repley.setTitle(hasRepleyString);
        // menu的item点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id=item.getItemId();
                if (id==R.id.all){
                    // Choosing the status already in effect does nothing, so no reload happens.
                    if (chooseStatus!=0) {
                        tv_check_status.setText(allString);
                        reply="all";
                        releaseAll();
                    }
                    chooseStatus=0;
                }else if (id==R.id.not_repley){
                    if (chooseStatus!=1){
                        tv_check_status.setText(notRepleyString);
                        reply="notReply";
                        releaseAll();
                    }
                    chooseStatus=1;
                }else if (id==R.id.has_repley){
                    if (chooseStatus!=2) {
                        tv_check_status.setText(hasRepleyString);
                        reply="haveReply";
                        releaseAll();
                    }
                    chooseStatus=2;
                }
                return false;
            }
        });

//       关闭PopupMenu的事件
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });

        popupMenu.show();
    }

    //根据选择的评论类型更新已回复/未回复数量
    private void changeView() {
            // Returning early leaves notNum and hasNum unchanged until the first getNum response.
            if (replyBean == null) {
                return;
            }
            if (chooseType == 0) {
                hasReplyNumBean = replyBean.getGood();
            } else if (chooseType == 1) {
                hasReplyNumBean = replyBean.getMid();
            } else if (chooseType == 2) {
                hasReplyNumBean = replyBean.getBad();
            }
        // hasReplyNumBean keeps its previous value if chooseType is outside 0 to 2.
        notNum =""+ hasReplyNumBean.getNotreply();
        hasNum=""+hasReplyNumBean.getHasreply();
    }

    //筛选刷新
    private void releaseAll() {
        // Resetting paging and clearing the collected list keeps positions in evaluateListBeans
        // aligned with the adapter rows from page 1.
        pageNo=1;
        isContinue=false;
        if (evaluateListBeans!=null&&evaluateListBeans.size()>0){
            evaluateListBeans.clear();
        }
        getNum();
        getEvaluate();
    }




    /**
     * @param event EventBus
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage event) {
        // Event type 22 carries a row position as a decimal string in message and the reply text
        // in extra. Integer.valueOf throws NumberFormatException if message is not a number. The
        // text is sent as a one-element reply list.
        if (event.type==22){
            ArrayList<String>contents=new ArrayList<>();
            contents.add(event.extra);
            sendReply(Integer.valueOf(event.message),contents);
        }else if (event.type==20){
            // Type 20 only redraws the current rows; no data is fetched again.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * number is the default-reply index (0 or 1 from the long press). item is its current text, or
     * empty for a new reply.
     */
    private void gotoDefault(int number,String item){
        Intent intent=new Intent();
        intent.putExtra("position",number);
        intent.putExtra("content",item);
        intent.setClass(this,DefaultReplyActivity.class);
        startActivity(intent);
    }

    // 获取评价列表
    public void getEvaluate() {
        // Filters come from the current comments and reply fields. The page size sent is 20, and
        // the restaurant id is read from preferences.
        api.getApi("restaurant/comment/list/app")
                .params("pageNo", pageNo)
                .params("pageSize", "20")
                .params("comments",comments)
                .params("reply",reply)
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissLoading();
                        swipeLayout.setRefreshing(false);
                        if (data != null) {
                            ArrayList<EvaluateNewListBean>tempevaluateListBeans = (ArrayList<EvaluateNewListBean>) api.json2Bean(data, new TypeToken<ArrayList<EvaluateNewListBean>>() {
                            }.getType());
                            // An empty page means the end of the list; isContinue stays false, so
                            // scrolling stops requesting more.
                            if (tempevaluateListBeans.size()>0) {
                                isContinue = true;
                            } else {
                                isContinue = false;
                            }
                            // Every page is kept here so sendReply can look up an order by its row
                            // position.
                            evaluateListBeans.addAll(tempevaluateListBeans);
                            // Page 1 replaces the adapter contents, which covers filter changes
                            // and refresh. Later pages are appended below the rows already shown.
                            if (pageNo == 1) {
                                mAdapter.setNewData(tempevaluateListBeans);
                            } else {
                                mAdapter.addData(tempevaluateListBeans);
                            }
                        }else {
                            isContinue = false;
                        }

                    }

                    @Override
                    public void onError(String err) {
                        showToast(err);
                        dismissLoading();
                        swipeLayout.setRefreshing(false);
                        // After a failure, further paging waits until a refresh, because
                        // isContinue is false.
                        isContinue = false;
                    }
                });
    }

    /**
     * Fetches reply counts for all three ratings at once, then derives the counts for the current
     * rating through changeView.
     */
    private void getNum(){
        api.getApi("restaurant/comment/total")
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        replyBean= api.json2Bean(data, ReplyBean.class);
                        changeView();
                    }

                    @Override
                    public void onError(String err) {
                        showToast(err);
                    }
                });

    }

    /**
     * position must index evaluateListBeans, which matches the adapter rows because both are
     * rebuilt from page 1. The access token goes in the JSON body rather than through setToken.
     */
    private void sendReply(final int position, final ArrayList<String> list){
        showLoading(getString(R.string.waiting));
        Map param=new ArrayMap();
        param.put("orderTransactionId",evaluateListBeans.get(position).getOrderTransactionId());
        param.put("restaurantReply",list);
        param.put("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""));
        api.postApi("restaurant/comment/reply")
                .upJson(new Gson().toJson(param))
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissLoading();
                        // The reply is stored on the local item, so the row shows it without a
                        // refetch. getNum then refreshes the replied and not-replied counts.
                        evaluateListBeans.get(position).setRestaurantReply(list);
                        mAdapter.setNewData(evaluateListBeans);
                        getNum();
                    }

                    @Override
                    public void onError(String err) {
                        showToast(err);
                        dismissLoading();
                    }
                });
    }
}
