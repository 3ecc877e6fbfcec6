/*
 * Checks the rules behind the request screens: the detail adapter's sections and actions for a
 * received row, a received request its sender deleted, a received row whose phone differs from
 * Luis's, the country and GPS checks before saving, and a delete that fails with the backend down.
 * Most tests start the app through iniciar. filasDelDetalle builds PeticionActionAdapter directly,
 * with no screen.
 */
package com.dalvaro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;

import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.ui.Adapters.PeticionActionAdapter;
import com.google.android.gms.maps.model.LatLng;
import com.normetix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import backend.Backend;

/** The rules the screens rest on: the detail's rows, its error paths, validation, a failed delete. */
public class ReglasTest extends BasePeticiones {

    String acciones(PeticionActionAdapter a) {
        StringBuilder sb = new StringBuilder();
        // Joins the "accion" of each section-1 item, each followed by a space, for example "msg
        // msg call out normal ".
        for (int i = 0; i < a.getCountForSection(1); i++) sb.append(((Bundle) a.getItem(1, i)).getString("accion")).append(' ');
        return sb.toString();
    }

    @Test
    public void filasDelDetalle() {
        usuario(1001, "Ana", "Pérez", "18095550001");
        VoPeticion vp = recibida(3, 1000, false);
        PeticionActionAdapter a = new PeticionActionAdapter(RuntimeEnvironment.getApplication(), vp);
        // Before Cargado there is one section. After it there are two, with three rows in section
        // 0.
        assertEquals(1, a.getSectionCount());
        a.Cargado();
        assertEquals(2, a.getSectionCount());
        assertEquals(3, a.getCountForSection(0));
        assertEquals("msg msg call out normal ", acciones(a));
        // The adapter reads vp on every call, so setting ubicacion adds "map" after the first msg
        // with no new adapter. Setting activa to false goes back to one section with two rows.
        vp.ubicacion = new LatLng(1, 2);
        assertEquals("msg map msg call out normal ", acciones(a));
        vp.activa = false;
        assertEquals(1, a.getSectionCount());
        assertEquals(2, a.getCountForSection(0));
    }

    @Test
    public void recibidaQueDejoDeEstarActiva() {
        iniciar();
        altaLuis();
        pedir(1002, 4, "Taxi", false);
        recibirTodo();
        VoPeticion.actualizar(true);
        esperar(() -> VoPeticion.getPeticiones(false).size() == 1);
        // The delete runs while Luis is the current user, then Ana is signed back in before the
        // screens are opened.
        usuario(1002, "Luis", "Pérez", "18095550102");
        VoRPC.Vo_eliminar_Peticiones del = new VoRPC.Vo_eliminar_Peticiones();
        del.pet_id = 1;
        rpc(del);
        usuario(1001, "Ana", "Pérez", "18095550001");
        fila(0);
        ver(R.id.boton_recibidas).performClick();
        fila(0);
        // The detail shows the inactive text and two rows, and the stored row's activa becomes
        // false.
        esperar(() -> textos(capa()).contains(s(R.string.Categorias_PetInact_Txt)));
        assertEquals(2, lista().getCount());
        assertFalse(VoPeticion.getPeticiones(false).get(0).activa);
    }

    @Test
    public void recibidaDeQuienNoEstaEnElMensajero() {
        iniciar();
        VoPeticion vp = recibida(8, 1000, false);
        // The row's phone is changed from Luis's. Opening it returns to the list with the generic
        // error toast.
        vp.usuario.phone = "18095559999";
        VoPeticion.InsertarPeticion(vp);
        fila(0);
        ver(R.id.boton_recibidas).performClick();
        fila(0);
        esperar(() -> arriba() instanceof PeticionesActivity);
        assertEquals(s(R.string.Categorias_Error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validaciones() throws Exception {
        iniciar();
        Field f = Backend.class.getDeclaredField("config");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(servidor)).remove("codigo_pais");
        fila(0);
        ver(R.id.boton_nuevo).performClick();
        esperar(() -> categorias().getCount() == 4);
        ((EditText) ver(R.id.mensaje)).setText("Se busca cerrajero");
        boton(1);
        assertEquals(s(R.string.Categorias_Conf_NoPais), ShadowToast.getTextOfLatestToast());
        boton(-1);

        boton(2);
        esperar(() -> categorias().getCount() == 5);
        boton(1);
        assertEquals(s(R.string.Categorias_Conf_NoPais), ShadowToast.getTextOfLatestToast());
        ver(R.id.btnPais).performClick();
        fila(0);
        // After a country is picked, GPS off with the location box ticked makes saving show the
        // enable-GPS dialog.
        shadowOf((LocationManager) app.getSystemService("location")).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ver(R.id.localidad_ckb).performClick();
        boton(1);
        assertEquals(s(R.string.Categorias_NuevaPet_ActGPS), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The backend confirms that nothing was saved: no categories and no requests.
        assertEquals(0, ((VoRPC.Vo_geted_PetConf) rpc(new VoRPC.Vo_get_PetConf())).cats.size());
        assertEquals(0, ((VoRPC.Vo_checked_misPeticiones) rpc(new VoRPC.Vo_check_misPeticiones())).list.size());
    }

    @Test
    public void borrarEnviadasSinBackend() {
        iniciar();
        pedir(1001, 4, "Taxi", false);
        VoPeticion.actualizarPropias(true);
        esperar(() -> VoPeticion.getPeticiones(true).size() == 1);
        fila(0);
        // The backend stops after the list is shown, so the confirmed delete fails with the error
        // toast and the row stays.
        servidor.detener();
        boton(1);
        si();
        esperar(() -> s(R.string.Categorias_Error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, lista().getCount());
    }
}
