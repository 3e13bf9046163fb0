package com.lanlator.restaurant.base;

/**
 * Base of the main screen's tab fragments. Everything comes from BaseFragment.
 */
public class BaseMainFragment extends BaseFragment {
}
