/*
 * Inflates the tariff_cell layout into this row and keeps its three text views, which setTariff
 * fills with the pais, movil and fijo texts. A grey static Paint is created once, by the first
 * instance, and shared by all later ones.
 */
package com.dalvaro.ui.Cells;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetix.R;

public class TariffCell extends LinearLayout {

    private TextView paisTextView;
    private TextView movilTextView;
    private TextView fijoTextView;

    private static Paint paint;

    public TariffCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        // The layout's children are attached to this cell, so the lookups by id that follow
        // resolve against the inflated views.
        LayoutInflater.from(context).inflate(R.layout.tariff_cell, this, true);
        paisTextView = findViewById(R.id.texto_pais);
        movilTextView = findViewById(R.id.texto_movil);
        fijoTextView = findViewById(R.id.texto_fijo);

    }

    /**
     * Fills the three texts in order: pais into texto_pais, movil into texto_movil, fijo into
     * texto_fijo.
     */
    public void setTariff(String pais, String movil, String fijo) {
        paisTextView.setText(pais);
        movilTextView.setText(movil);
        fijoTextView.setText(fijo);
    }
}
