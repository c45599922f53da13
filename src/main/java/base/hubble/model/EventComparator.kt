/*
 * Sorts device events newest first by comparing their timestamps in reverse order.
 */
package base.hubble.model

import base.hubble.database.DeviceEvent

class EventComparator : Comparator<DeviceEvent> {
    override fun compare(deviceEvent1: DeviceEvent, deviceEvent2: DeviceEvent): Int {
        // A larger timestamp returns -1, so an event at 200 sorts before one at 100.
        return if (deviceEvent1.timeStamp > deviceEvent2.timeStamp) {
            -1
        } else if (deviceEvent1.timeStamp < deviceEvent2.timeStamp) {
            1
        } else {
            0
        }
    }
}
