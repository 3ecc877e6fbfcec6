package com.dalvaro.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.sip.DalvaRoSetSipUser;
import com.dalvaro.sip.DalvaRoSipGeneric;
import com.google.android.gms.maps.model.LatLng;
import com.normetix.PruebaBase;
import com.normetix.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.messenger.TLRPC;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.List;

/** Ana (1001) signed in and the app started; Luis (1002) can sign up and send requests through the backend. */
public abstract class BasePeticiones extends PruebaBase {
    /**
     * Set by iniciar; until then every view helper fails with a NullPointerException.
     */
    protected LaunchActivity app;

    protected void iniciar() {
        usuario(1001, "Ana", "Pérez", "18095550001");
        iniciarSip();
        app = iniciarApp();
        esperar(() -> DalvaRoSipGeneric.getAccountReady(1) != null && DalvaRoSetSipUser.Exist_AuxAccount());
    }

    protected ActionBarLayout capa() {
        // The first child of the content frame is cast to the ActionBarLayout that holds the
        // fragment stack.
        return (ActionBarLayout) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected BaseFragment arriba() {
        // The last fragment in the stack is the one on top. An empty stack would throw.
        return capa().fragmentsStack.get(capa().fragmentsStack.size() - 1);
    }

    protected ListView lista() {
        // todas collects in pre-order, so index 0 is the first ListView met under the layer.
        return todas(capa(), ListView.class).get(0);
    }

    /**
     * Unlike AdsActivityTest.buscar, this returns every match in pre-order, and it keeps searching
     * inside a ViewGroup that itself matches.
     */
    static <T extends View> List<T> todas(View v, Class<T> clase) {
        List<T> lista = new ArrayList<>();
        if (clase.isInstance(v)) lista.add(clase.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lista.addAll(todas(((ViewGroup) v).getChildAt(i), clase));
        }
        return lista;
    }

    protected void fila(int i) {
        // The position is passed both as the click's position and, with 0, as its id.
        lista().performItemClick(null, i, 0);
    }

    protected Spinner categorias() {
        return (Spinner) ver(R.id.categorias);
    }

    protected String texto(int id) {
        return ((TextView) ver(id)).getText().toString();
    }

    protected String s(int id) {
        return app.getString(id);
    }

    protected View ver(int id) {
        return capa().findViewById(id);
    }

    protected void boton(int tag) {
        // The tests use tags 1, 2 and -1. findViewWithTag compares with equals, so the boxed int
        // matches an Integer tag. A missing tag gives null and the click throws.
        capa().findViewWithTag(tag).performClick();
    }

    public static void altaLuis() {
        VoRPC.Vo_auth_signUp alta = new VoRPC.Vo_auth_signUp();
        alta.phone = "18095550102";
        alta.id = 1002;
        alta.first_name = "Luis";
        alta.last_name = "Pérez";
        alta.email = "";
        // rpc waits for the answer, so Luis exists before any request is sent under id 1002.
        rpc(alta);
    }

    /** A request sent through the backend by a registered user; a point (lat, lng) is shown with it. */
    public static void pedir(int userId, int cat, String msg, boolean cercanos, double... punto) {
        VoRPC.Vo_new_Peticion req = new VoRPC.Vo_new_Peticion();
        req.peticion = new VoPeticion();
        req.peticion.usuario = new TLRPC.User();
        req.peticion.usuario.id = userId;
        req.peticion.cat_id = cat;
        req.peticion.mensaje = msg;
        req.peticion.codigo_pais = "DO";
        req.peticion.solo_cercanos = cercanos;
        // punto must hold either no values or a latitude and a longitude. For example, pedir(1002,
        // 4, "Taxi cerca", true, 18.47, -69.93) sets mostrar_ubicacion and the point (18.47,
        // -69.93).
        req.peticion.mostrar_ubicacion = punto.length > 0;
        req.peticion.ubicacion = punto.length > 0 ? new LatLng(punto[0], punto[1]) : null;
        rpc(req);
    }

    /** Ana receives every category in DO. */
    public static void recibirTodo() {
        VoRPC.Vo_set_PetConf conf = new VoRPC.Vo_set_PetConf();
        conf.user_id = 1001;
        conf.cat_ids = new ArrayList<>();
        conf.codigo_pais = "DO";
        rpc(conf);
    }

    /** A received request from Luis, as a local row. */
    public static VoPeticion recibida(int id, long fecha, boolean abierto) {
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

    protected static void si() {
        // Presses the positive button of the latest dialog, then idles the main looper so the
        // confirmed action's UI work runs before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
