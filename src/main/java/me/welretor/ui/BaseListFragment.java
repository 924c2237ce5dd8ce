/*
 * Base fragment that shows a list with an empty-text view and a progress view, sends item clicks
 * to an overridable hook, and can add a search action view to the toolbar. The list, empty and
 * progress views are found in onCreateView; the list reference is cleared in onDestroyView, so
 * setListAdapter only stores the adapter while no list view exists. When search is enabled,
 * onCreateOptionsMenu builds the GlobalSearchView, whose listener sends queries to onSearch and
 * cancels to quitSearch, and a back press closes an open search. buildListSearchMetric turns a
 * search string and a result cursor into an analytics action metric.
 */
package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.GlobalSearchView;

import org.apache.commons.lang3.StringUtils;

public class BaseListFragment extends BaseFragment {
	public static final String ARGS = "ARGS";
	private boolean mListShown;
	private ListAdapter mAdapter;
	private AbsListView mList;
	protected TextView mEmptyView;
	protected View mLoadingView;

	protected GlobalSearchView globalSearchView;
	protected boolean isSearchEnabled = false;

	private AdapterView.OnItemClickListener mOnClickListener;

	/**
	 * Shows the bottom bar and the title again, empties and collapses the search input, then tells
	 * subclasses search has closed; the host must be a MainTabActivity and globalSearchView must
	 * already exist from onCreateOptionsMenu.
	 */
	public void quitSearch(){
		((MainTabActivity) getActivity()).changeBottomBarVisibility(true);

		globalSearchView.clearSearch();
		globalSearchView.setCancelButtonVisible(false);
		globalSearchView.setInputVisible(false, false);
		setDisplayShowTitleEnabled(true);
		onSearchStateChanged(false);
	}

	/**
	 * Hook that does nothing here; it gets true when the search icon opens search and false when
	 * search closes through the icon, cancel or the back button.
	 */
	protected void onSearchStateChanged(boolean searchOpen) {

	}

	public boolean isSearchVisible(){
		return ((globalSearchView != null) && !globalSearchView.isIconified());
	}

	/**
	 * Attached in onCreateOptionsMenu and attached again in onResume, so queries keep reaching
	 * onSearch after the fragment resumes.
	 */
	private GlobalSearchView.SearchListener mQueryTextListener = new GlobalSearchView.SearchListener() {
		@Override
		public void search(String query) {
			onSearch(query);
		}

		@Override
		public void cancel() {
			quitSearch();
		}
	};

	/**
	 * Hook that does nothing here; the click listener built in onCreateView calls it with the list
	 * as the parent view.
	 */
	public void onListItemClick(final AbsListView l, View v, final int position, final long id) {

	}

	/**
	 * A subclass may return another layout, but it must contain an AbsListView with id
	 * base_list_list, a TextView with id base_list_empty_text and a view with id
	 * base_list_progress, because onCreateView casts them.
	 */
	public int getViewIdToInflate(){
		return R.layout.exception_eating_list_view;
	}

	public AbsListView getAbsListView() {
		return mList;
	}

	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	public void setListAdapter(final ListAdapter adapter) {
		// Read before the field is overwritten, so the list is shown automatically only when the
		// first adapter arrives; replacing adapter A with adapter B leaves visibility as it was.
		boolean hadAdapter = mAdapter != null;
		mAdapter = adapter;
		if (mList != null) {
			mList.setAdapter(adapter);
			if (!mListShown && !hadAdapter) {
				// The list was hidden, and previously didn't have an
				// adapter.  It is now time to show it.
				setListShown(true);
			}
		}
	}
	
	public void setEmptyText(CharSequence text) {
		if(mEmptyView != null) {
			mEmptyView.setText(text);
		}
	}
	
