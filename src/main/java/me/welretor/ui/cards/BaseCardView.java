package me.welretor.ui.cards;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import me.welretor.ui.util.UIUtils;

/**
 * The card look shared by the details cards: rounded corners, a shadow and inner padding.
 */
public class BaseCardView extends CardView {

    public BaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = UIUtils.convertDPtoPX(8, context);
        setRadius(padding / 2f);
        setCardElevation(padding / 4f);
        setUseCompatPadding(true);
        setContentPadding(padding, padding, padding, padding);
    }
}
