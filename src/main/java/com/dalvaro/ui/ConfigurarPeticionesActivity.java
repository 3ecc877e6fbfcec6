/*
 * Lets the user configure which requests they receive: a country, at most one category, and
 * whether and how their location is used. The view is built once: it wires the action bar and
 * widgets, loads country names and codes from an asset, shows a progress dialog and starts two
 * chained RPCs. cargarCategorias fetches the category list, and its success calls
 * cargarPreferencias, which fills the spinner and restores the saved settings before hiding the
 * progress. The done button runs enviar, which checks input through validar, stores the country
 * code locally, sends the settings RPC and, on success, refreshes VoPeticion state and closes. RPC
 * results are applied on the UI thread and share the fields codigoPais, categorias, localidad and
 * cat_ids.
 */
package com.dalvaro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.CountrySelectActivity;

public class ConfigurarPeticionesActivity extends BaseFragment {
    /**
     * Non-null only while a dialog is showing; needShowProgress refuses to open a second one while
     * it is set, and needHideProgress resets it to null.
     */
    ProgressDialog progressDialog;
    SharedPreferences preferencias;
    Button btnPais;
    boolean debug_log = true;
    /**
     * Parallel to countriesCodesArray: the name at index i belongs to the code at index i, and
     * selectCountry and ActualizarPais rely on that pairing.
     */
    ArrayList<String> countriesNamesArray = new ArrayList<>();
    ArrayList<String> countriesCodesArray = new ArrayList<>();
    /**
     * Replaced in cargarCategorias by the stored preference (an empty string when nothing was
     * saved), then possibly by the server's code.
     */
    String codigoPais = "DO";
    Spinner spinner;
    ArrayAdapter<String> categoriaFieldAdapter;
    /**
     * Server list with an extra entry of cat_id 0 at index 0; spinner positions index straight
     * into this list because the adapter is filled from it in the same order.
     */
    ArrayList<VoPeticion.Categoria> categorias;
    CheckBox ckbLimpiar;
    CheckBox ckbActUbic;
    LocationManager locationManager;
    /**
     * Id of the done menu item; the back arrow reports -1 instead.
     */
    static final int done_button = 1;
    //mostrar ubicacion
    LinearLayout llActUbic;
    CheckBox ckbMostrarOculta;
    RadioButton rbtMostrarAct;
    RadioButton rbtMostrarFija;
    TextView txtUbicInfo;
    Button btnMostrarFija;
    /**
     * A null value means no fixed location; enviar reads null as "use the current position", and
     * actMostrarUbicacion forces it to null in current-position mode.
     */
    LatLng localidad;
    /**
     * Rebuilt by every validar call: empty when the "none" category is chosen, otherwise a single
     * id. enviar hands this same list object to the request.
     */
    ArrayList<Integer> cat_ids = new ArrayList<>();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Widgets, listeners and the loading RPCs are set up only on the first call; later calls
        // reuse the view after detaching it from its previous parent.
        if (fragmentView == null) {
            // Within this document the only key read or written in this preference file is
            // "codigo_pais".
            preferencias = ApplicationLoader.applicationContext.getSharedPreferences("peticiones_config", Activity.MODE_PRIVATE);
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(true);
            actionBar.setTitle(LocaleController.getString("Categorias_Conf_ttl", R.string.Categorias_Conf_ttl));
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
            fragmentView = inflater.inflate(R.layout.peticion_configurar, container, false);

            btnPais = fragmentView.findViewById(R.id.btnPais);
            btnPais.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
            // Each line is split on ';', taking field 1 as the code and field 2 as the name, so
            // "a;b;c" gives code b and name c. A line with fewer than three fields throws, and the
            // catch below ends the loop, leaving only the lines read before it.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(getParentActivity().getResources().getAssets().open("countries.txt")))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    String[] args = line.split(";");
                    // Inserting both values at index 0 keeps the lists aligned but stores the
                    // countries in reverse file order.
                    countriesNamesArray.add(0, args[2]);
                    countriesCodesArray.add(0, args[1]);
                }
            } catch (Exception e) {
                FileLog.e("tmessages", e);
            }

            spinner = fragmentView.findViewById(R.id.categorias);

            // Starts empty; the category names are only added in cargarPreferencias.
            categoriaFieldAdapter = new ArrayAdapter<String>(getParentActivity(), android.R.layout.simple_spinner_item)
            {

            };
            categoriaFieldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(categoriaFieldAdapter);
            ckbLimpiar = fragmentView.findViewById(R.id.limpiar_ckb);
            ckbActUbic = fragmentView.findViewById(R.id.localidad_ckb);
            llActUbic = fragmentView.findViewById(R.id.llActUbic);
            ckbMostrarOculta = fragmentView.findViewById(R.id.ckbMostrarOculta);
            rbtMostrarAct = fragmentView.findViewById(R.id.rbtMostrarAct);
            rbtMostrarFija = fragmentView.findViewById(R.id.rbtMostrarFija);
            txtUbicInfo = fragmentView.findViewById(R.id.txtUbicInfo);
            btnMostrarFija = fragmentView.findViewById(R.id.btnMostrarFija);
            // The location checkbox and both radio buttons share one handler that recomputes
            // visibility and the info text from the current widget states.
            ckbActUbic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actMostrarUbicacion();
                }
            });
            rbtMostrarFija.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actMostrarUbicacion();
                }
            });
            rbtMostrarAct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actMostrarUbicacion();
                }
            });
            btnMostrarFija.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker receives the current localidad, which may be null; its callback
                    // stores the chosen point and shows it.
                    SelectUbicActivity fragment = new SelectUbicActivity(localidad);
                    fragment.setDelegate(new SelectUbicActivity.SelectUbicActivityDelegate() {
                        @Override
                        public void didSelectLocation(LatLng Localidad) {
                            localidad = Localidad;
                            // Two decimals in the default locale, so latitude 18.4861 and
                            // longitude -69.9312 show as "18.49 , -69.93"; some locales print a
                            // decimal comma instead.
                            txtUbicInfo.setText( String.format("%.2f , %.2f", Localidad.latitude, Localidad.longitude) );
                        }
                    });
                    presentFragment(fragment);
                }
            });

            // This dialog stays up until cargarPreferencias succeeds or either RPC fails; both
            // failure paths hide it and close the fragment.
            needShowProgress();
            cargarCategorias();
        } else {
            ViewGroup parent = (ViewGroup)fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        return fragmentView;
    }

    /**
     * Maps a display name to its code through the parallel lists; an unknown name leaves
     * codigoPais and the button text unchanged.
     */
    public void selectCountry(String name) {
        int index = countriesNamesArray.indexOf(name);
        if (index != -1) {
            codigoPais = countriesCodesArray.get(index);
            ActualizarPais();
        }
    }

    /**
     * Reverse lookup from code to name; if the code is not in the list, for example an empty code,
     * the button keeps its previous text.
     */
    public void ActualizarPais()
    {
        int index = countriesCodesArray.indexOf(codigoPais);
        if (index != -1)
        {
            btnPais.setText( countriesNamesArray.get(index) );
        }
    }

    private void cargarCategorias()
    {
        VoRPC.Vo_check_Categorias req = new VoRPC.Vo_check_Categorias();
        // When nothing was stored, the empty code sets get_codigo_pais so the server is asked to
        // supply one.
        codigoPais = preferencias.getString("codigo_pais", "");
        req.get_codigo_pais = codigoPais.isEmpty();
        DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
            @Override
            public void run(final VoObject response, final VoRPC.Vo_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null)
                        {
                            VoRPC.Vo_checked_Categorias res = (VoRPC.Vo_checked_Categorias) response;
                            // A code from the server only overrides the local value when it is
                            // non-empty.
                            if (!res.codigo_pais.isEmpty())
                                codigoPais = res.codigo_pais;
                            categorias = res.list;
                            VoPeticion.Categoria ninguna = new VoPeticion.Categoria();
                            ninguna.cat_id = 0;
                            ninguna.nombre = LocaleController.getString("Categorias_Conf_CatNinguna", R.string.Categorias_Conf_CatNinguna);
                            // The "none" option goes to the front with cat_id 0, which validar
                            // treats as no category and so sends an empty cat_ids.
                            categorias.add(0, ninguna);
                            // The second RPC runs only after this one succeeds, because it needs
                            // categorias to fill the spinner and match the saved category.
                            cargarPreferencias();
                        }
                        else
                        {
                            Toast.makeText( ApplicationLoader.applicationContext
                                            , LocaleController.getString("Categorias_Error", R.string.Categorias_Error)
                                            , Toast.LENGTH_LONG
                            ).show();
                            needHideProgress();
                            finishFragment();
                        }
                    }
                });
            }
        });
    }

    private void cargarPreferencias()
    {
        VoRPC.Vo_get_PetConf req = new VoRPC.Vo_get_PetConf();

        DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
            @Override
            public void run(final VoObject response, final VoRPC.Vo_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null)
                        {
                            VoRPC.Vo_geted_PetConf res = (VoRPC.Vo_geted_PetConf) response;
                            // Stays 0, the "none" entry, unless the saved cat_id is found in
                            // categorias.
                            int cat = 0;
                            // The adapter is filled in the order of categorias, so adapter
                            // position c matches categorias.get(c).
                            for (VoPeticion.Categoria vc : categorias) {
                                categoriaFieldAdapter.add(vc.nombre);
                            }
                            if (res.cats.size() > 0)
                            {
                                // Only the first saved configuration entry is used, even if the
                                // server returns several.
                                VoRPC.PetConfCats pcc = res.cats.get(0);
                                // country
                                codigoPais = pcc.codigo_pais;
                                // cat
                                for (int c = 0; c < categorias.size(); c++) {
                                    // A saved cat_id that is missing from the current list leaves
                                    // cat at 0, so the spinner shows "none".
                                    if (categorias.get(c).cat_id == pcc.cat_id)
                                    {
                                        cat = c;
                                        break;
                                    }
                                }
                                if (pcc.usar_ubicacion)
                                {
                                    ckbActUbic.setChecked(true);
                                    // The checkbox means "hide", so it is the inverse of
                                    // mostrar_ubicacion.
                                    ckbMostrarOculta.setChecked( !pcc.mostrar_ubicacion );
                                    if (pcc.act_ubicacion)
                                    {
                                        rbtMostrarFija.setChecked(false);
                                        rbtMostrarAct.setChecked(true);
                                    }
                                    else
                                    {
                                        rbtMostrarAct.setChecked(false);
                                        rbtMostrarFija.setChecked(true);
                                        // The stored point is restored only for fixed mode; in
                                        // current mode localidad stays as it was and
                                        // actMostrarUbicacion later sets it to null.
                                        localidad = pcc.ubicacion;
                                    }
                                }
                                else
                                {
                                    ckbActUbic.setChecked(false);
                                    rbtMostrarAct.setChecked(true);
                                    rbtMostrarFija.setChecked(false);
                                    ckbMostrarOculta.setChecked(false);
                                    localidad = null;
                                }
                            }
                            else
                            {
                                // no cfg
                                ckbActUbic.setChecked(false);
                                rbtMostrarAct.setChecked(true);
                                rbtMostrarFija.setChecked(false);
                                ckbMostrarOculta.setChecked(false);
                                localidad = null;
                            }
                            // These steps must come after the checkbox and radio states are set,
                            // so that the location panel, the info text and the country label
                            // match the restored settings.
                            spinner.setSelection(cat);
                            actMostrarUbicacion();
                            needHideProgress();
                            ActualizarPais();
                        }
                        else
                        {
                            Toast.makeText( ApplicationLoader.applicationContext
                                    , LocaleController.getString("Categorias_Error", R.string.Categorias_Error)
                                    , Toast.LENGTH_LONG
                            ).show();
                            needHideProgress();
                            finishFragment();
                        }
                    }
                });
            }
        });
    }

    /**
     * With location enabled it shows the panel. Current-position mode clears localidad and hides
     * the picker, so a point picked earlier is discarded when switching to it; fixed mode shows
     * the picker and the stored point or a "no location" text.
     */
    private void actMostrarUbicacion()
    {
        if (ckbActUbic.isChecked())
        {
            llActUbic.setVisibility(View.VISIBLE);
            if (rbtMostrarAct.isChecked())
            {
                localidad = null;
                btnMostrarFija.setVisibility(View.GONE);
                txtUbicInfo.setText( LocaleController.getString("Categorias_Conf_txtMostrarAct",R.string.Categorias_Conf_txtMostrarAct) );
            }
            else
            {
                btnMostrarFija.setVisibility(View.VISIBLE);
                actUbicacion();
            }
        }
        else
        {
            llActUbic.setVisibility(View.GONE);
        }
    }

    private void actUbicacion()
    {
        if (localidad == null)
        {
            txtUbicInfo.setText( LocaleController.getString("Categorias_Conf_txtMostrarNoLoc",R.string.Categorias_Conf_txtMostrarNoLoc) );
        }
        else
        {
            // Same two-decimal format as the picker callback in createView.
            txtUbicInfo.setText( String.format("%.2f , %.2f", localidad.latitude, localidad.longitude) );
        }
    }

    /**
     * Asks whether to open the system location settings; "yes" starts that screen with request
     * code 100, and cancel only closes the dialog.
     */
    private void activarGPS()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getParentActivity());
        dialog.setMessage( LocaleController.getString("Categorias_NuevaPet_ActGPS",R.string.Categorias_NuevaPet_ActGPS) );
        dialog.setPositiveButton( LocaleController.getString("VoSi",R.string.VoSi), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int which)
            {
                startActivityForResult( new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100);
            }
        });
        dialog.setNegativeButton( LocaleController.getString("VoCancelar",R.string.VoCancelar) , new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int which) {}
        });
        dialog.show();
    }

    /**
     * Returns false after showing a message when no country is set, when fixed mode has no point,
     * or when current-position mode finds GPS off. It also rebuilds cat_ids as a side effect, so
     * enviar must call it first.
     */
    private boolean validar()
    {
        if ( codigoPais.isEmpty() )
        {
            Toast.makeText( getParentActivity()
                    , LocaleController.getString("Categorias_Conf_NoPais", R.string.Categorias_Conf_NoPais)
                    , Toast.LENGTH_LONG
            ).show();
            return false;
        }
        // Spinner position 0 gives cat_id 0, which leaves cat_ids empty; any other position adds
        // that category's id.
        int cat_id = categorias.get( spinner.getSelectedItemPosition() ).cat_id;
        cat_ids.clear();
        if (cat_id != 0)
            cat_ids.add(cat_id);
        if (ckbActUbic.isChecked())
        {
            if ( rbtMostrarFija.isChecked() )
            {
                if ( localidad == null )
                {
                    Toast.makeText( getParentActivity()
                            , LocaleController.getString("Categorias_Conf_NoLoc", R.string.Categorias_Conf_NoLoc)
                            , Toast.LENGTH_LONG
                    ).show();
                    return false;
                }
            }
            else
            {
                // If isProviderEnabled throws, gps_enabled stays false, so an error counts as GPS
                // being off and the settings dialog is offered.
                boolean gps_enabled = false;
                if(locationManager == null) {
                    // Fetched lazily on first need and kept for later validations.
                    locationManager = (LocationManager) getParentActivity().getSystemService(Context.LOCATION_SERVICE);
                }
                try {
                        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch(Exception ex) {}
                if(!gps_enabled) {
                    // notify user
                    activarGPS();
                    return false;
                }
            }
        }
        return true;
    }

    private void enviar()
    {
        // Stops before showing progress when validar fails, so no dialog is left open.
        if (!validar())
            return;

        needShowProgress();

        // Becomes true only when location is enabled with no fixed point, which validar leaves
        // only in current-position mode.
        Boolean puedeActualizarPos = false;

        VoRPC.Vo_set_PetConf req = new VoRPC.Vo_set_PetConf();
        req.user_id = UserConfig.getClientUserId();
        req.cat_ids = cat_ids;
        req.codigo_pais = codigoPais;
        try
        {
            // The code is stored before the RPC result is known, so it persists even if the
            // request fails and cargarCategorias reads it next time.
            preferencias.edit().putString("codigo_pais", codigoPais).apply();
        }
        catch (Exception e)
        {
            FileLog.e("tmessages", e);
        }
        if (ckbActUbic.isChecked())
        {
            req.usar_ubicacion = true;
            req.mostrar_ubicacion = !ckbMostrarOculta.isChecked();
            req.ubicacion = localidad;
            // Here a null localidad can only mean current-position mode, since validar rejects
            // fixed mode without a point, so the server is told to follow the device position.
            if (localidad == null)
            {
                req.act_ubicacion = true;
                puedeActualizarPos = true;
            }
            else
            {
                req.act_ubicacion = false;
            }
        }
        else
        {
            req.usar_ubicacion = false;
            req.act_ubicacion = false;
            req.mostrar_ubicacion = false;
            req.ubicacion = null;
        }
        // Set before sending, whatever the RPC later returns.
        VoPeticion.setPuedeActualizarPos(puedeActualizarPos);
        DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
            @Override
            public void run(final VoObject response, final VoRPC.Vo_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is hidden for both outcomes; on error the fragment stays open
                        // so the user can retry.
                        needHideProgress();
                        if (error == null)
                        {
                            if (ckbLimpiar.isChecked())
                            {
                                // Received requests are cleared only when the save succeeded and
                                // the user ticked the checkbox; after that VoPeticion is told the
                                // configuration changed and is asked to update.
                                VoPeticion.EliminarRecibidas();
                            }

                            VoPeticion.ConfiguracionActualizada();
                            VoPeticion.actualizar(true);
                            Toast.makeText( ApplicationLoader.applicationContext
                                    , LocaleController.getString("Categorias_Conf_Info_Exito",R.string.Categorias_Conf_Info_Exito)
                                    , Toast.LENGTH_LONG
                            ).show();
                            finishFragment();
                        }
                        else
                        {
                            Toast.makeText( getParentActivity()
                                    , LocaleController.getString("Categorias_Conf_Error", R.string.Categorias_Conf_Error)
                                    , Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                });
            }
        });
    }

    public void needShowProgress() {
        // Skips showing when there is no live activity or a dialog is already up, so repeated
        // calls never stack dialogs.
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
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            FileLog.e("tmessages", e);
        }
        // Reset even if dismiss threw, so the next needShowProgress call can open a new dialog.
        progressDialog = null;
    }
}
