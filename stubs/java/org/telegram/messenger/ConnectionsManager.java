// Stand-in for the messenger server: answers contact import and full-user look-ups from the user list in usuarios.txt
// (id;access_hash;first_name;last_name;phone per line), on a background thread like a network answer.
package org.telegram.messenger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ConnectionsManager {
    private static final ConnectionsManager Instance = new ConnectionsManager();

    public static ConnectionsManager getInstance() {
        return Instance;
    }

    private ArrayList<TLRPC.User> usuarios() throws Exception {
        ArrayList<TLRPC.User> lista = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                ConnectionsManager.class.getResourceAsStream("usuarios.txt"), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] args = line.split(";");
                if (args.length < 5) {
                    continue;
                }
                TLRPC.User user = new TLRPC.User();
                user.id = Integer.parseInt(args[0]);
                user.access_hash = Long.parseLong(args[1]);
                user.first_name = args[2];
                user.last_name = args[3];
                user.phone = args[4];
                lista.add(user);
            }
        } finally {
            reader.close();
        }
        return lista;
    }

    private TLObject responder(TLObject req) throws Exception {
        if (req instanceof TLRPC.TL_contacts_importContacts) {
            TLRPC.TL_contacts_importedContacts res = new TLRPC.TL_contacts_importedContacts();
            for (TLRPC.TL_inputPhoneContact contact : ((TLRPC.TL_contacts_importContacts) req).contacts) {
                String phone = contact.phone.replaceAll("[^0-9]", "");
                for (TLRPC.User user : usuarios()) {
                    if (user.phone.equals(phone)) {
                        TLRPC.User importado = new TLRPC.User();
                        importado.id = user.id;
                        importado.access_hash = user.access_hash;
                        importado.phone = user.phone;
                        importado.first_name = contact.first_name;
                        importado.last_name = contact.last_name;
                        res.users.add(importado);
                    }
                }
            }
            return res;
        } else if (req instanceof TLRPC.TL_users_getFullUser) {
            TLRPC.TL_inputUserForeign id = ((TLRPC.TL_users_getFullUser) req).id;
            for (TLRPC.User user : usuarios()) {
                if (user.id == id.user_id && user.access_hash == id.access_hash) {
                    TLRPC.TL_userFull res = new TLRPC.TL_userFull();
                    res.user = user;
                    res.real_first_name = user.first_name;
                    res.real_last_name = user.last_name;
                    return res;
                }
            }
        }
        // Requests of any other type reach no server in this stub and end as error 400 "INTERNAL".
        return null;
    }

    /**
     * Always returns 0 in this stub, where the framework returns an id for the request.
     */
    public long performRpc(final TLObject req, final RPCRequest.RPCRequestDelegate completionBlock) {
        new Thread() {
            public void run() {
                TLObject response = null;
                try {
                    response = responder(req);
                } catch (Exception e) {
                    FileLog.e("ConnectionsManager", e);
                }
                if (response != null) {
                    completionBlock.run(response, null);
                } else {
                    TLRPC.TL_error error = new TLRPC.TL_error();
                    error.code = 400;
                    error.text = req instanceof TLRPC.TL_users_getFullUser ? "USER_ID_INVALID" : "INTERNAL";
                    completionBlock.run(null, error);
                }
            }
        }.start();
        return 0;
    }
}
