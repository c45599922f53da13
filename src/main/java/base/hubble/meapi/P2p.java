/*
 * Static entry points for the NAT-type calls: each builds the matching request object from its
 * arguments and returns that request's response, passing its exceptions on unchanged.
 */
package base.hubble.meapi;

import base.hubble.meapi.p2p.GetNatTypeRequest;
import base.hubble.meapi.p2p.GetNatTypeResponse;
import base.hubble.meapi.p2p.UpdateNatTypeRequest;
import base.hubble.meapi.p2p.UpdateNatTypeResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class P2p {
    
    /**
     * Not final, so the base address can be reassigned at runtime.
     */
    public static String P2P_SERVER = "http://p2p.vendor.example";
    
    public static GetNatTypeResponse getNatType(String network_op_code) 
            throws SocketTimeoutException, MalformedURLException, IOException {
        return new GetNatTypeRequest(network_op_code).getResponse();
    }
    
    /**
     * The six strings go to UpdateNatTypeRequest in the same order.
     */
    public static UpdateNatTypeResponse updateNatType(String network_op_code, String network_op_name, 
            String nat_type, String user_name, String device_name, String app_version) 
            throws SocketTimeoutException, MalformedURLException, IOException {
        return new UpdateNatTypeRequest(network_op_code, network_op_name, nat_type, 
                user_name, device_name, app_version).getResponse();
    }
}
