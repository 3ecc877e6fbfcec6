/*
 * Shows a fixed list of VoAds as one list section in which row position N is entry N of the list
 * passed to the constructor. The list reference is kept, not copied. getItem returns that entry's
 * link_url for the caller to act on, and getItemView draws the entry's image file into an AdsCell.
 */
package com.dalvaro.ui.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalvaro.ads.VoAds;
import com.dalvaro.ui.Cells.AdsCell;

import java.util.ArrayList;

import org.telegram.messenger.FileLog;
import org.telegram.ui.Adapters.BaseSectionsAdapter;
import org.telegram.ui.Cells.LetterSectionCell;

public class AdsAdapter extends BaseSectionsAdapter {
    /**
     * When true, the constructor logs every ad id and getItemView logs each row it draws. When
     * false, nothing is logged.
     */
    private static Boolean debug_log = false;
    private Context mContext;
    private ArrayList<VoAds> lista;

    public AdsAdapter(Context context, ArrayList<VoAds> Lista) {
        mContext = context;
        lista = Lista;
        if(debug_log) for(VoAds va : lista) FileLog.e("DALVARO_DBG","[AdsAdapter](AdsAdapter) VoAds: "+va.ads_id);
    }

    @Override
    public Object getItem(int section, int position) {
        // The section argument is ignored because there is only one section. The position must lie
        // in 0..size-1, otherwise ArrayList.get throws IndexOutOfBoundsException.
        return lista.get(position).link_url;
    }

    @Override
    public boolean isRowEnabled(int section, int row) {
        return true;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getCountForSection(int section) {
        return lista.size();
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
        if(debug_log) FileLog.e("DALVARO_DBG","[AdsAdapter](getItemView) Va: "+lista.get(position).ads_id);
        if (convertView == null) {
            convertView = new AdsCell(mContext);
            if(debug_log) FileLog.e("DALVARO_DBG","[AdsAdapter](getItemView) new");
        }
        ((AdsCell) convertView).setImage(VoAds.getImagePath(),VoAds.getFileName(lista.get(position)),true);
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
}
