package com.normetix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.telegram.ui.LaunchActivity;

public class InicioTest extends PruebaBase {
    @Test
    public void laAppArrancaEnLaPantallaDeInicio() {
        LaunchActivity activity = iniciarApp();
        esperar(() -> textos(activity.getWindow().getDecorView()).contains("Tarifas"));
        assertTrue(textos(activity.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("Normetix", "Peticiones", "Historial de llamadas", "Anuncios")));
    }
}
