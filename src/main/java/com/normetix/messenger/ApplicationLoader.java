/*
 * At process start, stores the application Context in a static field, then runs three init hooks
 * in fixed order.
 */
package com.normetix.messenger;

import android.app.Application;
import android.content.Context;

import com.dalvaro.balance.VoBalance;
import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.sip.DalvaRoSetSipUser;

public class ApplicationLoader extends Application {

    /**
     * volatile so other threads reading it see this write; it is set before the init calls, so
     * anything they run sees it.
     */
    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        VoPeticion.init();
        VoBalance.init();
        DalvaRoSetSipUser.init();
    }
}
