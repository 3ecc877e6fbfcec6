package com.dalvaro.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.normetix.R;
import com.dalvaro.ads.VoAds;
import com.dalvaro.ui.Adapters.AdsAdapter;

import org.telegram.android.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.SectionsListView;

public class AdsActivity extends BaseFragment {

    private AdsAdapter listViewAdapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if (fragmentView == null) {
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(true);
            actionBar.setTitle(LocaleController.getString("Pantalla_Anuncios", R.string.Pantalla_Anuncios));
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });

            listViewAdapter = new AdsAdapter(getParentActivity(), VoAds.getAdsWithImage(0));
            SectionsListView listView = new SectionsListView(getParentActivity());
            listView.setAdapter(listViewAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String link = (String) listViewAdapter.getItem(listViewAdapter.getSectionForPosition(i), listViewAdapter.getPositionInSectionForPosition(i));
                    getParentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            });
            fragmentView = listView;
        } else {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        return fragmentView;
    }
}
