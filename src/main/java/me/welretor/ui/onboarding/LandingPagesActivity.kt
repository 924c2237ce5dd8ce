/*
 * Shows a queue of React extension landing pages one at a time in a single fragment container,
 * advancing when a DismissLandingPageEvent arrives on the EventBus. The head of the queue is the
 * page on screen: dismissing it records the view with LandingPagesManager, drops it, then swaps in
 * the next page or finishes through exit. The remaining queue survives recreation as saved route
 * URLs, and while started an error broadcast sends the user out of the event.
 */
package me.welretor.ui.onboarding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler

import de.greenrobot.event.EventBus

import java.util.LinkedList

import me.welretor.R
import me.welretor.activity.BaseLiteActivity
import me.welretor.events.DismissLandingPageEvent
import me.welretor.reactsdk.ReactPluginFragment
import me.welretor.reactsdk.model.ReactExtension
import me.welretor.util.DDLog
import me.welretor.util.LandingPagesManager
import me.welretor.api.impl.util.RouteHelper

/**
 * Presents landing pages to the user, one after another
 */
class LandingPagesActivity : BaseLiteActivity(), DefaultHardwareBackBtnHandler
{
	private lateinit var reactExtensionErrorIntentFilter : IntentFilter
	// On an extension error broadcast, shows a short toast and, three seconds later, starts the
	// leave-event intent from RouteHelper.
	private val reactExtensionErrorBroadcastReceiver = object : BroadcastReceiver()
	{
		override fun onReceive(context : Context?, intent : Intent?)
		{
			Toast.makeText(this@LandingPagesActivity, R.string.Exiting_Event_ellipsis, Toast.LENGTH_SHORT).show()
			Handler().postDelayed(object : Runnable
			{
				override fun run()
				{
					startActivity(RouteHelper.getIntentForLeaveEvent(this@LandingPagesActivity))
				}
			}, 3000)
		}
	}
	// Pages still to present, head first; the head is removed only after it is dismissed, so it
	// stays queued while showing.
	private lateinit var landingPages : LinkedList<ReactExtension>

	override fun invokeDefaultOnBackPressed()
	{
		/**
		 * Do nothing; disable back button for landing pages
		 */
	}

	override fun onCreate(savedInstanceState : Bundle?)
	{
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_landing_pages)

		reactExtensionErrorIntentFilter = IntentFilter(ReactPluginFragment.getReactExtensionErrorIntent(this))

		if(savedInstanceState == null)
		{
			// First launch: with no pages the activity finishes as a success, otherwise a fragment
			// is added for the head page only.
			landingPages = LinkedList(LandingPagesManager.INST.getReactExtensionsToPresent(this))

			if(landingPages.isEmpty())
			{
				// Shouldn't really happen, but we might as well let them pass through, as well as log it
				DDLog.e("We launched the landing pages activity but there aren't any landing pages. This shouldn't happen, but just in case let them pass on through")

				exit(true)
			}
			else
			{
				val reactExtensionFragment = ReactPluginFragment.createInstance(landingPages.first)

				supportFragmentManager.beginTransaction().add(CONTAINER_VIEW_ID, reactExtensionFragment).commit()
			}
		}
		else
		{
			// No fragment is added on recreation because the fragment manager restores the one on
			// screen; only the queue is rebuilt from the saved URLs.
			val landingPageUrlsStillToPresent = savedInstanceState.getStringArrayList(KEY_LANDING_PAGES)

			if(landingPageUrlsStillToPresent != null && landingPageUrlsStillToPresent.size > 0)
			{
				landingPages = LinkedList(LandingPagesManager.INST.convertLandingPageUrlsToReactExtensions(this, landingPageUrlsStillToPresent))
			}
			else
			{
				// No saved landing pages are left to present, so exit without success
				exit(false)
			}
		}
	}

	override fun onBackPressed()
	{
		/**
		 * Do nothing; disable back button for landing pages
		 */
	}

	// Registration is paired with onStop, so dismiss events and error broadcasts are handled only
	// while the activity is started.
	override fun onStart()
	{
		EventBus.getDefault().register(this)
		registerReceiver(reactExtensionErrorBroadcastReceiver, reactExtensionErrorIntentFilter)

		super.onStart()
	}

	override fun onStop()
	{
		super.onStop()

		EventBus.getDefault().unregister(this)
		unregisterReceiver(reactExtensionErrorBroadcastReceiver)
	}

	@SuppressWarnings("unused")
	fun onEventMainThread(event : DismissLandingPageEvent)
	{
		dismissAndProceed(event.isPermanent)
	}

	override fun onSaveInstanceState(outState : Bundle?)
	{
		super.onSaveInstanceState(outState)

		// Example: with queue [A, B] and A showing, the URLs of A and B are saved, so A is still
		// first after restore.
		val pageUrls = ArrayList(landingPages.map(ReactExtension::routeUrl))

		outState?.putStringArrayList(KEY_LANDING_PAGES, pageUrls)
	}

	// Records the head page as viewed, passing the event's permanent flag, before the queue
	// advances.
	private fun dismissAndProceed(dismissCurrentPagePermanently : Boolean)
	{
		val currentPage = landingPages.first()

		LandingPagesManager.INST.setPageAsViewed(this, currentPage.routeUrl, dismissCurrentPagePermanently)

		navigateToNextPage()
	}

	private fun navigateToNextPage()
	{
		// Remove the current page from the queue...
		landingPages.poll()

		if(landingPages.isEmpty())
		{
			// We're done with our queue
			exit(true)
		}
		else
		{
			// We have more landing pages to present
			val reactExtensionFragment = ReactPluginFragment.createInstance(landingPages.first())

			supportFragmentManager.beginTransaction().replace(CONTAINER_VIEW_ID, reactExtensionFragment).commit()
		}
	}

	companion object
	{
		private val CONTAINER_VIEW_ID = R.id.fragment_root
		private val KEY_LANDING_PAGES = "KEY_LANDING_PAGES"
	}

	// Records whether the pages counted as presented, returns RESULT_OK or RESULT_CANCELED to the
	// caller, then finishes.
	private fun exit(withSuccess: Boolean) {
		LandingPagesManager.INST.setHaveLandingPagesBeenPresentedToUser(withSuccess)
		setResult(if (withSuccess) RESULT_OK else RESULT_CANCELED)
		finish()
	}
}
