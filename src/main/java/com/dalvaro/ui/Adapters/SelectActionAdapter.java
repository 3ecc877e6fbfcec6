/*
 * Builds a two-section list of actions for one contact. Section 0 holds header rows: an invite
 * title, the contact itself, an invite button, a loading row and a divider. Section 1 holds action
 * rows: message, call, out, normal and video. Boolean flags, set in the constructor and changed by
 * SetVoUser and IconLoad, decide which rows exist. getCountForSection counts the rows that are
 * present, and getItemNum maps each visible position back to a fixed row number. getItemView and
 * getItem both switch on that number, so the three methods must agree on the same flags.
 */
package com.dalvaro.ui.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.normetix.R;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.android.LocaleController;
import org.telegram.messenger.TLRPC;
import org.telegram.ui.Adapters.BaseSectionsAdapter;
import org.telegram.ui.Cells.DividerCell;
import org.telegram.ui.Cells.GreySectionCell;
import org.telegram.ui.Cells.LetterSectionCell;
import org.telegram.ui.Cells.LoadingCell;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.TextDetailCell;
import org.telegram.ui.Cells.UserCell;

public class SelectActionAdapter extends BaseSectionsAdapter {

    /**
     * Context used to build every cell; the adapter keeps no other reference to the hosting
     * screen.
     */
    private Context mContext;
    TLRPC.User user;
    /**
     * True only when user.id exceeds 8; when false, the constructor hides the message action and
     * turns on the invite rows.
     */
    Boolean tl_user = false;
    /**
     * Starts equal to tl_user and is replaced by SetVoUser; getCountForSection adds the two invite
     * rows to section 0 when this is false.
     */
    Boolean vo_user = false;
    Boolean phone_ok = false;
    String phone = "";
    /**
     * Adds a LoadingCell row to section 0 while true; toggled through IconLoad.
     */
    Boolean act_load = false;
    /**
     * These flags each add one row to section 1, in the fixed order message, call, out, normal,
     * video; with the defaults, section 1 shows message, call, out and normal.
     */
    Boolean act_msg = true;
    Boolean act_call = false;
    Boolean act_out = true;
    Boolean act_nrm = true;
    Boolean act_vid = false;
    /**
     * Drives the section 0 position mapping in getItemNum; it is kept equal to !vo_user so that
     * the mapping matches the row count.
     */
    Boolean act_inv = false;

    /**
     * The user's phone is reduced to digits only, and the flags are derived from user.id; user
     * must be non-null since its fields are read right away.
     */
    public SelectActionAdapter(Context context, TLRPC.User usuario) {
        mContext = context;
        user = usuario;
        phone = PhoneFormat.stripExceptNumbers(user.phone);
        tl_user = user.id > 8;
        vo_user = tl_user;

        if (!tl_user){
            act_msg = false;
            act_inv = true;
        }

        // The call action is enabled for every user, whatever tl_user is.
        act_call = true;
    }

    /**
     * Updates the invite and call flags after the caller learns more about the contact, then
     * refreshes the list. When prefix is true, phone must be non-empty, because substring(1) on an
     * empty string throws; the call drops the first digit, so "34600" becomes "4600".
     */
    public void SetVoUser(Boolean voUser, Boolean prefix) {
        vo_user = voUser;
        act_inv = !vo_user;
        act_call = vo_user;
        act_call = true;
        if (prefix)
            phone = phone.substring(1);
        notifyDataSetChanged();
    }

    /**
     * Shows or hides the loading row in section 0 and redraws the list.
     */
    public void IconLoad(Boolean load) {
        act_load = load;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int section, int position) {
        Bundle bundle = null;
        switch (section) {
            case 0: {
                bundle = new Bundle();
                String accion;
                // Switches on the fixed row number rather than the position, so hidden rows do not
                // shift which action is reported.
                switch (getItemNum(section, position)) {
                    case 1:
                        accion = "msg";
                        break;
                    case 2:
                        accion = "inv";
                        break;
                    default:
                        accion = "";
                        break;
                }
                bundle.putString("accion", accion);
                break;
            }
            case 1: {
                bundle = new Bundle();
                String accion;
                switch (getItemNum(section, position)) {
                    case 0:
                        accion = "msg";
                        break;
                    case 1:
                        accion = "call";
                        break;
                    case 2:
                        accion = "out";
                        break;
                    case 3:
                        accion = "normal";
                        break;
                    case 4:
                        accion = "video";
                        break;
                    default:
                        accion = "";
                        break;
                }
                bundle.putString("accion", accion);
                break;
            }
        }
        return bundle;
    }

