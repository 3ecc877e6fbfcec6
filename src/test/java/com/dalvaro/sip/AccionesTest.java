/*
 * Exercises the action picker opened from the call history. The first test starts with SIP as Luis
 * and calls in from a registered number. The picker shows a loading row during the backend check,
 * stores the caller once in VoContact's table even when opened again, and logs outgoing calls on
 * accounts 1 and 2. It can also start a normal phone call. The second test starts the app
 * directly: an unknown number gets the SMS invitation, and a number already stored as registered
 * opens the chat. consulta reads two columns of a content provider for these checks.
 */
package com.dalvaro.sip;

import static android.provider.CallLog.Calls.INCOMING_TYPE;
import static com.dalvaro.sip.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.normetix.PruebaBase;
import com.normetix.R;
import com.normetix.api.SipManager;
import com.normetix.messenger.ApplicationLoader;

import org.junit.Test;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.List;

/** The action picker: the backend's check, a registered user stored once, calls on accounts 1 and 2, normal call, invite, chat. */
public class AccionesTest extends PruebaBase {
    /** "a@b" for the two columns of each row. */
    private static List<String> consulta(Uri uri, String donde, String... columnas) {
        // The cursor is closed by try-with-resources; only the first two requested columns are
        // read, so callers pass exactly two.
        List<String> filas = new ArrayList<>();
        try (Cursor c = ApplicationLoader.applicationContext.getContentResolver().query(uri, columnas, donde, null, null)) {
            while (c.moveToNext()) {
                filas.add(c.getString(0) + "@" + c.getString(1));
            }
        }
        return filas;
    }

    @Test
    public void registradoSeGuardaUnaVezYSeLlamaPorCadaVia() {
        usuario(1002, "Luis", "Pérez", "18095550102");
        LaunchActivity a = arrancar(true);
        llamada("18095550001", INCOMING_TYPE, 10);
        abrirHistorial(a);
        ListView acciones = elegir(a, "18095550001");
        // The loading row must be there right after the tap, before the backend check answers.
        assertTrue(cargando(acciones));
        esperar(() -> !cargando(acciones));
        assertEquals(List.of("18095550001@1001"), consulta(VoContact.CONTACTS_URI, null, "phone", "user_id"));
        // No invitation row for a number the backend knows.
        assertFalse(filas(acciones).toString(), filas(acciones).contains("Invitar|"));
        tocar(acciones, "Llamar");
        tocar(acciones, "Llamar Out");
        // Outgoing (type 2) rows are waited for before their account ids are compared, one per
        // tapped call row.
        esperar(() -> consulta(SipManager.CALLLOG_URI, "type=2", "number", "account_id").size() == 2);
        assertEquals(List.of("18095550001@1", "18095550001@2"), consulta(SipManager.CALLLOG_URI, "type=2", "number", "account_id"));
        tocar(acciones, "Llamada normal");
        Intent normal = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:18095550001", normal.getAction() + " " + normal.getDataString());
        // Going back and choosing the same number again runs the check a second time; the contacts
        // table must still hold a single row.
        a.onBackPressed();
        ListView otra = elegir(a, "18095550001");
        esperar(() -> !cargando(otra));
        assertEquals(List.of("18095550001@1001"), consulta(VoContact.CONTACTS_URI, null, "phone", "user_id"));
    }

    @Test
    public void desconocidoSeInvitaPorSmsYRegistradoAbreElChat() {
        // Stores 1003's number as registered before the app starts, so its picker offers Chat
        // without a backend hit.
        ApplicationLoader.applicationContext.getContentResolver().insert(VoContact.CONTACTS_URI,
                new VoContact(1003, "18295550103").getContentValues());
        llamada("18005550000", INCOMING_TYPE, 10);
        llamada("18295550103", INCOMING_TYPE, 20);
        LaunchActivity a = iniciarApp();
        abrirHistorial(a);
        ListView acciones = elegir(a, "18005550000");
        esperar(() -> !cargando(acciones));
        assertFalse(filas(acciones).toString(), filas(acciones).contains("Chat|Enviar un mensaje"));
        tocar(acciones, "Invitar");
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " smsto:18005550000", sms.getAction() + " " + sms.getDataString());
        // The SMS body is the app's Invitacion_Sms string, sent to the smsto: URI of the unknown
        // number.
        assertEquals(a.getString(R.string.Invitacion_Sms), sms.getStringExtra("sms_body"));
        a.onBackPressed();
        ListView otra = elegir(a, "18295550103");
        esperar(() -> !cargando(otra));
        tocar(otra, "Chat");
        assertTrue(textos(a.getWindow().getDecorView()).contains("user_id 1003"));
    }
}
