/*
 * Shows the surveys linked to one item as a card. The item id comes in through the "ARGS"
 * argument, and once the activity exists a cursor loader queries the surveys for that id. Each row
 * is turned into a Survey and handed to the card view. When at least one row comes back, the card
 * and the container it was inflated into are both shown. An empty result hides both, so the whole
 * slot disappears for items without surveys.
 */
package me.welretor.ui.cards;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.SurveyTable;
import me.welretor.model.Survey;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class SurveyCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "SurveyCardFragment";
    /**
     * initLoader reuses a loader already registered under this id in the fragment's LoaderManager,
     * for example after a configuration change, instead of starting a new query.
     */
    private static final int SURVEY_LOADER_ID = 404;

    private SurveyCardView mSurveyCard;
    private String mItemId;
    private ViewGroup mContainer;

    /**
     * Creating the fragment here is what lets onCreate find the item id under "ARGS".
     */
    public static SurveyCardFragment createInstance(String itemId) {
        SurveyCardFragment fragment = new SurveyCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", itemId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mItemId = getArguments().getString("ARGS");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mSurveyCard = new SurveyCardView(getContext());
        // Needs a non-null container, because the card copies the container's layout params and so
        // takes the size the host gave it.
        mSurveyCard.setLayoutParams(container.getLayoutParams());
        // Kept so onLoadFinished can show or hide the host slot as well as the card.
        mContainer = container;

        return mSurveyCard;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a blank id no loader starts, so onLoadFinished never runs and both views keep the
        // visibility they were inflated with.
        if (StringUtils.isNotBlank(mItemId)) {
            getLoaderManager().initLoader(SURVEY_LOADER_ID, null, this);
        }
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Incomplete surveys come first (complete ascending), then the most recently started, then
        // surveys ordered by name using the locale's collation.
        return new CursorLoader(getContext(),
                                SurveyTable.buildSurveysForItemIdUri(mItemId),
                                UtilCursor.ISurveysQuery.PROJECTION,
                                null,
                                null,
                                "survey_reference.complete ASC, survey_reference.started DESC, surveys.name COLLATE LOCALIZED");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A null cursor is only logged, and the visibility of the card and the container is left
        // unchanged.
        if (cursor == null) {
            DDLog.d(TAG, "cursor is null");
        } else {
            if (cursor.moveToFirst()) {
                List<Survey> surveys = new ArrayList<>();
                do {
                    // The query is already scoped to mItemId, so every Survey built from it gets
                    // that same item id.
                    Survey survey = new Survey(cursor);
                    survey.setItemId(mItemId);
                    surveys.add(survey);
                } while (cursor.moveToNext());

                mSurveyCard.setVisibility(View.VISIBLE);
                mSurveyCard.setSurveys(surveys);

                if (mContainer != null) {
                    mContainer.setVisibility(View.VISIBLE);
                }
            } else {
                mSurveyCard.setVisibility(View.GONE);

                if (mContainer != null) {
                    mContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }
}