    @Override
    public boolean isRowEnabled(int section, int row) {
        if (section == 0 && (getItemNum(section, row) == 2 || getItemNum(section, row) == 1)) {
            return true;
        } else if (section == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getSectionCount() {
        return 2;
    }

    @Override
    public int getCountForSection(int section) {
        int count = 0;
        switch (section) {
            case 0:
                count = 2;
                if (!vo_user)
                    count += 2;
                if (act_load)
                    ++count;
                break;
            case 1:
                count = 0;
                if (act_msg)
                    ++count;
                if (act_call)
                    ++count;
                if (act_out)
                    ++count;
                if (act_nrm)
                    ++count;
                if (act_vid)
                    ++count;
                break;
        }
        return count;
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
        if (section == 0) {
            // convertView is reused only when it is non-null; a new cell of the type that row
            // number needs is created otherwise.
            switch (getItemNum(section, position)) {
                case 0:
                    if (convertView == null) {
                        convertView = new GreySectionCell(mContext);
                    }
                    ((GreySectionCell) convertView).setText(LocaleController.getString("InviteUser", R.string.InviteUser));
                    break;
                case 1:
                    if (convertView == null) {
                        convertView = new UserCell(mContext, 0);
                        ((UserCell) convertView).setStatusColors(0xffa8a8a8, 0xff3b84c0);
                    }
                    ((UserCell) convertView).setData(user, null, user.phone, 0);
                    break;
                case 2:
                    if (convertView == null) {
                        convertView = new TextCell(mContext);
                    }
                    ((TextCell) convertView).setTextAndIcon(LocaleController.getString("SeleccioneAccionInvitar", R.string.SeleccioneAccionInvitar), R.drawable.menu_invite);
                    break;
                case 3:
                    if (convertView == null) {
                        convertView = new LoadingCell(mContext);
                    }
                    break;
                case 4:
                    if (convertView == null) {
                        convertView = new DividerCell(mContext);
                    }
                    break;
            }
        } else if (section == 1) {
            if (convertView == null) {
                convertView = new TextDetailCell(mContext);
            }
            // The defaults stay in place when getItemNum returns -1, giving an empty title, an
            // empty subtitle and icon 0.
            String title = "";
            String subT = "";
            int icon = 0;
            switch (getItemNum(section, position)) {
                case 0:
                    title = LocaleController.getString("SeleccioneAccionChatTtl", R.string.SeleccioneAccionChatTtl);
                    subT = LocaleController.getString("SeleccioneAccionChatTxt", R.string.SeleccioneAccionChatTxt);
                    icon = R.drawable.icon_actsel_msg;
                    break;
                case 1:
                    title = LocaleController.getString("SeleccioneAccionLlamarTtl", R.string.SeleccioneAccionLlamarTtl);
                    subT = LocaleController.getString("SeleccioneAccionLlamarTxt", R.string.SeleccioneAccionLlamarTxt);
                    icon = R.drawable.icon_actsel_call;
                    break;
                case 2:
                    title = LocaleController.getString("SeleccioneAccionOutTtl", R.string.SeleccioneAccionOutTtl);
                    subT = LocaleController.getString("SeleccioneAccionOutTxt", R.string.SeleccioneAccionOutTxt);
                    icon = R.drawable.icon_actsel_out;
                    break;
                case 3:
                    title = LocaleController.getString("SeleccioneAccionNrmTtl", R.string.SeleccioneAccionNrmTtl);
                    subT = LocaleController.getString("SeleccioneAccionNrmTxt", R.string.SeleccioneAccionNrmTxt);
                    icon = R.drawable.icon_actsel_nrm;
                    break;
                case 4:
                    title = LocaleController.getString("SeleccioneAccionVideoTtl", R.string.SeleccioneAccionVideoTtl);
                    subT = LocaleController.getString("SeleccioneAccionVideoTxt", R.string.SeleccioneAccionVideoTxt);
                    icon = R.drawable.icon_actsel_video;
                    break;
            }
            ((TextDetailCell) convertView).setTextAndValueAndIcon(title, subT, icon);
        }
        return convertView;
    }

    /**
     * Turns a visible position into a fixed row number by walking the rows in order. Each time a
     * row is hidden, position is bumped by one so it lines up with the next row. Example for
     * section 0 with act_inv false and act_load true: position 0 becomes 1 (contact); position 1
     * becomes 2, then 3 (loading); position 2 becomes 4 (divider). Returns -1 when no row matches.
     */
    int getItemNum(int section, int position) {
        if (section == 0) {
            if (position == 0 && act_inv)
                return 0;
            if (position >= 0 && (!act_inv)) //No tiene opción invitar
                position += 1;
            if (position == 1) //Mensaje de invitación
                return 1;
            if (position == 2 && act_inv) //Boton de invitar
                return 2;
            if (position >= 2 && (!act_inv)) //No tiene opción invitar
                position += 1;
            if (position == 3 && act_load) //Icono de progreso
                return 3;
            if (position >= 3 && (!act_load)) //No tiene icono de progreso
                position += 1;
            if (position == 4) //Linea separación
                return 4;
        } else if (section == 1) {
            // Example for section 1 with act_msg false and the others at their constructor values:
            // position 0 becomes 1 (call), position 1 becomes 2 (out), and position 2 becomes 3
            // (normal).
            if (position == 0 && act_msg)
                return 0;
            if (position >= 0 && (!act_msg)) //No tiene opción mensaje
                position += 1;
            if (position == 1 && act_call)
                return 1;
            if (position >= 1 && (!act_call)) //No tiene opción llamada
                position += 1;
            if (position == 2 && act_out)
                return 2;
            if (position >= 2 && (!act_out)) //No tiene opción telefonía básica
                position += 1;
            if (position == 3 && act_nrm)
                return 3;
            if (position >= 3 && (!act_nrm)) //No tiene opción telefonía normal
                position += 1;
            if (position == 4 && act_vid)
                return 4;
        }
        return -1;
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
