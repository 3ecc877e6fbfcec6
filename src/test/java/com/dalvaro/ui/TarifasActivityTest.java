/*
 * Opens the rates screen from home row 3 and checks that it lists three countries with two prices
 * each from the backend. It also checks that, with the backend stopped, the generic error toast
 * shows. iniciarConUsuario signs Ana in and waits for SIP account 1 before returning.
 */
package com.dalvaro.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dalvaro.sip.DalvaRoSipGeneric;
import com.normetix.R;
import com.normetix.PruebaBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telegram.ui.LaunchActivity;

import java.util.List;

public class TarifasActivityTest extends PruebaBase {
    static LaunchActivity iniciarConUsuario() {
        usuario(1001, "Ana", "Pérez", "18095550001");
        iniciarSip();
        LaunchActivity activity = iniciarApp();
        esperar(() -> DalvaRoSipGeneric.getAccountReady(1) != null);
        return activity;
    }

    @Test
    public void tarifasDelBackendPorPais() {
        ListView lista = AdsActivityTest.abrir(iniciarConUsuario(), 3);
        // The adapter appears only after the backend answers. The rows must then be laid out
        // before their texts can be read.
        esperar(() -> lista.getAdapter() != null);
        assertEquals(3, lista.getAdapter().getCount());
        esperar(() -> lista.getChildCount() == 3);
        // Each row gives its texts in order: the country, then its two prices.
        assertEquals(List.of("República Dominicana", "0.12", "0.08", "España", "0.15", "0.04", "Estados Unidos", "0.03", "0.02"),
                textos(lista));
    }

    @Test
    public void unErrorDelBackendMuestraElAviso() {
        LaunchActivity activity = iniciarConUsuario();
        // Stopping the backend before opening the screen makes the rates call fail.
        servidor.detener();
        AdsActivityTest.abrir(activity, 3);
        esperar(() -> activity.getString(R.string.Categorias_Error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
