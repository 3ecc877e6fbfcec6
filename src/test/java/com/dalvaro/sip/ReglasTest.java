/*
 * Checks rules below the screens with Robolectric but without PruebaBase's setup. It covers the
 * picker adapter's sections and which rows carry an action, SipUri parsing of several forms of a
 * contact, and DalvaRoSipGeneric.getAccountReady against the engine's status rows. cuenta and
 * estado set up an account and its status row for the last test.
 */
package com.dalvaro.sip;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;

import com.dalvaro.ui.Adapters.SelectActionAdapter;
import com.normetix.api.SipProfile;
import com.normetix.api.SipUri;
import com.normetix.messenger.ApplicationLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.TLRPC;

/** The rules under the SIP part: the picker's row map, SIP URIs, when an account is ready for calls. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {
    /** Each section's rows: the action of an enabled row, "-" for the others. */
    private static String mapa(SelectActionAdapter ad) {
        // Example: "- msg inv - / call out normal /" means a first section of four rows, where
        // only the second and third are enabled, then three enabled rows.
        StringBuilder sb = new StringBuilder();
        for (int s = 0; s < ad.getSectionCount(); s++) {
            for (int r = 0; r < ad.getCountForSection(s); r++) {
                sb.append(ad.isRowEnabled(s, r) ? ((Bundle) ad.getItem(s, r)).getString("accion") : "-").append(' ');
            }
            sb.append("/ ");
        }
        return sb.toString().trim();
    }

    @Test
    public void selectorLlevaCadaFilaASuAccion() {
        TLRPC.User u = new TLRPC.User();
        u.phone = "+1 809 555 0000";
        SelectActionAdapter otro = new SelectActionAdapter(ApplicationLoader.applicationContext, u);
        assertEquals("- msg inv - / call out normal /", mapa(otro));
        // IconLoad(true) adds a disabled row at the end of the first section. After
        // SetVoUser(true, false) and IconLoad(false), that section is only msg and one disabled
        // row.
        otro.IconLoad(true);
        assertEquals("- msg inv - - / call out normal /", mapa(otro));
        otro.SetVoUser(true, false);
        otro.IconLoad(false);
        assertEquals("msg - / call out normal /", mapa(otro));
        // The only change is a nonzero id, and the new adapter then offers msg in both sections.
        // SetVoUser(false, false) brings back the first section of an unknown user.
        u.id = 1001;
        SelectActionAdapter registrado = new SelectActionAdapter(ApplicationLoader.applicationContext, u);
        assertEquals("msg - / msg call out normal /", mapa(registrado));
        registrado.SetVoUser(false, false);
        assertEquals("- msg inv - / msg call out normal /", mapa(registrado));
    }

    @Test
    public void sipUriDaElNumeroDeCadaForma() {
        SipUri.ParsedSipContactInfos i = SipUri.parseSipContact("\"Ana Pérez\" <sips:18095550001@127.0.0.1>");
        assertEquals("Ana Pérez|sips|18095550001|127.0.0.1", i.displayName + "|" + i.scheme + "|" + i.userName + "|" + i.domain);
        // Angle brackets, URI parameters and a bare number must all give the same number; the uri
        // is the assertion message.
        for (String uri : new String[] {"<sip:18095550001@127.0.0.1>", "sip:18095550001@127.0.0.1;transport=udp", "18095550001"}) {
            assertEquals(uri, "18095550001", SipUri.getPhoneNumber(SipUri.parseSipContact(uri)).toString());
        }
    }

    private static void cuenta(long id, boolean activa) {
        SipProfile p = new SipProfile();
        p.id = id;
        p.active = activa;
        p.acc_id = "sip:" + id + "@127.0.0.1";
        DalvaRoSipGeneric.setAccount(p);
    }

    /** The SIP engine's status row for the account. */
    private static void estado(long id, int codigo, int expira) {
        ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();
        // Removes any earlier row for the id first, so each account has a single status row.
        cr.delete(SipProfile.ACCOUNT_STATUS_URI, "id=?", new String[] {Long.toString(id)});
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("status_code", codigo);
        cv.put("expires", expira);
        cr.insert(SipProfile.ACCOUNT_STATUS_URI, cv);
    }

    @Test
    public void cuentaListaSoloActivaYRegistrada() {
        // Readiness needs an active account whose status row has code 200 and expiry 300. No row,
        // code 100 and expiry 0 all give null, and inactive account 2 stays null even with a good
        // status.
        cuenta(1, true);
        cuenta(2, false);
        assertNull(DalvaRoSipGeneric.getAccountReady(1));
        estado(1, 100, 300);
        assertNull(DalvaRoSipGeneric.getAccountReady(1));
        estado(1, 200, 0);
        assertNull(DalvaRoSipGeneric.getAccountReady(1));
        estado(1, 200, 300);
        assertEquals("sip:1@127.0.0.1", DalvaRoSipGeneric.getAccountReady(1).acc_id);
        estado(2, 200, 300);
        assertNull(DalvaRoSipGeneric.getAccountReady(2));
    }
}
