/*
 * Builds the detail list for one VoPeticion, with one or two sections. Section 0 shows information
 * rows: a help banner for the user's own request, a status cell, the request's title, message and
 * date, and a divider. Section 1 offers actions, and getItem turns each action into a Bundle whose
 * "accion" string the caller reads. Every count, view and item lookup goes through getItemNum,
 * which maps visible rows onto fixed slots using pet_prop, act_load and the request's own fields.
 * The action section appears only for an active request owned by someone else, and only after
 * Cargado has cleared the loading flag.
 */
package com.dalvaro.ui.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.normetix.R;
import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.ui.Cells.PeticionEstadoCell;
import com.dalvaro.ui.Cells.PeticionesCell;

import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.Adapters.BaseSectionsAdapter;
import org.telegram.ui.Cells.DividerCell;
import org.telegram.ui.Cells.GreySectionCell;
import org.telegram.ui.Cells.LetterSectionCell;
import org.telegram.ui.Cells.TextDetailCell;
import org.telegram.ui.Cells.UserCell;

public class PeticionActionAdapter extends BaseSectionsAdapter {
    VoPeticion peticion;
    private Context mContext;
    /**
     * True while the request's status is still unknown. It starts false for the user's own
     * request, which needs no load, and otherwise stays true until Cargado runs.
     */
    Boolean act_load = true;
    /**
     * True when the request's author has the same phone as the current user.
     */
    Boolean pet_prop = false;


    public PeticionActionAdapter(Context context, VoPeticion Peticion) {
        mContext = context;
        peticion = Peticion;
        // Reads peticion.usuario.phone directly, so the request must carry a user with a non-null
        // phone.
        if(peticion.usuario.phone.equals(UserConfig.getCurrentUser().phone)) {
            pet_prop = true;
            act_load = false;
        }
    }

    /**
     * Clearing act_load can reveal the section 0 divider and the whole action section. The list is
     * therefore notified so that counts and views are rebuilt.
     */
    public void Cargado() {
        act_load = false;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int section, int position) {
        Bundle bundle=null;
        // Only section 1 rows yield a Bundle, matching isRowEnabled. Section 0 rows return null.
        if(section==1) {
            bundle = new Bundle();
            String accion = "";
            // The switch uses the slot, not the visible row, so an action stays tied to its slot
            // when the map row is hidden. For example, with no location, row 1 maps to slot 2 and
            // gives "msg". Slots 0 and 2 both give "msg".
            switch (getItemNum(section, position)) {
                case 0:
                    accion = "msg";
                    break;
                case 1:
                    accion = "map";
                    break;
                case 2:
                    accion = "msg";
                    break;
                case 3:
                    accion = "call";
                    break;
                case 4:
                    accion = "out";
                    break;
                case 5:
                    accion = "normal";
                    break;
                case 6:
                    accion = "video";
                    break;
            }

            bundle.putString("accion",accion);
        }
        return bundle;
    }

    @Override
    public boolean isRowEnabled(int section, int row) {
        return section==1;
    }

    @Override
    public int getSectionCount() {
        // Uses the same condition as slot 3 in section 0, so the divider shows exactly when the
        // action section follows it.
        return peticion.activa && !pet_prop && !act_load ? 2 : 1;
    }

