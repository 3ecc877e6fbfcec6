package com.dalvaro.balance;

import static android.os.Looper.getMainLooper;
import static com.dalvaro.balance.VoBalanceTest.pendiente;
import static com.dalvaro.sip.Pantallas.campo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.normetix.PruebaBase;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The upload's rules: oldest first, one at a time, a row deleted only once the backend took it. (Alone: needs the loop.) */
public class SubidaBalanceTest extends PruebaBase {
    @Test
    public void unaAUnaYSoloSeBorranLasAceptadas() {
        usuario(1001, "Ana", "Pérez", "18095550001");
        pendiente(1, "18095551234", 60);
        pendiente(2, "5550000", 60); // no tariff: the backend refuses it
        pendiente(3, "18095551234", 60);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        esperar(() -> VoBalance.getLlamadas(false).stream().map(l -> l.id).toList().equals(List.of(2, 3))
                && !(Boolean) campo(VoBalance.class, "actualizando_bal"));
        assertEquals("4.92", ((Map<?, ?>) campo(servidor, "saldos")).get("18095550001").toString());
    }
}
