package com.normetix;

import android.provider.ContactsContract;

import com.dalvaro.sip.DalvaRoSipGeneric;

import org.junit.Test;
import org.telegram.ui.LaunchActivity;

/**
 * The README's start: the host's part (backend stand-in, a signed-in messenger user, the SIP engine and phone book
 * stand-ins), then the app; prints the home screen, then the company contacts the start wrote into the phone book.
 */
public class EjemploInicio extends PruebaBase {
    @Test
    public void iniciar() {
        usuario(1001, "Ana", "Pérez", "18095550001");
        iniciarSip();
        iniciarAgenda();
        LaunchActivity activity = iniciarApp();
        esperar(() -> DalvaRoSipGeneric.getAccountReady(1) != null);
        System.out.println("Pantalla de inicio: " + textos(activity.getWindow().getDecorView()));
        String nombre = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
        esperar(() -> agenda(nombre).size() == 2);
        System.out.println("Agenda: " + agenda(nombre));
    }
}
