package base.hubble.meapi.device;

/**
 * Model for a camera's "device_accessibility". CameraInfo only holds it; no key of it is mapped.
 */
public class DeviceAccessibility {
}
