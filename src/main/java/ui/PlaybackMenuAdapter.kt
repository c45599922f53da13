/*
 * Shows the menu items as buttons in a GridView. The given list is copied, so clearAll can empty
 * the menu without touching the caller's list.
 */
package ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import com.nxcomm.syvalia.ui.LiveCameraActionButtonListener

/**
 * The live view's action menu: one button per item; a tap goes to the listener.
 */
class PlaybackMenuAdapter(
    private val context: Context,
    menuItems: List<LiveMenuItem>,
    private val listener: LiveCameraActionButtonListener?,
    private val gridView: GridView
) : BaseAdapter() {

    private val items = menuItems.toMutableList()

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): LiveMenuItem = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        // A recycled view is reused only when it is a Button; otherwise a new Button is made.
        val button = convertView as? Button ?: Button(context)
        button.setText(item.label)
        // The click listener is replaced on each bind, so a recycled button reports the item now
        // at its position. With a null listener, taps do nothing.
        button.setOnClickListener { listener?.onActionButtonClick(item) }
        return button
    }

    /** Empties the menu. */
    fun clearAll() {
        items.clear()
        notifyDataSetChanged()
        // Also redraws the grid's existing child views along with the data change.
        gridView.invalidateViews()
    }
}