    @Override
    public int getCountForSection(int section) {
        // Both known sections use getItemNum's counting mode, position -1. Any other section has
        // no rows.
        if(section==0)
            return getItemNum(section,-1);
        else if(section==1)
            return getItemNum(section,-1);
        return 0;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new LetterSectionCell(mContext);
        }
        ((LetterSectionCell) convertView).setLetter("");
        return convertView;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        if(section==0) {
            // Section 0 slots are 0 for the help banner, 1 for status, 2 for the request content
            // and 3 for the divider.
            switch (getItemNum(section,position)) {
                case 0:
                    if (convertView == null) {
                        convertView = new GreySectionCell(mContext);
                    }
                    ((GreySectionCell) convertView).setText(LocaleController.getString("Categorias_Propia_Help",R.string.Categorias_Propia_Help));
                    break;
                case 1: {
                    if (convertView == null) {
                        convertView = new PeticionEstadoCell(mContext);
                    }
                    // An own request shows setPropia without waiting. Other requests show the
                    // loading state until Cargado runs, and then the active or inactive state from
                    // peticion.activa.
                    if(pet_prop)
                        ((PeticionEstadoCell) convertView).setPropia();
                    else if(act_load)
                        ((PeticionEstadoCell) convertView).setCargando();
                    else
                        ((PeticionEstadoCell) convertView).setEstado(peticion.activa);
                    break;
                }
                case 2: {
                    if (convertView == null) {
                        convertView = new PeticionesCell(mContext);
                        convertView.setPadding(AndroidUtilities.dp(12),0,AndroidUtilities.dp(12),0);
                    }
                    ((PeticionesCell) convertView).setDataFull(peticion.titulo, peticion.mensaje, peticion.fecha);
                    break;
                }
                case 3: {
                    if (convertView == null) {
                        convertView = new DividerCell(mContext);
                    }
                    break;
                }
            }
        } else if(section==1) {
            // The TextDetailCell built here is used by slots 1 to 6. Slot 0 ignores it.
            if (convertView == null) {
                convertView = new TextDetailCell(mContext);
            }
            String titulo="";
            String texto="";
            int imagen=0;
            switch(getItemNum(section,position)) {
                case 0: {
                    // The author row always builds a new UserCell for the request's user and
                    // returns early, skipping the title, text and icon setup below.
                    convertView = new UserCell(mContext, 14);
                    ((UserCell)convertView).setData(peticion.usuario,null,null,0);
                    return convertView;
                }
                case 1:
                    titulo=LocaleController.getString("SeleccioneAccionMapTtl",R.string.SeleccioneAccionMapTtl);
                    texto=LocaleController.getString("SeleccioneAccionMapTxt",R.string.SeleccioneAccionMapTxt);
                    imagen=R.drawable.icon_cat_map;
                    break;
                case 2:
                    titulo=LocaleController.getString("SeleccioneAccionChatTtl",R.string.SeleccioneAccionChatTtl);
                    texto=LocaleController.getString("SeleccioneAccionChatTxt",R.string.SeleccioneAccionChatTxt);
                    imagen=R.drawable.icon_actsel_msg;
                    break;
                case 3:
                    titulo=LocaleController.getString("SeleccioneAccionLlamarTtl",R.string.SeleccioneAccionLlamarTtl);
                    texto=LocaleController.getString("SeleccioneAccionLlamarTxt",R.string.SeleccioneAccionLlamarTxt);
                    imagen=R.drawable.icon_actsel_call;
                    break;
                case 4:
                    titulo=LocaleController.getString("SeleccioneAccionOutTtl",R.string.SeleccioneAccionOutTtl);
                    texto=LocaleController.getString("SeleccioneAccionOutTxt",R.string.SeleccioneAccionOutTxt);
                    imagen=R.drawable.icon_actsel_out;
                    break;
                case 5:
                    titulo=LocaleController.getString("SeleccioneAccionNrmTtl",R.string.SeleccioneAccionNrmTtl);
                    texto=LocaleController.getString("SeleccioneAccionNrmTxt",R.string.SeleccioneAccionNrmTxt);
                    imagen=R.drawable.icon_actsel_nrm;
                    break;
                case 6:
                    titulo=LocaleController.getString("SeleccioneAccionVideoTtl",R.string.SeleccioneAccionVideoTtl);
                    texto=LocaleController.getString("SeleccioneAccionVideoTxt",R.string.SeleccioneAccionVideoTxt);
                    imagen=R.drawable.icon_actsel_video;
                    break;
            }
            ((TextDetailCell) convertView).setTextAndValueAndIcon(titulo,texto,imagen);
        }
        return convertView;
    }

    // With position == -1 returns the number of visible rows; otherwise maps a visible row to its slot, or -1
    int getItemNum(int section, int position) {
        Boolean calcular_num = false;
        Boolean visible = false;
        // In counting mode, position is reset to 0 and reused as the tally of visible slots.
        if(position==-1) {calcular_num=true; position=0;}
        if(section==0)
            for (int slot=0; slot < 4; slot++) {
                switch (slot) {
                    case 0:
                        visible = pet_prop;
                        break;
                    case 1:
                        visible = true;
                        break;
                    case 2:
                        visible = true;
                        break;
                    case 3:
                        visible = peticion.activa && !pet_prop && !act_load;
                        break;
                }
                if(calcular_num) {
                    if(visible) {
                        position++;
                    }
                    continue;
                }
                // In mapping mode, each hidden slot at or before the target pushes the target one
                // slot further, so when a visible slot matches, position equals that slot. For
                // example, when pet_prop is false, slot 0 is hidden and row 0 becomes 1. Slot 1 is
                // visible and matches, so the row shows status.
                if(visible) {
                    if(slot==position) return position;
                } else if(position >= slot) {
                    position++;
                }
            }
        else if(section==1)
            for (int slot=0; slot < 7; slot++) {
                switch (slot) {
                    case 0:
                        visible = true;
                        break;
                    case 1:
                        // The map action exists only when the request has a location.
                        visible = peticion.ubicacion != null;
                        break;
                    case 2:
                        visible = true;
                        break;
                    case 3:
                        visible = true;
                        break;
                    case 4:
                        visible = true;
                        break;
                    case 5:
                        visible = true;
                        break;
                    case 6:
                        // Slot 6 is never visible, so section 1 holds at most 6 rows.
                        visible = false;
                        break;
                }
                if(calcular_num) {
                    if(visible) {
                        position++;
                    }
                    continue;
                }
                if(visible) {
                    if(slot==position) return position;
                } else if(position >= slot) {
                    position++;
                }
            }
        // Counting mode returns the tally. Mapping mode returns -1 for a row past the last visible
        // slot, which matches no case in the callers' switches, so getItem gives an empty action
        // string.
        return calcular_num ? position : -1;
    }

    @Override
    public int getItemViewType(int section, int position) {
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
