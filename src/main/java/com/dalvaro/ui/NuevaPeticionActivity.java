/*
 * Builds a screen for composing a new request: the user picks a country and a category, writes a
 * message and can attach a GPS position, then the request is sent over RPC. createView loads
 * country names and codes from an asset and shows a progress dialog. It then asks the server for
 * the category list, and also for a country code when none is stored; the reply fills the spinner
 * and the country button. Ticking either location box runs getUbicacion, which starts GPS updates;
 * cargandoLoc keeps the first fix in localidad and stops the updates. The done button runs enviar,
 * which calls validar, saves the country code and sends the request.
 */
package com.dalvaro.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.normetix.R;
import com.normetix.messenger.ApplicationLoader;
import com.google.android.gms.maps.model.LatLng;
import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.messenger.VoRequest;
import com.dalvaro.messenger.DalvaRoRequests;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.TLRPC;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.CountrySelectActivity;

public class NuevaPeticionActivity extends BaseFragment {
	private boolean debug_log = true;

	/**
	 * Menu id of the tick button; the action bar reports the back arrow as -1 in the same
	 * callback.
	 */
	private static final int done_button = 1;

	private Button btnPais;
	/**
	 * Parallel lists: the same index gives a country's name here and its code in
	 * countriesCodesArray, so both must always be inserted together.
	 */
	private ArrayList<String> countriesNamesArray = new ArrayList<>();
	private ArrayList<String> countriesCodesArray = new ArrayList<>();
	/**
	 * createView replaces this with the stored preference, which may be empty; an empty code makes
	 * validar refuse to send.
	 */
	private String codigoPais = "DO";

	/**
	 * Filled in server order, the same order the names are added to the spinner, so a spinner
	 * position indexes this list directly.
	 */
	private ArrayList<VoPeticion.Categoria> categorias;//Listado de categorias
	private ArrayAdapter<String> categoriaFieldAdapter;//Adaptador del Spinner
	private EditText editText;//Campo de Mensaje
	private Spinner spinner;
	/**
	 * Stays null until a GPS fix arrives and is set back to null whenever cargandoLoc(null) resets
	 * the panel.
	 */
	private LatLng localidad;

	private LinearLayout loc_cont;//Linear Layout del estado de localizacion
	private TextView loc_texto;//Estado de ubicacion Texto
	private TextView loc_info;//Estado de ubicacion info
	private ImageView loc_icon;//Estado de ubicacion icon
	LocationManager locationManager;
	LocationListener locationListener;
	private LinearLayout loc_cargando;

	SharedPreferences preferencias;//Shared Preferences para guardar el codigo del Pais
	private CheckBox ckbActUbic;
	private CheckBox ckbSoloCercanos;

	/**
	 * Non-null only while a dialog is showing; needShowProgress checks this so that two dialogs
	 * are never stacked.
	 */
	ProgressDialog progressDialog;//Progress Dialog

	// Stops the GPS updates that a ticked box started, if no fix has stopped them yet.
	@Override
	public void onFragmentDestroy() {
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
		super.onFragmentDestroy();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		// The view is built once; when the fragment is shown again, the old view is detached from
		// its previous parent so that it can be attached anew.
		if (fragmentView == null) {
			//SharedPreferences
			preferencias = ApplicationLoader.applicationContext.getSharedPreferences("peticiones_config", Context.MODE_PRIVATE);



			actionBar.setBackButtonImage(R.drawable.ic_ab_back);
			actionBar.setAllowOverlayTitle(true);
			actionBar.setTitle(LocaleController.getString("Categorias_NuevaPet_Ttl", R.string.Categorias_NuevaPet_Ttl));
			actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
				@Override
				public void onItemClick(int id) {
					if (id == -1) {
						finishFragment();
					} else if (id == done_button) {
						enviar();
					}
				}
			});

			ActionBarMenu menu = actionBar.createMenu();
			menu.addItemWithWidth(done_button, R.drawable.ic_done, AndroidUtilities.dp(56));

			fragmentView = inflater.inflate(R.layout.peticion_nueva, container, false);

