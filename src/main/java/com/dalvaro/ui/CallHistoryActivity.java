package com.dalvaro.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.normetix.R;
import com.normetix.ui.dialpad.BalanceTextIcon;
import com.normetix.ui.dialpad.EstadoText;
import com.dalvaro.ui.Adapters.CallHistoryAdapter;

import org.telegram.android.LocaleController;
import org.telegram.messenger.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.SectionsListView;

public class CallHistoryActivity extends BaseFragment {

    private CallHistoryAdapter listViewAdapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if (fragmentView == null) {
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(true);
            actionBar.setTitle(LocaleController.getString("Pantalla_Historial", R.string.Pantalla_Historial));
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });

            LinearLayout layout = new LinearLayout(getParentActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(new EstadoText(getParentActivity()));
            layout.addView(new BalanceTextIcon(getParentActivity()));
            listViewAdapter = new CallHistoryAdapter(getParentActivity(), false, false, null);
            SectionsListView listView = new SectionsListView(getParentActivity());
            listView.setAdapter(listViewAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    int section = listViewAdapter.getSectionForPosition(i);
                    int row = listViewAdapter.getPositionInSectionForPosition(i);
                    presentFragment(new SelectActionActivity((TLRPC.User) listViewAdapter.getItem(section, row)));
                }
            });
            layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            fragmentView = layout;
        } else {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        return fragmentView;
    }
}
