/*
 * Lists the exhibitors of one list, of one booth or of one filter category, in a sectioned list
 * with a sticky section header, and lets the user view all rows, bookmarked rows, one row per
 * booth or one row per filter group, sorted by name either way. Filter and sort choices live in an
 * ExhibitorOptionsViewModel obtained from the activity; observers copy them into mFilterOption and
 * mSortType and call refreshListItems, which restarts the loader. onCreateLoader picks the URI and
 * projection, getCursorSelection builds the WHERE clause and getCursorSortOrder orders by the
 * grouping column. Tapping a booth or filter-group row opens a child activity carrying the
 * selected filter index, and a filter change there finishes it with the new index, which
 * onActivityResult writes back.
 */
package me.welretor.ui.exhibitor;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.birbit.android.jobqueue.AsyncAddCallback;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.model.Item;
import me.welretor.model.ListType;
import me.welretor.ui.exhibitor.filterSort.ExhibitorFilterBottomDialogFragment;
import me.welretor.ui.exhibitor.filterSort.ExhibitorOptionsViewModel;
import me.welretor.ui.exhibitor.filterSort.ExhibitorSortBottomDialogFragment;
import me.welretor.ui.exhibitor.filterSort.FilterOption;
import me.welretor.ui.exhibitor.filterSort.SortType;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.CursorSectionAdapter;

import org.apache.commons.lang3.StringUtils;

public class ExhibitorListFragment extends BaseItemsListFragment implements AbsListView.OnScrollListener, View.OnClickListener {
    public static final String FILTER_NAME = "filtername";
    public static final String FILTER_ID = "filterid";
    public static final String LOCATION_NAME = "location_name";
    /**
     * Base item columns plus two subquery columns appended at the end, so the base column indices
     * used in getViewImpl stay valid.
     */
    private static final String[] PROJECTION;

    private static final int CATEGORIES_COLUMN;
    private static final int EXHIBITOR_COUNT_FOR_BOOTH;
    /**
     * Request code for the child activities started from booth and filter-group rows;
     * onActivityResult only acts on this code.
     */
    private static final int REQ_FILTER = 12;
    private static final String FILTER_GROUP_TYPE_EXHIBITOR_CATEGORY = "ExhibitorCategory";
    /**
     * Intent extra holding the selected filter index; its presence on the activity intent is what
     * isChildActivity tests.
     */
    private static final String EXTRA_SELECTED_FILTER_INDEX = "selected_filter_index";

    static {
        // The array is sized for two extra columns; with N base columns, the booth count lands at
        // index N and the categories at N+1.
        PROJECTION = new String[UtilCursor.IItemsQuery.PROJECTION.length + 2];
        System.arraycopy(UtilCursor.IItemsQuery.PROJECTION, 0, PROJECTION, 0, UtilCursor.IItemsQuery.PROJECTION.length);
        // Comma-joined, name-sorted names of filters in the exhibitor-category group whose id
        // occurs inside items.filter_ids, as tested by instr; yields null when nothing matches,
        // which getViewImpl treats as blank.
        PROJECTION[PROJECTION.length - 1] =
                "(select group_concat(fname, ', ') from (select filter.filter_name as fname from filter where instr(items.filter_ids, filter.filter_id) AND filter.filter_group_type = '"
                        + FILTER_GROUP_TYPE_EXHIBITOR_CATEGORY + "' order by fname asc))";
        // Counts the rows sharing this row's booth identifier and list id, shown as the exhibitor
        // count of a booth row.
        PROJECTION[PROJECTION.length - 2] = "(select count(*) from items i where items.booth_identifier = i.booth_identifier AND items.list_id = i.list_id)";

        CATEGORIES_COLUMN = PROJECTION.length - 1;
        EXHIBITOR_COUNT_FOR_BOOTH = PROJECTION.length - 2;
    }

    @Inject
    ApiJobManager mApiJobManager;
    private Drawable mBookmarkedOffIcon;
    private Drawable mBookmarkedOnIcon;
    private View mStickyHeader;
    private TextView mStickyHeaderTextView;

    private Menu mOptionsMenu;

