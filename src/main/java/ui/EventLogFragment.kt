/*
 * Shows a paged list of timeline events, for one device or for all, and lets the user refresh it,
 * delete events one at a time, as a selected batch or all at once, and open and share an event
 * image. Page requests, deletes and share requests go out as small message objects sent to the
 * actor. updateEventList shows the pages that come back, while deleteEvent and deleteEvents make
 * their delete calls inline and push UI changes through runOnUiThread. Several paths share the
 * adapter, the device scope, mContext (set in onCreateView, replaced in onResume, cleared in
 * onPause), the progress dialog, and the edit-mode and refresh-from-top flags. onAttach must run
 * before onCreateView, and setUseSelectedDevice only has an effect before it.
 */
package ui

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast

import base.hubble.Api
import base.hubble.Models
import base.hubble.database.DeviceProfile
import base.hubble.deleteTimelineEvent
import base.hubble.getTimelineEvents
import base.hubble.getTimelineForDevice

import com.syvalia.SwipeDismissListViewTouchListener
import com.jalbebex.devicecommunication.Device
import com.jalbebex.devicecommunication.DeviceSingleton
import com.jalbebex.events.MessageEvent
import com.jalbebex.events.ShareEventData
import com.jalbebex.notifications.GcmIntentService
import com.jalbebex.util.BLEUtil
import com.melnykov.fab.FloatingActionButton
import com.nostra13.universalimageloader.core.ImageLoader
import com.nxcomm.syvalia.ui.Global
import com.telrezo.ui.CameraSensorEventLogFragment
import com.vtech.vtechconnect.R

import de.greenrobot.event.EventBus

import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Most of the view fields are filled in onCreateView and read by later callbacks, so nearly every
 * method assumes that method has already run.
 */
class EventLogFragment : Fragment() {

    // Events
    internal data class GotEvents(val events: List<Models.TimelineEvent>)
    /**
     * Messages handed to actor.send: GetMoreEvents carries a page index and page size, DeleteEvent
     * a row already removed from the list plus its adapter index for reinsertion, DeleteEvents a
     * batch of selected rows, and DownloadAndShareImage the url and filename from a share request.
     */
    internal data class GetMoreEvents(val page: Int, val count: Int)
    internal data class DeleteEvent(val event: Models.TimelineEvent, val position: Int)
    internal data class DeleteEvents(val events: List<Models.TimelineEvent>)
    internal data class DownloadAndShareImage(val url: String?, val filename: String?)
    internal data class ShareImage(val imageUri: String)

    // Actor
    val actor = EventLogActor(this)

    // Tag used for logging info or errors
    var TAG = "EventLogFragment"

    // Activity reference
    private var mActivity: Activity? = null

    // Dialog to display while events are deleted
    private var dialog: ProgressDialog? = null

    // Menu reference
    private var mMenu: Menu? = null

    // Menu Items
    var mMenuEditButton: MenuItem? = null
    /**
     * The sensor-list item is shown in onCreateOptionsMenu only for a device whose registration ID
     * has the prefix checked there, and only when BLE is supported. Tapping it is routed to the
     * parent fragment.
     */
    private var mMenuMTag: MenuItem? = null

    // Layout Inflater
    private var mInflater: LayoutInflater? = null

    // ListView + Pagination vars
    private var listView: ListView? = null

    // No Event will show if the user has no events
    private var noEventView: LinearLayout? = null

    // ArrayAdapter
    private var adapter: EventLogArrayAdapter? = null

    // Swipe to refresh
    var swipeRefreshView: SwipeRefreshLayout? = null

    // Filters by selected device only if true
    private var useSelectedDevice = false

    /**
     * Devices this screen covers: just the selected device when setUseSelectedDevice(true) was
     * called and a selection exists, otherwise all known devices. A one-element list also removes
     * the view padding in onViewCreated.
     */
    internal var deviceList: List<Device>? = null

    /**
     * The device the list is scoped to, or null to show events for every device; it is set only
     * when deviceList has exactly one entry. It chooses the query in loadDataForListView, controls
     * the delete-all menu item, and supplies the registration ID for events that carry none.
     */
    var device: DeviceProfile? = null

    // Top/bottom scroll
    // Used to see if you've refreshed from the top or bottom
    var wasRefreshedFromTop: Boolean = false

    // Edit mode
    private var isInEditMode = false

    // Edit touch support
    private var touchListener: SwipeDismissListViewTouchListener? = null

    // Pagination on scrolling
    private var scrollListener: EndlessScrollListener? = null

