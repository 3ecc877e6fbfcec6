// Stand-in for the messenger framework's ActionBarMenu: a row of icon buttons in the ActionBar.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ActionBarMenu extends LinearLayout {
    private final ActionBar parentActionBar;

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        parentActionBar = actionBar;
    }

    /**
     * Returns a plain ImageView here; the framework returns an ActionBarMenuItem.
     */
    public View addItemWithWidth(final int id, int icon, int width) {
        ImageView item = new ImageView(getContext());
        item.setImageResource(icon);
        item.setScaleType(ImageView.ScaleType.CENTER);
        item.setTag(id);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActionBar.itemClick(id);
            }
        });
        addView(item, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        return item;
    }
}
