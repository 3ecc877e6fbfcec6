/*
 * Triggers the received-requests sync directly with VoPeticion.actualizar and waits for it.
 * mensajes turns the stored received list into pet_id followed by message, so a whole list
 * compares as one string. The second test shows that an answer still pending when
 * ConfiguracionActualizada runs is dropped, and that a later update brings the request.
 */
package com.dalvaro.categorias;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;

import com.dalvaro.ui.BasePeticiones;

import org.junit.Test;

/** The received-requests sync's rules: duplicates skipped, the desde_id cursor, a stale answer dropped. */
public class VoPeticionTest extends BasePeticiones {

    static String mensajes() {
        StringBuilder sb = new StringBuilder();
        for (VoPeticion vp : VoPeticion.getPeticiones(false)) sb.append(vp.pet_id).append(vp.mensaje).append(' ');
        return sb.toString();
    }

    @Test
    public void duplicadasYCursor() {
        iniciar();
        recibirTodo();
        altaLuis();
        pedir(1002, 1, "Fuga", false);
        pedir(1002, 2, "Luz", false);
        // Row 2 is already stored as "Recibida 2", so the backend's "Luz" with the same id is
        // skipped; only request 1 is new, hence "1 peticiones".
        VoPeticion.InsertarPeticion(recibida(2, 0, true));
        VoPeticion.actualizar(true);
        esperar(() -> VoPeticion.getPeticiones(false).size() == 2);
        assertEquals("1Fuga 2Recibida 2 ", mensajes());
        NotificationManager nm = (NotificationManager) app.getSystemService("notification");
        assertEquals("1 peticiones nuevas recibidas", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());

        // With row 1 deleted locally, the next update brings only request 3, and request 1 does
        // not come back; the newest row is listed first.
        VoPeticion.EliminarPeticion(1);
        pedir(1002, 3, "Llave", false);
        VoPeticion.actualizar(true);
        esperar(() -> mensajes().startsWith("3"));
        assertEquals("3Llave 2Recibida 2 ", mensajes());
    }

    @Test
    public void respuestaDescartadaTrasConfigurar() throws Exception {
        iniciar();
        recibirTodo();
        altaLuis();
        pedir(1002, 1, "Fuga", false);
        VoPeticion.actualizar(true);
        VoPeticion.ConfiguracionActualizada();
        // Waits up to ten seconds (500 × 20 ms) for the background answer to be posted to the main
        // looper, then runs it; nothing may be stored.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", mensajes());
        esperar(() -> {
            VoPeticion.actualizar(true);
            return mensajes().equals("1Fuga ");
        });
    }
}
