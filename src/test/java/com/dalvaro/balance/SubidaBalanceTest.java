package com.dalvaro.balance;

import static android.os.Looper.getMainLooper;
import static com.dalvaro.balance.VoBalanceTest.pendiente;
import static com.dalvaro.sip.Pantallas.campo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.normetix.PruebaBase;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The upload's rules: oldest first, one at a time, a row deleted only once the backend took it. (Alone: needs the loop.) */
public class SubidaBalanceTest extends PruebaBase {
    private static List<Integer> pendientes() {
        List<Integer> ids = new ArrayList<>();
        for (VoBalance.Llamada llamada : VoBalance.getLlamadas(false)) {
            ids.add(llamada.id);
        }
        return ids;
    }

    @Test
    public void unaAUnaYSoloSeBorranLasAceptadas() throws Exception {
        usuario(1001, "Ana", "Pérez", "18095550001");
        pendiente(1, "18095551234", 60);
        pendiente(2, "5550000", 60);
        pendiente(3, "18095551234", 60);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        esperar(() -> {
            try {
                return pendientes().equals(List.of(2, 3)) && !(Boolean) campo(VoBalance.class, "actualizando_bal");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("4.92", ((Map<?, ?>) campo(servidor, "saldos")).get("18095550001").toString());
    }
}
