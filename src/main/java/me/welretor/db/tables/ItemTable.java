/*
 * Defines the items table and how other code addresses it: fixed path segments, sort clauses and
 * column names, plus static builders that turn ids, list ids, dates and search terms into content
 * URIs under CONTENT_URI. Each builder starts from CONTENT_URI or a URI derived from it and
 * appends literal segments, so a route is told apart by the order of its segments. isItemUri and
 * isBusinessSearch read those same segment positions back. createTable builds the schema and then
 * its indexes, dropTable removes both, and getSortOrder maps a stored sort type number to one of
 * the ORDER BY strings.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;
import java.util.List;

import me.welretor.R;
import me.welretor.model.ListSortOrder;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class ItemTable extends BaseDatabaseTable {

  /**
   * Content Provider Path Items
   */
	public static final String PATH_ITEM = "item";

  /**
   * Content Provider Path Exhibitors
   */
  public static final String EXHIBITOR_PATH_ITEM = "exhibitor";

	public static final String EXHIBITOR_FILTER_GROUP_PATH_ITEM = "filter_group";
	
	/**
	 * Appended after the filter_group segment, giving exhibitor/filter_group/filtered under the
	 * base URI.
	 */
	public static final String EXHIBITOR_FILTERED_PATH_ITEM = "filtered";

  /**
   * Used both under the exhibitor root URI and inside item URIs such as item/agenda/booth/{name}
   * and item/exhibitor/booth/{name}.
   */
  public static final String EXHIBITOR_BOOTH_PATH_ITEM = "booth";


	/**
	 * Query parameter names; the builders give them epoch milliseconds as decimal text, and 0 when
	 * the Date is null.
	 */
	public static final String START_TIME = "StartTime";
	public static final String END_TIME = "EndTime";

	/**
	 * The name column is qualified with the items table name, so the clause names this table's
	 * column even in a query that also reads another table with a name column.
	 */
	public static final String DEFAULT_SORT_ALPHA = "items." + ItemColumns.NAME + " COLLATE NOCASE ASC";
	/**
	 * Last names are lowercased so case does not affect order; name then breaks ties between equal
	 * last names.
	 */
	public static final String SPEAKER_SORT_ORDER  = "LOWER(items." + ItemColumns.LAST_NAME + ") ASC,items." + ItemColumns.NAME + " COLLATE NOCASE ASC";
	/**
	 * LOCALIZED is Android's SQLite collation for the device locale, so last names follow locale
	 * ordering rather than byte order.
	 */
	public static final String LAST_NAME_SORT_ALPHA = ItemColumns.LAST_NAME + " COLLATE LOCALIZED, items." + ItemColumns.NAME + " COLLATE NOCASE ASC";
	
	
	public static final String LIST_CHRONOLOGICAL_SORT_ORDER = "end_date ASC";
	public static final String DISPLAY_ORDER_SORT = "display_order ASC, items." + ItemColumns.NAME + " COLLATE NOCASE ASC";
	/**
	 * The CASE yields 1 for a null start_date and 0 otherwise, so undated rows sort after all
	 * dated ones. Because the schema defaults start_date to 0, a row inserted without it sorts
	 * first, not last; only an explicit null goes to the end.
	 */
	public static final String AGENDA_CHRONOLOGICAL_SORT_ORDER = "case when start_date is  null then 1 else 0 end , start_date , items.name COLLATE LOCALIZED ";

  public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEM).build();

  public static final Uri EXHIBITOR_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(EXHIBITOR_PATH_ITEM).build();
	
  public static final Uri EXHIBITOR_FILTER_GROUP_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(EXHIBITOR_PATH_ITEM).appendPath(EXHIBITOR_FILTER_GROUP_PATH_ITEM).build();

	/**
	 * Built from the filter group URI, so it is base/exhibitor/filter_group/filtered.
	 */
	public static final Uri EXHIBITOR_FILTER_GROUP_FILTERED_CONTENT_URI = EXHIBITOR_FILTER_GROUP_CONTENT_URI.buildUpon().appendPath(EXHIBITOR_FILTERED_PATH_ITEM).build();

  /**
   * Gives base/exhibitor/booth, a different root from buildGetExhibitorByLocationUri, which starts
   * at item/exhibitor/booth.
   */
  public static final Uri EXHIBITOR_BOOTH_CONTENT_URI = EXHIBITOR_CONTENT_URI.buildUpon().appendPath(EXHIBITOR_BOOTH_PATH_ITEM).build();

	/**
	 * Read from string resources when the class is first initialized, so the inherited resources
	 * field must already be set by then or initialization fails.
	 */
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_businesses_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_businesses_mimeType_item);

  /* search by listId */
	public static Uri buildSearchUri(String listId, String searchTerm) {
		// appendPath encodes the term, so spaces or slashes stay inside one segment. The result
		// item/list/{listId}/search/{term} has "search" at index 3, which is what isBusinessSearch
		// checks.
		return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).appendPath("search").appendPath(searchTerm).build();
	}

  /* search by list of Ids */
  public static Uri buildSearchUriForItemIdList(List<String> businessIds, String searchTerm) {
     // An empty id list becomes the single id "0", so the ids segment is never empty.
     String ids = createIdsCSV(businessIds, "");
    return CONTENT_URI.buildUpon().appendPath("ids").appendPath(ids).appendPath("search").appendPath(searchTerm).build();
  }

  public static Uri buildItemUri(String itemID) {
    return CONTENT_URI.buildUpon().appendPath(itemID).build();
  }


	public static Uri buildAgendaByParentId(String parentId) {
		// The column name parent_id is used as a literal segment, giving
		// item/agenda/parent_id/{parentId}.
		return CONTENT_URI.buildUpon().appendPath("agenda").appendPath(ItemColumns.PARENT_ID).appendPath(parentId).build();
	}

	public static Uri buildExhibitorItemUri(String itemID) {
	  // Gives item/exhibitor/{id}, a route under the item URI rather than under
	  // EXHIBITOR_CONTENT_URI.
	  return CONTENT_URI.buildUpon().appendPath(ItemTable.EXHIBITOR_PATH_ITEM).appendPath(itemID).build();
	}

	public static Uri buildItemCompleteUri(String itemID) {
	  return CONTENT_URI.buildUpon().appendPath("complete").appendPath(itemID).build();
	}
	
	public static boolean isItemUri(Uri uri) {
		// Checks only the first segment; a URI with no path segments makes get(0) throw
		// IndexOutOfBoundsException.
		return PATH_ITEM.equals(uri.getPathSegments().get(0));
	}

	public static boolean isBusinessSearch(Uri uri) {
		List<String> pathSegments = uri.getPathSegments();
		// Matches every builder that puts "search" fourth. For example, item/filter/7/search/q
		// splits into [item, filter, 7, search, q], so this is true. get(0) runs before the size
		// check, so an empty path still throws.
		return ItemTable.PATH_ITEM.equals(pathSegments.get(0)) && pathSegments.size()>=4 && "search".equals(pathSegments.get(3));
	}

	public static Uri buildGetByTopicUri(String uniqueID) {
		  return CONTENT_URI.buildUpon().appendPath("list").appendPath(uniqueID).build();
	}

	public static Uri buildMicroSessionByListIdUri(String listId) {
		   return CONTENT_URI.buildUpon().appendPath("micro_sessions").appendPath("list").appendPath(listId).build();
	}
	
	public static Uri buildMicroSessionByItemIdsUri(List<String> itemIds) {
		    // Same CSV rule as the other id-list builders: an empty list is sent as "0".
		    String ids = createIdsCSV(itemIds, "");
		    return CONTENT_URI.buildUpon().appendPath("micro_sessions").appendPath("ids").appendPath(ids).build();
	}
	
	public static Uri buildHasMicroSessionUri(String listId) {
		return CONTENT_URI.buildUpon().appendPath("has_micro_sessions").appendPath(listId).build();
	}

  public static Uri buildHasMicroSessionAllAgendaUri() {
    // Same route as buildHasMicroSessionUri but without a list id segment.
    return CONTENT_URI.buildUpon().appendPath("has_micro_sessions").build();
  }


	public static Uri buildAgendaUri(String listId,Date startTime, Date endTime) {
		// A null start or end date leaves 0 here, so callers can leave either bound out.
		long startTimeMS = 0;
		long endTimeMS = 0;
		if(startTime!=null) {
			startTimeMS = startTime.getTime();
		}
		if(endTime!=null) {
			endTimeMS = endTime.getTime();
		}
		return CONTENT_URI.buildUpon().appendPath("agenda").appendPath(listId).appendQueryParameter(START_TIME, "" + startTimeMS).appendQueryParameter(END_TIME, "" + endTimeMS).build();
	}

	public static Uri buildAgendaParentUri(String listId,Date startTime, Date endTime,String parentId) {
		long startTimeMS = 0;
		long endTimeMS = 0;
		if(startTime!=null) {
			startTimeMS = startTime.getTime();
		}
		if(endTime!=null) {
			endTimeMS = endTime.getTime();
		}
		// Unlike the location variant below, parent_id is always appended here, before the time
		// parameters.
		return CONTENT_URI.buildUpon().appendPath("agenda").appendPath(listId).appendQueryParameter(ItemColumns.PARENT_ID, parentId).appendQueryParameter(START_TIME, "" + startTimeMS).appendQueryParameter(END_TIME, "" + endTimeMS).build();
	}

  public static Uri buildAgendaParentByLocationtUri(String locationName,Date startTime, Date endTime,String parentId) {
    long startTimeMS = 0;
    long endTimeMS = 0;
    if(startTime!=null) {
      startTimeMS = startTime.getTime();
    }
    if(endTime!=null) {
      endTimeMS = endTime.getTime();
    }
    // The location name is a path segment after booth, and the times are query parameters, so
    // their order does not matter.
    Uri.Builder builder = CONTENT_URI.buildUpon().appendPath("agenda").appendPath(EXHIBITOR_BOOTH_PATH_ITEM).appendPath(locationName).appendQueryParameter(START_TIME, "" + startTimeMS).appendQueryParameter(END_TIME, "" + endTimeMS);
    //Also include parent session
    if(parentId!=null) {
      builder.appendQueryParameter(ItemColumns.PARENT_ID, parentId);
    }
    return builder.build();

  }


	public static Uri buildItemListUri(List<String> itemIds) {
		    String ids = createIdsCSV(itemIds, "");
			return CONTENT_URI.buildUpon().appendPath("ids").appendPath(ids).build();
	}


  public static Uri buildAgendaItemListUri(List<String> itemIds) {
    String ids = createIdsCSV(itemIds, "");
    return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("ids").appendPath(ids).build();
  }


	public static Uri buildDaysInAgendaUri(String listId,String parentId) {
		Uri.Builder uriBuilder = CONTENT_URI.buildUpon().appendPath("agenda").appendPath("days").appendPath(listId);
		uriBuilder.appendQueryParameter(ItemColumns.PARENT_ID, parentId);
		return uriBuilder.build();
	}
	
	public static Uri buildDaysInAgendaByItemIds(List<String> itemIds,String parentId) {
		// Segment order is agenda/days/ids/{csv}, while buildMyAgendDaysUri uses agenda/ids/days;
		// the order alone tells the two routes apart.
		Uri.Builder uriBuilder =CONTENT_URI.buildUpon().appendPath("agenda").appendPath("days").appendPath("ids").appendPath(createIdsCSV(itemIds, ""));
		uriBuilder.appendQueryParameter(ItemColumns.PARENT_ID, parentId);
		return uriBuilder.build();
	}

  public static Uri buildMyAgendDaysUri() {
    Uri.Builder uriBuilder = CONTENT_URI.buildUpon().appendPath("agenda").appendPath("ids").appendPath("days");
    return uriBuilder.build();
  }

	public static Uri buildAgendaFilterStatusUri(String listId) {
		return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("filter").appendPath(listId).build();
	}

	
	public static Uri buildAllUserAgendaUri() {
		return CONTENT_URI.buildUpon().appendPath("favorites").appendPath("item_timing").build();
	}

  public static Uri buildGetItemListTypeUri(String itemId) {
    return CONTENT_URI.buildUpon().appendPath("listtype").appendPath(itemId).build();
  }

  public static Uri buildGetItemByFilterUri(String filterId) {
    return CONTENT_URI.buildUpon().appendPath("filter").appendPath(filterId).build();
  }

  public static Uri buildGetItemByFilterSearchUri(String filterId, String query) {
    return CONTENT_URI.buildUpon().appendPath("filter").appendPath(filterId).appendPath("search").appendPath(query).build();
  }

  public static Uri buildGetExhibitorByLocationUri(String locationName,String search) {
    Uri.Builder builder =ItemTable.CONTENT_URI.buildUpon().appendPath("exhibitor").appendPath(ItemTable.EXHIBITOR_BOOTH_PATH_ITEM).appendPath(locationName);
    // isNotBlank skips null, empty and whitespace-only searches, so only a real term adds the
    // search parameter.
    if(StringUtils.isNotBlank(search)) {
       builder.appendQueryParameter("search",search);
    }
    return builder.build();
  }


	/**
	 * Joins ids with commas after the starting text in ids; every caller passes "". For example,
	 * ["5","9","12"] gives "5,9,12", and [] gives "0", which replaces the starting text. A null
	 * list throws NullPointerException.
	 */
	private static String createIdsCSV(List<String> itemIds, String ids) {
		if (itemIds.isEmpty()) {
			// Placeholder id for an empty list
			ids = "0";
		}
		else {
		    for(int i = 0; i < itemIds.size(); i++) {
		    	ids += itemIds.get(i);
		    	if(i<itemIds.size()-1) {
		    		ids+=",";
		    	}
		    }
		}
		return ids;
	}


	/**
	 * SQL column names of the items table; several are stored with an item_ prefix that the
	 * constant names drop.
	 */
	public interface ItemColumns {
		String ID = "id";
		String IMAGE_URL = "image_url";
		String AVERAGE_RATING = "average_rating";
		String NAME = "name";
		String DESCRIPTION = "description";
		String CITY = "city";
		String STATE = "state";
		String LATITUDE = "latitude";
		String LONGITUDE = "longitude";
		String DISTANCE = "distance";
		String LOCATION = "location";
		String BOOTH_IDENTIFIER = "booth_identifier";
		String COMPLETE = "complete";
		String CAN_MESSAGE = "can_message";
		String CAN_REQUEST_INFORMATION = "can_request_information";
		String HAS_REQUESTED_INFORMATION = "has_requested_information";
		String CURRENT_USER_RATING = "current_user_rating";
		String USER_FAV = "user_fav";
		String START_DATE = "start_date";
		String END_DATE = "end_date";
		String LIST_ID = "list_id";
		String LIST_NAME = "list_name";
		String SESSION_TRACK_IDS = "session_track_ids";
		String COMPANY = "item_company";
		String DISPLAY_ORDER = "display_order";
		String FIRST_NAME = "item_first_name";
		String LAST_NAME = "item_last_name";
		String FACEBOOK = "item_facebook";
		String TWITTER = "item_twitter";
		String LINKEDIN = "item_linkedIn";
		String PHONE_NUMBER = "item_phone_number";
		String EMAIL = "item_email";
		String WEBSITE = "item_website";
		String TITLE = "item_title";
		String SUMMARY = "summary";
		String CONNECTED_USER_ID = "item_connected_user_id";
		String FILTER_IDS = "filter_ids";
		String SURVEY_IDS = "survey_ids";
		String PARENT_ID = "parent_id";

	}
  /**
   * There is no IF NOT EXISTS, so running this on a database that already has these indexes
   * throws; it should run only on a newly created table.
   */
  private static void createIndex(SQLiteDatabase db) {
    db.execSQL("CREATE INDEX  items_id ON items( id )");
    // A composite index on list_id then start_date, which fits queries that filter by list and
    // order by start date.
    db.execSQL("CREATE INDEX  items_end_date ON items( list_id,start_date )");
    db.execSQL("CREATE INDEX  items_parent_id ON items( parent_id )");
    db.execSQL("CREATE INDEX  items_booth_identifier ON items( booth_identifier )");
  }

  public static void createTable(SQLiteDatabase db) {
    // UNIQUE(id, complete) with ON CONFLICT REPLACE means inserting a row whose id and complete
    // match an existing row deletes the old row and stores the new one under a new _id. The same
    // id may still appear twice if complete differs, e.g. id "A" with complete 0 and with complete
    // 1. complete defaults to 1.
    db.execSQL("CREATE TABLE items ("
        + BaseColumns._ID    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + ItemColumns.ID    + " TEXT NOT NULL,"
        + ItemColumns.DESCRIPTION    + " TEXT, "
        + ItemColumns.IMAGE_URL      + " TEXT, "
        + ItemColumns.NAME + " TEXT, "
        + ItemColumns.LIST_ID + " INTEGER REFERENCES list(list_id),"
        + ItemColumns.USER_FAV + " INTEGER DEFAULT 0,"
        + ItemColumns.AVERAGE_RATING + " REAL DEFAULT 0,"
        + ItemColumns.CITY + " TEXT,"
        + ItemColumns.STATE + " TEXT, "
        + ItemColumns.LONGITUDE + " TEXT, "
        + ItemColumns.LATITUDE + " TEXT, "
        + ItemColumns.DISTANCE + " TEXT, "
        + ItemColumns.LOCATION + " TEXT, "
        + ItemColumns.CURRENT_USER_RATING + " INTEGER ,"
        + ItemColumns.DISPLAY_ORDER + " INTEGER ,"
        + ItemColumns.COMPLETE + " INTEGER DEFAULT 1,"
        + ItemColumns.CAN_MESSAGE + " INTEGER DEFAULT 0,"
        + ItemColumns.CAN_REQUEST_INFORMATION + " INTEGER DEFAULT 0,"
        + ItemColumns.HAS_REQUESTED_INFORMATION + " INTEGER DEFAULT 0,"
        + ItemColumns.START_DATE + " INTEGER DEFAULT 0,"
        + ItemColumns.END_DATE + " INTEGER DEFAULT 0,"
        + ItemColumns.LIST_NAME + " TEXT,"
        + ItemColumns.SESSION_TRACK_IDS + " TEXT,"
        + ItemColumns.BOOTH_IDENTIFIER + " TEXT ,"
        + ItemColumns.FIRST_NAME + " TEXT,"
        + ItemColumns.LAST_NAME + " TEXT ,"
        + ItemColumns.FACEBOOK + " TEXT,"
        + ItemColumns.TWITTER + " TEXT ,"
        + ItemColumns.LINKEDIN + " TEXT,"
        + ItemColumns.PHONE_NUMBER + " TEXT,"
        + ItemColumns.EMAIL + " TEXT,"
        + ItemColumns.WEBSITE + " TEXT,"
        + ItemColumns.TITLE + " TEXT,"
        + ItemColumns.SUMMARY + " TEXT, "
        + ItemColumns.CONNECTED_USER_ID + " TEXT ,"
        + ItemColumns.COMPANY + " TEXT,"
        + ItemColumns.FILTER_IDS + " TEXT,"
        + ItemColumns.SURVEY_IDS + " TEXT,"
        + ItemColumns.PARENT_ID + " TEXT,"
        + "UNIQUE (" + ItemColumns.ID+  ", " + ItemColumns.COMPLETE +") ON CONFLICT REPLACE)");
    // Indexes need the table to exist, so they are created only after the CREATE TABLE succeeds.
    createIndex(db);
  }

  public static String getSortOrder(int type) {
      String orderBy = ItemTable.DEFAULT_SORT_ALPHA;
      try {
          // type is an enum ordinal; a negative value or one of values().length or more throws
          // ArrayIndexOutOfBoundsException, which the catch below logs before the alphabetical
          // default is returned.
          ListSortOrder listSortOrder = ListSortOrder.values()[type];
          if(listSortOrder== ListSortOrder.ALPHABETICAL) {
              orderBy = ItemTable.DEFAULT_SORT_ALPHA;
          } else if(listSortOrder==ListSortOrder.CHRONOLOGICAL) {
              orderBy = ItemTable.LIST_CHRONOLOGICAL_SORT_ORDER;
          } else if(listSortOrder==ListSortOrder.DISPLAYORDER) {
              // An enum constant not handled here keeps the alphabetical default.
              orderBy = ItemTable.DISPLAY_ORDER_SORT;
          }
      } catch (Exception e) {
          DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
      }
      return orderBy;
  }

  public static void dropTable(SQLiteDatabase db) {
    // IF EXISTS makes this a no-op on a missing table, and SQLite drops the table's indexes with
    // it, so createTable can run again afterwards without index-name clashes.
    db.execSQL("DROP TABLE IF EXISTS items");
  }

}