	/**
	 * With true, the list is shown and both the empty text and the progress view are hidden; with
	 * false, the list is hidden and the empty text and progress view are both shown. Any view that
	 * is null is skipped.
	 */
	public void setListShown(boolean shown) {
		if(mList != null) {
			mList.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
		
		if(mEmptyView != null) {
			mEmptyView.setVisibility(shown ? View.GONE : View.VISIBLE);
		}
		
		if(mLoadingView != null) {
			mLoadingView.setVisibility(shown ? View.GONE : View.VISIBLE);
		}
	}

	public boolean isSearchEnabled() {
		return isSearchEnabled;
	}

	/**
	 * Must be set before the options menu is created, because onCreateOptionsMenu checks it only
	 * at that time.
	 */
	public void setSearchEnabled(boolean isSerchEnabled) {
		this.isSearchEnabled = isSerchEnabled;
	}

	@NonNull
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mOnClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onListItemClick((AbsListView)parent, v, position, id);
			}
		};

		//Allow views to be replaced.
		View root = inflater.inflate(getViewIdToInflate(), container, false);
		mList = (AbsListView) root.findViewById(R.id.base_list_list);
		ViewCompat.setNestedScrollingEnabled(mList, true);
		mEmptyView = (TextView) root.findViewById(R.id.base_list_empty_text);
		mLoadingView = root.findViewById(R.id.base_list_progress);

		mList.setOnItemClickListener(mOnClickListener);
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		// With the list cleared, setListAdapter and setListShown stop touching the destroyed view
		// until onCreateView finds a new one.
		mList = null;
		mListShown = false;
		mOnClickListener = null;

		// Hides any keyboard the search input may have raised before the view goes away.
		if(globalSearchView != null){
			UIUtils.hideKeyboard(globalSearchView);
		}

		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(isSearchEnabled()) {
			inflater.inflate(R.menu.global_search_menu, menu);

			MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
			// The menu_search item's action view must be a GlobalSearchView, or this cast fails.
			globalSearchView = (GlobalSearchView) searchMenuItem.getActionView();
			globalSearchView.setSearchListener(mQueryTextListener);
			globalSearchView.setQueryHint(getActivity().getString(R.string.menu_search));
			globalSearchView.setInputVisible(expandInitialSearchTextField(), startSearchTextFieldFocused());
			// The toolbar title is shown only while the search view is iconified.
			setDisplayShowTitleEnabled(globalSearchView.isIconified());

			// Reads the iconified state when the icon is clicked: if iconified, the bottom bar and
			// title are shown, the query is cleared and the hook gets false; otherwise both are
			// hidden and the hook gets true.
			globalSearchView.setSearchIconClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MainTabActivity) getActivity()).changeBottomBarVisibility(globalSearchView.isIconified());
					setDisplayShowTitleEnabled(globalSearchView.isIconified());
					boolean searchClosed = globalSearchView.isIconified();
					if (searchClosed) {
						globalSearchView.clearSearch();
					}
					onSearchStateChanged(!searchClosed);
				}
			});
		}
	}

	@Override
	public String getViewTrackerConstant() {
		return "list";
	}

	@Override
	public boolean onBackButtonPressed(int keyCode) {
		// Consumes the back press only while search is open; returning false leaves the press to
		// the caller.
		if((globalSearchView != null) && !globalSearchView.isIconified()){
			quitSearch();
			return true;
		}
		return false;
	}

	@Override
	public boolean changesToolbar() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		//To make sure the back option is in the home button slot when launched
		FragmentActivity activity = getActivity();
		// A TabFragmentActivity host gets the up arrow; any other host is cast to MainTabActivity
		// and its toolbar is reset.
		if( activity instanceof TabFragmentActivity){
			setDisplayHomeAsUpEnabled(true);
		}else{
			((MainTabActivity) getActivity()).resetToolbar();
		}

		// Brings the title back in line with the search state kept from before the pause.
		if(globalSearchView != null){
			setDisplayShowTitleEnabled(globalSearchView.isIconified());
			globalSearchView.setSearchListener(mQueryTextListener);
		}
	}

	protected boolean isSearch() {
		return false;
	}

	protected void onSearch(final String query) {

	}

	/**
	 * Passed to setInputVisible when the menu is built, together with startSearchTextFieldFocused.
	 */
	protected boolean expandInitialSearchTextField(){
		return false;
	}

	protected boolean startSearchTextFieldFocused(){
		return false;
	}

	protected boolean isSearchInputTextVisible() {
		//Search view is visible, but not iconified
		return (globalSearchView != null) && !globalSearchView.isIconified();
	}

	@Nullable
	protected MetricBuilder buildListSearchMetric(@Nullable Cursor cursor, @Nullable GlobalSearchView searchInput, @NonNull String metricIdentifier) {
		// A missing search view or empty text gives null, so no metric is built.
		if (searchInput == null || StringUtils.isEmpty(searchInput.getText())) {
			return null;
		}

		return buildListSearchMetric(cursor, searchInput.getText(), metricIdentifier);
	}

	/**
	 * Builds the metric builder to the action metric type with metadata about the contents and search string used.
	 *
	 * @param cursor           Cursor used to retrieve the search result. Used to add metadata with tracking data.
	 * @param search           String used to search.
	 * @param metricIdentifier Identifier of the action.
	 */
	@Nullable
	protected MetricBuilder buildListSearchMetric(@Nullable Cursor cursor, @Nullable String search, @NonNull String metricIdentifier) {
		// For search "tea" and a cursor of 4 rows, this gives an "action" metric with View "list"
		// (unless getViewTrackerConstant is overridden), Text "tea" and Count 4; a null cursor
		// gives Count 0.
		if (TextUtils.isEmpty(search)) {
			return null;
		}

		int searchResultsCount = 0;
		if (cursor != null) {
			searchResultsCount = cursor.getCount();
		}

		return MetricBuilder.create().setMetricType("action")
				.setIdentifier(metricIdentifier)
				.addMetadata("View", getViewTrackerConstant())
				.addMetadata("Text", search)
				.addMetadata("Count", searchResultsCount);
	}
}
