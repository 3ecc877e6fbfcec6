/*
 * Drives the received-requests sync through its timer loop. A user sets up categories with
 * location on, and Luis sends requests, one of them with coordinates. Each ciclo advances the main
 * looper by one main-timer period. The test checks which requests end up stored as received or
 * own, and that a notification counts the new ones and opens the app on them. Once position
 * updates are allowed, a simulated GPS position brings in the request with coordinates.
 */
package com.dalvaro.categorias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dalvaro.messenger.VoRPC;
import com.dalvaro.ui.BasePeticiones;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The sync runs from the loop ApplicationLoader starts: only in the first test of a JVM, so this class has one. */
public class SincronizacionTest extends BasePeticiones {

    /**
     * One sync period: advancing the main looper by conf_main_timer seconds lets the loop's next
     * run fire.
     */
    void ciclo() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(VoPeticion.conf_main_timer));
    }

    @Test
    public void recibidasPropiasYPosicion() {
        iniciar();
        VoRPC.Vo_set_PetConf conf = new VoRPC.Vo_set_PetConf();
        conf.user_id = 1001;
        conf.cat_ids = new ArrayList<>();
        conf.codigo_pais = "DO";
        conf.usar_ubicacion = conf.act_ubicacion = true;
        rpc(conf);
        altaLuis();
        pedir(1002, 1, "Fuga de agua", false);
        pedir(1002, 2, "Sin luz", false);
        pedir(1001, 4, "Voy al aeropuerto", false);
        pedir(1002, 3, "Cerrajero cerca", true, 18.47, -69.93);
        VoPeticion vieja = recibida(50, 1000, true);
        vieja.usuario.phone = "18095550001";
        VoPeticion.InsertarPeticion(vieja);
        ciclo();
        // Expects two received requests plus one own request, the airport one sent as 1001. The
        // request with coordinates is not counted yet; it only appears after a position is known
        // below.
        esperar(() -> VoPeticion.getPeticiones(false).size() == 2 && VoPeticion.getPeticiones(true).size() == 1);
        assertEquals("Voy al aeropuerto", VoPeticion.getPeticiones(true).get(0).mensaje);

        // The notification counts the two new received requests. Opening its saved content intent
        // must show the received list ("Sin luz") and not the user's own request.
        Notification n = shadowOf((NotificationManager) app.getSystemService("notification")).getAllNotifications().get(0);
        assertEquals("2 peticiones nuevas recibidas", shadowOf(n).getContentText().toString());
        LaunchActivity abierta = Robolectric.buildActivity(LaunchActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        List<String> vistos = textos(abierta.getWindow().getDecorView());
        assertTrue(vistos.contains("Sin luz"));
        assertFalse(vistos.contains("Voy al aeropuerto"));

        // Allows position updates and zeroes conf_tiempo_act_pet before a cycle, then simulates a
        // GPS position close to the third request's coordinates. Cycling until three received
        // requests exist shows that this request arrives once a position is known.
        VoPeticion.setPuedeActualizarPos(true);
        VoPeticion.conf_tiempo_act_pet = 0;
        ciclo();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.48);
        fix.setLongitude(-69.94);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location")).simulateLocation(fix);
        esperar(() -> {
            ciclo();
            return VoPeticion.getPeticiones(false).size() == 3;
        });
    }
}
