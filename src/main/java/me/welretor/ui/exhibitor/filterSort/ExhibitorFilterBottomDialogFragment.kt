/*
 * Filter variant of the option sheet. On attach it gets an ExhibitorOptionsViewModel for the host
 * activity and observes its filter options, passing each non-null list into the sheet. Reset
 * resets the view model's filter options without committing, and exit commits the selected filter
 * option. createAndShow adds the sheet only when no fragment with its tag is already present.
 */
package me.welretor.ui.exhibitor.filterSort

import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v4.app.FragmentManager
import me.welretor.R

/**
 * BottomSheetDialogFragment class that presents the filter options.
 */
class ExhibitorFilterBottomDialogFragment : ExhibitorBottomSheetDialogFragment() {

    private lateinit var viewModel: ExhibitorOptionsViewModel

    companion object {
        val TAG: String = this::class.java.simpleName

        fun createAndShow(fm: FragmentManager) {
            val dialogFragment = fm.findFragmentByTag(TAG) as ExhibitorFilterBottomDialogFragment?

            if (dialogFragment == null) {
                val newFragment = ExhibitorFilterBottomDialogFragment()
                newFragment.show(fm, TAG)
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        viewModel = ExhibitorOptionsViewModel.getInstance(activity!!)
        // LiveData delivers only once this fragment is started, which is after onCreateView has
        // built the adapter that setOptionsData uses.
        viewModel.filterOptions.observe(this, Observer<List<FilterOption>> { list ->
            list?.let {
                setOptionsData(it)
            }
        })
    }

    override fun onReset() {
        viewModel.resetFilterOptions(false)
    }

    override fun handleExit() {
        viewModel.commitSelectedFilterOption()
    }

    override fun getTitleResourceId(): Int {
        return R.string.filter
    }
}
