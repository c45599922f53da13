/*
 * Stand-in for com.nxcomm.jstun_android.P2pClient of the native P2P library (jstun_android), which
 * opens a UDP/STUN/relay session to a camera and keeps its RMC command channel. That library cannot
 * be had here. This client keeps the same state, fills the project's StunClient through its Java
 * setters only (no native call), and "connects" its RmcChannel by sending a harmless probe command
 * to the camera (stand-in) over HTTP. Only the members the app calls are public, and
 * getMobileNatType(), which tests read.
 */
package com.nxcomm.jstun_android;

import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.alveza.stun.StunClient;

import java.lang.ref.WeakReference;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicInteger;

public class P2pClient {
    private static final String TAG = "P2pClient";
    private static final String LOOPBACK_IP = "127.0.0.1";
    private static final String PROBE_COMMAND = "action=command&command=get_mac_address";
    // Message sent to the handler when the RMC channel connects; obj is the registration id.
    private static final int MSG_RMC_CONNECTED = 1;
    // Attempts without a success before shouldTryP2p() turns false.
    private static final int MAX_P2P_TRIES = 3;
    // Stand-in socket handles: no real descriptor is kept open.
    private static final AtomicInteger sNextSockFd = new AtomicInteger(100);

    private final Handler mHandler;
    // Running from initStunClient() until destroy() (while it holds a socket), as the native
    // client's session is.
    private final StunClient mStunClient = new StunClient() {
        @Override
        public boolean isRunning() {
            return mSockFd != -1;
        }
    };
    private final RmcChannel mRmcChannel = new RmcChannel(this);

    private volatile String mRegistrationId = null;
    private volatile String mCameraLocalIp = null;
    private volatile int mDeviceStatus = 1;  // 1 online, 0 offline
    private volatile int mP2pMode = StunClient.P2P_MODE_REMOTE;  // 0 local, 1 remote/combine, 2 relay
    private volatile int mP2pVer = 1;
    private volatile int mMobileNatType = -1;
    private volatile int mP2pTries = 0;
    private volatile boolean mAttemptCounted = false;
    private volatile boolean mShouldStop = false;

    private volatile String mDestIp = null;
    private volatile int mDestPort = -1;
    private volatile String mServerIp = null;
    private volatile int mServerPort = -1;
    private volatile String mEncKey = null;
    private volatile String mRandomNumber = null;
    private volatile int mUpnp = 0;

    private volatile int mSockFd = -1;
    private volatile boolean mValid = false;
    private volatile boolean mPreviewSuccess = false;
    private volatile WeakReference<ImageView> mJpegOut = null;

