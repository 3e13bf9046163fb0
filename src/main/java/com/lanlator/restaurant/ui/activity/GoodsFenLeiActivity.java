/*
 * Manages a restaurant's dish categories in a drag-enabled list. The list comes from
 * "restaurant/dish/category" and is held in categoryData, which both the duplicate-name checks and
 * the seqN numbering read. Users can add categories (up to 20 once the list has loaded), rename
 * them, delete those with no dishes, and reorder them by dragging. Each successful add, update or
 * delete reloads the list and posts a RefreshCaiDanEvent. The new order is sent only when leaving
 * through onBack after a drag has started, and the activity finishes after that request whether it
 * succeeds or fails.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.ItemDragAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.Category;
import com.lanlator.restaurant.event.RefreshCaiDanEvent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;
import com.vbes.util.view.DialogEditView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GoodsFenLeiActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView rvList;
    private FloatingActionButton tvAdd;

    private ItemDragAdapter mAdapter;
    private VbeApi api;
    /**
     * Null until the first successful load, and replaced as a whole on each reload; adapter
     * positions index into this list.
     */
    private List<Category> categoryData;
    /**
     * Set when any drag starts and never cleared, so a single drag makes onBack upload the order.
     */
    private boolean isDrag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_fenlei);
        enableToolbarTitle(R.string.activity_category);
        api = new VbeApi();
        initView();
        getCategoryInfo();
    }

    private void initView() {
        rvList = findViewById(R.id.rv_list);
        tvAdd = findViewById(R.id.tv_add);

        tvAdd.setOnClickListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ItemDragAdapter();
        // The callback drives the ItemTouchHelper, and enableDragItem links the helper back to the
        // adapter so items can be dragged.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(rvList);
        mAdapter.enableDragItem(itemTouchHelper);
        rvList.setAdapter(mAdapter);
        mAdapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int i) {
                // Only the start of a drag is tracked, so an item dropped back in its old place
                // still counts as a reorder.
                isDrag = true;
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder viewHolder, int i, RecyclerView.ViewHolder viewHolder1, int i1) {
            }
        });

        // The position indexes categoryData, which is the same list that getCategoryInfo hands to
        // setNewData.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_delete) {
                deleleDialog(categoryData.get(position));
            } else if (view.getId() == R.id.tv_name) {
                changenameDialog(categoryData.get(position));
            }

        });

    }

    /**
     * The restaurant id comes from Prefs key "USER_RESTAURANTID" and is an empty string when
     * missing. On success the parsed list replaces both categoryData and the adapter data. When
     * offline only a toast is shown, and the current data stays as it was.
     */
    private void getCategoryInfo() {
        if (NetUtil.isConnected()) {
            api.getApi("restaurant/dish/category")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            categoryData = api.json2Bean(data, new TypeToken<List<Category>>() {
                            }.getType());
                            mAdapter.setNewData(categoryData);

                        }

                        @Override
                        public void onError(String err) {
                            showToast(getString(R.string.get_category_failed));
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    private void addFenLeiDialog() {
        LinearLayout ly = new LinearLayout(this);
        ly.setOrientation(LinearLayout.VERTICAL);
        final DialogEditView edittextView1 = new DialogEditView(this);
        edittextView1.setHint(getString(R.string.category_name));
        final DialogEditView edittextView2 = new DialogEditView(this);
        edittextView2.setHint(getString(R.string.category_name_en));
        ly.addView(edittextView1.getView());
        ly.addView(edittextView2.getView());

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.add_category)
                .setView(ly);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Input is rejected only when both fields are empty; if just one is filled, the
                // next lines copy it into the other. For example, name "Soup" with an empty
                // English field saves "Soup" for both.
                if (TextUtils.isEmpty(edittextView1.getText()) && TextUtils.isEmpty(edittextView2.getText())) {
                    showToast(getString(R.string.input_category_name));
                } else {
                    String category = edittextView1.getText();
                    String categoryEn = edittextView2.getText();
                    if (VbeUtil.isNullOrEmpty(category)) {
                        category = categoryEn;
                    }
                    if (VbeUtil.isNullOrEmpty(categoryEn)) {
                        categoryEn = category;
                    }
                    // Adding is refused when either name exactly equals (case-sensitively) the
                    // matching name of any loaded category.
                    if (hasSameCategory(category) || hasSameCategoryEn(categoryEn)) {
                        showToast(getString(R.string.have_same_category));
                    } else {
                        addFenLei(category, categoryEn);
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private void changenameDialog(Category dataBean) {
        LinearLayout ly = new LinearLayout(this);
        ly.setOrientation(LinearLayout.VERTICAL);
        final DialogEditView edittextView1 = new DialogEditView(this);
        edittextView1.setHint(getString(R.string.category_name));
        edittextView1.setText(dataBean.getCategoryName());
        final DialogEditView edittextView2 = new DialogEditView(this);
        edittextView2.setHint(getString(R.string.category_name_en));
        edittextView2.setText(dataBean.getCategoryNameEn());
        ly.addView(edittextView1.getView());
        ly.addView(edittextView2.getView());

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.edit_category)
                .setView(ly);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(edittextView1.getText()) && TextUtils.isEmpty(edittextView2.getText())) {
                    showToast(getString(R.string.input_category_name));
                } else {
                    String category = edittextView1.getText();
                    String categoryEn = edittextView2.getText();
                    if (VbeUtil.isNullOrEmpty(category)) {
                        category = categoryEn;
                    }
                    if (VbeUtil.isNullOrEmpty(categoryEn)) {
                        categoryEn = category;
                    }
                    // Here the request is blocked only when both names match loaded categories.
                    // Because the edited category is itself in categoryData, submitting both of
                    // its names unchanged lands in this branch.
                    if (hasSameCategory(category) && hasSameCategoryEn(categoryEn)) {
                        showToast(getString(R.string.have_same_category));
                    } else {
                        // The category keeps its id and position (seqN); only the two names are
                        // sent as changed.
                        updateFenLei(dataBean.getCategoryId(), category, categoryEn, dataBean.getSeqN());
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Returns false when categoryData is null or empty, and otherwise scans it in order, stopping
     * at the first equal name.
     */
    private boolean hasSameCategory(String category) {
        boolean result = false;
        if (null != categoryData && categoryData.size() > 0) {
            for (int i = 0; i < categoryData.size(); i++) {
                if (categoryData.get(i).getCategoryName().equals(category)) {
                    result = true;
                    break;
                }

            }
        }
        return result;
    }

    /**
     * Same scan as hasSameCategory, but compares the English name.
     */
    private boolean hasSameCategoryEn(String categoryEn) {
        boolean result = false;
        if (null != categoryData && categoryData.size() > 0) {
            for (int i = 0; i < categoryData.size(); i++) {
                if (categoryData.get(i).getCategoryNameEn().equals(categoryEn)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private void deleleDialog(Category dataBean) {
        // A category that still has dishes only gets an information dialog; deletion is offered
        // only when its dish count is zero or less.
        if (dataBean.getDishCount() > 0) {
            VbeUtil.showResultDialog(this,
                    getString(R.string.delete_category),
                    getString(R.string.not_delete_category),
                    getString(android.R.string.ok),
                    null);

        } else {
            VbeUtil.showConfirmCancelDialog(this,
                    getString(R.string.delete_category),
                    getString(R.string.ttf_delete_classification) + ":[" + dataBean.getCategoryName() + "]？",
                    new DialogResult() {
                        @Override
                        public void onConfirm() {
                            // The request is sent only after the user confirms.
                            deleteFenLei(dataBean.getCategoryId());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });


        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_add) {
            if (null != categoryData && categoryData.size() > 0) {
                // The 20-item cap applies only once the list has loaded. With a null or empty
                // list, for example before loading or after a failed load, the add dialog opens
                // directly.
                if (categoryData.size() >= 20) {
                    showToast("最多添加20个分类");
                } else {
                    addFenLeiDialog();
                }
            } else {
                addFenLeiDialog();
            }

        }
    }

    /**
     * categoryId must be non-null because it is converted with toString.
     */
    private void deleteFenLei(Integer categoryId) {
        if (NetUtil.isConnected()) {
            showLoading(R.string.waiting);
            api.getApi("restaurant/dish/category/delete")
                    .params("categoryId", categoryId.toString())
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            dismissLoading();
                            showToast(getString(R.string.delete_success));
                            // The list is reloaded after deleting so that categoryData and the
                            // adapter match the server.
                            getCategoryInfo();
                            //刷新菜单管理
                            EventBus.getDefault().post(new RefreshCaiDanEvent());
                        }

                        @Override
                        public void onError(String err) {
                            showToast(getString(R.string.delete_failed));
                            dismissLoading();
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    private void addFenLei(String category, String categoryEn) {
        if (NetUtil.isConnected()) {
            showLoading(R.string.waiting);
            Map<String, Object> map = new HashMap<>();
            map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
            map.put("categoryName", category);
            map.put("categoryNameEn", categoryEn);
            // A new category is placed after the current list: with 3 loaded categories it gets
            // seqN 4, and with a null list it gets 1.
            map.put("seqN", categoryData == null ? 1 : categoryData.size() + 1);
            api.getApi("restaurant/dish/category/save")
                    .params("categoryInfo", api.toJson(map))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            dismissLoading();
                            showToast(getString(R.string.add_success));
                            getCategoryInfo();
                            //刷新菜单管理
                            EventBus.getDefault().post(new RefreshCaiDanEvent());
                        }

                        @Override
                        public void onError(String err) {
                            dismissLoading();
                            showToast(getString(R.string.add_failed));
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Unlike addFenLei, the update identifies the category by categoryId and sends no
     * restaurantId.
     */
    private void updateFenLei(Integer categoryId, String category, String categoryEn, Integer seqN) {
        if (NetUtil.isConnected()) {
            showLoading(R.string.waiting);
            Map<String, Object> map = new HashMap<>();
            map.put("categoryId", categoryId);
            map.put("categoryName", category);
            map.put("categoryNameEn", categoryEn);
            map.put("seqN", seqN);
            api.getApi("restaurant/dish/category/update")
                    .params("categoryInfo", api.toJson(map))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            showToast(getString(R.string.edit_success));
                            dismissLoading();
                            getCategoryInfo();
                            //刷新菜单管理
                            EventBus.getDefault().post(new RefreshCaiDanEvent());
                        }

                        @Override
                        public void onError(String err) {
                            dismissLoading();
                            showToast(getString(R.string.edit_failed));
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * This method has no connectivity check of its own; onBack checks before calling it. Both
     * callbacks finish the activity, so the screen closes whether or not the order was saved.
     */
    private void adjustCategory(List<Category> categoryList) {

        api.getApi("restaurant/dish/category/seq/adjust")
                .params("categoryList", api.toJson(categoryList))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        showToast(getString(R.string.save_success));
                        EventBus.getDefault().post(new RefreshCaiDanEvent());
                        finish();
                    }

                    @Override
                    public void onError(String err) {
                        showToast(getString(R.string.save_failed));
                        finish();
                    }
                });
    }

    @Override
    public void onBack() {
        // The order is uploaded only if a drag happened and the network is up; otherwise the
        // normal back handling runs and any reordering is not sent.
        if (isDrag && NetUtil.isConnected()) {
            showLoading(getString(R.string.ttf_save_classification));
            List<Category> categoryList = new ArrayList<>();
            int i = 0;
            // Positions are renumbered 1..n in categoryData's current order, changing the Category
            // objects themselves. For example, the order [B, A, C] gives B=1, A=2, C=3.
            for (Category category : categoryData) {
                i++;
                category.setSeqN(i);
                categoryList.add(category);
            }

            adjustCategory(categoryList);
        } else {
            super.onBack();
        }
    }

}
