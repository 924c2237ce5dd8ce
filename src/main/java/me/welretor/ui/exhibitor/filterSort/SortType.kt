/*
 * Lists the available sort orders, each resolving its label from a string resource; values holds
 * them as a list in declaration order.
 */
package me.welretor.ui.exhibitor.filterSort

import android.content.res.Resources

import me.welretor.R

enum class SortType(private val displayTextResourceId: Int) {
    NAME_A_Z(R.string.Name_A_Z),
    NAME_Z_A(R.string.Name_Z_A);

    fun getDisplayText(resources: Resources): String
    {
        return resources.getString(displayTextResourceId)
    }

    companion object
    {
        val values = SortType.values().toList()
    }
}
