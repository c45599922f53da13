/*
 * Runs the event log's work as an actor, sending each message type either to a fragment operation
 * or to a step posted on the main thread. A DownloadAndShareImage message loads the image
 * synchronously with Picasso and stores it through the fragment's insertImage. It then queues a
 * ShareImage message on this same actor, whose handling moves to the main thread. Retrofit
 * failures raised while handling are only logged; other failures go to the base rescue.
 */
package ui

import android.util.Log

import com.jalbebex.actors.Actor
import com.jalbebex.actors.ActorExecutionException
import com.squareup.picasso.Picasso
import com.vtech.vtechconnect.R

import java.io.IOException

import retrofit.RetrofitError

import ui.EventLogFragment.DeleteEvent
import ui.EventLogFragment.DeleteEvents
import ui.EventLogFragment.DownloadAndShareImage
import ui.EventLogFragment.GetMoreEvents
import ui.EventLogFragment.GotEvents
import ui.EventLogFragment.ShareImage

class EventLogActor(val eventLogFragment: EventLogFragment) : Actor() {
    @Throws(IOException::class)
    override fun receive(m: Any?): Any? {
        return when (m) {
            is DownloadAndShareImage -> {
                // Without a context there is nothing to load with or save through, so the message
                // is dropped and null is returned.
                if (eventLogFragment.mContext != null) {
                    val imgMap = Picasso.with(eventLogFragment.mContext).load(m.url)
                            .error(R.drawable.default_cam)
                            .get()

                    val imageUri = eventLogFragment.insertImage(eventLogFragment.mContext!!.contentResolver,
                            imgMap, m.filename, eventLogFragment.getString(R.string.app_brand))
                    // A null URI means nothing was stored, so no share is queued.
                    imageUri?.let { send(ShareImage(it)) }
                }
                null
            }

            is ShareImage -> {
                runOnMainThread(ShareImageOnMainThread(this, m))
            }

            is DeleteEvent -> {
                eventLogFragment.deleteEvent(m.event, m.position)
            }

            is DeleteEvents -> {
                eventLogFragment.deleteEvents(m.events)
            }

            is GetMoreEvents -> {
                runOnMainThread(RefreshOnMainThread(this))
                Log.i(eventLogFragment.TAG, "PAGING: ${m.page} m count: ${m.count}")

                eventLogFragment.loadDataForListView(m.page, m.count, GetMoreEventsCallback(this))
            }

            is GotEvents -> {
                runOnMainThread(ReceiveGotEventsOnMainThread(this, m))
            }

            else -> Unit
        }
    }

    override fun rescue(error: ActorExecutionException) {
        // Wrapped network errors are logged with their stack trace and swallowed, never reaching
        // the base handler.
        if (error.innerException is RetrofitError) {
            Log.e(eventLogFragment.TAG, Log.getStackTraceString(error.innerException))
        } else {
            super.rescue(error)
        }
    }
}
