// Stand-in for the messenger framework's ActionBarLayout: the stack of fragments; the top one is shown under its ActionBar.
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ActionBarLayout extends FrameLayout {
    public ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    final Activity activity;

    public ActionBarLayout(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private BaseFragment getLastFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    /**
     * Shows the fragment at once with no transition, unlike the framework's ActionBarLayout, which
     * animates it in.
     */
    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        fragment.parentLayout = this;
        if (!fragment.onFragmentCreate()) {
            fragment.parentLayout = null;
            return false;
        }
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onPause();
        }
        fragmentsStack.add(fragment);
        if (removeLast && last != null) {
            fragmentsStack.remove(last);
            last.onFragmentDestroy();
        }
        showFragment(fragment);
        return true;
    }

    private void showFragment(BaseFragment fragment) {
        removeAllViews();
        if (fragment.actionBar == null) {
            fragment.actionBar = new ActionBar(getContext());
        }
        View view = fragment.createView(LayoutInflater.from(activity), this);
        if (fragment.actionBar.getParent() != null) {
            ((ViewGroup) fragment.actionBar.getParent()).removeView(fragment.actionBar);
        }
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(fragment.actionBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fragment.onResume();
    }

    void removeFragment(BaseFragment fragment) {
        boolean wasLast = fragment == getLastFragment();
        if (!fragmentsStack.remove(fragment)) {
            return;
        }
        if (wasLast) {
            fragment.onPause();
        }
        fragment.onFragmentDestroy();
        if (fragmentsStack.isEmpty()) {
            removeAllViews();
            activity.finish();
        } else if (wasLast) {
            showFragment(getLastFragment());
        }
    }

    public boolean closeLastFragment() {
        if (fragmentsStack.size() <= 1) {
            return false;
        }
        removeFragment(getLastFragment());
        return true;
    }

    public void onResume() {
        if (getLastFragment() != null) {
            getLastFragment().onResume();
        }
    }

    public void onPause() {
        if (getLastFragment() != null) {
            getLastFragment().onPause();
        }
    }
}
