/*
 * Shows the tariff list. The first createView builds an empty SectionsListView and sends one
 * tariff request to the backend. When the reply arrives, it fills the list with a
 * CountryTariffAdapter or shows an error toast, both on the UI thread. Later createView calls
 * return the same list without a new request.
 */
package com.dalvaro.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.normetix.R;
import com.dalvaro.messenger.DalvaRoRequests;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.messenger.VoRequest;
import com.dalvaro.ui.Adapters.CountryTariffAdapter;

import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.SectionsListView;

public class TarifasActivity extends BaseFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if (fragmentView == null) {
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(true);
            actionBar.setTitle(LocaleController.getString("Pantalla_Tarifas", R.string.Pantalla_Tarifas));
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });

            // final so the callback can reach it; it becomes fragmentView before the request is
            // sent, so an empty list is on screen while the reply is pending.
            final SectionsListView listView = new SectionsListView(getParentActivity());
            fragmentView = listView;
            DalvaRoRequests.getInstance().performRpc(new VoRPC.Vo_check_Tariff(), new VoRequest.RPCRequestDelegate() {
                @Override
                public void run(final VoObject response, final VoRPC.Vo_error error) {
                    // The callback's thread is not relied on: the adapter and the Toast are only
                    // touched inside this UI-thread Runnable.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                // A null error is taken to mean the response is a
                                // Vo_checked_Tariff, whose list feeds the adapter.
                                listView.setAdapter(new CountryTariffAdapter(listView.getContext(), ((VoRPC.Vo_checked_Tariff) response).list));
                            } else {
                                // The failure message reuses the Categorias_Error string.
                                Toast.makeText(listView.getContext(), LocaleController.getString("Categorias_Error", R.string.Categorias_Error), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        } else {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        return fragmentView;
    }
}
