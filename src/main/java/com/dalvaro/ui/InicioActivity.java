package com.dalvaro.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.normetix.R;

import org.telegram.android.LocaleController;
import org.telegram.ui.ActionBar.BaseFragment;

public class InicioActivity extends BaseFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if (fragmentView == null) {
            actionBar.setTitle(LocaleController.getString("app_name", R.string.app_name));
            ListView listView = new ListView(getParentActivity());
            listView.setAdapter(new ArrayAdapter<String>(getParentActivity(), android.R.layout.simple_list_item_1, new String[] {
                    LocaleController.getString("Pantalla_Peticiones", R.string.Pantalla_Peticiones),
                    LocaleController.getString("Pantalla_Historial", R.string.Pantalla_Historial),
                    LocaleController.getString("Pantalla_Anuncios", R.string.Pantalla_Anuncios),
                    LocaleController.getString("Pantalla_Tarifas", R.string.Pantalla_Tarifas)}));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    switch (i) {
                        case 0:
                            presentFragment(new PeticionesActivity());
                            break;
                        case 1:
                            presentFragment(new CallHistoryActivity());
                            break;
                        case 2:
                            presentFragment(new AdsActivity());
                            break;
                        case 3:
                            presentFragment(new TarifasActivity());
                            break;
                    }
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
