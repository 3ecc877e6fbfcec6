package com.dalvaro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.messenger.VoRPC;
import com.normetix.R;
import com.normetix.api.SipManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.android.NotificationCenter;
import org.telegram.ui.ChatActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One test per task on these screens, from the home screen, as a user goes. */
public class PeticionesTest extends BasePeticiones {

    int misPeticiones() {
        // Counts the signed-in user's sent requests on the backend. If rpc returns a Vo_error, the
        // cast throws.
        return ((VoRPC.Vo_checked_misPeticiones) rpc(new VoRPC.Vo_check_misPeticiones())).list.size();
    }

    @Test
    public void listaDeEnviadasYRecibidas() {
        iniciar();
        // Home row 0 opens the requests screen, which shows the sent list first.
        fila(0);
        assertTrue(textos(capa()).contains(s(R.string.Categorias_SinEnviadas)));
        assertEquals(View.VISIBLE, ver(R.id.list_empty_view).getVisibility());
        pedir(1001, 4, "Necesito un taxi", false);
        // actualizarPropias pulls Ana's request into the local store, and the list grows to one
        // row.
        VoPeticion.actualizarPropias(true);
        esperar(() -> lista().getCount() == 1);
        VoPeticion.InsertarPeticion(recibida(5, 1000, true));
        VoPeticion.InsertarPeticion(recibida(7, 2000, false));
        // Posting notification 90001 makes the screen reload. The sent list stays at one row
        // because both inserted rows are received ones.
        NotificationCenter.getInstance().postNotificationName(90001);
        assertEquals(1, lista().getCount());

        ver(R.id.boton_recibidas).performClick();
        assertTrue(textos(capa()).contains(s(R.string.Categorias_SinRecibidas)));
        ListView l = lista();
        assertEquals(2, l.getCount());
        // The two received rows differ in abierto, and their titles are drawn in different
        // colours: opaque black and grey.
        assertEquals(0xff000000, ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.titulo)).getCurrentTextColor());
        assertEquals(0xff808080, ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.titulo)).getCurrentTextColor());
        VoPeticion.InsertarPeticion(recibida(9, 3000, false));
        NotificationCenter.getInstance().postNotificationName(90001);
        assertEquals(3, lista().getCount());
        // Tag 1 deletes the received rows after confirmation. Their count drops to zero at once,
        // with no wait.
        boton(1);
        si();
        assertEquals(0, lista().getCount());
        ver(R.id.boton_enviadas).performClick();
        boton(1);
        si();
        // On the sent list the same delete goes through the backend, so the test waits and then
        // checks that the backend holds none.
        esperar(() -> lista().getCount() == 0);
        assertEquals(0, misPeticiones());

        ver(R.id.boton_nuevo).performClick();
        // The new-request screen loads 4 categories. Back (tag -1) then tag 2 opens the settings
        // screen, which loads 5.
        esperar(() -> arriba() instanceof NuevaPeticionActivity && categorias().getCount() == 4);
        boton(-1);
        boton(2);
        esperar(() -> arriba() instanceof ConfigurarPeticionesActivity && categorias().getCount() == 5);
    }

    /**
     * Types msg, presses send (tag 1) and expects the toast for the given string resource.
     */
    void enviar(String msg, int error) {
        ((EditText) ver(R.id.mensaje)).setText(msg);
        boton(1);
        assertEquals(s(error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nuevaPeticion() {
        iniciar();
        fila(0);
        ver(R.id.boton_nuevo).performClick();
        esperar(() -> categorias().getCount() == 4);
        assertEquals("República Dominicana", texto(R.id.btnPais));
        ver(R.id.btnPais).performClick();
        fila(0);
        assertEquals("Argentina", texto(R.id.btnPais));
        categorias().setSelection(2);
        // With a category chosen, the three-letter message is refused with the no-message error.
        enviar("hey", R.string.Categorias_NuevaPet_Error_NoMsg);

        LocationManager lm = (LocationManager) app.getSystemService("location");
        // With the GPS provider off, ticking the nearby box opens the enable-GPS dialog and leaves
        // the box unticked.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ver(R.id.cercanos_ckb).performClick();
        assertEquals(s(R.string.Categorias_NuevaPet_ActGPS), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(((CheckBox) ver(R.id.cercanos_ckb)).isChecked());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ver(R.id.localidad_ckb).performClick();
        // With GPS on and the location box ticked, sending before any fix arrives is refused with
        // the no-location error.
        enviar("Se busca cerrajero", R.string.Categorias_NuevaPet_Error_NoLoc);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.6);
        fix.setLongitude(-58.38);
        shadowOf(lm).simulateLocation(fix);
        // The fix produces the location-loaded toast. Nothing has been sent yet, so the backend
        // still has no requests.
        esperar(() -> s(R.string.Categorias_NuevaPet_LocCarg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, misPeticiones());

        boton(1);
        esperar(() -> arriba() instanceof PeticionesActivity && lista().getCount() == 1);
        // The stored request keeps the typed message, the category name of spinner position 2, and
        // the fix's latitude within 1e-6.
        VoPeticion vp = VoPeticion.getPeticiones(true).get(0);
        assertEquals("Se busca cerrajero", vp.mensaje);
        assertEquals("Cerrajería", vp.cat_nom);
        assertEquals(-34.6, vp.ubicacion.latitude, 1e-6);

        ver(R.id.boton_nuevo).performClick();
        esperar(() -> categorias().getCount() == 4);
        // Counts the active GPS requests before ticking the location box. After going back, the
        // count must be the same again, so leaving the screen drops the request that ticking
        // added.
        int otras = shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size();
        ver(R.id.localidad_ckb).performClick();
        boton(-1);
        assertEquals(otras, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void configurarRecepcion() {
        iniciar();
        altaLuis();
        // Luis sends one request in category 1 with no point, and one in category 4 that is
        // nearby-only and has a point. A local received row 99 is added as well.
        pedir(1002, 1, "Fuga de agua", false);
        pedir(1002, 4, "Taxi cerca", true, 18.47, -69.93);
        VoPeticion.InsertarPeticion(recibida(99, 1000, false));
        fila(0);
        boton(2);
        esperar(() -> categorias().getCount() == 5);
        assertEquals(View.GONE, ver(R.id.llActUbic).getVisibility());

        // With position 4 selected, ticking the location box shows the live-location info text.
        categorias().setSelection(4);
        ver(R.id.localidad_ckb).performClick();
        assertEquals(s(R.string.Categorias_Conf_txtMostrarAct), texto(R.id.txtUbicInfo));
        ver(R.id.rbtMostrarFija).performClick();
        boton(1);
        // Choosing the fixed-point option before any point is set makes saving fail with the
        // no-location toast.
        assertEquals(s(R.string.Categorias_Conf_NoLoc), ShadowToast.getTextOfLatestToast());
        ver(R.id.btnMostrarFija).performClick();
        assertTrue(arriba() instanceof SelectUbicActivity);
        // The point picker's first two fields take latitude and longitude. The info text then
        // reads them as "lat , lng".
        todas(capa(), EditText.class).get(0).setText("18.48");
        todas(capa(), EditText.class).get(1).setText("-69.94");
        boton(1);
        assertEquals("18.48 , -69.94", texto(R.id.txtUbicInfo));
        ver(R.id.limpiar_ckb).performClick();
        boton(1);
        // After saving with limpiar ticked, the received store holds only Luis's category 4
        // request. Row 99 is no longer among the received rows.
        esperar(() -> arriba() instanceof PeticionesActivity && VoPeticion.getPeticiones(false).size() == 1);
        assertEquals("Taxi cerca", VoPeticion.getPeticiones(false).get(0).mensaje);

        boton(2);
        // Reopening the settings restores the selection, the location box, the fixed-point option
        // and the point text.
        esperar(() -> categorias().getSelectedItemPosition() == 4);
        assertTrue(((CheckBox) ver(R.id.localidad_ckb)).isChecked());
        assertTrue(((RadioButton) ver(R.id.rbtMostrarFija)).isChecked());
        assertEquals("18.48 , -69.94", texto(R.id.txtUbicInfo));
    }

    int llamadas(int cuenta) {
        // Counts the call-log entries to Luis's number made through the given account id.
        Cursor c = app.getContentResolver().query(SipManager.CALLLOG_URI, null, "number=? AND account_id=?",
                new String[] {"18095550102", "" + cuenta}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void detalleDePeticiones() throws Exception {
        iniciar();
        altaLuis();
        pedir(1002, 4, "Taxi al aeropuerto", false, 18.47, -69.93);
        pedir(1001, 1, "Fuga en la cocina", false);
        recibirTodo();
        VoPeticion.actualizar(true);
        VoPeticion.actualizarPropias(true);
        // Waits until the received request and the sent request are both in the local store.
        esperar(() -> VoPeticion.getPeticiones(false).size() == 1 && VoPeticion.getPeticiones(true).size() == 1);

        fila(0);
        // The first tap opens the requests screen and the second opens the detail of sent row 0,
        // which has three rows.
        fila(0);
        esperar(() -> textos(capa()).contains(s(R.string.Categorias_PetPropia_Txt)));
        assertEquals(3, lista().getCount());
        boton(-1);

        ver(R.id.boton_recibidas).performClick();
        fila(0);
        // The received detail has nine rows, and opening it sets abierto on the stored row.
        esperar(() -> lista().getCount() == 9);
        assertTrue(textos(capa()).contains(s(R.string.Categorias_PetAct_Txt)));
        assertTrue(textos(capa()).contains("Luis Pérez"));
        assertTrue(VoPeticion.getPeticiones(false).get(0).abierto);
        fila(4);
        // Row 4 shows the point Luis sent.
        assertTrue(textos(capa()).contains("18.47,-69.93"));
        boton(-1);
        fila(6);
        // Rows 6 and 7 call through SIP accounts 1 and 2, each adding one call-log entry.
        esperar(() -> llamadas(1) == 1);
        fila(7);
        esperar(() -> llamadas(2) == 1);
        // Once sipprov_domain is removed from the mainconfig preferences, row 7 shows the
        // no-auxiliary-account toast instead of calling.
        app.getSharedPreferences("mainconfig", 0).edit().remove("sipprov_domain").commit();
        fila(7);
        assertEquals(s(R.string.ErrorLlamarSinAuxAccount), ShadowToast.getTextOfLatestToast());
        fila(8);
        // Row 8 starts a phone call intent to Luis's number.
        Intent llamada = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:18095550102", llamada.getDataString());
        fila(5);
        assertTrue(arriba() instanceof ChatActivity);
        boton(-1);

        fila(0);
        esperar(() -> lista().getCount() == 9);
        // On the received detail, tag 1 deletes with no confirmation, and the list shown then has
        // no rows.
        boton(1);
        assertEquals(0, lista().getCount());
        ver(R.id.boton_enviadas).performClick();
        fila(0);
        // Deleting the sent request from its detail returns to the list and leaves the backend
        // with none.
        boton(1);
        esperar(() -> arriba() instanceof PeticionesActivity && lista().getCount() == 0);
        assertEquals(0, misPeticiones());

        // The closed detail screens poll no more.
        servidor.detener();
        // The failing server replaces the stopped backend and records each path that is called.
        List<String> rutas = new CopyOnWriteArrayList<>();
        HttpServer falla = servidorEnFallo(rutas);
        try {
            // Advances the looper clock by one polling period so any scheduled check fires, then
            // sleeps so background calls can reach the server. Stopping it in finally frees the
            // port for the next test's backend.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(VoPeticion.conf_tiempo_verif_pet));
            Thread.sleep(1000);
            assertFalse(rutas.contains("/get_peticionact"));
        } finally {
            falla.stop(0);
        }
    }
}
