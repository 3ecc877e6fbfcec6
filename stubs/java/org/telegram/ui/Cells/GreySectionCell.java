// Stand-in for the messenger framework's GreySectionCell: a grey band with a text.
package org.telegram.ui.Cells;

import android.content.Context;
import android.widget.TextView;

import org.telegram.android.AndroidUtilities;

public class GreySectionCell extends TextView {
    public GreySectionCell(Context context) {
        super(context);
        setBackgroundColor(0xfff2f2f2);
        setTextColor(0xff8a8a8a);
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
    }
}
