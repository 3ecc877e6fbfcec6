// Stand-in for the messenger framework's ActionBar: back button, title and menu; taps go to the fragment's
// ActionBarMenuOnItemClick (back is id -1). Each button carries its id as tag.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.android.AndroidUtilities;

public class ActionBar extends LinearLayout {
    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    private final ImageView backButton;
    private final TextView titleTextView;
    private ActionBarMenu menu;
    private ActionBarMenuOnItemClick actionBarMenuOnItemClick;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(0xff234d72);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(AndroidUtilities.dp(56));
        backButton = new ImageView(context);
        backButton.setVisibility(GONE);
        backButton.setTag(-1);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(-1);
            }
        });
        addView(backButton, new LayoutParams(AndroidUtilities.dp(56), AndroidUtilities.dp(56)));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(0xffffffff);
        titleTextView.setTextSize(18);
        titleTextView.setPadding(AndroidUtilities.dp(16), 0, 0, 0);
        addView(titleTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    void itemClick(int id) {
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }

    public void setBackButtonImage(int resource) {
        backButton.setImageResource(resource);
        backButton.setVisibility(VISIBLE);
    }

    /**
     * Has no effect in this stub, while the framework's ActionBar stores the flag.
     */
    public void setAllowOverlayTitle(boolean value) {
    }

    public void setTitle(CharSequence value) {
        titleTextView.setText(value);
    }

    public CharSequence getTitle() {
        return titleTextView.getText();
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    public ActionBarMenu createMenu() {
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return menu;
    }
}
