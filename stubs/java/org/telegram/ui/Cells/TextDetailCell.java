// Stand-in for the messenger framework's TextDetailCell (and base of TextCell and UserCell): an icon, a text and a detail line.
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.android.AndroidUtilities;

public class TextDetailCell extends LinearLayout {
    protected final ImageView imageView;
    protected final TextView textView;
    protected final TextView valueTextView;

    public TextDetailCell(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(AndroidUtilities.dp(40), AndroidUtilities.dp(40)));
        LinearLayout textos = new LinearLayout(context);
        textos.setOrientation(VERTICAL);
        textos.setPadding(AndroidUtilities.dp(16), 0, 0, 0);
        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(16);
        valueTextView = new TextView(context);
        valueTextView.setTextColor(0xff8a8a8a);
        textos.addView(textView);
        textos.addView(valueTextView);
        addView(textos);
    }

    public void setTextAndValueAndIcon(String text, String value, int resId) {
        textView.setText(text);
        valueTextView.setText(value);
        valueTextView.setVisibility(value == null || value.isEmpty() ? GONE : VISIBLE);
        imageView.setImageResource(resId);
        imageView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }
}
