/*
 * Robolectric tests that open LaunchActivity on the call history screen and check the dialpad's
 * status text and balance widget by their visible text. The status test expects "GSM" while the
 * telephony feature is on. Once SIP starts, it expects the user's full name, then "Desconectado"
 * after a 403 account status and "Conectando..." after a 100, and no change after the screen is
 * left. The balance test expects a spinner until the first amount appears. It then expects a fresh
 * amount from servidor's saldos map after a long press, an invalidate broadcast or a last update
 * more than five minutes old, while a relocate broadcast only redraws the cached value.
 */
package com.normetix.ui.dialpad;

import static com.dalvaro.sip.Pantallas.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.normetix.PruebaBase;
import com.normetix.R;
import com.normetix.api.SipProfile;
import com.normetix.messenger.ApplicationLoader;

import org.junit.Test;
import org.telegram.ui.LaunchActivity;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

/** The dialpad's status text and balance widget, on the call history screen. */
public class WidgetsTest extends PruebaBase {
    private final Context c = ApplicationLoader.applicationContext;

    /**
     * Sets the telephony feature in the Robolectric package manager; the status widget is expected
     * to read "GSM" while it is on.
     */
    private void telefonia(boolean hay) {
        shadowOf(c.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, hay);
    }

    /**
     * Updates the accounts_status row of account id 1 through the content resolver, so the widget
     * has to notice the change through the provider, with no direct call.
     */
    private void estadoDelMotor(int codigo, String texto) {
        ContentValues cv = new ContentValues();
        cv.put("status_code", codigo);
        cv.put("status_text", texto);
        c.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_URI, 1), cv, null, null);
    }

    @Test
    public void estadoGsmConectadoDesconectadoYConectando() {
        telefonia(true);
        usuario(1002, "Luis", "Pérez", "18095550102");
        LaunchActivity a = arrancar(false);
        abrirHistorial(a);
        TextView estado = buscar(a, EstadoText.class);
        assertEquals("GSM", estado.getText().toString());
        // Telephony goes off before SIP starts, so the next wait expects the account's own status
        // and a filled balance cache in place of "GSM".
        telefonia(false);
        iniciarSip();
        esperar(() -> estado.getText().toString().equals("Conectado: Luis Pérez") && !BalanceTextIcon.ultimo_balance.isEmpty());
        // A 403 status is expected to read as disconnected and a 100 as connecting.
        estadoDelMotor(403, "Forbidden");
        esperar(() -> estado.getText().toString().equals("Desconectado"));
        estadoDelMotor(100, "Trying");
        esperar(() -> estado.getText().toString().equals("Conectando..."));
        // After leaving the history screen, a new 403 must not reach the old widget; idling the
        // main looper runs any pending posts, and the text must still read "Conectando...".
        a.onBackPressed();
        estadoDelMotor(403, "Forbidden");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Conectando...", estado.getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void saldoCargaRecargaYSeRecoloca() {
        usuario(1001, "Ana", "Pérez", "18095550001");
        LaunchActivity a = arrancar(true);
        abrirHistorial(a);
        BalanceTextIcon saldo = buscar(a, BalanceTextIcon.class);
        View rueda = saldo.findViewById(R.id.loadingPanel);
        TextView texto = saldo.findViewById(R.id.balance_text);
        // The spinner shows before any amount has arrived.
        assertEquals(View.VISIBLE, rueda.getVisibility());
        esperar(() -> texto.getText().toString().equals("5.00") && texto.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rueda.getVisibility());
        // The map is keyed by the user's phone number and is changed in place, so each later fetch
        // returns the newly put amount.
        Map<String, BigDecimal> saldos = (Map<String, BigDecimal>) campo(servidor, "saldos");
        saldos.put("18095550001", new BigDecimal("7.50"));
        // A long press must show the spinner at once and then load 7.50.
        saldo.performLongClick();
        assertEquals(View.VISIBLE, rueda.getVisibility());
        esperar(() -> texto.getText().toString().equals("7.50"));
        saldos.put("18095550001", new BigDecimal("6.25"));
        c.sendBroadcast(new Intent(BalanceTextIcon.INVALIDAR_BALANCE));
        esperar(() -> texto.getText().toString().equals("6.25"));
        // 3.10 is set only in the cache, while saldos still holds 6.25, so seeing 3.10 proves the
        // relocate broadcast fetched nothing.
        BalanceTextIcon.ultimo_balance = "3.10";
        c.sendBroadcast(new Intent(BalanceTextIcon.RECOLOCAR_BALANCE));
        esperar(() -> texto.getText().toString().equals("3.10"));

        a.onBackPressed();
        abrirHistorial(a);
        TextView otro = buscar(a, BalanceTextIcon.class).findViewById(R.id.balance_text);
        saldos.put("18095550001", new BigDecimal("8.00"));
        // Backdating by 301000 ms, one second past five minutes, means the reopened widget is
        // expected to fetch 8.00 within the 10 seconds the looper is advanced.
        BalanceTextIcon.ultima_actualizacion = new Date(System.currentTimeMillis() - 301000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        esperar(() -> otro.getText().toString().equals("8.00"));
    }
}
