package com.dalvaro.sistemagps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dalvaro.messenger.VoRPC;
import com.dalvaro.sip.DalvaRoSipGeneric;
import com.normetix.PruebaBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Map;

import backend.Backend;

public class VoSistemaGPSTest extends PruebaBase {
    @SuppressWarnings("unchecked")
    String posicion() {
        try {
            java.lang.reflect.Field f = Backend.class.getDeclaredField("posicionesGps");
            f.setAccessible(true);
            return ((Map<String, String>) f.get(servidor)).get("18095550001/18095550001");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A fix taken at this minute (the app asks for one a minute at most). */
    static Location fix(double lat, double lng, int minuto) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The L makes the product a long: minuto 3 gives 180_000_000_000 ns. Each call below is
        // one minute after the previous one.
        l.setElapsedRealtimeNanos(minuto * 60_000_000_000L);
        return l;
    }

    @Test
    public void enviaLasPosicionesDelUsuarioConCuentaGpsHastaRestablecer() {
        usuario(1001, "Ana", "Pérez", "18095550001");
        iniciarSip();
        iniciarApp();
        // The first fix is simulated only once SIP account 1 is ready.
        esperar(() -> DalvaRoSipGeneric.getAccountReady(1) != null);
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.simulateLocation(fix(18.47, -69.89, 1));
        esperar(() -> "18.47,-69.89".equals(posicion()));

        // The fixes at minutes 2 and 3 come after Restablecer, and the second also after SetUser.
        // Neither may change the stored value.
        VoSistemaGPS.Restablecer();
        gps.simulateLocation(fix(19.45, -70.69, 2));
        VoSistemaGPS.SetUser(new VoRPC.VoUser());
        gps.simulateLocation(fix(19.46, -70.7, 3));
        // There is no event to wait for, so the looper runs for one second, giving any background
        // send time to land. The first position must still be there.
        long fin = System.currentTimeMillis() + 1000;
        esperar(() -> System.currentTimeMillis() > fin);
        assertEquals("18.47,-69.89", posicion());
    }
}
