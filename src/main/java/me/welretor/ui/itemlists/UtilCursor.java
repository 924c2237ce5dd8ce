/*
 * Column lists for content queries over items, filters and surveys. Each PROJECTION array's order
 * fixes the index at which a caller reads a column from the resulting cursor, so inserting or
 * reordering entries shifts every later index for those callers.
 */
package me.welretor.ui.itemlists;

/**
 * Projections shared by the lists; callers read their columns by index.
 */
public class UtilCursor {

    /**
     * Item columns, qualified so they stay unambiguous in joined queries.
     */
    public interface IItemsQuery {
        /**
         * Index 0 is the row id items._id and index 1 the item id; a caller reading the name uses
         * index 4, so a new column belongs at the end.
         */
        String[] PROJECTION = {
                "items._id",
                "items.id",
                "items.description",
                "items.image_url",
                "items.name",
                "items.list_id",
                "items.user_fav",
                "items.average_rating",
                "items.city",
                "items.state",
                "items.longitude",
                "items.latitude",
                "items.distance",
                "items.location",
                "items.current_user_rating",
                "items.display_order",
                "items.complete",
                "items.start_date",
                "items.end_date",
                "items.list_name",
                "items.session_track_ids",
                "items.parent_id",
                "items.filter_ids",
                "items.survey_ids",
                "items.summary",
                "items.booth_identifier",
                "items.item_title",
                "items.item_company",
                "items.item_last_name"};
    }

    /**
     * A filter with the number of complete items that carry it.
     */
    public interface IFilterGroupItemCountQuery {
        /**
         * count(DISTINCT items.id) counts an item once even when the join yields it on several
         * rows; aliasing rowid as _id gives the cursor the _id column that Android's cursor
         * adapters require.
         */
        String[] PROJECTION = {
                "filter.filter_name",
                "filter.filter_id",
                "count(DISTINCT items.id)",
                "filter.rowid AS _id"};
    }

    public interface IFilterGroupQuery {
        /**
         * Group id at index 0, group name at index 1; no _id column is included.
         */
        String[] PROJECTION = {
                "filter.filter_group_id",
                "filter.filter_group_name"};
    }

    public interface ISurveysQuery {
        /**
         * Survey id and name come from surveys, the complete and started flags from
         * survey_reference, so the query has to join both tables.
         */
        String[] PROJECTION = {
                "surveys.survey_id",
                "surveys.name",
                "survey_reference.complete",
                "survey_reference.started"};
    }
}
