/*
 * Bottom-sheet dialogs that open fully expanded and pass toasts and the loading dialog on to their
 * activity. The activity is taken once in onAttach and kept in host, which nothing clears, so
 * these calls still reach it after the sheet has dismissed itself and getActivity() would give
 * null. With a host that is not a BaseActivity, toasts fall back to a plain Toast and the loading
 * calls do nothing.
 */
package com.lanlator.restaurant.base;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the bottom-sheet dialogs: they open fully expanded, and toasts and the loading dialog
 * are those of the hosting BaseActivity, also after the sheet has dismissed itself. Subclasses
 * inflate their own content in onCreateView.
 */
public class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    private FragmentActivity host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment is attached at this point, so requireActivity() does not throw here.
        host = requireActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null before the dialog exists and is a plain Dialog if onCreateDialog
        // returns one, so the expand step is skipped in those cases.
        if (getDialog() instanceof BottomSheetDialog) {
            BottomSheetBehavior<FrameLayout> behavior = ((BottomSheetDialog) getDialog()).getBehavior();
            // Skipping the collapsed state means a downward drag hides the sheet instead of
            // stopping it at the peek height.
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void showToast(int textRes) {
        FragmentActivity activity = host;
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showToast(textRes);
        } else if (activity != null) {
            Toast.makeText(activity, textRes, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(String text) {
        FragmentActivity activity = host;
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showToast(text);
        } else if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only an int overload exists here.
     */
    public void showLoading(int textRes) {
        if (host instanceof BaseActivity) {
            ((BaseActivity) host).showLoading(textRes);
        }
    }

    public void dismissLoading() {
        if (host instanceof BaseActivity) {
            ((BaseActivity) host).dismissLoading();
        }
    }
}
