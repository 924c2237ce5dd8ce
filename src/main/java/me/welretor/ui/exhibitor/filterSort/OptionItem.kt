package me.welretor.ui.exhibitor.filterSort

import android.content.res.Resources

/**
 * The contract for a selectable row: a label resolved from resources and a mutable selected flag.
 */
interface OptionItem {

    fun getDisplayText(resources: Resources): String

    var isSelected: Boolean
}