    /**
     * handler may be null; otherwise it gets what=1, obj=registration id when the channel connects.
     */
    public P2pClient(Handler handler) {
        mHandler = handler;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public void setRegistrationId(String registrationId) {
        mRegistrationId = registrationId;
    }

    public String getCameraLocalIp() {
        return mCameraLocalIp;
    }

    public void setCameraLocalIp(String cameraLocalIp) {
        mCameraLocalIp = cameraLocalIp;
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        mDeviceStatus = deviceStatus;
    }

    public int getP2pMode() {
        return mP2pMode;
    }

    public void setP2pMode(int p2pMode) {
        mP2pMode = p2pMode;
        mStunClient.setP2pMode(p2pMode);
    }

    public void setP2pVer(int p2pVer) {
        mP2pVer = p2pVer;
    }

    public void setMobileNatType(int mobileNatType) {
        mMobileNatType = mobileNatType;
    }

    public int getMobileNatType() {
        return mMobileNatType;
    }

    public void setP2pTries(int p2pTries) {
        mP2pTries = p2pTries;
    }

    public void setShouldStop(boolean shouldStop) {
        mShouldStop = shouldStop;
    }

    public boolean isShouldStop() {
        return mShouldStop;
    }

    /**
     * False when the device is offline, the client was told to stop, or MAX_P2P_TRIES attempts
     * in a row did not connect. An attempt is counted once, by initStunClient() or, when that was
     * not called first, by initRmcClient(); a connection resets the count.
     */
    public boolean shouldTryP2p() {
        return mDeviceStatus == 1 && !mShouldStop && mP2pTries < MAX_P2P_TRIES;
    }

    public String getDestIp() {
        return mDestIp;
    }

    public void setDestIp(String destIp) {
        mDestIp = destIp;
    }

    public int getDestPort() {
        return mDestPort;
    }

    public void setDestPort(int destPort) {
        mDestPort = destPort;
    }

    public String getServerIp() {
        return mServerIp;
    }

    public void setServerIp(String serverIp) {
        mServerIp = serverIp;
    }

    public int getServerPort() {
        return mServerPort;
    }

    public void setServerPort(int serverPort) {
        mServerPort = serverPort;
    }

    public void setEncKey(String encKey) {
        mEncKey = encKey;
    }

    public String getRandomNumber() {
        return mRandomNumber;
    }

    public void setRandomNumber(String randomNumber) {
        mRandomNumber = randomNumber;
    }

    public void setUpnp(int upnp) {
        mUpnp = upnp;
    }

    /**
     * Fills the STUN client without network I/O beyond binding a local UDP port (it runs on the
     * main thread): the port is taken by binding and closing a DatagramSocket on the loopback
     * address, and with no NAT in between the public address is 127.0.0.1 and the same port.
     * Counts one connection attempt.
     */
    public void initStunClient() {
        mP2pTries = mP2pTries + 1;
        mAttemptCounted = true;

        int port = -1;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            port = socket.getLocalPort();
        } catch (SocketException e) {
            Log.w(TAG, "initStunClient: no local UDP port: " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        int sockFd = sNextSockFd.getAndIncrement();
        mStunClient.setP2pMode(mP2pMode);
        mStunClient.setLocal_ip(LOOPBACK_IP);
        mStunClient.setLocal_port(port);
        mStunClient.setPublic_ip(LOOPBACK_IP);
        mStunClient.setPublic_port(port);
        mStunClient.set_sock(sockFd);
        mSockFd = sockFd;
        mRmcChannel.setSockFd(sockFd);
        Log.d(TAG, "initStunClient: " + mRegistrationId + " port " + port + ", tries " + mP2pTries);
    }

    /**
     * Never null. Only its Java accessors are used here, and isRunning().
     */
    public StunClient getStunClient() {
        return mStunClient;
    }

    public int getSockFd() {
        return mSockFd;
    }

    /**
     * Never null.
     */
    public RmcChannel getRmcChannel() {
        return mRmcChannel;
    }

    public void setRmcChannelType(int type) {
        mRmcChannel.setType(type);
    }

    public void setRmcChannelMode(int mode) {
        mRmcChannel.setMode(mode);
    }

    /**
     * Connects the RMC channel to destIp:destPort, or to serverIp:serverPort in relay mode (and
     * when no camera address is known). The camera counts as reached when it answers the probe
     * command. On success the client is valid, its try count is reset and what=1 is posted.
     */
    public boolean initRmcClient() {
        if (!mAttemptCounted) {
            mP2pTries = mP2pTries + 1;
        }
        mAttemptCounted = false;

        String address = null;
        boolean viaServer = false;
        if (mP2pMode != 2 && !isEmpty(mDestIp)) {
            address = join(mDestIp, mDestPort);
        } else if (!isEmpty(mServerIp)) {
            address = join(mServerIp, mServerPort);
            viaServer = true;
        }
        if (address == null) {
            Log.d(TAG, "initRmcClient: " + mRegistrationId + " has no camera or server address");
            return false;
        }

        String reply = RmcChannel.get(address, PROBE_COMMAND);
        if (isEmpty(reply)) {
            Log.d(TAG, "initRmcClient: " + mRegistrationId + " no answer from " + address);
            return false;
        }

        mRmcChannel.open(address, viaServer);
        mValid = true;
        mP2pTries = 0;
        Log.d(TAG, "initRmcClient: " + mRegistrationId + " connected to " + address);

        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RMC_CONNECTED, mRegistrationId));
        }
        return true;
    }

    /**
     * True after a successful initRmcClient() until destroy().
     */
    public boolean isValid() {
        return mValid;
    }

    /**
     * Takes the channel down and frees the socket handle. The client stays reusable (its state
     * and addresses are kept) and nothing is posted to the handler.
     */
    public void destroy() {
        mValid = false;
        mPreviewSuccess = false;
        mRmcChannel.close();
        mStunClient.set_sock(-1);
        mSockFd = -1;
    }

    /**
     * Only kept: no preview frames arrive in this stand-in.
     */
    public void setJpegOut(ImageView imageView) {
        mJpegOut = imageView == null ? null : new WeakReference<ImageView>(imageView);
    }

    public boolean isPreviewSuccess() {
        return mPreviewSuccess;
    }

    public void setPreviewSuccess(boolean previewSuccess) {
        mPreviewSuccess = previewSuccess;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * "host:port", or host alone when it already names a port or the port is unset (port 80).
     */
    private static String join(String host, int port) {
        if (host.indexOf(':') >= 0 || port <= 0) {
            return host;
        }
        return host + ":" + port;
    }
}
