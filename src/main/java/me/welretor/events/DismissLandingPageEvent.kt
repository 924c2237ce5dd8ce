/*
 * Posts an event carrying an isPermanent flag to the default EventBus through one static helper.
 */
package me.welretor.events

import de.greenrobot.event.EventBus

data class DismissLandingPageEvent(val isPermanent : Boolean) {

    companion object {
        fun post(isPermanent : Boolean) {
            EventBus.getDefault().post(DismissLandingPageEvent(isPermanent))
        }
    }
}
