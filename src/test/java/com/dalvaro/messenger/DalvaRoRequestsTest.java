/*
 * Calls the backend RPCs directly against the local test server, without going through the
 * screens. ok sends a request and turns a Vo_error answer into an assertion failure; error expects
 * a Vo_error and returns its text. The other helpers only build request objects. The tests cover
 * sign-up and sign-in, a request that a user configured for its category receives, and a call
 * charged to the balance. They also cover the list fields with location only when shown, and how
 * failures reach the caller.
 */
package com.dalvaro.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvaro.categorias.VoPeticion;
import com.google.android.gms.maps.model.LatLng;
import com.normetix.PruebaBase;
import com.normetix.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.telegram.android.LocaleController;
import org.telegram.messenger.UserConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

public class DalvaRoRequestsTest extends PruebaBase {

    /**
     * The cast to T is unchecked, so a wrong expected type fails with ClassCastException where the
     * caller assigns the result, not here.
     */
    @SuppressWarnings("unchecked")
    static <T> T ok(VoObject req) throws InterruptedException {
        VoObject r = (VoObject) rpc(req);
        if (r instanceof VoRPC.Vo_error) throw new AssertionError(((VoRPC.Vo_error) r).text);
        return (T) r;
    }

    /**
     * Any answer other than a Vo_error fails here with ClassCastException.
     */
    static String error(VoObject req) throws InterruptedException {
        return ((VoRPC.Vo_error) rpc(req)).text;
    }

    static VoRPC.Vo_auth_signUp alta(String phone, int id, String nombre, String apellido) {
        VoRPC.Vo_auth_signUp req = new VoRPC.Vo_auth_signUp();
        req.phone = phone;
        req.id = id;
        req.first_name = nombre;
        req.last_name = apellido;
        req.email = "";
        return req;
    }

    static VoRPC.Vo_auth_signIn entrada(String phone, int id) {
        VoRPC.Vo_auth_signIn req = new VoRPC.Vo_auth_signIn();
        req.phone = phone;
        req.id = id;
        return req;
    }

    static VoRPC.Vo_set_PetConf configuracion(int userId, Integer... cats) {
        VoRPC.Vo_set_PetConf req = new VoRPC.Vo_set_PetConf();
        req.user_id = userId;
        req.cat_ids = new ArrayList<>(Arrays.asList(cats));
        req.codigo_pais = "DO";
        return req;
    }

    /** A request sent by the messenger user signed in now. */
    static VoRPC.Vo_new_Peticion peticion(String mensaje, LatLng ubicacion, boolean mostrar) {
        VoPeticion vp = new VoPeticion();
        vp.cat_id = 4;
        vp.mensaje = mensaje;
        vp.usuario = UserConfig.getCurrentUser();
        vp.codigo_pais = "DO";
        vp.solo_cercanos = false;
        vp.mostrar_ubicacion = mostrar;
        vp.ubicacion = ubicacion;
        VoRPC.Vo_new_Peticion req = new VoRPC.Vo_new_Peticion();
        req.peticion = vp;
        return req;
    }

    static VoRPC.Vo_check_Peticiones recibidas(int userId) {
        VoRPC.Vo_check_Peticiones req = new VoRPC.Vo_check_Peticiones();
        req.user_id = userId;
        return req;
    }

    static String saldo() throws InterruptedException {
        return ((VoRPC.Vo_got_Balance) ok(new VoRPC.Vo_get_Balance())).balance;
    }

