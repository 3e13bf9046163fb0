/*
 * Lets the user mark rest days on a multi-select calendar and saves them to the server. When the
 * view is created, previously saved rest dates are fetched and pre-selected, and days before today
 * are disabled. The page title follows the global view model's restaurant-state LiveData. The
 * start button turns the whole current selection into "yyyy-MM-dd" strings and posts them,
 * refreshing the view model and closing on success.
 */
package com.lanlator.restaurant.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.lanlator.restaurant.App;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseBottomSheetFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.RestaurantState;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.vbes.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RestaurantStateTimeDialog extends BaseBottomSheetFragment {
    final String TAG = "RestaurantInfoDialog";

    VbeApi api = new VbeApi(Config.getServerUrl());

    private TextView restCalenderPageTitleText;

    private MaterialCalendarView materialCalendarView;

    public RestaurantStateTimeDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_restaurant_time, container, false);

        restCalenderPageTitleText = view.findViewById(R.id.restCalenderPageTitleText);

        materialCalendarView = view.findViewById(R.id.datePicker);
        // Multiple selection lets several separate days be chosen at once; the selection is what
        // gets saved.
        materialCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);

        // Past days are greyed out and cannot be selected
        DayViewDecorator decorator = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                // isBefore excludes today, so today stays selectable while every earlier day is
                // disabled.
                return day.isBefore(CalendarDay.today());
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setDaysDisabled(true);
                view.addSpan(new ForegroundColorSpan(Color.LTGRAY));
            }
        };
        materialCalendarView.addDecorator(decorator);

        view.findViewById(R.id.tv_begin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取选中日期列表
                List<CalendarDay> days = materialCalendarView.getSelectedDates();

                List<String> mSelectedDateList = new ArrayList<>();
                // The pattern has no explicit locale, so the default locale and time zone format
                // each day; it is the same pattern getRestDate uses to parse.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                for (CalendarDay day : days) {
                    mSelectedDateList.add(dateFormat.format(day.getCalendar().getTime()));
                }

                saveTime(mSelectedDateList);
            }
        });

        // The fragment itself is the lifecycle owner here, so updates stop when the fragment is
        // destroyed; null states are skipped.
        App.getInstance().getGlobalViewModel().getRestaurantStateMutableLiveData().observe(RestaurantStateTimeDialog.this, new Observer<RestaurantState>() {
            @Override
            public void onChanged(RestaurantState item) {
                if (item != null) {
                    try {
                        // Any exception from reading the show text is printed and the title is
                        // left unchanged.
                        restCalenderPageTitleText.setText(item.getShowText().getRestCalenderPageTitleText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        getRestDate();

        return view;
    }

    /**
     * One saved rest entry as returned by the server; getRestDate parses its day field with the
     * "yyyy-MM-dd" pattern.
     */
    private class Time {
        private String day;
        private String startTime;
        private String entTime;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEntTime() {
            return entTime;
        }

        public void setEntTime(String entTime) {
            this.entTime = entTime;
        }
    }

    /**
     * Loads the saved rest dates with the stored token and marks each one selected, so saveTime
     * later sends them back unless the user deselects them.
     */
    private void getRestDate() {
        if (NetUtil.isConnected()) {
            api.getApi("decrestaurant/api/restaurant/restDate/get").setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    try {
                        List<Time> list = api.json2Bean(data, new TypeToken<List<Time>>() {
                        }.getType());

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // The dates are selected in list order; an unparsable day stops the loop,
                        // leaving the earlier dates selected.
                        for (Time item : list) {
                            Date date = sdf.parse(item.day);
                            materialCalendarView.setDateSelected(date, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String msg) {
                    showToast(msg);
                }
            });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Posts the full list of selected dates as restTime for the restaurant id in preferences; an
     * empty selection sends an empty list.
     */
    private void saveTime(List<String> list) {
        if (NetUtil.isConnected()) {
            showLoading(R.string.waiting);
            Map<String, Object> map = new ArrayMap<>();
            map.put("restTime", list);
            map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
            api.postApi("decrestaurant/api/restaurant/restDate/set").upJson(new Gson().toJson(map)).callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    showToast(R.string.edit_success);
                    dismissLoading();
                    // On success the global view model is asked to refresh both the state and the
                    // restaurant info before the sheet closes.
                    App.getInstance().getGlobalViewModel().refreshRestaurantState(null);
                    App.getInstance().getGlobalViewModel().refreshRestaurantInfo(null);

                    dismiss();
                }

                @Override
                public void onError(String msg) {
                    // On failure the loading indicator is hidden and the calendar stays open with
                    // its selection intact.
                    showToast(msg);
                    dismissLoading();
                }
            });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    public static RestaurantStateTimeDialog newInstance() {
        return new RestaurantStateTimeDialog();
    }
}
