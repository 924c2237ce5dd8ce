/*
 * Wraps a SortType as a selectable OptionItem whose display text comes from that sort type.
 */
package me.welretor.ui.exhibitor.filterSort

import android.content.res.Resources

data class SortOption(val sortType: SortType, override var isSelected: Boolean = false) : OptionItem {
    override fun getDisplayText(resources: Resources): String {
        return sortType.getDisplayText(resources)
    }
}
