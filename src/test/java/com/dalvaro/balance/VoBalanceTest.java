/*
 * Checks the balance upload end to end. A call row stored with pendiente is picked up by
 * VoBalance's loop and sent to the test backend, then removed from the local table. The balance
 * text on the dial pad then shows the backend's new value. SubidaBalanceTest uses the same helper
 * to seed its rows.
 */
package com.dalvaro.balance;

import static android.os.Looper.getMainLooper;
import static com.dalvaro.sip.Pantallas.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.normetix.PruebaBase;
import com.normetix.R;
import com.normetix.ui.dialpad.BalanceTextIcon;

import org.junit.Test;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;

/** A call waiting in the balance table is sent, and the balance the backend returns shows. (Alone: needs VoBalance's loop.) */
public class VoBalanceTest extends PruebaBase {
    /**
     * Stores a call with an empty country through VoBalance.InsertarLlamada, so it waits in the
     * table until the loop uploads it; the id lets tests check which rows remain.
     */
    static void pendiente(int id, String numero, int duracion) {
        VoBalance.Llamada llamada = new VoBalance.Llamada();
        llamada.id = id;
        llamada.numero = numero;
        llamada.duracion = duracion;
        llamada.pais = "";
        VoBalance.InsertarLlamada(llamada);
    }

    @Test
    public void llamadaPendienteSeSubeYSeVeElSaldoNuevo() {
        usuario(1001, "Ana", "Pérez", "18095550001");
        LaunchActivity a = arrancar(true);
        abrirHistorial(a);
        TextView texto = buscar(a, BalanceTextIcon.class).findViewById(R.id.balance_text);
        // The starting balance must show before the row is added, so the later change can only
        // come from the upload.
        esperar(() -> texto.getText().toString().equals("5.00"));
        pendiente(1, "18095551234", 90);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        esperar(() -> texto.getText().toString().equals("4.84"));
        assertTrue(VoBalance.getLlamadas(false).isEmpty());
    }
}
