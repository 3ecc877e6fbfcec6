// Stand-in for the messenger framework's BaseFragment: a screen with its own ActionBar, shown by an ActionBarLayout.
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment {
    protected View fragmentView;
    protected ActionBar actionBar;
    protected Bundle arguments;
    ActionBarLayout parentLayout;

    public BaseFragment() {
    }

    public BaseFragment(Bundle args) {
        arguments = args;
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public boolean onFragmentCreate() {
        return true;
    }

    public void onFragmentDestroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public Activity getParentActivity() {
        return parentLayout != null ? parentLayout.activity : null;
    }

    public boolean presentFragment(BaseFragment fragment) {
        return presentFragment(fragment, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast);
    }

    public void finishFragment() {
        if (parentLayout != null) {
            parentLayout.removeFragment(this);
        }
    }

    /**
     * With no parent layout, getParentActivity gives null here and this throws
     * NullPointerException, whereas the messenger's BaseFragment then does nothing.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        getParentActivity().startActivityForResult(intent, requestCode);
    }
}
