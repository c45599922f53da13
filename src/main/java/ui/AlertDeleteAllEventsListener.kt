/*
 * Dismisses the clicked dialog whatever button was pressed, doing nothing else.
 */
package ui

import android.content.DialogInterface

class AlertDeleteAllEventsListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
