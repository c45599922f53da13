/*
 * Stand-in for com.nxcomm.jstun_android.RmcChannel, the remote-control channel of the native P2P
 * library (jstun_android), which carries camera commands over the P2P UDP socket (local, STUN or
 * relay). That library cannot be had here. This channel sends each command as a plain HTTP GET to
 * the address its P2pClient connected to (the camera stand-in) and returns the reply body.
 * The app never constructs it; it only reaches it through P2pClient.getRmcChannel().
 */
package com.nxcomm.jstun_android;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RmcChannel {
    private static final String TAG = "RmcChannel";
    private static final String COMMAND_PREFIX = "action=command&command=";
    private static final int TIMEOUT_MS = 3000;

    private final P2pClient mClient;
    // -1 until setRmcChannelType is called; the type is then derived from the client's P2P mode.
    private volatile int mType = -1;
    private volatile int mMode = 0;
    private volatile int mSockFd = -1;
    // "host[:port]" of the camera while the channel is up, null while it is down.
    private volatile String mAddress = null;
    private volatile boolean mViaServer = false;

    RmcChannel(P2pClient client) {
        mClient = client;
    }

    /**
     * Log text for a channel mode: 0 passive (JPEG preview), 3 active (full stream).
     */
    public static String getRmcChannelModeName(int mode) {
        switch (mode) {
            case 0:
                return "passive";
            case 3:
                return "active";
            default:
                return "unknown(" + mode + ")";
        }
    }

    /**
     * 0 local, 1 remote, 2 relay. Unless set explicitly, it follows the client's P2P mode
     * (0 -> 0, 2 -> 2, other -> 1); a remote or combine channel that connected through the relay
     * server counts as 2.
     */
    public int getRmcChannelType() {
        int type = mType;
        if (type >= 0) {
            return type;
        }
        int p2pMode = mClient.getP2pMode();
        if (p2pMode == 0) {
            return 0;
        }
        if (p2pMode == 2 || (mAddress != null && mViaServer)) {
            return 2;
        }
        return 1;
    }

    /**
     * The analytics "Connection Type" value.
     */
    public String getRmcConnectionTypeAnalytic() {
        switch (getRmcChannelType()) {
            case 0:
                return "Local";
            case 1:
                return "Remote";
            case 2:
                return "Relay";
            default:
                return "Unknown";
        }
    }

    /**
     * Only stored: this channel does not use the socket.
     */
    public void setSockFd(int sockFd) {
        mSockFd = sockFd;
    }

    /**
     * Blocking. cmd is "action=command&command=<c>[&...]" (the prefix is added if missing); it is
     * sent as GET http://<address>/?<cmd>. Returns the reply body trimmed, or null when the
     * channel is down, the camera does not answer or answers with a status other than 200.
     */
    public String sendCommand(String cmd) {
        String address = mAddress;
        if (address == null || cmd == null) {
            Log.d(TAG, "sendCommand: channel is down");
            return null;
        }
        return get(address, cmd);
    }

    void setType(int type) {
        mType = type;
    }

    void setMode(int mode) {
        mMode = mode;
    }

    void open(String address, boolean viaServer) {
        mViaServer = viaServer;
        mAddress = address;
    }

    void close() {
        mAddress = null;
        mViaServer = false;
    }

    static String get(String address, String cmd) {
        String query = cmd.startsWith(COMMAND_PREFIX) ? cmd : COMMAND_PREFIX + cmd;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://" + address + "/?" + query.replace(" ", "%20"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "sendCommand: HTTP " + conn.getResponseCode() + " from " + address);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                return new String(body.toByteArray(), "UTF-8").trim();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "sendCommand to " + address + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
