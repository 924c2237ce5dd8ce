/*
 * One entry of the filter list: either a fixed type whose label comes from a string resource, or
 * an OTHER entry that wraps a FilterGroup and uses its name as the label; isSelected is the flag
 * that dialogs toggle.
 */
package me.welretor.ui.exhibitor.filterSort

import android.content.res.Resources
import me.welretor.R
import me.welretor.model.FilterGroup
import java.io.Serializable

data class FilterOption(val filterType: FilterType,
                        override var isSelected: Boolean = false) : OptionItem, Serializable {

    var filterGroup: FilterGroup? = null

    /**
     * An option built from a group is always of type OTHER.
     */
    constructor(filterGroup: FilterGroup) : this(FilterType.OTHER) {
        this.filterGroup = filterGroup
    }

    override fun getDisplayText(resources: Resources): String {
        val text = if (filterType == FilterType.OTHER) filterGroup?.name!!
        else resources.getString(filterType.displayTextResourceId!!)

        return text
    }

    enum class FilterType(val displayTextResourceId: Int?) {
        ALL(R.string.All),
        BOOKMARKED(R.string.Bookmarked),
        BOOTH_NUMBER(R.string.Booth_Number),
        OTHER(null)
    }

    companion object {
        val default = FilterOption(FilterType.ALL)
    }

    /**
     * Shares the group reference, so changing the copy's isSelected leaves the original untouched.
     */
    fun shallowCopy(): FilterOption {
        val option = FilterOption(filterType, isSelected)
        option.filterGroup = filterGroup
        return option
    }
}
