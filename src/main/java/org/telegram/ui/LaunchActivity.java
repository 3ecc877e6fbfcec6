/*
 * Hosts every screen in one ActionBarLayout. On creation it starts the SIP service, shows
 * InicioActivity, opens the received-requests screen when the intent asks for it, signs the
 * messenger user into the backend and refreshes the ads. Sign-in is skipped when the messenger
 * client is not activated or an account with id 1 already exists. Otherwise it tries sign-in,
 * falls back to sign-up, and after either succeeds builds the SIP user on the UI thread. Back
 * presses, resume and pause go to the layout.
 */
package org.telegram.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.normetix.api.SipProfile;
import com.dalvaro.ads.VoAds;
import com.dalvaro.messenger.DalvaRoRequests;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.messenger.VoRequest;
import com.dalvaro.sip.DalvaRoSetSipUser;
import com.dalvaro.ui.InicioActivity;
import com.dalvaro.ui.PeticionesActivity;

import org.telegram.android.AndroidUtilities;
import org.telegram.messenger.TLRPC;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBarLayout;

public class LaunchActivity extends FragmentActivity {

    private ActionBarLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new ActionBarLayout(this);
        setContentView(layout);
        // setPackage limits this action-based intent to the app's own service.
        startService(new Intent("com.normetix.service.SipService").setPackage(getPackageName()));
        // Pushed first, so a screen opened by abrirIntent sits on top of it.
        layout.presentFragment(new InicioActivity(), false);
        abrirIntent(getIntent());
        iniciarSesion();
        VoAds.actualizarAdsVo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        abrirIntent(intent);
    }

    private void abrirIntent(Intent intent) {
        // Only this action does anything; a null or other intent is ignored. Each matching intent,
        // also through onNewIntent, pushes another PeticionesActivity.
        if (intent != null && "com.dalvaro.categorias.ABRIR_RECIBIDAS".equals(intent.getAction())) {
            Bundle args = new Bundle();
            args.putBoolean("abrir_recibidos", true);
            layout.presentFragment(new PeticionesActivity(args), false);
        }
    }

    // Con un usuario del mensajero y sin cuenta SIP 1, inicia sesion en el backend (o se registra)
    private void iniciarSesion() {
        if (!UserConfig.isClientActivated()) {
            return;
        }
        // A null cursor counts as no account, so sign-in goes ahead.
        Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] {"id"}, "id=?", new String[] {"1"}, null);
        if (c != null) {
            boolean existe = c.getCount() > 0;
            c.close();
            if (existe) {
                return;
            }
        }
        final TLRPC.User user = UserConfig.getCurrentUser();
        VoRPC.Vo_auth_signIn req = new VoRPC.Vo_auth_signIn();
        req.phone = user.phone;
        req.id = user.id;
        DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
            @Override
            public void run(final VoObject response, final VoRPC.Vo_error error) {
                if (error == null) {
                    sesionIniciada(response);
                    return;
                }
                // Any sign-in error leads to a sign-up built from the messenger user's names,
                // phone and id, with an empty email, genero 0 and no birthday.
                VoRPC.Vo_auth_signUp reg = new VoRPC.Vo_auth_signUp();
                reg.first_name = user.first_name;
                reg.last_name = user.last_name;
                reg.email = "";
                reg.genero = 0;
                reg.birthday = null;
                reg.phone = user.phone;
                reg.id = user.id;
                DalvaRoRequests.getInstance().performRpc(reg, new VoRequest.RPCRequestDelegate() {
                    @Override
                    public void run(final VoObject response, final VoRPC.Vo_error error) {
                        // A failed sign-up is dropped, and nothing here retries.
                        if (error == null) {
                            sesionIniciada(response);
                        }
                    }
                });
            }
        });
    }

    private void sesionIniciada(final VoObject response) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Replies from sign-in and sign-up are both cast to Vo_auth_signedIn, and the
                // messenger user is attached before DalvaRoSetSipUser is built; the instance is
                // not kept.
                VoRPC.Vo_auth_signedIn res = (VoRPC.Vo_auth_signedIn) response;
                res.user.tl_user = UserConfig.getCurrentUser();
                new DalvaRoSetSipUser(res.user);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes the top fragment; when the layout has nothing to close, default back handling
        // ends the activity.
        if (!layout.closeLastFragment()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the layout's fragments follow the activity lifecycle.
        layout.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        layout.onPause();
    }
}
