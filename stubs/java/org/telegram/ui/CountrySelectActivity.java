// Stand-in for the messenger's country picker: lists the names in assets/countries.txt and hands the tapped one to its delegate.
package org.telegram.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.telegram.messenger.FileLog;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CountrySelectActivity extends BaseFragment {
    public interface CountrySelectActivityDelegate {
        void didSelectCountry(String name);
    }

    private CountrySelectActivityDelegate delegate;

    public void setCountrySelectActivityDelegate(CountrySelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if (fragmentView == null) {
            actionBar.setTitle("País");
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });
            final ArrayList<String> nombres = new ArrayList<>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(getParentActivity().getAssets().open("countries.txt")));
                String line;
                while ((line = reader.readLine()) != null) {
                    nombres.add(line.split(";")[2]);
                }
                reader.close();
            } catch (Exception e) {
                FileLog.e("tmessages", e);
            }
            ListView listView = new ListView(getParentActivity());
            listView.setAdapter(new ArrayAdapter<>(getParentActivity(), android.R.layout.simple_list_item_1, nombres));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (delegate != null) {
                        delegate.didSelectCountry(nombres.get(i));
                    }
                    finishFragment();
                }
            });
            fragmentView = listView;
        }
        return fragmentView;
    }
}
