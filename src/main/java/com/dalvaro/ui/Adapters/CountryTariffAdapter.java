package com.dalvaro.ui.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalvaro.ui.Cells.TariffCell;

import java.util.ArrayList;

import org.telegram.ui.Adapters.BaseSectionsAdapter;
import org.telegram.ui.Cells.LetterSectionCell;

public class CountryTariffAdapter extends BaseSectionsAdapter {

    public static class Country {
        public String name;
        public String code;
        public String shortname;
        public String movil;
        public String fijo;
    }

    private Context mContext;
    private ArrayList<Country> lista;

    public CountryTariffAdapter(Context context, ArrayList<Country> Lista) {
        mContext = context;
        lista = Lista;
    }

    @Override
    public Country getItem(int section, int position) {
        return lista.get(position);
    }

    @Override
    public boolean isRowEnabled(int section, int row) {
        return false;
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
        if (convertView == null) {
            convertView = new TariffCell(mContext);
        }
        Country c = lista.get(position);
        ((TariffCell) convertView).setTariff(c.name, c.movil, c.fijo);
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
