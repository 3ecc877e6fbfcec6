/*
 * Shows one petition as a list of actions (map, phone or SIP call, chat) with a delete button, and
 * keeps the petition's active state current while open. createView binds the SIP service, builds
 * the action bar and list, and for an active petition loads its user: the current user directly,
 * otherwise through a contact import and then a full-user fetch. Both paths end in UsuarioCargado,
 * which marks the petition read and starts the verificarPeticion polling loop. The peticion
 * object, the service set by the connection, the handler and the destruido flag are shared by
 * these callbacks, and onFragmentDestroy stops polling and unbinds.
 */
package com.dalvaro.ui;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.normetix.R;
import com.normetix.api.ISipService;
import com.normetix.api.SipProfile;
import com.normetix.messenger.ApplicationLoader;
import com.normetix.utils.Log;
import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.messenger.VoRequest;
import com.dalvaro.messenger.DalvaRoRequests;
import com.dalvaro.sip.DalvaRoSetSipUser;
import com.dalvaro.sip.DalvaRoSipGeneric;
import com.dalvaro.ui.Adapters.PeticionActionAdapter;

import java.util.ArrayList;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.android.NotificationCenter;
import org.telegram.messenger.ConnectionsManager;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.RPCRequest;
import org.telegram.messenger.TLObject;
import org.telegram.messenger.TLRPC;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.SectionsListView;

public class PeticionActionActivity extends BaseFragment  {
	//************TAG Modulo y Si depura***********************************/
	private static final String THIS_FILE = "PeticionActionActivity";
	/**
	 * Gates the FileLog lines in UsuarioCargado and Error; it starts true and is never changed
	 * here.
	 */
	private boolean debug_log=true;
	/**
	 * Set by the connection once the bind in createView completes and cleared on disconnect; while
	 * null, placeCall returns without doing anything.
	 */
	private ISipService service;
	
	/**
	 * Action bar item id checked by the menu listener; -1 there is the back button.
	 */
	private static final int delete_button = 1;
	//************private de la clase***************************************/
	private PeticionActionAdapter listViewAdapter;
	/**
	 * Its usuario is replaced once the full user loads, and its activa flag is rewritten by each
	 * successful poll.
	 */
	VoPeticion peticion;
	private ProgressDialog progressDialog;
	// Runs the delayed polls of verificarPeticion, so that onFragmentDestroy can remove them.
	private final Handler handler = new Handler();
	/**
	 * Lets a poll response that arrives after destruction skip scheduling another poll.
	 */
	private boolean destruido = false;

	
	//************Constructores*********************************************/
	public PeticionActionActivity(VoPeticion Peticion) {
        super();
        peticion=Peticion;

    }
	
	//************Base para Ejecucion***************************************/
	@Override
	public boolean onFragmentCreate() {
		super.onFragmentCreate();
        return true;
    }
	@Override
	public void onFragmentDestroy() {
		// Queued polls are removed, and responses still in flight see the flag, so no poll
		// outlives the fragment.
		destruido = true;
		handler.removeCallbacksAndMessages(null);
		try {
			// unbindService throws if this connection was never bound, so failures are only
			// logged.
			getParentActivity().unbindService(connection);
		} catch (Exception e) {
			Log.w(THIS_FILE, "Unable to un bind", e);
		}
		super.onFragmentDestroy();
	}
	 
