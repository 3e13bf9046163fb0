/*
 * Composes the option groups ("attributes") of a dish and hands the edited list back to the
 * caller. The caller fills the static fields mList, premium and hasPrice through
 * startAddShuXingActivity. The activity then shows the existing groups in a RecyclerView and a
 * form for a new group: names in two languages, option tags, a select-max or select-min rule, a
 * required flag and a count. The "add" button turns the form into a DishItem at the front of mList
 * and resets the form. Save checks every group and posts an AddShuXingEvent carrying mList and
 * hasPrice on the default EventBus before finishing. Back runs the same save path only after a
 * confirmation dialog.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.AddDishItemsAdapternew;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.entity.CardBean;
import com.lanlator.restaurant.entity.DishItem;
import com.lanlator.restaurant.event.AddShuXingEvent;
import com.lanlator.restaurant.richfile.handle.Utils;
import com.lanlator.restaurant.ui.dialog.InstructionsDialog;
import com.lanlator.restaurant.util.GetConfigReq;
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;
import com.vbes.util.view.DialogEditView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddShuXingActivity extends BaseActivity implements View.OnClickListener {
    private ScrollView llOut;
    private LinearLayout llHead;
    /**
     * Group name in two languages for the group being composed; either may be left blank, and add
     * and save copy the filled one into the blank one.
     */
    private EditText etName, etNameEn;//name type en
    private TagFlowLayout tagGroup;
    private TextView etTagName;
    private LinearLayout llChoose, llCheckTitle;
    private TextView tvChangeChoose, etCheckNum;
    private RadioGroup radioShuxing;
    private RadioButton rtOptional, rtRequired;
    private TextView tvAddShuxing;
    private RelativeLayout rlCyc;
    private RecyclerView recyclerview;
    private Button tvSave;
    /**
     * Options of the group being composed. It backs tagAdapter and is handed to the new DishItem
     * by addShuXing or toSave.
     */
    private List<DishItem.ItemList> itemLists;
    private TagAdapter<DishItem.ItemList> tagAdapter;
    /**
     * The two labels for the choose-type dialog; index 0 is the max rule and index 1 the min rule,
     * matching the cases of the switch in the llChoose handler.
     */
    String[] chooseTitle;
    private AddDishItemsAdapternew mAdapter;
    /**
     * Static so startAddShuXingActivity can set them before the activity exists, because the
     * Intent carries no extras; each new launch overwrites them for every instance.
     */
    static List<DishItem> mList;
    /**
     * Markup factor: the price watchers compute final price = base * premium + base, so 0.25 turns
     * a base of 8 into 10.
     */
    static double premium;
    /**
     * When false, all price fields are hidden, price checks are skipped and new options are built
     * from names only.
     */
    static boolean hasPrice = true;
    private OptionsPickerView pvCustomOptions;
    /**
     * Picker entries "1".."n", rebuilt from itemLists each time the count picker opens.
     */
    private ArrayList<CardBean> cardItem = new ArrayList<>();
    /**
     * Set when a group or an option tag is deleted or a group is added. Once set, backHandle
     * always asks before leaving.
     */
    private boolean changeFlag = false;
    /**
     * "Y" means required and "N" means optional. It follows the radio group, and the select-min
     * rule forces it to "Y".
     */
    String checkShuxing = "Y";
    String pickersnum = "1";
    /**
     * Empty means no rule has been chosen yet. Adding or saving a group that has options is
     * refused with a toast while it stays empty; otherwise it is "selectMax" or "selectMin".
     */
    String chooseType = "";
    /**
     * True for the select-max rule and false for select-min. It is passed as the first argument of
     * setMaxNumber both for the new group and when an existing group's count is edited.
     */
    boolean max = true;
    private ArrayList<GetConfigReq.DatasBean> datasBeanList = new ArrayList<>();

    /**
     * Stores the inputs in the static fields, then starts the activity. mList holds the result of
     * VbeUtil.deepCopy, so the screen edits that list and reports it back only through
     * AddShuXingEvent.
     */
    public static void startAddShuXingActivity(FragmentActivity activity, List<DishItem> list, double premium, boolean hasPrice){
        mList = VbeUtil.deepCopy(list);
        AddShuXingActivity.premium = premium;
        AddShuXingActivity.hasPrice = hasPrice;
        activity.startActivity(new Intent(activity, AddShuXingActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_shuxing);
        // Built in onCreate because getString needs the activity's resources.
        chooseTitle = new String[]{getString(R.string.st_max_choose),getString(R.string.st_min_choose)};
        enableToolbarTitle(R.string.add_item);
        initView();
    }

    private void initView() {
        llOut = (ScrollView) findViewById(R.id.ll_out);
        llHead = (LinearLayout) findViewById(R.id.ll_head);
        etName = (EditText) findViewById(R.id.et_name);
        etNameEn = (EditText) findViewById(R.id.et_name_en);
        tagGroup = (TagFlowLayout) findViewById(R.id.tag_group);
        etTagName = (TextView) findViewById(R.id.et_tag_name);
        llChoose = (LinearLayout) findViewById(R.id.ll_choose);
        tvChangeChoose = (TextView) findViewById(R.id.tv_change_choose);
        llCheckTitle = (LinearLayout) findViewById(R.id.ll_check_title);
        etCheckNum = (TextView) findViewById(R.id.et_check_num);
        radioShuxing = (RadioGroup) findViewById(R.id.radio_shuxing);
        rtOptional = (RadioButton) findViewById(R.id.rt_optional);
        rtRequired = (RadioButton) findViewById(R.id.rt_required);
        tvAddShuxing = (TextView) findViewById(R.id.tv_add_shuxing);
        rlCyc = (RelativeLayout) findViewById(R.id.rl_cyc);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        tvSave = (Button) findViewById(R.id.tv_save);
        tvAddShuxing.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // With nested scrolling off, the RecyclerView inside the ScrollView does not scroll on its
        // own, and the outer ScrollView moves the whole page.
        recyclerview.setHasFixedSize(true);
        recyclerview.setNestedScrollingEnabled(false);
        // Count picker. The chosen entry's text goes into etCheckNum, which addShuXing and toSave
        // read later, treating an empty value as "1".
        pvCustomOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes cardItem as built by the llCheckTitle handler, so with three
                // options the possible texts are "1", "2" and "3".
                String tx = cardItem.get(options1).getPickerViewText();
                etCheckNum.setText(tx);
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData delivers the current wheel position to
                                // onOptionsSelect. It has to run before dismiss, or the chosen
                                // count is never written to etCheckNum.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });
                    }
                })
                .isDialog(false)
                .setOutSideCancelable(true)
                .build();

        // The "+" label works as the button that opens the add-option dialog set up further below.
        etTagName.setText("+"+getString(R.string.title_item_tag));
        itemLists = new ArrayList<>();
        // The adapter is built on the same mList the handlers change, so each remove or add on
        // mList only needs a notify or setNewData to show.
        mAdapter = new AddDishItemsAdapternew(this,mList,premium,hasPrice);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(mAdapter);
        // The initial radio state matches the initial checkShuxing value of "Y".
        rtRequired.setChecked(true);
        llChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.hintKeyBoard(AddShuXingActivity.this);
                new AlertDialog.Builder(AddShuXingActivity.this)
                        .setSingleChoiceItems(chooseTitle, 3, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Select-max leaves the required/optional choice open, so
                                        // both radio buttons are re-enabled in case select-min
                                        // disabled them.
                                        chooseType = "selectMax";
                                        max = true;
                                        rtRequired.setEnabled(true);
                                        rtOptional.setEnabled(true);
                                        break;
                                    case 1:
                                        // Select-min always makes the group required: the radio is
                                        // forced to required, checkShuxing to "Y", and both
                                        // buttons are locked until select-max is chosen again or
                                        // addShuXing resets the form.
                                        chooseType = "selectMin";
                                        max = false;
                                        rtRequired.setChecked(true);
                                        checkShuxing = "Y";
                                        rtRequired.setEnabled(false);
                                        rtOptional.setEnabled(false);
                                        break;
                                }
                                // Shows the chosen rule's label in place of the placeholder that
                                // addShuXing restores.
                                tvChangeChoose.setText(chooseTitle[which]);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        radioShuxing.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int check) {
                // Keeps checkShuxing in step with the radio group. That includes the programmatic
                // setChecked calls from the select-min branch and from addShuXing.
                if (check == R.id.rt_required) {
                    checkShuxing = "Y";
                } else if (check == R.id.rt_optional) {
                    checkShuxing = "N";
                }
            }
        });
        llCheckTitle.setOnClickListener(new View.OnClickListener() {//select range
            @Override
            public void onClick(View v) {
                Config.hintKeyBoard(AddShuXingActivity.this);
                // A count only makes sense once options exist; with none, a toast is shown and the
                // picker stays closed.
                if (itemLists.size() > 0) {
                    // Cleared first so reopening the picker does not append a second run of
                    // numbers.
                    if (cardItem != null) cardItem.clear();
                    // Runs from 1 to itemLists.size() inclusive; for two options it builds entries
                    // 1 and 2, so the count can never exceed the number of options.
                    for (int i = 1; i < itemLists.size() + 1; i++) {
                        CardBean cardBean = new CardBean(i, "" + i);
                        cardItem.add(cardBean);
                    }
                    pvCustomOptions.setPicker(cardItem);
                    pvCustomOptions.show();
                } else {
                    showToast(getString(R.string.item_size_min));
                }
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_delete) {
                    VbeUtil.showConfirmCancelDialog(AddShuXingActivity.this, getString(R.string.delete_item), getString(R.string.delete_item_alert), new DialogResult() {
                        @Override
                        public void onConfirm() {
                            // position comes from the shared adapter, so it indexes mList
                            // directly; changeFlag makes leaving the screen ask before discarding
                            // the deletion.
                            mList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            changeFlag = true;
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else if (view.getId() == R.id.ll_check) {//change must check
                    // The checked row is 1 for a group whose isMandatory is "Y" and 0 otherwise.
                    // The handler maps back the same way: row 0 becomes "N" and any other row "Y".
                    new android.app.AlertDialog.Builder(AddShuXingActivity.this).setSingleChoiceItems(R.array.array_check_op, mList.get(position).getIsMandatory().equals("Y") ? 1 : 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mList.get(position).setIsMandatory(which == 0 ? "N" : "Y");//0 为false
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }).show();
                } else if (view.getId() == R.id.ll_check_title) {//change range
                    DialogEditView dialogEditView = new DialogEditView(AddShuXingActivity.this);
                    dialogEditView.setHint(getString(R.string.ft_chenk_one));
                    // Prefilled with the group's current max number so the user edits rather than
                    // retypes it.
                    dialogEditView.setText("" + mList.get(position).getMaxNumber());
                    new AlertDialog.Builder(AddShuXingActivity.this)
                            .setTitle(getString(R.string.ft_chenk_title))
                            .setView(dialogEditView.getView())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface v, int buttonId) {
                                    // Returning here only skips the update; the positive button of
                                    // an AlertDialog still closes the dialog.
                                    if (VbeUtil.isNullOrEmpty(dialogEditView.getText())) {
                                        showToast(getString(R.string.empty));
                                        return;
                                    }
                                    // The first argument is the activity's current max flag, which
                                    // comes from the choose-type selection in the new-group form,
                                    // not from the edited group.
                                    mList.get(position).setMaxNumber(max, dialogEditView.getText());
                                    mAdapter.notifyDataSetChanged();
                                }
                            })
                            .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        });
        // Renders each option of itemLists as a tag with a close icon. Tapping the tag text opens
        // an edit dialog that writes the changes back into the same ItemList object.
        tagAdapter = new TagAdapter<DishItem.ItemList>(itemLists) {
            @Override
            public View getView(FlowLayout parent, final int position,final DishItem.ItemList itemList) {
                LinearLayout view = (LinearLayout) LayoutInflater.from(AddShuXingActivity.this).inflate(R.layout.item_tag_close, null);
                TextView tvTag = (TextView) view.findViewById(R.id.tv_tag);
                ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
                // Shows the name alone when no restaurant price is set; otherwise, for example,
                // "Rice", Config.currency and "2" joined into one label.
                if (VbeUtil.isNullOrEmpty(itemList.getItemRestaurantPrice())) {
                    tvTag.setText(itemList.getItemName());
                } else {
                    tvTag.setText(itemList.getItemName() + " " + Config.currency + itemList.getItemRestaurantPrice());
                }
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VbeUtil.showConfirmCancelDialog(AddShuXingActivity.this, getString(R.string.dialog_title_tips), "Remove“" + itemList.getItemName() + "”？", new DialogResult() {
                            @Override
                            public void onConfirm() {
                                // position is captured when this tag view is built;
                                // notifyDataChanged rebuilds all tag views, so later taps use the
                                // updated positions.
                                itemLists.remove(position);
                                tagAdapter.notifyDataChanged();
                                changeFlag = true;
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                });
                tvTag.setOnClickListener(new View.OnClickListener() {//click to change name
                    @Override
                    public void onClick(View v) {
                        // The edit form is built in code: a vertical LinearLayout holding five
                        // EditTexts that are prefilled from the tapped option.
                        LinearLayout linearLayout = new LinearLayout(AddShuXingActivity.this);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        final EditText editName = new EditText(AddShuXingActivity.this);
                        editName.setHint(getString(R.string.ttf_edt_attribute));
                        editName.setText(itemList.getItemName());
                        final EditText editNameEn = new EditText(AddShuXingActivity.this);
                        editNameEn.setHint(getString(R.string.ttf_edt_attribute_en));
                        // When the option has no English name, the field is prefilled with the
                        // main name.
                        editNameEn.setText(VbeUtil.isNullOrEmpty(itemList.getItemNameEn()) ? itemList.getItemName() : itemList.getItemNameEn());
                        final EditText editPriceOnly = new EditText(AddShuXingActivity.this);
                        editPriceOnly.setHint(getString(R.string.dish_price_only) + "(" + Config.currency + ")");
                        editPriceOnly.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        editPriceOnly.setText(itemList.getItemRestaurantPrice());
                        final EditText editPrice = new EditText(AddShuXingActivity.this);
                        editPrice.setHint(getString(R.string.dish_price) + "(" + Config.currency + ")");
                        editPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        editPrice.setText(itemList.getItemPrice());
                        final EditText editStorePrice = new EditText(AddShuXingActivity.this);
                        editStorePrice.setHint(getString(R.string.nf_store_price) + "(" + Config.currency + ")");
                        editStorePrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        editStorePrice.setText(itemList.getInRestaurantPrice());
                        // Non-admin users cannot type the final price; it then only follows the
                        // base-price watcher below.
                        if (!Config.isAdminUser()) {
                            editPrice.setEnabled(false);
                        }
                        setMargin(editName);
                        setMargin(editNameEn);
                        setMargin(editPriceOnly);
                        setMargin(editPrice);
                        setMargin(editStorePrice);
                        // Price fields appear only when the dish has prices. The store price field
                        // also needs Config.hasOwnOrder(), the same condition under which the OK
                        // handler stores it.
                        if (hasPrice) {
                            editPriceOnly.setVisibility(View.VISIBLE);
                            editPrice.setVisibility(View.VISIBLE);
                            if (Config.hasOwnOrder()) {
                                editStorePrice.setVisibility(View.VISIBLE);
                            }else{
                                editStorePrice.setVisibility(View.GONE);
                            }
                        } else {
                            editPriceOnly.setVisibility(View.GONE);
                            editPrice.setVisibility(View.GONE);
                            editStorePrice.setVisibility(View.GONE);
                        }
                        editPriceOnly.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Recomputes the final price on every change of the base price.
                                // Any value typed into editPrice by an admin is overwritten as
                                // soon as the base changes.
                                if (!VbeUtil.isNullOrEmpty(editPriceOnly.getText().toString())) {
                                    //price with premium added
                                    DecimalFormat fnum = new DecimalFormat("#.##");
                                    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                                    // Forcing '.' as the decimal separator keeps the text
                                    // parseable by Double.valueOf in the OK handler, whatever the
                                    // device locale.
                                    dfs.setDecimalSeparator('.');
                                    fnum.setDecimalFormatSymbols(dfs);
                                    // Pattern "#.##" keeps at most two decimals and drops trailing
                                    // zeros. A base of 8 with premium 0.25 gives 8 * 0.25 + 8 =
                                    // 10, shown as "10".
                                    String decP = fnum.format(Double.valueOf(editPriceOnly.getText().toString()) * premium + Double.valueOf(editPriceOnly.getText().toString()));
                                    editPrice.setText(decP);
                                } else {
                                    // An empty base clears the final price too, so the OK handler
                                    // then refuses the empty price fields.
                                    editPrice.setText("");
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                        linearLayout.addView(editName);
                        linearLayout.addView(editNameEn);
                        linearLayout.addView(editPriceOnly);
                        linearLayout.addView(editPrice);
                        linearLayout.addView(editStorePrice);
                        new AlertDialog.Builder(AddShuXingActivity.this)
                                .setTitle(getString(R.string.ttf_change_attribute))
                                .setView(linearLayout)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String name = editName.getText().toString();
                                        String nameEn = editNameEn.getText().toString();
                                        // At least one name is required; the blank one is then
                                        // filled from the other, so "Rice" with an empty English
                                        // field stores "Rice" twice.
                                        if (VbeUtil.isNullOrEmpty(name) && VbeUtil.isNullOrEmpty(nameEn)) {
                                            showToast(getString(R.string.ttf_edt_attribute));
                                            return;
                                        }
                                        if (VbeUtil.isNullOrEmpty(name)) {
                                            name = nameEn;
                                        }
                                        if (VbeUtil.isNullOrEmpty(nameEn)) {
                                            nameEn = name;
                                        }
                                        // With prices on, both price fields must be filled, and
                                        // the base may not exceed the final price: a base of 12
                                        // against a final price of 10 is rejected.
                                        if (hasPrice) {
                                            if (VbeUtil.isNullOrEmpty(editPriceOnly.getText().toString())) {
                                                showToast(getString(R.string.price_enquir));
                                                return;
                                            }
                                            if (VbeUtil.isNullOrEmpty(editPrice.getText().toString())) {
                                                showToast(getString(R.string.price_enquir));
                                                return;
                                            }
                                            if (Double.valueOf(editPriceOnly.getText().toString()) > Double.valueOf(editPrice.getText().toString())) {
                                                showToast(getString(R.string.en_error_price));
                                                return;
                                            }
                                        }
                                        // The store price falls back to the final price. It is
                                        // computed even when hasPrice is false, but stored only
                                        // when hasPrice and Config.hasOwnOrder() are both true.
                                        String inPrice = editStorePrice.getText().toString();
                                        if (VbeUtil.isNullOrEmpty(editStorePrice.getText().toString())) {
                                            inPrice = editPrice.getText().toString();
                                        }//如果门店价格没填，就用外走价格
                                        // The tapped ItemList is changed in place. The tag list,
                                        // and any group later built from itemLists, sees the
                                        // change without a new object.
                                        itemList.setItemName(name);
                                        itemList.setItemNameEn(nameEn);
                                        if (hasPrice) {
                                            itemList.setItemRestaurantPrice(editPriceOnly.getText().toString());
                                            itemList.setItemPrice(editPrice.getText().toString());
                                            if (Config.hasOwnOrder()) {
                                                itemList.setInRestaurantPrice(inPrice);
                                            }
                                        }
                                        // Redraws all tags so the label reflects the new name and
                                        // price.
                                        tagAdapter.notifyDataChanged();
                                        Config.hintKeyBoard(AddShuXingActivity.this);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                });
                return view;
            }
        };
        tagGroup.setAdapter(tagAdapter);
        // Opens the add-option dialog. Its fields, visibility rules, price watcher and checks
        // match the edit dialog above, but every field starts empty.
        etTagName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.hintKeyBoard(AddShuXingActivity.this);
                LinearLayout linearLayout = new LinearLayout(AddShuXingActivity.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                final EditText editName = new EditText(AddShuXingActivity.this);
                editName.setHint(getString(R.string.ttf_edt_attribute));
                final EditText editNameEn = new EditText(AddShuXingActivity.this);
                editNameEn.setHint(getString(R.string.ttf_edt_attribute_en));
                final EditText editPriceOnly = new EditText(AddShuXingActivity.this);
                editPriceOnly.setHint(getString(R.string.dish_price_only) + "(" + Config.currency + ")");
                editPriceOnly.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                final EditText editPrice = new EditText(AddShuXingActivity.this);
                editPrice.setHint(getString(R.string.dish_price) + "(" + Config.currency + ")");
                editPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                final EditText editStorePrice = new EditText(AddShuXingActivity.this);
                editStorePrice.setHint(getString(R.string.nf_store_price) + "(" + Config.currency + ")");
                editStorePrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Same admin rule as in the edit dialog: for others the final price can only come
                // from the watcher.
                if (!Config.isAdminUser()) {
                    editPrice.setEnabled(false);
                }
                // Same markup formula and '.' separator as the edit dialog's watcher; see the
                // worked example there.
                editPriceOnly.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!VbeUtil.isNullOrEmpty(editPriceOnly.getText().toString())) {
                            //price with premium added
                            DecimalFormat fnum = new DecimalFormat("#.##");
                            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                            dfs.setDecimalSeparator('.');
                            fnum.setDecimalFormatSymbols(dfs);
                            String decP = fnum.format(Double.valueOf(editPriceOnly.getText().toString()) * premium + Double.valueOf(editPriceOnly.getText().toString()));
                            editPrice.setText(decP);
                        } else {
                            editPrice.setText("");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                setMargin(editName);
                setMargin(editNameEn);
                setMargin(editPriceOnly);
                setMargin(editPrice);
                setMargin(editStorePrice);
                if (hasPrice) {
                    editPriceOnly.setVisibility(View.VISIBLE);
                    editPrice.setVisibility(View.VISIBLE);
                    if (Config.hasOwnOrder()) {
                        editStorePrice.setVisibility(View.VISIBLE);
                    }else{
                        editStorePrice.setVisibility(View.GONE);
                    }
                } else {
                    editPriceOnly.setVisibility(View.GONE);
                    editPrice.setVisibility(View.GONE);
                    editStorePrice.setVisibility(View.GONE);//innerstore price hide
                }
                linearLayout.addView(editName);
                linearLayout.addView(editNameEn);
                linearLayout.addView(editPriceOnly);
                linearLayout.addView(editPrice);
                linearLayout.addView(editStorePrice);
                new AlertDialog.Builder(AddShuXingActivity.this)
                        .setTitle(getString(R.string.button_add_item))
                        .setView(linearLayout)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String name = editName.getText().toString();
                                String nameEn = editNameEn.getText().toString();
                                // Same name rules as the edit dialog: one name is required and it
                                // fills the blank one.
                                if (VbeUtil.isNullOrEmpty(name) && VbeUtil.isNullOrEmpty(nameEn)) {
                                    showToast(getString(R.string.ttf_edt_attribute));
                                    return;
                                }
                                if (VbeUtil.isNullOrEmpty(name)) {
                                    name = nameEn;
                                }
                                if (VbeUtil.isNullOrEmpty(nameEn)) {
                                    nameEn = name;
                                }
                                // Same price checks as the edit dialog: both prices filled and
                                // base not above final.
                                if (hasPrice) {
                                    if (VbeUtil.isNullOrEmpty(editPriceOnly.getText().toString())) {
                                        showToast(getString(R.string.price_enquir));
                                        return;
                                    }
                                    if (VbeUtil.isNullOrEmpty(editPrice.getText().toString())) {
                                        showToast(getString(R.string.price_enquir));
                                        return;
                                    }
                                    if (Double.valueOf(editPriceOnly.getText().toString()) > Double.valueOf(editPrice.getText().toString())) {
                                        showToast(getString(R.string.en_error_price));
                                        return;
                                    }
                                }
                                String inPrice = "";//门店价格逻辑
                                // Chooses the constructor by account and price mode: five
                                // arguments with store price when hasOwnOrder, four with both
                                // prices otherwise, and names only when hasPrice is false.
                                if (hasPrice) {
                                    inPrice = editStorePrice.getText().toString();
                                    if (VbeUtil.isNullOrEmpty(editStorePrice.getText().toString())) {
                                        inPrice = editPrice.getText().toString();
                                    }//如果门店价格没填，就用外走价格
                                    if (Config.hasOwnOrder()) {//账户类型
                                        itemLists.add(new DishItem.ItemList(name, nameEn, editPriceOnly.getText().toString(), editPrice.getText().toString(), inPrice));
                                    } else {
                                        itemLists.add(new DishItem.ItemList(name, nameEn, editPriceOnly.getText().toString(), editPrice.getText().toString()));
                                    }
                                } else {
                                    itemLists.add(new DishItem.ItemList(name, nameEn));
                                }
                                // Redraws the tags so the new option appears at the end of the
                                // flow.
                                tagAdapter.notifyDataChanged();
                            }
                        })
                        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The "add" button first hides the keyboard and then turns the form into a group; the save
        // button goes straight to toSave.
        if (v.getId() == R.id.tv_add_shuxing) {
            Config.hintKeyBoard(AddShuXingActivity.this);
            addShuXing();
        } else if (v.getId() == R.id.tv_save) {
            toSave();
        }
    }

    /**
     * Validates every group and the form, then publishes mList by event and closes. Each failed
     * check shows one toast and keeps the activity open.
     */
    private void toSave() {
        String name = etName.getText().toString();
        String nameEn = etNameEn.getText().toString();
        // Each existing group needs a name in at least one language and at least one option. The
        // loop stops at the first failure, but blank names in the groups before it have already
        // been filled in.
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.isEmpty(mList.get(i).getName()) && TextUtils.isEmpty(mList.get(i).getItemTypeEn())) {
                showToast(getString(R.string.item_name_enquir));
                return;
            }
            if (TextUtils.isEmpty(mList.get(i).getName())) {
                mList.get(i).setName(mList.get(i).getItemTypeEn());
            }
            if (TextUtils.isEmpty(mList.get(i).getItemTypeEn())) {
                mList.get(i).setItemTypeEn(mList.get(i).getName());
            }
            if (mList.get(i).getItemList().size() < 1) {
                showToast(getString(R.string.item_size_min));
                return;
            }
        }
        // A completely empty form counts as "nothing new": the existing groups are sent as they
        // are. The next branches report the first missing piece: name, then choose type, then
        // options.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(nameEn) && itemLists.size() == 0) {//all null
            EventBus.getDefault().post(new AddShuXingEvent(mList, hasPrice));
            finish();
        } else if (TextUtils.isEmpty(name) && TextUtils.isEmpty(nameEn) && itemLists.size() > 0) {
            showToast(getString(R.string.item_name_enquir));
        } else if (TextUtils.isEmpty(chooseType) && itemLists.size() > 0) {
            showToast(getString(R.string.st_select_quantity));
        } else if ((TextUtils.isEmpty(name) && TextUtils.isEmpty(nameEn)) || itemLists.size() <= 0) {
            showToast(getString(R.string.item_size_min));
        } else {
            if (TextUtils.isEmpty(name)) {
                name = nameEn;
            }
            if (TextUtils.isEmpty(nameEn)) {
                nameEn = name;
            }
            // The new group is appended at the end of mList, while addShuXing inserts at the
            // front.
            DishItem dishItem = new DishItem();
            dishItem.setName(name);
            dishItem.setItemTypeEn(nameEn);
            dishItem.setIsMandatory(checkShuxing);
            // An empty count from the picker is stored as "1".
            dishItem.setMaxNumber(max, VbeUtil.isNullOrEmpty(etCheckNum.getText().toString()) ? "1" : etCheckNum.getText().toString());
            dishItem.setItemList(itemLists);
            mList.add(dishItem);
            // Subscribers receive mList, the list the adapter has been showing, together with the
            // hasPrice mode.
            EventBus.getDefault().post(new AddShuXingEvent(mList, hasPrice));
            finish();
        }
    }

    /**
     * Decides whether leaving needs the save prompt. It is always asked once changeFlag is set;
     * otherwise it depends only on whether the form holds a name plus enough options.
     */
    private void backHandle() {
        String name = etName.getText().toString();
        String nameEn = etNameEn.getText().toString();
        if (changeFlag) {//had change
            saveTips();
        } else if (mList.size() <= 0) {//null
            // With no existing groups, a form with a name but only one option still closes
            // silently; a name and two options trigger the prompt.
            if ((TextUtils.isEmpty(name) && TextUtils.isEmpty(nameEn)) || itemLists.size() < 2) {
                finish();
            } else {
                saveTips();
            }
        } else {
            // With existing groups, any named form with at least one option triggers the prompt.
            if ((TextUtils.isEmpty(name) && TextUtils.isEmpty(nameEn)) || itemLists.size() <= 0) {
                finish();
            } else {
                saveTips();
            }
        }
    }

    @Override
    public void onBack() {
        backHandle();
    }

    /**
     * Save runs the full toSave path, which may stop at a validation toast and leave the activity
     * open. Cancel finishes without posting any event.
     */
    private void saveTips() {
        new AlertDialog.Builder(AddShuXingActivity.this)
                .setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.dialog_before_change)
                .setCancelable(false)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        toSave();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Turns a complete form into a group at the front of mList and resets the form for the next
     * group. The name, at least one option and a choose type are required, in that order.
     */
    private void addShuXing() {
        String name = etName.getText().toString();
        String nameEn = etNameEn.getText().toString();
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(nameEn)) {
            showToast(getString(R.string.item_name_enquir));
        } else {
            if (TextUtils.isEmpty(name)) {
                name = nameEn;
            }
            if (TextUtils.isEmpty(nameEn)) {
                nameEn = name;
            }

            if (itemLists.size() > 0) {
                if(TextUtils.isEmpty(chooseType)){
                    showToast(getString(R.string.st_select_quantity));
                    return;
                }
                DishItem dishItem = new DishItem();
                dishItem.setName(name);
                dishItem.setItemTypeEn(nameEn);
                dishItem.setIsMandatory(checkShuxing);
                dishItem.setChooseType(chooseType);
                // The count defaults to "1" when the picker was never used.
                dishItem.setMaxNumber(max, VbeUtil.isNullOrEmpty(etCheckNum.getText().toString()) ? "1" : etCheckNum.getText().toString());
                dishItem.setItemList(itemLists);
                // Inserting at index 0 puts the newest group at the top of the list.
                mList.add(0, dishItem);
                // Restores every form control and flag to its starting state so the next group
                // starts clean. The radios are re-enabled because select-min may have locked them.
                if(cardItem!=null)cardItem.clear();
                chooseType="";
                max=true;
                tvChangeChoose.setText(getString(R.string.st_choose));
                llCheckTitle.setVisibility(View.VISIBLE);
                pickersnum = "1";
                changeFlag = true;
                etName.setText("");
                etNameEn.setText("");
                etCheckNum.setText("");
                rtRequired.setChecked(true);
                checkShuxing = "Y";
                rtRequired.setEnabled(true);
                rtOptional.setEnabled(true);
                itemLists.clear();
                tagAdapter.notifyDataChanged();
                // setNewData with the same mList refreshes the list so the inserted group is
                // shown.
                mAdapter.setNewData(mList);
            } else {
                showToast(getString(R.string.item_size_min));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_caozuo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_c) {
            // The toolbar menu's only handled item opens the instructions dialog; the call still
            // goes on to the superclass.
            new InstructionsDialog(this, R.style.custom_dialog).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives code-built EditTexts full width and dp-based margins: 22 on the left and right, 5 on
     * top and 2 below, converted to pixels. LinearLayout.LayoutParams fit the vertical
     * LinearLayout the fields are added to.
     */
    public void setMargin(EditText editText) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(Utils.dip2px(this, 22), Utils.dip2px(this, 5), Utils.dip2px(this, 22), Utils.dip2px(this, 2));
        editText.setLayoutParams(layoutParams);
    }
}
