/*
 * Switches between six order-list child fragments that share one container, using a popup filter
 * menu anchored to ll_rider_right, and keeps the tv_rider_on label in step with the visible child.
 * onCreateView restores timeTabType, builds the label texts and registers on EventBus.
 * onActivityCreated then either creates the children or finds them again after a restore.
 * choosefit holds the index of the visible child and is shared by the label update, the popup
 * colouring and the show/hide switching. The per-filter counts arrive as JSON in EventBus messages
 * and are cached as strings, so the label and the popup titles can show them.
 */
package com.lanlator.restaurant.ui.fragment.order;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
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

public class FragmentPageOn3 extends SupportFragment {
    /**
     * Assigned only on the fresh-creation path in onActivityCreated; after a restore it stays
     * null.
     */
    public FragmentFirstOn fragmentFirstOn1;
    /**
     * Passed to every child fragment. It stays empty unless the one-argument constructor or the
     * arguments supply a value.
     */
    String timeTabType="";
    /**
     * The slots FIRST..SIX are shared by mFragments, filtxt, choosefit, the switch in onGetMessage
     * and the popup items. All of these must keep the same order.
     */
    private SupportFragment[] mFragments = new SupportFragment[6];
    /**
     * Slot indices into mFragments and filtxt. The same numbers are matched literally in
     * onGetMessage's switch and in the choosefit checks of showPopupMenu.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOUR = 3;
    public static final int FIVE = 4;
    public static final int SIX = 5;

    public FragmentPageOn3() {
    }

    public FragmentPageOn3(String timeTabType) {
        this.timeTabType = timeTabType;
        // Kept in the arguments too, so that a fragment the system recreates through the no-arg
        // constructor gets it back in onCreateView.
        Bundle args = new Bundle();
        args.putString("timeTabType", timeTabType);
        setArguments(args);
    }

    LinearLayout ll_rider,ll_rider_right;
    TextView tv_rider_on;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_page_on, container, false);
        if (getArguments() != null) {
            // The current field value is the default, so a missing key leaves timeTabType
            // unchanged.
            timeTabType = getArguments().getString("timeTabType", timeTabType);
        }
        initView(view);
        // onCreateView can run again while the fragment instance lives on. Registering the same
        // subscriber twice would make EventBus throw, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null result means the children were never added. A non-null result means the child
        // manager was restored and the existing instances must be reused, not duplicated.
        SupportFragment firstFragment = findChildFragment(FragmentFirstOn.class);
        if (firstFragment == null) {
            fragmentFirstOn1= new FragmentFirstOn(timeTabType,"4");
            mFragments[FIRST] =FragmentFirstOn0.newInstance(timeTabType,"");
            mFragments[SECOND] =fragmentFirstOn1;
            mFragments[THIRD] =FragmentFirstOn2.newInstance(timeTabType,"6");
            mFragments[FOUR] = FragmentFirstOnDeliveryStatus.newInstance(timeTabType,"6");
            mFragments[FIVE] =FragmentFirstOn3.newInstance(timeTabType,"7");
            mFragments[SIX] =FragmentFirstOn4.newInstance(timeTabType,"10");
            // Adds all six children to fl_tab_page_on and shows only index SECOND. This matches
            // the initial choosefit of 1, which keeps the label and popup highlight consistent
            // with what is shown.
            loadMultipleRootFragment(R.id.fl_tab_page_on, SECOND,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD],
                    mFragments[FOUR],
                    mFragments[FIVE],
                    mFragments[SIX]
            );
        } else {
            // Each slot is refilled by class lookup, so each slot must keep a distinct child
            // class.
            mFragments[FIRST] = findChildFragment(FragmentFirstOn0.class);
            mFragments[SECOND]=firstFragment;
            mFragments[THIRD] = findChildFragment(FragmentFirstOn2.class);
            mFragments[FOUR] = findChildFragment(FragmentFirstOnDeliveryStatus.class);
            mFragments[FIVE] = findChildFragment(FragmentFirstOn3.class);
            mFragments[SIX] = findChildFragment(FragmentFirstOn4.class);
            // The restored visible page decides the current selection.
            for (int i = FIRST; i <= SIX; i++) {
                // If more than one child were non-hidden, the highest index would win, because the
                // loop keeps overwriting choosefit.
                if (!mFragments[i].isHidden()) {
                    choosefit = i;
                }
            }
        }
    }
    private void initView(View v) {
        // The entries follow slot order: all, no rider, has rider, arrived at store, picked, self
        // pickup. Index i labels mFragments[i].
        filtxt= new String[]{getString(R.string.filter_all),
                getString(R.string.filter_rider_no),
                getString(R.string.filter_rider),
                getString(R.string.sf_arstore),
                getString(R.string.filter_picked),
                getString(R.string.fts_getmy), };
        ll_rider_right= v.findViewById(R.id.ll_rider_right);
        tv_rider_on= v.findViewById(R.id.tv_rider_on);
        // The whole right-hand area opens the filter popup, not just the label.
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
        // Unregistered only when the fragment itself is destroyed, so it keeps receiving events
        // across view recreations.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage message) {
        // Only type 10 messages whose extra is "future" carry counts for this page. The JSON
        // payload is read from EventMessage.message.
        if (message.type == 10&&EventMessage.extra.equals("future")) {
            OnOderBean onOderBean=new Gson().fromJson(EventMessage.message, OnOderBean.class);
            // allCount is stored, but neither the label nor the popup shows it. The "all" entry
            // has no count.
            allCount=onOderBean.getAllCount();
            noDriverCount=onOderBean.getNoDriverCount();
            haveDriverCount=onOderBean.getHaveDriverCount();
            dishPickedCount=onOderBean.getDishPickedCount();
            selfPickupCount=onOderBean.getSelfPickupCount();
            arrivedCount=onOderBean.getArrivedCount();
            // Redraws only the label for the current filter. For example, with choosefit 2 and
            // haveDriverCount "3", the label becomes the filter_rider text followed by "( 3 )".
            // Slot 3 pairs with arrivedCount and slot 4 with dishPickedCount, following the filtxt
            // order.
            switch (choosefit){
                case 0:
                    tv_rider_on.setText(filtxt[choosefit]);
                    break;
                case 1:
                    tv_rider_on.setText(filtxt[choosefit]+"( "+noDriverCount+" )");
                    break;
                case 2:
                    tv_rider_on.setText(filtxt[choosefit]+"( "+haveDriverCount+" )");
                    break;
                case 3:
                    tv_rider_on.setText(filtxt[choosefit]+"( "+arrivedCount+" )");
                    break;
                case 4:
                    tv_rider_on.setText(filtxt[choosefit]+"( "+dishPickedCount+" )");
                    break;
                case 5:
                    tv_rider_on.setText(filtxt[choosefit]+"( "+selfPickupCount+" )");
                    break;
            }
        }
    }
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    public void refresh(){
    }
    /**
     * The counts are kept as strings and start at "0", so any label or popup shown before the
     * first count message reads "( 0 )".
     */
    String allCount="0",noDriverCount="0",haveDriverCount="0",dishPickedCount="0",selfPickupCount="0",arrivedCount="0";
    /**
     * Starts at 1 to match the child that loadMultipleRootFragment shows first.
     */
    int choosefit=1;
    /**
     * Builds a new popup on every click, so the titles always carry the latest cached counts and
     * the current selection.
     */
    private void showPopupMenu(View view) {
        // 这里的view代表popupMenu需要依附的view
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        // 获取布局文件
        popupMenu.getMenuInflater().inflate(R.menu.menu_rider, popupMenu .getMenu());
        // The current filter's title is coloured with colorAccent and every other title with
        // colorGray4. Only the "all" title has no count suffix.
        SpannableString ss1 = new SpannableString(getString(R.string.filter_all));
        if(choosefit==0){
            ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, ss1.length(), 33);
        }else {
            ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, ss1.length(), 33);
        }
        SpannableString ss2 = new SpannableString(getString(R.string.filter_rider_no)+"( "+noDriverCount+" )");
        if(choosefit==1){
            ss2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, ss2.length(), 33);
        }else {
            ss2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, ss2.length(), 33);
        }
        SpannableString ss3 = new SpannableString(getString(R.string.filter_rider)+"( "+haveDriverCount+" )");
        if(choosefit==2){
            ss3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, ss3.length(), 33);
        }else {
            ss3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, ss3.length(), 33);
        }
        SpannableString ss4 = new SpannableString(getString(R.string.sf_arstore)+"( "+arrivedCount+" )");
        if(choosefit==3){
            ss4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, ss4.length(), 33);
        }else {
            ss4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, ss4.length(), 33);
        }
        SpannableString ss5 = new SpannableString(getString(R.string.filter_picked)+"( "+dishPickedCount+" )");
        if(choosefit==4){
            ss5.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, ss5.length(), 33);
        }else {
            ss5.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, ss5.length(), 33);
        }
        SpannableString ss6 = new SpannableString(getString(R.string.fts_getmy)+"( "+selfPickupCount+" )");
        if(choosefit==5){
            ss6.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, ss6.length(), 33);
        }else {
            ss6.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, ss6.length(), 33);
        }
        // Each menu id is tied to one slot: all 0, no_rider 1, has_rider 2, arrstore 3, complete
        // 4, selfpick 5.
        popupMenu.getMenu().findItem(R.id.all).setTitle(ss1);

        popupMenu.getMenu().findItem(R.id.no_rider).setTitle(ss2);
        popupMenu.getMenu().findItem(R.id.has_rider).setTitle(ss3);
        popupMenu.getMenu().findItem(R.id.arrstore).setTitle(ss4);
        popupMenu.getMenu().findItem(R.id.complete).setTitle(ss5);
        popupMenu.getMenu().findItem(R.id.selfpick).setTitle(ss6);
        //设置按钮的点击事件

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Each branch hides mFragments[choosefit] before choosefit is reassigned, so the
                // old index picks the child to hide. For example, if choosefit is 1 and has_rider
                // is tapped, mFragments[2] is shown, mFragments[1] is hidden, and choosefit
                // becomes 2.
                int id = item.getItemId();
                if (id == R.id.all) {
                    // Choosing the filter already shown does nothing, so showHideFragment is never
                    // asked to show and hide the same child.
                    if (choosefit != 0) {
                        tv_rider_on.setText(filtxt[0]);
                        showHideFragment(mFragments[0], mFragments[choosefit]);
                        choosefit = 0;
                    }
                } else if (id == R.id.no_rider) {
                    if (choosefit != 1) {
                        tv_rider_on.setText(filtxt[1]+"( "+noDriverCount+" )");
                        showHideFragment(mFragments[1], mFragments[choosefit]);
                        choosefit = 1;
                    }
                } else if (id == R.id.has_rider) {
                    if (choosefit != 2) {
                        tv_rider_on.setText(filtxt[2]+"( "+haveDriverCount+" )");
                        showHideFragment(mFragments[2], mFragments[choosefit]);
                        choosefit = 2;
                    }
                } else if (id == R.id.arrstore) {
                    if (choosefit != 3) {
                        tv_rider_on.setText(filtxt[3]+"( "+arrivedCount+" )");
                        showHideFragment(mFragments[3], mFragments[choosefit]);
                        choosefit = 3;
                    }
                } else if (id == R.id.complete) {
                    if (choosefit != 4) {
                        tv_rider_on.setText(filtxt[4]+"( "+dishPickedCount+" )");
                        showHideFragment(mFragments[4], mFragments[choosefit]);
                        choosefit = 4;
                    }
                } else if (id == R.id.selfpick) {
                    if (choosefit != 5) {
                        tv_rider_on.setText(filtxt[5]+"( "+selfPickupCount+" )");
                        showHideFragment(mFragments[5], mFragments[choosefit]);
                        choosefit = 5;
                    }
                }else {
                    // Unknown item ids return false without touching the label or the children.
                    return false;
                }

                // Handled items also return false.
                return false;
            }
        });
        // 设置关闭监听
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        // 显示
        popupMenu.show();
    }
    /**
     * Null until initView runs, so the label and popup code depend on onCreateView having run
     * first.
     */
    private String[] filtxt;
}