    // Page size
    var pageSize = 100

    // Current page
    var currentPage: Int = 0

    // API key used for API calls
    private var apiKey: String? = ""

    // Fullscreen image support
    var mFullscreenImage: ImageView? = null
    /**
     * Share button over the fullscreen image; its click listener is replaced on every
     * setupAndShowFullscreenImage call.
     */
    var mFullscreenShareButton: FloatingActionButton? = null
    /**
     * Spinner shown while the fullscreen image loads; hideFullscreenImageView hides it again.
     */
    var mProgressBar: ProgressBar? = null

    /**
     * Holds the application context from onCreateView, then the activity from onResume, and null
     * after onPause. deleteEvent, deleteEvents and DeleteAllEvents check it before touching the
     * UI, so results that arrive while the fragment is paused show nothing.
     */
    var mContext: Context? = null

    /**
     * Built once in onCreate so that the same instance is registered in onResume and unregistered
     * in onPause.
     */
    private var mRefreshEventsBroadcastReceiver: BroadcastReceiver? = null

    /**
     * setHasOptionsMenu(true) is what makes onCreateOptionsMenu run for this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        mRefreshEventsBroadcastReceiver = EventLogReceiver(this)
    }

    /**
     * Dereferences mActivity with !!, so onAttach must come first. Builds the list and wires
     * pull-to-refresh, swipe-to-dismiss and endless scrolling, then requests the first page; the
     * adapter does not exist yet, and updateEventList creates it when events arrive.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Get device list or selected device based on useSelectedDevice
        this.deviceList = when {
            // The selected device wins only when the flag is set and a selection exists; otherwise
            // all devices are used, and that result may be null.
            useSelectedDevice && DeviceSingleton.selectedDevice != null -> listOf(DeviceSingleton.selectedDevice!!)
            else -> DeviceSingleton.getDevices()
        }

        // If there is only one device in the device list, use it as default
        val listWithOneDevice = deviceList != null && deviceList!!.size == 1
        if (listWithOneDevice) {
            this.device = deviceList!!.first().profile
        }

        // Initialize setup info
        this.mContext = this.mActivity!!.applicationContext
        // Read once per view creation and reused by every timeline request and delete in this
        // class.
        this.apiKey = Global.getApiKey(this.mContext!!)

        // Setup inflater for events
        this.mInflater = inflater

        // Inflated without a parent, so the root element's XML layout params are not resolved
        // against the container.
        val view = inflater.inflate(R.layout.fragment_event_log, null)
        // All these views except noEventView are cast with as, which throws if the ID is missing,
        // so the layout must contain each of them.
        this.listView = view?.findViewById<ListView>(R.id.event_log_listview) as ListView
        this.noEventView = view?.findViewById<LinearLayout>(R.id.event_log_noItemsHolder)
        this.swipeRefreshView = view?.findViewById<SwipeRefreshLayout>(R.id.event_log_swipeview) as SwipeRefreshLayout
        this.mFullscreenImage = view?.findViewById<ImageView>(R.id.eventLog_fullscreenImage) as ImageView
        this.mFullscreenShareButton = view?.findViewById<FloatingActionButton>(R.id.eventLog_fullscreenShare) as FloatingActionButton
        this.mProgressBar = view?.findViewById<ProgressBar>(R.id.eventLog_progressBar) as ProgressBar

        val bgImage = view?.findViewById<ImageView>(R.id.eventlog_background) as ImageView

        // Set refresh view colors
        if (swipeRefreshView != null) {
            swipeRefreshView!!.setColorSchemeResources(R.color.app_refreshview_color_1, R.color.app_refreshview_color_2,
                    R.color.app_refreshview_color_3, R.color.app_refreshview_color_4)
        }

        // Add a dummy header view for spacing purposes
        val headerView = LinearLayout(mContext!!)
        // The dimension is rounded to whole pixels; the spacer header is 5 pixels wide and this
        // tall.
        val height = Math.round(resources.getDimension(R.dimen.header_footer_top_bottom_padding))
        headerView.layoutParams = AbsListView.LayoutParams(5, height)
        if (this.listView != null) {
            // The header takes list position 0, which is why the dismiss callback subtracts one to
            // get an adapter index.
            this.listView!!.addHeaderView(headerView)
        }

        // Reset the listview adapter
        this.adapter = null

        if (this.swipeRefreshView != null) {
            // A pull-down marks wasRefreshedFromTop so that updateEventList replaces the rows
            // instead of appending. It hides the edit button until events arrive, which requires
            // the options menu to have been created already.
            this.swipeRefreshView!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Hide edit button
                    mMenuEditButton!!.isVisible = false
                    wasRefreshedFromTop = true
                    actor.send(GetMoreEvents(currentPage, pageSize))
                }
            })
        }

        // Initialize the swipe-to-dismiss listener
        val callbacks = object : SwipeDismissListViewTouchListener.DismissCallbacks {
            // Every item can be dismissed
            override fun canDismiss(position: Int) = true

            // Performs a swipe-to-dismiss delete
            override fun onDismiss(listView: ListView, reverseSortedPositions: IntArray) {
                // DELETE BACKEND MESSAGE
                for (position in reverseSortedPositions.indices) {
                    // Example: with the header at position 0, swiping list position 3 removes
                    // adapter item 2, and index 2 is what deleteEvent uses to put the row back on
                    // failure.
                    val event = adapter!!.getItem(reverseSortedPositions[position] - 1)!!
                    this@EventLogFragment.adapter?.remove(
                            event) // update local list, optimally we should rollback if the API fails.

                    // The row is removed before the server answers; deleteEvent reinserts it at
                    // this index if the request fails.
                    actor.send(DeleteEvent(event, reverseSortedPositions[position] - 1))
                }
                // The reverse sort prevents the
                // indices from changing out from under us
            }
        }
        // Created even when listView is null, but only attached when the list exists.
        touchListener = SwipeDismissListViewTouchListener(listView, callbacks)
        // Listen for touch events
        if (listView != null) {
            listView!!.setOnTouchListener(touchListener)
        }
        if (listView != null) {
            // Built with half the page size (50 with the default 100). Pages it asks for clear
            // wasRefreshedFromTop, so updateEventList appends them.
            scrollListener = EndlessScrollListener(pageSize / 2) { page, totalItemsCount ->
                // onLoadMore
                wasRefreshedFromTop = false
                actor.send(GetMoreEvents(page, pageSize))
            }
            listView!!.setOnScrollListener(scrollListener)
        }

        // Hide the device list holder
        val deviceListView = view?.findViewById<View>(R.id.event_log_device_list_holder)
        if (deviceListView != null) {
            // The device list holder is hidden whenever the layout contains it.
            deviceListView.gone()
        }

        // The first page
        actor.send(GetMoreEvents(currentPage, pageSize))

        return view
    }

    /**
     * Gives the same confirmation as the delete-all menu item, but is built on mContext, so it
     * does nothing while the fragment is paused. Choosing yes runs DeleteAllEvents on the
     * thread-pool executor.
     */
    fun alertDeleteAllEvents() {
        if (mContext != null) {
            val builder = AlertDialog.Builder(mContext!!)
            builder.setMessage(mContext!!.getString(R.string.are_you_sure))
                .setTitle(mContext!!.getString(R.string.confirm))
            builder.setPositiveButton(mContext!!.getString(R.string.yes),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // User clicked OK button, then we delete our events
                            val deleteTask = DeleteAllEvents()
                            // The device is read at click time; doInBackground dereferences it
                            // with !!, so a device must be set.
                            deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device)
                        }
                    })

            builder.setNegativeButton(mContext!!.getString(R.string.no), AlertDeleteAllEventsListener())
            val deleteDialog = builder.create()
            deleteDialog.show()
        }
    }

    // Remove padding around the screen if we only have 1 device (single device)
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Remove padding around the screen
        if (this.deviceList != null && this.deviceList!!.size == 1 && view != null) {
            view.setPadding(0, 0, 0, 0)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stores the host activity, which onCreateView and the delete dialogs need.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.mActivity = activity
    }

    /**
     * Switches mContext to the activity, then registers both the broadcast receiver and this
     * fragment on EventBus, so onEvent receives messages only between here and onPause.
     */
    override fun onResume() {
        super.onResume()

        this.mContext = activity

        // Register BroadcastReceiver to refresh events.
        val intentFilter = IntentFilter(GcmIntentService.REFRESH_EVENTS_BROADCAST)
        Log.i(TAG, "Before register broadcast REFRESH_EVENTS_BROADCAST, mContext==null? " + (this.mContext == null))
        if (this.mContext != null) {
            Log.i(TAG, "Register broadcast REFRESH_EVENTS_BROADCAST")
            this.mContext!!.registerReceiver(this.mRefreshEventsBroadcastReceiver, intentFilter)
        }
        // Registration is what lets onEvent receive the MessageEvent that shareImage posts.
        EventBus.getDefault().register(this)
    }

    /**
     * The share button's message (see shareImage): the actor downloads, stores and shares the
     * picture.
     */
    fun onEvent(event: MessageEvent) {
        // Other message types posted on the bus are ignored here.
        if (event.type == MessageEvent.DOWNLOAD_AND_SHARE_IMAGE) {
            // The extra is cast without a check, so DOWNLOAD_AND_SHARE_IMAGE messages must carry
            // ShareEventData, as shareImage does.
            val shareData = event.extra as ShareEventData
            actor.send(DownloadAndShareImage(shareData.url, shareData.filename))
        }
    }

    /**
     * Undoes onResume. Unregistering through the activity throws IllegalArgumentException if
     * onResume never registered the receiver (mContext was null there), and that exception is
     * ignored.
     */
    override fun onPause() {
        EventBus.getDefault().unregister(this)
        try {
            if (this.mRefreshEventsBroadcastReceiver != null) {
                activity!!.unregisterReceiver(this.mRefreshEventsBroadcastReceiver)
            }
        } catch (e: IllegalArgumentException) {
            // Receiver was not registered.
        } finally {
            // mContext is cleared in finally so it becomes null even if unregistering throws; the
            // delete paths rely on this null to skip UI work while paused.
            mContext = null
        }
        super.onPause()
    }

    /**
     * Each call clears the menu, inflates it again and resets isInEditMode, so the edit toggle
     * restarts from its off state.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.clear()

        // Set edit mode to false by default
        isInEditMode = false

        // Inflate the menu
        inflater?.inflate(R.menu.event_log, menu)
        this.mMenu = menu

        // Set up edit button
        this.mMenuEditButton = this.mMenu!!.findItem(R.id.menu_edit)
        // Edit stays hidden until updateEventList receives at least one event.
        this.mMenuEditButton!!.isVisible = false

        // Set up MTag menu
        this.mMenuMTag = this.mMenu!!.findItem(R.id.menu_sensor_list)

        if (this.device == null) {
            // Delete-all needs a device, because DeleteAllEvents deletes by that device's
            // registration ID.
            this.mMenu!!.findItem(R.id.menu_delete_all).isVisible = false
        }

        // Check if device is M00 and enable menu item
        val isM00Device = this.device?.registrationId?.startsWith("010086") ?: false
        // Example: a device whose registration ID begins with the prefix above shows the
        // sensor-list item only if BLEUtil also reports support; with any other device the item is
        // left as inflated.
        if (isM00Device && BLEUtil.isSupportedBLE(mContext)) {
            this.mMenuMTag!!.isVisible = true
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Items are first matched by object against the stored menu items, then by ID. Only the edit
     * button returns true; every other item, including the ones handled here, returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (item) {
            this.mMenuEditButton -> {
                editButtonPressed(item)
                return true
            }
            mMenuMTag -> {
                // The parent fragment must be a CameraSensorEventLogFragment: any other parent
                // fails the cast, and a missing parent fails the !!.
                val sensorEventLogFragment = this.parentFragment as CameraSensorEventLogFragment?
                sensorEventLogFragment!!.actionMenuItemMtag()

            }
            else -> {
            }
        }
        // OK leaves edit mode without deleting anything: the selection is cleared, refresh is
        // enabled again and the edit button gets its normal icon back.
        if (id == R.id.menu_ok) {
            // Reset state to default
            if (this.adapter != null) {
                this.adapter!!.clearSelection()
                this.adapter!!.setEditMode(true)
            }
            if (this.swipeRefreshView != null) {
                this.swipeRefreshView!!.isEnabled = true
            }

            // Reset ui to default
            item.isVisible = false
            this.mMenuEditButton!!.setIcon(android.R.drawable.ic_menu_edit)
            this.mMenuEditButton!!.isVisible = true
            this.isInEditMode = false
        } else if (id == R.id.menu_delete_all) {
            // Confirm dialog
            if (this.mActivity != null) {
                // Same confirmation as alertDeleteAllEvents, but built on the activity instead of
                // mContext.
                val builder = AlertDialog.Builder(this.mActivity!!)
                builder.setMessage(this.mActivity!!.getString(R.string.are_you_sure))
                    .setTitle(this.mActivity!!.getString(R.string.confirm))
                builder.setPositiveButton(this.mActivity!!.getString(R.string.yes),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                // User clicked OK button, then we delete our events
                                val deleteTask = DeleteAllEvents()
                                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device)
                            }
                        })

                builder.setNegativeButton(this.mActivity!!.getString(R.string.no), AlertDeleteAllEventsListener())
                val deleteDialog = builder.create()
                deleteDialog.show()
            }
        }

        return false
    }

    /**
     * Toggles edit mode. Going from off to on disables refresh, shows OK and hides edit with a
     * delete icon; the adapter callback shows edit again once rows are selected. Going from on to
     * off sends the selected rows for deletion behind a progress dialog. The flag flips last,
     * after both branches have read the old value.
     */
    private fun editButtonPressed(item: MenuItem) {
        if (this.adapter != null) {
            // The adapter receives the mode as it was before the toggle at the end of this method.
            this.adapter!!.setEditMode(this.isInEditMode)
        }
        if (this.isInEditMode) // i.e. user is in edit mode, so looks to delete
        {
            if (this.swipeRefreshView != null) {
                this.swipeRefreshView!!.isEnabled = true
            }
            // Set the icon back to original
            item.setIcon(android.R.drawable.ic_menu_edit)
            this.mMenuEditButton!!.isVisible = true
            if (this.adapter != null && this.mActivity != null)
            {
                // deleteEvents dismisses this dialog once its requests finish.
                this.dialog = ProgressDialog.show(this.mActivity!!, null, resources.getString(R.string.deleting_events))
                this.dialog!!.setCanceledOnTouchOutside(false)
                this.dialog!!.setCancelable(true)

                // An empty selection is still sent; deleteEvents then only dismisses the dialog
                // and shows edit again.
                val events = this.adapter!!.getSelectedEvents()

                // Request deletion of the selected events
                actor.send(DeleteEvents(events))
            }
            // Hide ok button
            this.mMenu!!.findItem(R.id.menu_ok).isVisible = false
        } else {
            if (this.swipeRefreshView != null) {
                this.swipeRefreshView!!.isEnabled = false
            }
            // Show ok button
            this.mMenu!!.findItem(R.id.menu_ok).isVisible = true
            this.mMenuEditButton!!.isVisible = false

            item.setIcon(android.R.drawable.ic_menu_delete)
        }

        this.isInEditMode = !this.isInEditMode
    }

    /**
     * Deletes a specific event from the timeline
     *
     * @param event - The event that you wish to delete
     * @param position - The position of the event in the listview - used to insert void event if necessary
     */
    internal fun deleteEvent(event: Models.TimelineEvent, position: Int) {
        // Events without their own registration ID fall back to the fragment's device, which must
        // then be set.
        val regId = if (event.deviceRegistrationId == null) this.device!!.registrationId else event.deviceRegistrationId
        // The response is used as a plain return value, so the request has finished before the
        // branches below run; only the UI changes go through runOnUiThread.
        val mResponse = deleteTimelineEvent(regId, this.apiKey, event.id.toString())

        // Without a context (fragment paused) nothing is done, so a failed delete leaves the row
        // out of the list.
        if (this.mContext != null) {
            if (mResponse != null) { // There was a response from Retrofit
                val responseCode = mResponse.status
                if (this.activity != null) {
                    this.activity!!.runOnUiThread(object : Runnable {
                        override fun run() {
                            when (responseCode) {
                                // Only status 200 counts as success; for example, 404 or 500 puts
                                // the event back at its former index.
                                200 -> // Successfully deleted message
                                    this@EventLogFragment.mContext?.let {
                                        pop(it, getString(R.string.successfully_removed_event))
                                    }
                                else -> { // Unsuccessful
                                    // Insert the object at the position
                                    adapter?.insertAt(position, event)
                                    adapter?.notifyDataSetChanged()

                                    this@EventLogFragment.mContext?.let { pop(it, getString(R.string.failed_to_remove_event)) }
                                }
                            }
                        }
                    })
                }
            } else {// Unsuccessful because mResponse was null
                if (this.activity != null) {
                    this.activity!!.runOnUiThread(object : Runnable {
                        override fun run() {
                            // No answer: the already removed row goes back at its old index
                            adapter?.insertAt(position, event)
                            adapter?.notifyDataSetChanged()

                            this@EventLogFragment.mContext?.let { pop(it, getString(R.string.failed_to_remove_event)) }
                        }
                    })
                }
            }
        }
    }

    /**
     * Deletes a batch with one request per device, then, on the UI thread, dismisses the progress
     * dialog and shows edit again. Unlike deleteEvent, rows are removed only after every request
     * succeeds; on failure they stay where they are.
     */
    internal fun deleteEvents(events: List<Models.TimelineEvent>) {
        // Get context
        val context = this.mContext
        if (context != null) {
            // For an empty batch the dialog is closed and edit restored at once; the later steps
            // then give success null, which shows no toast.
            if (events.isEmpty() && this.activity != null) {
                this.activity!!.runOnUiThread(object : Runnable {
                    override fun run() {
                        if (dialog != null) {
                            dialog!!.dismiss()
                        }
                        if (mMenu != null) {
                            val menuEdit = mMenu!!.findItem(R.id.menu_edit)
                            if (menuEdit != null) {
                                menuEdit.isVisible = true
                            }
                        }
                    }
                })

            }

            // Distinct, so we don't remap the same registration ID
            // An event without its own registration ID is the fragment's device's, as in deleteEvent
            val registrationIds = events.map { it.deviceRegistrationId ?: this.device?.registrationId }.filterNotNull().distinct()

            // Delete events and return:
            //   - true if the request was successful,
            //   - false otherwise.
            val success: Boolean?
            if (registrationIds.size > 0) {
                // One request per registration ID, each carrying only that device's events; the
                // batch counts as successful only if every status is 200.
                success = registrationIds.map { registrationId ->
                    deleteEventsForDevice(registrationId, events.filter { (it.deviceRegistrationId ?: this.device?.registrationId) == registrationId })
                }.all { it == 200 } // Is every request successful?
            } else if (registrationIds.isEmpty() && events.isNotEmpty() && this.device != null) {
                // Reached only when no event yields a usable ID but a device is set; all events go
                // in one request under that device.
                val registrationId = this.device!!.registrationId
                success = deleteEventsForDevice(registrationId, events) == 200
            } else {
                // Null means no request was sent, so the UI block below shows no toast and removes
                // nothing.
                success = null // didn't delete any events
            }

            // Example: events A and C with ID x, and B with none under device y, give IDs [x, y]
            // and two requests, x with A and C and y with B. If y returns 500, success is false
            // and all three rows stay.
            if (this.activity != null && this.mContext != null) {
                this.activity!!.runOnUiThread(object : Runnable {
                    override fun run() {
                        if (dialog != null) {
                            dialog!!.dismiss()
                        }
                        if (mMenu != null) {
                            val menuEdit = mMenu!!.findItem(R.id.menu_edit)
                            if (menuEdit != null) {
                                menuEdit.isVisible = true
                            }
                        }
                        if (success == true) { // Successfully deleted message
                            this@EventLogFragment.mContext?.let {
                                pop(it, getString(R.string.successfully_removed_events))
                            }
                            // Because removal happens only after full confirmation, either every
                            // row in the batch is removed or none is.
                            adapter?.removeEvents(events)
                        } else if (success == false) { // Unsuccessful
                            this@EventLogFragment.mContext?.let { pop(it, getString(R.string.failed_to_remove_events)) }
                        }
                    }
                })
            }
        }
    }

    /**
     * Joins the IDs with commas, so ids 7 and 9 become "7,9". A missing response maps to 500, so
     * callers treat it like any other failed status.
     */
    private fun deleteEventsForDevice(registrationId: String, events: List<Models.TimelineEvent>): Int {
        val eventIds = events.map { it.id.toString() }.joinToString(separator = ",")
        val mResponse = deleteTimelineEvent(registrationId, this.apiKey, eventIds)
        return if (mResponse != null) mResponse.status else 500
    }

    /**
     * Shows a short toast; callers that run off the main thread post to the UI thread before
     * calling this.
     */
    fun pop(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the received events in the list, or the empty view if there are none
     *
     * @param messageEvents
     */
    internal fun updateEventList(messageEvents: GotEvents) {

        // Update events --- Successful
        // Show the menu edit button
        if (messageEvents.events.size > 0) {
            if (mMenu != null) {
                val menuEdit = mMenu!!.findItem(R.id.menu_edit)
                if (menuEdit != null) {
                    menuEdit.isVisible = true
                }
            }
            // The adapter is created lazily on the first non-empty page, so until then the
            // empty-page branch below sees null. Its callback shows the edit button only while in
            // edit mode and only while rows are selected.
            if (this.adapter == null) {
                this.adapter = EventLogArrayAdapter(this@EventLogFragment, R.layout.event_log_item, object : EventLogArrayAdapter.ItemCallbacks {
                    override fun selectedEvents(isSelectedEvents: Boolean) {
                        if (isSelectedEvents) { // enable
                            if (this@EventLogFragment.isInEditMode) {
                                this@EventLogFragment.mMenuEditButton!!.isVisible = true
                            }
                        } else { // disble
                            if (this@EventLogFragment.isInEditMode) {
                                this@EventLogFragment.mMenuEditButton!!.isVisible = false
                            }
                        }
                    }
                })
                if (this.listView != null) {
                    this.listView!!.adapter = this.adapter
                }
            }

            // Clear out the old listview to add a completely fresh set of events OR if refreshed from
            // bottom, append onto the last events
            if (this.wasRefreshedFromTop) {
                // A top refresh replaces the list; the flag is reset so the next page from
                // scrolling appends, and paging starts again after page 0.
                this.scrollListener?.reset()
                // Example: after a pull-down, a page of 100 replaces whatever rows were shown, and
                // the next scroll-triggered page of 100 is appended, giving 200 rows.
                this.adapter?.clearEvents()
                this.adapter?.appendItems(messageEvents.events)
                this.wasRefreshedFromTop = false
            } else {
                this.adapter?.appendItems(messageEvents.events)
            }

            if (this.listView != null) {
                this.listView!!.visible()
            }
            if (this.noEventView != null) {
                this.noEventView!!.gone()
            }
            // Show showcase
            this.showShowcaseViewIfNeeded()
        } else if (this.adapter == null || this.adapter != null && this.adapter!!.count == 0) {
            // An empty page hides the list only when nothing is shown yet; an empty later page
            // leaves the existing rows visible.
            if (this.listView != null) {
                this.listView!!.gone()
            }
            if (this.noEventView != null) {
                this.noEventView!!.visible()
            }
        }
    }

    /**
     * Results go to cb: events for all devices when no device is set, otherwise only that device's
     * events.
     */
    fun loadDataForListView(page: Int, count: Int, cb: (List<Models.TimelineEvent>) -> Unit) {
        if (this.device == null) {
            getTimelineEvents(this.apiKey, page, count, cb)
        } else {
            Log.i(TAG, "Current page: $page")
            Log.i(TAG, "Current page: $currentPage")
            getTimelineForDevice(this.apiKey, this.device, page, count, cb)
        }
    }


    /**
     * Shows the fullscreen overlay and spinner, starts the load with FullscreenImageListener, and
     * rebinds the share and tap-to-close handlers to this image. The image and share button must
     * have been set by onCreateView, because the handlers below dereference them with !!.
     */
    fun setupAndShowFullscreenImage(imageUrl: String, filename: String) {
        if (this.mFullscreenImage != null) {
            this.mFullscreenImage!!.visibility = ImageView.VISIBLE
        }
        if (this.mProgressBar != null) {
            this.mProgressBar!!.visibility = ProgressBar.VISIBLE
        }
        if (this.mFullscreenShareButton != null) {
            // The share button is put in its hidden state, without animation, before the load
            // starts.
            mFullscreenShareButton!!.hide(false)
        }
        if (this.mFullscreenShareButton != null) {
            mFullscreenShareButton!!.visibility = FloatingActionButton.VISIBLE
        }
        try {
            // Only exceptions thrown while starting the load are handled here; results are
            // delivered to FullscreenImageListener.
            ImageLoader.getInstance().loadImage(imageUrl, FullscreenImageListener(this))
        } catch (e: Exception) {
            if (mContext != null) {
                Toast.makeText(mContext, "Failed to get image", Toast.LENGTH_LONG).show()
            }
            hideFullscreenImageView()
        }

        // Replaces any listener from an earlier image, so sharing always uses the latest url and
        // filename.
        mFullscreenShareButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                shareImage(imageUrl, filename)
            }
        })

        // Tapping the image closes the overlay.
        mFullscreenImage!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                hideFullscreenImageView()
            }
        })
    }

    /**
     * Assumes onCreateView has set the image and share button; the progress bar alone is optional.
     */
    private fun hideFullscreenImageView() {
        mFullscreenImage!!.visibility = ImageView.GONE
        mFullscreenShareButton!!.visibility = FloatingActionButton.GONE
        if (mProgressBar != null) {
            mProgressBar!!.visibility = ProgressBar.GONE
        }
    }

    /**
     * Goes through EventBus rather than the actor directly; onEvent handles the message only while
     * the fragment is resumed, so a share tap while paused reaches no handler here.
     */
    fun shareImage(imageUrl: String, filename: String) {
        val shareData = ShareEventData(imageUrl, filename)
        val message = MessageEvent(MessageEvent.DOWNLOAD_AND_SHARE_IMAGE)
        message.setExtra(shareData)
        // Info that is being passed is url and filename for the image
        EventBus.getDefault().post(message)
    }


    /**
     * Deletes every event of the given device in the background. It shares the dialog field with
     * editButtonPressed, and its pre- and post-execute steps run on the main thread.
     */
    private inner class DeleteAllEvents : AsyncTask<DeviceProfile?, Void, Boolean>() {

        override fun onPreExecute() {
            val hostActivity = this@EventLogFragment.mActivity
            val context = this@EventLogFragment.mContext
            // Without both an activity and a context no dialog is shown, and onPostExecute then
            // reports nothing either, since it requires the dialog.
            if (hostActivity != null && context != null) {
                this@EventLogFragment.dialog = ProgressDialog.show(hostActivity, null,
                        context.getString(R.string.deleting_events))
                this@EventLogFragment.dialog!!.setCancelable(true)
                this@EventLogFragment.dialog!!.setCanceledOnTouchOutside(false)
            }
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: DeviceProfile?): Boolean? {
            val cam = params[0]
            var mResponse: Response? = null
            try {
                // A RetrofitError leaves mResponse null, which counts as failure in the status
                // check below.
                mResponse = Api.getInstance().service.deleteTimelineEvents(cam!!.registrationId, this@EventLogFragment.apiKey, null, true)
            } catch (e: RetrofitError) {
            }
            return mResponse?.status == 200
        }

        override fun onPostExecute(wasSuccessful: Boolean) {
            val context = this@EventLogFragment.mContext
            val progressDialog = this@EventLogFragment.dialog
            if (context != null && progressDialog != null) {
                progressDialog.dismiss()
                // On success the rows are cleared and the no-events view is shown, while the list
                // view itself keeps its current visibility.
                if (wasSuccessful) {
                    Toast.makeText(context,
                            context.getString(R.string.events_deleted),
                            Toast.LENGTH_SHORT).show()
                    this@EventLogFragment.adapter?.clearEvents()
                    this@EventLogFragment.adapter?.notifyDataSetChanged()
                    if (this@EventLogFragment.noEventView != null) {
                        this@EventLogFragment.noEventView!!.visible()
                    }
                } else {
                    Toast.makeText(context,
                            context.getString(R.string.failed_to_delete_events),
                            Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Adds a JPEG entry to the external image store and returns its content URI as a string. It
     * returns null when the bitmap is null or any step throws; in both cases a row already
     * inserted is deleted first, so no empty entry remains.
     */
    fun insertImage(cr: ContentResolver, source: Bitmap?, title: String?,
                    description: String): String? {

        val values = ContentValues()
        values.put(MediaStore.MediaColumns.TITLE, title)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title)
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        // Add the date meta data to ensure the image is added at the front of the gallery
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())

        var url: Uri? = null
        var stringUrl: String? = null    /* value to be returned */

        try {
            // insert can return null; the url!! below then throws, and the catch makes the method
            // return null.
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

            if (source != null) {
                val imageOut = cr.openOutputStream(url!!)
                try {
                    // JPEG quality 50 on the 0 to 100 scale.
                    source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut!!)
                } finally {
                    imageOut!!.close()
                }

                // The row's numeric ID, taken from the end of the URI, is needed to request its
                // thumbnail.
                val id = ContentUris.parseId(url)
                // Wait until MINI_KIND thumbnail has been created. Otherwise we would use any
                // placeholder image from cache
                MediaStore.Images.Thumbnails
                    .getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null)
            } else {
                cr.delete(url!!, null, null)
                url = null
            }
        } catch (e: Exception) {
            if (url != null) {
                cr.delete(url, null, null)
                url = null
            }
        }

        if (url != null) {
            stringUrl = url.toString()
        }

        return stringUrl
    }

    /**
     * Only posts the request, and is called after every non-empty page; whether a showcase appears
     * is up to the subscriber.
     */
    private fun showShowcaseViewIfNeeded() {
        EventBus.getDefault().post(MessageEvent(MessageEvent.SHOW_EVENT_LOG_SHOWCASE, null))
    }

    /**
     * Read only in onCreateView, so it must be set before the view is created to change which
     * devices are covered.
     */
    fun setUseSelectedDevice(useSelectedDevice: Boolean) {
        this.useSelectedDevice = useSelectedDevice
    }
}