    @Test
    public void unUsuarioNuevoEnviaUnaPeticionQueOtroRecibeYLlamaConSaldo() throws Exception {
        // The phone goes in with a plus and spaces, but the SIP user comes back as digits only;
        // the SIP domain is the local server's address.
        VoRPC.Vo_auth_signedIn a = ok(alta("+1 809 555 0002", 2002, "Beto", "Gómez"));
        assertEquals("18095550002", a.user.sip_user);
        assertEquals("127.0.0.1", a.user.sip_domain);
        assertFalse(a.user.sip_secret.isEmpty() || a.user.sistgps_username.isEmpty() || a.user.sistgps_password.isEmpty());
        assertFalse(a.user.inactive);
        ok(alta("18095550003", 3003, "Carla", "Núñez"));
        assertEquals(a.user.id, ((VoRPC.Vo_auth_signedIn) ok(entrada("18095550002", 2002))).user.id);

        // Each usuario call comes before the RPCs meant to run as that user: Carla configures,
        // Beto sends, then Carla checks what she received.
        usuario(3003, "Carla", "Núñez", "18095550003");
        ok(configuracion(3003, 4));
        usuario(2002, "Beto", "Gómez", "18095550002");
        ok(peticion("Necesito un taxí, pago en €", null, false));

        usuario(3003, "Carla", "Núñez", "18095550003");
        ArrayList<VoPeticion> lista = ((VoRPC.Vo_checked_Peticiones) ok(recibidas(3003))).list;
        assertEquals(1, lista.size());
        VoPeticion vp = lista.get(0);
        assertEquals("18095550002", vp.usuario.phone);
        assertEquals("Taxi", vp.cat_nom);
        assertEquals("Necesito un taxí, pago en €", vp.mensaje);
        assertTrue(vp.activa);

        // The charge for a 61-second call returns the new balance. It must equal a fresh
        // Vo_get_Balance and be below the earlier one; BigDecimal compares the decimal strings by
        // value.
        String antes = saldo();
        VoRPC.Vo_send_LlamadaBalance llamada = new VoRPC.Vo_send_LlamadaBalance();
        llamada.numero = "18095550002";
        llamada.duracion = 61;
        String enviado = ((VoRPC.Vo_sent_LlamadaBalance) ok(llamada)).balance;
        assertEquals(enviado, saldo());
        assertTrue(new BigDecimal(enviado).compareTo(new BigDecimal(antes)) < 0);
    }

    @Test
    public void lasListasTraenSusCamposYLaUbicacionSoloSiSeMuestra() throws Exception {
        VoRPC.Vo_check_Categorias cats = new VoRPC.Vo_check_Categorias();
        cats.get_codigo_pais = true;
        // Only with get_codigo_pais set does the answer carry the country code; a plain request
        // gets an empty string.
        VoRPC.Vo_checked_Categorias categorias = ok(cats);
        assertEquals("DO", categorias.codigo_pais);
        assertEquals(4, categorias.list.size());
        assertEquals(1, categorias.list.get(0).cat_id);
        assertEquals("Plomería", categorias.list.get(0).nombre);
        assertEquals("", ((VoRPC.Vo_checked_Categorias) ok(new VoRPC.Vo_check_Categorias())).codigo_pais);

        usuario(3003, "Carla", "Núñez", "18095550003");
        // Carla is configured with no category ids, yet the loop below still expects her to
        // receive both category-4 requests.
        ok(configuracion(3003));
        usuario(1001, "Ana", "Pérez", "18095550001");
        ok(peticion("con sitio", new LatLng(18.48, -69.91), true));
        ok(peticion("sin sitio", new LatLng(18.48, -69.91), false));

        ArrayList<VoPeticion> mias = ((VoRPC.Vo_checked_misPeticiones) ok(new VoRPC.Vo_check_misPeticiones())).list;
        usuario(3003, "Carla", "Núñez", "18095550003");
        ArrayList<VoPeticion> suyas = ((VoRPC.Vo_checked_Peticiones) ok(recibidas(3003))).list;
        // The sender's own list and the receiver's list must both hold the two requests older
        // first (pet_id grows). Only the one sent with mostrar true keeps its coordinates; the
        // other comes back with null ubicacion.
        for (ArrayList<VoPeticion> lista : Arrays.asList(mias, suyas)) {
            assertEquals(2, lista.size());
            assertEquals("con sitio", lista.get(0).mensaje);
            assertEquals(18.48, lista.get(0).ubicacion.latitude, 1e-6);
            assertEquals(-69.91, lista.get(0).ubicacion.longitude, 1e-6);
            assertEquals("18095550001", lista.get(0).usuario.phone);
            assertTrue(lista.get(0).fecha > 0 && lista.get(1).pet_id > lista.get(0).pet_id);
            assertNull(lista.get(1).ubicacion);
        }
    }

    @Test
    public void losFallosLleganComoVoError() throws Exception {
        // An unknown phone comes back as the backend's code text. A stopped server and the server
        // from servidorEnFallo both reach the caller as the localized UnknownError string. The
        // failing server is stopped in finally even when the assertion fails.
        assertEquals("USUARIO_NO_REGISTRADO", error(entrada("18095559999", 9999)));

        String generico = LocaleController.getString("UnknownError", R.string.UnknownError);
        servidor.detener();
        assertEquals(generico, error(entrada("18095550001", 1001)));

        HttpServer falla = servidorEnFallo(new ArrayList<>());
        try {
            assertEquals(generico, error(entrada("18095550001", 1001)));
        } finally {
            falla.stop(0);
        }
    }
}