			btnPais = fragmentView.findViewById(R.id.btnPais);
			btnPais.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker returns a display name, which selectCountry maps back to a code.
					CountrySelectActivity fragment = new CountrySelectActivity();
					fragment.setCountrySelectActivityDelegate(new CountrySelectActivity.CountrySelectActivityDelegate() {
						@Override
						public void didSelectCountry(String name) {
							selectCountry(name);
						}
					});
					presentFragment(fragment);
				}
			});

			//region Countries
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(getParentActivity().getResources().getAssets().open("countries.txt")))) {
				String line;
				// Each line is split on ";", taking field 1 as the code and field 2 as the name,
				// so "a;b;c" adds code b and name c. Inserting at index 0 stores the lines in
				// reverse file order. A line with fewer than three fields throws, which ends the
				// loop through the catch and keeps only the lines read before it.
				while ((line = reader.readLine()) != null) {
					String[] args = line.split(";");
					countriesNamesArray.add(0, args[2]);
					countriesCodesArray.add(0, args[1]);
				}
			} catch (Exception e) {
				FileLog.e("tmessages", e);
			}
			//endregion

			//region Categorias
			spinner = fragmentView.findViewById(R.id.categorias);
			// Starts empty; the category names are added when the server reply arrives.
			categoriaFieldAdapter = new ArrayAdapter<String>(getParentActivity(), android.R.layout.simple_spinner_item)
			{

			};
			categoriaFieldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(categoriaFieldAdapter);
			//endregion

			editText = fragmentView.findViewById(R.id.mensaje);

			// Both boxes share getUbicacion, which reads the state of both, so unticking one while
			// the other stays ticked keeps the location active.
			ckbSoloCercanos = fragmentView.findViewById(R.id.cercanos_ckb);
			ckbSoloCercanos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getUbicacion();
				}
			});
			ckbActUbic = fragmentView.findViewById(R.id.localidad_ckb);
			ckbActUbic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getUbicacion();
				}
			});
			loc_cont = fragmentView.findViewById(R.id.loc_cont);
			loc_texto = fragmentView.findViewById(R.id.loc_texto);
			loc_info = fragmentView.findViewById(R.id.loc_info);
			loc_icon = fragmentView.findViewById(R.id.loc_icon);

			loc_cargando = fragmentView.findViewById(R.id.loc_cargando);

			// Stays up until the category reply hides it, on success or on error.
			needShowProgress();

			VoRPC.Vo_check_Categorias req = new VoRPC.Vo_check_Categorias();
			codigoPais = preferencias.getString("codigo_pais", "");
			// The server is asked for a country code only when none was saved by an earlier send.
			req.get_codigo_pais = codigoPais.isEmpty();
			DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
				@Override
				public void run(final VoObject response, final VoRPC.Vo_error error) {
					AndroidUtilities.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							if (error == null) {
								VoRPC.Vo_checked_Categorias res = (VoRPC.Vo_checked_Categorias) response;
								categorias = res.list;
								// A server-supplied code overrides the stored one only when it is
								// non-empty.
								if (!res.codigo_pais.isEmpty())
									codigoPais = res.codigo_pais;
								for (VoPeticion.Categoria vc : categorias)
									categoriaFieldAdapter.add(vc.nombre);

								// Runs after the countries were read, so the code can be looked up
								// in the list; an unknown code leaves the button text unchanged.
								ActualizarPais();

								needHideProgress();
							} else {
								Toast.makeText(ApplicationLoader.applicationContext, LocaleController.getString("Categorias_Error", R.string.Categorias_Error), Toast.LENGTH_LONG).show();
								needHideProgress();
								finishFragment();
							}
						}
					});
				}
			});



			// The listener is created only once per view; getUbicacion can also obtain the manager
			// if it is still missing.
			if (locationManager==null) {
				// Acquire a reference to the system Location Manager
				locationManager = (LocationManager) getParentActivity().getSystemService(Context.LOCATION_SERVICE);

				// Define a listener that responds to location updates
				locationListener = new LocationListener() {
					public void onLocationChanged(Location location) {
						// Fixes that arrive after both boxes were unticked are ignored.
						if (ckbActUbic.isChecked() || ckbSoloCercanos.isChecked())
							cargandoLoc(location);
					}

					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					public void onProviderEnabled(String provider) {
					}

					public void onProviderDisabled(String provider) {
						// Turning the provider off resets the panel and unticks both boxes, so the
						// user must tick again once GPS is back.
						DesactLoc();

					}
				};
			}
		} else {
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null) {
				parent.removeView(fragmentView);
			}
		}

		return fragmentView;
	}

	/**
	 * Maps a picked name to its code by index; a name not found in the list keeps the current
	 * code.
	 */
	public void selectCountry(String name) {
		int index = countriesNamesArray.indexOf(name);
		if (index != -1) {
			codigoPais = countriesCodesArray.get(index);
			ActualizarPais();
		}
	}

	/**
	 * Reverse lookup of selectCountry: finds the name for codigoPais and shows it on the button.
	 */
	public void ActualizarPais() {
		int index = countriesCodesArray.indexOf(codigoPais);
		if (index != -1)
			btnPais.setText(countriesNamesArray.get(index));
	}

	private void getUbicacion() {
		if (ckbActUbic.isChecked() || ckbSoloCercanos.isChecked()) {
			boolean gps_enabled=false;
			//Verificar si el GPS está activo en este dispositivo
			if (locationManager==null)
				locationManager = (LocationManager)getParentActivity().getSystemService(Context.LOCATION_SERVICE);
			// Any exception leaves gps_enabled false, which is handled as GPS being off.
			try {gps_enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);} catch(Exception ex){}

			// Updates are requested with zero minimum time and distance, so the first fix arrives
			// as soon as possible, and cargandoLoc stops them after it. The return skips DesactLoc
			// so that the ticked boxes stay ticked.
			if (gps_enabled) {
				//Mostrar el estado de cargando

				loc_cont.setVisibility(View.VISIBLE);
				//Obtener la ubicacion actual
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
				return;

			} else {
				//Enviar el mensaje para que active el GPS
				AlertDialog.Builder dialog = new AlertDialog.Builder(getParentActivity());
				dialog.setMessage(LocaleController.getString("Categorias_NuevaPet_ActGPS", R.string.Categorias_NuevaPet_ActGPS));
				dialog.setPositiveButton(LocaleController.getString("VoSi", R.string.VoSi), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						// Opens the system location settings; the boxes are unticked by the
						// DesactLoc call below, so the user ticks again after coming back.
						startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100);
					}
				});
				dialog.setNegativeButton(LocaleController.getString("VoCancelar", R.string.VoCancelar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				});
				dialog.show();


			}
		}
		// Reached when both boxes are unchecked or GPS is off. DesactLoc unchecks both boxes.
		DesactLoc();//Esto en caso de que alguno de los Check Box esta desmarcado
	}

	/**
	 * Stops GPS updates, hides the panel and unticks both boxes. cargandoLoc(null) then sets the
	 * hidden panel back to its loading look and clears localidad, so the next tick starts from the
	 * loading state.
	 */
	private void DesactLoc() {
		locationManager.removeUpdates(locationListener);
		loc_cont.setVisibility(View.GONE);
		ckbActUbic.setChecked(false);
		ckbSoloCercanos.setChecked(false);
		cargandoLoc(null);
	}

	/**
	 * With null, paints the grey loading state and clears localidad. With a fix, paints the green
	 * loaded state, stores the latitude and longitude, and removes the updates, so only the first
	 * fix is kept.
	 */
	private void cargandoLoc(Location location) {
		if (location==null) {
			//Pintar el estado de cargando
			//Cargando...
			loc_cargando.setVisibility(View.VISIBLE);
			loc_icon.setVisibility(View.GONE);
			loc_cont.setBackgroundColor(0xFFDDDDDD);
			loc_texto.setText(LocaleController.getString("Categorias_NuevaPet_CargLoc", R.string.Categorias_NuevaPet_CargLoc));
			loc_texto.setTextColor(0xFF000000);
			loc_info.setVisibility(View.VISIBLE);
			localidad = null;
		} else {
			//Pintar el estado de cargado
			//Ubicacion Cargada...
			loc_cargando.setVisibility(View.GONE);
			loc_icon.setVisibility(View.VISIBLE);
			loc_icon.setImageResource(R.drawable.selectphoto_small_active);

			loc_cont.setBackgroundColor(0xFF00DD00);
			loc_texto.setText(LocaleController.getString("Categorias_NuevaPet_LocCarg", R.string.Categorias_NuevaPet_LocCarg));
			loc_texto.setTextColor(0xFFFFFFFF);
			loc_info.setVisibility(View.GONE);
			localidad = new LatLng(location.getLatitude(),location.getLongitude());
			Toast.makeText(getParentActivity(),LocaleController.getString("Categorias_NuevaPet_LocCarg", R.string.Categorias_NuevaPet_LocCarg),Toast.LENGTH_LONG).show();



			locationManager.removeUpdates(locationListener);

		}


	}

	/**
	 * Checks run in order, and only the first failure is reported by a toast. For example, an
	 * empty country code is reported even when the message is also too short. A message must be
	 * longer than three characters, so "hola" passes and "hey" fails.
	 */
	private boolean validar() {
		boolean r = false;
		if (codigoPais.isEmpty()) {
			Toast.makeText(getParentActivity(), LocaleController.getString("Categorias_Conf_NoPais", R.string.Categorias_Conf_NoPais), Toast.LENGTH_LONG).show();
		} else
		if (editText.getText().length()<=3) {//No ingreso mensaje
			Toast.makeText(getParentActivity(), LocaleController.getString("Categorias_NuevaPet_Error_NoMsg", R.string.Categorias_NuevaPet_Error_NoMsg), Toast.LENGTH_LONG).show();
		} else
		if ((ckbActUbic.isChecked() || ckbSoloCercanos.isChecked()) && localidad ==null) {//Si esta activado el de ubicacion y no hay ninguna localidad aun
			Toast.makeText(getParentActivity(), LocaleController.getString("Categorias_NuevaPet_Error_NoLoc", R.string.Categorias_NuevaPet_Error_NoLoc), Toast.LENGTH_LONG).show();
		} else
			r = true;
		return r;
	}

	private void enviar() {
		if (validar()) {//Se valido el mensaje
			needShowProgress();
			VoRPC.Vo_new_Peticion req = new VoRPC.Vo_new_Peticion();
			req.peticion = new VoPeticion();
			req.peticion.usuario = new TLRPC.User();
			req.peticion.usuario.id = UserConfig.getClientUserId();
			req.peticion.codigo_pais = codigoPais;

			try {
				// The code is saved before sending, so it persists even if the send fails, and
				// later visits skip asking the server for it.
				preferencias.edit().putString("codigo_pais", codigoPais).apply();
			} catch (Exception e) {
				FileLog.e("tmessages", e);
			}

			req.peticion.mensaje = editText.getText().toString();
			// Relies on categorias and the spinner sharing the same order; the position must point
			// into the loaded list.
			req.peticion.cat_id = categorias.get(spinner.getSelectedItemPosition()).cat_id;

			req.peticion.solo_cercanos = ckbSoloCercanos.isChecked();
			req.peticion.mostrar_ubicacion = ckbActUbic.isChecked();
			// Null when neither box is ticked; validar already refused a ticked box without a fix.
			req.peticion.ubicacion = localidad;

			DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
				@Override
				public void run(final VoObject response, final VoRPC.Vo_error error) {
					AndroidUtilities.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							// Hidden before branching, so the dialog never outlives the reply.
							needHideProgress();
							if (error == null) {
								VoPeticion.actualizarPropias(true);
								Toast.makeText(ApplicationLoader.applicationContext, LocaleController.getString("Categorias_NuevaPet_Info_Exito", R.string.Categorias_NuevaPet_Info_Exito),Toast.LENGTH_LONG).show();
								finishFragment();
							} else {
								// On error the screen stays open with its input, so the user can
								// press done again.
								Toast.makeText(getParentActivity(), LocaleController.getString("Categorias_NuevaPet_Error", R.string.Categorias_NuevaPet_Error), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
		}
	}

	//region ProgressDialog
	public void needShowProgress() {
		// Skips the dialog when no activity is attached, when the activity is closing, or when a
		// dialog is already showing.
		if (getParentActivity() == null || getParentActivity().isFinishing() || progressDialog != null) {
			return;
		}
		progressDialog = new ProgressDialog(getParentActivity());
		progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void needHideProgress() {
		if (progressDialog == null) {
			return;
		}
		// Dismissing can throw if the window is already gone; the error is only logged, and the
		// field is still cleared below so that a later show can work.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			FileLog.e("tmessages", e);
		}
		progressDialog = null;
	}
	//endregion
}
