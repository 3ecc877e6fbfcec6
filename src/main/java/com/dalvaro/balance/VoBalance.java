/*
 * Uploads locally stored call records to a server one at a time to keep a displayed balance up to
 * date. After init, a Handler runnable fires every five seconds and, once the client is activated,
 * calls ActualizarBalances. That method reads pending rows through the content provider, sends
 * only the oldest in an RPC, and on success deletes the row, stores the returned balance and
 * broadcasts a refresh. It then calls itself again. A lock-guarded flag keeps at most one request
 * in flight between timer ticks and the chained calls.
 */
package com.dalvaro.balance;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.normetix.db.DBProvider;
import com.normetix.messenger.ApplicationLoader;
import com.normetix.ui.dialpad.BalanceTextIcon;
import com.normetix.utils.Log;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.messenger.VoRequest;
import com.dalvaro.messenger.DalvaRoRequests;

import java.util.ArrayList;
import java.util.Locale;

import org.telegram.android.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;

public class VoBalance {
    private static final String THIS_FILE = "VoBalance";

    /**
     * When true, each tick also dumps the pending rows to the log and RPC errors are logged.
     */
    private static Boolean debug_log = false;
    /**
     * Also serves as the init guard; the no-argument Handler binds to the calling thread's Looper,
     * so init must run on a thread that has one.
     */
    private static Handler handler;

    static SharedPreferences preferencias;

    /**
     * Guards actualizando_bal; the flag is set before a send and cleared only in the RPC callback
     * or when nothing is pending.
     */
    private static final Object actualizando_bal_sync = new Object();
    private static Boolean actualizando_bal = false;

    public static final Uri BAL_URI = Uri.parse("content://com.normetix.db/" + 
            BalManager.BAL_TABLE_NAME);
    /**
     * Differs from BAL_URI only by the trailing slash, ready for a row id to be appended.
     */
    public static final Uri BAL_ID_URI_BASE = Uri.parse("content://com.normetix.db/" + 
            BalManager.BAL_TABLE_NAME + "/");

    /**
     * Repeat calls do nothing once the handler exists; the first update runs one second after
     * init.
     */
    public static void init(){
        if(handler == null) {
            preferencias = ApplicationLoader.applicationContext.getSharedPreferences("balance_config",Context.MODE_PRIVATE);
            handler = new Handler();
            handler.postDelayed(updateData,1000);
        }
    }

    private static Runnable updateData = new Runnable(){
        public void run(){
            if(UserConfig.isClientActivated()) {
                ActualizarBalances();
                if(debug_log)
                    DebugAct();
            }
            // Reschedules unconditionally, so polling continues every five seconds whether or not
            // the client is activated or rows exist.
            handler.postDelayed(updateData, 5000);
        }
    };

    private static void DebugAct() {
        FileLog.e("DALVARO_DBG", " ------- Listado de llamadas ------");

        ArrayList<Llamada> lista = getLlamadas(false);
        for(Llamada llamada : lista) {
            FileLog.e("DALVARO_DBG",
                    String.format((Locale) null,"Llamad ID: %d, Numero: %s, Duracion: %d, Pais: %s",llamada.id,llamada.numero,llamada.duracion,llamada.pais));
        }

        FileLog.e("DALVARO_DBG", " ^^^^^^ Listado de llamadas ^^^^^^");
    }

