/*
 * Screen for managing a restaurant's table types and the tables under each type. It loads the
 * saved types from the server into the lower list and lets the user build a new type in the upper
 * area: a name in the edit field plus tables collected through a dialog into the pending list.
 * Adding the type moves it to the top of the lower list, and the whole lower list is posted back
 * in one request when the user saves. The pending table list and the type list are fields shared
 * by every click handler, so each change is followed by a refresh of the matching adapter.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.AddTabAdapter;
import com.lanlator.restaurant.adapter.AddTabItemAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.AddTabBean;
import com.lanlator.restaurant.ui.dialog.AddTabDialog;
import com.lanlator.restaurant.ui.dialog.TabQrDialog;
import com.lanlator.restaurant.util.MyLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;

import java.util.ArrayList;
import java.util.List;

public class AddTabActivity extends BaseActivity {

    private RecyclerView recyclerview;
    private Button tvSave;
    /**
     * Shared client for the initial load and for saving; deleting a type builds its own client
     * instead.
     */
    VbeApi api;

    /**
     * Tables of the type being composed; backs the upper list through mAdapter and is emptied
     * after each type is added.
     */
    List<AddTabBean.ItemTab> itemTabs;
    /**
     * All table types shown in the lower list, both saved ones and unsaved ones that have no id
     * yet. getList replaces this reference with the server's list, so every later edit works on
     * that new list.
     */
    List<AddTabBean> addTabBeans;
    private AddTabAdapter addTabAdapter;
    private ScrollView srcAll;
    private LinearLayout llEdtOut;
    private EditText edtTabType;
    private RelativeLayout rlAddTab;
    private RecyclerView recyclerviewTab;
    private TextView tvTabBottom;
    private TextView tvAdd;
    private AddTabItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tab);
        enableToolbarTitle(R.string.nn_tab_management);
        srcAll = (ScrollView) findViewById(R.id.src_all);
        llEdtOut = (LinearLayout) findViewById(R.id.ll_edt_out);
        edtTabType = (EditText) findViewById(R.id.edt_tab_type);
        rlAddTab = (RelativeLayout) findViewById(R.id.rl_add_tab);
        recyclerviewTab = (RecyclerView) findViewById(R.id.recyclerview_tab);
        tvTabBottom = (TextView) findViewById(R.id.tv_tab_bottom);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

        tvSave = (Button) findViewById(R.id.tv_save);
        // Built before getList runs at the end of onCreate, because that request uses this client.
        api = new VbeApi(Config.getServerUrl());

        //往下是显示数据
        itemTabs = new ArrayList<>();
        addTabBeans = new ArrayList<>();

        //上面显示
        mAdapter = new AddTabItemAdapter(itemTabs);
        LinearLayoutManager mAdapterlayoutManager = new LinearLayoutManager(this);
        recyclerviewTab.setLayoutManager(mAdapterlayoutManager);
        recyclerviewTab.setAdapter(mAdapter);

        //下面显示
        addTabAdapter = new AddTabAdapter(addTabBeans, this);
        LinearLayoutManager addTabAdapterlayoutManager = new LinearLayoutManager(this);
        // Nested scrolling is turned off because this list sits inside the ScrollView, so the
        // outer view scrolls the whole page.
        recyclerview.setHasFixedSize(true);
        recyclerview.setNestedScrollingEnabled(false);

        recyclerview.setLayoutManager(addTabAdapterlayoutManager);
        recyclerview.setAdapter(addTabAdapter);

        // Listeners are attached before the load starts, so both adapters already have their click
        // handlers when data arrives.
        click();

        // The loading indicator is dismissed in both callbacks of getList.
        showLoading(R.string.waiting);
        getList();
    }

    int ii = 1;

    /**
     * 添加餐桌桌号
     */
    private void addTab() {
        // The second check rejects names that are only whitespace: for "  " the raw text is not
        // empty, but the trimmed text is, so the toast is shown.
        if (VbeUtil.isNullOrEmpty(edtTabType.getText().toString()) || VbeUtil.isNullOrEmpty(edtTabType.getText().toString().trim())) {
            showToast(R.string.nt_edit_tab_type);
            return;
        }

        // A type cannot be added without at least one table in the pending list.
        if (itemTabs == null || itemTabs.size() == 0) {
            showToast(R.string.nt_edit_tab_num);
            return;
        }

        AddTabBean addTabBean = new AddTabBean();
        AddTabBean.TableType tableType = new AddTabBean.TableType();
        // Restaurant id and name come from stored preferences and default to an empty string when
        // they are missing.
        tableType.setRestaurantId(Prefs.getString("USER_RESTAURANTID", ""));
        tableType.setRestaurantName(Prefs.getString("USER_RESTAURANTNAME", ""));
        tableType.setTableTypeName(edtTabType.getText().toString());
        addTabBean.setTableType(tableType);
        // The tables are copied into a new list because releaseAll clears itemTabs shortly
        // afterwards. Sharing the list would leave the new type empty. The table objects
        // themselves are the same ones and get stamped with the type name.
        List<AddTabBean.ItemTab> tabs = new ArrayList<>();
        tabs.addAll(itemTabs);
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTableTypeName(edtTabType.getText().toString());
        }
        addTabBean.setItemTabs(tabs);
        // The new type is inserted at index 0, so the most recently added type shows first. It has
        // no id, which marks it as unsaved for the delete handler.
        addTabBeans.add(0, addTabBean);
        MyLog.ii("我的入参=" + new Gson().toJson(addTabBeans));
        // The static updata is handed the type list after every change to it, alongside the
        // adapter refresh.
        AddTabAdapter.updata(addTabBeans);
        addTabAdapter.setNewData(addTabBeans);
        // The reset runs 50 ms later on a delayed task, after the adapter has been given the new
        // data.
        VbeUtil.runDelayed(new Runnable() {
            @Override
            public void run() {
                releaseAll();
            }
        }, 50);
    }


    /**
     * 添加类型之后的刷新
     */
    private void releaseAll() {
        // Clears the typed name and the pending tables so the next type starts empty, then shows
        // the empty-list hint again.
        edtTabType.setText("");
        if (itemTabs != null) {
            itemTabs.clear();
            mAdapter.notifyDataSetChanged();
        }
        updateTabStatus();
    }

    //点击事件
    private void click() {

        rlAddTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap opens a new dialog; on OK the returned table is put at the front of the
                // pending list.
                new AddTabDialog(AddTabActivity.this, R.style.custom_dialog)
                        .setCancelClick(new AddTabDialog.OnClickListener() {
                            @Override
                            public boolean onClick(View btn, AddTabBean.ItemTab itemTab, int tag) {
                                return false;
                            }
                        }).setOkClick(new AddTabDialog.OnClickListener() {
                    @Override
                    public boolean onClick(View btn, AddTabBean.ItemTab itemTab, int tag) {
                        Config.hintKeyBoard(AddTabActivity.this);
                        itemTabs.add(0, itemTab);
                        mAdapter.setNewData(itemTabs);
                        updateTabStatus();
                        return false;
                    }
                }).show();
            }
        });

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus moves onto the add button before the type is built from the current field
                // contents.
                tvAdd.setFocusable(true);
                tvAdd.requestFocusFromTouch();
                addTab();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTab();
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // This lookup is used only for the close icon; the QR branch reads the item from
                // mAdapter again.
                final AddTabBean.ItemTab item = (AddTabBean.ItemTab) adapter.getItem(position);
                if (view.getId() == R.id.iv_close) {
                    //删除
                    VbeUtil.showConfirmCancelDialog(AddTabActivity.this, getString(R.string.nt_delete_tabnum), getString(R.string.confirm_delete), new DialogResult() {
                        @Override
                        public void onConfirm() {
                            // Removes by position, then refreshes the whole upper list and the
                            // empty hint.
                            itemTabs.remove(position);
                            mAdapter.notifyDataSetChanged();
                            updateTabStatus();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else if (view.getId() == R.id.item_tv_tab_qr) {
                    //二维码
                    new TabQrDialog(AddTabActivity.this, R.style.custom_dialog, (AddTabBean.ItemTab) mAdapter.getItem(position), edtTabType.getText().toString()).show();
                }
            }
        });

        addTabAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_delete) {
                    //删除餐桌类型--------->Start
                    VbeUtil.showConfirmCancelDialog(AddTabActivity.this, getString(R.string.nt_delete_tab), getString(R.string.confirm_delete), new DialogResult() {
                        @Override
                        public void onConfirm() {
                            //未保存的新增类型直接在本地删除
                            if (VbeUtil.isNullOrEmpty(addTabAdapter.getItem(position).getTableType().getId())) {
                                addTabBeans.remove(position);
                                AddTabAdapter.updata(addTabBeans);
                                addTabAdapter.notifyDataSetChanged();
                                return;
                            }

                            //删除餐桌类型-网络请求
                            final AddTabBean deletingBean = addTabAdapter.getItem(position);
                            VbeApi api = new VbeApi(Config.getServerUrl());
                            api.getApi("decrestaurant/wxapi/restaurant/table/deleteTableType")
                                    .params("tableTypeId", addTabAdapter.getItem(position).getTableType().getId())
                                    .setToken().callback(new VbeApi.VbeCallback() {
                                @Override
                                public void onSuccess(JsonElement element) {
                                    showToast(getString(R.string.delete_success));
                                    addTabBeans.remove(deletingBean);
                                    AddTabAdapter.updata(addTabBeans);
                                    addTabAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError(String msg) {
                                    showToast(msg);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    //删除餐桌类型-----------<END
                } else if (view.getId() == R.id.rl_add_tab) {
                    new AddTabDialog(AddTabActivity.this, R.style.custom_dialog)
                            .setTypeName(addTabAdapter.getItem(position).getTableType().getTableTypeName())
                            .setCancelClick(new AddTabDialog.OnClickListener() {
                                @Override
                                public boolean onClick(View btn, AddTabBean.ItemTab itemTab, int tag) {
                                    return false;
                                }
                            }).setOkClick(new AddTabDialog.OnClickListener() {
                        @Override
                        public boolean onClick(View btn, AddTabBean.ItemTab itemTab, int tag) {
                            Config.hintKeyBoard(AddTabActivity.this);
                            // Adds a table to an existing type at the front of its list and
                            // redraws only that row. The change reaches the server only when the
                            // list is saved.
                            addTabBeans.get(position).getItemTabs().add(0, itemTab);
                            AddTabAdapter.updata(addTabBeans);
                            addTabAdapter.notifyItemChanged(position);
                            return false;
                        }
                    }).show();
                }
            }
        });

    }

    private void updateTabStatus() {
        // The hint below the upper list is visible only while there are no pending tables.
        if (itemTabs != null && itemTabs.size() > 0) {
            tvTabBottom.setVisibility(View.GONE);
        } else {
            tvTabBottom.setVisibility(View.VISIBLE);
        }
    }

    private void saveTab() {
        showLoading(R.string.waiting);
        // With no types at all there is nothing to send, so the screen just closes.
        if (addTabBeans == null || addTabBeans.size() <= 0) {
            dismissLoading();
            finish();
            return;
        }

        // Every type must have a non-empty name; the first missing one stops the save before any
        // request is made.
        for (int i = 0; i < addTabBeans.size(); i++) {
            if (VbeUtil.isNullOrEmpty(addTabBeans.get(i).getTableType().getTableTypeName())) {
                showToast(R.string.nt_edit_tab_type);
                dismissLoading();
                return;
            }
        }

        MyLog.ii("我的入参=" + new Gson().toJson(addTabBeans));
        //网络开始
        api.postApi("decrestaurant/wxapi/restaurant/table/addOrUpdateTable")
                .upJson(new Gson().toJson(addTabBeans))
                .setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                dismissLoading();
                showToast(R.string.save_success);
                finish();
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
                showToast(msg);
            }
        });
    }

    @Override
    public void onBack() {
        saveTips();
    }

    /**
     * 保存时候的提示
     */
    private void saveTips() {
        // The dialog cannot be dismissed by tapping outside it, so the user must choose to save or
        // to leave. Cancel closes the screen without saving.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.dialog_before_change)
                .setCancelable(false)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveTab();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * 获取数据
     */
    private void getList() {
        api.getApi("decrestaurant/wxapi/restaurant/table/selectTableByRestaurantIdAndTypeId")
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        dismissLoading();
                        if (result != null) {
                            // The parsed list replaces the field and is given to the adapter. If
                            // the result is null, the empty list from onCreate stays in place.
                            addTabBeans = (List<AddTabBean>) api.json2Bean(result, new TypeToken<List<AddTabBean>>() {
                            }.getType());
                            AddTabAdapter.updata(addTabBeans);
                            addTabAdapter.setNewData(addTabBeans);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                        dismissLoading();
                    }
                });
    }
}
