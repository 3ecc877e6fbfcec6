/*
 * Shows two signed-decimal text fields for a latitude and a longitude. They are prefilled from the
 * point passed in or, when that is null, from the GPS provider's last known fix. On the done
 * button, the fields are parsed into a LatLng that goes to the delegate before the screen closes.
 * createView builds the views once and keeps them in fragmentView, and guardar reads the EditText
 * fields stored there, so saving can only happen after the view exists.
 */
package com.dalvaro.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.normetix.R;

import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class SelectUbicActivity extends BaseFragment {

    /**
     * Receives the parsed point, at most once per save and only when both fields parse.
     */
    public interface SelectUbicActivityDelegate {
        void didSelectLocation(LatLng localidad);
    }

    /**
     * Menu id of the done item, matched in onItemClick to run guardar.
     */
    private static final int done_button = 1;
    /**
     * Starting point; stays null when none was given and no GPS fix is cached, which leaves both
     * fields blank.
     */
    private LatLng localidad;
    private SelectUbicActivityDelegate delegate;
    private EditText latitud;
    private EditText longitud;

    public SelectUbicActivity(LatLng Localidad) {
        super();
        localidad = Localidad;
    }

    public void setDelegate(SelectUbicActivityDelegate Delegate) {
        delegate = Delegate;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // The else branch reuses the built view and detaches it from its old parent first, because
        // adding a view that still has a parent throws IllegalStateException.
        if (fragmentView == null) {
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(true);
            actionBar.setTitle(LocaleController.getString("Ubic_Ttl", R.string.Ubic_Ttl));
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // -1 is the id the action bar reports for the back button.
                    if (id == -1) {
                        finishFragment();
                    } else if (id == done_button) {
                        guardar();
                    }
                }
            });
            actionBar.createMenu().addItemWithWidth(done_button, R.drawable.ic_done, AndroidUtilities.dp(56));

            // A default is looked up only when the caller passed no point; getLastKnownLocation
            // returns null when no fix is cached, and then the fields start empty.
            if (localidad == null) {
                LocationManager lm = (LocationManager) getParentActivity().getSystemService(Context.LOCATION_SERVICE);
                Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc != null) {
                    localidad = new LatLng(loc.getLatitude(), loc.getLongitude());
                }
            }
            LinearLayout layout = new LinearLayout(getParentActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
            latitud = campo(layout, LocaleController.getString("Ubic_Latitud", R.string.Ubic_Latitud), localidad != null ? localidad.latitude : null);
            longitud = campo(layout, LocaleController.getString("Ubic_Longitud", R.string.Ubic_Longitud), localidad != null ? localidad.longitude : null);
            fragmentView = layout;
        } else {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        return fragmentView;
    }

    /**
     * Builds one numeric field and appends it to layout in call order, so latitude sits above
     * longitude. valor is written with Double.toString, so -3.7 shows as "-3.7"; a null valor
     * leaves only the hint.
     */
    private EditText campo(LinearLayout layout, String hint, Double valor) {
        EditText campo = new EditText(getParentActivity());
        campo.setHint(hint);
        // These flags allow digits, one decimal point and a leading minus, which southern
        // latitudes and western longitudes need.
        campo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        if (valor != null) {
            campo.setText(valor.toString());
        }
        layout.addView(campo);
        return campo;
    }

    private void guardar() {
        LatLng punto;
        // An empty field or text such as "-" makes parseDouble throw NumberFormatException; the
        // toast shows and the screen stays open without calling the delegate.
        try {
            punto = new LatLng(Double.parseDouble(latitud.getText().toString()), Double.parseDouble(longitud.getText().toString()));
        } catch (NumberFormatException e) {
            Toast.makeText(getParentActivity(), LocaleController.getString("Ubic_Invalida", R.string.Ubic_Invalida), Toast.LENGTH_LONG).show();
            return;
        }
        // With no delegate set, the screen still closes and the point is dropped.
        if (delegate != null) {
            delegate.didSelectLocation(punto);
        }
        finishFragment();
    }
}
