/*
 * Shows a bottom sheet with a title, a reset button, a close button and a single-choice list of
 * options, and leaves the title and the reset and exit behaviour to subclasses. Subclasses push
 * items in through setOptionsData. That replaces the adapter's list and then, on the next pre-draw
 * pass, shrinks the list view to its rows if they do not fill it. Closing with the button hides
 * the sheet. The hidden state, like a cancel, calls handleExit.
 */
package me.welretor.ui.exhibitor.filterSort

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import me.welretor.R

/**
 * Bottom sheet class that list FilterSortOption items. It gets notified via setOptionsData.
 * This class delegates reset and close events to abstract methods to be implemented by
 * extending classes.
 */
abstract class ExhibitorBottomSheetDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Assigned only in the show listener, so a close-button click relies on the dialog having been
     * shown first.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    private lateinit var closeButton: View

    private lateinit var resetButton: TextView
    private lateinit var filterOptionsList: RecyclerView
    private lateinit var filterOptionsAdapter: FilterSortOptionsAdapter

    protected abstract fun getTitleResourceId(): Int

    protected abstract fun onReset()

    protected abstract fun handleExit()

    /**
     * Takes the list's layout manager so a clicked row view can be mapped back to its adapter
     * position.
     */
    private class FilterSortOptionsAdapter(val layoutManager: RecyclerView.LayoutManager) : RecyclerView.Adapter<FilterSortOptionsAdapter.ViewHolder>() {

        private var options = ArrayList<OptionItem>()

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val optionTextView: TextView = view.findViewById(R.id.text)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.filter_sort_option, parent, false)
            // The position is looked up at click time, so a recycled holder always reports the row
            // it currently shows.
            view.setOnClickListener {
                onViewClick(it)
            }
            return ViewHolder(view)
        }

        private fun onViewClick(v: View) {
            val pos = layoutManager.getPosition(v)
            // make sure we've actually got an item before trying to access its values
            if (pos != RecyclerView.NO_POSITION) {
                // Tapping an already selected row does nothing. Otherwise, with row 0 selected and
                // row 2 tapped, row 0 is cleared, row 2 is set and all rows are rebound.
                if (!options[pos].isSelected) {
                    clearSelectedOption()
                    // The flag is set on the item object itself, which the adapter's copied list
                    // shares with the list given to setOptions.
                    options[pos].isSelected = true
                    notifyDataSetChanged()
                }
            }
        }

        override fun getItemCount() = options.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val optionItem = options[position]
            holder.optionTextView.text = optionItem.getDisplayText(holder.itemView.resources)
            holder.itemView.isSelected = optionItem.isSelected
        }

        fun setOptions(options: List<OptionItem>) {
            // Copying the list means later changes to the caller's list do not alter the rows
            // shown. The item objects are still shared.
            this.options = ArrayList(options)
            notifyDataSetChanged()
        }

        private fun clearSelectedOption() {
            options.forEach {
                it.isSelected = false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_filter_bottom_sheet, container)
        val context = view.context

        view.findViewById<TextView>(R.id.title).setText(getTitleResourceId())

        resetButton = view.findViewById(R.id.reset)
        closeButton = view.findViewById(R.id.close)
        filterOptionsList = view.findViewById(R.id.filterOptionsList)

        val linearLayoutManager = LinearLayoutManager(context)
        filterOptionsList.layoutManager = linearLayoutManager
        // Both the adapter and the RecyclerView use the same layout manager, which is what makes
        // the click position lookup valid.
        filterOptionsAdapter = FilterSortOptionsAdapter(linearLayoutManager)
        filterOptionsList.adapter = filterOptionsAdapter

        closeButton.setOnClickListener(this)
        resetButton.setOnClickListener(this)

        return view
    }

    /**
     * A back press or an outside tap exits the same way as hiding the sheet.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        handleExit()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also {
            it.setOnShowListener { dialog ->
                bottomSheetBehavior = BottomSheetBehavior.from((dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet))
                bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Both a swipe-away and the close button reach this state, so each commits
                        // through handleExit before the dialog is dismissed.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            handleExit()
                            dismiss()
                        }
                    }
                })
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            closeButton -> {
                // Hides rather than dismissing directly, so the exit path goes through the state
                // callback.
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
            resetButton -> {
                // The rows only change if the subclass then pushes new data through
                // setOptionsData.
                onReset()
            }
        }
    }

    private fun resizeListViewIfNecessary() {
        filterOptionsList.viewTreeObserver
                .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                    override fun onPreDraw(): Boolean {
                        // Removed first, so the check runs once per setOptionsData call.
                        filterOptionsList.viewTreeObserver.removeOnPreDrawListener(this)

                        // With no laid-out rows, the list keeps its current height.
                        if (filterOptionsList.childCount != 0) {
                            val lastListItem = filterOptionsList.getChildAt(filterOptionsList.childCount - 1)
                            // If the last visible row ends above the list's bottom edge, the rows
                            // do not fill it. For example, a row bottom of 300 in a list 800 tall
                            // gives a new height of 300 plus that row's bottom padding.
                            if (lastListItem.bottom < filterOptionsList.height) {
                                val lp = filterOptionsList.layoutParams as RelativeLayout.LayoutParams
                                // required, otherwise this bottom rule overrides the height value
                                lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                lp.height = lastListItem.bottom + lastListItem.paddingBottom
                                filterOptionsList.layoutParams = lp
                                filterOptionsList.requestLayout()
                            }
                        }

                        // Returning true lets this frame draw, and the new height takes effect on
                        // the requested layout pass.
                        return true
                    }
                })
    }

    /**
     * Requires onCreateView to have run, since the adapter is created there.
     */
    protected fun setOptionsData(options: List<OptionItem>) {
        filterOptionsAdapter.setOptions(options)
        resizeListViewIfNecessary()
    }
}
