/*
 * Decides, for each event refresh broadcast, whether the fragment's event list should reload. The
 * registration id in the broadcast extra is compared with the current device's id and then its
 * parent's id. When more than one device is listed, any broadcast qualifies. A qualifying
 * broadcast schedules a step one second later on a Handler: it hides the edit menu item, marks the
 * refresh as coming from the top and sends GetMoreEvents to the fragment's actor.
 */
package ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log

import com.jalbebex.notifications.GcmIntentService

import ui.EventLogFragment.GetMoreEvents

class EventLogReceiver(private val eventLogFragment: EventLogFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notificationCamera = intent.getStringExtra(GcmIntentService.REFRESH_EVENTS_BROADCAST)
        Log.i(eventLogFragment.TAG, "Receive action: ${intent.action}, regId: $notificationCamera")

        // With more than one device listed, events of all devices are shown, so any broadcast refreshes
        var shouldRefresh = false

        if (eventLogFragment.deviceList != null && eventLogFragment.deviceList!!.size > 1) {
            shouldRefresh = true
        }

        if (eventLogFragment.device != null) {
            Log.d(eventLogFragment.TAG, "Current device regId: ${eventLogFragment.device!!.registrationId}")
            // Example: with a current id "cam1", an extra of "cam1" refreshes, while "cam2"
            // refreshes only if the parent id is "cam2".
            if (eventLogFragment.device!!.registrationId.equals(notificationCamera)) {
                shouldRefresh = true
            } else {
                // check parent id
                val parentId: String? = eventLogFragment.device!!.parentRegistrationId
                Log.d(eventLogFragment.TAG, "Parent id: $parentId")
                if (parentId != null) {
                    if (parentId == notificationCamera) {
                        shouldRefresh = true
                    }
                }
            }
        }

        if (shouldRefresh) {
            val handler = Handler()
            handler.postDelayed({
                if (eventLogFragment.mMenuEditButton != null) {
                    eventLogFragment.mMenuEditButton!!.setVisible(false)
                }
                eventLogFragment.wasRefreshedFromTop = true
                Log.i(eventLogFragment.TAG, "Load page from broadcast")

                // Reloads the current page at the current page size rather than moving on to the
                // next page.
                eventLogFragment.actor.send(GetMoreEvents(eventLogFragment.currentPage, eventLogFragment.pageSize))
            }, 1_000L)
        }
    }
}
