/*
 * Tracks the download state of React plugin bundles per configured url, giving each url one
 * SingleLiveEvent that callers observe. downloadReactPlugin either records an unsupported base
 * version as an error at once, or schedules a download with DDReactDownloadService. A local
 * broadcast receiver stays registered while any download is outstanding. It maps each reply to a
 * ready, stale or failed state, and unregisters itself when the count of outstanding downloads
 * reaches zero. Repeated calls for a url return the stored observable without scheduling again,
 * and restoreState seeds final states into that same map.
 */
package me.welretor.reactsdk

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.annotation.MainThread
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

import me.welretor.reactsdk.livedata.SingleLiveEvent
import me.welretor.reactsdk.model.ReactExtension

import org.apache.commons.lang3.StringUtils

class ReactPluginViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Counts scheduled downloads whose reply hasn't arrived yet; the receiver is registered only
     * while this is above zero.
     */
    private var outstandingRequestCount = 0
    /**
     * Entries are never removed here, so each url is scheduled at most once per view model unless
     * restoreState has already filled it.
     */
    private var urlsToDownload = HashMap<String, SingleLiveEvent<ReactPluginState>>()

    enum class ReactPluginState {
        DOWNLOADING,
        ERROR_EXTENSION_BASE_VERSION_NOT_SUPPORTED,
        ERROR_DOWNLOAD_FAILED,
        MODULE_READY_BUT_STALE,
        MODULE_READY
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val status = intent.getStringExtra("status_key")
            val url = intent.getStringExtra("url_to_download")

            // A reply for a url that was never requested is only logged and doesn't change the
            // count.
            val stateObservable = urlsToDownload[url]

            if (stateObservable != null) {
                // This is a case-insensitive substring match, so any status containing status_done
                // counts as success.
                if (StringUtils.containsIgnoreCase(status, "status_done")) {
                    stateObservable.value = ReactPluginState.MODULE_READY

                } else {
                    // If the download failed but a file from an earlier download exists, the state
                    // is stale rather than failed.
                    val reactExtensionFile = ReactUtils.getReactFile(url, this@ReactPluginViewModel.context)
                    if (reactExtensionFile.exists()) {
                        stateObservable.value = ReactPluginState.MODULE_READY_BUT_STALE

                    } else {
                        stateObservable.value = ReactPluginState.ERROR_DOWNLOAD_FAILED
                    }
                }

                outstandingRequestCount--
                if (outstandingRequestCount == 0) {
                    unregisterReceiver()
                }
            } else {
                Log.d(TAG, "A URL was returned that wasn't requested: $url")
            }
        }
    }

    private fun isExtensionBaseVersionSupported(reactExtension: ReactExtension): Boolean {
        val supportedBaseVersion = context.getString(R.string.react_plugin_base_bundle_version)
        // The spread turns the array into a list. For example, base versions ["1","2"] with
        // configured version "2" are supported.
        return listOf(*reactExtension.baseVersions).contains(supportedBaseVersion)
    }

    @MainThread
    fun downloadReactPlugin(extension: ReactExtension): LiveData<ReactPluginState> {
        val resources = context.resources
        // The configured url is used both as the map key and as the download that gets scheduled.
        val url = extension.getConfiguredUrl(resources)

        var state = urlsToDownload[url]
        if (state == null) {
            state = SingleLiveEvent()
            if (!isExtensionBaseVersionSupported(extension)) {
                state.setValue(ReactPluginState.ERROR_EXTENSION_BASE_VERSION_NOT_SUPPORTED)
            } else {
                val intentFilter = IntentFilter("me.welretor.reactsdk.DDReactDownloadService")
                // Registered before scheduling so the receiver is in place when the service
                // replies; once only, as each registration would receive every reply.
                if (outstandingRequestCount == 0) {
                    LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter)
                }

                state.setValue(ReactPluginState.DOWNLOADING)
                DDReactDownloadService.scheduleDownload(context, url)
                // The check above reads the count before this increment, so only the first of
                // several pending downloads registers the receiver.
                outstandingRequestCount++
            }
            urlsToDownload.put(url, state)
        }

        return state
    }

    override fun onCleared() {
        super.onCleared()

        // This stops replies from arriving after the view model is cleared, even while downloads
        // are still outstanding.
        unregisterReceiver()
    }

    private fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver)
    }

    private val context: Context
        get() = getApplication()

    fun restoreState(url: String, state: ReactPluginState) {
        when (state) {
            // Only final states are restored; a restored DOWNLOADING would have no scheduled
            // download or registered receiver to end it.
            ReactPluginState.ERROR_DOWNLOAD_FAILED, ReactPluginState.MODULE_READY_BUT_STALE, ReactPluginState.MODULE_READY -> {
                val liveData = SingleLiveEvent<ReactPluginState>()
                liveData.setValue(state)
                // This replaces any existing entry, so a later downloadReactPlugin for this url
                // returns the restored state instead of scheduling.
                urlsToDownload[url] = liveData
            }

            else -> {}
        }
    }

    companion object {
        private const val TAG = "ReactPluginViewModel"
    }
}
