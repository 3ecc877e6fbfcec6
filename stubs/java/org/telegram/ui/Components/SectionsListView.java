// Stand-in for the messenger framework's SectionsListView: a plain ListView for a BaseSectionsAdapter.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SectionsListView extends ListView {
    public SectionsListView(Context context) {
        super(context);
    }

    public SectionsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
