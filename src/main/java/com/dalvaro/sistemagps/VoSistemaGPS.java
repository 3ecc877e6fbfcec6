package com.dalvaro.sistemagps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.normetix.messenger.ApplicationLoader;
import com.google.android.gms.maps.model.LatLng;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.messenger.VoRequest;
import com.dalvaro.messenger.DalvaRoRequests;

import org.telegram.android.AndroidUtilities;
import org.telegram.messenger.FileLog;

/**
 * Sends the GPS position to the user's GPS-tracking account, when the user has one.
 */
public class VoSistemaGPS {
    public static int conf_gps_interval = 60;

    private static VoRPC.VoUser usuario;
    private static LocationManager locationManager;
    private static LocationListener locationListener;

    public static void SetUser(VoRPC.VoUser user) {
        Restablecer();
        if (user == null || user.sistgps_username == null || user.sistgps_username.isEmpty()) {
            return;
        }
        usuario = user;
        if (locationManager == null) {
            locationManager = (LocationManager) ApplicationLoader.applicationContext.getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    VoRPC.Vo_set_SistGPS_Pos req = new VoRPC.Vo_set_SistGPS_Pos();
                    req.ubicacion = new LatLng(location.getLatitude(), location.getLongitude());
                    DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
                        @Override
                        public void run(final VoObject response, final VoRPC.Vo_error error) {
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (error != null) {
                                        FileLog.e("DALVARO_DBG", "[VoSistemaGPS](onLocationChanged) ErrorText: " + error.text);
                                    }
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
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, conf_gps_interval * 1000, 0, locationListener);
        } catch (Exception e) {
            FileLog.e("tmessages", e);
        }
    }

    public static void Restablecer() {
        if (usuario != null && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        usuario = null;
    }
}
