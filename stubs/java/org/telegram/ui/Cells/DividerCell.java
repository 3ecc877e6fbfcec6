// Stand-in for the messenger framework's DividerCell: a thin grey line between groups of rows.
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.View;

import org.telegram.android.AndroidUtilities;

public class DividerCell extends View {
    public DividerCell(Context context) {
        super(context);
        setBackgroundColor(0xffd9d9d9);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(1));
    }
}
