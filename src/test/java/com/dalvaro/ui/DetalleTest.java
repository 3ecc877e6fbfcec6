package com.dalvaro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.messenger.VoRPC;
import com.normetix.R;
import com.normetix.api.SipManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telegram.ui.ChatActivity;

import java.util.ArrayList;

public class DetalleTest extends BasePeticiones {

    static void recibirTodo() {
        VoRPC.Vo_set_PetConf conf = new VoRPC.Vo_set_PetConf();
        conf.user_id = 1001;
        conf.cat_ids = new ArrayList<>();
        conf.codigo_pais = "DO";
        rpc(conf);
    }

    int llamadas(int cuenta) {
        Cursor c = app.getContentResolver().query(SipManager.CALLLOG_URI, null, "number=? AND account_id=?",
                new String[] {"18095550102", "" + cuenta}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    void fila(int i) {
        lista().performItemClick(null, i, 0);
    }

    @Test
    public void detalleDeUnaRecibidaActiva() {
        iniciar();
        altaLuis();
        pedir(1002, 4, "Taxi al aeropuerto", 18.47, -69.93, false);
        recibirTodo();
        VoPeticion.actualizar(true);
        esperar(() -> VoPeticion.getPeticiones(false).size() == 1);

        fila(0);
        ver(R.id.boton_recibidas).performClick();
        fila(0);
        assertTrue(arriba() instanceof PeticionActionActivity);
        esperar(() -> lista().getCount() == 9);
        assertTrue(textos(capa()).contains(s(R.string.Categorias_PetAct_Txt)));
        assertTrue(textos(capa()).contains("Luis Pérez"));
        assertTrue(VoPeticion.getPeticiones(false).get(0).abierto);

        fila(4);
        assertTrue(arriba() instanceof PeticionMapActivity);
        assertTrue(textos(capa()).contains("18.47,-69.93"));
        boton(-1);
        fila(6);
        esperar(() -> llamadas(1) == 1);
        fila(7);
        esperar(() -> llamadas(2) == 1);
        app.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).edit().remove("sipprov_domain").commit();
        fila(7);
        assertEquals(s(R.string.ErrorLlamarSinAuxAccount), ShadowToast.getTextOfLatestToast());
        fila(8);
        Intent llamada = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:18095550102", llamada.getDataString());
        fila(5);
        assertTrue(arriba() instanceof ChatActivity);
        boton(-1);

        fila(0);
        esperar(() -> lista().getCount() == 9);
        boton(1);
        assertTrue(arriba() instanceof PeticionesActivity);
        assertEquals(0, lista().getCount());
    }

    @Test
    public void detalleDeUnaPropia() {
        iniciar();
        pedir(1001, 1, "Fuga en la cocina", null, null, false);
        VoPeticion.actualizarPropias(true);
        esperar(() -> VoPeticion.getPeticiones(true).size() == 1);
        fila(0);
        fila(0);
        esperar(() -> textos(capa()).contains(s(R.string.Categorias_PetPropia_Txt)));
        assertEquals(3, lista().getCount());
        boton(1);
        esperar(() -> arriba() instanceof PeticionesActivity);
        assertEquals(0, VoPeticion.getPeticiones(true).size());
        assertEquals(0, ((VoRPC.Vo_checked_misPeticiones) rpc(new VoRPC.Vo_check_misPeticiones())).list.size());
    }
}
