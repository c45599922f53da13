/*
 * Asks the P2P server for the NAT type recorded for a network operator code, using a plain GET
 * with no body. The reply is parsed as a GetNatTypeResponse.
 */
package base.hubble.meapi.p2p;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.P2p;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class GetNatTypeRequest extends JsonRequest {

    private String NAT_TYPE_QUERY_URI = "/nat_type/%s";

    public GetNatTypeRequest(String network_op_code) {
        // The code goes into the path without URL encoding. For example, "45201" gives
        // "/nat_type/45201".
        String uri = String.format(NAT_TYPE_QUERY_URI, network_op_code);
        setUrl(P2p.P2P_SERVER + uri);
        setMethod("GET");
    }

    public GetNatTypeResponse getResponse() throws SocketTimeoutException, MalformedURLException, IOException {
        return (GetNatTypeResponse)getResponse(GetNatTypeResponse.class);
    }
}
