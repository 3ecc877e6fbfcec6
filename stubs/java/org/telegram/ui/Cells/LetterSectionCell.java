// Stand-in for the messenger framework's LetterSectionCell: a section's letter.
package org.telegram.ui.Cells;

import android.content.Context;
import android.widget.TextView;

public class LetterSectionCell extends TextView {
    public LetterSectionCell(Context context) {
        super(context);
    }

    public void setLetter(String letter) {
        setText(letter);
    }
}
