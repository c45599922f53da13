/*
 * Describes a request to an endpoint that takes a device id and an API key, and reads the reply as
 * an AddNewDeviceResponse. The constants hold the path template and the query fragments for the
 * location fields: a local IP, four local ports and four remote ports. The constructor takes
 * registration-style arguments and sets up nothing. As a result, the inherited request state stays
 * as JsonRequest leaves it.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class UpdateIpRequest extends JsonRequest {

    /**
     * The %d slot takes a numeric device id and the %s slot takes the API key, so a call to
     * String.format must pass them in that order.
     */
    private final static String UPDATE_IP_REQUEST_URI = "/v1/devices/%d/location.json?api_key=%s";

    private final static String UPDATE_IP_PARAM1 = "PUT";
    private final static String UPDATE_IP_PARAM2 = "&location[local_ip]=%s";
    private final static String UPDATE_IP_PARAM3 = "&location[local_port_1]=%s";
    private final static String UPDATE_IP_PARAM4 = "&location[local_port_2]=%s";
    private final static String UPDATE_IP_PARAM5 = "&location[local_port_3]=%s";
    private final static String UPDATE_IP_PARAM6 = "&location[local_port_4]=%s";
    private final static String UPDATE_IP_PARAM7 = "&location[remote_port_1]=%s";
    private final static String UPDATE_IP_PARAM8 = "&location[remote_port_2]=%s";
    private final static String UPDATE_IP_PARAM9 = "&location[remote_port_3]=%s";
    private final static String UPDATE_IP_PARAM10 = "&location[remote_port_4]=%s";

    public UpdateIpRequest(String apiKey, String name, String regID,
            String deviceType, String model, String mode,
            String fwVersion, String timeZone) {
    }

    /**
     * Hands the response class to the inherited getResponse and casts the result.
     */
    public AddNewDeviceResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (AddNewDeviceResponse)getResponse(AddNewDeviceResponse.class);
    }
}
