// Stand-in for the messenger framework's TextCell: an icon and a text.
package org.telegram.ui.Cells;

import android.content.Context;

public class TextCell extends TextDetailCell {
    public TextCell(Context context) {
        super(context);
    }

    public void setTextAndIcon(String text, int resId) {
        setTextAndValueAndIcon(text, null, resId);
    }
}
