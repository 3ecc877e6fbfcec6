package com.normetix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.dalvaro.messenger.DalvaRoRequests;
import com.dalvaro.messenger.VoObject;
import com.normetix.service.SipService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.TLRPC;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** What the host does for the app in every test: the backend stand-in, a messenger user, the SIP engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {
    protected Backend servidor;

    @Before
    public void iniciarBackend() throws Exception {
        servidor = Backend.iniciar();
    }

    @After
    public void detenerBackend() {
        servidor.detener();
    }

    /** The messenger's own sign-in, which the app finds done. */
    public static TLRPC.User usuario(int id, String nombre, String apellido, String telefono) {
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        user.first_name = nombre;
        user.last_name = apellido;
        user.phone = telefono;
        UserConfig.setCurrentUser(user);
        return user;
    }

    /** Creates the SIP engine stand-in and answers bindService with it, as Android would. */
    public static SipService iniciarSip() {
        SipService servicio = Robolectric.setupService(SipService.class);
        Intent intent = new Intent("com.normetix.service.SipService").setPackage("com.normetix");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.normetix", SipService.class.getName()), servicio.onBind(intent));
        return servicio;
    }

    /** Registers the phone's contacts provider stand-in, as the phone would have it. */
    public static ContactsProvider iniciarAgenda() {
        return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** The phone book's values of one kind (a name, a phone...), in order. */
    public static ArrayList<String> agenda(String tipo) {
        ArrayList<String> lista = new ArrayList<>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.DATA1}, ContactsContract.Data.MIMETYPE + "=?", new String[] {tipo}, "data1");
        while (c.moveToNext()) lista.add(c.getString(0));
        c.close();
        return lista;
    }

    public static LaunchActivity iniciarApp() {
        return Robolectric.setupActivity(LaunchActivity.class);
    }

    /** Runs the main looper until the condition holds (the app's answers come from background threads). */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                fail("tiempo agotado");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** performRpc, waiting for its delegate: the answer, or the Vo_error. */
    public static Object rpc(VoObject req) {
        Object[] r = new Object[1];
        DalvaRoRequests.getInstance().performRpc(req, (res, err) -> r[0] = err != null ? err : res);
        esperar(() -> r[0] != null);
        return r[0];
    }

    /** In the backend's place, on its port: a server that answers 500 to every call and notes each path called. */
    public static HttpServer servidorEnFallo(List<String> rutas) throws IOException {
        HttpServer falla = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        falla.createContext("/", ex -> {
            rutas.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        falla.start();
        return falla;
    }

    /** The texts shown under a view, in order. */
    public static ArrayList<String> textos(View view) {
        ArrayList<String> lista = new ArrayList<>();
        if (view instanceof TextView) {
            lista.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lista.addAll(textos(((ViewGroup) view).getChildAt(i)));
            }
        }
        return lista;
    }
}
