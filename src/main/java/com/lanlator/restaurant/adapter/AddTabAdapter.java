/*
 * Shows each table type as an editable name above a nested list of its tables, with the data kept
 * in a static contents list that updata can replace. Deleting a table asks for confirmation, then
 * removes it locally when it has no id, or calls the deleteTable API and removes it only on
 * success. The QR button opens a TabQrDialog for that table, and edits to the type name are copied
 * into the type and into each entry of its table list. Delete and add-table taps on the card go to
 * the outer adapter's child click listener.
 */
package com.lanlator.restaurant.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.AddTabBean;
import com.lanlator.restaurant.ui.dialog.TabQrDialog;
import com.google.gson.JsonElement;
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;

import java.util.List;

public class AddTabAdapter extends BaseQuickAdapter<AddTabBean, BaseViewHolder> {
    /**
     * Static, so every instance shares one list: constructing another adapter or calling updata
     * swaps it for all of them.
     */
    private static List<AddTabBean> contents;
    Activity context;

    public AddTabAdapter(List<AddTabBean> contents, Activity context) {
        super(R.layout.item_add_tab, contents);
        AddTabAdapter.contents = contents;
        this.context = context;

    }

    /**
     * Only this field is replaced; the data the base adapter displays and any refresh are left to
     * the caller.
     */
    public static void updata(List<AddTabBean> addTabBeans) {
        contents = addTabBeans;
    }

    @Override
    protected void convert(final BaseViewHolder helper, AddTabBean item) {
        // Rows whose table type is null are skipped and get no binding or click listeners.
        if (item.getTableType() != null) {
            TextView addButton = helper.getView(R.id.tv_tab_bottom);
            final EditText edt_tab_type = helper.getView(R.id.edt_tab_type);
            final RecyclerView tabsRecycler = helper.getView(R.id.recyclerview_tabs);

            // The add button shows only while this type has no tables yet.
            if (item.getItemTabs() != null && item.getItemTabs().size() > 0) {
                addButton.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }

            edt_tab_type.setText(item.getTableType().getTableTypeName());
            // A fresh nested adapter is made on each bind, bound to this type's own table list.
            final AddTabItemAdapter mAdapter = new AddTabItemAdapter(item.getItemTabs());

            tabsRecycler.setLayoutManager(new LinearLayoutManager(context));
            tabsRecycler.setAdapter(mAdapter);
            // The inner list takes no focus and no nested scrolling, leaving scrolling to the
            // outer list.
            tabsRecycler.setFocusable(false);
            tabsRecycler.setFocusableInTouchMode(false);
            tabsRecycler.setHasFixedSize(true);
            tabsRecycler.setNestedScrollingEnabled(false);

            mAdapter.setNewData(item.getItemTabs());

            mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {
                    if (view.getId() == R.id.iv_close) {
                        VbeUtil.showConfirmCancelDialog(context, context.getString(R.string.nt_delete_tabnum), context.getString(R.string.confirm_delete), new DialogResult() {
                            @Override
                            public void onConfirm() {

                                // tables without an id were never saved, so they are only removed locally
                                if (VbeUtil.isNullOrEmpty(mAdapter.getItem(position).getId())) {
                                    Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();

                                    // Removes by index from the parent row's list, looked up by
                                    // the outer holder's position at confirm time.
                                    contents.get(helper.getAdapterPosition()).getItemTabs().remove(position);
                                    // The full refresh rebinds every card, which rebuilds each
                                    // inner list from the updated data.
                                    notifyDataSetChanged();
                                    notifyItemChanged(helper.getAdapterPosition());
                                } else {
                                    // The table is captured before the request so that, on
                                    // success, it is removed by identity and not by a position
                                    // that may have shifted while the call was in flight.
                                    final Object tab = mAdapter.getItem(position);
                                    // The request sends the table id and a token; the entry stays
                                    // in the list until the server confirms.
                                    new VbeApi(Config.getServerUrl())
                                            .getApi("decrestaurant/wxapi/restaurant/table/deleteTable")
                                            .params("tableId", mAdapter.getItem(position).getId())
                                            .setToken()
                                            .callback(new VbeApi.VbeCallback() {
                                                @Override
                                                public void onSuccess(JsonElement data) {
                                                    Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();

                                                    contents.get(helper.getAdapterPosition()).getItemTabs().remove(tab);
                                                    notifyDataSetChanged();
                                                    notifyItemChanged(helper.getAdapterPosition());
                                                }

                                                @Override
                                                public void onError(String msg) {
                                                    // On failure only the server message is shown and
                                                    // the list is left unchanged.
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                    } else if (view.getId() == R.id.item_tv_tab_qr) {
                        // The dialog gets the table and the current text of the type name field,
                        // including edits not yet saved.
                        TabQrDialog tabQrDialog = new TabQrDialog(context, R.style.custom_dialog, mAdapter.getItem(position), edt_tab_type.getText().toString());
                        tabQrDialog.show();
                    }
                }
            });


            // The watcher is kept as a view tag so that, when this EditText is reused for another
            // row, the previous watcher is removed first; otherwise one edit would be written by
            // several watchers.
            Object oldWatcher = edt_tab_type.getTag(R.id.edt_tab_type);
            if (oldWatcher instanceof TextWatcher) {
                edt_tab_type.removeTextChangedListener((TextWatcher) oldWatcher);
            }
            TextWatcher typeWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Writes to the row at the holder's current position, so the edit lands on the
                    // right type after rows shift.
                    contents.get(helper.getAdapterPosition()).getTableType().setTableTypeName(editable.toString());

                    // Copies the new name into each table of the type, e.g. typing "Hall" renames
                    // the type and all three of its tables if it has three.
                    for (int i = 0; i < contents.get(helper.getAdapterPosition()).getTableList().size(); i++) {
                        contents.get(helper.getAdapterPosition()).getTableList().get(i).setTableTypeName(editable.toString());
                    }

                }
            };
            edt_tab_type.addTextChangedListener(typeWatcher);
            edt_tab_type.setTag(R.id.edt_tab_type, typeWatcher);


            helper.addOnClickListener(R.id.tv_delete);
            helper.addOnClickListener(R.id.rl_add_tab);
        }
    }
}
