package com.dalvaro.contacto;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.normetix.messenger.ApplicationLoader;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.messenger.VoRequest;
import com.dalvaro.messenger.DalvaRoRequests;

import java.util.ArrayList;

import org.telegram.android.AndroidUtilities;
import org.telegram.messenger.FileLog;

/**
 * A company number from the backend, written into the phone book by descargar().
 */
public class VoContacto {
    public String Nombre;
    public String Movil;
    public String Casa;
    public String Trabajo;
    public String Email;
    public String Compania;
    public String Titulo;

    public static void descargar() {
        DalvaRoRequests.getInstance().performRpc(new VoRPC.Vo_check_Numeros(), new VoRequest.RPCRequestDelegate() {
            @Override
            public void run(final VoObject response, final VoRPC.Vo_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            for (VoContacto vc : ((VoRPC.Vo_checked_Numeros) response).list) {
                                try {
                                    if (!vc.existe()) {
                                        vc.guardar();
                                    }
                                } catch (Exception e) {
                                    FileLog.e("tmessages", e);
                                }
                            }
                        } else {
                            FileLog.e("DALVARO_DBG", "[VoContacto](descargar) ErrorText: " + error.text);
                        }
                    }
                });
            }
        });
    }

    private boolean existe() {
        if (Movil == null || Movil.isEmpty()) {
            return false;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(Movil));
        Cursor c = ApplicationLoader.applicationContext.getContentResolver().query(uri,
                new String[] {ContactsContract.PhoneLookup._ID}, null, null, null);
        if (c == null) {
            return false;
        }
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    private void guardar() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        agregar(ops, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredName.DISPLAY_NAME, Nombre, null, 0);
        agregar(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, Movil, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
        agregar(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, Casa, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_HOME);
        agregar(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, Trabajo, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_WORK);
        agregar(ops, CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.DATA, Email, CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK);
        if (!vacio(Compania) || !vacio(Titulo)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Organization.COMPANY, Compania)
                    .withValue(CommonDataKinds.Organization.TITLE, Titulo)
                    .withValue(CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }
        ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();
        cr.applyBatch(ContactsContract.AUTHORITY, ops);
    }

    private static void agregar(ArrayList<ContentProviderOperation> ops, String mimeType, String campo, String valor, String campoTipo, int tipo) {
        if (vacio(valor)) {
            return;
        }
        ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(campo, valor);
        if (campoTipo != null) {
            b.withValue(campoTipo, tipo);
        }
        ops.add(b.build());
    }

    private static boolean vacio(String s) {
        return s == null || s.isEmpty();
    }
}
