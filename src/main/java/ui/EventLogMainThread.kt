package ui

import android.content.Intent
import android.net.Uri

import base.hubble.Models
import com.vtech.vtechconnect.R

import ui.EventLogFragment.GotEvents
import ui.EventLogFragment.ShareImage

// The EventLogActor's work for the main thread and its page callback.

/** Offers the stored picture to the apps that can share it. */
internal class ShareImageOnMainThread(private val actor: EventLogActor, private val m: ShareImage) : Runnable {
    override fun run() {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(m.imageUri))
        actor.eventLogFragment.activity?.let {
            it.startActivity(Intent.createChooser(share, it.getString(R.string.share)))
        }
    }
}

/** Shows the refresh indicator while a page loads. */
internal class RefreshOnMainThread(private val actor: EventLogActor) : Runnable {
    override fun run() {
        actor.eventLogFragment.swipeRefreshView?.isRefreshing = true
    }
}

/** Shows a loaded page and stops the refresh indicator; a log no longer shown drops the page. */
internal class ReceiveGotEventsOnMainThread(private val actor: EventLogActor, private val m: GotEvents) : Runnable {
    override fun run() {
        if (actor.eventLogFragment.isAdded) actor.eventLogFragment.updateEventList(m)
        actor.eventLogFragment.swipeRefreshView?.isRefreshing = false
    }
}

/** Hands a loaded page back to the actor. */
internal class GetMoreEventsCallback(private val actor: EventLogActor) : (List<Models.TimelineEvent>) -> Unit {
    override fun invoke(events: List<Models.TimelineEvent>) {
        actor.send(GotEvents(events))
    }
}
