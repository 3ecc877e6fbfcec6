/*
 * Starts the app with SIP and changes the aux provider user in the test server's config. It
 * backdates the last aux refresh stored in preferences, then advances the main looper 31 seconds
 * so the timer runs. Account 2 must become the new user while account 1 stays the same.
 */
package com.dalvaro.sip;

import static android.os.Looper.getMainLooper;
import static com.dalvaro.sip.Pantallas.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.normetix.PruebaBase;
import com.normetix.messenger.ApplicationLoader;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

/** Account 2 is fetched again on its timer once five minutes passed, and replaced when the provider's changed. (Alone: needs the timer.) */
public class CuentaAuxTest extends PruebaBase {
    @Test
    @SuppressWarnings("unchecked")
    public void cuentaAuxSeRenuevaConSuTemporizador() {
        usuario(1001, "Ana", "Pérez", "18095550001");
        arrancar(true);
        assertEquals("sip:aux1000@127.0.0.1", DalvaRoSipGeneric.getAccountReady(2).acc_id);
        ((Map<String, String>) campo(servidor, "config")).put("sipprov_user", "aux2000");
        // Backdating by 301 seconds puts the last refresh just beyond five minutes.
        ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", 0).edit()
                .putLong("ultima_act_auxsipprov", System.currentTimeMillis() - 301 * 1000).apply();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        esperar(() -> DalvaRoSipGeneric.getAccountReady(2) != null
                && DalvaRoSipGeneric.getAccountReady(2).acc_id.equals("sip:aux2000@127.0.0.1"));
        assertEquals("sip:18095550001@127.0.0.1", DalvaRoSipGeneric.getAccountReady(1).acc_id);
    }
}
