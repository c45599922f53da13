/*
 * Binds timeline events to recycled rows and keeps the tick state in selectedEvents rather than in
 * the views, so a reused row shows the state of the event it now holds. The list methods wrap
 * ArrayAdapter's own. Removing or clearing events also drops them from the selection, so
 * getSelectedEvents does not return an event these methods have taken out.
 */
package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import base.hubble.Models
import com.squareup.picasso.Picasso
import com.vtech.vtechconnect.R

import java.text.DateFormat

/**
 * The event rows: snapshot (a tap shows it full screen), event name, camera and time. In edit mode
 * each row has a check box; ticking one reports through ItemCallbacks whether any event is ticked.
 */
class EventLogArrayAdapter(private val eventLogFragment: EventLogFragment, private val resource: Int,
                           private val itemCallbacks: ItemCallbacks) :
        ArrayAdapter<Models.TimelineEvent>(eventLogFragment.activity, resource) {

    /**
     * Called after each tick change with whether the selection is non-empty, e.g. false right
     * after the last tick is removed.
     */
    interface ItemCallbacks {
        fun selectedEvents(isSelectedEvents: Boolean)
    }

    // A list; TimelineEvent compares and hashes by id
    private val selectedEvents = ArrayList<Models.TimelineEvent>()

    private var isInEditMode = false

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val event = getItem(position)!!
        // Only the first data entry's image is used. A null or empty data list leaves the URL
        // null, and then the snapshot tap does nothing.
        val imageUrl = event.data?.firstOrNull()?.image

        view.findViewById<TextView>(R.id.event_log_item_title)!!.text = event.alertName
        view.findViewById<TextView>(R.id.event_log_item_camera)!!.text = event.device?.name
        view.findViewById<TextView>(R.id.event_log_item_time)!!.text =
                if (event.timestamp != null) DateFormat.getDateTimeInstance().format(event.timestamp) else ""

        val check = view.findViewById<CheckBox>(R.id.event_log_item_check)!!
        // The old listener is detached first; otherwise setting isChecked on a recycled row would
        // fire the previous event's listener and change its selection.
        check.setOnCheckedChangeListener(null)
        // The state is looked up for this row's event, so a row recycled from another event does
        // not carry over that event's tick.
        check.isChecked = selectedEvents.contains(event)
        check.visibility = if (isInEditMode) View.VISIBLE else View.GONE
        check.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) selectedEvents.add(event) else selectedEvents.remove(event)
            itemCallbacks.selectedEvents(selectedEvents.isNotEmpty())
        }

        val snapshot = view.findViewById<ImageView>(R.id.event_log_item_snapshot)!!
        Picasso.with(context).load(imageUrl).placeholder(R.drawable.default_cam).error(R.drawable.default_cam).into(snapshot)
        snapshot.setOnClickListener {
            if (imageUrl != null) {
                // The file name is the event's value with .jpg appended.
                eventLogFragment.setupAndShowFullscreenImage(imageUrl, event.value + ".jpg")
            }
        }
        return view
    }

    /**
     * Both callers pass the edit state from before the press: true leaves edit mode, false enters it.
     */
    fun setEditMode(wasInEditMode: Boolean) {
        // Redrawing every row shows or hides all the check boxes at once; the selection itself is
        // kept.
        isInEditMode = !wasInEditMode
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedEvents.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so a caller can pass it to removeEvents while that method shrinks
     * selectedEvents.
     */
    fun getSelectedEvents(): List<Models.TimelineEvent> = ArrayList(selectedEvents)

    fun removeEvents(events: List<Models.TimelineEvent>) {
        for (event in events) {
            remove(event)
            // Keeps the selection in step with the list, so a removed event no longer counts as
            // ticked.
            selectedEvents.remove(event)
        }
    }

    fun clearEvents() {
        clear()
        // The selection is emptied with the list, but itemCallbacks is not told.
        selectedEvents.clear()
    }

    fun appendItems(events: List<Models.TimelineEvent>) {
        addAll(events)
    }

    fun insertAt(position: Int, event: Models.TimelineEvent) {
        insert(event, position)
    }
}
