package com.dalvaro.sip;

import static android.os.Looper.getMainLooper;
import static com.dalvaro.sip.Pantallas.campo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.normetix.AgendaDePrueba;
import com.normetix.PruebaBase;
import com.normetix.api.SipProfile;
import com.normetix.messenger.ApplicationLoader;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

/** The aux account (2) is fetched again on its timer, once five minutes passed, and replaced when the provider's changed. (Alone: needs the timer.) */
public class CuentaAuxTest extends PruebaBase {
    @Test
    public void cuentaAuxSeRenuevaConSuTemporizador() throws Exception {
        usuario(1001, "Ana", "Pérez", "18095550001");
        AgendaDePrueba.registrar();
        iniciarSip();
        iniciarApp();
        esperar(() -> DalvaRoSipGeneric.getAccountReady(2) != null && DalvaRoSipGeneric.PhoneInPhoneBook("18095550200") != null);
        assertEquals("sip:aux1000@127.0.0.1", DalvaRoSipGeneric.getAccountReady(2).acc_id);
        @SuppressWarnings("unchecked")
        Map<String, String> config = (Map<String, String>) campo(servidor, "config");
        config.put("sipprov_user", "aux2000");
        ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", 0).edit()
                .putLong("ultima_act_auxsipprov", System.currentTimeMillis() - 301 * 1000).apply();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        esperar(() -> {
            SipProfile cuenta = DalvaRoSipGeneric.getAccountReady(2);
            return cuenta != null && cuenta.acc_id.equals("sip:aux2000@127.0.0.1");
        });
        assertEquals("sip:18095550001@127.0.0.1", DalvaRoSipGeneric.getAccountReady(1).acc_id);
    }
}
