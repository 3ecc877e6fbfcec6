/*
 * Checks that a second company download keeps the phone book at two company names, four numbers
 * and two organization rows. It also checks that the backend's user check returns only the phones
 * that are registered.
 */
package com.dalvaro.contacto;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract.CommonDataKinds;

import com.dalvaro.messenger.VoRPC;
import com.normetix.PruebaBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class VoContactoTest extends PruebaBase {
    @Test
    public void losNumerosDeLaEmpresaEntranUnaSolaVezEnLaAgenda() {
        iniciarAgenda();
        iniciarApp();
        esperar(() -> agenda(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).size() == 2);
        VoContacto.descargar();
        // Waits a fixed second so a second download has time to add duplicate rows if it would;
        // the lists must stay unchanged.
        long fin = System.currentTimeMillis() + 1000;
        esperar(() -> System.currentTimeMillis() > fin);
        assertEquals(List.of("Soporte", "Ventas"), agenda(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
        assertEquals(List.of("18095550100", "18095550101", "18095550200", "18095550201"),
                agenda(CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
        assertEquals(List.of("Servicios SRL", "Servicios SRL"), agenda(CommonDataKinds.Organization.CONTENT_ITEM_TYPE));
    }

    @Test
    public void elBackendContestaLosNumerosRegistrados() {
        VoRPC.Vo_check_Users req = new VoRPC.Vo_check_Users();
        req.no_contacts_phone = new ArrayList<>(List.of("18095559999", "18095550001"));
        VoRPC.Vo_checked_Users res = (VoRPC.Vo_checked_Users) rpc(req);
        assertEquals(1, res.vo_users.size());
        assertEquals("18095550001", res.vo_users.get(0).phone);
    }
}
