/*
 * Maps a device profile to a fixed table of named device commands and finds single commands in it
 * by name. getCommands turns the profile's model id and firmware version into a key and checks it
 * against the shared table in the companion object. It falls back to the ("0", "default") key when
 * the profile is null or its key is absent. getCommand builds on getCommands and scans the
 * returned list for the first entry whose name equals the given string. The table is read-only and
 * needs no setup call before use.
 */
package com.jalbebex.devicecommunication

import base.hubble.database.DeviceProfile
import com.jalbebex.devicecommunication.impl.CommandType
import com.jalbebex.devicecommunication.impl.DeviceCommand

/**
 * Holds no state of its own. Every instance reads the same companion table, so all factories give
 * identical answers and creating one costs nothing beyond the object itself.
 */
class DeviceCommandFactory {

    /**
     * Returns the command list for the profile's (modelId, firmwareVersion) key, or the default
     * list otherwise. The profile's key is only used after containsKey confirms it. For example, a
     * profile with model id "0" and firmware "default" takes the second branch, while any other
     * pair lands in the else branch. Because the table as shown holds just the one default key,
     * every call returns that same list.
     */
    fun getCommands(profile: DeviceProfile?): List<DeviceCommand>? {
        // Profiles without an entry of their own fall back to the default command set
        val pair = when {
            // A null profile skips the lookup entirely, since modelId and firmwareVersion cannot
            // be read from it.
            profile == null ->  Pair("0","default")
            // Pair equality compares both components, so a match needs the model id and the
            // firmware version to equal a stored key exactly. A known model with a different
            // firmware string still falls through to the default set.
            commandMap.containsKey(Pair(profile.modelId, profile.firmwareVersion)) -> Pair(profile.modelId, profile.firmwareVersion)
            else -> Pair("0","default")
        }
        // The declared result is nullable, yet with the table shown the lookup always finds an
        // entry. The chosen key is either confirmed by containsKey or is the default key, which
        // the table holds.
        return commandMap[pair]
    }

    /**
     * Takes a non-null profile, so the null branch of getCommands is not reached from here. The
     * name is matched with == on strings, which is exact and case-sensitive, so "Get_model", or
     * "get_model" with a trailing space, yields null.
     */
    fun getCommand(profile: DeviceProfile, name: String): DeviceCommand? {
        // The list is fetched again on every call and scanned from its start, so each lookup walks
        // up to the full length of the list before giving up with null.
        val commands = getCommands(profile)
        // A name missing from the list, or a null or empty list, yields null. Several names occur
        // twice in the default list, and firstOrNull returns the earlier entry, so list order
        // decides which one is used.
        return if (commands == null || commands.size <= 0) null else commands.firstOrNull { it.name == name}
    }


