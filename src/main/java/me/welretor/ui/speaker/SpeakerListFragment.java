/*
 * Lists speakers as a cursor-backed list: either the given speakers of one session, or every item
 * of a topic when no speaker list is passed. getIntentArgs reads the optional session speaker ids
 * and session id. onCreateLoader then uses them to pick between an id-list query and a topic
 * query, and to scope search to those ids. The same id list and session id feed the view and click
 * metrics sent from onResume and trackItemClick, so both calls depend on getIntentArgs having run
 * first.
 */
package me.welretor.ui.speaker;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.speaker.details.SpeakerViewModel;
import me.welretor.views.CursorSectionAdapter;

import org.apache.commons.lang3.StringUtils;

public class SpeakerListFragment extends BaseItemsListFragment {

	/**
	 * Starts empty so that, with no "sessionSpeakerList" argument, the loaders fall back to topic
	 * queries and trackSpeakers sends nothing. getIntentArgs may replace it with the session's
	 * speaker ids.
	 */
	private List<String> mSessionSpeakerList = new ArrayList<>();

	/**
	 * Set only together with the speaker list, so it stays null for topic lists and is then sent
	 * as null in both metrics.
	 */
	private String mSessionId;

	public SpeakerListFragment() {
		super();
		isSearchEnabled = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSearchEnabled(true);

	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
		Loader<Cursor> cursorLoader = null;
		
		// Both branches sort the same way: by lowercased last name, then by name ignoring case.
		// For example, "adams" comes before "Baker".
		if(loaderId == 1){
				//Load all speakers from Session
					if(!mSessionSpeakerList.isEmpty()){
						cursorLoader =  new CursorLoader(
								getActivity(), 
								ItemTable.buildItemListUri(mSessionSpeakerList),
								UtilCursor.IItemsQuery.PROJECTION, 
								null, 
								null, 
								"LOWER(items.item_last_name) ASC,items.name COLLATE NOCASE ASC");	
												
					}else{
						//Load all items from topic
						cursorLoader =  new CursorLoader(
								getActivity(), 
								ItemTable.buildGetByTopicUri(getListId()),
								UtilCursor.IItemsQuery.PROJECTION, 
								null, 
								null, 
								"LOWER(items.item_last_name) ASC,items.name COLLATE NOCASE ASC");						
					}
		}else if(!mSessionSpeakerList.isEmpty() && loaderId == SEARCH_LOADER_ID ){
			//Load cursor for search
					if(getActivity() == null || bundle == null){
						cursorLoader = super.onCreateLoader(loaderId, bundle);
					}else{
						String searchQuery = bundle.getString("search_filter");
						// A null or empty filter becomes a single space, so the search URI is
						// always built with a non-empty query string.
						if(StringUtils.isEmpty(searchQuery)){
							searchQuery = " ";
						}
						Uri searchUri = ItemTable.buildSearchUriForItemIdList(mSessionSpeakerList,searchQuery);
						 cursorLoader =  new CursorLoader(
									 getActivity(), 
									 searchUri, 
									 UtilCursor.IItemsQuery.PROJECTION, 
									 null, 
									 null, 
									 "LOWER(items.item_last_name) ASC,items.name COLLATE NOCASE ASC");
					}
		}else{
			cursorLoader = super.onCreateLoader(loaderId, bundle);
		}
			return cursorLoader;
	}

	@Override
	public void onResume() {
		super.onResume();
		trackSpeakers();
	}

	@Override
	protected CursorSectionAdapter createCursorAdapter() {
		return new CustomCursorAdapter(getActivity(), null,
				28);
	}

	@Override
	protected void getIntentArgs() {
		// The session fields are set before super.getIntentArgs() runs, so they are already in
		// place for whatever the base class does with the arguments afterwards.
		final Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("sessionSpeakerList")) {
				mSessionSpeakerList = getArguments().getStringArrayList("sessionSpeakerList");
				mSessionId = getArguments().getString("sessionId");
			}
		}
		super.getIntentArgs();
	}

	@Override
	protected void setItemDescriptionView(TextView descriptionTextView,
			Cursor cursor) {
		// Reads columns 26 and 27 of the item projection as title and company. The view is shown
		// when either is non-blank and hidden (GONE) only when both are blank.
		final String title = cursor.getString(26);
		final String company = cursor.getString(27);

		if (StringUtils.isNotBlank(title) || StringUtils.isNotBlank(company)) {
			descriptionTextView.setVisibility(View.VISIBLE);
			descriptionTextView.setText(SpeakerViewModel
					.createSpeakerTitleText(title, company));
		} else {
			descriptionTextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void trackItemClick(String itemId, int position) {
		MetricBuilder.create().
						setMetricType("action").
						setIdentifier("itemButton").
						addMetadata("AssociatedViewItemId", mSessionId).
						addMetadata("ItemId", itemId).
						addMetadata("Index",position).
						addMetadata("View", "list").
						track();
	}

	/**
	 * Runs on every resume, so each return to the screen sends one "view" metric. The ids are
	 * copied into a List<Object> for addMetadata, and nothing is tracked when the list is empty,
	 * as it is for topic-based lists.
	 */
	private void trackSpeakers() {
		final MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("view").setIdentifier("list");
		metricBuilder.addMetadata("AssociatedViewItemId", mSessionId);
		metricBuilder.addMetadata("Type", "Speakers");
		List<Object> ids = new ArrayList<Object>();
		
		for (final String id : mSessionSpeakerList) {
			ids.add(id);
		}
		if (ids.size()>0) {
			metricBuilder.addMetadata("Items", ids);
			metricBuilder.track();
		}
	}
}
