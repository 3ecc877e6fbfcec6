/*
 * Shows the user's requests in two tabs, sent and received, and enviados_norecibidos selects which
 * tab is active. createView builds the views once, and cambio_fuente restyles the tab buttons and
 * empty-view texts before refilling the adapter from VoPeticion.getPeticiones. The list is
 * refilled on resume, on a tab switch, after a delete, and when notification 90001 or 90002
 * arrives while its matching tab is active. Deleting sent requests goes through an RPC behind a
 * progress dialog. Deleting received requests only clears local data.
 */
package com.dalvaro.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normetix.R;
import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.messenger.VoRequest;
import com.dalvaro.messenger.DalvaRoRequests;
import com.dalvaro.ui.Adapters.PeticionesAdapter;

import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.android.NotificationCenter;
import org.telegram.messenger.FileLog;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.SectionsListView;

/**
 * Listens to NotificationCenter between onFragmentCreate and onFragmentDestroy. All UI work
 * happens on the UI thread, including RPC results, which are posted back to it.
 */
public class PeticionesActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Non-null only while the dialog from needShowProgress is up. needHideProgress resets it to
     * null, so the field also stops a second dialog from being stacked.
     */
    private ProgressDialog progressDialog;                          // Pantalla de Progreso

    /**
     * Created in createView and null before it, which is why onResume checks it before refreshing.
     */
    private PeticionesAdapter listViewAdapter;
    private LinearLayout emptyView;

    /**
     * Menu item ids passed to addItemWithWidth and matched in the action bar click handler. They
     * must differ from each other and from -1, the back button id.
     */
    private	final static int delete_button	= 1;
    private	final static int config_button 	= 2;

    /**
     * Found once in createView and reused. cambio_fuente reads these views, so it must not run
     * before createView has assigned them.
     */
    LinearLayout Boton_Enviados;
    LinearLayout Boton_Recibidos;
    TextView TxtInfo_Titulo;
    TextView TxtInfo_Mensaje;
    ImageView Boton_Nuevo;
    ImageView Boton_Buscar;

    ActionBarMenu menu;

    /**
     * Only gates the FileLog traces in didReceivedNotification.
     */
    private boolean debug_log   = true;       // Imprimimir trazas en el LOG

    /**
     * true means the sent tab and false the received tab. It picks the list that getPeticiones
     * returns, which notification id triggers a refresh, and which delete path runs.
     */
    private Boolean enviados_norecibidos = true;

    /**
     * Leaves enviados_norecibidos at true, so the sent tab opens first.
     */
    public PeticionesActivity() { }                                 // Llamado activity de las categorias

    // Definicion del Constructor
    public PeticionesActivity(Bundle args) {
        super(args);
        // abrir_recibidos true opens the received tab; a missing key opens the sent tab, like the
        // no-argument constructor.
        enviados_norecibidos = !args.getBoolean("abrir_recibidos", false);
    }

    // Se agrega el observador de RPCs
    @Override
    public boolean onFragmentCreate() {
        // Both ids are delivered to didReceivedNotification. They are removed again in
        // onFragmentDestroy, so the observers must be added here and nowhere else to stay
        // balanced.
        NotificationCenter.getInstance().addObserver(this, 90001);
        NotificationCenter.getInstance().addObserver(this, 90002);
        return super.onFragmentCreate();
    }

    // Eliminar el observador de RPCs
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Without removal the NotificationCenter would keep calling a destroyed fragment whose
        // views and adapter are stale.
        NotificationCenter.getInstance().removeObserver(this, 90001);
        NotificationCenter.getInstance().removeObserver(this, 90002);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {

        // fragmentView survives between createView calls, so the full setup runs only the first
        // time.
        if (fragmentView == null) {
            // Barra Superior
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(true);
            actionBar.setTitle(LocaleController.getString("Categorias", R.string.Categorias));
            // Botones de la barra superior
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // -1 is the back arrow set by setBackButtonImage above, and it closes this
                    // fragment.
                    if (id == -1) {
                        finishFragment();
                    } else if(id == delete_button) {
                        eliminarPeticiones();
                    } else if(id == config_button) {
                        presentFragment(new ConfigurarPeticionesActivity());
                    }
                }
            });
            menu = actionBar.createMenu();

            menu.addItemWithWidth(delete_button, R.drawable.menu_icon_delete, AndroidUtilities.dp(56));
            menu.addItemWithWidth(config_button, R.drawable.menu_icon_settings, AndroidUtilities.dp(56));

            // The adapter needs the parent activity as context, so it is created here rather than
            // in the constructor.
            listViewAdapter = new PeticionesAdapter(getParentActivity());

            // Carga del Layout
            fragmentView = inflater.inflate(R.layout.peticiones_list, container, false);
            emptyView = fragmentView.findViewById(R.id.list_empty_view);
            Boton_Nuevo = fragmentView.findViewById(R.id.boton_nuevo);
            Boton_Nuevo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentFragment(new NuevaPeticionActivity());
                }
            });
            Boton_Buscar = fragmentView.findViewById(R.id.boton_buscar);
            Boton_Buscar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    nuevaBusqueda();
                }
            });
            // The search button is wired but hidden, so nuevaBusqueda cannot be reached from the
            // UI.
            Boton_Buscar.setVisibility(View.GONE);

            Boton_Enviados = fragmentView.findViewById(R.id.boton_enviadas);
            Boton_Enviados.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The switch only runs when the other tab is active, so tapping the tab
                    // already shown neither restyles nor reloads.
                    if (enviados_norecibidos == false) {
                        cambio_fuente (true);
                    }
                }
            });
            Boton_Recibidos = fragmentView.findViewById(R.id.boton_recibidas);
            Boton_Recibidos.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Mirror of the sent button: switches to received only when sent is showing.
                    if (enviados_norecibidos == true) {
                        cambio_fuente(false);
                    }
                }
            });

            TxtInfo_Titulo = fragmentView.findViewById(R.id.list_empty_view_text1);
            TxtInfo_Mensaje = fragmentView.findViewById(R.id.list_empty_view_text2);

            SectionsListView listView = fragmentView.findViewById(R.id.peticiones_list_view);
            listView.setVerticalScrollBarEnabled(false);
            // The list shows emptyView when the adapter has no rows, and cambio_fuente sets its
            // texts per tab.
            listView.setEmptyView(emptyView);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setFastScrollEnabled(true);
            listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            listView.setAdapter(listViewAdapter);
            // Always-visible fast scroll and the scrollbar side need API 11 or later. The
            // scrollbar goes on the left for right-to-left locales.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                listView.setFastScrollAlwaysVisible(true);
                listView.setVerticalScrollbarPosition(LocaleController.isRTL ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_RIGHT);
            }
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    // The keyboard is hidden as soon as the user starts dragging the list.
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
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Obtenemos la pocision pulsada
                    VoPeticion vop=listViewAdapter.getItem(0,i);
                    // RPC:
                    //  - Dalvaro enviamos los datos de la peticion a un Activity especifico
                    PeticionesActivity.this.presentFragment(new PeticionActionActivity(vop));
                }
            });
            // Applies the tab chosen by the constructor: it styles both buttons and fills the
            // list. It must come after every findViewById above, because cambio_fuente uses those
            // views.
            cambio_fuente(enviados_norecibidos);
        } else {
            // On later calls the kept view is detached from its old parent, because a View can
            // only have one parent when the caller adds it to a new container.
            ViewGroup parent = (ViewGroup)fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // 90001 refreshes only when the received tab is shown, and 90002 only when the sent tab is
        // shown. An update for the hidden tab is picked up later by a tab switch or onResume.
        if (id == 90001) {
            if (debug_log) {
                FileLog.e("DALVARO_DBG", "[PeticionesActivity](didReceivedNotification) voPeticionesDidLoaded!!");
            }
            if (enviados_norecibidos == false)
                actualizarLista();
        } else if (id == 90002) {
            if (debug_log) {
                FileLog.e("DALVARO_DBG", "[PeticionesActivity](didReceivedNotification) voMisPeticionesDidLoaded!!");
            }
            if (enviados_norecibidos == true)
                actualizarLista();
        }
    }

    //  cambio_fuente   Rutina para el cambio de peticiones enviadas a peticiones recibidas
    public void cambio_fuente(boolean Enviados_NoRecibidos) {
        // The field is stored first because actualizarLista at the end reads it to choose the
        // list.
        enviados_norecibidos = Enviados_NoRecibidos;
        // Pulsado Enviados
        if (enviados_norecibidos == true) {
            // Textos
            TxtInfo_Titulo.setText(LocaleController.getString("Categorias_SinEnviadas", R.string.Categorias_SinEnviadas));
            TxtInfo_Mensaje.setText(LocaleController.getString("Categorias_SinEnviadas_Help", R.string.Categorias_SinEnviadas_Help));
            // Botón Enviados
            Boton_Enviados.setBackgroundColor(0xffffffff);
            Boton_Enviados.findViewById(R.id.boton_enviadas_cnt).setBackgroundResource(0);
            TextView text_boton_enviados = Boton_Enviados.findViewById(R.id.boton_enviadas_txt);
            text_boton_enviados.setTextAppearance(getParentActivity(), R.style.PetBotTextAct);
            // Botón Recibidos
            Boton_Recibidos.setBackgroundColor(0xff234d72);
            Boton_Recibidos.findViewById(R.id.boton_recibidas_cnt).setBackgroundResource(R.drawable.dialpad_background);
            TextView text_boton_recibidos = Boton_Recibidos.findViewById(R.id.boton_recibidas_txt);
            text_boton_recibidos.setTextAppearance(getParentActivity(), R.style.PetBotTextInact);
        } else { // == false
            // Textos
            TxtInfo_Titulo.setText(LocaleController.getString("Categorias_SinRecibidas", R.string.Categorias_SinRecibidas));
            TxtInfo_Mensaje.setText(LocaleController.getString("Categorias_SinRecibidas_Help", R.string.Categorias_SinRecibidas_Help));
            // Botón Recibidos
            Boton_Recibidos.setBackgroundColor(0xffffffff);
            Boton_Recibidos.findViewById(R.id.boton_recibidas_cnt).setBackgroundResource(0);
            TextView text_boton_recibidos = Boton_Recibidos.findViewById(R.id.boton_recibidas_txt);
            text_boton_recibidos.setTextAppearance(getParentActivity(), R.style.PetBotTextAct);
            // Botón Enviados
            Boton_Enviados.setBackgroundColor(0xff234d72);
            Boton_Enviados.findViewById(R.id.boton_enviadas_cnt).setBackgroundResource(R.drawable.dialpad_background);
            TextView text_boton_enviados = Boton_Enviados.findViewById(R.id.boton_enviadas_txt);
            text_boton_enviados.setTextAppearance(getParentActivity(), R.style.PetBotTextInact);
        }
        // Rellenamos la lista
        actualizarLista();
    }

    //  nuevaBusqueda   Rutina para buscar peticiones
    private void nuevaBusqueda() {
        Toast.makeText(getParentActivity(), "Boton_Nuevo!!", Toast.LENGTH_LONG).show();
    }

    //  eliminarPeticiones  Rutina para ELiminar las peticiones enviadas o recibidas
    private void eliminarPeticiones() {
        // The dialog's texts and its Yes action depend on the tab active when delete is pressed.
        // The No button's null listener just dismisses the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(getParentActivity()).create();
        if (enviados_norecibidos == true) {
            alertDialog.setTitle(LocaleController.getString("CategoriasEliminarEnviadas", R.string.CategoriasEliminarEnviadas));
            alertDialog.setMessage(LocaleController.getString("CategoriasMsgEliminarEnviadas", R.string.CategoriasMsgEliminarEnviadas));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, LocaleController.getString("VoSi", R.string.VoSi), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress dialog is shown before the RPC and hidden in its callback, so
                    // the user cannot act while the server deletes.
                    needShowProgress();
                    // RPC para borrar todas las peticiones
                    VoRPC.Vo_eliminar_Peticiones req = new VoRPC.Vo_eliminar_Peticiones();
                    req.pet_id = -1;
                    DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
                        @Override
                        public void run(final VoObject response, final VoRPC.Vo_error error) {
                            // The RPC delegate is not assumed to run on the UI thread, so the
                            // dialog, list and Toast work is posted there.
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    needHideProgress();
                                    // The local sent list is cleared only after the server reports
                                    // no error, so a failed delete leaves local data as it was.
                                    if (error == null) {
                                        VoPeticion.EliminarEnviadas();
                                        actualizarLista();
                                    } else {
                                        Toast.makeText(getParentActivity(), LocaleController.getString("Categorias_Error", R.string.Categorias_Error), Toast.LENGTH_LONG).show();
                                        // Lanzamos la llamada para la obtencion DIFERIDA de las peticiones y recuperarlas
                                        VoPeticion.actualizarPropias (true);
                                    }
                                }
                            });
                        }
                    });
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, LocaleController.getString("VoNo", R.string.VoNo), (DialogInterface.OnClickListener) null);
        } else {
            alertDialog.setTitle(LocaleController.getString("CategoriasEliminarRecibidas", R.string.CategoriasEliminarRecibidas));
            alertDialog.setMessage(LocaleController.getString("CategoriasMsgEliminarRecibidas", R.string.CategoriasMsgEliminarRecibidas));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, LocaleController.getString("VoSi", R.string.VoSi), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Received requests are removed locally with no RPC. cambio_fuente(false) then
                    // restyles the tab and reloads the now-empty list.
                    VoPeticion.EliminarRecibidas();
                    cambio_fuente(false);
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, LocaleController.getString("VoNo", R.string.VoNo), (DialogInterface.OnClickListener) null);
        }
        // An exception from show is swallowed, in which case nothing is deleted.
        try {
            alertDialog.show();
        } catch (Exception e) { }
    }


    // actualizarLista   Actulizamos el Listado de las peticiones
    private void actualizarLista() {
        // Replaces the adapter contents with the stored list for the current tab. It is called by
        // tab switches, matching notifications, onResume and both delete paths.
        listViewAdapter.putPeticiones(VoPeticion.getPeticiones (enviados_norecibidos));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before createView has made the adapter, and then there is nothing to
        // refill.
        if (listViewAdapter != null) {
            actualizarLista();
        }
    }

    public void needShowProgress() {
        // No dialog is shown without a live activity or while one is already up, so repeated calls
        // produce a single dialog.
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
        // Returns early when no dialog is up, so extra calls do nothing.
        if (progressDialog == null) {
            return;
        }
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            // A failed dismiss is only logged. The field is still cleared on the next line so that
            // needShowProgress can create a new dialog later.
            FileLog.e("tmessages", e);
        }
        progressDialog = null;
    }
}
