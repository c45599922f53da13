/*
 * Each entry pairs a constant with the string resource that PlaybackMenuAdapter sets as its button
 * text.
 */
package ui

import com.inanny.camera.R

/**
 * The live view's action menu items, each with its label.
 */
enum class LiveMenuItem(val label: Int) {
    RECORD(R.string.menu_record),
    MELODY(R.string.menu_melody),
    TEMP(R.string.menu_temperature),
    PAN(R.string.menu_pan),
    MIC(R.string.menu_mic),
    HUMIDITY(R.string.menu_humidity),
    STOARGE(R.string.menu_storage),
    MUTE(R.string.menu_mute),
    PRESET(R.string.menu_preset),
    HD(R.string.menu_hd),
    ZOOM(R.string.menu_zoom),
    SETTINGS(R.string.menu_settings),
    CLB(R.string.menu_calibration)
}
