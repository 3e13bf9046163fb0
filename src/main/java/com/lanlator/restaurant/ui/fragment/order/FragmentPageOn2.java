/*
 * Hosts six order-list child fragments in one container and lets the user switch among them
 * through a popup menu anchored on a filter bar. onActivityCreated either builds the children and
 * loads them with the second one shown, or, after recreation, finds the existing children and
 * reads the visible index back into choosefit. Count messages arriving over EventBus update six
 * count strings and the bar label, and showPopupMenu reads the same strings to title its items and
 * colour the selected one. A menu pick swaps the visible child with showHideFragment and then
 * moves choosefit, so choosefit tracks the child on screen.
 */
package com.lanlator.restaurant.ui.fragment.order;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.OnOderBean;
import com.lanlator.restaurant.event.EventMessage;
import com.google.gson.Gson;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentPageOn2 extends SupportFragment {

    /**
     * Indexes into mFragments and filtxt; SECOND is also the index given to
     * loadMultipleRootFragment as the child shown first.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOUR = 3;
    public static final int FIVE = 4;
    public static final int SIX = 5;

    /**
     * One child fragment per filter, in the same order as filtxt and the FIRST to SIX constants.
     */
    private SupportFragment[] mFragments = new SupportFragment[6];
    private String[] filtxt;
    public FragmentFirstOn fragmentFirstOn1;
    /**
     * Order counts kept as strings so the bar label and the popup titles can show them. Each
     * starts at "0", so a popup opened before any count message titles its items with "( 0 )".
     * allCount is stored, but no label here shows it.
     */
    String allCount = "0";
    String noDriverCount = "0";
    String haveDriverCount = "0";
    String dishPickedCount = "0";
    String selfPickupCount = "0";
    String arrivedCount = "0";
    LinearLayout ll_rider;
    LinearLayout ll_rider_right;
    TextView tv_rider_on;
    /**
     * Index of the visible filter, 0 to 5, matching FIRST to SIX. It indexes both mFragments and
     * filtxt. It starts at 1 because loadMultipleRootFragment shows SECOND first.
     */
    int choosefit = 1;
    /**
     * Passed as the first argument to every child fragment. It stays empty unless the one-arg
     * constructor or the arguments Bundle sets it.
     */
    String timeTabType = "";

    /**
     * The no-arg form the system uses on recreation; it leaves timeTabType empty until
     * onCreateView reads the arguments.
     */
    public FragmentPageOn2() {

    }

    public FragmentPageOn2(String timeTabType) {
        this.timeTabType = timeTabType;
        // Kept in the arguments too, so that a fragment the system recreates through the no-arg
        // constructor gets it back in onCreateView.
        Bundle args = new Bundle();
        args.putString("timeTabType", timeTabType);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_page_on, container, false);
        if (getArguments() != null) {
            // The current field value is the fallback, so a missing key keeps whatever the
            // constructor set.
            timeTabType = getArguments().getString("timeTabType", timeTabType);
        }
        // initView runs before the registration below, so any event delivered afterwards finds
        // filtxt and tv_rider_on already set.
        initView(view);

        // onCreateView can run more than once for the same instance when its view is rebuilt, and
        // EventBus throws on a second register of the same subscriber, so the check skips it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // FragmentFirstOn is the SECOND child, so finding it tells whether the children survived a
        // recreation; loading them again would add a second set to the container.
        SupportFragment firstFragment = findChildFragment(FragmentFirstOn.class);
        if (firstFragment == null) {
            // Each child gets timeTabType plus its own second string.
            fragmentFirstOn1 = new FragmentFirstOn(timeTabType, "4");
            mFragments[FIRST] = FragmentFirstOn0.newInstance(timeTabType, "");
            mFragments[SECOND] = fragmentFirstOn1;
            mFragments[THIRD] = FragmentFirstOn2.newInstance(timeTabType, "6");
            mFragments[FOUR] = FragmentFirstOnDeliveryStatus.newInstance(timeTabType, "6");
            mFragments[FIVE] = FragmentFirstOn3.newInstance(timeTabType, "7");
            mFragments[SIX] = FragmentFirstOn4.newInstance(timeTabType, "10");
            // All six are added to fl_tab_page_on with SECOND visible and the rest hidden, which
            // matches the starting choosefit of 1.
            loadMultipleRootFragment(R.id.fl_tab_page_on, SECOND,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD],
                    mFragments[FOUR],
                    mFragments[FIVE],
                    mFragments[SIX]);
        } else {
            // A lookup returns null if that child was not restored; the loop below skips nulls.
            mFragments[FIRST] = findChildFragment(FragmentFirstOn0.class);
            mFragments[SECOND] = firstFragment;
            mFragments[THIRD] = findChildFragment(FragmentFirstOn2.class);
            mFragments[FOUR] = findChildFragment(FragmentFirstOnDeliveryStatus.class);
            mFragments[FIVE] = findChildFragment(FragmentFirstOn3.class);
            mFragments[SIX] = findChildFragment(FragmentFirstOn4.class);
            // The restored children keep their visibility, so the visible one gives the filter.
            for (int i = 0; i < mFragments.length; i++) {
                if (mFragments[i] != null && !mFragments[i].isHidden()) {
                    // If more than one child were visible, the loop would keep the highest index.
                    choosefit = i;
                }
            }
        }
    }

    private void initView(View view) {
        // This order must match FIRST to SIX. Index 3 is the arrived-at-store label and index 4
        // the picked label, so arrivedCount and dishPickedCount go with those indexes.
        filtxt = new String[]{getString(R.string.filter_all), getString(R.string.filter_rider_no), getString(R.string.filter_rider), getString(R.string.sf_arstore), getString(R.string.filter_picked), getString(R.string.fts_getmy)};

        ll_rider_right = (LinearLayout) view.findViewById(R.id.ll_rider_right);
        tv_rider_on = (TextView) view.findViewById(R.id.tv_rider_on);

        // Tapping anywhere on the right-hand bar opens the filter menu, anchored to that bar.
        ll_rider_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreateView; unregistering only in onDestroy keeps the
        // subscription across view rebuilds.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN delivery keeps the setText calls on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage eventMessage) {
        // Only type 10 events whose extra is "tomorrow" carry counts for this page; the JSON
        // payload parses into OnOderBean.
        if (eventMessage.type == 10 && EventMessage.extra.equals("tomorrow")) {
            OnOderBean onOderBean = new Gson().fromJson(EventMessage.message, OnOderBean.class);
            // All six counts are refreshed even though the label shows one, so the popup built
            // later titles every item with the latest values.
            allCount = onOderBean.getAllCount();
            noDriverCount = onOderBean.getNoDriverCount();
            haveDriverCount = onOderBean.getHaveDriverCount();
            dishPickedCount = onOderBean.getDishPickedCount();
            selfPickupCount = onOderBean.getSelfPickupCount();
            arrivedCount = onOderBean.getArrivedCount();

            // Only the active filter's label is rewritten, in the same format as the menu titles.
            // For example, choosefit 2 with haveDriverCount "5" gives the filter_rider text
            // followed by "( 5 )". Index 0 shows its text without a count.
            switch (choosefit) {
                case 0:
                    tv_rider_on.setText(filtxt[choosefit]);
                    break;

                case 1:
                    tv_rider_on.setText(filtxt[choosefit] + "( " + noDriverCount + " )");
                    break;

                case 2:
                    tv_rider_on.setText(filtxt[choosefit] + "( " + haveDriverCount + " )");
                    break;
                case 3:
                    tv_rider_on.setText(filtxt[choosefit] + "( " + arrivedCount + " )");
                    break;
                case 4:
                    tv_rider_on.setText(filtxt[choosefit] + "( " + dishPickedCount + " )");
                    break;
                case 5:
                    tv_rider_on.setText(filtxt[choosefit] + "( " + selfPickupCount + " )");
                    break;
            }


        }
    }

    /**
     * Builds the menu fresh on every tap, so the titles reflect the counts and choosefit at that
     * moment.
     */
    private void showPopupMenu(View view) {
        // create the popup menu
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_rider, popup.getMenu());
        // The accent colour marks the active filter and colorGray4 all the others. Each span
        // covers the whole title, count included.
        SpannableString text1 = new SpannableString(getString(R.string.filter_all));
        if (choosefit == FIRST) {
            text1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            text1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        SpannableString text2 = new SpannableString(getString(R.string.filter_rider_no) + "( " + noDriverCount + " )");
        if (choosefit == SECOND) {
            text2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            text2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        SpannableString text3 = new SpannableString(getString(R.string.filter_rider) + "( " + haveDriverCount + " )");
        if (choosefit == THIRD) {
            text3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, text3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            text3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, text3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The variable names are offset here: fourString holds index FOUR, text4 holds index FIVE
        // and text5 holds index SIX.
        SpannableString fourString = new SpannableString(getString(R.string.sf_arstore) + "( " + arrivedCount + " )");
        if (choosefit == FOUR) {
            fourString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, fourString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            fourString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, fourString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        SpannableString text4 = new SpannableString(getString(R.string.filter_picked) + "( " + dishPickedCount + " )");
        if (choosefit == FIVE) {
            text4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, text4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            text4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, text4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        SpannableString text5 = new SpannableString(getString(R.string.fts_getmy) + "( " + selfPickupCount + " )");
        if (choosefit == SIX) {
            text5.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, text5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            text5.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, text5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // The item ids all, no_rider, has_rider, arrstore, complete and selfpick stand for FIRST
        // to SIX in that order, and the click listener below relies on the same mapping.
        popup.getMenu().findItem(R.id.all).setTitle(text1);
        popup.getMenu().findItem(R.id.no_rider).setTitle(text2);
        popup.getMenu().findItem(R.id.has_rider).setTitle(text3);
        popup.getMenu().findItem(R.id.arrstore).setTitle(fourString);
        popup.getMenu().findItem(R.id.complete).setTitle(text4);
        popup.getMenu().findItem(R.id.selfpick).setTitle(text5);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each branch does nothing when the chosen filter is already active, so a child is
                // never shown and hidden in the same call.
                int id = item.getItemId();
                if (id == R.id.all) {
                    if (choosefit != FIRST) {
                        tv_rider_on.setText(filtxt[FIRST]);
                        // showHideFragment shows its first argument and hides its second.
                        // choosefit still holds the old index here, so it must change only after
                        // this call; otherwise the newly shown child would be the one hidden.
                        showHideFragment(mFragments[FIRST], mFragments[choosefit]);
                        choosefit = 0;
                    }
                } else if (id == R.id.no_rider) {
                    if (choosefit != SECOND) {
                        tv_rider_on.setText(filtxt[SECOND] + "( " + noDriverCount + " )");
                        showHideFragment(mFragments[SECOND], mFragments[choosefit]);
                        choosefit = 1;
                    }
                } else if (id == R.id.has_rider) {
                    if (choosefit != THIRD) {
                        tv_rider_on.setText(filtxt[THIRD] + "( " + haveDriverCount + " )");
                        showHideFragment(mFragments[THIRD], mFragments[choosefit]);
                        choosefit = 2;
                    }
                } else if (id == R.id.arrstore) {
                    if (choosefit != FOUR) {
                        tv_rider_on.setText(filtxt[FOUR] + "( " + arrivedCount + " )");
                        showHideFragment(mFragments[FOUR], mFragments[choosefit]);
                        choosefit = 3;
                    }
                } else if (id == R.id.complete) {
                    if (choosefit != FIVE) {
                        tv_rider_on.setText(filtxt[FIVE] + "( " + dishPickedCount + " )");
                        showHideFragment(mFragments[FIVE], mFragments[choosefit]);
                        choosefit = 4;
                    }
                } else if (id == R.id.selfpick) {
                    if (choosefit != SIX) {
                        tv_rider_on.setText(filtxt[SIX] + "( " + selfPickupCount + " )");
                        showHideFragment(mFragments[SIX], mFragments[choosefit]);
                        choosefit = 5;
                    }
                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popup.show();
    }

    /**
     * Passes results from started fragments straight to the base class.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    public void refresh() {
    }
}
