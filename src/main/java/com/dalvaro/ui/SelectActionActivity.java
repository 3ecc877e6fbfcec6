package com.dalvaro.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.normetix.R;
import com.normetix.api.ISipService;
import com.normetix.messenger.ApplicationLoader;
import com.normetix.utils.Log;
import com.dalvaro.messenger.DalvaRoRequests;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.messenger.VoRequest;
import com.dalvaro.sip.DalvaRoSipGeneric;
import com.dalvaro.sip.VoContact;
import com.dalvaro.ui.Adapters.SelectActionAdapter;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.messenger.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.SectionsListView;

public class SelectActionActivity extends BaseFragment {

    private static final String THIS_FILE = "SelectActionActivity";
    private ISipService service;
    private SelectActionAdapter listViewAdapter;
    private TLRPC.User user;

    public SelectActionActivity(TLRPC.User usuario) {
        super();
        user = usuario;
    }

    @Override
    public void onFragmentDestroy() {
        try {
            getParentActivity().unbindService(connection);
        } catch (Exception e) {
            Log.w(THIS_FILE, "Unable to un bind", e);
        }
        super.onFragmentDestroy();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if (fragmentView == null) {
            Intent serviceIntent = new Intent("com.normetix.service.SipService");
            serviceIntent.setPackage(getParentActivity().getPackageName());
            getParentActivity().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(true);
            actionBar.setTitle(LocaleController.getString("Pantalla_Acciones", R.string.Pantalla_Acciones));
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });

            listViewAdapter = new SelectActionAdapter(getParentActivity(), user);
            SectionsListView listView = new SectionsListView(getParentActivity());
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setAdapter(listViewAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    int section = listViewAdapter.getSectionForPosition(i);
                    int row = listViewAdapter.getPositionInSectionForPosition(i);
                    if (row < 0 || section < 0)
                        return;
                    Bundle acc = (Bundle) listViewAdapter.getItem(section, row);
                    String number = PhoneFormat.stripExceptNumbers(user.phone);
                    switch (acc.getString("accion")) {
                        case "normal": {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + number));
                            getParentActivity().startActivity(callIntent);
                            break;
                        }
                        case "out":
                            PeticionActionActivity.placeCall(getParentActivity(), service, number, 2);
                            break;
                        case "call":
                            PeticionActionActivity.placeCall(getParentActivity(), service, number, 1);
                            break;
                        case "msg":
                            acc.putInt("user_id", user.id);
                            presentFragment(new ChatActivity(acc), true);
                            break;
                        case "inv": {
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
                            smsIntent.putExtra("sms_body", LocaleController.getString("Invitacion_Sms", R.string.Invitacion_Sms));
                            getParentActivity().startActivity(smsIntent);
                            break;
                        }
                    }
                }
            });
            fragmentView = listView;
            comprobarUsuario();
        } else {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        return fragmentView;
    }

    // Pregunta al backend si el numero es de un usuario registrado
    private void comprobarUsuario() {
        listViewAdapter.IconLoad(true);
        final String phone = PhoneFormat.stripExceptNumbers(user.phone);
        VoRPC.Vo_check_User req = new VoRPC.Vo_check_User();
        req.phone = phone;
        DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
            @Override
            public void run(final VoObject response, final VoRPC.Vo_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            VoRPC.Vo_checked_User res = (VoRPC.Vo_checked_User) response;
                            if (DalvaRoSipGeneric.PhoneIsTlUser(phone) == null)
                                ApplicationLoader.applicationContext.getContentResolver().insert(VoContact.CONTACTS_URI, new VoContact(res.id, phone).getContentValues());
                            listViewAdapter.SetVoUser(true, false);
                        } else {
                            listViewAdapter.SetVoUser(false, false);
                        }
                        listViewAdapter.IconLoad(false);
                    }
                });
            }
        });
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ISipService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };
}
