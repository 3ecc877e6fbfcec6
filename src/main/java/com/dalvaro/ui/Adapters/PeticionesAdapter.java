package com.dalvaro.ui.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.ui.Cells.PeticionesCell;

import java.util.ArrayList;

import org.telegram.ui.Adapters.BaseSectionsAdapter;
import org.telegram.ui.Cells.LetterSectionCell;

public class PeticionesAdapter extends BaseSectionsAdapter {
    private Context mContext;
    private ArrayList<VoPeticion> lista = new ArrayList<VoPeticion>();

    public PeticionesAdapter(Context context) {
        mContext = context;
    }

    public void putPeticiones(ArrayList<VoPeticion> Lista) {
        lista = Lista;
        notifyDataSetChanged();
    }

    @Override
    public VoPeticion getItem(int section, int position) {
        return lista.get(position);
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
        if (convertView == null) {
            convertView = new PeticionesCell(mContext);
        }
        VoPeticion vp = lista.get(position);
        ((PeticionesCell) convertView).setData(vp.titulo, vp.mensaje, vp.fecha, vp.abierto);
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
