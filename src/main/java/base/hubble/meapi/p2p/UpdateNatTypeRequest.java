/*
 * Reports a NAT type to the P2P server by POSTing a JSON body with six fields. The fields are the
 * operator code and name, the NAT type, the user name, the device name and the app version. The
 * reply is read as an UpdateNatTypeResponse.
 */
package base.hubble.meapi.p2p;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.P2p;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class UpdateNatTypeRequest extends JsonRequest {

    private String UPDATE_NAT_TYPE_URI = "/nat_type/add";

    public UpdateNatTypeRequest(String network_op_code, String network_op_name, String nat_type, String user_name, String device_name, String app_version) {
        setUrl(P2p.P2P_SERVER + UPDATE_NAT_TYPE_URI);
        setMethod("POST");

        // The keys here are the field names the server receives. A HashMap gives no fixed key
        // order in the body.
        Map<String, String> json = new HashMap<String, String>();
        json.put("network_op_code", network_op_code);
        json.put("network_op_name", network_op_name);
        json.put("nat_type", nat_type);
        json.put("user_name", user_name);
        json.put("device_name", device_name);
        json.put("app_version", app_version);
        setJsonData(json);
    }

    public UpdateNatTypeResponse getResponse() throws SocketTimeoutException, MalformedURLException, IOException {
        return (UpdateNatTypeResponse)getResponse(UpdateNatTypeResponse.class);
    }

}
