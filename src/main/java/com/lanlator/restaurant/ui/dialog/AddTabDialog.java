/*
 * Dialog for entering a table's number and seat count. The caller configures it with the chained
 * setters before showing it, because onCreate reads itemTab to prefill the fields. On OK it checks
 * both fields, writes them into itemTab with the type name and the stored restaurant id and name,
 * and passes itemTab and pos to okClick. If that listener returns true the dialog stays open;
 * otherwise it closes. Cancel follows the same listener rule.
 */
package com.lanlator.restaurant.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.AddTabBean;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

public class AddTabDialog extends Dialog {

    Context context;

    EditText dialog_edt_tabnum;
    EditText dialog_edt_peoplenum;
    TextView tv_cancel;
    TextView tv_ok;

    LinearLayout ll_all_view;
    LinearLayout ll_in;

    private OnClickListener cancelClick;
    private OnClickListener okClick;

    String tableTypeName = "";
    /**
     * Starts as a fresh ItemTab; setAllData replaces it with the caller's instance, and OK then
     * fills in that instance directly.
     */
    AddTabBean.ItemTab itemTab = new AddTabBean.ItemTab();
    /**
     * Passed back unchanged to both listeners; it stays 1000 when setPositions is never called.
     */
    int pos = 1000;

    public AddTabDialog(Context context) {
        super(context);
        this.context = context;
    }

    public AddTabDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public AddTabDialog setAllData(AddTabBean.ItemTab itemTab) {
        this.itemTab = itemTab;
        return this;
    }

    public AddTabDialog setPositions(int positions) {
        this.pos = positions;
        return this;
    }

    public AddTabDialog setTypeName(String tableTypeName) {
        this.tableTypeName = tableTypeName;
        return this;
    }

    public AddTabDialog setCancelClick(OnClickListener onClickListener) {
        this.cancelClick = onClickListener;
        return this;
    }

    public AddTabDialog setOkClick(OnClickListener onClickListener) {
        this.okClick = onClickListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_tab);
        //点击外部不取消弹窗
        setCanceledOnTouchOutside(false);
        //实例控件
        ll_all_view = findViewById(R.id.ll_all_view);
        ll_in = findViewById(R.id.ll_in);

        // The outer layout covers the dialog, so a tap around the content still closes it even
        // though outside touches are set not to cancel.
        ll_all_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 拦截内容区域的点击，避免触发外层关闭
        ll_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dialog_edt_tabnum = findViewById(R.id.dialog_edt_tabnum);
        dialog_edt_peoplenum = findViewById(R.id.dialog_edt_peoplenum);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_ok = findViewById(R.id.tv_ok);

        // Prefills the fields from itemTab; a null itemTab leaves them empty.
        if (itemTab != null) {
            dialog_edt_tabnum.setText(itemTab.getTableNumber());
            dialog_edt_peoplenum.setText(itemTab.getMaxCapacity());
        }

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The table number is checked first, so only one toast shows at a time. Text made
                // only of spaces fails the trimmed check, but the values stored are the untrimmed
                // text.
                if (!VbeUtil.isNullOrEmpty(dialog_edt_tabnum.getText().toString()) && !VbeUtil.isNullOrEmpty(dialog_edt_tabnum.getText().toString().trim())) {
                    if (!VbeUtil.isNullOrEmpty(dialog_edt_peoplenum.getText().toString()) && !VbeUtil.isNullOrEmpty(dialog_edt_peoplenum.getText().toString().trim())) {
                        itemTab.setTableNumber(dialog_edt_tabnum.getText().toString());
                        itemTab.setMaxCapacity(dialog_edt_peoplenum.getText().toString());
                        itemTab.setTableTypeName(tableTypeName);
                        itemTab.setRestaurantId(Prefs.getString("USER_RESTAURANTID", ""));
                        itemTab.setRestaurantName(Prefs.getString("USER_RESTAURANTNAME",""));

                        // okClick is optional; without it, or when it returns false, the dialog
                        // closes.
                        if (okClick != null && okClick.onClick(v, itemTab, pos)) {
                            return;
                        }
                        dismiss();
                    } else {
                        Toast.makeText(context, context.getString(R.string.nt_edit_people_num), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.nt_edit_tab_num), Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gets the current itemTab and pos just as OK does, without the field checks or
                // updates.
                if (cancelClick != null && cancelClick.onClick(v, itemTab, pos)) {
                    return;
                }
                dismiss();
            }
        });
    }


    /**
     * One type serves both buttons; it receives the itemTab and position the dialog holds.
     */
    public interface OnClickListener {
        //如果该事件要拦截Dialog的关闭，则返回true即可。
        boolean onClick(View v, AddTabBean.ItemTab itemTab, int pos);
    }
}
