/*
 * Keeps a local content-provider table of requests in step with a remote RPC service, and reports
 * the device's GPS position while the user allows it. init starts a repeating Handler task that,
 * while the client is activated, calls actualizar and actualizarPosicion every conf_main_timer
 * seconds. actualizar pulls received requests from the last loaded id onward, inserts only unseen
 * ones and raises a system notification; actualizarPropias replaces the user's own rows with the
 * server's list. Timestamps, the last loaded id and flags are kept in shared preferences, while
 * static booleans guarded by lock objects keep each kind of fetch to one in flight. init must run
 * first, since it is what assigns preferencias and the handler.
 */
package com.dalvaro.categorias;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.normetix.R;
import com.normetix.db.DBProvider;
import com.normetix.messenger.ApplicationLoader;
import com.normetix.utils.Log;
import com.google.android.gms.maps.model.LatLng;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.messenger.VoRequest;
import com.dalvaro.messenger.DalvaRoRequests;

import java.util.ArrayList;

import org.telegram.android.AndroidUtilities;
import org.telegram.android.NotificationCenter;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.TLRPC;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

/**
 * Each instance is one request row; the static members do the syncing, storage and location
 * reporting.
 */
public class VoPeticion {
    private static final String THIS_FILE = "VoPeticion";
    /**
     * Assigned only in init, so every static method that reads it depends on init having run.
     */
    static SharedPreferences preferencias;
    private static Boolean debug_log = false;
    /**
     * Minimum seconds between received-request fetches; actualizar multiplies it by 1000 and
     * compares it with ultima_act_pet.
     */
    public static int conf_tiempo_act_pet=30;
    /**
     * Minimum seconds between own-request fetches, applied the same way against ultima_act_prop.
     */
    public static int conf_tiempo_act_prop=15;
    public static int conf_tiempo_verif_pet=15;
    /**
     * Seconds between runs of updateData, converted to milliseconds when reposting.
     */
    public static int conf_main_timer=10;
    /**
     * Minimum time in seconds between GPS fixes, read only when the listener is registered.
     */
    public static int conf_gps_interval=30;

    public static final Uri PET_URI = Uri.parse("content://com.normetix.db/peticiones");
    public static final Uri PET_ID_URI_BASE = Uri.parse("content://com.normetix.db/peticiones/");
    private static final Object actualizando_pet_sync = new Object();
    /**
     * Set true under actualizando_pet_sync when a received-request fetch starts and cleared in its
     * reply, so a timer tick or forced call cannot start a second fetch meanwhile.
     */
    private static Boolean actualizando_pet = false;
    /**
     * Raised by ConfiguracionActualizada so a reply already in flight is dropped rather than
     * stored; a new fetch lowers it again.
     */
    private static Boolean actualizando_pet_stop = false;
    private static final Object actualizando_prop_sync = new Object();
    /**
     * Same one-in-flight guard for own-request fetches, under actualizando_prop_sync.
     */
    private static Boolean actualizando_prop = false;
    public static class Categoria{
        public int cat_id;
        public String nombre;
    }

    /**
     * Created once in init; a non-null value is what makes init run only once.
     */
    private static Handler handler;
    private static LocationManager locationManager;
    private static LocationListener locationListener;
    /**
     * True while locationListener is registered, so registration and removal each happen once per
     * change of the permission flag.
     */
    private static Boolean actPosAct;

    /**
     * Rewinding ultimo_id_cargado and ultima_act_pet to 0 makes the next actualizar tick fetch at
     * once and from the first id, because 0 is always older than now minus the interval.
     */
    public static void ConfiguracionActualizada() {
        try  {
            preferencias.edit().putInt("ultimo_id_cargado", 0).apply();
            preferencias.edit().putLong("ultima_act_pet", 0).apply();
        } catch (Exception e) {
            FileLog.e("tmessages", e);
        }

        // Any reply to a fetch begun before the reset would still carry results from before it, so
        // it is marked to be discarded.
        actualizando_pet_stop = true;
        actualizarPosicion();
    }

    /**
     * Main loop body; it reposts itself at the end whether or not the client is activated, so the
     * loop keeps running until the process ends.
     */
    private static Runnable updateData = new Runnable() {
        public void run() {
            if(UserConfig.isClientActivated()) {
                actualizar();
                actualizarPosicion();
            }
            handler.postDelayed(updateData, conf_main_timer*1000);
        }
    };

    /**
     * The no-argument Handler binds to the calling thread's Looper, so init must be called from a
     * thread that has one; the first tick runs after one second.
     */
    public static void init() {
        if(handler==null) {
            preferencias = ApplicationLoader.applicationContext.getSharedPreferences("peticiones_config", Context.MODE_PRIVATE);
            handler = new Handler();
            handler.postDelayed(updateData, 1000);
        }
    }

