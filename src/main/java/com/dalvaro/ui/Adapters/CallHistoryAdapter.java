/*
 * Shows the SIP call log as a single list section that loads asynchronously, so the constructor's
 * context must be a FragmentActivity whose support LoaderManager runs the load. Until
 * onLoadFinished supplies a cursor, both getSectionCount and getCountForSection return 0. After
 * that, each row index is a cursor position in Calls.DEFAULT_SORT_ORDER. getItem and getItemView
 * read the same cursor row separately: each parses the stored number into a plain phone number,
 * tries to match a TLRPC user, and then tries a phone-book contact. Each builds its own
 * placeholder user when neither lookup matches.
 */
package com.dalvaro.ui.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.normetix.R;
import com.normetix.api.SipManager;
import com.normetix.api.SipUri;
import com.dalvaro.sip.DalvaRoSipGeneric;

import java.util.HashMap;

import org.telegram.android.ContactsController;
import org.telegram.messenger.TLRPC;
import org.telegram.ui.Adapters.BaseSectionsAdapter;
import org.telegram.ui.Cells.LetterSectionCell;
import org.telegram.ui.Cells.UserCell;

public class CallHistoryAdapter extends BaseSectionsAdapter implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Null until the first load finishes. The cursor is shared and positioned per call, so every
     * reader calls moveToPosition before reading columns.
     */
    Cursor cursor=null;
    private Context mContext;

    /**
     * Starts, or reattaches to, loader id 1 with this adapter as its callbacks. The result arrives
     * later in onLoadFinished, not during construction.
     */
    public CallHistoryAdapter(Context context, boolean arg1, boolean arg2, HashMap<Integer, TLRPC.User> arg3) {
        mContext = context;
        ((FragmentActivity) context).getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    public Object getItem(int section, int position) {
        Object item=null;
        int type = getItemViewType(section, position);
        // getItemViewType always returns 0, so this branch runs for every row. The null return
        // only covers other types.
        if(type==0) {
            cursor.moveToPosition(position);

            int numberColIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);

            String number = cursor.getString(numberColIndex);

            // The stored entry is parsed as a SIP contact and reduced to a phone-number string.
            // That string is the key for both lookups below and for the placeholder's phone field.
            SipUri.ParsedSipContactInfos uriInfos = SipUri.parseSipContact(number);
            CharSequence formattedNumber = SipUri.getPhoneNumber(uriInfos);
            String numero_simple = formattedNumber.toString();

            TLRPC.User tl_user = DalvaRoSipGeneric.PhoneIsTlUser(numero_simple);
            ContactsController.Contact tl_contact = null;
            // The phone book is searched only when no TLRPC user matches the number.
            if(tl_user==null) { tl_contact = DalvaRoSipGeneric.PhoneInPhoneBook(numero_simple);}


            // For a number with no TLRPC user, a placeholder user with id 0 is built. If a contact
            // matched, the placeholder takes the contact's names, and a lone last name goes into
            // first_name. Otherwise the bare number becomes first_name. phone is set to the number
            // in both cases.
            if (tl_user == null) {
                tl_user = new TLRPC.User();
                tl_user.id = 0;
                if(tl_contact==null)
                    tl_user.first_name = numero_simple;
                else if(tl_contact.first_name!=null && tl_contact.last_name!=null) {
                    tl_user.first_name = tl_contact.first_name;
                    tl_user.last_name = tl_contact.last_name;
                } else if(tl_contact.first_name!=null && tl_contact.last_name==null)
                    tl_user.first_name = tl_contact.first_name;
                else
                    tl_user.first_name = tl_contact.last_name;
                tl_user.phone = numero_simple;
            }

            item = tl_user;

        }
        return item;
    }

    @Override
    public boolean isRowEnabled(int section, int row) {
        return true;
    }

    @Override
    public int getSectionCount() {
        return cursor !=null ? 1 : 0;
    }

    @Override
    public int getCountForSection(int section) {
        return cursor !=null ? cursor.getCount() : 0;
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
        int type = getItemViewType(section, position);

        if(type==0) {
            if (convertView == null) {
                convertView = new UserCell(mContext, 58);
                ((UserCell) convertView).setStatusColors(0xffa8a8a8, 0xff3b84c0);
            }
            cursor.moveToPosition(position);

            int numberColIndex = cursor.getColumnIndex(Calls.NUMBER);
            int dateColIndex = cursor.getColumnIndex(Calls.DATE);
            int durationColIndex = cursor.getColumnIndex(Calls.DURATION);
            // account_id is requested by its literal name in onCreateLoader's projection, so
            // getColumnIndex can resolve it here.
            int accIdIndex = cursor.getColumnIndex("account_id");
            int typeColIndex = cursor.getColumnIndex(Calls.TYPE);

            String number = cursor.getString(numberColIndex);
            long date = cursor.getLong(dateColIndex);
            long duracion_sec = cursor.getLong(durationColIndex);
            Long selectedAccountId = cursor.getLong(accIdIndex);
            int call_type = cursor.getInt(typeColIndex);

            SipUri.ParsedSipContactInfos uriInfos = SipUri.parseSipContact(number);
            CharSequence formattedNumber = SipUri.getPhoneNumber(uriInfos);
            String numero = formattedNumber.toString();

            TLRPC.User tl_user = DalvaRoSipGeneric.PhoneIsTlUser(numero);
            ContactsController.Contact tl_contact = null;
            if(tl_user==null) { tl_contact = DalvaRoSipGeneric.PhoneInPhoneBook(numero);}

            String name = null;
            String status = "";
            // When a TLRPC user or a contact matches, the title is the name and the number moves
            // to the status line. A completely unknown number becomes the title, and the status
            // holds only the date. Placeholders built here get id 8, unlike the 0 used in getItem.
            if (tl_user == null) {
                tl_user = new TLRPC.User();
                tl_user.id = 8;
                if(tl_contact==null) {
                    name = numero;
                    tl_user.first_name = name;
                } else {
                    status = numero;
                    if(tl_contact.first_name!=null && tl_contact.last_name!=null) {
                        name = tl_contact.first_name+" "+tl_contact.last_name;
                        tl_user.first_name = tl_contact.first_name;
                        tl_user.last_name = tl_contact.last_name;
                    } else if(tl_contact.first_name!=null && tl_contact.last_name==null) {
                        name = tl_contact.first_name;
                        tl_user.first_name = tl_contact.first_name;
                    } else {
                        name = tl_contact.last_name;
                        tl_user.first_name = tl_contact.last_name;
                    }
                }
            } else {
                status = numero;
            }

            // The call date is formatted relative to now with minute resolution in abbreviated
            // form. For example, a date of now minus 300000 ms is shown as a five-minute-ago span.
            CharSequence dateText = DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            // The separating space is added only when the status already holds the number. For
            // example, a matched number gives "5551234 " plus the date, while an unknown number
            // gives just the date.
            if(!status.isEmpty()) status += " ";
            status += dateText.toString();

            // Call types other than incoming, outgoing and missed keep icon value 0.
            int icon_tipo_llamada = 0;
            switch (call_type) {
                case Calls.INCOMING_TYPE:
                    icon_tipo_llamada = R.drawable.call_incoming_icon_lft;
                    break;
                case Calls.OUTGOING_TYPE:
                    icon_tipo_llamada = R.drawable.call_outgoing_icon_lft;
                    break;
                case Calls.MISSED_TYPE:
                    icon_tipo_llamada = R.drawable.call_missed_icon_lft;
                    break;
            }

            ((UserCell) convertView).setData(tl_user, name, status, icon_tipo_llamada);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int section, int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries SipManager.CALLLOG_URI, not the system call-log URI. The readers look columns up
        // by name with getColumnIndex, so the index comments here are informational and the order
        // of this projection does not affect them.
        return new CursorLoader(mContext, SipManager.CALLLOG_URI, new String[] {
                        Calls._ID, // 0
                        Calls.CACHED_NAME, // 1
                        Calls.CACHED_NUMBER_LABEL, // 2
                        Calls.CACHED_NUMBER_TYPE, // 3
                        Calls.DURATION, // 4
                        Calls.DATE, // 5
                        Calls.NEW, // 6
                        Calls.NUMBER, // 7
                        Calls.TYPE, // 8
                        "account_id" // 9
                }, null, null, Calls.DEFAULT_SORT_ORDER
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor nuevo_cursor) {
        // Swapping in the new cursor and notifying moves the counts from 0 to cursor.getCount().
        // It also redraws rows that are visible.
        this.cursor = nuevo_cursor;
        notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        this.cursor.close();
    }

}
