package base.hubble.meapi.device;

/**
 * Model for a camera's "device_location". CameraInfo only holds it; no key of it is mapped.
 */
public class DeviceLocation {
}
