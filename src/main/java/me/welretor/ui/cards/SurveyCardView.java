/*
 * A card that lists surveys as plain text rows under a title, inside the shared card look.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.model.Survey;

/**
 * Card with a "Surveys" title and one row per survey name, in the given order.
 */
public class SurveyCardView extends BaseCardView {
    private final LinearLayout mRows;

    public SurveyCardView(Context context) {
        // No attributes and no default style: the corners, shadow and padding come from the base
        // card's constructor.
        super(context, null, 0);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows);
    }

    public void setSurveys(List<Survey> surveys) {
        // Each call rebuilds the rows from scratch, so calling again replaces rather than appends;
        // an empty list leaves only the title.
        mRows.removeAllViews();
        TextView title = new TextView(getContext());
        title.setText(R.string.Surveys);
        mRows.addView(title);
        for (Survey survey : surveys) {
            TextView row = new TextView(getContext());
            row.setText(survey.getName());
            mRows.addView(row);
        }
    }
}
