/*
 * Fragment helpers that forward toasts and the loading dialog to the hosting BaseActivity, so one
 * toast and one loading dialog serve the activity and its fragments. Each call looks up
 * getActivity() again, so after detach the calls do nothing.
 */
package com.lanlator.restaurant.base;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the app's fragments. Toasts and the loading dialog are those of the hosting
 * BaseActivity.
 */
public class BaseFragment extends SupportFragment {

    public void showToast(int textRes) {
        // getString needs an attached context and throws without one, so a call made after detach
        // is dropped.
        if (getContext() != null) {
            showToast(getString(textRes));
        }
    }

    public void showToast(String text) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showToast(text);
        } else if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoading(int textRes) {
        if (getContext() != null) {
            showLoading(getString(textRes));
        }
    }

    public void showLoading(String text) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(text);
        }
    }

    public void dismissLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }
}
