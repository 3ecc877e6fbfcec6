package com.dalvaro.ui.Cells;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetix.R;

/**
 * Row of three text views inflated from tariff_cell into this layout.
 */
public class TariffCell extends LinearLayout {

    private TextView textView;
    private TextView valueTextView;
    private TextView valueTextView2;

    private static Paint paint;

    public TariffCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        LayoutInflater.from(context).inflate(R.layout.tariff_cell, this, true);
        textView = (TextView) findViewById(R.id.texto_pais);
        valueTextView = (TextView) findViewById(R.id.texto_movil);
        valueTextView2 = (TextView) findViewById(R.id.texto_fijo);

    }

    /**
     * Fills the three texts in order: pais into texto_pais, valor into texto_movil, valor2 into
     * texto_fijo.
     */
    public void setTariff(String pais, String valor, String valor2) {
        textView.setText(pais);
        valueTextView.setText(valor);
        valueTextView2.setText(valor2);
    }
}