    private String mSearchString;
    private boolean mAreBookmarksEnabled;
    /**
     * Read by getCursorSortOrder; only NAME_A_Z and NAME_Z_A are accepted there.
     */
    private SortType mSortType = SortType.NAME_A_Z;
    private FilterOption mFilterOption = FilterOption.Companion.getDefault();
    /**
     * Type of the cursor last delivered, set in onLoadFinished; getViewImpl binds by it rather
     * than mFilterOption so rows use the columns of the cursor actually shown, even after the
     * filter changes and before the reload finishes.
     */
    private FilterOption.FilterType mFilterTypeForLoader = FilterOption.FilterType.ALL;
    private String mFilterId;//if present displays exhibitors under this category
    private String mLocationName;
    /**
     * True only when a non-blank location name came without a filter name and id; then the query
     * is limited to that booth and rows hide their booth text.
     */
    private boolean mLocationMode;
    /**
     * "ARGS" is the list id, empty when none is given; queries rely on the filter id instead.
     */
    public static ExhibitorListFragment newInstanceForFilter(final String filterName, final String filterId, final String listId) {
        final Bundle args = new Bundle();
        args.putString(FILTER_NAME, filterName);
        args.putString(FILTER_ID, filterId);
        args.putString("ARGS", StringUtils.defaultString(listId));
        final ExhibitorListFragment fragment = new ExhibitorListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike the other factories, the list id is stored as given, so it can be null here.
     */
    public static ExhibitorListFragment newInstance(final String name, final String listId) {
        final Bundle args = new Bundle();
        args.putString("TITLE", name);
        args.putString("ARGS", listId);
        final ExhibitorListFragment fragment = new ExhibitorListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives an empty list id, so the filter menu item is hidden and the booth query is limited to
     * a list only in a child activity.
     */
    public static ExhibitorListFragment newInstanceForLocation(String locationName) {
        final Bundle args = new Bundle();
        args.putString(LOCATION_NAME, locationName);
        args.putString("ARGS", "");
        final ExhibitorListFragment fragment = new ExhibitorListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ExhibitorListFragment newInstanceForLocation(final String name, final String listId) {
        final Bundle args = new Bundle();
        args.putString(LOCATION_NAME, name);
        args.putString("ARGS", listId);
        final ExhibitorListFragment fragment = new ExhibitorListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        WelreTorApplication.getInstance().appComponent().inject(this);
        final FragmentActivity activity = getActivity();
        mAreBookmarksEnabled = CloudConfigFileManager.isSettingEnabled(activity, CloudConfigSetting.FAVORITES_ENABLED);

        mBookmarkedOnIcon = UIUtils.colorImageDrawablesAndMutate(R.drawable.actionbar_bookmarked, activity, UIUtils.getPrimaryColor(getActivity()));
        mBookmarkedOffIcon = UIUtils.colorImageDrawablesAndMutate(R.drawable.actionbar_bookmark, activity, ContextCompat.getColor(activity, R.color.exhibitor_list_item_bookmark_default));

        final ExhibitorOptionsViewModel viewModel = getViewModel(activity);
        final Bundle args = getArguments();
        if(args != null) {
            if(StringUtils.isNotBlank(args.getString(FILTER_NAME)) &&StringUtils.isNotBlank(args.getString(FILTER_ID))) {
                setActionBarTitle(args.getString(FILTER_NAME));
                mFilterId = args.getString(FILTER_ID);
            }else {
                mLocationName = args.getString(LOCATION_NAME);
                mLocationMode = StringUtils.isNotBlank(mLocationName);
                setActionBarTitle(mLocationName);
            }
            viewModel.setListId(args.getString("ARGS"));

            // In a child activity, seeds the view model with the index the launching list passed,
            // so the child opens under the same filter.
            if(isChildActivity()) {
                final int selectedFilterIndex = activity.getIntent().getIntExtra(EXTRA_SELECTED_FILTER_INDEX, 0);
                viewModel.setSelectedFilterOptionIndex(selectedFilterIndex);
            }

            setFilterType(viewModel);
            setSortType(viewModel);
        }

        // When the filter options change, the header is redrawn from the currently selected
        // option; a null selection leaves it untouched.
        viewModel.getFilterOptions().observe(this, new Observer<List<FilterOption>>() {
            @Override
            public void onChanged(@Nullable List<FilterOption> filterOptions) {
                final FilterOption filterOption = viewModel.getSelectedFilterOption();
                if(filterOption != null) {
                    initFilterHeader(filterOption);
                }
            }
        });
        setListType(ListType.EXHIBITORS);
    }

    @Override
    public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
    }

    @Override
    public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        final CursorSectionAdapter adapter = (CursorSectionAdapter) absListView.getAdapter();

        if (adapter != null && visibleItemCount >= 2) {
            mStickyHeader.setVisibility(View.VISIBLE);
            int nextVisibleItem = firstVisibleItem + 1;
            final int firstVisibleItemType = adapter.getItemViewType(firstVisibleItem);
            final int nextVisibleItemType = adapter.getItemViewType(nextVisibleItem);

            // The first row is an item and the next is a section header, so the incoming header
            // pushes the sticky one up. Example: header height 40, first row bottom at 25 gives
            // yOffset 25, translation -15; a bottom at 60 exceeds 40 and leaves the header as it
            // was.
            if (firstVisibleItemType == CursorSectionAdapter.TYPE_ITEM && nextVisibleItemType != CursorSectionAdapter.TYPE_ITEM) {
                final View v = absListView.getChildAt(0);
                final int yOffset = v.getHeight() + v.getTop();
                if (yOffset <= mStickyHeader.getHeight()) {
                    mStickyHeaderTextView.setText(getHeaderText(adapter, firstVisibleItem));
                    mStickyHeader.setTranslationY(yOffset - mStickyHeader.getHeight());
                }
            } else {
                // Any other layout pins the header at the top with the section of the first
                // visible row.
                mStickyHeaderTextView.setText(getHeaderText(adapter, firstVisibleItem));
                mStickyHeader.setTranslationY(0);
            }
        } else {
            mStickyHeader.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View newViewImpl(final Context context, final Cursor cursor, final ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.exhibitor_card_item, parent, false);
    }

    @Override
    public void getViewImpl(final View view, final Context context, final Cursor cursor) {
        final TextView titleTextView = (TextView) view.findViewById(R.id.exhibitor_card_title);
        final TextView subtitleTextView = (TextView) view.findViewById(R.id.exhibitor_card_subtitle);
        final TextView locationTextView = (TextView) view.findViewById(R.id.exhibitor_location_text);
        final ImageView bookmarkIcon = (ImageView) view.findViewById(R.id.exhibitor_card_bookmarked_icon);

        subtitleTextView.setVisibility(View.VISIBLE);
        locationTextView.setVisibility(View.GONE);
        bookmarkIcon.setVisibility(View.GONE);

        // Column meanings depend on which query produced the cursor, hence the switch on the
        // loaded type.
        switch (mFilterTypeForLoader) {
            case ALL:
            case BOOKMARKED: {
                // Column 4 is the title and also the grouping column for these types in
                // getGroupByColumn, so titles and sections agree.
                titleTextView.setText(cursor.getString(4));
                final String boothIdentifier = cursor.getString(25);
                final String categories = cursor.getString(CATEGORIES_COLUMN);

                if (StringUtils.isBlank(categories)) {
                    subtitleTextView.setVisibility(View.GONE);
                } else {
                    subtitleTextView.setText(getString(R.string.category_name_holder, categories));
                }

                // In location mode every row shares the same booth, so the booth line is dropped.
                if (mLocationMode || StringUtils.isBlank(boothIdentifier)) {
                    locationTextView.setVisibility(View.GONE);
                } else {
                    locationTextView.setVisibility(View.VISIBLE);
                    locationTextView.setText(getString(R.string.booth_name_holder, boothIdentifier));
                }
                // Bookmark state comes from the user cache by the id in column 1, not from the
                // cursor, so notifyDataSetChanged alone redraws it after a bookmark job is queued.
                final boolean itemIsBookmarked = UserContextCacheImpl.getInstance().isFavorite(cursor.getString(1));
                if (itemIsBookmarked) {
                    bookmarkIcon.setImageDrawable(mBookmarkedOnIcon);
                } else {
                    bookmarkIcon.setImageDrawable(mBookmarkedOffIcon);
                }
                final String itemId = cursor.getString(1);
                // The tag carries the item id to handleBookmarkIconClick, because the shared click
                // handler has no access to the cursor.
                bookmarkIcon.setTag(itemId);
                bookmarkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        handleBookmarkIconClick(view);
                    }
                });
                // The icon is shown only when the cloud setting for favorites is on.
                bookmarkIcon.setVisibility(mAreBookmarksEnabled ? View.VISIBLE : View.GONE);
                break;
            }

            // Rows here are grouped by booth in getCursorSelection, so each row is one booth with
            // its count from the subquery column.
            case BOOTH_NUMBER: {
                final String boothIdentifier = cursor.getString(25);
                final int count = cursor.getInt(EXHIBITOR_COUNT_FOR_BOOTH);
                titleTextView.setText(boothIdentifier);
                subtitleTextView.setText(getResources().getQuantityString(R.plurals.exhibitors, count, count));
                break;
            }

            // The filter-group cursor: column 0 is the group name and column 2 the exhibitor
            // count.
            default: {
                final String filterName = cursor.getString(0);
                final int count = cursor.getInt(2);
                titleTextView.setText(filterName);
                subtitleTextView.setText(getResources().getQuantityString(R.plurals.exhibitors, count, count));
                break;
            }

        }
    }


    @Override
    public void setAdapter(CursorSectionAdapter mAdapter) {
        mAdapter.setHeaderView(R.layout.list_section_separator2);
        mAdapter.setGroupByColumn(getGroupByColumn());
        mAdapter.setColorHeader(false);
        super.setAdapter(mAdapter);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The filter item shows only when a list id exists; a fragment built for a location alone,
        // with list id "", hides it.
        menu.findItem(R.id.filter).setVisible(!StringUtils.isBlank(getListId()));
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        final String[] projection;
        final Uri uri;

        // Uses mFilterOption, the wanted type, since this builds the next cursor.
        final FilterOption.FilterType filterType = mFilterOption.getFilterType();

        if (filterType == FilterOption.FilterType.OTHER) {
            uri = ItemTable.EXHIBITOR_FILTER_GROUP_CONTENT_URI;
            projection = UtilCursor.IFilterGroupItemCountQuery.PROJECTION;
        } else {
            // Location mode wins over a filter id; both fall back to the plain exhibitor URI when
            // absent.
            if(mLocationMode) {
                projection = PROJECTION;
                uri = ItemTable.EXHIBITOR_BOOTH_CONTENT_URI;
            }else if(StringUtils.isNotBlank(mFilterId)) {
                projection = PROJECTION;
                uri = ItemTable.EXHIBITOR_FILTER_GROUP_FILTERED_CONTENT_URI;
            }else{
                projection = PROJECTION;
                uri = ItemTable.EXHIBITOR_CONTENT_URI;
            }
        }

        final Pair<String, String[]> selection = getCursorSelection(args);
        final CursorLoader cursorLoader = new CursorLoader(getContext(), uri, projection, selection.first, selection.second, getCursorSortOrder());
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor cursor) {
        // The grouping column is set before the cursor is handed on, so sections are built on the
        // column of the new query.
        getAdapter().setGroupByColumn(getGroupByColumn());
        super.onLoadFinished(cursorLoader, cursor);
        // Recorded after delivery so getViewImpl knows which query's columns it now binds.
        mFilterTypeForLoader = mFilterOption.getFilterType();
    }

    @Override
    public void onListItemClick(final AbsListView l, final View v, final int position, final long id) {
        // Branches on mFilterOption; the column reads below match the layouts getViewImpl binds
        // for each type.
        final Cursor cursor = (Cursor) getAdapter().getItem(position);
        final FilterOption.FilterType filterType = mFilterOption.getFilterType();
        switch (filterType) {
            case ALL:
            case BOOKMARKED: {
                final String businessId = cursor.getString(1);
                final Item item = new Item();
                item.setId(businessId);
                // Column 5 is copied as the list id of the tracked item.
                item.setListId(cursor.getString(5));
                trackItemClick(item);

                final Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(businessId, getActivity());
                startActivity(intent);
                break;
            }

            case BOOTH_NUMBER: {
                final String locationName = cursor.getString(25);
                final Intent intent = ExhibitorGridFragmentActivity.createExhibitorGridFragmentIntentForLocation(getActivity(), locationName, getListId());
                // Passing the current index both keeps the filter in the child and marks it as a
                // child for isChildActivity.
                intent.putExtra(EXTRA_SELECTED_FILTER_INDEX, ExhibitorOptionsViewModel.Companion.getInstance(getActivity()).getSelectedFilterOptionIndex().getValue());
                startActivityForResult(intent, REQ_FILTER);
                break;
            }

            case OTHER: {
                final String filterName = cursor.getString(0);
                final String filterId = cursor.getString(1);
                final Intent intent = ExhibitorGridFragmentActivity.createExhibitorGridFragmentIntent(getActivity(), getListId(), filterName, filterId);
                intent.putExtra(EXTRA_SELECTED_FILTER_INDEX, ExhibitorOptionsViewModel.Companion.getInstance(getActivity()).getSelectedFilterOptionIndex().getValue());
                startActivityForResult(intent, REQ_FILTER);
                break;
            }
            default:
                // Reached only for a filter type added beyond the four handled above.
                throw new IllegalStateException("Invalid filter type: " + filterType);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // A filter-category screen reports its filter id; any other reports the list id.
        if(!StringUtils.isEmpty(mFilterId)){
            MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier("exhibitorFilter")
                    .addMetadata("FilterId", mFilterId)
                    .track();
        }else{
            MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier("list")
                    .addMetadata("ListId", getListId())
                    .track();
        }

        // If the retained menu lacks the filter item, it is added back with its icon.
        if(mOptionsMenu != null && mOptionsMenu.findItem(R.id.filter) == null){
            MenuItem item = mOptionsMenu.add(Menu.NONE, R.id.filter, Menu.NONE, R.string.filter);
            item.setIcon(R.drawable.ic_filter_list_white_24dp);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    protected String getEmptyViewText() {
        return getResources().getString(R.string.No_Exhibitors_Found);
    }

    @Override
    protected boolean isSectionEnabled() {
        return true;
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQ_FILTER:
				if(resultCode == Activity.RESULT_OK){
					final ExhibitorOptionsViewModel viewModel =  ExhibitorOptionsViewModel.Companion.getInstance(getActivity());
					viewModel.setSelectedFilterOptionIndex(data.getIntExtra(EXTRA_SELECTED_FILTER_INDEX,0));
				}
				break;
		}
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;

        final int id = item.getItemId();
        if (id == R.id.filter) {
            ExhibitorFilterBottomDialogFragment.Companion.createAndShow(getFragmentManager());
        }else if(id == R.id.sortBy){
            ExhibitorSortBottomDialogFragment.Companion.createAndShow(getFragmentManager());
        } else{
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    protected void onSearchStateChanged(boolean isOpen) {
        if(mOptionsMenu != null && mOptionsMenu.findItem(R.id.filter) != null) {
            mOptionsMenu.findItem(R.id.filter).setShowAsAction(isOpen ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public int getViewIdToInflate() {
        return R.layout.exhibitors_grid;
    }

    @NonNull
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The sticky header's height is known only after layout, so the pre-draw listener moves it
        // up by its own height once, removing itself first so it runs a single time.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mStickyHeader = view.findViewById(R.id.list_section_seperator);
        mStickyHeaderTextView = (TextView) view.findViewById(R.id.list_section_separator_text);
        mStickyHeader.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mStickyHeader.getViewTreeObserver().removeOnPreDrawListener(this);
                mStickyHeader.setTranslationY(-mStickyHeader.getHeight());
                return true;
            }
        });

        // These views must exist before initFilterHeader, which the option observers also call.
        mCurrentlySelectedFilterHeader = view.findViewById(R.id.filterHeader);
        mCurrentlySelectedFilterText = (TextView) view.findViewById(R.id.filterText);
        mResetFilterButton = view.findViewById(R.id.resetFilterSelection);
        mResetFilterButton.setOnClickListener(this);
        initFilterHeader(mFilterOption);

        // Registered last, after mStickyHeader is assigned, because onScroll reads it;
        // onDestroyView unregisters it.
        getAbsListView().setOnScrollListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        getAbsListView().setOnScrollListener(null);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_exhibitor, menu);
        mOptionsMenu = menu;
    }

    @Override
    public void onSearch(String filter) {
        mSearchString = filter;
        refreshListItems();
    }

    @Override
    public void onSearchClose() {
        // Clearing to null makes refreshListItems omit the search key, so getSearchFilter returns
        // null.
        mSearchString = null;
        refreshListItems();
    }

    /**
     * Each addSelection is combined by the builder into one WHERE clause with its bound arguments.
     */
    protected Pair<String, String[]> getCursorSelection(final Bundle args) {
        final ExhibitorSelectionBuilder builder = new ExhibitorSelectionBuilder();

        // Location mode limits rows to the booth and to lists of exhibitor type, with the list
        // restriction only in a child activity that has a list id.
        if(mLocationMode) {
            builder.addSelection("items.booth_identifier = ?", mLocationName)
                    .addSelection("list.type = " + ListType.EXHIBITORS.ordinal())
                    .searchBy("items.name", getSearchFilter(args));
            if(isChildActivity()){
                builder.addSelection("items.list_id = ?", getListId());
            }
        }else {
            final FilterOption.FilterType filterType = mFilterOption.getFilterType();
            // Rows must be complete; a filter id restricts by filter instead of by list. The
            // filter-group query gets neither condition and relies on the group id alone.
            if (filterType != FilterOption.FilterType.OTHER) {
                builder.addSelection("items.complete != 0");
                if(StringUtils.isNotBlank(mFilterId)){
                    builder.addSelection("filter_id = ?", mFilterId);
                }else {
                    builder.addSelection("items.list_id = ?", getListId());
                }
            }

            switch (filterType) {
                case ALL:
                    builder.searchBy("items.name", getSearchFilter(args));
                    break;
                case BOOKMARKED:
                    builder.selectByBookmark(getSearchFilter(args));
                    break;
                case BOOTH_NUMBER:
                    builder.selectByBoothNumber(getSearchFilter(args))
                            .groupBy("items.booth_identifier");
                    break;
                default:
                    builder.selectByFilterGroup(mFilterOption.getFilterGroup().getId(), getSearchFilter(args));
                    break;
            }
        }

        return builder.build();
    }

    /**
     * SQL positional ORDER BY is 1-based while cursor indices are 0-based, hence the +1. Example:
     * ALL groups on column 4, giving "5 COLLATE NOCASE ASC". Sorting on the grouping column keeps
     * sections contiguous, and NOCASE keeps upper and lower case names together.
     */
    protected String getCursorSortOrder() {
        final StringBuilder orderBy = new StringBuilder();
        final int colIndex = getGroupByColumn() + 1;
        orderBy.append(colIndex).append(" COLLATE NOCASE ");

        switch (mSortType) {
            case NAME_A_Z:
                orderBy.append("ASC");
                break;
            case NAME_Z_A:
                orderBy.append("DESC");
                break;
            default:
                throw new IllegalStateException("Invalid sort type: " + mSortType);
        }
        return orderBy.toString();
    }

    /**
     * The stored sort type is read once at creation; later index changes reload the list, and a
     * null index or type is ignored.
     */
    private void setSortType(final ExhibitorOptionsViewModel viewModel) {
        final SortType sortType = viewModel.getSelectedSortType();
        if(sortType != null) {
            mSortType = sortType;
        }
        viewModel.getSelectedSortTypeIndex().observe(this, new Observer<Integer>() {

            @Override
            public void onChanged(@Nullable Integer integer) {
                if(integer != null) {
                    final SortType sortType = viewModel.getSelectedSortType();
                    if(sortType != null){
                        mSortType = sortType;
                        refreshListItems();
                    }
                }
            }
        });
    }

    /**
     * Reads the stored filter once, then reacts to index changes. In a child activity a change
     * finishes the child and returns the index instead of reloading; the header updates either
     * way.
     */
    private void setFilterType(final ExhibitorOptionsViewModel viewModel) {
        final FilterOption filterOption = viewModel.getSelectedFilterOption();
        if(filterOption != null) {
            mFilterOption = filterOption;
        }

        viewModel.getSelectedFilterOptionIndex().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if(integer != null) {
                    final FilterOption filterOption = viewModel.getSelectedFilterOption();
                    if(filterOption != null){
                        mFilterOption = filterOption;
                        if(isChildActivity()){
                            exit();
                        }else {
                            refreshListItems();
                        }
                        initFilterHeader(filterOption);
                    }
                }
            }
        });
    }
    private boolean isChildActivity(){
        // getIntent is the hosting activity's intent; only intents built by onListItemClick carry
        // the extra.
        final  Intent intent = getIntent();
        return  intent != null && intent.hasExtra(EXTRA_SELECTED_FILTER_INDEX);
    }

    private void exit() {
        // The cast holds only in a child activity, the only case in which setFilterType calls
        // this.
        final ExhibitorGridFragmentActivity activity = (ExhibitorGridFragmentActivity) getActivity();
        final ExhibitorOptionsViewModel viewModel = getViewModel(activity);
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECTED_FILTER_INDEX, viewModel.getSelectedFilterOptionIndex().getValue());
        // The parent's onActivityResult reads this extra under REQ_FILTER.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void refreshListItems() {
        final Bundle bundle = new Bundle();
        if (mSearchString != null) {
            bundle.putString("search_filter", mSearchString);
        }
        // Restarting loader 1 makes onCreateLoader rebuild the URI, selection and order from the
        // current filter, sort and search.
        getLoaderManager().restartLoader(1, bundle, this);
    }

    private String getHeaderText(final CursorSectionAdapter adapter, final int position) {
        // Maps the row position to its section index and returns that section's label.
        final Object[] sections = adapter.getSections();
        final int sectionPosition = adapter.getSectionForPosition(position);
        return (sections[sectionPosition]).toString();
    }

    private void handleBookmarkIconClick(final View view) {
        final String itemId = (String) view.getTag();
        // A row without a tag is ignored; otherwise the job is queued off the UI thread and the
        // callback refreshes rows.
        if (itemId != null) {
            mApiJobManager.addJobInBackground(new BookMarkerJob(itemId), new BookmarkJobAddCallback(this));
        }
    }

    /**
     * Holds the fragment weakly so a queued job does not keep a destroyed fragment alive; it
     * touches the adapter only when the fragment is still added and has an activity, and does so
     * on the UI thread.
     */
    private static class BookmarkJobAddCallback implements AsyncAddCallback {
        private WeakReference<ExhibitorListFragment> mWeakRef;

        BookmarkJobAddCallback(final ExhibitorListFragment fragment) {
            mWeakRef = new WeakReference<>(fragment);
        }

        @Override
        public void onAdded() {
            final ExhibitorListFragment fragment = mWeakRef.get();
            if (fragment != null && fragment.isAdded()) {
                final Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rebinding rows makes getViewImpl re-read the bookmark state from the
                            // cache.
                            fragment.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }


    private String getSearchFilter(Bundle args) {
        // No bundle or no key means no search, so the builder gets null.
        return (args != null && args.containsKey("search_filter")) ? args.getString("search_filter") : null;
    }

    /**
     * Returns the column that drives both sections and sort order; each value matches the column
     * used for titles in getViewImpl for the same type.
     */
    private int getGroupByColumn() {
        final FilterOption.FilterType filterType = mFilterOption.getFilterType();

        switch (filterType) {
            case ALL:
            case BOOKMARKED:
                return 4;
            case BOOTH_NUMBER:
                return 25;
            default:
                return 0;
        }
    }

	private void trackItemClick(final Item item) {
		MetricBuilder.create()
				.setMetricType("action")
				.setIdentifier("itemButton")
				.addMetadata("ItemId", item.getId())
				.addMetadata("View", "list")
				.track();
	}

    private View mCurrentlySelectedFilterHeader;
    private TextView mCurrentlySelectedFilterText;
    private View mResetFilterButton;
    /**
     * The ALL type hides the header. For other types the text is rewritten and shown, except in a
     * child activity where the header is already visible, which keeps the text it already shows.
     */
    private void initFilterHeader(FilterOption filterOption) {
        if(filterOption.getFilterType() == FilterOption.FilterType.ALL){
           showFilterHeader(false);
        }else{
            if(mCurrentlySelectedFilterHeader.getVisibility() != View.VISIBLE || !isChildActivity()) {
                final Resources res = getResources();
                final String filterSelection = res.getString(R.string.Filters_colon_value, filterOption.getDisplayText(res));
                mCurrentlySelectedFilterText.setText(filterSelection);
                showFilterHeader(true);
            }
        }
    }

    private void showFilterHeader(boolean show) {
        mCurrentlySelectedFilterHeader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private ExhibitorOptionsViewModel getViewModel(@NonNull FragmentActivity activity) {
        return ExhibitorOptionsViewModel.Companion.getInstance(activity);
    }

    @Override
    public void onClick(View v) {
        if(v == mResetFilterButton){
            final ExhibitorOptionsViewModel viewModel = getViewModel(getActivity());
            showFilterHeader(false);
            viewModel.resetFilterOptions(true);
        }
    }
}
