package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;

import me.welretor.ui.util.UIUtils;

/**
 * A row of the contact card: an icon before its text; a tap runs the row's action.
 */
public class ContactCardListItem extends AppCompatTextView {

    public ContactCardListItem(Context context) {
        super(context);
        int padding = UIUtils.convertDPtoPX(8, context);
        setPadding(0, padding, 0, padding);
        setCompoundDrawablePadding(padding);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setData(int icon, String title, OnClickListener onClickListener) {
        setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        setText(title);
        setOnClickListener(onClickListener);
    }
}
