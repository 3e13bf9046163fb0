/*
 * Edits the restaurant's weekly opening hours, held in Config.tmpRestaurantInfo. The user ticks a
 * run of weekdays with seven checkboxes and sets a start and end time with 24-hour pickers, then
 * adds them to businessesData as one Business entry. Each add resets the form through initTimes
 * and rebuilds the visible rows through eachBusiness, which can also join the row texts into the
 * free-text description. Tapping a row asks for confirmation and then removes that entry by its
 * list index. onBack writes the list and description back to the shared info, so onCreate closes
 * the screen at once when that info is absent.
 */
package com.lanlator.restaurant.ui.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;

import java.util.ArrayList;
import java.util.List;

public class BusinessActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvStartTime, tvEndTime, weekRangeDesc, businessTitle;
    private EditText txtBusinessDesc;
    private Button   businessSave;
    private TextView businessAdd, businessSync;
    private String[] array_week;
    private CheckBox chkWeek1, chkWeek2, chkWeek3, chkWeek4, chkWeek5, chkWeek6, chkWeek7;
    private LinearLayout businessList;

    /**
     * Picker values for the next entry. Both start at 00:00, and initTimes replaces them with
     * fresh ones.
     */
    BusinessTime startTime, endTime;
    /**
     * Zero-based first and last ticked weekday, or -1 when no day is ticked. CheckLis recomputes
     * them after every click, and the add button stores them plus one.
     */
    int startIndex = -1, endIndex = -1;
    /**
     * The seven day boxes in order, so a position here is the weekday index used by array_week,
     * startIndex and endIndex.
     */
    List<CheckBox> checkBoxList;

    /**
     * Entries being edited. They come from the shared restaurant info, or start as a new empty
     * list, and are handed back to that info in onBack.
     */
    List<RestaurantInfo.Business> businessesData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        enableToolbarTitle(R.string.set_business);
        businessTitle = findViewById(R.id.business_title);
        businessList = findViewById(R.id.business_list);
        txtBusinessDesc = findViewById(R.id.txt_businessDesc);
        businessSync = findViewById(R.id.business_sync);
        weekRangeDesc = findViewById(R.id.week_range_desc);
        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        businessAdd = findViewById(R.id.business_add);

        chkWeek1 = findViewById(R.id.chk_week_1);
        chkWeek2 = findViewById(R.id.chk_week_2);
        chkWeek3 = findViewById(R.id.chk_week_3);
        chkWeek4 = findViewById(R.id.chk_week_4);
        chkWeek5 = findViewById(R.id.chk_week_5);
        chkWeek6 = findViewById(R.id.chk_week_6);
        chkWeek7 = findViewById(R.id.chk_week_7);
        businessSave = findViewById(R.id.business_save);
        businessSave.setOnClickListener(this);
        businessAdd.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        businessSync.setOnClickListener(this);

        // Without the shared info there is nothing to edit or save to, so the screen closes right
        // away.
        if (Config.tmpRestaurantInfo != null) {
            initTimes();
            businessesData = Config.tmpRestaurantInfo.getBusinessTimes();
            if (businessesData == null) {
                businessesData = new ArrayList<>();
            }
            txtBusinessDesc.setText(Config.tmpRestaurantInfo.getBusinessTimeDesc());
            // Passing false keeps the description loaded from the info instead of replacing it
            // with generated text.
            eachBusiness(false);
        } else {
            finish();
        }
    }

    /**
     * Resets the form for a new entry: times back to 00:00, range back to -1, the label blank and
     * all boxes unticked. It also runs after each add, so each time it sets new listeners and
     * builds a new checkBoxList. clearCheck at the end needs that list filled first.
     */
    private void initTimes() {
        array_week = getResources().getStringArray(R.array.business_week);
        startTime = new BusinessTime();
        endTime = new BusinessTime();
        tvStartTime.setText(startTime.getFormatTime());
        tvEndTime.setText(endTime.getFormatTime());
        chkWeek1.setOnClickListener(new CheckLis());
        chkWeek2.setOnClickListener(new CheckLis());
        chkWeek3.setOnClickListener(new CheckLis());
        chkWeek4.setOnClickListener(new CheckLis());
        chkWeek5.setOnClickListener(new CheckLis());
        chkWeek6.setOnClickListener(new CheckLis());
        chkWeek7.setOnClickListener(new CheckLis());
        checkBoxList = new ArrayList<>();
        checkBoxList.add(chkWeek1);
        checkBoxList.add(chkWeek2);
        checkBoxList.add(chkWeek3);
        checkBoxList.add(chkWeek4);
        checkBoxList.add(chkWeek5);
        checkBoxList.add(chkWeek6);
        checkBoxList.add(chkWeek7);

        startIndex = -1;
        endIndex = -1;
        weekRangeDesc.setText("");
        clearCheck();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start_time) {
            // The picker opens on the current value in 24-hour mode and writes back only when the
            // user confirms.
            new TimePickerDialog(this, (view, hourOfDay, minute) -> {
                startTime.setHour(hourOfDay);
                startTime.setMinute(minute);
                tvStartTime.setText(startTime.getFormatTime());
            }, startTime.getHour(), startTime.getMinute(), true).show();
        } else if (v.getId() == R.id.tv_end_time) {
            new TimePickerDialog(this, (view, hourOfDay, minute) -> {
                endTime.setHour(hourOfDay);
                endTime.setMinute(minute);
                tvEndTime.setText(endTime.getFormatTime());
            }, endTime.getHour(), endTime.getMinute(), true).show();
        } else if (v.getId() == R.id.business_add) {
            // An entry needs at least one ticked day. The times are not compared, so an end
            // earlier than the start is accepted.
            if (startIndex == -1 || endIndex == -1) {
                showToast("请选择星期范围");
                return;
            }
            RestaurantInfo.Business business = new RestaurantInfo.Business();
            RestaurantInfo.Business.Times times = new RestaurantInfo.Business.Times();
            times.setStartTime(startTime.getFormatTime());
            times.setStartTimeInt(startTime.getHour(), startTime.getMinute());

            times.setEndTime(endTime.getFormatTime());
            times.setEndTimeInt(endTime.getHour(), endTime.getMinute());

            // Days are stored as 1-based strings, so the first box (index 0) becomes "1" and the
            // last becomes "7"; getWeekName maps them back to names.
            business.setDayOfWeekFrom(String.valueOf(startIndex + 1));
            business.setDayOfWeekTo(String.valueOf(endIndex + 1));
            business.addTimes(times);
            businessesData.add(business);
            // Resetting after the add means the next entry starts from 00:00 with no days ticked.
            initTimes();
            eachBusiness(false);
        } else if (v.getId() == R.id.business_save) {
            // Saving happens in onBack, which copies the list and the description to the shared
            // info before leaving.
            onBack();
        } else if (v.getId() == R.id.business_sync) {
            // Sync regenerates the description from the shown rows and overwrites whatever the
            // user typed.
            eachBusiness(true);
        }
    }

    /**
     * Rebuilds all row views from businessesData. Entries that fail isValidTime stay in the data
     * but are not shown. Each row gets its index in businessesData rather than its position on
     * screen, so a delete removes the right entry even when rows are skipped. With isAddDesc, the
     * shown rows' texts are joined with line breaks and replace the description; for example, two
     * rows give "A\nB", and no valid rows give an empty description.
     */
    private void eachBusiness(boolean isAddDesc) {
        businessList.removeAllViews();
        String desc = "";
        for (int i = 0; i < businessesData.size(); i++) {
            if (businessesData.get(i).isValidTime()) {
                BusinessView view = new BusinessView(i, businessesData.get(i));
                businessList.addView(view.getView());
                if (isAddDesc) {
                    if (VbeUtil.isNullOrEmpty(desc)) {
                        desc += view.getDesc();
                    } else {
                        desc += "\n" + view.getDesc();
                    }
                }
            }
        }
        if (isAddDesc)
            txtBusinessDesc.setText(desc);
    }

    private void clearCheck() {
        for (int i = 0; i < checkBoxList.size(); i++) {
            checkBoxList.get(i).setChecked(false);
        }
    }

    // Checks every day from the range start up to index and clears the days after it.
    private void checkToEnd(int index) {
        // startIndex still holds the range from before this click. For example, with a range
        // starting at 1, ticking 4 ticks days 1 to 4 and clears 5 and 6. Ticking a day before the
        // start, say 1 when the start is 3, skips the loop and clears days 2 to 6, so the clicked
        // day becomes the new start. With no range yet, only the clicked day stays ticked.
        if (startIndex >= 0) {
            for (int i = startIndex; i <= index; i++) {
                checkBoxList.get(i).setChecked(true);
            }
            if (index < checkBoxList.size() - 1) {
                for (int i = index + 1; i < checkBoxList.size(); i++) {
                    checkBoxList.get(i).setChecked(false);
                }
            }
        } else {
            checkBoxList.get(index).setChecked(true);
        }
    }

    // Unchecking a day inside the range keeps it checked and cuts off the days after it.
    private void unCheckToEnd(int index) {
        // Runs after the click has already unticked the box. For a day with ticked days on both
        // sides, the range is cut to end there: in a range of 0 to 5, unticking 2 leaves days 0 to
        // 2 ticked. For the first day, or at the end of the range, the untick stands as is.
        if (index == 0) return;
        if (checkBoxList.get(index - 1).isChecked()) {
            if (index < checkBoxList.size() - 1) {
                if (checkBoxList.get(index + 1).isChecked()) {
                    for (int i = index + 1; i < checkBoxList.size(); i++) {
                        checkBoxList.get(i).setChecked(false);
                    }
                    checkBoxList.get(index).setChecked(true);
                }
            }
        }
    }

    /**
     * Handles a click on any day box. It maps the view id to a position from 0 to 6, then extends
     * or trims the ticks around that day.
     */
    class CheckLis implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int itemIndex = -1;
            if (v.getId() == R.id.chk_week_1) {
                itemIndex = 0;
            } else if (v.getId() == R.id.chk_week_2) {
                itemIndex = 1;
            } else if (v.getId() == R.id.chk_week_3) {
                itemIndex = 2;
            } else if (v.getId() == R.id.chk_week_4) {
                itemIndex = 3;
            } else if (v.getId() == R.id.chk_week_5) {
                itemIndex = 4;
            } else if (v.getId() == R.id.chk_week_6) {
                itemIndex = 5;
            } else if (v.getId() == R.id.chk_week_7) {
                itemIndex = 6;
            }
            if (itemIndex > -1) {
                if (checkBoxList.get(itemIndex).isChecked()) {
                    checkToEnd(itemIndex);
                } else {
                    unCheckToEnd(itemIndex);
                }
            }

            // The range runs from the first ticked box to the last; for example, ticks on 2, 3 and
            // 4 give start 2 and end 4. With nothing ticked, both stay -1 and the label is
            // cleared.
            int start = -1;
            int end = -1;
            for (int i = 0; i < checkBoxList.size(); i++) {
                if (checkBoxList.get(i).isChecked()) {
                    if (start == -1) {
                        start = i;
                        end = i;
                    } else {
                        end = i;
                    }
                }
            }
            startIndex = start;
            endIndex = end;
            if (start >= 0 && end >= 0) {
                if (start == end) {
                    weekRangeDesc.setText(array_week[start]);
                } else if (end - start == 6) {
                    weekRangeDesc.setText("每天");
                } else {
                    weekRangeDesc.setText(array_week[start] + " - " + array_week[end]);
                }
            } else {
                weekRangeDesc.setText("");
            }
        }
    }

    /**
     * One inflated row for an entry. It shows the entry's day range and only its first time slot,
     * and tapping the text asks for confirmation before deleting the entry.
     */
    class BusinessView {
        View     view;
        TextView txtBusiness;
        int      index;
        String   desc;

        BusinessView(int index, RestaurantInfo.Business business) {
            this.index = index;
            view = getLayoutInflater().inflate(R.layout.item_business, null);
            txtBusiness = view.findViewById(R.id.item_business_time);
            String week = getWeekName(business.getDayOfWeekFrom()) + " - " + getWeekName(business.getDayOfWeekTo());
            String time = business.getTimes(0).getStartTime() + " - " + business.getTimes(0).getEndTime();
            desc = week + "　" + time;
            txtBusiness.setText(desc);
            txtBusiness.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VbeUtil.showConfirmCancelDialog(BusinessActivity.this, getString(R.string.dialog_title_tips), getString(R.string.confirm_delete), new DialogResult() {
                        @Override
                        public void onConfirm() {
                            // index is this row's position in businessesData from the last
                            // rebuild. The rebuild right after the removal gives every row a fresh
                            // index, since later entries shift down by one.
                            businessesData.remove(BusinessView.this.index);
                            eachBusiness(false);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
        }

        public View getView() {
            return view;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Hour and minute of one picker, starting at 0:00.
     */
    class BusinessTime {
        private int hour   = 0;
        private int minute = 0;

        int getHour() {
            return hour;
        }

        void setHour(int hour) {
            this.hour = hour;
        }

        int getMinute() {
            return minute;
        }

        void setMinute(int minute) {
            this.minute = minute;
        }

        String getFormatTime() {
            // The pattern comes from the format_time string resource, filled with the hour and
            // then the minute.
            return String.format(getString(R.string.format_time), hour, minute);
        }
    }

    /**
     * Turns a stored 1-based day string into its name from array_week; for example, "3" gives
     * array_week[2]. A value that cannot be used, such as null, a non-number, 0, or anything above
     * 7 (which is set to 0, giving index -1), throws inside the try and ends in the empty string.
     */
    private String getWeekName(String week) {
        try {
            Integer w = Integer.valueOf(week);
            if (w > 7) w = 0;
            return array_week[w - 1];
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public void onBack() {
        // Writes the edits back only when the shared info exists; the base class then handles
        // leaving.
        if (Config.tmpRestaurantInfo != null) {
            Config.tmpRestaurantInfo.setBusinessTimes(businessesData);
            Config.tmpRestaurantInfo.setBusinessTimeDesc(txtBusinessDesc.getText().toString());
        }
        super.onBack();
    }
}
