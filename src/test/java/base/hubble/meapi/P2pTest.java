/*
 * Checks the NAT-type calls of P2p: reading the stored type for a mobile operator code, uploading
 * a type for an operator that has none, and rejecting bad input. It also checks that a shortened
 * HTTP timeout applies only to the next request, even when that request fails. P2P_SERVER is a
 * mutable static, so the timeout test restores it in finally, keeping later calls pointed at the
 * usual server.
 */
package base.hubble.meapi;

import base.hubble.meapi.p2p.GetNatTypeResponseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.ServerSocket;

import standin.host.PhoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The NAT-type calls to the P2P server (the server stand-in, through setting string_P2pServerUrl). */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class P2pTest {

    @Test
    public void natTypeIsReadAndAnUnknownOperatorsIsUploaded() throws IOException {
        // "310260" has a stored type; "26201" starts with none, so the reply has a null type and
        // asks for an upload; after the upload both values flip.
        assertEquals("symmetric", P2p.getNatType("310260").getData().getNat_type());
        GetNatTypeResponseData unknown = P2p.getNatType("26201").getData();
        assertNull(unknown.getNat_type());
        assertTrue(unknown.isNeed_send_nat_info());
        assertEquals(200, P2p.updateNatType("26201", "Other Net", "full_cone", "demo", "phone", "1.0").getStatus());
        GetNatTypeResponseData stored = P2p.getNatType("26201").getData();
        assertEquals("full_cone", stored.getNat_type());
        assertFalse(stored.isNeed_send_nat_info());
        // A code that is not numeric gives 400, and an empty NAT type on upload gives 422.
        assertEquals(400, P2p.getNatType("not-a-code").getStatus());
        assertEquals(422, P2p.updateNatType("26201", "Other Net", "", "demo", "phone", "1.0").getStatus());
    }

    @Test
    public void aShortTimeoutCoversOnlyTheNextRequestEvenWhenItFails() throws IOException {
        String server = P2p.P2P_SERVER;
        int closedPort;
        // The socket is closed before use, so its port has no listener and the request fails to
        // connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        P2p.P2P_SERVER = "http://127.0.0.1:" + closedPort;
        // The 10000 ms timeout covers only the next request; after that request throws,
        // getHttpTimeout is back at 30000.
        PublicDefines.setHttpTimeout(10000);
        try {
            P2p.getNatType("310260");
            fail("a server that is down gives an IOException");
        } catch (IOException expected) {
            assertEquals(30000, PublicDefines.getHttpTimeout());
        } finally {
            P2p.P2P_SERVER = server;
        }
    }
}
