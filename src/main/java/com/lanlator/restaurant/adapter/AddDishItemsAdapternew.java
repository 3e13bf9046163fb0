/*
 * Binds each DishItem group to one list row, showing its names, a required/optional radio pair, a
 * choose-mode selector, a maximum-count picker and a flow of attribute tags. Listeners built in
 * convert write edits straight back into the shared contents list. They look the group up by the
 * holder's adapter position at event time, not at bind time. Attributes are added and edited
 * through dialogs built in code; when hasPrice is set, these dialogs also show base, display and
 * in-store price fields, and the display price is computed from the base price and premium.
 * TextChangedListener copies the row's name fields into the model, and setMargin lays out the
 * dialog fields.
 */
package com.lanlator.restaurant.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.CardBean;
import com.lanlator.restaurant.entity.DishItem;
import com.lanlator.restaurant.richfile.handle.Utils;
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * One row per DishItem, inflated from item_add_shuxing_new; the nested ItemList entries of each
 * DishItem become the tags in that row.
 */
public class AddDishItemsAdapternew extends BaseQuickAdapter<DishItem, BaseViewHolder> {

    /**
     * Activity used to inflate tag views, build dialogs and pickers, and resolve strings; mContext
     * from BaseQuickAdapter is used only for the choose-mode dialog and the names array.
     */
    private Activity context;
     /**
      * Same list handed to super, so changes made through contents.get(position) also change the
      * data the adapter binds.
      */
     List<DishItem> contents;
    /**
     * Holds the most recently built picker so the finish button in its custom layout can call
     * returnData and dismiss on it.
     */
    OptionsPickerView pvCustomOptions;
    String pickersnum="1";
/**
 * Fraction added on top of a base price to get the display price, e.g. 0.2 turns 10 into 12.
 */
double premium;
/**
 * When false, every price field in the add and edit dialogs is hidden, skipped in validation and
 * not stored.
 */
boolean hasPrice;
    /**
     * The row layout is fixed here; premium and hasPrice are kept unchanged for the adapter's
     * lifetime.
     */
    public AddDishItemsAdapternew(Activity context, List<DishItem> contents, double premium, boolean hasPrice) {
        super(R.layout.item_add_shuxing_new, contents);
        this.context = context;
        this.contents = contents;
        this.premium = premium;
        this.hasPrice = hasPrice;
    }

