// Stand-in for the Fragmentation library (AndroidX flavour, not served): a Fragment with lazy init, visibility hooks and
// show/hide navigation, done with plain androidx FragmentTransactions.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SupportFragment extends Fragment implements ISupportFragment {
    protected FragmentActivity _mActivity;

    private Bundle savedState;
    private boolean resumed;
    private boolean supportVisible;
    private boolean lazyInitDone;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    /** A ViewPager tells its pages apart by this hint: only the current page counts as visible. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }

    /**
     * Visible = resumed, not hidden, the current page (user-visible hint), and inside a visible parent.
     * The first time it turns visible onLazyInitView runs, then onSupportVisible on each change to
     * visible; children follow.
     */
    private void updateVisible() {
        Fragment parent = getParentFragment();
        boolean visible = resumed && !isHidden() && getUserVisibleHint()
                && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).supportVisible);
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                onLazyInitView(savedState);
            }
            onSupportVisible();
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).updateVisible();
                }
            }
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Adds the fragments as children in containerId; only the one at showPosition stays shown. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... fragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment f = (Fragment) fragments[i];
            ft.add(containerId, f, f.getClass().getName());
            if (i != showPosition) {
                ft.hide(f);
            }
        }
        commit(ft);
    }

    /** Shows the fragment and hides every other one in its container. */
    public void showHideFragment(ISupportFragment show) {
        showHideFragment(show, null);
    }

    public void showHideFragment(ISupportFragment show, ISupportFragment hide) {
        if (show == hide) {
            return;
        }
        Fragment s = (Fragment) show;
        FragmentManager fm = s.isAdded() ? s.getParentFragmentManager() : getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().show(s);
        if (hide != null) {
            ft.hide((Fragment) hide);
        } else {
            for (Fragment f : fm.getFragments()) {
                if (f != s && f.getId() == s.getId() && !f.isHidden()) {
                    ft.hide(f);
                }
            }
        }
        commit(ft);
    }

    /** The child added for this class by loadMultipleRootFragment, or null. */
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return fragmentClass.cast(getChildFragmentManager().findFragmentByTag(fragmentClass.getName()));
    }

    /** Opens the fragment in this fragment's container on top of it; back pops it again. */
    public void start(ISupportFragment to) {
        Fragment f = (Fragment) to;
        FragmentTransaction ft = getParentFragmentManager().beginTransaction()
                .add(getId(), f, f.getClass().getName())
                .hide(this)
                .addToBackStack(f.getClass().getName());
        try {
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Fragmentation.getDefault().handle(e);
        }
    }

    /** Runs the transaction at once, so the fragments and their views exist when this returns. */
    private static void commit(FragmentTransaction ft) {
        try {
            ft.commitNowAllowingStateLoss();
        } catch (IllegalStateException busy) {
            // the manager is running its own transactions: queue it instead
            try {
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Fragmentation.getDefault().handle(e);
            }
        }
    }
}
