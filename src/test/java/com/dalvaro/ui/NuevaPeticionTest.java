package com.dalvaro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalvaro.categorias.VoPeticion;
import com.normetix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NuevaPeticionTest extends BasePeticiones {

    void enviar(String msg, int error) {
        ((EditText) ver(R.id.mensaje)).setText(msg);
        boton(1);
        assertEquals(s(error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nuevaPeticionConUbicacion() {
        iniciar();
        lista().performItemClick(null, 0, 0);
        ver(R.id.boton_nuevo).performClick();
        esperar(() -> ((Spinner) ver(R.id.categorias)).getCount() == 4);
        assertEquals("República Dominicana", ((Button) ver(R.id.btnPais)).getText().toString());
        ver(R.id.btnPais).performClick();
        lista().performItemClick(null, 0, 0);
        assertEquals("Argentina", ((Button) ver(R.id.btnPais)).getText().toString());
        ((Spinner) ver(R.id.categorias)).setSelection(2);

        enviar("hey", R.string.Categorias_NuevaPet_Error_NoMsg);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ver(R.id.cercanos_ckb).performClick();
        assertEquals(s(R.string.Categorias_NuevaPet_ActGPS), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        enviar("Se busca cerrajero", R.string.Categorias_NuevaPet_Error_NoLoc);

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ver(R.id.localidad_ckb).performClick();
        enviar("Se busca cerrajero", R.string.Categorias_NuevaPet_Error_NoLoc);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.6);
        fix.setLongitude(-58.38);
        shadowOf(lm).simulateLocation(fix);
        esperar(() -> s(R.string.Categorias_NuevaPet_LocCarg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, VoPeticion.getPeticiones(true).size());

        boton(1);
        esperar(() -> arriba() instanceof PeticionesActivity && lista().getCount() == 1);
        VoPeticion vp = VoPeticion.getPeticiones(true).get(0);
        assertEquals("Se busca cerrajero", vp.mensaje);
        assertEquals("Cerrajería", vp.cat_nom);
        assertEquals(-34.6, vp.ubicacion.latitude, 1e-6);
    }
}
