package com.dalvaro.categorias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalvaro.messenger.VoRPC;
import com.dalvaro.ui.BasePeticiones;
import com.dalvaro.ui.PeticionesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.telegram.messenger.TLRPC;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;
import java.util.ArrayList;

public class SincronizacionTest extends BasePeticiones {

    @Test
    public void recibidasYPropiasDelBackend() {
        iniciar();
        System.out.println("AHORA " + System.currentTimeMillis());
        VoRPC.Vo_set_PetConf conf = new VoRPC.Vo_set_PetConf();
        conf.user_id = 1001;
        conf.cat_ids = new ArrayList<>();
        conf.codigo_pais = "DO";
        rpc(conf);
        altaLuis();
        pedir(1002, 1, "Fuga de agua", null, null, false);
        pedir(1002, 2, "Sin luz", null, null, false);
        pedir(1001, 4, "Taxi", null, null, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        esperar(() -> VoPeticion.getPeticiones(false).size() == 2 && VoPeticion.getPeticiones(true).size() == 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("2 peticiones nuevas recibidas", shadowOf(n).getContentText().toString());
        Intent abrir = shadowOf(n.contentIntent).getSavedIntent();
        LaunchActivity otra = Robolectric.buildActivity(LaunchActivity.class, abrir).setup().get();
        System.out.println(textos(otra.getWindow().getDecorView()));
    }
}
