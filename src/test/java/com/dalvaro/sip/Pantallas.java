package com.dalvaro.sip;

import static com.normetix.PruebaBase.textos;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.normetix.PruebaBase;
import com.normetix.api.SipManager;
import com.normetix.messenger.ApplicationLoader;

import org.telegram.ui.Cells.LoadingCell;
import org.telegram.ui.Components.SectionsListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the tests of the SIP part read on screen, and the backend stand-in's data they look at. */
public class Pantallas {
    public static <T extends View> T buscar(View v, Class<T> clase) {
        if (clase.isInstance(v)) {
            return clase.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = buscar(((ViewGroup) v).getChildAt(i), clase);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** A field of an object (or, given a class, a static one). */
    public static Object campo(Object o, String nombre) throws Exception {
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(nombre);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    /** Taps "Historial de llamadas" on the home screen; returns the call history's list. */
    public static ListView abrirHistorial(Activity a) {
        buscar(a.getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        return buscar(a.getWindow().getDecorView(), SectionsListView.class);
    }

    /** The rows of a list as its adapter draws them. */
    public static List<View> vistas(ListView lv) {
        List<View> vistas = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            vistas.add(lv.getAdapter().getView(i, null, lv));
        }
        return vistas;
    }

    /** Each row's texts joined by "|". */
    public static List<String> filas(ListView lv) {
        List<String> filas = new ArrayList<>();
        for (View v : vistas(lv)) {
            filas.add(String.join("|", textos(v)));
        }
        return filas;
    }

    /** Taps the first row whose first text is this one. */
    public static void tocar(ListView lv, String texto) {
        List<String> filas = filas(lv);
        for (int i = 0; i < filas.size(); i++) {
            if (filas.get(i).equals(texto) || filas.get(i).startsWith(texto + "|")) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(texto + " no está en " + filas);
    }

    /** A call as the SIP engine logs it, some seconds ago. */
    public static void llamada(String numero, int tipo, int haceSegundos) {
        ContentValues cv = new ContentValues();
        cv.put(CallLog.Calls.NUMBER, numero);
        cv.put(CallLog.Calls.TYPE, tipo);
        cv.put(CallLog.Calls.DATE, System.currentTimeMillis() - haceSegundos * 1000L);
        cv.put(CallLog.Calls.DURATION, 60);
        ApplicationLoader.applicationContext.getContentResolver().insert(SipManager.CALLLOG_URI, cv);
    }

    /** On the call history screen, taps the call with this number; returns the action picker's list. */
    public static ListView elegir(Activity a, String numero) {
        ListView historial = buscar(a.getWindow().getDecorView(), SectionsListView.class);
        PruebaBase.esperar(() -> filas(historial).stream().anyMatch(f -> f.startsWith(numero + "|")));
        tocar(historial, numero);
        return buscar(a.getWindow().getDecorView(), SectionsListView.class);
    }

    public static boolean cargando(ListView lv) {
        return vistas(lv).stream().anyMatch(v -> v instanceof LoadingCell);
    }
}
