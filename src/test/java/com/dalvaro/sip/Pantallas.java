/*
 * Shared helpers for the SIP tests, built on PruebaBase's static helpers. arrancar starts the app
 * and waits until the aux account and company numbers are in. The view helpers find views by class
 * depth first, render adapter rows to read their texts, and tap the first row that matches.
 * llamada writes call-log rows and campo reads private fields by reflection. abrirHistorial and
 * elegir return the SectionsListView found after their tap, so they depend on the screen the tap
 * leads to.
 */
package com.dalvaro.sip;

import static com.normetix.PruebaBase.*;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.CallLog.Calls;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.normetix.api.SipManager;
import com.normetix.messenger.ApplicationLoader;

import org.telegram.ui.Cells.LoadingCell;
import org.telegram.ui.Components.SectionsListView;
import org.telegram.ui.LaunchActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the SIP part's tests. */
public class Pantallas {
    /** The start, with the phone book (and the SIP engine), until the aux account and company numbers are in. */
    public static LaunchActivity arrancar(boolean conSip) {
        iniciarAgenda();
        if (conSip) {
            iniciarSip();
        }
        LaunchActivity a = iniciarApp();
        // Without SIP only the stored aux account and the company number in the phone book are
        // awaited, not a ready account 2.
        esperar(() -> DalvaRoSetSipUser.Exist_AuxAccount() && DalvaRoSipGeneric.PhoneInPhoneBook("18095550200") != null
                && (!conSip || DalvaRoSipGeneric.getAccountReady(2) != null));
        return a;
    }

    public static <T extends View> T buscar(Activity a, Class<T> clase) {
        return buscar(a.getWindow().getDecorView(), clase);
    }

    /**
     * Depth first: if v itself matches, the loop never runs and v is returned. Otherwise the first
     * match in child order is returned, or null if none; views nested inside a match are not
     * searched.
     */
    private static <T extends View> T buscar(View v, Class<T> clase) {
        for (int i = 0; !clase.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = buscar(((ViewGroup) v).getChildAt(i), clase);
            if (t != null) {
                return t;
            }
        }
        return clase.isInstance(v) ? clase.cast(v) : null;
    }

    /** A field of an object (or, given a class, a static one). */
    public static Object campo(Object o, String nombre) {
        try {
            // Only fields declared on the exact class are found, so an inherited field throws
            // NoSuchFieldException, wrapped in a RuntimeException. A class argument reads a static
            // field with a null target.
            Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(nombre);
            f.setAccessible(true);
            return f.get(o instanceof Class ? null : o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps "Historial de llamadas" on the home screen; returns the call history's list. */
    public static ListView abrirHistorial(Activity a) {
        // performItemClick with a null view just hands position 1 to the list's item click
        // listener.
        buscar(a, ListView.class).performItemClick(null, 1, 1);
        return buscar(a, SectionsListView.class);
    }

    /**
     * Each row is built fresh by getView with no recycled view, so rows need not be on screen;
     * each call builds new views.
     */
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
        vistas(lv).forEach(v -> filas.add(String.join("|", textos(v))));
        return filas;
    }

    /**
     * Matches the whole row text or its first part followed by "|", so "Llamar" does not match
     * "Llamar Out". Fails listing all rows when nothing matches.
     */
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

    public static boolean cargando(ListView lv) {
        return vistas(lv).stream().anyMatch(v -> v instanceof LoadingCell);
    }

    public static void llamada(String numero, int tipo, int haceSegundos) {
        ContentValues cv = new ContentValues();
        cv.put(Calls.NUMBER, numero);
        cv.put(Calls.TYPE, tipo);
        // The date is haceSegundos before now; 1000L keeps the product in long arithmetic.
        cv.put(Calls.DATE, System.currentTimeMillis() - haceSegundos * 1000L);
        ApplicationLoader.applicationContext.getContentResolver().insert(SipManager.CALLLOG_URI, cv);
    }

    /** On the call history screen, taps the call with this number; returns the action picker's list. */
    public static ListView elegir(Activity a, String numero) {
        ListView historial = buscar(a, SectionsListView.class);
        // Waits until the history has a row starting with this text before tapping, since rows
        // load after the screen opens.
        esperar(() -> filas(historial).stream().anyMatch(f -> f.startsWith(numero + "|")));
        tocar(historial, numero);
        return buscar(a, SectionsListView.class);
    }
}
