/*
 * Builds the dish-menu header: two toggle buttons that switch between two child tab fragments
 * inside R.id.fl_tab_dish, and a search field that opens SearchDishActivity. onCreateView binds
 * the views and styles the first button as selected. onActivityCreated then does one of two
 * things: it creates both children and loads them with the first one visible, or, when the child
 * fragments already exist after re-creation, it reuses those instances. changeNum records which
 * child is showing, and each button listener uses it to show the chosen child, hide the current
 * one and restyle the buttons.
 */
package com.lanlator.restaurant.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.ui.activity.SearchDishActivity;
import com.vbes.util.VbeUtil;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 菜单头部 tab
 */
public class FragmentHeadDish extends SupportFragment {
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    /**
     * Index into mFragments of the child now visible; starts at 0 because loadMultipleRootFragment
     * shows FIRST.
     */
    int changeNum = 0;

    public static FragmentHeadDish newInstance() {
        Bundle bundle = new Bundle();
        FragmentHeadDish fragment = new FragmentHeadDish();
        fragment.setArguments(bundle);
        return fragment;
    }

    Button btn_online;
    Button btn_offline;
    EditText editText;

    private SupportFragment[] mFragments = new SupportFragment[3];
    /**
     * Assigned only on the path where onActivityCreated creates the children.
     */
    public FragmentTabDish fragmentTabFirst;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_head_dish, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null result means the children survived re-creation, so loading them again is
        // skipped and only the array is refilled.
        SupportFragment firstFragment = findChildFragment(FragmentTabDish.class);
        if (firstFragment == null) {
            fragmentTabFirst = new FragmentTabDish();
            mFragments[FIRST] = fragmentTabFirst;
            mFragments[SECOND] = FragmentTabDishOffline.newInstance();
            loadMultipleRootFragment(R.id.fl_tab_dish, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND]);
        } else {
            mFragments[FIRST] = firstFragment;
            mFragments[SECOND] = findChildFragment(FragmentTabDishOffline.class);
        }
    }

    private void initView(View view) {
        btn_online = view.findViewById(R.id.btn_online);
        btn_offline = view.findViewById(R.id.btn_offline);
        editText =  view.findViewById(R.id.edt_search);
        btn_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button that is already selected does nothing. changeNum must still
                // hold the old index when showHideFragment runs, because it names the child to
                // hide; it is updated only afterwards.
                if (changeNum!=0){
                    changTab(0);
                    showHideFragment(mFragments[0], mFragments[changeNum]);
                    changeNum = 0;
                }
            }
        });

        btn_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeNum!=1) {
                    changTab(1);
                    showHideFragment(mFragments[1], mFragments[changeNum]);
                    changeNum = 1;
                }
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchDishActivity.class);
                VbeUtil.startActivityOptions(getActivity(), intent,v,"item_sc");
            }
        });

        changTab(0);
    }

    /**
     * Highlights the button at position with the gradient drawable and tabOut colour and gives the
     * other the plain drawable and black text; for example, 1 highlights the offline button. A
     * value other than 0 or 1 leaves both plain.
     */
    private void changTab(int position) {
        btn_online.setBackgroundResource(position == 0 ? R.drawable.btn_common_gradual : R.drawable.btn_common_gradual_nomal);
        btn_offline.setBackgroundResource(position == 1 ? R.drawable.btn_common_gradual : R.drawable.btn_common_gradual_nomal);
        btn_online.setTextColor(ContextCompat.getColor(getActivity(),position == 0 ? R.color.tabOut : R.color.black));
        btn_offline.setTextColor(ContextCompat.getColor(getActivity(),position == 1 ? R.color.tabOut : R.color.black));
    }
}
