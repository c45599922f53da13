/*
 * Keeps one process-wide P2P streaming session to a camera, plus the settings-backed flags and
 * timestamps around it. init creates the singleton and loads the static settings, so it must run
 * before getInstance returns non-null or any settings method is used. createP2pSession records the
 * camera parameters and then, under the write lock, either reuses a client held by P2pService or
 * opens a new one. initP2pSession and the switch methods then send channel-mode commands on that
 * current client. destroyP2pSession closes it on a background thread unless it was reused.
 */
package com.jalbebex.p2p;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alveza.stun.StunClient;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.util.CommandUtils;
import com.nxcomm.syvalia.ui.CameraListArrayAdapter;
import com.nxcomm.jstun_android.P2pClient;
import com.nxcomm.jstun_android.RmcChannel;

import impl.hubble.P2pCommunicationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class P2pManager {
    private static final String TAG = "P2pManager";
    private Context mContext = null;

    private String mac = null;  // Wi-Fi MAC address of this device

    /**
     * Session types passed to createP2pSession: LOCAL builds a fresh client aimed at the camera
     * IP, RELAY sets relay mode on the reserved client, and REMOTE or COMBINE set remote mode.
     */
    public static final int   P2P_SESSION_TYPE_LOCAL    = 0;
    public static final int   P2P_SESSION_TYPE_REMOTE   = 1;
    public static final int   P2P_SESSION_TYPE_RELAY    = 2;
    public static final int   P2P_SESSION_TYPE_COMBINE  = 3;
    public static final int   P2P_MAX_TRY = 1;
    /**
     * Equals 43,200,000 ms; shouldTryP2pViaMobile compares the gap since the last stored try
     * against it.
     */
    public static final long  P2P_RETRY_TIMEOUT = 12 * 60 * 60 * 1000L; // in milliseconds, 12 hours
    /**
     * Equals 10,000 ms; isP2pWaitingTimeout compares the gap since the stored waiting start time
     * against it.
     */
    public static final long  MAX_P2P_WAITING_TIME = 10 * 1000; // in milliseconds, 10 seconds
    public static final int   P2P_KEY_FRAME_MIN = 3; // minimum key frame count

    /**
     * Matched by NetworkChangeReceiver, which forwards it to onCameraStatusChanged.
     */
    public static final String ACTION_CAMERA_LIST_CHANGED = "P2pManager_action_camera_list_changed";

    public static final int P2P_NAT_TYPE_SUPPORTED = 1;
    public static final int P2P_NAT_TYPE_UNSUPPORTED  = 0;
    public static final int P2P_NAT_TYPE_UNKNOWN = -1;

    /**
     * Templates for String.format, taking port, then IP, then stream name; the relay open variant
     * takes no arguments.
     */
    public static final String OPEN_P2P_LOCAL = "get_session_key&mode=local&port1=%d&ip=%s&streamname=%s";
    public static final String OPEN_P2P_REMOTE = "get_session_key&mode=remote&port1=%d&ip=%s&streamname=%s";
    public static final String OPEN_P2P_RELAY = "get_session_key&mode=relay";
    public static final String OPEN_P2P_COMBINE = "get_session_key&mode=combine&port1=%d&ip=%s&streamname=%s";
    public static final String CLOSE_P2P_CMD = "close_p2p_rtsp_stun&streamname=%s";
    /**
     * Placeholders run IP first and then port, the reverse of the session templates above.
     */
    public static final String CLOSE_P2P_RELAY_CMD = "https://relay.example/stream/end.json?app_ip=%s&app_port=%d";

    /**
     * Set once by init and never replaced; getInstance returns it as is.
     */
    private static P2pManager sP2pManager = null;
    /**
     * Static, reassigned on every init call; every settings-backed method needs init to have run
     * first.
     */
    private static SecureConfig settings = null;

    /**
     * These fields are overwritten by each createP2pSession and read by later calls.
     * initP2pSession logs the type, and switchToActiveMode sends via STUN using mRegistrationId.
     */
    private int mP2pSessionType = P2P_SESSION_TYPE_REMOTE;
    private String mCameraIp = null;
    private String mUserToken = null;
    private String mRegistrationId = null;
    /**
     * Together with mIsExistInP2pList, this decides whether createP2pSession reuses the P2pService
     * client and whether destroyP2pSession leaves it open.
     */
    private boolean mDoesSupportRelayP2p = false; // check if this p2p client supports relay p2p feature

    private boolean mIsExistInP2pList = false; // check if this p2p client exists in the selected p2p list
    /**
     * The current session client. createP2pSession replaces it under the write lock, while
     * getCurrP2pClients, initP2pSession and switchToPassiveModeAsync read it under the read lock.
     */
    private P2pClient mCurrP2pClients = null;

    /**
     * Keyed by registration id; the accessors ignore null or empty ids.
     */
    private Map<String, Bitmap> mPreviewBitmaps = new HashMap<String, Bitmap>();

    private boolean shouldUseP2pRelay = false;

    private CameraListArrayAdapter adapter;

    /**
     * The MAC is read here and read again at the start of each createP2pSession.
     */
    private P2pManager(Context context) {
        mContext = context;
        mac = P2pUtils.getWifiMacAddressFromHardware();
    }

    /**
     * A later call with another context keeps the first instance, but still re-runs
     * P2pCommunicationManager.init and reloads settings.
     */
    public static void init(Context context) {
        if (sP2pManager == null) {
            sP2pManager = new P2pManager(context);
        }
        P2pCommunicationManager.init();
        settings = HubbleApplication.AppConfig;
    }

    /**
     * Returns null until init has run.
     */
    public static synchronized P2pManager getInstance() {
        return sP2pManager;
    }

    public void setAdapter(CameraListArrayAdapter adapter) {
        this.adapter = adapter;
    }

    public CameraListArrayAdapter getAdapter() {
        return this.adapter;
    }


    /**
     * The literal "inanny" equals the third candidate ignoring case, so this always returns true.
     */
    public static boolean hasP2pFeature() {
        boolean hasP2p = false;

        if("inanny".equalsIgnoreCase("hubble") ||
                "inanny".equalsIgnoreCase("hubblenew") ||
                "inanny".equalsIgnoreCase("inanny") ||
                "inanny".equalsIgnoreCase("vtech")) {
            hasP2p = true;
        }

        return hasP2p;
    }

    /**
     * An absent key defaults to true.
     */
    public boolean isP2pStreamingEnabled() {
        return settings.getBoolean("boolean_is_remote_p2p_enabled", true);
    }

    public boolean isRemoteP2pStreamingEnabled() {
        return isP2pStreamingEnabled();
    }

    public boolean isRelayP2pStreamingEnabled() {
        boolean isEnabled = false;
        // As in hasP2pFeature, the literal matches "inanny", so this and isCombineModeEnabled
        // always return true.
        if ("inanny".equalsIgnoreCase("hubble") || "inanny".equalsIgnoreCase("hubblenew")
                || "inanny".equalsIgnoreCase("inanny") || "inanny".equalsIgnoreCase("vtech")) {
            isEnabled = true;
        }
        return isEnabled;
    }

    public boolean isCombineModeEnabled() {
        boolean isEnabled = false;
        if ("inanny".equalsIgnoreCase("hubble") || "inanny".equalsIgnoreCase("hubblenew")
                || "inanny".equalsIgnoreCase("inanny") || "inanny".equalsIgnoreCase("vtech")) {
            isEnabled = true;
        }
        return isEnabled;
    }

    public boolean isForceRelayP2pEnabled() {
    	return false;
    }
    
    /**
     * Returns true only when a usable session exists. On the reuse path that means the P2pService
     * client is non-null and valid. Otherwise the client must both open and initialise its RMC
     * client. The parameters are stored before the lock is taken.
     */
    public boolean createP2pSession(int p2pSessionType,
            String cameraIp,
            String userToken,
            String registrationId,
            boolean doesSupportRelayP2p) {
        boolean isSuccess = false;
        mac = P2pUtils.getWifiMacAddressFromHardware();
        mP2pSessionType = p2pSessionType;
        mCameraIp = cameraIp;
        mUserToken = userToken;
        mRegistrationId = registrationId;
        // Membership in the selected list, together with relay support, selects the reuse path
        // below.
        mIsExistInP2pList = SelectedP2pClients.doesClientExist(registrationId);
        mDoesSupportRelayP2p = doesSupportRelayP2p;

        // update p2p client
        mWl.lock();
        try {
            Log.d(TAG, "Create p2p session, mDoesSupportRelayP2p? " + mDoesSupportRelayP2p
                    + ", mIsExistInP2pList? " + mIsExistInP2pList);
            if (mDoesSupportRelayP2p && mIsExistInP2pList) {
                // Reused as already connected by P2pService; no open or RMC init is done here.
                mCurrP2pClients = P2pService.getP2pClient(mRegistrationId);
                if (mCurrP2pClients == null) {
                    Log.d(TAG, "Create p2p session: mCurrP2pClients from p2p service is null");
                }
                isSuccess = mCurrP2pClients == null? false : mCurrP2pClients.isValid();
                Log.i(TAG, "Create p2p session, isSuccess? " + isSuccess);
            }
            else {
                Log.d(TAG, "Create p2p session, session_type? " + getP2pSessionTypeName(mP2pSessionType));
            
                if (mP2pSessionType == P2P_SESSION_TYPE_LOCAL) {
                    mCurrP2pClients = P2pUtils.initP2pClient(P2P_SESSION_TYPE_LOCAL);
                    mCurrP2pClients.setRegistrationId(mRegistrationId);
                    mCurrP2pClients.setDestIp(mCameraIp);
                }
                else {
                    // get reserved sock Fd
                    mCurrP2pClients = P2pService.getReservedP2pClients();
                    if (mCurrP2pClients != null) {
                        mCurrP2pClients.setRegistrationId(mRegistrationId);
                        // The RMC channel shares the reserved client's socket, so commands go over
                        // the same path as the stream.
                        mCurrP2pClients.getRmcChannel().setSockFd(mCurrP2pClients.getSockFd());

                        // set p2p mode: 2 = relay, 1 = remote
                        if (mP2pSessionType == P2P_SESSION_TYPE_RELAY) {
                            mCurrP2pClients.setP2pMode(StunClient.P2P_MODE_RELAY);
                        } else {
                            mCurrP2pClients.setP2pMode(StunClient.P2P_MODE_REMOTE);
                        }
                    }
                }

                isSuccess = P2pUtils.openP2pSession(mCurrP2pClients);
                Log.d(TAG, "Create p2p session, isSuccess? " + isSuccess);
            
                if (isSuccess) {
                    // Runs only after a successful open; a failed RMC init turns the whole result
                    // false.
                    isSuccess = mCurrP2pClients.initRmcClient();
                    Log.d(TAG, "Init p2p session, isSuccess? " + isSuccess);
                }
            }
        }
        finally {
            mWl.unlock();
        }

        return isSuccess;
    }
    
    /**
     * Looks the client up in P2pService by id rather than using the current session client.
     */
    public boolean isP2pClientConnected(String registrationId) {
        boolean isP2pClientConnected = false;
        P2pClient p2pClient = P2pService.getP2pClient(registrationId);
        if ((p2pClient != null) && (p2pClient.isValid())) {
            isP2pClientConnected = true;
        }
        return isP2pClientConnected;
    }
    
    /**
     * False when P2pService holds no client for the id.
     */
    public boolean isPreviewSucceeded(String registrationId) {
    	boolean isPreviewConnected = false;
    	P2pClient p2pClient = P2pService.getP2pClient(registrationId);
    	if (p2pClient != null) {
    		isPreviewConnected = p2pClient.isPreviewSuccess();
    	}
    	return isPreviewConnected;
    }

    /**
     * Does nothing when P2pService holds no client for the id.
     */
    public void setJpegOutput(String registrationId, ImageView imageView) {
    	P2pClient p2pClient = P2pService.getP2pClient(registrationId);
        if (p2pClient != null) {
            p2pClient.setJpegOut(imageView);
        }
    }

    /**
     * Maps the RMC channel type to a short label; for example, type 2 gives "PS". The result is
     * empty when there is no current client or the type is unknown.
     */
    public String getCurrConnectionMode() {
        String channelModeStr = "";
        if (mCurrP2pClients != null) {
            switch (mCurrP2pClients.getRmcChannel().getRmcChannelType()) {
                case 0:
                    channelModeStr = "PL"; // local
                    break;

                case 1:
                    channelModeStr = "PR"; // remote
                    break;

                case 2:
                    channelModeStr = "PS"; // relay
                    break;

                default:
                    channelModeStr = "";
                    break;
            }
        }
        return channelModeStr;
    }
    
    /**
     * Checks the client's P2P mode set at creation, not the RMC channel type used by
     * getCurrConnectionMode.
     */
    public boolean isP2pLocalStreaming() {
        boolean isInLocal = false;
        // p2p mode 0 = local
        if ((mCurrP2pClients != null) && (mCurrP2pClients.getP2pMode() == StunClient.P2P_MODE_LOCAL)) {
            isInLocal = true;
        }
        return isInLocal;
    }
    
    /**
     * Reading under the read lock waits for any createP2pSession in progress to finish its
     * replacement.
     */
    public P2pClient getCurrP2pClients() {
        P2pClient currP2pClients = null;
        mRl.lock();
        try {
            currP2pClients = mCurrP2pClients;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mRl.unlock();
        }
        return currP2pClients;
    }

    /**
     * Runs in the background under the write lock. The client and its flags are taken when this is
     * called, so a session created before the background work runs is not the one destroyed.
     * mCurrP2pClients is not cleared here, so later callers still get the destroyed client.
     */
    public void destroyP2pSession() {
        final P2pClient p2pClient = mCurrP2pClients;
        final boolean doesSupportRelayP2p = mDoesSupportRelayP2p;
        final boolean isExistInP2pList = mIsExistInP2pList;
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                mWl.lock();
                try {
                    // we should not destroy the p2p session for selected p2p client
                    if (p2pClient != null) {
                        // A client reused from P2pService, being relay-capable and in the selected
                        // list, is left open; any other client is closed and destroyed.
                        if ((!doesSupportRelayP2p) || (!isExistInP2pList)) {
                            P2pUtils.closeP2pSession(p2pClient);
                            p2pClient.destroy();
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    mWl.unlock();
                }
            }
        });
    }

    /**
     * False when there is no current client. A relay-capable client must confirm the switch to
     * active mode. Any other client succeeds without a command. The read lock is held across the
     * send, so the client cannot be replaced meanwhile.
     */
    public boolean initP2pSession(boolean shouldSendViaStun) {
        Log.d(TAG, "Init p2p session, type: " + getP2pSessionTypeName(mP2pSessionType)
                + ", supportP2pRelay? " + mDoesSupportRelayP2p
                + ", shouldSendViaStun? " + shouldSendViaStun);
        boolean isSuccess = false;
        mRl.lock();
        try {
            if (mCurrP2pClients != null) {
                if (mDoesSupportRelayP2p) {
                    isSuccess = switchToActiveMode(shouldSendViaStun);
                }
                else {
                    isSuccess = true; // doesn't need to send switch mode command
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mRl.unlock();
        }
        return isSuccess;
    }

    /**
     * Passing true removes the key, so getLastP2pTry returns -1 and shouldTryP2pViaMobile returns
     * true.
     */
    public void updateLastP2pTry(boolean shouldClearValue) {
        if (shouldClearValue) {
            settings.remove("long_last_p2p_try");
        }
        else {
            settings.putLong("long_last_p2p_try", System.currentTimeMillis());
        }
    }

    public long getLastP2pTry() {
        return settings.getLong("long_last_p2p_try", -1);
    }

    public boolean shouldTryP2pViaMobile() {
        boolean shouldTry = false;
        long lastP2pTry = getLastP2pTry();
        long currentTime = System.currentTimeMillis();
        // Strictly greater: a try 13 hours ago (46,800,000 ms) allows a retry, while exactly 12
        // hours does not.
        if ((lastP2pTry == -1) || ((currentTime - lastP2pTry) > P2P_RETRY_TIMEOUT)) {
            shouldTry = true;
        }
        return shouldTry;
    }

    public void updateP2pWaitingStartTime() {
        settings.putLong("long_p2p_waiting_start_time", System.currentTimeMillis());
    }

    public boolean isP2pWaitingTimeout() {
        boolean isTimeout = false;
        long curTime = System.currentTimeMillis();
        long startTime = settings.getLong("long_p2p_waiting_start_time", -1);
        // False when no start time was ever stored. A start 10,001 ms ago times out; one 10,000 ms
        // ago does not.
        if ((startTime != -1) && ((curTime - startTime) > MAX_P2P_WAITING_TIME)) {
            isTimeout = true;
        }
        return isTimeout;
    }

    public boolean isP2pPlayByTimestampEnabled() {
        return settings.getBoolean("debug_enabled_p2p_play_by_timestamp", false);
    }

    public boolean isP2pFrameFilteringEnabled() {
        return settings.getBoolean("debug_enabled_p2p_corrupted_frame_filtering", true);
    }

    public boolean isRtmpStreamingEnabled() {
        // Never equal, so the else branch always runs, defaulting to true.
        if ("inanny".equalsIgnoreCase("vtech")) {
            return settings.getBoolean("debug_enabled_rtmp_streaming", false);
        }
        else {
            return settings.getBoolean("debug_enabled_rtmp_streaming", true);
        }
    }

    /**
     * Sends the passive-mode command on a new thread. Unlike switchToPassiveMode, the reply is
     * only logged, not checked. The read lock is held during the command, as in initP2pSession, so
     * the client cannot be replaced or destroyed mid-send.
     */
    public void switchToPassiveModeAsync() {
        Runnable runn = new Runnable() {
            @Override
            public void run() {
                mRl.lock();
                try {
                    if (mCurrP2pClients != null) {
                        mCurrP2pClients.setRmcChannelMode(0);
                        String cmd = P2pUtils.buildP2pChannelModeSetCmd(0,
                                mCurrP2pClients);
                        Log.i(TAG, "Switching to passive mode: "
                                + RmcChannel.getRmcChannelModeName(0)
                                + ", cmd: " + cmd);
                        String res = "";
                        if (mCurrP2pClients.getP2pMode() == StunClient.P2P_MODE_LOCAL) {
                            res = CommandUtils.sendLocalCommand(mCurrP2pClients.getDestIp(), "80", cmd);
                        }
                        else {
                            res = mCurrP2pClients.getRmcChannel().sendCommand("action=command&command=" + cmd);
                        }
                        Log.i(TAG, "Switching to passive mode DONE, res: " + res);
                    } else {
                        Log.i(TAG, "Switching to passive mode failed, p2p client is null");
                    }
                }
                finally {
                    mRl.unlock();
                }
            }
        };
        // A new thread is started on every call and is not joined; callers never see the reply.
        Thread worker = new Thread(runn);
        worker.start();
    }

    /**
     * Runs on the caller's thread without taking the lock. A local-mode client sends over HTTP to
     * port 80 at its destination IP; any other client sends through its RMC channel.
     */
    public boolean switchToPassiveMode() {
        boolean isSuccess = false;
        if (mCurrP2pClients != null) {
            mCurrP2pClients.setRmcChannelMode(0);
            String cmd = P2pUtils.buildP2pChannelModeSetCmd(0,
                    mCurrP2pClients);
            Log.i(TAG, "Switching to passive mode: "
                    + RmcChannel.getRmcChannelModeName(0)
                    + ", cmd: " + cmd);
            String res = "";
            if (mCurrP2pClients.getP2pMode() == StunClient.P2P_MODE_LOCAL) {
                res = CommandUtils.sendLocalCommand(mCurrP2pClients.getDestIp(), "80", cmd);
            }
            else {
                res = mCurrP2pClients.getRmcChannel().sendCommand("action=command&command=" + cmd);
            }
            Log.i(TAG, "Switching to passive mode DONE, res: " + res);
            if (!TextUtils.isEmpty(res) && res.startsWith("p2p_ses_mode_set")) {
                // Skips the prefix plus two more characters. For example, "p2p_ses_mode_set: 0" is
                // 16 + 2 = 18 characters in, leaving "0", which means success.
                String setModeRes = res.substring("p2p_ses_mode_set".length() + 2);
                if (!TextUtils.isEmpty(setModeRes) && setModeRes.equalsIgnoreCase("0")) {
                    isSuccess = true;
                }
            }
        } else {
            Log.i(TAG, "Switching to passive mode failed, p2p client is null");
        }
        return isSuccess;
    }

    /**
     * Sends through the RMC channel rather than via STUN.
     */
    public boolean switchToActiveMode() {
        return switchToActiveMode(false);
    }

    /**
     * Mode 3 is requested, and the preview flag is reset so isPreviewSucceeded reports false until
     * it is set again. shouldSendViaStun routes through CommandUtils.sendRemoteCommand, keyed by
     * the last registration id, and is ignored for a local-mode client. The reply is parsed the
     * same way as in switchToPassiveMode.
     */
    public boolean switchToActiveMode(boolean shouldSendViaStun) {
        boolean isSuccess = false;
        if (mCurrP2pClients != null) {
            mCurrP2pClients.setRmcChannelMode(3);
            mCurrP2pClients.setPreviewSuccess(false); // reset preview status
            String cmd = P2pUtils.buildP2pChannelModeSetCmd(3,
                    mCurrP2pClients);
            Log.i(TAG, "Switching to active mode: "
                    + RmcChannel.getRmcChannelModeName(3)
                    + ", cmd: " + cmd);
            String res = "";
            if (mCurrP2pClients.getP2pMode() == StunClient.P2P_MODE_LOCAL) {
                res = CommandUtils.sendLocalCommand(mCurrP2pClients.getDestIp(), "80", cmd);
            }
            else {
                if (shouldSendViaStun) {
                    res = CommandUtils.sendRemoteCommand(mRegistrationId, "action=command&command=" + cmd);
                }
                else {
                    res = mCurrP2pClients.getRmcChannel().sendCommand("action=command&command=" + cmd);
                }
            }
            Log.i(TAG, "Switching to active mode DONE, res: " + res);
            if (!TextUtils.isEmpty(res) && res.startsWith("p2p_ses_mode_set")) {
                String setModeRes = res.substring("p2p_ses_mode_set".length() + 2);
                if (!TextUtils.isEmpty(setModeRes) && setModeRes.equalsIgnoreCase("0")) {
                    isSuccess = true;
                }
            }
        } else {
            Log.i(TAG, "Switching to active mode failed, p2p client is null");
        }
        return isSuccess;
    }

    public void clearPreviewBitmaps() {
        mPreviewBitmaps.clear();
    }

    public Bitmap getPreviewBitmap(String registrationId) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(registrationId)) {
            bitmap = mPreviewBitmaps.get(registrationId);
        }
        return bitmap;
    }

    public void updatePreviewBitmap(String registrationId, Bitmap bitmap) {
        if (!TextUtils.isEmpty(registrationId)) {
            mPreviewBitmaps.put(registrationId, bitmap);
        }
    }

    /**
     * Used only for log text; unknown values give "unknown".
     */
    public static String getP2pSessionTypeName(int viewMode) {
        String result = "unknown";
        switch (viewMode) {
        case P2P_SESSION_TYPE_LOCAL:
            result = "p2p local";
            break;
        case P2P_SESSION_TYPE_REMOTE:
            result = "p2p remote";
            break;
        case P2P_SESSION_TYPE_RELAY:
            result = "p2p relay";
            break;
        case P2P_SESSION_TYPE_COMBINE:
            result = "p2p combine";
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * Instance field initializers run before the constructor body, so the locks exist even though
     * they are declared last.
     */
    private ReentrantReadWriteLock mRwl = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock mRl = mRwl.readLock();
    private ReentrantReadWriteLock.WriteLock mWl = mRwl.writeLock();
}
