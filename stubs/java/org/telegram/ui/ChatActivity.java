// Stand-in for the messenger's chat screen: a plain screen naming the user the chat is with.
package org.telegram.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class ChatActivity extends BaseFragment {
    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if (fragmentView == null) {
            actionBar.setTitle("Chat");
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });
            TextView textView = new TextView(getParentActivity());
            textView.setText("user_id " + arguments.getInt("user_id"));
            fragmentView = textView;
        }
        return fragmentView;
    }
}
