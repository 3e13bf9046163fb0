/*
 * Binds each DishDetail to an editable row of name, English name, plate price, selling price and
 * in-restaurant price, and writes every edit straight back into the shared contents list at the
 * holder's current adapter position. Editing the plate price also recomputes the selling price
 * from premium and writes it into both the price field and the entity. Price labels carry
 * Config.currency, and the in-restaurant price row appears only when Config.hasOwnOrder() is true.
 * Delete taps are passed on through the adapter's child click listener.
 */
package com.lanlator.restaurant.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.DishDetail;
import com.vbes.util.VbeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class AddDishDetailAdapter extends BaseQuickAdapter<DishDetail, BaseViewHolder> {
    /**
     * The same list handed to the base adapter, so writes here change the data the rows are bound
     * from.
     */
    private List<DishDetail> contents;
    /**
     * Fraction of the plate price added on top to get the selling price, e.g. 0.1 turns a plate
     * price of 10 into 11.
     */
    double premium;

    public AddDishDetailAdapter(List<DishDetail> contents, double premium) {
        super(R.layout.item_add_guige, contents);
        this.contents = contents;
        this.premium = premium;

    }

    @Override
    protected void convert(BaseViewHolder helper, DishDetail item) {
        EditText name = helper.getView(R.id.et_name);
        EditText nameEn = helper.getView(R.id.et_name_en);
        EditText price = helper.getView(R.id.et_price);
        EditText priceplate = helper.getView(R.id.et_price_plate);


        TableRow rowGuigePrice = helper.getView(R.id.row_guige_price);
        TableRow rowInRestaurantPrice = helper.getView(R.id.row_inrestaurant_price);
        TextView tvInRestaurantPrice = helper.getView(R.id.tv_inrestaurant_price);
        EditText edtInRestaurantPrice = helper.getView(R.id.edt_inrestaurant_price);
        TextView tvdishOnly = helper.getView(R.id.tv_price_plate);
        TextView tvPrice = helper.getView(R.id.tv_add_price);

        if (Config.hasOwnOrder()) {
            rowInRestaurantPrice.setVisibility(View.VISIBLE);
        } else {
            rowInRestaurantPrice.setVisibility(View.GONE);
        }

        tvdishOnly.setText(mContext.getString(R.string.dish_price_only) + "（" + Config.currency + "）：");
        tvPrice.setText(mContext.getString(R.string.dish_price) + "（" + Config.currency + "）:");
        tvInRestaurantPrice.setText(mContext.getString(R.string.nf_store_price) + "（" + Config.currency + "）:");

        name.setText(item.getName());
        // The English name falls back to the plain name when it is null or empty.
        nameEn.setText(VbeUtil.isNullOrEmpty(item.getDetailNameEn())?item.getName():item.getDetailNameEn());
        // These fields are filled before this bind's watchers are attached below, so these setText
        // calls do not reach the new watchers.
        priceplate.setText(item.getDishRestaurantPrice());
        price.setText(item.getPrice());
        edtInRestaurantPrice.setText(item.getInRestaurantPrice());

        // Only users for whom Config.isAdminUser() is false get a read-only selling price; admins
        // may still edit it directly.
        if (!Config.isAdminUser() && !Config.isAdminUser()) {
            price.setEnabled(false);
        }

        name.addTextChangedListener(new TextChangedListener(helper, 0));
        nameEn.addTextChangedListener(new TextChangedListener(helper, 2));
        price.addTextChangedListener(new TextChangedListener(helper, 1));
        helper.addOnClickListener(R.id.tv_delete);

        edtInRestaurantPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks up the row by adapter position at edit time rather than at bind time, so
                // the right entity is updated after rows shift.
                contents.get(helper.getAdapterPosition()).setInRestaurantPrice(s.toString());
            }
        });

        priceplate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw text is stored first, before any price is derived from it.
                contents.get(helper.getAdapterPosition()).setDishRestaurantPrice(s.toString());

                if (!VbeUtil.isNullOrEmpty(s.toString())){
                    // The "#.##" pattern keeps at most two decimals, and forcing '.' as separator
                    // keeps the dot whatever the device locale.
                    DecimalFormat format = new DecimalFormat("#.##");
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setDecimalSeparator('.');
                    format.setDecimalFormatSymbols(symbols);
                    // selling price is the plate price plus the premium share
                    String resultPrice;
                     // Trace with plate 10 and premium 0.15: 10 × 0.15 + 10 = 11.5, formatted as
                     // "11.5"; plate 9.999 with premium 0 gives "10".
                     resultPrice = format.format(Double.valueOf(s.toString())*premium + Double.valueOf(s.toString()));
                    // Setting the price text also fires the price field's TextChangedListener,
                    // which stores the same value on the entity.
                    price.setText(resultPrice);
                    contents.get(helper.getAdapterPosition()).setPrice(resultPrice);

                }else {
                    // Clearing the plate price clears the selling price on screen and on the
                    // entity.
                    price.setText("");
                    contents.get(helper.getAdapterPosition()).setPrice("");
                }

            }
        });

    }

    // index: 0 = name, 1 = price, 2 = English name
    public class TextChangedListener implements TextWatcher {
        /**
         * Holder whose current adapter position picks the entity to update.
         */
        BaseViewHolder holder;
        /**
         * Which DishDetail field the edit goes to.
         */
        Integer index;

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
            // The position is read at edit time, not when the watcher was created, so it follows
            // the row if items move.
            if (holder != null && contents != null) {
                int pos = holder.getAdapterPosition();
                // Index values other than 0, 1 and 2 change nothing.
                switch (index) {
                    case 0:
                        contents.get(pos).setName(s.toString());
                        break;
                    case 1:
                        contents.get(pos).setPrice(s.toString());
                        break;
                    case 2:
                        contents.get(pos).setDetailNameEn(s.toString());
                        break;
                }
            }
        }
    }
}