    /**
     * Runs on every bind of a row and attaches fresh listeners and a fresh TagAdapter each time,
     * so no per-row state lives outside the DishItem and the views.
     */
    @Override
    protected void convert(BaseViewHolder helper, DishItem item) {
        RadioGroup group = (RadioGroup) helper.getView(R.id.radio_shuxing);
        RadioButton required = (RadioButton) helper.getView(R.id.rt_required);
        RadioButton optional = (RadioButton) helper.getView(R.id.rt_optional);
        // Index 0 is the st_max_choose text and index 1 the st_min_choose text, matching the cases
        // of the choose-mode switch; item.getType() is used as an index into this array, so it
        // must be 0 or 1.
        String[] names = new String[]{mContext.getString(R.string.st_max_choose), mContext.getString(R.string.st_min_choose)};

        // The adapter wraps the group's own ItemList list, so adding to or removing from that list
        // and then calling notifyDataChanged redraws the tags.
        TagAdapter<DishItem.ItemList> tagAdapter = new TagAdapter<DishItem.ItemList>(item.getItemList()) {
            @Override
            public View getView(FlowLayout parent, final int position, final DishItem.ItemList s) {
                // Each tag is an item_tag_close view: a text label that opens the edit dialog and
                // a close icon that asks for removal.
                LinearLayout view = (LinearLayout) LayoutInflater.from(context)
                        .inflate(R.layout.item_tag_close, null);
                final TextView tvTag = (TextView) view.findViewById(R.id.tv_tag);
                ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VbeUtil.showConfirmCancelDialog(context, context.getString(R.string.dialog_title_tips)
                                , "Remove\u201c" + s.getItemName() + "\u201d\uff1f", new DialogResult() {
                            @Override
                            public void onConfirm() {
                                // Removes by the tag's position in the group found at the row's
                                // current adapter position; this is the same list the TagAdapter
                                // wraps, so the call below redraws without the entry.
                                contents.get(helper.getAdapterPosition()).getItemList().remove(position);
                                // Inside the anonymous TagAdapter this is the TagAdapter's own
                                // refresh, not the RecyclerView adapter's.
                                notifyDataChanged();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                });
                // A tag shows its name alone, or its name followed by the currency and restaurant
                // price when that price is set, e.g. "Large " + currency + "3".
                if (VbeUtil.isNullOrEmpty(s.getItemRestaurantPrice())) {
                    tvTag.setText(s.getItemName());
                } else {
                    tvTag.setText(s.getItemName() + " " + Config.currency + s.getItemRestaurantPrice());
                }
                tvTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the edit form in code: primary name, English name, base price,
                        // display price and in-store price, stacked vertically.
                        LinearLayout new_item = new LinearLayout(context);
                        new_item.setOrientation(LinearLayout.VERTICAL);

                        final EditText add_item = new EditText(context);
                        add_item.setHint(context.getString(R.string.ttf_edt_attribute));
                        add_item.setText(s.getItemName());

                        final EditText add_en_item = new EditText(context);
                        add_en_item.setHint(context.getString(R.string.ttf_edt_attribute_en));
                        // If the English name is empty, the field is prefilled with the primary
                        // name, so confirming without edits stores that name as the English name
                        // too.
                        add_en_item.setText(VbeUtil.isNullOrEmpty(s.getItemNameEn()) ? s.getItemName() : s.getItemNameEn());

                        final EditText add_item_new_price = new EditText(context);
                        add_item_new_price.setHint(context.getString(R.string.dish_price_only) + "(" + Config.currency + ")");
                        add_item_new_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        // The stored base price is filled in before the watcher below is attached,
                        // so opening the dialog keeps the stored display price instead of
                        // recomputing it.
                        add_item_new_price.setText(s.getItemRestaurantPrice());

                        final EditText add_item_price = new EditText(context);
                        add_item_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        add_item_price.setHint(context.getString(R.string.dish_price) + "(" + Config.currency + ")");
                        add_item_price.setText(s.getItemPrice());

                        final  EditText nf_store_price_et=new EditText(context);
                        nf_store_price_et.setHint(context.getString(R.string.nf_store_price)+"("+Config.currency+")");
                        nf_store_price_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        nf_store_price_et.setText(s.getInRestaurantPrice());


                        // For non-admin users the display price can't be typed and only changes
                        // through the automatic calculation from the base price.
                        if(!Config.isAdminUser())add_item_price.setEnabled(false);
                        setMargin(add_item);
                        setMargin(add_en_item);
                        setMargin(add_item_new_price);
                        setMargin(add_item_price);
                        setMargin(nf_store_price_et);
                        // Price fields appear only when hasPrice is set; the in-store field also
                        // needs Config.hasOwnOrder().
                        if(hasPrice){
                            add_item_new_price.setVisibility(View.VISIBLE);
                            add_item_price.setVisibility(View.VISIBLE);
                            if(Config.hasOwnOrder()){
                                nf_store_price_et.setVisibility(View.VISIBLE);
                            }else{
                                nf_store_price_et.setVisibility(View.GONE);
                            }
                        }else{
                            nf_store_price_et.setVisibility(View.GONE);
                            add_item_new_price.setVisibility(View.GONE);
                            add_item_price.setVisibility(View.GONE);
                        }


                    // Recomputes the display price on every change to the base price, and clears
                    // it when the base price is emptied.
                    add_item_new_price.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if(!VbeUtil.isNullOrEmpty(add_item_new_price.getText().toString())){
                                // "#.##" keeps at most two decimals and drops trailing zeros. The
                                // symbols force '.' as the separator so the result can be read
                                // back by Double.valueOf in the OK handler under any locale.
                                DecimalFormat df = new DecimalFormat("#.##");
                                DecimalFormatSymbols breakSymbol = new DecimalFormatSymbols();// 实例化 DecimalFormatSymbols 类
                                breakSymbol.setDecimalSeparator('.');// 设置小数点符号 如:分割符号（.） ,
                               df.setDecimalFormatSymbols(breakSymbol);// DecimalFormat 使用该 DecimalFormatSymbols 对象
                              // Display = base * premium + base; e.g. base 10 and premium 0.15
                              // give 1.5 + 10 = 11.5, shown as "11.5".
                              String subtotal =df.format(Double.valueOf(add_item_new_price.getText().toString()) * premium  +  Double.valueOf(add_item_new_price.getText().toString()));
                                add_item_price.setText(subtotal);
                            }else{
                                add_item_price.setText("");
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                        new_item.addView(add_item);
                        new_item.addView(add_en_item);
                        new_item.addView(add_item_new_price);
                        new_item.addView(add_item_price);
                        new_item.addView(nf_store_price_et);
                        // Not cancelable and with only an OK button, so this dialog closes only
                        // through OK. AlertDialog dismisses after the handler returns, so the
                        // early returns below close it without saving.
                        new AlertDialog.Builder(context).setTitle(context.getString(R.string.ttf_change_attribute))
                                .setView(new_item)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String item = add_item.getText().toString();
                                                String en_item = add_en_item.getText().toString();
                                                // Both names empty leaves the tag unchanged; if only
                                                // one is empty it takes the other's value, so both
                                                // names are always stored non-empty.
                                                if (VbeUtil.isNullOrEmpty(item) && VbeUtil.isNullOrEmpty(en_item)) {
                                                    Toast.makeText(context, context.getString(R.string.ttf_edt_attribute), Toast.LENGTH_LONG).show();
                                                } else {
                                                    if (VbeUtil.isNullOrEmpty(item)) {
                                                        item = en_item;
                                                    }
                                                    if (VbeUtil.isNullOrEmpty(en_item)) {
                                                        en_item = item;
                                                    }
                                                    // With prices on, both prices must be filled and the
                                                    // base price may not exceed the display price, e.g.
                                                    // base 12 with display 10 is refused with
                                                    // en_error_price.
                                                    if(hasPrice){
                                                        if(VbeUtil.isNullOrEmpty(add_item_new_price.getText().toString())){
                                                            VbeUtil.toastShortMessage(context,context.getString(R.string.price_enquir));
                                                            return;
                                                        }

                                                        if(VbeUtil.isNullOrEmpty(add_item_price.getText().toString())){
                                                            VbeUtil.toastShortMessage(context,context.getString(R.string.price_enquir));
                                                            return;
                                                        }
                                                        if(Double.valueOf(add_item_new_price.getText().toString())>Double.valueOf(add_item_price.getText().toString())){
                                                            VbeUtil.toastShortMessage(context,context.getString(R.string.en_error_price));
                                                            return;
                                                        }
                                                    }
                                                    // The in-store price falls back to the display price
                                                    // when left blank; it is stored only when hasPrice
                                                    // and Config.hasOwnOrder() both hold.
                                                    String  price=nf_store_price_et.getText().toString();
                                                    if(VbeUtil.isNullOrEmpty(nf_store_price_et.getText().toString()))price=add_item_price.getText().toString();
                                                    // Writes into the ItemList object in place, so the
                                                    // change reaches the list in contents without
                                                    // looking it up again.
                                                    s.setItemName(item);
                                                    s.setItemNameEn(en_item);
                                                    if(hasPrice){
                                                        s.setItemRestaurantPrice(add_item_new_price.getText().toString());
                                                        s.setItemPrice(add_item_price.getText().toString());
                                                        if(Config.hasOwnOrder()){
                                                            s.setInRestaurantPrice(price);
                                                        }
                                                    }

                                                    // Redraws the tags so the label picks up the new
                                                    // name and price.
                                                    notifyDataChanged();
                                                    Config.hintKeyBoard(context);
                                                }
                                            }

                                        }).setCancelable(false).show();
                    }
                });
                return view;
            }
        };

        final TextView et_check_num = (TextView) helper.getView(R.id.et_check_num);
        final LinearLayout ll_choose = (LinearLayout) helper.getView(R.id.ll_choose);
        final TextView tv_change_choose = (TextView) helper.getView(R.id.tv_change_choose);
        // Shows the current choose-mode text for this group, taken from names by its type.
        tv_change_choose.setText(names[item.getType()]);
        EditText et_name = (EditText) helper.getView(R.id.et_name);
        EditText et_name_en = (EditText) helper.getView(R.id.et_name_en);
        TextView et_tag_name = (TextView) helper.getView(R.id.et_tag_name);
        LinearLayout ll_check_title = (LinearLayout) helper.getView(R.id.ll_check_title);
        // The title row opens a picker for the maximum number of choices.
        ll_check_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.hintKeyBoard(context);
                final ArrayList<CardBean> cardItem = new ArrayList<>();
                // The picker offers 1 up to the number of tags, e.g. 3 tags give "1", "2", "3".
                // With no tags, only the item_size_min message is shown.
                if (item.getItemList().size() > 0) {
                    cardItem.clear();
                    for(int i=1;i<item.getItemList().size()+1;i++){
                        cardItem.add(new CardBean(i,""+i));
                    }
                    pvCustomOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            //返回的分别是三个级别的选中位置
                            String pickerViewText = cardItem.get(options1).getPickerViewText();
                            et_check_num.setText(pickerViewText);
                            // Stores the picked text as the max number, keeping the group's
                            // current isMax flag.
                            contents.get(helper.getAdapterPosition()).setMaxNumber(item.isMax(), pickerViewText);
                        }
                    }).setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            // The custom layout's finish button drives the picker: returnData
                            // triggers onOptionsSelect with the current choice, then the picker
                            // closes.
                            TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                            tvSubmit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pvCustomOptions.returnData();
                                    pvCustomOptions.dismiss();
                                }
                            });
                        }
                    }).isDialog(false).setOutSideCancelable(true)
                            .build();
                    pvCustomOptions.setPicker(cardItem);
                    pvCustomOptions.show();
                } else {
                    Toast.makeText(context, context.getString(R.string.item_size_min), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Type 1 locks the group to required on every bind and writes "Y" to the model, so it
        // can't be switched to optional from the radios.
        if (item.getType() == 1) {
            required.setEnabled(false);
            optional.setEnabled(false);
            required.setChecked(true);
            contents.get(helper.getAdapterPosition()).setIsMandatory("Y");
        }

        /**
         *  可多选/必选多选 处理
         * */
        ll_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext)
                        .setSingleChoiceItems(names, item.getType(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String choType = "";
                                switch (which) {
                                    // Max mode unlocks both radios and re-saves the current count
                                    // with the max flag on.
                                    case 0:
                                        choType = "selectMax";
                                        required.setEnabled(true);
                                        optional.setEnabled(true);
                                        contents.get(helper.getAdapterPosition()).setMaxNumber(true, et_check_num.getText().toString());
                                        break;
                                    // Min mode forces required, locks both radios and re-saves the
                                    // current count with the max flag off.
                                    case 1:
                                        choType = "selectMin";
                                        required.setEnabled(false);
                                        optional.setEnabled(false);
                                        required.setChecked(true);
                                        contents.get(helper.getAdapterPosition()).setIsMandatory("Y");
                                        contents.get(helper.getAdapterPosition()).setMaxNumber(false, et_check_num.getText().toString());
                                        break;
                                }
                                tv_change_choose.setText(names[which]);
                                // choType stays empty only if which is neither 0 nor 1, which
                                // can't come from the two-entry names list.
                                contents.get(helper.getAdapterPosition()).setChooseType(choType);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        /**
         * 属性列表
         * */
        TagFlowLayout tagFlowLayout = (TagFlowLayout) helper.getView(R.id.tag_group);
        // The "+" tag label opens an add dialog; it has the same fields, visibility rules, auto
        // price and validation as the edit dialog, but it appends a new ItemList instead of
        // changing one.
        et_tag_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.hintKeyBoard(context);
                LinearLayout new_item = new LinearLayout(context);
                new_item.setOrientation(LinearLayout.VERTICAL);
                final EditText add_item = new EditText(context);
                add_item.setHint(context.getString(R.string.ttf_edt_attribute));
                final  EditText add_en_item = new EditText(context);
                add_en_item.setHint(context.getString(R.string.ttf_edt_attribute_en));
                final EditText add_item_new_price = new EditText(context);
                final EditText add_item_price = new EditText(context);
                add_item_new_price.setHint(context.getString(R.string.dish_price_only)+"("+Config.currency+")");
                add_item_new_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                add_item_price.setHint(context.getString(R.string.title_price)+"("+Config.currency+")");
                add_item_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // As in the edit form, non-admin users get the display price only from the base
                // price times (1 + premium).
                if(!Config.isAdminUser())add_item_price.setEnabled(false);
                final  EditText nf_store_price_et=new EditText(context);
                nf_store_price_et.setHint(context.getString(R.string.nf_store_price)+"("+Config.currency+")");
                nf_store_price_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                setMargin(add_item);
                setMargin(add_en_item);
                setMargin(add_item_new_price);
                setMargin(add_item_price);
                setMargin(nf_store_price_et);
                if(hasPrice){
                    add_item_new_price.setVisibility(View.VISIBLE);
                    add_item_price.setVisibility(View.VISIBLE);
                    if(Config.hasOwnOrder()){
                        nf_store_price_et.setVisibility(View.VISIBLE);
                    }else{
                        nf_store_price_et.setVisibility(View.GONE);
                    }
                }else{
                    nf_store_price_et.setVisibility(View.GONE);
                    add_item_new_price.setVisibility(View.GONE);
                    add_item_price.setVisibility(View.GONE);
                }
                add_item_new_price.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Same formula as in the edit dialog: e.g. base 8 and premium 0.25 give 8
                        // * 0.25 + 8 = 10, shown as "10".
                        if(!VbeUtil.isNullOrEmpty(add_item_new_price.getText().toString())){
                            DecimalFormat df = new DecimalFormat("#.##");
                            DecimalFormatSymbols breakSymbol = new DecimalFormatSymbols();// 实例化 DecimalFormatSymbols 类
                            breakSymbol.setDecimalSeparator('.');// 设置小数点符号 如:分割符号（.） ,
                            df.setDecimalFormatSymbols(breakSymbol);// DecimalFormat 使用该 DecimalFormatSymbols 对象
                            String subtotal =df.format(Double.valueOf(add_item_new_price.getText().toString()) * premium  +  Double.valueOf(add_item_new_price.getText().toString()));
                            add_item_price.setText(subtotal);
                        }else{
                            add_item_price.setText("");
                        }
                         }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                new_item.addView(add_item);
                new_item.addView(add_en_item);
                new_item.addView(add_item_new_price);
                new_item.addView(add_item_price);
                new_item.addView(nf_store_price_et);
                new AlertDialog.Builder(context).setTitle(context.getString(R.string.button_add_item))
                        .setView(new_item)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        String item = add_item.getText().toString();
                                        String en_item = add_en_item.getText().toString();
                                        // An empty pair of names adds nothing; one empty name
                                        // copies the other.
                                        if (VbeUtil.isNullOrEmpty(item) && VbeUtil.isNullOrEmpty(en_item)) {
                                            Toast.makeText(context, context.getString(R.string.ttf_edt_attribute), Toast.LENGTH_LONG).show();
                                        } else {
                                            if (VbeUtil.isNullOrEmpty(item)) {
                                                item = en_item;
                                            }
                                            if (VbeUtil.isNullOrEmpty(en_item)) {
                                                en_item = item;
                                            }
                                            if(hasPrice){
                                                if(VbeUtil.isNullOrEmpty(add_item_new_price.getText().toString())){
                                                    VbeUtil.toastShortMessage(context,context.getString(R.string.price_enquir));
                                                    return;
                                                }

                                                if(VbeUtil.isNullOrEmpty(add_item_price.getText().toString())){
                                                    VbeUtil.toastShortMessage(context,context.getString(R.string.price_enquir));
                                                    return;
                                                }
                                                // Compares the two prices as doubles, so "9.5"
                                                // against "10" passes while "10.5" against "10" is
                                                // refused.
                                                if(Double.valueOf(add_item_new_price.getText().toString())>Double.valueOf(add_item_price.getText().toString())){
                                                    VbeUtil.toastShortMessage(context,context.getString(R.string.en_error_price));
                                                    return;
                                                }
                                            }
                                            String  price=nf_store_price_et.getText().toString();
                                            if(VbeUtil.isNullOrEmpty(nf_store_price_et.getText().toString()))price=add_item_price.getText().toString();
                                            // Picks the ItemList constructor by mode: five values
                                            // when own orders are on, four with prices only, or
                                            // the two names alone when prices are off.
                                            if(hasPrice){
                                                if (Config.hasOwnOrder()){
                                                    contents.get(helper.getAdapterPosition()).getItemList().add(
                                                            new DishItem.ItemList(item, en_item,
                                                                    add_item_new_price.getText().toString(),add_item_price.getText().toString(),price));

                                                }else{
                                                    contents.get(helper.getAdapterPosition()).getItemList().add(
                                                            new DishItem.ItemList(item, en_item,
                                                                    add_item_new_price.getText().toString(),add_item_price.getText().toString()));
                                                }

                                            }else{
                                                contents.get(helper.getAdapterPosition()).getItemList().add(new DishItem.ItemList(item, en_item));
                                            }
                                            // Called on the captured tagAdapter because this
                                            // listener lives outside the TagAdapter; refreshing
                                            // only the tags avoids rebinding the whole row.
                                            tagAdapter.notifyDataChanged();
                                            Config.hintKeyBoard(context);
                                        }
                                    }

                                }).setNeutralButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    // Cancel only hides the keyboard; AlertDialog closes itself
                                    // after the button handler.
                                    public void onClick(DialogInterface dialog1, int id) {
                                        Config.hintKeyBoard(context);
                                    }
                                }).setCancelable(false).show();
            }
        });
        // The names are set before this bind's watchers are attached at the end of convert, so
        // filling them does not go through those watchers.
        helper.setText(R.id.et_name, item.getName());
        // The English field falls back to the primary name when the group has no English type
        // name.
        helper.setText(R.id.et_name_en, VbeUtil.isNullOrEmpty(item.getItemTypeEn()) ? item.getName() : item.getItemTypeEn());
        helper.setText(R.id.et_tag_name, "+" + context.getString(R.string.title_item_tag));

        // The mandatory flag must be non-null; any value other than "Y" shows as optional.
        if (item.getIsMandatory().equals("Y")) {
            required.setChecked(true);
        } else {
            optional.setChecked(true);
        }
        // Attached after the radios are set from the model, so only later taps write "Y" or "N"
        // back.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                if (checkedId == R.id.rt_required) {
                    contents.get(helper.getAdapterPosition()).setIsMandatory("Y");
                } else if (checkedId == R.id.rt_optional) {
                    contents.get(helper.getAdapterPosition()).setIsMandatory("N");
                }
            }
        });
        // Shows the stored max number; the picker and choose-mode handlers keep this text and the
        // model in step.
        helper.setText(R.id.et_check_num, item.getMaxNumber());

        // Index 0 writes et_name into the group name and index 2 writes et_name_en into the
        // English type name.
        et_name.addTextChangedListener(new TextChangedListener(helper, 0));
        et_name_en.addTextChangedListener(new TextChangedListener(helper, 2));

        // Clicks on tv_delete go to the BaseQuickAdapter child-click listener, so removing the row
        // is handled outside this class.
        helper.addOnClickListener(R.id.tv_delete);
        // Set last, once the TagAdapter is fully built over the current item list.
        tagFlowLayout.setAdapter(tagAdapter);

    }


    /**
     * Copies text from a row field into the DishItem at the holder's current position after each
     * change; the index picks the target field.
     */
    public class TextChangedListener implements TextWatcher {
        Integer index;
        BaseViewHolder holder;

        /**
         * Index: 0 = name, 1 = max number with the current isMax flag, 2 = English type name.
         */
        TextChangedListener(BaseViewHolder holder, int index) {
            this.holder = holder;
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The position is read when the text changes, not when the watcher was made, so it
            // follows the row if items shift.
            if (holder != null && contents != null) {
                int position = holder.getAdapterPosition();
                switch (index) {
                    case 0:
                        contents.get(position).setName(s.toString());
                        break;
                    case 1:
                        contents.get(position).setMaxNumber(contents.get(position).isMax(), s.toString());
                        break;
                    case 2:
                        contents.get(position).setItemTypeEn(s.toString());
                        break;
                }
            }
        }
    }

    /**
     * Gives a dialog field full width with 22dp side margins, 5dp above and 2dp below, converted
     * to pixels for the current screen.
     */
    public void setMargin(EditText et) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Utils.dip2px(context, 22), Utils.dip2px(context, 5), Utils.dip2px(context, 22), Utils.dip2px(context, 2));
        et.setLayoutParams(lp);
    }
}
