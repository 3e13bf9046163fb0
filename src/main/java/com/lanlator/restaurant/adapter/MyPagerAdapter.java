/*
 * Serves fragments and their titles to a pager from two parallel lists. addFragment fills both
 * lists in order, so each index maps to one page and its title.
 */
package com.lanlator.restaurant.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;
    private List<String> mTitles;

    public MyPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragments = new ArrayList<>();
        mTitles = new ArrayList<>();
    }


    /**
     * Positions past the end are ignored, so a title can only be renamed after its page has been
     * added.
     */
    public void updateTitle(int position, String title) {
        if (position < mTitles.size()) {
            mTitles.set(position, title);
        }
    }

    /**
     * @param fragment 要添加的Fragment
     * @param title    Fragment对应的标题
     */
    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    /**
     * The page count follows the fragment list, and getPageTitle relies on the title list having
     * the same length.
     */
    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);

    }

}
