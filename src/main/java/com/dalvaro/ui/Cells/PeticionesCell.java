/*
 * Shows one request's title, message and a relative date, in one of two modes. setDataFull gives a
 * detailed view with larger text and no divider. setData gives a compact list row with the message
 * limited to two lines, a title style that depends on whether the request has been read, and a
 * bottom divider. The divider uses a static grey Paint shared by all instances, and onDraw only
 * runs when setData has turned drawing on.
 */
package com.dalvaro.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetix.R;

import java.util.TimeZone;

import org.telegram.android.AndroidUtilities;

public class PeticionesCell extends LinearLayout {

    private TextView ttlTextView;
    private TextView fechaTextView;
    private TextView msgTextView;
    private Context mContext;
    Boolean divider = false;
    private static Paint paint;

    public PeticionesCell(Context context) {
        super(context);
        mContext = context;
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        LayoutInflater.from(context).inflate(R.layout.peticion_cell, this, true);

        ttlTextView = findViewById(R.id.titulo);
        fechaTextView = findViewById(R.id.fecha);
        msgTextView = findViewById(R.id.mensaje);
    }

    /**
     * Adds the default time zone's raw offset, which excludes daylight saving, to the timestamp
     * before comparing it with now at minute resolution. With a +1 hour raw offset, a timestamp
     * one hour in the past is compared as if it were the current time.
     */
    private String textoFecha(long fecha) {
        int gmtOffset = TimeZone.getDefault().getRawOffset();
        CharSequence dateText = DateUtils.getRelativeTimeSpanString(fecha+gmtOffset, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH);
        return dateText.toString();
    }

    /**
     * Text sizes and padding are set here explicitly. The maximum line count, the ellipsize mode
     * and the title appearance that setData applies are not reset here, so they stay on a cell
     * that went through setData first.
     */
    public void setDataFull(String ttl, String mensaje, long fecha) {
        ttlTextView.setText(ttl);
        msgTextView.setText(mensaje);
        fechaTextView.setText(textoFecha(fecha));

        ttlTextView.setTextColor(0xff000000);
        ttlTextView.setTextSize(18);
        msgTextView.setTextColor(0xff313131);
        msgTextView.setTextSize(15);
        msgTextView.setPadding(0,0,0,AndroidUtilities.dp(10));

        divider = false;
        setWillNotDraw(true);
    }

    public void setData(String ttl, String mensaje, long fecha, boolean leida) {
        ttlTextView.setText(ttl);
        msgTextView.setText(mensaje);
        fechaTextView.setText(textoFecha(fecha));
        msgTextView.setMaxLines(2);
        msgTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Read requests use the PetTtlInact title style, and unread ones use PetTtlAct.
        ttlTextView.setTextAppearance(mContext, leida ? R.style.PetTtlInact : R.style.PetTtlAct);
        divider = true;
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }
}