    /**
     * commandMap lives here, so it is created once for the class and shared by all instances.
     * mapOf and listOf give read-only collections, so entries change only by editing this literal.
     * Each entry is tagged getter, setter or instruction. Some entries pair two different strings,
     * such as move_center with set_v_cruise&value=90 or get_temp_low_threshold with
     * get_temp_lo_threshold, so swapping the two constructor arguments changes behaviour. Entries
     * like set_motion_area&grid=1x1&zone=00 carry & and = pieces inside the string and match only
     * as whole text.
     */
    companion object {
        // Command sets keyed by (model id, firmware version)
        private val commandMap = mapOf (
            Pair("0", "default") to listOf(
                    DeviceCommand("get_firmware_version", "get_firmware_version", CommandType.getter),
                    DeviceCommand("get_cam_park", "get_cam_park", CommandType.getter),
                    DeviceCommand("set_cam_park", "set_cam_park", CommandType.setter),
                    DeviceCommand("get_park_timer", "get_park_timer", CommandType.getter),
                    DeviceCommand("set_park_timer", "set_park_timer", CommandType.setter),
                    DeviceCommand("get_time_zone", "get_time_zone", CommandType.getter),
                    DeviceCommand("set_time_zone", "set_time_zone", CommandType.setter),
                    DeviceCommand("get_adaptive_bitrate", "get_adaptive_bitrate", CommandType.getter),
                    DeviceCommand("set_adaptive_bitrate", "set_adaptive_bitrate", CommandType.setter),
                    DeviceCommand("get_video_bitrate", "get_video_bitrate", CommandType.getter),
                    DeviceCommand("set_video_bitrate", "set_video_bitrate", CommandType.setter),
                    DeviceCommand("set_server_auth", "set_server_auth", CommandType.setter),
                    DeviceCommand("set_motion_sensitivity", "set_motion_sensitivity", CommandType.setter),
                    DeviceCommand("get_motion_sensitivity", "get_motion_sensitivity", CommandType.getter),
                    DeviceCommand("get_resolution", "get_resolution", CommandType.getter),
                    DeviceCommand("set_resolution", "set_resolution", CommandType.setter),
                    DeviceCommand("setup_wireless_save", "setup_wireless_save", CommandType.setter),
                    DeviceCommand("value_temperature", "value_temperature", CommandType.getter),
                    DeviceCommand("get_udid", "get_udid", CommandType.getter),
                    DeviceCommand("start_sd_recording", "start_sd_recording", CommandType.instruction),
                    DeviceCommand("stop_sd_recording", "stop_sd_recording", CommandType.instruction),
                    DeviceCommand("get_mac_address", "get_mac_address", CommandType.getter),
                    DeviceCommand("get_soc_version", "get_soc_version", CommandType.getter),
                    DeviceCommand("get_temp_hi_enabled", "get_temp_hi_enable", CommandType.getter),
                    DeviceCommand("get_temp_lo_enabled", "get_temp_lo_enable", CommandType.getter),
                    DeviceCommand("set_temp_hi_enabled", "set_temp_hi_enable", CommandType.setter),
                    DeviceCommand("set_temp_lo_enabled", "set_temp_lo_enable", CommandType.setter),
                    DeviceCommand("get_temp_hi_threshold", "get_temp_hi_threshold", CommandType.getter),
                    DeviceCommand("set_temp_hi_threshold", "set_temp_hi_threshold", CommandType.setter),
                    DeviceCommand("get_temp_low_threshold", "get_temp_lo_threshold", CommandType.getter),
                    DeviceCommand("set_temp_low_threshold", "set_temp_lo_threshold", CommandType.setter),
                    DeviceCommand("get_version", "get_version", CommandType.getter),
                    DeviceCommand("get_model", "get_model", CommandType.getter),
                    DeviceCommand("set_master_key", "set_master_key", CommandType.setter),
                    DeviceCommand("restart_system", "restart_system", CommandType.instruction),
                    DeviceCommand("reset_factory", "reset_factory", CommandType.instruction),
                    DeviceCommand("get_brightness", "get_brightness", CommandType.getter),
                    DeviceCommand("set_brightness", "set_brightness", CommandType.setter),
                    DeviceCommand("set_contrast", "set_contrast", CommandType.setter),
                    DeviceCommand("get_contrast", "get_contrast", CommandType.getter),
                    DeviceCommand("set_brightness", "set_brightness", CommandType.setter),
                    DeviceCommand("device_setting", "device_setting", CommandType.instruction),
                    DeviceCommand("camera_parameter_setting", "camera_parameter_setting", CommandType.getter),
                    DeviceCommand("get_wifi_strength", "get_wifi_strength", CommandType.getter),
                    DeviceCommand("set_motion_area&grid=1x1&zone=00", "set_motion_area&grid=1x1&zone=00", CommandType.instruction),
                    DeviceCommand("set_motion_area&grid=1x1&zone=", "set_motion_area&grid=1x1&zone=", CommandType.instruction),
                    DeviceCommand("get_motion_area", "get_motion_area", CommandType.getter),
                    DeviceCommand("move_left", "move_left", CommandType.instruction),
                    DeviceCommand("move_right", "move_right", CommandType.instruction),
                    DeviceCommand("move_backward", "move_backward", CommandType.instruction),
                    DeviceCommand("move_forward", "move_forward", CommandType.instruction),
                    DeviceCommand("move_center", "set_v_cruise&value=90", CommandType.instruction),
                    DeviceCommand("move_centerH", "set_h_cruise&value=90", CommandType.instruction),
                    DeviceCommand("get_center", "get_v_cruise", CommandType.getter),
                    DeviceCommand("get_centerH", "get_h_cruise", CommandType.getter),
                    DeviceCommand("vox_get_threshold", "vox_get_threshold", CommandType.getter),
                    DeviceCommand("vox_set_threshold", "vox_set_threshold", CommandType.setter),
                    DeviceCommand("vox_enable", "vox_enable", CommandType.instruction),
                    DeviceCommand("vox_disable", "vox_disable", CommandType.instruction),
                    DeviceCommand("vox_get_status", "vox_get_status", CommandType.getter),
                    DeviceCommand("value_flipup", "value_flipup", CommandType.getter),
                    DeviceCommand("set_flipup", "set_flipup", CommandType.setter),
                    DeviceCommand("recording_active_duration", "recording_active_duration", CommandType.setter),
                    DeviceCommand("recording_cooloff_duration", "recording_cooloff_duration", CommandType.setter),
                    DeviceCommand("get_spk_volume", "get_spk_volume", CommandType.getter),
                    DeviceCommand("set_spk_volume", "set_spk_volume", CommandType.setter),
                    DeviceCommand("enable_telnet", "enable_telnet", CommandType.instruction),

                    DeviceCommand("get_recording_parameter", "get_recording_parameter", CommandType.getter),
                    DeviceCommand("set_recording_parameter", "set_recording_parameter", CommandType.setter),
                    DeviceCommand("set_static_ip", "set_static_ip", CommandType.setter),
                    DeviceCommand("mini_device_status", "mini_device_status", CommandType.getter),
                    DeviceCommand("get_flicker", "get_flicker", CommandType.getter),
                    DeviceCommand("set_flicker", "set_flicker", CommandType.setter),
                    DeviceCommand("get_image_snapshot", "get_image_snapshot", CommandType.getter),
                    DeviceCommand("get_image_snapshot", "get_image_snapshot", CommandType.getter),
                    DeviceCommand("set_led_func", "set_led_func", CommandType.setter),
                    DeviceCommand("get_led_func", "get_led_func", CommandType.getter),
                    DeviceCommand("set_ir_pwm", "set_ir_pwm", CommandType.setter),
                    DeviceCommand("get_ir_pwm", "get_ir_pwm", CommandType.getter),
                    DeviceCommand("set_recording_plan", "set_recording_plan", CommandType.setter),
                    DeviceCommand("get_recording_plan", "get_recording_plan", CommandType.getter),
                    DeviceCommand("set_night_vision", "set_night_vision", CommandType.setter),
                    DeviceCommand("get_night_vision", "get_night_vision", CommandType.getter),
                    DeviceCommand("lr_stop", "lr_stop", CommandType.instruction),
                    DeviceCommand("fb_stop", "fb_stop", CommandType.instruction),
                    DeviceCommand("set_ir_mode", "set_ir_mode", CommandType.setter),
                    DeviceCommand("get_ir_mode", "get_ir_mode", CommandType.getter),
                    DeviceCommand("move_v", "set_v_cruise", CommandType.setter),
                    DeviceCommand("move_h", "set_h_cruise", CommandType.setter),
                    DeviceCommand("motor_status", "get_motor_status", CommandType.getter),
                    DeviceCommand("set_preset", "set_preset_point", CommandType.setter),
                    DeviceCommand("get_preset", "get_preset_point", CommandType.getter),
                    DeviceCommand("move_preset", "move_preset_point", CommandType.setter),
                    DeviceCommand("get_preset_support", "get_preset_support", CommandType.getter),
                    DeviceCommand("camera_setting2", "camera_setting2", CommandType.getter),
                    DeviceCommand("overlay_date_set", "overlay_date_set", CommandType.setter),
                    DeviceCommand("overlay_date_get", "overlay_date_get", CommandType.getter),
                    DeviceCommand("start_ait_md", "start_ait_md", CommandType.getter),
                    DeviceCommand("start_vda&value=bsd", "start_vda&value=bsd", CommandType.getter),
                    DeviceCommand("start_vda&value=bsc", "start_vda&value=bsc", CommandType.getter),
                    DeviceCommand("get_humidity", "get_humidity", CommandType.getter),
                    DeviceCommand("get_soc_version", "get_soc_version", CommandType.getter),
                    DeviceCommand("get_battery_percent", "get_battery_percent", CommandType.getter),
                    DeviceCommand("get_md_type", "get_md_type", CommandType.getter),
                    DeviceCommand("set_playpause_motion_detection", "set_playpause_motion_detection", CommandType.setter)
            )
        )
    }
}
