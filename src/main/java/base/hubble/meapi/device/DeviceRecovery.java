package base.hubble.meapi.device;

/**
 * One entry of a camera's "device_recoveries". CameraInfo only holds them; no key is mapped.
 */
public class DeviceRecovery {
}