    /**
     * Test-and-set under the lock: if a send is already pending, the call returns at once, so
     * overlapping ticks cannot send the same row twice.
     */
    private static void ActualizarBalances(){

        synchronized (actualizando_bal_sync) {
            if(actualizando_bal) {
                return;
            }
            actualizando_bal = true;
        }

        if(debug_log)
            FileLog.e("DALVARO_DBG", "[VoBalance](ActualizarBalances) Post Sync");

        // Rows with an empty pais value are the ones still waiting to be sent.
        final ArrayList<Llamada> lista = getLlamadas(false);
        if(lista.size() > 0) {
            if(debug_log)
                FileLog.e("DALVARO_DBG", "[VoBalance](ActualizarBalances) Total para actualizar: " + lista.size());
            // Only the lowest id is sent. For pending ids 4, 7 and 9, id 4 goes first, then 7 and
            // 9 through the chained calls.
            final Llamada llamada = lista.get(0);
            VoRPC.Vo_send_LlamadaBalance req = new VoRPC.Vo_send_LlamadaBalance();
            req.duracion = llamada.duracion;
            req.numero = llamada.numero;
            DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
                @Override
                public void run(final VoObject response, final VoRPC.Vo_error error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {

                            // The row is deleted only after the server accepts it. A failure keeps
                            // it for the next tick, five seconds later.
                            if(error == null) {
                                EliminarEntrada(llamada);
                                // Assumes a successful reply is always this response type.
                                VoRPC.Vo_sent_LlamadaBalance resp = (VoRPC.Vo_sent_LlamadaBalance)response;
                                BalanceTextIcon.ultimo_balance = resp.balance;
                                Intent intent = new Intent();
                                intent.setAction(BalanceTextIcon.RECOLOCAR_BALANCE);
                                ApplicationLoader.applicationContext.sendBroadcast(intent);
                            } else if(debug_log) {
                                FileLog.e("DALVARO_DBG", "[VoBalance](ActualizarBalances) ErrorText: " + error.text);
                            }

                            // Must be cleared before the recursive call below, or that call would
                            // see the flag still set and return immediately.
                            synchronized (actualizando_bal_sync) {
                                actualizando_bal = false;
                            }

                            // Keep sending pending calls one by one until none are left
                            if(error == null)
                                ActualizarBalances();
                        }
                    });
                }
            });
        }
        else {
            // With nothing to send, the flag is released so the next tick can check again.
            synchronized (actualizando_bal_sync) {
                actualizando_bal = false;
            }
        }
    }


    /**
     * One call row as read from and written to the balance table.
     */
    public static class Llamada {
        public int id;
        public String numero;
        public int duracion;
        public String pais;

        /**
         * Includes id, so an insert carries the caller's id rather than leaving it unset.
         */
        public ContentValues getContentValues() {
            ContentValues cv = new ContentValues();

            cv.put(BalManager.FIELD_ID,id);
            cv.put(BalManager.NUMERO,numero);
            cv.put(BalManager.DURACION,duracion);
            cv.put(BalManager.PAIS,pais);
            return cv;
        }
    }

    /**
     * With conPais false, returns rows whose pais equals the empty argument; with true, rows whose
     * pais differs from it. In SQL a NULL pais matches neither. Results come in ascending id
     * order; a null cursor yields an empty list.
     */
    public static ArrayList<Llamada> getLlamadas(boolean conPais) {
        ArrayList<Llamada> lista = new ArrayList<Llamada>();

        Cursor c = ApplicationLoader.applicationContext.getContentResolver().query(
                BAL_URI,
                DBProvider.BAL_FULL_PROJECTION,
                conPais ? BalManager.PAIS + "!=?" : BalManager.PAIS + "=?",
                new String[] {
                        ""
                },
                BalManager.FIELD_ID + " ASC"
        );
        if(c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        Llamada ld = new Llamada();
                        // getColumnIndex returns -1 for a missing column, so the projection must
                        // contain all four fields.
                        ld.id = c.getInt(c.getColumnIndex(BalManager.FIELD_ID));
                        ld.numero = c.getString(c.getColumnIndex(BalManager.NUMERO));
                        ld.duracion = c.getInt(c.getColumnIndex(BalManager.DURACION));
                        ld.pais = c.getString(c.getColumnIndex(BalManager.PAIS));

                        lista.add(ld);

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                Log.e(THIS_FILE, "Error on looping over vo ads list", e);
            }finally {
                c.close();
            }
        }

        return lista;
    }

    public static void InsertarLlamada(Llamada ld) {
        ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();
        cr.insert(VoBalance.BAL_URI,
                ld.getContentValues());
    }


    /**
     * Matches by id alone, so only the row with that exact id is removed.
     */
    public static void EliminarEntrada(Llamada llamada) {
        ApplicationLoader.applicationContext.getContentResolver().delete(BAL_URI,
                BalManager.FIELD_ID + "=?",
                new String[]{
                        Integer.toString(llamada.id)
                }
        );
    }
}
