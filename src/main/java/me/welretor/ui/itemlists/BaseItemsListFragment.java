/*
 * Shows the rows of one list in a sectioned cursor adapter fed by a CursorLoader, and swaps to a
 * search loader while a query is typed. The list id comes from the arguments in onCreate, before
 * onActivityCreated builds the adapter and starts the main loader; onCreateLoader later reads
 * both. Subclasses change rows through newViewImpl, getViewImpl and setItemDescriptionView, which
 * the inner adapter calls, and turn sections on through isSectionEnabled.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.ListType;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.views.CursorSectionAdapter;

import org.apache.commons.lang3.StringUtils;

/**
 * The items of the list "ARGS" (loader 1), searched by name and description (loader 103). A row
 * opens the item's details.
 */
public class BaseItemsListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    protected static final int SEARCH_LOADER_ID = 103;

    private String mListId;
    private ListType mListType;
    private CursorSectionAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // quitSearch needs the main screen's bottom bar, so child screens have no search.
        setSearchEnabled(!(getActivity() instanceof TabFragmentActivity));
        setHasOptionsMenu(true);
        // Must run before any loader starts, since both loaders build their uri from mListId.
        getIntentArgs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getEmptyViewText());
        // The adapter is set before the loader starts: onCreateLoader reads its group column and
        // onLoadFinished swaps the cursor into it.
        setAdapter(createCursorAdapter());
        getLoaderManager().initLoader(1, null, this);
    }

    protected void getIntentArgs() {
        if (getArguments() != null) {
            mListId = getArguments().getString(ARGS);
        }
    }

    public String getListId() {
        return mListId;
    }

    public void setListType(ListType listType) {
        mListType = listType;
    }

    public CursorSectionAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CursorSectionAdapter adapter) {
        mAdapter = adapter;
        setListAdapter(adapter);
    }

    protected CursorSectionAdapter createCursorAdapter() {
        // Groups by projection column 4, the column shown as each row's title, when sections are
        // on; -1 means no grouping.
        return new CustomCursorAdapter(getActivity(), null, isSectionEnabled() ? 4 : -1);
    }

    protected boolean isSectionEnabled() {
        return false;
    }

    protected String getEmptyViewText() {
        return getString(R.string.No_Items_Found);
    }

    public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    public void getViewImpl(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(4));
        setItemDescriptionView((TextView) view.findViewById(android.R.id.text2), cursor);
    }

    protected void setItemDescriptionView(TextView descriptionTextView, Cursor cursor) {
        descriptionTextView.setVisibility(View.GONE);
    }

    @Override
    protected void onSearch(String query) {
        // An empty or null query drops back to the full list instead of searching for everything.
        if (StringUtils.isEmpty(query)) {
            onSearchClose();
        } else {
            Bundle args = new Bundle();
            args.putString("search_filter", query);
            // Restarting under the same id replaces the previous search, so only the newest
            // query's result is delivered.
            getLoaderManager().restartLoader(SEARCH_LOADER_ID, args, this);
        }
    }

    public void onSearchClose() {
        getLoaderManager().restartLoader(1, null, this);
    }

    /**
     * A search is sorted by the section column first, so each section stays in one piece.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == SEARCH_LOADER_ID && args != null) {
            int column = mAdapter.getGroupByColumn();
            // ORDER BY positions count from 1, hence column + 1: group column 4 gives "5 COLLATE
            // NOCASE ASC, " followed by the default alphabetical sort.
            String sort = column < 0 ? ItemTable.DEFAULT_SORT_ALPHA : (column + 1) + " COLLATE NOCASE ASC, " + ItemTable.DEFAULT_SORT_ALPHA;
            return new CursorLoader(getActivity(), ItemTable.buildSearchUri(mListId, args.getString("search_filter")),
                    UtilCursor.IItemsQuery.PROJECTION, null, null, sort);
        }
        // No sort order: the list's own order applies.
        return new CursorLoader(getActivity(), ItemTable.buildGetByTopicUri(mListId), UtilCursor.IItemsQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        // Passes false for a null cursor or one with no rows.
        setListShown(cursor != null && cursor.getCount() > 0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so the old cursor is not used after the loader releases
        // it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        // Column 1 of the projection holds the item id.
        String itemId = ((Cursor) mAdapter.getItem(position)).getString(1);
        trackItemClick(itemId, position);
        startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, getActivity()));
    }

    protected void trackItemClick(String itemId, int position) {
        // Records the tapped item's id and its position in the list as metadata of an action
        // metric.
        MetricBuilder.create().setMetricType("action").setIdentifier("itemButton")
                .addMetadata("ItemId", itemId)
                .addMetadata("Index", position)
                .addMetadata("View", "list")
                .track();
    }

    /**
     * The lists track their views themselves, with their own metadata.
     */
    @Override
    protected void trackFragmentView() {
    }

    /**
     * Passes view creation and binding back to the fragment, so subclasses override the fragment's
     * methods rather than the adapter.
     */
    protected class CustomCursorAdapter extends CursorSectionAdapter {
        public CustomCursorAdapter(Context context, Cursor cursor, int groupByColumn) {
            super(context, cursor, groupByColumn);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return newViewImpl(context, cursor, parent);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            getViewImpl(view, context, cursor);
        }
    }
}
