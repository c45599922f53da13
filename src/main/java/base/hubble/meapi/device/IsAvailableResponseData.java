/*
 * Carries a device's availability result in fields named like the reply's keys; getDeviceID
 * returns the registration_id value.
 */
package base.hubble.meapi.device;

public class IsAvailableResponseData {

    private String registration_id;
    private boolean is_available;
    private String details;

    public String getDeviceID() {
        return registration_id;
    }

    public String getDetails() {
        return details;
    }

    public boolean isAvailable() {
        return is_available;
    }

}
