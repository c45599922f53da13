package base.hubble.devices;

import java.io.Serializable;

/**
 * Element type of a device's "device_settings". No member of it is read, so no key is mapped.
 */
public class DeviceSetting implements Serializable {
}
