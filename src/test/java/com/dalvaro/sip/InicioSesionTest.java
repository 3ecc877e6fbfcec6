/*
 * Starts the app with a messenger user and the SIP engine, then checks what the start sets up. A
 * known user gets SIP account 1 with the messenger's full display name, the aux account 2, the
 * G729 codec preference, the company contacts and GPS updates. An unknown user is signed up with
 * their messenger first and last names. enElBackend reads a user's field from the test server's
 * map by reflection.
 */
package com.dalvaro.sip;

import static com.dalvaro.sip.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.dalvaro.sistemagps.VoSistemaGPS;
import com.normetix.PruebaBase;
import com.normetix.messenger.ApplicationLoader;

import org.junit.Test;

import java.util.Map;

/** The start: with a messenger user and no SIP account 1, the app signs in (or up) and sets up SIP. */
public class InicioSesionTest extends PruebaBase {
    private Object enElBackend(String phone, String dato) {
        return campo(((Map<?, ?>) campo(servidor, "usuarios")).get(phone), dato);
    }

    @Test
    public void usuarioConocidoIniciaSesionYQuedaListoParaLlamar() {
        usuario(1001, "Ana María", "Pérez", "18095550001");
        arrancar(true);
        assertEquals("sip:18095550001@127.0.0.1", DalvaRoSipGeneric.getAccountReady(1).acc_id);
        assertEquals("Ana María Pérez", DalvaRoSipGeneric.getAccountReady(1).display_name);
        assertEquals("sip:aux1000@127.0.0.1", DalvaRoSipGeneric.getAccountReady(2).acc_id);
        // The backend keeps "Ana" as first name while the SIP display name uses the messenger's
        // "Ana María", so signing in does not overwrite the stored name.
        assertEquals("Ana", enElBackend("18095550001", "firstName"));
        assertEquals("250", ApplicationLoader.applicationContext.getSharedPreferences("sip_prefs", 0).getString("codec_wb_G729/8000/1", ""));
        assertEquals("Soporte", DalvaRoSipGeneric.PhoneInPhoneBook("18095550100").first_name);
        LocationManager lm = (LocationManager) campo(VoSistemaGPS.class, "locationManager");
        assertFalse(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void usuarioDesconocidoSeRegistraConSusNombres() {
        usuario(1002, "Luis", "Pérez", "18095550102");
        arrancar(true);
        assertEquals("sip:18095550102@127.0.0.1", DalvaRoSipGeneric.getAccountReady(1).acc_id);
        assertEquals("Luis Pérez", enElBackend("18095550102", "firstName") + " " + enElBackend("18095550102", "lastName"));
    }
}
