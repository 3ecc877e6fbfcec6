package com.dalvaro.sip;

import static android.provider.CallLog.Calls.INCOMING_TYPE;
import static com.dalvaro.sip.Pantallas.abrirHistorial;
import static com.dalvaro.sip.Pantallas.cargando;
import static com.dalvaro.sip.Pantallas.elegir;
import static com.dalvaro.sip.Pantallas.filas;
import static com.dalvaro.sip.Pantallas.llamada;
import static com.dalvaro.sip.Pantallas.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.normetix.AgendaDePrueba;
import com.normetix.PruebaBase;
import com.normetix.api.SipManager;
import com.normetix.messenger.ApplicationLoader;

import org.junit.Test;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.List;

/** The action picker: the backend's check, the registered user stored once, SIP calls on accounts 1 and 2, normal call, invite, chat. */
public class AccionesTest extends PruebaBase {
    private final ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();

    private List<String> consulta(android.net.Uri uri, String columnas, String donde, String... args) {
        List<String> filas = new ArrayList<>();
        try (Cursor c = cr.query(uri, columnas.split(","), donde, args, null)) {
            while (c.moveToNext()) {
                filas.add(c.getString(0) + "@" + c.getString(1));
            }
        }
        return filas;
    }

    @Test
    public void registradoSeGuardaUnaVezYSeLlamaPorCadaVia() {
        usuario(1002, "Luis", "Pérez", "18095550102");
        AgendaDePrueba.registrar();
        iniciarSip();
        LaunchActivity a = iniciarApp();
        esperar(() -> DalvaRoSipGeneric.getAccountReady(2) != null && DalvaRoSipGeneric.PhoneInPhoneBook("18095550200") != null);
        llamada("18095550001", INCOMING_TYPE, 10);
        abrirHistorial(a);
        ListView acciones = elegir(a, "18095550001");
        assertTrue(cargando(acciones));
        esperar(() -> !cargando(acciones));
        assertEquals(List.of("18095550001@1"), consulta(VoContact.CONTACTS_URI, "phone,user_id", null));
        assertFalse(filas(acciones).toString(), filas(acciones).contains("Invitar|"));
        tocar(acciones, "Llamar");
        tocar(acciones, "Llamar Out");
        esperar(() -> consulta(SipManager.CALLLOG_URI, "number,account_id", "type=2").size() == 2);
        assertEquals(List.of("18095550001@1", "18095550001@2"), consulta(SipManager.CALLLOG_URI, "number,account_id", "type=2"));
        tocar(acciones, "Llamada normal");
        Intent normal = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, normal.getAction());
        assertEquals("tel:18095550001", normal.getDataString());
        a.onBackPressed();
        ListView otra = elegir(a, "18095550001");
        esperar(() -> !cargando(otra));
        assertEquals(List.of("18095550001@1"), consulta(VoContact.CONTACTS_URI, "phone,user_id", null));
    }

    @Test
    public void desconocidoSeInvitaPorSmsYRegistradoAbreElChat() {
        cr.insert(VoContact.CONTACTS_URI, new VoContact(1003, "18295550103").getContentValues());
        llamada("18005550000", INCOMING_TYPE, 10);
        llamada("18295550103", INCOMING_TYPE, 20);
        LaunchActivity a = iniciarApp();
        abrirHistorial(a);
        ListView acciones = elegir(a, "18005550000");
        esperar(() -> !cargando(acciones));
        assertFalse(filas(acciones).toString(), filas(acciones).contains("Chat|Enviar un mensaje"));
        tocar(acciones, "Invitar");
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:18005550000", sms.getDataString());
        assertEquals(a.getString(com.normetix.R.string.Invitacion_Sms), sms.getStringExtra("sms_body"));
        a.onBackPressed();
        ListView otra = elegir(a, "18295550103");
        esperar(() -> !cargando(otra));
        tocar(otra, "Chat");
        assertTrue(textos(a.getWindow().getDecorView()).contains("user_id 1003"));
    }
}
