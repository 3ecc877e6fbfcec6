// Stand-in for the messenger framework's UserCell: a user's name (or the given one), a status line and an icon.
package org.telegram.ui.Cells;

import android.content.Context;

import org.telegram.messenger.TLRPC;

public class UserCell extends TextDetailCell {
    public UserCell(Context context, int padding) {
        super(context);
        setPadding(getPaddingLeft() + padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setStatusColors(int color, int onlineColor) {
        valueTextView.setTextColor(color);
    }

    public void setData(TLRPC.User user, CharSequence name, CharSequence status, int resId) {
        if (name == null) {
            name = (user.first_name + " " + (user.last_name == null ? "" : user.last_name)).trim();
        }
        setTextAndValueAndIcon(name.toString(), status == null ? user.phone : status.toString(), resId);
    }
}
