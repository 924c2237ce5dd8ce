/*
 * Collects SQL condition fragments and their positional arguments for exhibitor queries, then
 * joins them into one string. The preset select methods each add a filter through addSelection and
 * an optional LIKE search through searchBy. groupBy stores a clause that build appends after the
 * conditions. State only grows and is never cleared by build, so repeated calls return everything
 * added so far.
 */
package me.welretor.ui.exhibitor

import android.util.Pair
import me.welretor.cache.UserContextCache
import me.welretor.cache.UserContextCacheImpl

class ExhibitorSelectionBuilder {

    private val selection = mutableListOf<String>()
    private val arguments = mutableListOf<String>()
    private var groupByClause: String? = null

    fun selectByBookmark(searchString: String? = null): ExhibitorSelectionBuilder {
        val cache: UserContextCache = UserContextCacheImpl.getInstance()
        // Favorite IDs from the shared user context cache are inlined rather than bound, e.g. ids
        // 3 and 7 give "items.id in (3,7)".
        val favoriteItemIds = cache.favoriteItemIds.joinToString(",")
        return addSelection("items.id in ($favoriteItemIds)").searchBy("items.name", searchString)
    }

    fun selectByBoothNumber(searchString: String? = null): ExhibitorSelectionBuilder {
        // Only items whose booth identifier is not 0 are kept.
        return addSelection("items.booth_identifier != 0").searchBy("items.booth_identifier", searchString)
    }

    fun selectByFilterGroup(filterGroupId: String, searchString: String? = null): ExhibitorSelectionBuilder {
        return addSelection("filter.filter_group_id = ?", filterGroupId)
                .searchBy("filter_name", searchString)
    }

    fun groupBy(groupBy: String): ExhibitorSelectionBuilder {
        this.groupByClause = "group by $groupBy"
        return this
    }

    fun addSelection(expression: String, vararg arguments: String): ExhibitorSelectionBuilder {
        selection.add(expression)
        // Arguments are appended in call order, which must match the order of '?' placeholders
        // across all fragments.
        this.arguments.addAll(arguments)
        return this
    }

    fun searchBy(columnName: String, searchString: String?): ExhibitorSelectionBuilder {
        // A null search adds no condition, while an empty string adds "like '%%'".
        if (searchString != null) {
            // single quotes are doubled so the text stays inside the SQL string literal
            val escaped = searchString.replace("'", "''")
            // The text is inlined, not bound, e.g. O'Brien becomes "items.name like '%O''Brien%'".
            selection.add("$columnName like '%${escaped}%'")
        }
        return this
    }

    fun build(): Pair<String, Array<String>> {
        val result = StringBuilder()
        if (selection.isNotEmpty()) {
            result.append("(")
            // Fragments "a = ?" and "b = 1" become "((a = ?) AND (b = 1))".
            selection.forEachIndexed { index, selection ->
                if (index > 0) {
                    result.append(" AND ")
                }
                result.append("($selection)")
            }
            result.append(")")
        }

        if (groupByClause?.isNotBlank() == true) {
            // With no conditions, the result is just " group by ..." with a leading space.
            result.append(" ").append(groupByClause)
        }

        return Pair(result.toString(), arguments.toTypedArray())
    }
}
