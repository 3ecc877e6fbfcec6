package com.dalvaro.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetix.R;
import com.dalvaro.categorias.VoPeticion;

import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class PeticionMapActivity extends BaseFragment {

    private VoPeticion peticion;

    public PeticionMapActivity(VoPeticion Peticion) {
        super();
        peticion = Peticion;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if (fragmentView == null) {
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(true);
            actionBar.setTitle(peticion.cat_nom);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });

            final String punto = peticion.ubicacion.latitude + "," + peticion.ubicacion.longitude;
            LinearLayout layout = new LinearLayout(getParentActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
            TextView texto = new TextView(getParentActivity());
            texto.setText(punto);
            layout.addView(texto);
            Button boton = new Button(getParentActivity());
            boton.setText(LocaleController.getString("Mapa_Abrir", R.string.Mapa_Abrir));
            boton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + punto + "?q=" + punto)));
                }
            });
            layout.addView(boton);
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
