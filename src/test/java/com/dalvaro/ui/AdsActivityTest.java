/*
 * Opens the ads screen from the home list and checks that it shows the backend's three ads, draws
 * an ad's image and opens an ad's link when its row is tapped. buscar walks the view tree
 * depth-first. abrir taps a home row, drains the main looper, then finds the first ListView again,
 * which is by then the new screen's.
 */
package com.dalvaro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvaro.ads.VoAds;
import com.dalvaro.ui.Cells.AdsCell;
import com.normetix.PruebaBase;

import org.junit.Test;
import org.telegram.ui.LaunchActivity;

public class AdsActivityTest extends PruebaBase {
    /** The first view of this class under the view (the shown screen is the only one attached). */
    static <T extends View> T buscar(View v, Class<T> clase) {
        // Pre-order: a view is tested before its children, so an outer match wins over a nested
        // one. It returns null when nothing matches.
        if (clase.isInstance(v)) return clase.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = buscar(((ViewGroup) v).getChildAt(i), clase);
            if (t != null) return t;
        }
        return null;
    }

    static ListView abrir(LaunchActivity activity, int fila) {
        ListView inicio = buscar(activity.getWindow().getDecorView(), ListView.class);
        inicio.performItemClick(null, fila, fila);
        // Idling the main looper runs the queued screen change, so the second search sees the
        // opened screen.
        shadowOf(Looper.getMainLooper()).idle();
        return buscar(activity.getWindow().getDecorView(), ListView.class);
    }

    @Test
    public void anunciosDelBackendConSuImagenYSuEnlace() {
        LaunchActivity activity = iniciarApp();
        // Waits for all three ads with images before opening, so the list is full when first
        // drawn.
        esperar(() -> VoAds.getAdsWithImage(0).size() == 3);
        ListView lista = abrir(activity, 2);
        assertEquals(3, lista.getAdapter().getCount());
        AdsCell celda = buscar(lista, AdsCell.class);
        // One pixel of the first cell's decoded image must equal the ARGB colour 0xffe53935.
        int color = ((BitmapDrawable) buscar(celda, ImageView.class).getDrawable()).getBitmap().getPixel(8, 8);
        assertEquals(0xffe53935, color);
        // Tapping row 1 must start a view intent for that ad's link.
        lista.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.com/servicios", intent.getDataString());
    }
}