    /**
     * Clearing every preference also drops ultimo_id_cargado, the timestamps and
     * puede_act_posicion; pediendte_act_prop then reads as its default true, so own requests are
     * fetched again on the next tick.
     */
    public static void Restablecer() {
        VoPeticion.preferencias.edit().clear().apply();
        VoPeticion.EliminarTodas();
    }

    /**
     * Marks own requests as pending so actualizarPropias fetches them once its interval has
     * passed.
     */
    public static void Inicio() {
        try  {
            VoPeticion.preferencias.edit().putBoolean("pediendte_act_prop", true).apply();
        } catch (Exception e) {
            FileLog.e("tmessages", e);
        }
    }

    /**
     * Only stores the flag; the listener is registered or removed on the next actualizarPosicion
     * call, either the next timer tick or ConfiguracionActualizada.
     */
    public static void setPuedeActualizarPos(Boolean puede) {
        try  {
            VoPeticion.preferencias.edit().putBoolean("puede_act_posicion",puede).apply();
        } catch (Exception e) {
            FileLog.e("tmessages", e);
        }
    }

    /**
     * Creates the LocationManager and listener lazily on the first call, then reconciles
     * registration with puede_act_posicion. With the flag true and actPosAct false it registers;
     * on later ticks with the flag still true it does nothing; once the flag is false it removes
     * the listener.
     */
    public static void actualizarPosicion() {
        Boolean puedeActualizar = VoPeticion.preferencias.getBoolean("puede_act_posicion",false);
        if(VoPeticion.locationManager==null) {
            VoPeticion.actPosAct=false;
            VoPeticion.locationManager = (LocationManager) ApplicationLoader.applicationContext.getSystemService(Context.LOCATION_SERVICE);
            VoPeticion.locationListener = new LocationListener() {
                // Each fix is sent to the server with the user id and coordinates; the reply
                // handler does nothing with the result.
                public void onLocationChanged(Location location) {
                    VoRPC.Vo_set_PetConf_Pos req = new VoRPC.Vo_set_PetConf_Pos();
                    req.user_id = UserConfig.getClientUserId();
                    req.ubicacion = new LatLng(location.getLatitude(), location.getLongitude());
                    DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
                        @Override
                        public void run(final VoObject response, final VoRPC.Vo_error error) {
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    });
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };
        }

        if(puedeActualizar) {
            if(!VoPeticion.actPosAct) {
                // A minimum distance of 0 means updates are limited by time alone, 30 s with the
                // default interval; a later change to conf_gps_interval has no effect until the
                // listener is removed and registered again.
                VoPeticion.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,VoPeticion.conf_gps_interval*1000, 0, VoPeticion.locationListener);
            }
            VoPeticion.actPosAct=true;
        } else {
            if(VoPeticion.actPosAct) {
                VoPeticion.locationManager.removeUpdates(VoPeticion.locationListener);
            }
            VoPeticion.actPosAct=false;
        }
    }

    public int pet_id=0;
    public long fecha;
    /**
     * Stored as 1 or 0 by getContentValues and set to 0 by MarcarInactiva.
     */
    public Boolean activa = false;
    public Boolean mostrar_ubicacion;
    public Boolean solo_cercanos;
    public String titulo="";
    public String mensaje ="";
    public int cat_id=0;
    public String cat_nom ="";
    public TLRPC.User usuario;
    /**
     * Null when the request has no location; stored as 0,0 in that case.
     */
    public LatLng ubicacion;
    /**
     * Set to 1 by MarcarLeido; getContentValues unboxes it, so it must be non-null before a row is
     * inserted.
     */
    public Boolean abierto;
    public String codigo_pais;

    /**
     * With propias true, returns rows whose phone equals the current user's phone, otherwise all
     * other rows, newest fecha first. A failure part-way through reading is logged and the rows
     * read so far are returned.
     */
    public static ArrayList<VoPeticion> getPeticiones(boolean propias) {
        ArrayList<VoPeticion> lista = new ArrayList<VoPeticion>();
        Context context = ApplicationLoader.applicationContext;
        ContentResolver contentResolver = context.getContentResolver();

        // Own requests are those sent from the current user's phone
        Cursor c = contentResolver.query(PET_URI, DBProvider.PET_FULL_PROJECTION,
                propias ? "phone=?" : "phone!=?" ,
                new String[] {UserConfig.getCurrentUser().phone}, "fecha DESC");

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        VoPeticion vp = new VoPeticion();
                        vp.pet_id = c.getInt(c.getColumnIndex("pet_id"));
                        vp.fecha = c.getLong(c.getColumnIndex("fecha"));
                        vp.activa = c.getInt(c.getColumnIndex("activa"))==1;
                        vp.titulo = c.getString(c.getColumnIndex("cat_nom"));
                        vp.mensaje = c.getString(c.getColumnIndex("msg"));
                        vp.cat_id = c.getInt(c.getColumnIndex("cat_id"));
                        vp.cat_nom = c.getString(c.getColumnIndex("cat_nom"));
                        vp.usuario = new TLRPC.User();
                        vp.usuario.phone = c.getString(c.getColumnIndex("phone"));
                        // A stored latitude of 0 is read as no location, matching the 0 that
                        // getContentValues writes when ubicacion is null.
                        if(c.getDouble(c.getColumnIndex("lat"))!=0) {
                            vp.ubicacion = new LatLng(c.getDouble(c.getColumnIndex("lat")), c.getDouble(c.getColumnIndex("lng")));
                        }
                        vp.abierto = c.getInt(c.getColumnIndex("abierto"))==1;
                        lista.add(vp);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                Log.e(THIS_FILE, "Error on looping over vo ads list", e);
            } finally {
                // The cursor is closed on both the normal and the failing path.
                c.close();
            }
        }

        return lista;
    }

    /**
     * Inserts the row without looking for an existing pet_id; actualizar skips already stored ids
     * before calling this.
     */
    public static void InsertarPeticion(VoPeticion vp) {
        ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();
        cr.insert(PET_URI, vp.getContentValues());
    }

    /**
     * Updates rows matching pet_id; an unknown id changes nothing.
     */
    public static void MarcarLeido(int pet_id) {
        ContentValues values = new ContentValues();
        values.put("abierto", 1);
        ApplicationLoader.applicationContext.getContentResolver().update(PET_URI, values, "pet_id=?", new String[]{Integer.toString(pet_id)});
    }

    public static void MarcarInactiva(int pet_id) {
        ContentValues values = new ContentValues();
        values.put("activa", 0);
        ApplicationLoader.applicationContext.getContentResolver().update(PET_URI, values, "pet_id=?", new String[]{Integer.toString(pet_id)});
    }

    public static void EliminarTodas() {
        ApplicationLoader.applicationContext.getContentResolver().delete(PET_URI, null, null);
    }

    /**
     * Received and sent rows are told apart by the same phone comparison that getPeticiones uses.
     */
    public static void EliminarRecibidas() {
        ApplicationLoader.applicationContext.getContentResolver().delete(PET_URI, "phone!=?", new String[] {UserConfig.getCurrentUser().phone});
    }

    public static void EliminarEnviadas() {
        ApplicationLoader.applicationContext.getContentResolver().delete(PET_URI, "phone=?", new String[] {UserConfig.getCurrentUser().phone});
    }

    public static void EliminarPeticion(int pet_id) {
        ApplicationLoader.applicationContext.getContentResolver().delete(PET_URI, "pet_id=?", new String[] {Integer.toString(pet_id)});
    }

    /**
     * Maps fields to table columns; it dereferences usuario and unboxes activa and abierto, so all
     * three must be set.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("pet_id", pet_id);
        cv.put("fecha",fecha);
        cv.put("activa", activa?1:0);
        cv.put("msg", mensaje);
        cv.put("cat_id",cat_id);
        cv.put("cat_nom", cat_nom);
        cv.put("phone",usuario.phone);
        cv.put("lat", ubicacion!=null?ubicacion.latitude:0);
        cv.put("lng", ubicacion!=null?ubicacion.longitude:0);
        cv.put("abierto", abierto?1:0);
        return cv;
    }

    /**
     * Called on every timer tick; each of the two checks is still gated by its own interval and
     * in-flight flag.
     */
    public static void actualizar() {
        actualizar(false);
        actualizarPropias(false);
    }

    /**
     * Fetches when ultima_act_pet is older than conf_tiempo_act_pet seconds, or when forced. With
     * a 30 s interval and a reply stored at T, a tick at T+20000 ms is skipped and one at T+40000
     * ms fetches. The timestamp is written when the reply arrives, so the interval counts from the
     * last reply.
     */
    public static void actualizar(Boolean forzar) {
        if(debug_log) FileLog.e("DALVARO_DBG", "[VoPeticion](actualizar) " + (forzar?": Forzar":""));
        try {
            long ultima_act_pet = preferencias.getLong("ultima_act_pet", 0);
            if (ultima_act_pet < System.currentTimeMillis() - (conf_tiempo_act_pet*1000) || forzar) {
                // Check and set happen under one lock so two callers cannot both start a fetch.
                synchronized (actualizando_pet_sync) {
                    if (actualizando_pet) return;
                    actualizando_pet = true;
                }
                actualizando_pet_stop = false;
                if (debug_log) FileLog.e("DALVARO_DBG", "[VoPeticion](actualizar) actualizando");
                VoRPC.Vo_check_Peticiones req = new VoRPC.Vo_check_Peticiones();
                req.user_id = UserConfig.getCurrentUser().id;
                req.desde_id = preferencias.getInt("ultimo_id_cargado", 0);
                // A stored -1 is sent as 0.
                if(req.desde_id==-1) req.desde_id=0;
                DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
                    @Override
                    public void run(final VoObject response, final VoRPC.Vo_error error) {
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // If ConfiguracionActualizada ran after this fetch started, the
                                // result and timestamp are dropped, but the in-flight flag is
                                // still cleared below.
                                if (!actualizando_pet_stop) {
                                    try {
                                        // Written before checking the error, so a failed fetch
                                        // also waits a full interval before the next try.
                                        preferencias.edit().putLong("ultima_act_pet", System.currentTimeMillis()).apply();
                                    } catch (Exception e) {
                                        FileLog.e("tmessages", e);
                                    }
                                    if (error == null) {
                                        VoRPC.Vo_checked_Peticiones res = (VoRPC.Vo_checked_Peticiones) response;
                                        if (res.list.size() > 0) {
                                            int ultimaIdVoPet = 0;
                                            int cantidadNuevos = 0;
                                            if (debug_log) {
                                                FileLog.e("DALVARO_DBG", "[VoPeticion](actualizarPetVo) Size: " + res.list.size());
                                            }
                                            // Already stored received rows, loaded once so each
                                            // reply item can be matched by pet_id.
                                            ArrayList<VoPeticion> anteriores =  getPeticiones(false);
                                            for (VoPeticion vp : res.list) {
                                                // Tracks the highest id in the reply, stored or not;
                                                // for reply ids 5, 9 and 7 it ends at 9, which
                                                // becomes desde_id on the next fetch.
                                                if (vp.pet_id > ultimaIdVoPet) {
                                                    ultimaIdVoPet = vp.pet_id;
                                                }
                                                for(VoPeticion vpa : anteriores) {
                                                    if(vpa.pet_id==vp.pet_id) {
                                                        // Only the loop variable is cleared, marking this
                                                        // item as already stored so it is neither counted
                                                        // nor inserted.
                                                        vp=null;
                                                        break;
                                                    }
                                                }
                                                if(vp!=null) {
                                                    if (debug_log)
                                                        FileLog.e("DALVARO_DBG", "[VoPeticion](actualizarPetVo) ID: " + vp.mensaje);
                                                    cantidadNuevos++;
                                                    InsertarPeticion(vp);
                                                }
                                            }
                                            // Left unchanged when no id in the reply is above 0.
                                            if(ultimaIdVoPet!=0) {
                                                try {
                                                    preferencias.edit().putInt("ultimo_id_cargado", ultimaIdVoPet).apply();
                                                } catch (Exception e) {
                                                    FileLog.e("tmessages", e);
                                                }
                                            }
                                            if(cantidadNuevos>0) {
                                                // Posted only when at least one row was inserted,
                                                // after all inserts are done.
                                                NotificationCenter.getInstance().postNotificationName(90001);

                                                //Notificacion
                                                Intent intent = new Intent(ApplicationLoader.applicationContext, LaunchActivity.class);
                                                intent.setAction("com.dalvaro.categorias.ABRIR_RECIBIDAS");
                                                PendingIntent contentIntent = PendingIntent.getActivity(ApplicationLoader.applicationContext,
                                                        0, intent, PendingIntent.FLAG_ONE_SHOT);
                                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ApplicationLoader.applicationContext);
                                                mBuilder.setContentTitle(ApplicationLoader.applicationContext.getString(R.string.Categorias_NotNuevaPet_Ttl));
                                                mBuilder.setSmallIcon(R.drawable.notification);
                                                mBuilder.setContentText(String.format("%d ", cantidadNuevos) + ApplicationLoader.applicationContext.getString(R.string.Categorias_NotNuevaPet_Msg));
                                                // The badge number is the full reply size while the
                                                // text uses the new count; a reply of 3 with 1 new
                                                // shows 1 in the text and 3 as the number.
                                                mBuilder.setNumber(res.list.size());
                                                mBuilder.setAutoCancel(true);
                                                mBuilder.setContentIntent(contentIntent);
                                                mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                                                mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION);
                                                mBuilder.setLights(0xff00ff00,1000,1000);
                                                mBuilder.setVibrate(new long[]{0,0});
                                                mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                                                NotificationManager mNotificationManager = (NotificationManager) ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                                // A fixed id of 0 means each new notification from
                                                // here replaces the previous one.
                                                mNotificationManager.notify(0, mBuilder.build());

                                            }
                                        }
                                    } else {
                                        if (debug_log) {
                                            FileLog.e("DALVARO_DBG", "[VoPeticion](actualizarPetVo) ErrorText: " + error.text);
                                        }
                                    }
                                }
                                // Reached on every reply path, including discarded and failed
                                // replies, so the next fetch can start.
                                synchronized (actualizando_pet_sync) {
                                    actualizando_pet = false;
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            if (debug_log) {
                FileLog.e("DALVARO_DBG", "[VoPeticion](actualizarPetVo) Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Fetches when ultima_act_prop is older than conf_tiempo_act_prop seconds and
     * pediendte_act_prop is true (true when the key is missing), or when forced. A success clears
     * the pending flag, so later ticks skip fetching until Inicio, Restablecer, an error or a
     * forced call.
     */
    public static void actualizarPropias(Boolean forzar) {
        if(debug_log) FileLog.e("DALVARO_DBG", "[VoPeticion](actualizarPropias) " + (forzar?": Forzar":""));
        try {
            long ultima_act_prop = preferencias.getLong("ultima_act_prop", 0);
            boolean pendiente_act_prop = preferencias.getBoolean("pediendte_act_prop",true);
            if ((ultima_act_prop < System.currentTimeMillis() - (conf_tiempo_act_prop*1000) && pendiente_act_prop) || forzar) {
                synchronized (actualizando_prop_sync) {
                    if(actualizando_prop) return;
                    actualizando_prop = true;
                }
                if (debug_log) {
                    FileLog.e("DALVARO_DBG", "[VoPeticion](actualizarPropias) actualizando");
                }
                VoRPC.Vo_check_misPeticiones req = new VoRPC.Vo_check_misPeticiones();
                req.user_id = UserConfig.getCurrentUser().id;
                DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
                    @Override
                    public void run(final VoObject response, final VoRPC.Vo_error error) {
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                try  {
                                    // Stored on every reply, so after an error the retry still
                                    // waits a full interval.
                                    preferencias.edit().putLong("ultima_act_prop", System.currentTimeMillis()).apply();
                                } catch (Exception e) {
                                    FileLog.e("tmessages", e);
                                }
                                if (error == null) {
                                    try  {
                                        // Cleared only after a reply without error.
                                        preferencias.edit().putBoolean("pediendte_act_prop", false).apply();
                                    } catch (Exception e) {
                                        FileLog.e("tmessages", e);
                                    }
                                    VoRPC.Vo_checked_misPeticiones res = (VoRPC.Vo_checked_misPeticiones) response;
                                    if (res.list.size() > 0) {
                                        if (debug_log) {
                                            FileLog.e("DALVARO_DBG", "[VoPeticion](actualizarPropias) Size: " + res.list.size());
                                        }
                                        // The sent rows are replaced wholesale by the reply, and
                                        // only when it is non-empty; an empty reply leaves the
                                        // previous sent rows in place.
                                        EliminarEnviadas();
                                        for (VoPeticion vp : res.list) {
                                            if (debug_log) {
                                                FileLog.e("DALVARO_DBG", "[VoPeticion](actualizarPropias) ID: " + vp.mensaje);
                                            }
                                            InsertarPeticion(vp);
                                        }
                                        // Posted once after every reply row has been inserted.
                                        NotificationCenter.getInstance().postNotificationName(90002);
                                    }
                                } else {
                                    try  {
                                        // Set back to pending so the next interval retries the
                                        // fetch.
                                        preferencias.edit().putBoolean("pediendte_act_prop", true).apply();
                                    } catch (Exception e) {
                                        FileLog.e("tmessages", e);
                                    }
                                    if (debug_log) {
                                        FileLog.e("DALVARO_DBG", "[VoPeticion](actualizarPropias) ErrorText: " + error.text);
                                    }
                                }
                                synchronized (actualizando_prop_sync) {
                                    // Cleared on both the success and error paths so the next
                                    // fetch can start.
                                    actualizando_prop = false;
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            if (debug_log) {
                FileLog.e("DALVARO_DBG", "[VoPeticion](actualizarPetVo) Exception: " + e.getMessage());
            }
        }
    }
}
