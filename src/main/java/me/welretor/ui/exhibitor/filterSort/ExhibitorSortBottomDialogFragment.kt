/*
 * Bottom sheet that shows the sort options of the activity-scoped ExhibitorOptionsViewModel. On
 * exit it commits the option the user flagged, and on reset it restores the first option.
 */
package me.welretor.ui.exhibitor.filterSort

import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v4.app.FragmentManager
import me.welretor.R

class ExhibitorSortBottomDialogFragment : ExhibitorBottomSheetDialogFragment() {

    private lateinit var viewModel: ExhibitorOptionsViewModel

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Fetched in onAttach because it needs the host activity; the observer redraws whenever
        // the list is re-posted, for example after a reset.
        viewModel = ExhibitorOptionsViewModel.getInstance(activity!!)

        viewModel.sortOptions.observe(this, Observer<List<SortOption>> { list: List<SortOption>? ->
            list?.let { setOptionsData(it) }
        })
    }

    override fun handleExit() {
        viewModel.commitSelectedSortOption()
    }

    override fun onReset() {
        viewModel.resetSortOptions()
    }

    companion object {
        val TAG = this::class.java.simpleName

        fun createAndShow(fm: FragmentManager) {
            // Looking up by TAG keeps a second copy from opening while one is already shown.
            val dialogFragment = fm.findFragmentByTag(TAG) as ExhibitorSortBottomDialogFragment?
            if (dialogFragment == null) {
                // shows the dialog
                val dialog = ExhibitorSortBottomDialogFragment()
                dialog.show(fm, TAG)
            }
        }
    }

    override fun getTitleResourceId(): Int = R.string.Sort_By_ellipsis
}
