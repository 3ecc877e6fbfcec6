/*
 * Checks VoAds in a started app: throttled refresh, replacement of the ads table with removal of
 * image files that match no ad, the image file naming rule, and per-type rotation among ads that
 * have an image. Setup requires three ads with images from the initial load and opens the
 * "ads_config" preferences, whose keys the tests rewrite to steer VoAds.
 */
package com.dalvaro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.normetix.PruebaBase;
import com.normetix.messenger.ApplicationLoader;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class VoAdsTest extends PruebaBase {
    SharedPreferences prefs;

    @Before
    public void anunciosDelInicio() {
        iniciarApp();
        esperar(() -> VoAds.getAdsWithImage(0).size() == 3);
        prefs = ApplicationLoader.applicationContext.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
    }

    /**
     * Returns the ads_id values in list order.
     */
    static List<Integer> ids(List<VoAds> ads) {
        List<Integer> ids = new ArrayList<>();
        for (VoAds va : ads) ids.add(va.ads_id);
        return ids;
    }

    static File archivo(String nombre) {
        return new File(VoAds.getImagePath(), nombre);
    }

    @Test
    public void laTablaSeReemplazaCadaCincoMinutosYSeBorranLasImagenesViejas() throws Exception {
        // A row the backend does not serve, plus three empty image files: one for it, one matching
        // no ad, and one for ad 2.
        VoAds viejo = new VoAds(11, 1, 1, "http://127.0.0.1:18080/img/anuncio1.png", "https://www.example.com/viejo");
        ApplicationLoader.applicationContext.getContentResolver().insert(VoAds.ADS_URI, viejo.getContentValues());
        new FileOutputStream(archivo("11_anuncio1_png.jpg")).close();
        new FileOutputStream(archivo("9_x_png.jpg")).close();
        new FileOutputStream(archivo("2_anuncio2_png.jpg")).close();

        // Setup's load just ran, so this call is inside the five-minute window and must leave the
        // table alone; after a fixed half-second pause, ad 11 is still listed.
        VoAds.actualizarAdsVo();
        long fin = System.currentTimeMillis() + 500;
        esperar(() -> System.currentTimeMillis() > fin);
        assertEquals(List.of(1, 2, 3, 11), ids(VoAds.getAds(0)));

        // Setting the last reload six minutes back, past five minutes, lets the next call reload.
        // The table then holds exactly ads 1 to 3, the files for 9 and 11 are deleted, and ad 2's
        // empty file is replaced by a non-empty one.
        prefs.edit().putLong("lastReloadVoAdsTime", System.currentTimeMillis() - 6 * 60 * 1000).apply();
        VoAds.actualizarAdsVo();
        esperar(() -> VoAds.getAds(0).size() == 3 && archivo("2_anuncio2_png.jpg").length() > 0);
        assertEquals(List.of(1, 2, 3), ids(VoAds.getAds(0)));
        assertFalse(archivo("9_x_png.jpg").exists());
        assertFalse(archivo("11_anuncio1_png.jpg").exists());
        // The name is the id, an underscore and the last URL path segment with dots turned to
        // underscores, plus ".jpg": banner.v2.png becomes 7_banner_v2_png.jpg.
        assertEquals("7_banner_v2_png.jpg", VoAds.getFileName(new VoAds(7, 1, 1, "http://h/img/banner.v2.png", "")));
    }

    @Test
    public void laRotacionPorTipoVuelveAlPrincipio() {
        // Type 1 yields ads 1 and 2, and with the stored position at 1 the calls return 1, 2 and
        // then 1 again. Type 2 has only ad 3, which repeats, and type 9 has none, giving null.
        prefs.edit().putInt("ultimoAdsTipo1", 1).apply();
        assertEquals(1, VoAds.getAdWithImage(1).ads_id);
        assertEquals(2, VoAds.getAdWithImage(1).ads_id);
        assertEquals(1, VoAds.getAdWithImage(1).ads_id);
        assertEquals(3, VoAds.getAdWithImage(2).ads_id);
        assertEquals(3, VoAds.getAdWithImage(2).ads_id);
        assertNull(VoAds.getAdWithImage(9));

        // An out-of-range stored position of 5 still yields an ad of that type.
        prefs.edit().putInt("ultimoAdsTipo1", 5).apply();
        assertTrue(ids(VoAds.getAdsWithImage(1)).contains(VoAds.getAdWithImage(1).ads_id));
        // Once ad 2's image is deleted, only ad 1 has an image, so each call returns 1.
        assertTrue(archivo("2_anuncio2_png.jpg").delete());
        assertEquals(1, VoAds.getAdWithImage(1).ads_id);
        assertEquals(1, VoAds.getAdWithImage(1).ads_id);
    }
}
