package com.dalvaro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvaro.categorias.VoPeticion;
import com.normetix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ConfigurarTest extends BasePeticiones {

    @Test
    public void configurarConPuntoFijo() {
        iniciar();
        altaLuis();
        pedir(1002, 1, "Fuga de agua", null, null, false);
        pedir(1002, 4, "Taxi cerca", 18.47, -69.93, true);
        VoPeticion.InsertarPeticion(PeticionesTest.recibida(99, 1000, false));
        lista().performItemClick(null, 0, 0);
        boton(2);
        esperar(() -> ((Spinner) ver(R.id.categorias)).getCount() == 5);
        assertEquals(View.GONE, ver(R.id.llActUbic).getVisibility());

        ((Spinner) ver(R.id.categorias)).setSelection(4);
        ver(R.id.localidad_ckb).performClick();
        assertEquals(s(R.string.Categorias_Conf_txtMostrarAct), ((TextView) ver(R.id.txtUbicInfo)).getText().toString());
        ver(R.id.rbtMostrarFija).performClick();
        boton(1);
        assertEquals(s(R.string.Categorias_Conf_NoLoc), ShadowToast.getTextOfLatestToast());
        ver(R.id.btnMostrarFija).performClick();
        assertTrue(arriba() instanceof SelectUbicActivity);
        todas(capa(), EditText.class).get(0).setText("18.48");
        todas(capa(), EditText.class).get(1).setText("-69.94");
        boton(1);
        assertEquals("18.48 , -69.94", ((TextView) ver(R.id.txtUbicInfo)).getText().toString());
        ver(R.id.limpiar_ckb).performClick();
        boton(1);
        esperar(() -> arriba() instanceof PeticionesActivity);
        esperar(() -> VoPeticion.getPeticiones(false).size() == 1);
        assertEquals("Taxi cerca", VoPeticion.getPeticiones(false).get(0).mensaje);

        boton(2);
        esperar(() -> ((Spinner) ver(R.id.categorias)).getSelectedItemPosition() == 4);
        assertTrue(((CheckBox) ver(R.id.localidad_ckb)).isChecked());
        assertTrue(((RadioButton) ver(R.id.rbtMostrarFija)).isChecked());
        assertEquals("18.48 , -69.94", ((TextView) ver(R.id.txtUbicInfo)).getText().toString());
    }
}
