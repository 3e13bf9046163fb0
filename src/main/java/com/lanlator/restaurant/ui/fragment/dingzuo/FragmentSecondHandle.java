/*
 * Fetches the list of processed reservations for the stored user and restaurant each time the page
 * becomes visible, and reports how many there are as a BookingCountEvent with the new flag set to
 * false. onSupportVisible starts the request. The OkGo callback parses the JSON with Gson into a
 * DingZuoHandle, passes its data to the adapter if one exists, and posts the count. Registration
 * on the default EventBus follows the view's lifetime, from onCreateView to onDestroyView.
 */
package com.lanlator.restaurant.ui.fragment.dingzuo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.DingZuoHandleAdapter;
import com.lanlator.restaurant.base.BaseFragment;
import com.lanlator.restaurant.entity.DingZuoHandle;
import com.lanlator.restaurant.event.BookingCountEvent;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class FragmentSecondHandle extends BaseFragment {

    /**
     * Holds the last parsed response; each successful fetch replaces it.
     */
    private DingZuoHandle dingZuoData;
    private DingZuoHandleAdapter mAdapter;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_list, container, false);
        // A recreated view must not register the same instance again, because EventBus throws when
        // a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register( this);
        }
        initView(view);
        return view;
    }




    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // This runs every time the page becomes visible, so switching back to this tab always
        // sends a new request.
        getDingZuoHandle();
    }

    @Override
    public void onLazyInitView( Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }



    private void getDingZuoHandle() {
        if (NetUtil.isConnected()) {
            // Every credential comes from Prefs with an empty-string default, so a missing login
            // still sends the request with empty userId, restaurantId and accessToken; tag(this)
            // groups the call under this fragment.
            OkGo.<String>get(Config.URL_REST() + "reservation/processed/list")
                    .tag(this)
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .params("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""))
                    .params("source", "app")
                    .headers("Referer", Prefs.getString("USER_APPLOGINREFERER", ""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess( Response<String> response) {
                            try {
                                Gson gson = new Gson();
                                dingZuoData = gson.fromJson(response.body(), DingZuoHandle.class);
                                if (mAdapter != null) {
                                    // If no adapter is set, the list is not shown, but the count
                                    // below is still posted.
                                    mAdapter.setNewData(dingZuoData.getData());
                                }
                                // Any code other than "1" posts a count of zero. A null body, a
                                // null code, or null data with code "1" throws into the catch, and
                                // then no count event is posted at all.
                                if (dingZuoData.getCode().equals("1")) {
                                    EventBus.getDefault().post(new BookingCountEvent(false, dingZuoData.getData().size()));
                                } else {
                                    EventBus.getDefault().post(new BookingCountEvent(false, 0));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // Network and HTTP failures show a toast and post no count event, so
                            // the tab title keeps its last value.
                            showToast("服务器异常");
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    private void initView(View view) {


    }


}
