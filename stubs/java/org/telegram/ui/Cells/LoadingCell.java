// Stand-in for the messenger framework's LoadingCell: a row with a spinner.
package org.telegram.ui.Cells;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class LoadingCell extends FrameLayout {
    public LoadingCell(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }
}
