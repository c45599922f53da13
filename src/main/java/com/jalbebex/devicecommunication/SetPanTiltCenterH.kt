/*
 * Empty class with no fields or members, so its instances carry no data.
 */
package com.jalbebex.devicecommunication

class SetPanTiltCenterH
