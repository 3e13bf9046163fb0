/*
 * Switches the visible child order list of one time tab and shows per-filter order counts on a
 * header label. onCreateView reads timeTabType back from the arguments and registers on EventBus.
 * onActivityCreated either creates the six children and loads them into fl_tab_page_on, or looks
 * up the children the fragment manager restored. Count updates arrive as type-10 EventBus messages
 * carrying JSON, and only those whose extra matches timeTabType are parsed into the six count
 * fields. The popup menu reads those counts and choosefit to build its colored titles, and a menu
 * click swaps the visible child and updates choosefit.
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

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts six child order lists in fl_tab_page_on and switches between them from a popup filter
 * menu. The index constants FIRST..SIX are shared by mFragments, filtxt, choosefit and the switch
 * in onGetMessage, so all four must keep the same order.
 */
public class FragmentPageOn extends SupportFragment {


    LinearLayout ll_rider;
    LinearLayout ll_rider_right;
    TextView tv_rider_on;
    /**
     * Identifies the time tab this page serves. It is compared with EventMessage.extra, so count
     * messages for other tabs are ignored, and it is passed to every child list.
     */
    String timeTabType = "";
    /**
     * Filter labels indexed by FIRST..SIX. It is built in initView, so it is null until
     * onCreateView has run.
     */
    private String[] filtxt;

    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOUR = 3;
    public static final int FIVE = 4;
    public static final int SIX = 5;

    /**
     * Children by filter index. It is filled in onActivityCreated, either with new instances or
     * with the restored ones, and read by showHideFragment in the menu handler.
     */
    private SupportFragment[] mFragments = new SupportFragment[6];

    public FragmentPageOn(String timeTabType) {
        super();
        this.timeTabType = timeTabType;
        // Kept in the arguments too, so that a fragment the system recreates through the no-arg
        // constructor gets it back in onCreateView.
        Bundle args = new Bundle();
        args.putString("timeTabType", timeTabType);
        setArguments(args);
    }

    /**
     * The counts are kept as the strings the bean returns and start at "0", so the popup shows "(
     * 0 )" until the first count message for this tab arrives.
     */
    String allCount = "0"; // 全部
    String noDriverCount = "0";//():未分配
    String haveDriverCount = "0"; // 进行中
    String dishPickedCount = "0"; // 出餐
    String selfPickupCount = "0"; // 自取(全部)
    String arrivedCount = "0"; //  到店
    /**
     * Index of the visible child. It starts at SECOND to match the child that
     * loadMultipleRootFragment shows first, and it must stay a valid index into both mFragments
     * and filtxt.
     */
    int choosefit = 1;

