/*
 * Fills the phone book and the call log, starts the app and checks the history rows, newest first.
 * Ana is both registered and in the phone book. Pedro's entry is a SIP URI with a quoted display
 * name, and the third number is unknown. Each row shows a name and then the number, while an
 * unknown number is the title only. The test also checks each row's call-type icon, and that
 * tapping Ana opens the picker with her name and Chat.
 */
package com.dalvaro.sip;

import static android.provider.CallLog.Calls.*;
import static com.dalvaro.sip.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.*;
import android.provider.ContactsContract.CommonDataKinds.*;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.normetix.PruebaBase;
import com.normetix.R;
import com.normetix.messenger.ApplicationLoader;

import org.junit.Test;
import org.telegram.ui.LaunchActivity;

import java.util.List;

/** The call history: names from the registered users, else the phone book, else the number; icons; a tap opens the picker. */
public class HistorialTest extends PruebaBase {
    private final ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();

    /**
     * Inserts a raw contact with no account type, then two data rows under its id: the structured
     * name, then the phone. The phone insert reuses the same ContentValues, so it still carries
     * the name columns with only the MIME type and number added.
     */
    private void contacto(String nombre, String apellido, String phone) {
        ContentValues cv = new ContentValues();
        cv.putNull(RawContacts.ACCOUNT_TYPE);
        long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, cv));
        cv = new ContentValues();
        cv.put(Data.RAW_CONTACT_ID, id);
        cv.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        cv.put(StructuredName.GIVEN_NAME, nombre);
        cv.put(StructuredName.FAMILY_NAME, apellido);
        cr.insert(Data.CONTENT_URI, cv);
        cv.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        cv.put(Phone.NUMBER, phone);
        cr.insert(Data.CONTENT_URI, cv);
    }

    @Test
    public void historialConNombresEIconosYSuSelector() {
        iniciarAgenda();
        contacto("Ana", "Pérez", "18095550001");
        contacto("Pedro", "Gil", "18095550300");
        cr.insert(VoContact.CONTACTS_URI, new VoContact(1001, "18095550001").getContentValues());
        llamada("sip:18095550001@127.0.0.1", INCOMING_TYPE, 10);
        llamada("\"Pedro\" <sip:18095550300@127.0.0.1>", OUTGOING_TYPE, 20);
        llamada("18005550000", MISSED_TYPE, 30);
        LaunchActivity a = iniciarApp();
        ListView lv = abrirHistorial(a);
        esperar(() -> lv.getAdapter().getCount() == 3);
        List<String> filas = filas(lv);
        // Named rows show the name, then the number followed by a space and more text.
        assertTrue(filas.toString(), filas.get(0).startsWith("Ana Pérez|18095550001 "));
        assertTrue(filas.toString(), filas.get(1).startsWith("Pedro Gil|18095550300 "));
        // The unknown number is the row's first text and does not appear again with the trailing
        // space that named rows have.
        assertTrue(filas.toString(), filas.get(2).startsWith("18005550000|") && !filas.get(2).contains("18005550000 "));
        // Icons follow the same newest-first order as the rows: incoming 10 s ago, outgoing 20 s,
        // missed 30 s. The icon is each row's first child, and getCreatedFromResId gives the
        // drawable's resource id.
        int[] iconos = {R.drawable.call_incoming_icon_lft, R.drawable.call_outgoing_icon_lft, R.drawable.call_missed_icon_lft};
        for (int i = 0; i < 3; i++) {
            ImageView icono = (ImageView) ((ViewGroup) vistas(lv).get(i)).getChildAt(0);
            assertEquals(iconos[i], shadowOf(icono.getDrawable()).getCreatedFromResId());
        }
        ListView acciones = elegir(a, "Ana Pérez");
        esperar(() -> !cargando(acciones));
        assertEquals("Ana Pérez|18095550001", filas(acciones).get(0));
        assertTrue(filas(acciones).toString(), filas(acciones).contains("Chat|Enviar un mensaje"));
    }
}
