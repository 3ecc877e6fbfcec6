// Stand-in for the messenger framework's BaseSectionsAdapter: a ListView adapter whose rows are the sections' rows
// one after another (section headers are not rows).
package org.telegram.ui.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSectionsAdapter extends BaseAdapter {
    public abstract Object getItem(int section, int position);

    public abstract boolean isRowEnabled(int section, int row);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract int getItemViewType(int section, int position);

    @Override
    public abstract int getViewTypeCount();

    public int getSectionForPosition(int position) {
        for (int section = 0; section < getSectionCount(); section++) {
            int count = getCountForSection(section);
            if (position < count) {
                return section;
            }
            position -= count;
        }
        return -1;
    }

    public int getPositionInSectionForPosition(int position) {
        for (int section = 0; section < getSectionCount(); section++) {
            int count = getCountForSection(section);
            if (position < count) {
                return position;
            }
            position -= count;
        }
        return -1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += getCountForSection(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return isRowEnabled(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent);
    }
}
