/*
 * Lists pending reservations, lets one row be processed, and reports the pending count as a
 * BookingCountEvent with the new flag set to true. getDingZuoNew fetches the list each time the
 * page becomes visible and feeds the adapter. tongyiDialog and jujueDialog collect a text value
 * and pass it, together with the row and its adapter position, to tongyiDingZuo or jujueDingZuo.
 * Those two methods send the row as a JSON string to the same processing endpoint: status "2" with
 * a seatPlace, or status "3" with a rejectReason. On success they remove the row and fetch again,
 * which posts a new count. EventBus registration spans onCreateView to onDestroyView.
 */
package com.lanlator.restaurant.ui.fragment.dingzuo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.DingZuoNewAdapter;
import com.lanlator.restaurant.base.BaseFragment;
import com.lanlator.restaurant.entity.DingZuoNew;
import com.lanlator.restaurant.entity.UsualData;
import com.lanlator.restaurant.event.BookingCountEvent;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.view.DialogEditView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@Deprecated
public class FragmentSecondNew extends BaseFragment {


    /**
     * Holds the last parsed pending-list response; each successful fetch overwrites it.
     */
    private DingZuoNew dingZhuoData;
    private DingZuoNewAdapter mAdapter;


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_list, container, false);

        // This check keeps a recreated view from registering twice, which EventBus would reject
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        return view;
    }




    @Override
    public void onLazyInitView( Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

    }



    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The list is fetched again on every visibility, including each return from the other tab.
        getDingZuoNew();
    }

    private void getDingZuoNew() {
        if (NetUtil.isConnected()) {
            // The query matches the processed list but targets the pending endpoint. Empty-string
            // defaults mean a missing login still sends the request.
            OkGo.<String>get(Config.URL_REST() + "reservation/pending/list")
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
                                dingZhuoData = gson.fromJson(response.body(), DingZuoNew.class);
                                // If no adapter is set, the rows are not shown, but the count
                                // below is still posted.
                                if (mAdapter != null) {
                                    mAdapter.setNewData(dingZhuoData.getData());
                                }
                                // Code "1" posts the real size with the new flag true, and the tab
                                // host shows that number in the first title. Other codes post
                                // zero. A null body or null fields end in the catch, and then no
                                // event is posted.
                                if (dingZhuoData.getCode().equals("1")) {
                                    EventBus.getDefault().post(new BookingCountEvent(true, dingZhuoData.getData().size()));
                                } else {
                                    EventBus.getDefault().post(new BookingCountEvent(true, 0));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // A failure posts no count, so the pending title keeps its previous
                            // number.
                            showToast("服务器异常");
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Shows a dialog with one edit field. OK passes whatever text was entered, even an empty
     * string, to tongyiDingZuo along with the row and the position captured when the dialog
     * opened.
     */
    private void tongyiDialog(final DingZuoNew.DataBean dataBean, final int position) {

        final DialogEditView view = new DialogEditView(getActivity());

        view.setHint(getActivity().getString(R.string.ttf_edt_seatNum));
        new AlertDialog.Builder(getContext())
                .setMessage(getActivity().getString(R.string.ttf_accept_seat))
         .setView(view.getView())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when OK is clicked, not when the dialog is built.
                        tongyiDingZuo(dataBean, view.getText(), position);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Same dialog shape as tongyiDialog, but the entered text must not be empty.
     */
    private void jujueDialog(final DingZuoNew.DataBean dataBean, final int position) {


        final DialogEditView view = new DialogEditView(getActivity());

        view.setHint(getActivity().getString(R.string.ttf_refuse_reason_must));
        new AlertDialog.Builder(getContext())
                .setMessage(getActivity().getString(R.string.ttf_refuse_seat))
                .setView(view.getView())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons dismiss the dialog on click. An empty reason
                        // therefore shows a toast and closes the dialog without sending anything,
                        // and the dialog has to be opened again.
                        if (TextUtils.isEmpty(view.getText())) {
                            showToast(getActivity().getString(R.string.ttf_refuse_reason));
                        } else {
                            jujueDingZuo(dataBean, view.getText(), position);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Sends the row's details with status "2" and the given seatPlace. On code "1" it removes the
     * row at position and fetches the list again.
     */
    private void tongyiDingZuo(DingZuoNew.DataBean dataBean, final String seatPlace, final int position) {


        showLoading(R.string.waiting);
        Map<String, Object> map = new HashMap<>();
        map.put("restaurantName", dataBean.getRestaurantName());
        map.put("dinnerTime", dataBean.getDinnerTime());
        // Concatenating with "" sends numberOfDiners as a JSON string, whatever type the getter
        // returns.
        map.put("numberOfDiners", "" + dataBean.getNumberOfDiners());
        map.put("remark", dataBean.getRemark());
        map.put("status", "2");
        // Here id keeps whatever type getId returns, while jujueDingZuo converts it to a string.
        map.put("id", dataBean.getId());


        // The map is serialized into one JSON string and sent as a single reservationDetail query
        // parameter of a GET request.
        JSONObject object = new JSONObject(map);


        if (NetUtil.isConnected()) {
            OkGo.<String>get(Config.URL_REST() + "reservation/processing")
                    .tag(this)
                    .params("reservationDetail", object.toString())
                    .params("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""))
                    .params("seatPlace", seatPlace)
                    .params("source", "app")
                    .headers("Referer", Prefs.getString("USER_APPLOGINREFERER", ""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess( Response<String> response) {
                            try {
                                // Loading is dismissed before parsing, so the indicator clears
                                // even if the lines below throw.
                                dismissLoading();
                                Gson gson = new Gson();
                                UsualData usualData = gson.fromJson(response.body(), UsualData.class);
                                if (usualData.getCode().equals("1")) {
                                    // mAdapter must be set at this point; otherwise remove throws
                                    // into the catch, and the toast and the refetch are skipped.
                                    // The refetch replaces the list from the server and posts the
                                    // new pending count.
                                    mAdapter.remove(position);
                                    showToast("success");
                                    getDingZuoNew();
                                } else {
                                    // Any code other than "1" leaves the row in place and shows
                                    // the server's message.
                                    showToast(usualData.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError( Response<String> response) {
                            showToast("服务器异常");
                            dismissLoading();
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Follows the same flow as tongyiDingZuo with status "3" and the reason put inside the detail
     * JSON; no seatPlace parameter is sent.
     */
    private void jujueDingZuo(DingZuoNew.DataBean dataBean, final String rejectReason, final int position) {

        showLoading(R.string.waiting);
        Map<String, Object> map = new HashMap<>();
        map.put("restaurantName", dataBean.getRestaurantName());
        map.put("dinnerTime", dataBean.getDinnerTime());
        map.put("numberOfDiners", "" + dataBean.getNumberOfDiners());
        map.put("remark", dataBean.getRemark());
        map.put("rejectReason", rejectReason);
        map.put("status", "3");
        map.put("id", "" + dataBean.getId());//订座ID


        JSONObject object = new JSONObject(map);


        if (NetUtil.isConnected()) {
            OkGo.<String>get(Config.URL_REST() + "reservation/processing")
                    .tag(this)
                    .params("reservationDetail", object.toString())
                    .params("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""))
                    .params("source", "app")
                    .headers("Referer", Prefs.getString("USER_APPLOGINREFERER", ""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess( Response<String> response) {
                            try {
                                dismissLoading();
                                Gson gson = new Gson();
                                UsualData usualData = gson.fromJson(response.body(), UsualData.class);

                                if (usualData.getCode().equals("1")) {
                                    mAdapter.remove(position);
                                    showToast("success");
                                    getDingZuoNew();
                                } else {
                                    showToast(usualData.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError( Response<String> response) {
                            // On failure the loading indicator is cleared and the row stays in the
                            // list.
                            dismissLoading();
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


    @Override
    public void onStart() {
        super.onStart();
    }
}