	ActionBarMenu menu;
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		// The view is built once; later calls detach and reuse it, so the service bind and user
		// loading run only the first time.
		if (fragmentView == null) {
			// The explicit package restricts the intent to this app; the connection field receives
			// the binder.
			Intent serviceIntent = new Intent("com.normetix.service.SipService");
			serviceIntent.setPackage(getParentActivity().getPackageName());
			getParentActivity().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
			
			actionBar.setBackButtonImage(R.drawable.ic_ab_back);
			actionBar.setAllowOverlayTitle(true);
			actionBar.setTitle(peticion.cat_nom);
			actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
				@Override
				public void onItemClick(int id) {
					if (id == -1) {
						finishFragment();
					}else if (id==delete_button){
						eliminarPeticion();
					}
				}
			});
			menu=actionBar.createMenu();
			menu.addItemWithWidth(delete_button, R.drawable.menu_icon_delete, AndroidUtilities.dp(56));
			
			
			
			
			listViewAdapter = new PeticionActionAdapter(getParentActivity(),peticion );
			fragmentView = new FrameLayout(getParentActivity());
			
			
			ListView listView = new SectionsListView(getParentActivity());
			listView.setVerticalScrollBarEnabled(false);
			listView.setDivider(null);
			listView.setDividerHeight(0);
			listView.setFastScrollEnabled(true);
			listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
			listView.setAdapter(listViewAdapter);
			// Always-visible fast scroll and the scrollbar side exist only from Honeycomb; the bar
			// goes left in right-to-left locales.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				listView.setFastScrollAlwaysVisible(true);
				listView.setVerticalScrollbarPosition(LocaleController.isRTL ? ListView.SCROLLBAR_POSITION_LEFT : ListView.SCROLLBAR_POSITION_RIGHT);
			}
			((FrameLayout) fragmentView).addView(listView);
			// Layout params exist only after addView, so they are read back and set to fill the
			// frame.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
			layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
			listView.setLayoutParams(layoutParams);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// The flat position is split into section and row; negative values are
					// ignored.
					int section = listViewAdapter.getSectionForPosition(i);
					int row = listViewAdapter.getPositionInSectionForPosition(i);
					if (row < 0 || section < 0) 
						return;
					Object row_obj=listViewAdapter.getItem(section, row);
					// Only Bundle rows carry an action, chosen by their "accion" string.
					if (row_obj== null || !(row_obj instanceof Bundle))
						return;
					Bundle acc=(Bundle)row_obj;
					switch (acc.getString("accion")) {
					case "map":
						presentFragment(new PeticionMapActivity(peticion));
						break;
					case "normal": {
						// "normal" dials through the system with only the phone's digits; "out"
						// and "call" go through the SIP service with accounts 2 and 1.
						String number = PhoneFormat.stripExceptNumbers(peticion.usuario.phone);
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + number));
						getParentActivity().startActivity(callIntent);
						break;
					}
					case "out": {
						String number = PhoneFormat.stripExceptNumbers(peticion.usuario.phone);
						placeCall(getParentActivity(), service, number,2);
						break;
					}
					case "call": {
						String number = PhoneFormat.stripExceptNumbers(peticion.usuario.phone);
						placeCall(getParentActivity(), service, number,1);
						break;
					}
					case "msg":
						// The row's own Bundle becomes ChatActivity's arguments, with the user's
						// id added.
						acc.putInt("user_id", peticion.usuario.id);
						presentFragment(new ChatActivity(acc), true);
						break;
					default:
						// Unrecognised actions only show the action name and phone.
						Toast.makeText(getParentActivity(),acc.getString("accion")+" "+peticion.usuario.phone, Toast.LENGTH_SHORT).show();
						break;
					}						
				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int i) {
					if (i == SCROLL_STATE_TOUCH_SCROLL) {
						AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
					}
				}
				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (absListView.isFastScrollEnabled()) {
						AndroidUtilities.clearDrawableAnimation(absListView);
					}
				}
			});	
			
			
			// Inactive petitions are just marked read and shown loaded, without polling. For
			// active ones, a petition phone containing the current user's phone means the user's
			// own petition, so no network lookup is needed.
			if (peticion.activa){
				if (peticion.usuario.phone.contains(UserConfig.getCurrentUser().phone)){
					UsuarioCargado(UserConfig.getCurrentUser());
				}
				else{
					cargarUsuario(peticion.usuario);
				}
			}
			else{
				VoPeticion.MarcarLeido(peticion.pet_id);
				listViewAdapter.Cargado();
			}
		} else {
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null) {
				parent.removeView(fragmentView);
			}
		}
		return fragmentView;
	}
	
	private void eliminarPeticion(){
		// Own petitions are deleted on the server first behind a modal dialog, and removed locally
		// and closed only on success. Other petitions are removed locally only, with notification
		// 90001 posted before closing.
		if (peticion.usuario.phone.contains(UserConfig.getCurrentUser().phone)){
			needShowProgress();
			VoRPC.Vo_eliminar_Peticiones req=new VoRPC.Vo_eliminar_Peticiones();
			req.pet_id=peticion.pet_id;
			DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
				@Override
				public void run(final VoObject response, final VoRPC.Vo_error error) {
					// The reply may arrive off the UI thread, so the dialog and fragment are
					// touched only inside this runnable.
					AndroidUtilities.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							needHideProgress();
							if (error == null) {
								VoPeticion.EliminarPeticion(peticion.pet_id);
								finishFragment();
							}
							else{
								Toast.makeText(getParentActivity(),LocaleController.getString("Categorias_Error", R.string.Categorias_Error), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
		}
		else{
			VoPeticion.EliminarPeticion(peticion.pet_id);
			NotificationCenter.getInstance().postNotificationName(90001);
			finishFragment();
		}
	}
	
	
	/**
	 * Polls the server while the petition is active. On success, if inactive it is marked inactive
	 * locally and polling stops; if active it repolls after conf_tiempo_verif_pet seconds (for
	 * example 30 gives 30000 ms). On error it retries after 5 s only while the local flag is still
	 * active. Each run schedules at most one follow-up, and none once the fragment is destroyed.
	 */
	private void verificarPeticion(){
		VoRPC.Vo_check_PeticionAct req=new VoRPC.Vo_check_PeticionAct();
		req.pet_id=peticion.pet_id;
		DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
			@Override
			public void run(final VoObject response, final VoRPC.Vo_error error) {
				AndroidUtilities.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (error == null) {
							VoRPC.Vo_checked_PeticionAct res=(VoRPC.Vo_checked_PeticionAct)response;
							if (!res.activa)
								VoPeticion.MarcarInactiva(peticion.pet_id);
							// The local flag follows the server either way; the error branch reads
							// it, so once a poll reports inactive, errors stop retrying.
							peticion.activa=res.activa;
							// The list is refreshed after every successful poll, so it reflects
							// the new activa value.
							listViewAdapter.Cargado();
							if (res.activa && !destruido){
								// The fragment's Handler runs the delayed poll on the main thread.
								handler.postDelayed(new Runnable() {
								  @Override
								  public void run() {
									  verificarPeticion();
								  }
								}, VoPeticion.conf_tiempo_verif_pet * 1000);
							}
						}
						else{
							if (peticion.activa && !destruido){
								// Errors retry on a fixed 5000 ms delay instead of the configured
								// interval.
								handler.postDelayed(new Runnable() {
								  @Override
								  public void run() {
									  verificarPeticion();
								  }
								}, 5000);
							}
						}
					}
				});
			}
		});
	}
	
	private void cargarUsuario(TLRPC.User user){
		// A null user ends the screen through Error.
		if (user==null){
			Error("Usuario Nulo");
			return;
		}
		// The user is resolved by importing its phone as a contact with empty names, client_id 0
		// and no replace.
		TLRPC.TL_inputPhoneContact tipc = new TLRPC.TL_inputPhoneContact();
		tipc.client_id = 0;
		tipc.first_name = "";
		tipc.last_name = "";
		tipc.phone = user.phone;
		ArrayList<TLRPC.TL_inputPhoneContact> finalToImport = new ArrayList<TLRPC.TL_inputPhoneContact>();
		finalToImport.add(tipc);
		TLRPC.TL_contacts_importContacts req = new TLRPC.TL_contacts_importContacts();
		req.contacts = finalToImport;
		req.replace = false;
		ConnectionsManager.getInstance().performRpc(req, new RPCRequest.RPCRequestDelegate() {
			@Override
			public void run(final TLObject response, final TLRPC.TL_error error) {
				AndroidUtilities.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (error == null) {
							final TLRPC.TL_contacts_importedContacts res = (TLRPC.TL_contacts_importedContacts) response;
							// Zero or several returned users both count as failure, although the
							// message mentions only zero.
							if (res.users.size()!=1){
								Error("cargarUsuario->users.size()==0");
								return;
							}
							cargarUsuarioCompleto(res.users.get(0));
						}
						else{
							Error(error.text);
						}
					}
				});
			}
		});
	}
	
	
	
	
	public void cargarUsuarioCompleto(TLRPC.User user){
		if (user==null){
			Error("Usuario Nulo");
			return;
		}
		TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
		// A foreign input user built from the imported id and access_hash identifies the user for
		// the full-profile request.
		req.id = new TLRPC.TL_inputUserForeign();
		req.id.user_id = user.id;
		req.id.access_hash=user.access_hash;
		ConnectionsManager.getInstance().performRpc(req, new RPCRequest.RPCRequestDelegate() {
			@Override
			public void run(final TLObject response, final TLRPC.TL_error error) {
				AndroidUtilities.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (error == null) {
							TLRPC.TL_userFull res = (TLRPC.TL_userFull) response;
							TLRPC.User usuario=res.user;
							// The full profile's real names overwrite the names on the user before
							// it is stored in the petition.
							usuario.first_name=res.real_first_name;
							usuario.last_name=res.real_last_name;
							UsuarioCargado(usuario);
						}
						else{
							Error(error.text);
						}
					}
				});
			}
		});

	}
	
	/**
	 * Shared end of both loading paths; polling starts only here, so it never runs for inactive
	 * petitions or after a failed load.
	 */
	private void UsuarioCargado( TLRPC.User user ){
		if (debug_log){
			FileLog.e("DALVARO_DBG","[PeticionesActionActivity](UsuarioCargado) Cargado: " + user.first_name );
		}
		peticion.usuario=user;
		VoPeticion.MarcarLeido(peticion.pet_id);
		verificarPeticion();
	}
	
	private void Error( String error){
		if (debug_log){
			FileLog.e("DALVARO_DBG","[PeticionesActionActivity](Error) Error: " + error );
		}
		
		// The toast uses the application context, not the parent activity, and any loading failure
		// closes the screen.
		Toast.makeText(ApplicationLoader.applicationContext,LocaleController.getString("Categorias_Error", R.string.Categorias_Error), Toast.LENGTH_SHORT).show();
		finishFragment();
	}
	
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder is wrapped as the AIDL interface that placeCall uses.
			service = ISipService.Stub.asInterface(binder);
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};
	
	/**
	 * Account 2 also needs the auxiliary account to exist. Either account must be ready, or a
	 * toast explains why no call is placed. The ready profile's id is used, and the call is
	 * skipped when that id is negative.
	 */
	static void placeCall(Context context, ISipService service, String number, int account_id) {
		if (service == null)
			return;
		if (account_id==2 && !DalvaRoSetSipUser.Exist_AuxAccount()){
			Toast.makeText(context,LocaleController.getString("ErrorLlamarSinAuxAccount", R.string.ErrorLlamarSinAuxAccount), Toast.LENGTH_LONG).show();
 			return;
		}
		SipProfile acc = DalvaRoSipGeneric.getAccountReady(account_id);
 		if (acc==null){
 			Toast.makeText(context,LocaleController.getString("ErrorLlamarSinConeccion", R.string.ErrorLlamarSinConeccion), Toast.LENGTH_LONG).show();
 			return;
 		}
 		Long accountToUse = acc.id;
 		if(accountToUse >= 0) {
			try {
				// A RemoteException here is only logged, so the user gets no feedback for it.
				service.makeCallWithOptions(number, accountToUse.intValue(), null);
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Service can't be called to make the call");
			}
		}
	}
	
	public void needShowProgress() {
        // Skips when the activity is gone or a dialog already shows, so repeated calls produce one
        // dialog.
        if (getParentActivity() == null || getParentActivity().isFinishing() || progressDialog != null) {
            return;
        }
        progressDialog = new ProgressDialog(getParentActivity());
        progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
        // The dialog cannot be dismissed by the user; only needHideProgress closes it, after the
        // delete reply.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void needHideProgress() {
        if (progressDialog == null) {
            return;
        }
        try {
            // Dismiss can throw when the window is already gone; the field is cleared regardless
            // so a later needShowProgress can show again.
            progressDialog.dismiss();
        } catch (Exception e) {
            FileLog.e("tmessages", e);
        }
        progressDialog = null;
    }
		
}
