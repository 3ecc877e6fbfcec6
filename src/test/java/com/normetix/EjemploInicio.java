package com.normetix;

import com.dalvaro.sip.DalvaRoSipGeneric;

import org.junit.Test;
import org.telegram.ui.LaunchActivity;

/** The README's start: the host's part (backend stand-in, a signed-in messenger user, the SIP engine stand-in), then the app. */
public class EjemploInicio extends PruebaBase {
    @Test
    public void iniciar() {
        usuario(1001, "Ana", "Pérez", "18095550001");
        iniciarSip();
        LaunchActivity activity = iniciarApp();
        esperar(() -> DalvaRoSipGeneric.getAccountReady(1) != null);
        System.out.println("Pantalla de inicio: " + textos(activity.getWindow().getDecorView()));
    }
}
