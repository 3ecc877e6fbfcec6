package com.dalvaro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.messenger.VoRPC;
import com.normetix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.android.NotificationCenter;
import org.telegram.messenger.TLRPC;

public class PeticionesTest extends BasePeticiones {

    static VoPeticion recibida(int id, long fecha, boolean abierto) {
        VoPeticion vp = new VoPeticion();
        vp.pet_id = id;
        vp.fecha = fecha;
        vp.activa = true;
        vp.cat_nom = vp.titulo = "Taxi";
        vp.mensaje = "Recibida " + id;
        vp.usuario = new TLRPC.User();
        vp.usuario.phone = "18095550102";
        vp.abierto = abierto;
        return vp;
    }

    static void si() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listaDeEnviadasYRecibidas() {
        iniciar();
        lista().performItemClick(null, 0, 0);
        assertTrue(arriba() instanceof PeticionesActivity);
        assertTrue(textos(capa()).contains(s(R.string.Categorias_SinEnviadas)));
        assertEquals(View.VISIBLE, ver(R.id.list_empty_view).getVisibility());

        pedir(1001, 4, "Necesito un taxi", null, null, false);
        VoPeticion.actualizarPropias(true);
        esperar(() -> lista().getCount() == 1);
        VoPeticion.InsertarPeticion(recibida(7, 2000, false));
        VoPeticion.InsertarPeticion(recibida(5, 1000, true));
        NotificationCenter.getInstance().postNotificationName(90001);
        assertEquals(1, lista().getCount());

        ver(R.id.boton_recibidas).performClick();
        assertTrue(textos(capa()).contains(s(R.string.Categorias_SinRecibidas)));
        ListView l = lista();
        assertEquals(2, l.getCount());
        TextView nueva = l.getAdapter().getView(0, null, l).findViewById(R.id.titulo);
        TextView leida = l.getAdapter().getView(1, null, l).findViewById(R.id.titulo);
        assertEquals(0xff000000, nueva.getCurrentTextColor());
        assertEquals(0xff808080, leida.getCurrentTextColor());

        boton(1);
        si();
        assertEquals(0, lista().getCount());
        assertEquals(1, VoPeticion.getPeticiones(true).size());

        ver(R.id.boton_enviadas).performClick();
        boton(1);
        si();
        esperar(() -> lista().getCount() == 0);
        VoRPC.Vo_checked_misPeticiones mias = (VoRPC.Vo_checked_misPeticiones) rpc(new VoRPC.Vo_check_misPeticiones());
        assertEquals(0, mias.list.size());

        ver(R.id.boton_nuevo).performClick();
        assertTrue(arriba() instanceof NuevaPeticionActivity);
        esperar(() -> ((android.widget.Spinner) ver(R.id.categorias)).getCount() == 4);
        boton(-1);
        boton(2);
        assertTrue(arriba() instanceof ConfigurarPeticionesActivity);
        esperar(() -> ((android.widget.Spinner) ver(R.id.categorias)).getCount() == 5);
    }
}
