/*
 * Lets the user review, delete and add DishDetail entries for a dish, then returns the edited list
 * over EventBus as an AddGuiGeEvent. Callers must go through startAddGuiGeActivity, which sets the
 * static premium and list before the activity starts. onCreate builds the adapter over that same
 * list, so deletes, adds and save-time fixes all change one shared list. Typing a restaurant price
 * fills the retail price from premium, and admin users must keep the restaurant price at or below
 * the retail price. Leaving with unsaved edits asks whether to save or discard.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.AddDishDetailAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.entity.DishDetail;
import com.lanlator.restaurant.event.AddGuiGeEvent;
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddGuiGeActivity extends BaseActivity implements View.OnClickListener {
    private TableRow rowGuigePlat;
    private TableRow rowGuigePrice;
    private TableRow rowInrestaurantPrice;

    private TextView tvPricePlate;
    private TextView tvAddPrice;
    private TextView tvInrestaurantPrice;
    private TextView tvAdd;
    private Button tvSave;

    private EditText etName;
    private EditText etNameEn;
    private EditText etPricePlate;
    private EditText etPrice;
    private EditText edtInrestaurantPrice;

    private RecyclerView recyclerview;
    private AddDishDetailAdapter mAdapter;

    /**
     * Set by a confirmed delete or an added entry and read by onBack to decide whether to ask
     * before closing.
     */
    private boolean changeFlag = false;

    /**
     * Fraction added on top of the restaurant price to get the retail price; static so it survives
     * from the launcher call into onCreate.
     */
    static double premium;
    /**
     * Shared by the adapter, addGuige, onSave and the delete handler; whatever it holds when
     * onSave runs is what the event carries.
     */
    static List<DishDetail> mList;
    /**
     * Both statics must be set before startActivity, because onCreate reads them right away and
     * has no intent extras to fall back on.
     */
    public static void startAddGuiGeActivity(FragmentActivity activity, List<DishDetail> dishDetails, double premium) {
        AddGuiGeActivity.premium = premium;
        mList = VbeUtil.deepCopy(dishDetails);
        Intent intent = new Intent(activity, AddGuiGeActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_guige);
        enableToolbarTitle(R.string.add_detail);
        initView();

        tvPricePlate.setText(getString(R.string.dish_price_only) + "（" + Config.currency + "）" + "：");
        tvAddPrice.setText(getString(R.string.dish_price) + "（" + Config.currency + "）:");
        tvInrestaurantPrice.setText(getString(R.string.nf_store_price) + "（" + Config.currency + "）:");

    }

    private void initView() {
        etName = (EditText) findViewById(R.id.et_name);
        etNameEn = (EditText) findViewById(R.id.et_name_en);
        rowGuigePlat = (TableRow) findViewById(R.id.row_guige_plat);
        tvPricePlate = (TextView) findViewById(R.id.tv_price_plate);
        etPricePlate = (EditText) findViewById(R.id.et_price_plate);
        rowGuigePrice = (TableRow) findViewById(R.id.row_guige_price);
        tvAddPrice = (TextView) findViewById(R.id.tv_add_price);
        etPrice = (EditText) findViewById(R.id.et_price);
        rowInrestaurantPrice = (TableRow) findViewById(R.id.row_inrestaurant_price);
        tvInrestaurantPrice = (TextView) findViewById(R.id.tv_inrestaurant_price);
        edtInrestaurantPrice = (EditText) findViewById(R.id.edt_inrestaurant_price);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        tvSave = (Button) findViewById(R.id.tv_save);


        tvAdd.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // The in-store price row is shown only when Config.hasOwnOrder() is true; otherwise its
        // field stays empty and the retail price is used as the fallback.
        if (Config.hasOwnOrder())
            rowInrestaurantPrice.setVisibility(View.VISIBLE);

        //非管理员不能修改零售价
        if (!Config.isAdminUser()) {
            // With the field disabled, non-admins get a retail price only through the
            // restaurant-price watcher below.
            etPrice.setEnabled(false);
        }

        mAdapter = new AddDishDetailAdapter(mList, premium);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(manager);
        recyclerview.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                //删除菜品规格
                VbeUtil.showConfirmCancelDialog(AddGuiGeActivity.this, getString(R.string.delete_detail),
                        getString(R.string.delete_detail_alert), new DialogResult() {
                            @Override
                            public void onConfirm() {
                                changeFlag = true;
                                // position is the one captured when the row was clicked;
                                // notifyDataSetChanged then redraws every row so the later
                                // positions match again.
                                mList.remove(position);
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

            }
        });

        //餐厅端编辑菜品规格时，价格变化
        etPricePlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Retail = plate * premium + plate. For example, plate 10 and premium 0.15 gives
                // 11.5, and "#.##" keeps at most two decimals.
                if (!VbeUtil.isNullOrEmpty(etPricePlate.getText().toString())) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                    DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
                    // The separator is forced to '.' so the text stays parseable by Double.valueOf
                    // whatever the device locale is.
                    decimalFormatSymbols.setDecimalSeparator('.');
                    decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
                    String dishPrice = decimalFormat.format(Double.valueOf(etPricePlate.getText().toString())
                            *premium + Double.valueOf(etPricePlate.getText().toString()));
                    etPrice.setText(dishPrice);
                } else {
                    // Clearing the restaurant price also clears the retail price, and this
                    // includes the reset after an entry is added.
                    etPrice.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_add) {
            Config.hintKeyBoard(AddGuiGeActivity.this);
            addGuige();
        } else if (view.getId() == R.id.tv_save) {
            onSave();
        }
    }

    /**
     * Turns the form into a new DishDetail at the top of the list, or shows a toast and keeps the
     * form when a name or the restaurant price is missing.
     */
    private void addGuige() {
        String name = etName.getText().toString().trim();
        String nameEn = etNameEn.getText().toString().trim();
        String price = etPrice.getText().toString().trim();
        String pricePlate = etPricePlate.getText().toString().trim();

        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(nameEn)) {
            showToast(getString(R.string.detail_name_enquir));
            return;
        }

        // Either name alone is enough, because the empty one is filled from the other.
        if (TextUtils.isEmpty(name))
            name = nameEn;
        if (TextUtils.isEmpty(nameEn))
            nameEn = name;

        if (TextUtils.isEmpty(pricePlate)) {
            showToast(getString(R.string.price_enquir));
            return;
        }
        // An empty retail price falls back to the restaurant price, which then passes the admin
        // check below because the two prices are equal.
        if (VbeUtil.isNullOrEmpty(price)) {
            price = pricePlate;
        }

        if (Config.isAdminUser()) {
            //验证餐厅价格要小于零售价
            if (Double.valueOf(pricePlate) > Double.valueOf(price)) {
                showToast(getString(R.string.en_error_price));
                return;
            }
        }

        String inrestaurantPrice = edtInrestaurantPrice.getText().toString();
        // Unlike onSave's list loop, this fallback does not depend on Config.hasOwnOrder().
        if (VbeUtil.isNullOrEmpty(edtInrestaurantPrice.getText().toString())) {
            //餐厅端新增规格时，如果未修改店内价格，将零售价设成店内价格
            inrestaurantPrice = price;
        }

        DishDetail dishDetail = new DishDetail();
        dishDetail.setName(name);
        dishDetail.setDetailNameEn(nameEn);
        dishDetail.setPrice(price);
        dishDetail.setDishRestaurantPrice(pricePlate);
        dishDetail.setInRestaurantPrice(inrestaurantPrice);
        dishDetail.setType("FIXED");
        dishDetail.setIsOnSale("Y");
        dishDetail.setDetailDefine("");
        dishDetail.setKeywords("");
        // Inserting at index 0 puts the newest entry first, while onSave appends a pending form
        // entry at the end.
        mList.add(0, dishDetail);
        etPrice.setText("");
        etName.setText("");
        etNameEn.setText("");
        etPricePlate.setText("");
        edtInrestaurantPrice.setText("");
        changeFlag = true;
        mAdapter.setNewData(mList);
    }

    /**
     * Checks every list entry first and returns at the first failure with a toast, so nothing is
     * posted and the screen stays open. After that, a filled-in form is added as one more entry
     * before the list is sent.
     */
    private void onSave() {
        for (int i = 0; i < mList.size(); i++) {

            if (TextUtils.isEmpty(mList.get(i).getName()) && TextUtils.isEmpty(mList.get(i).getDetailNameEn())) {
                showToast(getString(R.string.detail_name_enquir));
                return;
            }

            // Names are filled in place, so these fixes stay in mList even if a later entry fails
            // the check.
            if (TextUtils.isEmpty(mList.get(i).getName()))
                mList.get(i).setName(mList.get(i).getDetailNameEn());
            if (TextUtils.isEmpty(mList.get(i).getDetailNameEn()))
                mList.get(i).setDetailNameEn(mList.get(i).getName());
            if (TextUtils.isEmpty(mList.get(i).getPrice())) {
                showToast(getString(R.string.price_enquir));
                return;
            }
            if (Config.isAdminUser()) {
                // The admin check compares the restaurant price of each stored entry with its
                // retail price, in the same way addGuige checks new entries.
                if (Double.valueOf(mList.get(i).getDishRestaurantPrice()) > Double.valueOf(mList.get(i).getPrice())) {
                    showToast(getString(R.string.en_error_price));
                    return;
                }
            }
            if (Config.hasOwnOrder()) {
                //验证店内价，如果店内价为空
                if (VbeUtil.isNullOrEmpty(mList.get(i).getInRestaurantPrice())) {
                    mList.get(i).setInRestaurantPrice(mList.get(i).getPrice());
                }
            }
        }

        String name = etName.getText().toString().trim();
        String nameEn = etNameEn.getText().toString().trim();
        String price = etPrice.getText().toString().trim();
        String pricePlate = etPricePlate.getText().toString().trim();
        // The form is only picked up when it has a name and a restaurant price; a half-filled form
        // is dropped without a toast.
        if ((!TextUtils.isEmpty(name) || !TextUtils.isEmpty(nameEn)) && !TextUtils.isEmpty(pricePlate)) {
            if (TextUtils.isEmpty(name))
                name = nameEn;
            if (TextUtils.isEmpty(nameEn))
                nameEn = name;
            if (VbeUtil.isNullOrEmpty(price)) {
                price = pricePlate;
            }
            if (Config.isAdminUser()) {
                if (Double.valueOf(pricePlate) > Double.valueOf(price)) {
                    showToast(getString(R.string.en_error_price));
                    return;
                }
            }
            String inrestaurantPrice = edtInrestaurantPrice.getText().toString();
            if (VbeUtil.isNullOrEmpty(edtInrestaurantPrice.getText().toString())) {
                //餐厅端新增规格时，如果未修改店内价格，将零售价设成店内价格
                inrestaurantPrice = price;
            }
            DishDetail dishDetail = new DishDetail();
            dishDetail.setName(name);
            dishDetail.setDetailNameEn(nameEn);
            dishDetail.setPrice(price);
            dishDetail.setIsOnSale("Y");
            dishDetail.setDishRestaurantPrice(pricePlate);
            dishDetail.setInRestaurantPrice(inrestaurantPrice);
            dishDetail.setType("FIXED");
            dishDetail.setDetailDefine("");
            dishDetail.setKeywords("");
            // Appended at the end here, while addGuige inserts at the front.
            mList.add(dishDetail);
        }
        // The event carries the static list itself, so the receiver gets the same object the
        // adapter shows.
        EventBus.getDefault().post(new AddGuiGeEvent(mList));
        AddGuiGeActivity.this.finish();
    }

    @Override
    public void onBack() {
        String name = etName.getText().toString().trim();
        String nameEn = etNameEn.getText().toString().trim();
        String price = etPrice.getText().toString().trim();
        if (!changeFlag && TextUtils.isEmpty(name) && TextUtils.isEmpty(nameEn) && TextUtils.isEmpty(price)) {
            AddGuiGeActivity.this.finish();
        } else {
            saveTips();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one. OK runs onSave, which can keep
     * the screen open when a check fails; Cancel closes without posting anything.
     */
    private void saveTips() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.dialog_before_change)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onSave();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AddGuiGeActivity.this.finish();
                    }
                }).show();
    }

    /**
     * The static premium and list are not cleared here; the next startAddGuiGeActivity call
     * replaces them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