    /**
     * Used when the system recreates the fragment; timeTabType then comes from the arguments set
     * by the other constructor.
     */
    public FragmentPageOn() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_page_on, container, false);
        if (getArguments() != null) {
            // The current field value is the default, so a missing key leaves timeTabType
            // unchanged.
            timeTabType = getArguments().getString("timeTabType", timeTabType);
        }
        initView(view);
        // The isRegistered check keeps a second onCreateView on the same instance from registering
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }
    /**
     * Public handle to the SECOND child. It is assigned only when the children are created fresh
     * in onActivityCreated, and the restore branch leaves it untouched.
     */
    public FragmentFirstOn fragmentFirstOn1;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An existing FragmentFirstOn child means the fragment manager has already restored the
        // children, so they are looked up instead of being created and added a second time.
        SupportFragment firstFragment = findChildFragment(FragmentFirstOn.class);
        if ( firstFragment== null) {
            // 这里我们需要拿到mFragments的引用
            fragmentFirstOn1 = new FragmentFirstOn(this.timeTabType,"4");
            // Each child gets this page's timeTabType plus its own second argument. FIRST gets an
            // empty string, and THIRD and FOUR share the same value.
            mFragments[FIRST] = FragmentFirstOn0.newInstance(timeTabType,"");
            mFragments[SECOND] = fragmentFirstOn1;
            mFragments[THIRD] = FragmentFirstOn2.newInstance(timeTabType,"6");
            mFragments[FOUR] = FragmentFirstOnDeliveryStatus.newInstance(timeTabType,"6");
            mFragments[FIVE] = FragmentFirstOn3.newInstance(timeTabType,"7");
            mFragments[SIX] = FragmentFirstOn4.newInstance(timeTabType,"10");

            // SECOND is the child shown first, which matches the default of choosefit; the other
            // five are added hidden.
            loadMultipleRootFragment(R.id.fl_tab_page_on, SECOND,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD],
                    mFragments[FOUR],
                    mFragments[FIVE],
                    mFragments[SIX]);
        }else {
            // 这里库已经做了Fragment恢复,所有不需要额外的处理了, 不会出现重叠问题
            // 这里我们需要拿到mFragments的引用
            mFragments[FIRST] = findChildFragment(FragmentFirstOn0.class);
            mFragments[SECOND] = firstFragment;
            mFragments[THIRD] = findChildFragment(FragmentFirstOn2.class);
            mFragments[FOUR] = findChildFragment(FragmentFirstOnDeliveryStatus.class);
            mFragments[FIVE] = findChildFragment(FragmentFirstOn3.class);
            mFragments[SIX] = findChildFragment(FragmentFirstOn4.class);
            // The restored children keep their visibility, so the visible one gives the filter.
            for (int i = 0; i < mFragments.length; i++) {
                if (mFragments[i] != null && !mFragments[i].isHidden()) {
                    choosefit = i;
                }
            }
        }
    }

    private void initView(View view) {

        filtxt = new String[]{
                getString(R.string.filter_all),
                getString(R.string.filter_rider_no),
                getString(R.string.filter_rider),
                getString(R.string.sf_arstore),
                getString(R.string.filter_picked),
                getString(R.string.fts_getmy)
        };

        // Only ll_rider_right and tv_rider_on are bound; tapping the row opens the filter popup
        // anchored to it.
        ll_rider_right = (LinearLayout) view.findViewById(R.id.ll_rider_right);
        tv_rider_on = (TextView) view.findViewById(R.id.tv_rider_on);
        ll_rider_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });

    }

    public void refresh() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so a destroyed page stops receiving count
        // messages.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage messageEvent) {
        // Only type 10 carries order counts. extra and message are static fields of EventMessage,
        // so they are read from the class rather than from messageEvent.
        if (messageEvent.type == 10) {
            if (EventMessage.extra.equals(timeTabType)) {
                Gson g = new Gson();
                // All six counts are replaced whatever filter is selected, so the popup built
                // later shows fresh numbers for every item, not just the current one.
                OnOderBean bean = g.fromJson(EventMessage.message, OnOderBean.class);
                allCount = bean.getAllCount();
                noDriverCount = bean.getNoDriverCount();
                haveDriverCount = bean.getHaveDriverCount();
                dishPickedCount = bean.getDishPickedCount();
                selfPickupCount = bean.getSelfPickupCount();
                arrivedCount = bean.getArrivedCount();
                // Only the label of the selected filter is redrawn. For example, with choosefit at
                // THIRD and haveDriverCount "3", the label becomes filtxt[2] + "( 3 )". FIRST
                // shows its text with no count.
                switch (choosefit) {
                    case FIRST:
                        tv_rider_on.setText(filtxt[choosefit]);
                        break;
                    case SECOND:
                        String allNum = "( " + noDriverCount + " )";
                        tv_rider_on.setText(filtxt[choosefit] + allNum);
                        break;
                    case THIRD:
                        String rider = "( " + haveDriverCount + " )";
                        tv_rider_on.setText(filtxt[choosefit] + rider);
                        break;
                    // Index FOUR pairs sf_arstore with arrivedCount and FIVE pairs filter_picked
                    // with dishPickedCount, in the same order as filtxt and the menu handler.
                    case FOUR:
                        String arrstore = "( " + arrivedCount + " )";
                        tv_rider_on.setText(filtxt[choosefit] + arrstore);
                        break;
                    case FIVE:
                        String picked = "( " + dishPickedCount + " )";
                        tv_rider_on.setText(filtxt[choosefit] + picked);
                        break;
                    case SIX:
                        tv_rider_on.setText(filtxt[choosefit] + "( " + selfPickupCount + " )");
                        break;
                }
            }
        }

    }

    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_rider, popupMenu.getMenu());

        // The "all" title has no count. Each title is drawn in colorAccent when its index equals
        // choosefit and in colorGray4 otherwise, and the span covers the whole string, count
        // included.
        SpannableString ss = new SpannableString(getString(R.string.filter_all));
        //设置颜色
        ForegroundColorSpan colorSpan = null;
        if (choosefit == FIRST) {
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        } else {
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        }
        ss.setSpan(colorSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss1 = new SpannableString(getString(R.string.filter_rider_no) + "( " + noDriverCount + " )");
        if (choosefit == SECOND) {
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        } else {
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        }
        ss1.setSpan(colorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss2 = new SpannableString(getString(R.string.filter_rider) + "( " + haveDriverCount + " )");
        if (choosefit == THIRD) {
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        } else {
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        }
        ss2.setSpan(colorSpan, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss3 = new SpannableString(getString(R.string.sf_arstore) + "( " + arrivedCount + " )");
        if (choosefit == FOUR) {
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        } else {
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        }
        ss3.setSpan(colorSpan, 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss4 = new SpannableString(getString(R.string.filter_picked) + "( " + dishPickedCount + " )");
        if (choosefit == FIVE) {
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        } else {
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        }
        ss4.setSpan(colorSpan, 0, ss4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss5 = new SpannableString(getString(R.string.fts_getmy) + "( " + selfPickupCount + " )");
        if (choosefit == SIX) {
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        } else {
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        }
        ss5.setSpan(colorSpan, 0, ss5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The titles are set by menu_rider item id in filtxt order, so each item's id must match
        // the index its click branch below uses.
        popupMenu.getMenu().findItem(R.id.all).setTitle(ss);
        popupMenu.getMenu().findItem(R.id.no_rider).setTitle(ss1);
        popupMenu.getMenu().findItem(R.id.has_rider).setTitle(ss2);
        popupMenu.getMenu().findItem(R.id.arrstore).setTitle(ss3);
        popupMenu.getMenu().findItem(R.id.complete).setTitle(ss4);
        popupMenu.getMenu().findItem(R.id.selfpick).setTitle(ss5);

        // Each branch does nothing when its filter is already selected. Otherwise it sets the
        // label, then showHideFragment shows the new child and hides mFragments[choosefit] while
        // choosefit still holds the old index, which is why choosefit is updated last.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.all) {
                    if (choosefit != FIRST) {
                        tv_rider_on.setText(filtxt[FIRST]);
                        showHideFragment(mFragments[FIRST], mFragments[choosefit]);
                        choosefit = FIRST;
                    }
                } else if (itemId == R.id.no_rider) {
                    if (choosefit != SECOND) {
                        tv_rider_on.setText(filtxt[SECOND] + "( " + noDriverCount + " )");
                        showHideFragment(mFragments[SECOND], mFragments[choosefit]);
                        choosefit = SECOND;
                    }
                } else if (itemId == R.id.has_rider) {
                    if (choosefit != THIRD) {
                        tv_rider_on.setText(filtxt[THIRD] + "( " + haveDriverCount + " )");
                        showHideFragment(mFragments[THIRD], mFragments[choosefit]);
                        choosefit = THIRD;
                    }
                } else if (itemId == R.id.arrstore) {
                    if (choosefit != FOUR) {
                        tv_rider_on.setText(filtxt[FOUR] + "( " + arrivedCount + " )");
                        showHideFragment(mFragments[FOUR], mFragments[choosefit]);
                        choosefit = FOUR;
                    }
                } else if (itemId == R.id.complete) {
                    if (choosefit != FIVE) {
                        tv_rider_on.setText(filtxt[FIVE] + "( " + dishPickedCount + " )");
                        showHideFragment(mFragments[FIVE], mFragments[choosefit]);
                        choosefit = FIVE;
                    }
                } else if (itemId == R.id.selfpick) {
                    if (choosefit != SIX) {
                        tv_rider_on.setText(filtxt[SIX] + "( " + selfPickupCount + " )");
                        showHideFragment(mFragments[SIX], mFragments[choosefit]);
                        choosefit = SIX;
                    }
                }
                // Every branch falls through to false, so the click is reported as not handled by
                // this listener.
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.show();
    }



    /**
     * Only forwards the result to the superclass.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }



}
