/*
 * Holds the filter and sort choices for the exhibitor screens as lists of selectable options, plus
 * a committed index for each list. The filter list joins a fixed static part with filter groups
 * loaded in the background for the current listId. A MediatorLiveData publishes the combined list
 * only once both parts exist. Dialogs toggle isSelected on the shared option objects, then commit
 * or reset, which writes the chosen position into the index LiveData that callers read. A
 * locale-change receiver rebuilds and re-posts every list, and onCleared unregisters it.
 */
package me.welretor.ui.exhibitor.filterSort

import android.annotation.SuppressLint
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.support.v4.app.FragmentActivity
import me.welretor.cloudconfig.CloudConfigSetting
import me.welretor.db.tables.FilterTable
import me.welretor.model.FilterGroup
import me.welretor.ui.itemlists.UtilCursor
import me.welretor.util.CloudConfigFileManager

class ExhibitorOptionsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built synchronously by initStaticFilterOptions and null until then.
     */
    private var staticFilterOptions: MutableLiveData<ArrayList<FilterOption>> = MutableLiveData()
    /**
     * Filter groups for the current listId, set on the main thread by the fetch task; it stays
     * null until the first fetch finishes, so no combined list is published before then.
     */
    private var dynamicFilterOptions: MutableLiveData<List<FilterOption>> = MutableLiveData()
    /**
     * Owns the combined list behind filterOptions; the reset and index setters change its option
     * objects in place.
     */
    private val mediatorFilterOptions: MediatorLiveData<List<FilterOption>> = MediatorLiveData()
    /**
     * Committed position in the combined filter list; it starts at 0, which is ALL.
     */
    private var selectedFilterOption: MutableLiveData<Int> = MutableLiveData()
    private val mutableSortOptions: MutableLiveData<List<SortOption>> = MutableLiveData()
    /**
     * Committed index into SortType.values.
     */
    private val selectedSortOption: MutableLiveData<Int> = MutableLiveData()
    /**
     * Kept so that a new listId can cancel the fetch still running.
     */
    private var fetchFilterGroupsAsyncTask: FetchFilterGroupsAsyncTask? = null

    /**
     * Each change cancels any running fetch and starts a new one for a non-empty id; a null or
     * empty id leaves the previous dynamic options in place.
     */
    var listId: String? = null
        set(value) {
            field = value
            // A cancelled AsyncTask does not deliver onPostExecute, so a stale list's groups
            // cannot overwrite a newer one.
            fetchFilterGroupsAsyncTask?.cancel(true)
            if (value.isNullOrEmpty()) return
            FetchFilterGroupsAsyncTask().let {
                fetchFilterGroupsAsyncTask = it
                it.execute(value)
            }
        }

    /**
     * Rebuilding keeps both committed indexes, because both builders read them.
     */
    private val localeBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            initStaticFilterOptions()
            mediatorFilterOptions.postValue(createFilterOptions())
            mutableSortOptions.postValue(createSortOptions())
        }
    }

    init {
        // Both indexes must be set before any builder runs, since createFilterOptions dereferences
        // the filter index with !!.
        selectedFilterOption.value = defaultSelectedOption
        selectedSortOption.value = defaultSelectedOption

        // Registered on the application context, so it outlives any activity and must be
        // unregistered in onCleared.
        application.applicationContext.registerReceiver(
                localeBroadcastReceiver,
                IntentFilter(Intent.ACTION_LOCALE_CHANGED)
        )

        // Combined options are only built once both static and dynamic parts are available
        mediatorFilterOptions.addSource(staticFilterOptions) {
            if (dynamicFilterOptions.value != null) {
                mediatorFilterOptions.value = createFilterOptions()
            }
        }
        mediatorFilterOptions.addSource(dynamicFilterOptions) {
            if (staticFilterOptions.value != null) {
                mediatorFilterOptions.value = createFilterOptions()
            }
        }
        // Runs after the sources are attached, so the mediator sees this first static value; the
        // dynamic part still waits for a listId.
        initStaticFilterOptions()
        mutableSortOptions.postValue(createSortOptions())
    }

    /**
     * The order is fixed: ALL at index 0, BOOKMARKED only while the favorites setting is on, then
     * BOOTH_NUMBER, so any index after 0 can point to a different option when that setting
     * changes.
     */
    private fun initStaticFilterOptions() {
        val context = getApplication<Application>()
        val options = arrayListOf(FilterOption(FilterOption.FilterType.ALL))
        if (CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.FAVORITES_ENABLED))
            options.add(FilterOption(FilterOption.FilterType.BOOKMARKED))
        options.add(FilterOption(FilterOption.FilterType.BOOTH_NUMBER))
        staticFilterOptions.value = options
    }

    val filterOptions: LiveData<List<FilterOption>> = mediatorFilterOptions

    /**
     * Concatenates static then dynamic options, clears every flag and marks the committed index.
     * Example: [ALL, BOOKMARKED, BOOTH_NUMBER] plus 2 groups gives size 5, and index 4 stays; if a
     * new list has no groups, size is 3 and index 4 becomes 0.
     */
    private fun createFilterOptions(): List<FilterOption> =
            arrayListOf<FilterOption>().apply {
                staticFilterOptions.value?.let { addAll(it) }
                dynamicFilterOptions.value?.let { addAll(it) }
                forEach { it.isSelected = false }
                // A committed index past the combined list (fewer groups or no favorites now)
                // falls back to the default.
                if (selectedFilterOption.value!! >= size) selectedFilterOption.value = defaultSelectedOption
                this[selectedFilterOption.value!!].isSelected = true
            }

    override fun onCleared() {
        getApplication<Application>().applicationContext.unregisterReceiver(localeBroadcastReceiver)
        super.onCleared()
    }

    fun commitSelectedFilterOption() {
        // Finds the first flagged option and posts its position only if it differs from the
        // committed one, so observers hear nothing for an unchanged choice; if no option is
        // flagged, nothing changes.
        mediatorFilterOptions.value?.let { options ->
            for (i in 0 until options.size) {
                if (options[i].isSelected) {
                    selectedFilterOption.value?.let { if (it == i) return@commitSelectedFilterOption }
                    selectedFilterOption.postValue(i)
                    return@commitSelectedFilterOption
                }
            }
        }
    }

    fun commitSelectedSortOption() {
        // Follows the same rule as the filter commit, applied to the sort options.
        mutableSortOptions.value?.let { options ->
            for (i in 0 until options.size) {
                if (options[i].isSelected) {
                    selectedSortOption.value?.let { if (it == i) return@commitSelectedSortOption }
                    selectedSortOption.postValue(i)
                    return@commitSelectedSortOption
                }
            }
        }
    }

    /**
     * Flags option 0 in place and re-posts the same list; with commitSelection false, only the
     * visible choice changes until a later commit.
     */
    fun resetFilterOptions(commitSelection: Boolean) {
        mediatorFilterOptions.value?.let { options ->
            options.forEach { it.isSelected = false }
            if (commitSelection)
                selectedFilterOption.postValue(defaultSelectedOption)
            options[defaultSelectedOption].isSelected = true
            mediatorFilterOptions.postValue(options)
        }
    }

    fun resetSortOptions() {
        mutableSortOptions.value?.let { options ->
            options.forEach { it.isSelected = false }
            // Unlike resetFilterOptions, the sort reset always commits, and does so synchronously.
            selectedSortOption.value = defaultSelectedOption
            options[defaultSelectedOption].isSelected = true
            mutableSortOptions.postValue(options)
        }
    }

    /**
     * Returns a copy, so the caller cannot flip isSelected on the shared option; the result is
     * null while the list or index is unset.
     */
    fun getSelectedFilterOption(): FilterOption? = mediatorFilterOptions.value?.let { options ->
        val selectedIndex = selectedFilterOption.value
        if (selectedIndex != null) return@let options[selectedIndex].shallowCopy()
        else return@let null
    }

    /**
     * Reads the committed index rather than the flags, so taps not yet committed do not affect the
     * result.
     */
    fun getSelectedSortType(): SortType? = mutableSortOptions.value?.let { options ->
        val selectedIndex = selectedSortOption.value
        if (selectedIndex != null) return@let options[selectedIndex].sortType
        else return@let null
    }

    /**
     * Makes one option per SortType.values entry, in that order, and flags the committed index.
     */
    private fun createSortOptions(): List<SortOption> =
            SortType.values.map { SortOption(it) }.apply {
                selectedSortOption.value?.let { this[it].isSelected = true }
            }

    val sortOptions: LiveData<List<SortOption>> = mutableSortOptions

    val selectedFilterOptionIndex: LiveData<Int> = selectedFilterOption

    /**
     * Updates synchronously and notifies observers even when the index is unchanged, unlike the
     * commit methods.
     */
    fun setSelectedFilterOptionIndex(index: Int) {
        mediatorFilterOptions.value?.let { options ->
            options.forEach { it.isSelected = false }
            options[index].isSelected = true
        }
        selectedFilterOption.value = index
    }

    val selectedSortTypeIndex: LiveData<Int> = selectedSortOption

    @SuppressLint("StaticFieldLeak")
    private inner class FetchFilterGroupsAsyncTask : AsyncTask<String, Void, ArrayList<FilterGroup>>() {
        /**
         * Runs off the main thread and turns each row for params[0], sorted by group name ignoring
         * case, into a FilterGroup; a null cursor gives an empty list.
         */
        override fun doInBackground(vararg params: String?): ArrayList<FilterGroup> {
            val filterGroups = ArrayList<FilterGroup>()
            val cursor = getApplication<Application>().contentResolver.query(
                    FilterTable.buildFilterByListID(params[0]),
                    UtilCursor.IFilterGroupQuery.PROJECTION,
                    null,
                    null,
                    "filter.filter_group_name COLLATE NOCASE ASC")
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    filterGroups.add(FilterGroup(cursor))
                }
                cursor.close()
            }
            return filterGroups
        }

        override fun onPostExecute(result: ArrayList<FilterGroup>?) {
            // Runs on the main thread, and setting the dynamic part makes the mediator rebuild the
            // combined list.
            dynamicFilterOptions.value = result?.map { FilterOption(it) } ?: arrayListOf()
        }
    }

    companion object {
        /**
         * Index 0 is ALL in the filter list and the first SortType in the sort list.
         */
        private const val defaultSelectedOption = 0
        /**
         * Scoped to the activity, so every fragment of that activity shares one instance and its
         * selections.
         */
        fun getInstance(activity: FragmentActivity) =
                ViewModelProviders.of(activity).get(ExhibitorOptionsViewModel::class.java)
    }
}
