/*
 * Shows the status of a request in one of three looks, each set by its own method: loading (grey
 * background with the loading view), own request (green with the contacts icon), or active and
 * inactive via setEstado (green or yellow). The layout is inflated into this view, and its
 * children are looked up once in the constructor. Every setter sets the visibility of the loading
 * view, the icon and the info text itself, so the cell shows a consistent state whichever setter
 * ran before.
 */
package com.dalvaro.ui.Cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetix.R;

import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;

public class PeticionEstadoCell extends LinearLayout {
    TextView textView;
    TextView infoView;
    ImageView iconView;
    LinearLayout loadView;
    LinearLayout contView;

    public PeticionEstadoCell(Context context) {
        super(context);

        // Passing this with attachToRoot true makes the layout's children direct children of this
        // cell, which is why findViewById works right after.
        LayoutInflater.from(context).inflate(R.layout.peticion_estado_cell, this, true);

        contView = findViewById(R.id.contenedor);
        textView = findViewById(R.id.texto);
        infoView = findViewById(R.id.info);
        loadView = findViewById(R.id.cargando);
        iconView = findViewById(R.id.icon);
        // The info text's typeface is set once here, and no setter changes it.
        infoView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
    }

    /**
     * Hides the icon and the info text while the status is being fetched, leaving only the loading
     * view and the loading message.
     */
    public void setCargando() {
        loadView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        contView.setBackgroundColor(0xffdddddd);
        textView.setText(LocaleController.getString("Categorias_PetCarg_Txt", R.string.Categorias_PetCarg_Txt));
        textView.setTextColor(0xff000000);
        infoView.setVisibility(View.GONE);
    }

    /**
     * Marks the request as the user's own: a green background with white title and info text.
     */
    public void setPropia() {
        infoView.setVisibility(View.VISIBLE);
        loadView.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.menu_icon_contacts);
        contView.setBackgroundColor(0xff00dd00);
        textView.setText(LocaleController.getString("Categorias_PetPropia_Txt", R.string.Categorias_PetPropia_Txt));
        textView.setTextColor(0xffffffff);
        infoView.setText(LocaleController.getString("Categorias_PetPropia_Msg", R.string.Categorias_PetPropia_Msg));
        infoView.setTextColor(0xffffffff);
    }

    /**
     * esta must be non-null because it is unboxed. true gives a green background with white text,
     * and false gives a yellow background with dark text and a warning icon.
     */
    public void setEstado(Boolean esta) {
        infoView.setVisibility(View.VISIBLE);
        loadView.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        if (esta) {
            iconView.setImageResource(R.drawable.selectphoto_small_active);
            contView.setBackgroundColor(0xff00dd00);
            textView.setText(LocaleController.getString("Categorias_PetAct_Txt", R.string.Categorias_PetAct_Txt));
            textView.setTextColor(0xffffffff);
            infoView.setText(LocaleController.getString("Categorias_PetActiva_Msg", R.string.Categorias_PetActiva_Msg));
            infoView.setTextColor(0xffffffff);
        } else {
            iconView.setImageResource(R.drawable.dialogs_warning);
            contView.setBackgroundColor(0xffffff00);
            textView.setText(LocaleController.getString("Categorias_PetInact_Txt", R.string.Categorias_PetInact_Txt));
            textView.setTextColor(0xff000000);
            infoView.setText(LocaleController.getString("Categorias_PetInactiva_Msg", R.string.Categorias_PetInactiva_Msg));
            infoView.setTextColor(0xff111111);
        }
    }
}
