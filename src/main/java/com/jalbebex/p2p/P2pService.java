/*
 * Keeps one P2pClient per selected camera in a static list guarded by a read/write lock, plus a
 * single spare client in combine mode under its own lock, so other code reaches sessions through
 * static methods instead of binding. On creation and on camera changes, syncChannels compares the
 * account's devices with the list, removes clients that no longer match, builds new ones and
 * queues initP2pClient in background for new or changed devices. initP2pClient closes and destroys
 * the old session, picks local, combine or relay mode, opens a session and starts the channel; on
 * failure it posts message 0 to the shared handler, which five seconds later calls initP2pClient
 * again. Losing the network tears sessions down but keeps the clients, and a completed network
 * change, accepted at most once per three seconds, tears them down and reopens them along with the
 * spare client.
 */
package com.jalbebex.p2p;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alveza.stun.StunClient;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.registration.AnalyticsController;
import com.obbefen.ConnectToNetworkActivity;
import com.nxcomm.jstun_android.P2pClient;

import impl.hubble.CameraAvailabilityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class acts as a service and handles P2P connections
 * for all the cameras over the account and maintains a list of all P2P connections
 * so that they can be reused without re-initializing them all the time.
 */
public class P2pService extends Service
        implements android.os.Handler.Callback, IP2pHandler {

    // Broadcast p2p service status
    public static final String ACTION_P2P_CHANNEL_STATUS_CHANGED =
            "com_jalbebex_p2p_P2pService_action_p2p_channel_status_changed";

    /**
     * Extra holding, as a String, the registration id of the camera whose channel status changed.
     */
    public static final String EXTRA_P2P_CHANNEL_REG_ID = "com_jalbebex_p2p_P2pService_extra_p2p_channel_reg_id";

    /**
     * Boolean extra; handleMessage only ever puts true, when a channel reports connected.
     */
    public static final String EXTRA_P2P_CHANNEL_STATUS = "com_jalbebex_p2p_P2pService_extra_p2p_channel_status";

    private static final String TAG = "P2pService";

    /**
     * Static so the list outlives each service instance; read it under mRl and change it under
     * mWl. Lookups match registration ids ignoring case.
     */
    private static List<P2pClient> mP2pClients = new ArrayList<>();

    /**
     * This is  event handler shared among other
     * modules so that the above modules can send
     * appropriate message to this service as needed
     */
    private static Handler sHandler;

    /**
     * Single spare client kept ready in combine mode, rebuilt by initReservedClients and handed
     * out once by getReservedP2pClients; guarded by mReservedLock, not by mRwl.
     */
    private static P2pClient mReservedClient = null;

    /**
     * Stores the flag whether the p2p channels
     * are being initialized or not
     */
    private static boolean isReservedClientsInitializing = false;

    /**
     * Define locks for synchronizing the threads
     */
    private static final ReentrantReadWriteLock mRwl = new ReentrantReadWriteLock();
    /**
     * The read lock lets many getP2pClient lookups run at once, and it is reentrant from a thread
     * holding mWl, which syncChannels relies on when it calls getP2pClient inside its write lock.
     */
    private static final ReentrantReadWriteLock.ReadLock mRl = mRwl.readLock();
    /**
     * Taken for every structural change or teardown of mP2pClients; also reentrant, so
     * addP2pClient can run inside syncChannels.
     */
    private static final ReentrantReadWriteLock.WriteLock mWl = mRwl.writeLock();
    /**
     * Separate lock, so handing out or rebuilding the spare client never waits on the client list.
     */
    private static final ReentrantReadWriteLock mReservedLock = new ReentrantReadWriteLock();

    /**
     * Window in milliseconds: a network-change callback no more than 3000 ms after the last
     * accepted one is treated as a duplicate.
     */
    private static final long MIN_NW_STATUS_CHANGED_TIME = 3 * 1000;
    /**
     * -1 means no callback seen yet; as an instance field it restarts with each service instance,
     * whose first network-change callback only stores its time.
     */
    private long last_nw_status_changed = -1;

    // Require delay between P2P sessions retries
    private static final long DELAY_BETWEEN_P2P_RETRIES = 5 * 1000;

    /**
     * Kept so onDestroy can unregister the same receiver instance.
     */
    private NetworkChangeReceiver mP2pServiceReceiver = null;

    /**
     * Stores the constant value for maximum number of simultaneous p2p
     * connection at any point of time
     */
    public static final int MAX_CONCURRENT_P2P_SESSION = 1;

    public P2pService() {
    }

    /**
     * Order matters: the handler must exist before syncChannels builds clients with sHandler, and
     * the spare client is prepared on this thread before the first sync is queued. The receiver is
     * registered last, so its callbacks can arrive while that first sync is still running.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "P2p service on created");
        // Initialize the event handler if not available, before the first sync gives it to the
        // clients it builds
        if (sHandler == null) {
            sHandler = new Handler(this);
        }

        initReservedClients();

        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                syncChannels();
            }
        });

        // The receiver is given this service, and the filter covers Wi-Fi supplicant, connectivity
        // and camera-list broadcasts.
        mP2pServiceReceiver = new NetworkChangeReceiver(P2pService.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(P2pManager.ACTION_CAMERA_LIST_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mP2pServiceReceiver, filter);
    }

    /**
     * Unregisters first so no broadcast can start a re-init during teardown; the listed clients
     * are destroyed in background while the spare is destroyed before this returns. sHandler is
     * static and not cleared, so a later onCreate keeps the same handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "P2p service destroyed");
        unregisterReceiver(mP2pServiceReceiver);

        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                destroyP2pClients();
            }
        });

        cleanupReservedClients();
    }

    /**
     * Returns null, so the service can't be bound; other code uses the static methods.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent, which
     * may then be null, is not read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Function for getting specific P2pClient
     * @param registrationId
     * @return
     */
    public static P2pClient getP2pClient(String registrationId) {
        // Returns the first client whose id equals registrationId ignoring case, or null for an
        // empty id, an empty list or no match. Callers use the returned client after the read lock
        // is released.
        if (mP2pClients != null && mP2pClients.size() > 0 &&
                !TextUtils.isEmpty(registrationId)) {
            mRl.lock();
            try {
                for (P2pClient p2pClient : mP2pClients) {
                    if (registrationId.equalsIgnoreCase(p2pClient.getRegistrationId())) {
                        return p2pClient;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mRl.unlock();
            }
        }
        return null;
    }

    /**
     * Function for adding p2p client
     * @param p2pClient
     */
    public static void addP2pClient(P2pClient p2pClient) {
        // No duplicate check here; syncChannels calls this only after getP2pClient found no client
        // for the id. A null client is ignored.
        mWl.lock();
        try {
            if (mP2pClients == null) {
                mP2pClients = new ArrayList<P2pClient>();
            }
            if (p2pClient != null) {
                mP2pClients.add(p2pClient);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mWl.unlock();
        }
    }

    /**
     * Stops the channels and frees the resources of all p2p clients,
     * keeping the clients in the list so they can be re-initialized later.
     */
    public static void cleanupP2pClients() {
        // Clients stay in the list so initP2pClients can bring them back after the network drops
        // or changes. Each is destroyed here, before this returns, so no destroy is left to run
        // after a re-init has opened its new session (the close command itself is sent in
        // background).
        mWl.lock();
        try {
            if (mP2pClients != null && mP2pClients.size() > 0) {
                // The write lock is held for the whole loop, so lookups and syncChannels never see
                // a list partway through teardown; the close is requested before each client's
                // resources are freed.
                for (final P2pClient p2pClient: mP2pClients) {
                    P2pUtils.closeP2pSessionAsync(p2pClient);
                    p2pClient.destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mWl.unlock();
        }
    }

    /**
     * Unlike cleanupP2pClients this empties the list: each client is closed and destroyed on its
     * own thread while the list is cleared at once under the write lock, so lookups stop finding
     * the clients even while their destroy is still running.
     */
    public static void destroyP2pClients() {
        mWl.lock();
        try {
            if (mP2pClients != null && mP2pClients.size() > 0) {
                for (final P2pClient p2pClient: mP2pClients) {
                    destroyP2pClientAsync(p2pClient);
                }
                mP2pClients.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mWl.unlock();
        }
    }

    /**
     * Starts one new thread per call and returns at once; a null client is ignored. The client
     * must not be reused afterwards, since its destroy may run at any time after this returns.
     */
    public static void destroyP2pClientAsync(final P2pClient p2pClient) {
        if (p2pClient != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    P2pUtils.closeP2pSessionAsync(p2pClient);
                    p2pClient.destroy();
                }
            }).start();
        }
    }

    /**
     * This function iterates over the list of p2p clients
     * and initiates the P2P channel for each online camera
     */
    public static void initP2pClients() {
        // Only schedules work under the read lock: each client with status 1 gets a background
        // task that looks up its Device, checks whether the camera is on the same network and runs
        // initP2pClient, which takes the read lock again on its own. A client whose Device is no
        // longer known is skipped with no retry.
        mRl.lock();
        try {
            if (mP2pClients.size() > 0) {
                for (P2pClient p2pClient : mP2pClients) {
                    // The id is copied before the task is queued, so the task never touches the
                    // client object itself.
                    final String regId = p2pClient.getRegistrationId();
                    if (p2pClient.getDeviceStatus() == 1) {
                        AsyncPackage.doInBackground(new Runnable() {
                            @Override
                            public void run() {
                                Device device =  DeviceSingleton.INSTANCE.getDeviceByRegId(regId);
                                if (device != null) {
                                    boolean isInLocal =
                                            CameraAvailabilityManager.getInstance().isCameraInSameNetwork(
                                                    HubbleApplication.AppContext,
                                                    device
                                            );
                                    initP2pClient(device, isInLocal);
                                }
                            }
                        });
                    } else {
                        Log.i(TAG, "Device: " + regId + " is not online, don't need to init p2p client for it");
                    }
                }
            } else {
                Log.i(TAG, "Current p2p client list is empty, clear p2p clients if any");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRl.unlock();
        }
    }

    /**
     * Rebuilds the session of a client already in the list and never creates one. The old session
     * is closed and the client destroyed even when shouldTryP2p then stops the re-init.
     * device.getProfile() must be non-null, and so must its device location when a client exists,
     * since localAddress is built before any check.
     */
    public static void initP2pClient(Device device, boolean isInLocal) {
        // Check if p2p client was existed or not
        P2pClient p2pClient = getP2pClient(device.getProfile().getRegistrationId());

        if (p2pClient == null) {
            Log.i(TAG, "Init new p2p client " + device.getProfile().getRegistrationId());
        } else {
            Log.i(TAG, "Re-init old p2p client " + device.getProfile().getRegistrationId());

            // Disconnect old p2p session if any
            P2pUtils.closeP2pSessionAsync(p2pClient);

            // Destroy old p2p client
            p2pClient.destroy();
        }

        if (p2pClient != null) {
            // The camera's local address with the port its record names ("ip:port"), which the
            // local session URL "http://<destIp>/..." then reaches
            String localAddress = device.getProfile().getDeviceLocation().getLocalIp() + ":"
                    + device.getProfile().getDeviceLocation().getLocalPort1();
            // Update ip address and p2p mode (local, combine or relay)
            if (isInLocal) {
                // Local mode targets the camera's own address; the remote modes leave destIp as it
                // was.
                p2pClient.setDestIp(localAddress);
                p2pClient.setP2pMode(StunClient.P2P_MODE_LOCAL);
            } else {
                // Outside the camera's network the mode follows the combine flag, REMOTE when on
                // and RELAY otherwise; the force relay flag is not read here but decides the open
                // call below.
                if (P2pManager.getInstance().isCombineModeEnabled()) {
                    p2pClient.setP2pMode(StunClient.P2P_MODE_REMOTE);
                } else {
                    p2pClient.setP2pMode(StunClient.P2P_MODE_RELAY);
                }
            }

            if (!p2pClient.shouldTryP2p()) {
                Log.i(TAG, "P2p client " + p2pClient.getRegistrationId() +
                        " should try p2p? false, device status? " +
                        p2pClient.getDeviceStatus() +
                        ", shouldStop? " + p2pClient.isShouldStop() +
                        ", don't re-init it");
                return;
            }

            boolean isSuccess = false;

            // The stun client is set up before any session call, even when the registration id is
            // empty; then isSuccess stays false and a retry is scheduled.
            p2pClient.initStunClient();

            if (!TextUtils.isEmpty(p2pClient.getRegistrationId())) {
                // Force relay wins over combine; with combine on, a local camera gets a plain
                // session to localAddress and a remote one a combine session; otherwise a plain
                // session opens in the mode set above.
                if (P2pManager.getInstance().isForceRelayP2pEnabled()) {
                    isSuccess = P2pUtils.openP2pSession(p2pClient);
                } else if (P2pManager.getInstance().isCombineModeEnabled()) {
                    if (isInLocal) {
                        p2pClient.setDestIp(localAddress);
                        isSuccess = P2pUtils.openP2pSession(p2pClient);
                    } else {
                        isSuccess = P2pUtils.openP2pCombineSession(p2pClient);
                    }
                } else {
                    isSuccess = P2pUtils.openP2pSession(p2pClient);
                }

                // An open session counts as success only if the channel client also starts; a
                // failed initRmcClient is retried below but not reported to analytics.
                if (isSuccess) {
                    isSuccess = p2pClient.initRmcClient();
                } else {
                    // Analytics are sent only when a session summary exists for this id, marked as
                    // a failed stun command together with the channel's connection type and the
                    // haveInternetViaOtherMedia result.
                    P2pSessionSummary p2pSessionSummary =
                            SelectedP2pClients.getSessionSummary(p2pClient.getRegistrationId());
                    if (p2pSessionSummary != null) {
                        boolean isMobileDataConnected =
                                ConnectToNetworkActivity.haveInternetViaOtherMedia(HubbleApplication.AppContext);

                        p2pSessionSummary.setConnectionType(p2pClient.getRmcChannel().
                                getRmcConnectionTypeAnalytic());
                        p2pSessionSummary.setIsMobileDataEnabled(isMobileDataConnected);
                        p2pSessionSummary.setIsSuccess("No");
                        p2pSessionSummary.setFailureReason("Stun Command Failure");
                        AnalyticsController.getInstance().sendP2pSessionSummary(p2pSessionSummary);
                    } else {
                        Log.i(TAG, "P2p session summary for: " +
                                p2pClient.getRegistrationId() + ", not exist");
                    }
                }
            }

            // Failure posts message 0 with the id, delayed 5000 ms; handleMessage turns it into
            // initP2pClient(String) in background, so retries repeat every 5 s until a run
            // succeeds or shouldTryP2p returns false. With no sHandler no retry happens.
            if (!isSuccess) {
                if (sHandler != null) {
                    Log.i(TAG, "Init p2p client failed, retry after 5s");
                    // Message 0: P2P_CLIENT_RMC_STATUS_DISCONNECTED
                    sHandler.sendMessageDelayed(
                            Message.obtain(sHandler, 0,
                                    device.getProfile().getRegistrationId()),
                            DELAY_BETWEEN_P2P_RETRIES
                    );
                } else {
                    Log.i(TAG, "Init p2p client failed, sHandler is null");
                }
            }
        } else {
            Log.i(TAG, "initP2pClient, p2p client doesn't exist");
        }
    }

    /**
     * This function is used to retry connect to a specific camera
     * in case it is disconnected.
     * @param registrationId
     */
    public static void initP2pClient(String registrationId) {

        // Check if p2p client was existed or not
        P2pClient p2pClient = getP2pClient(registrationId);

        // Same close, destroy, open and retry steps as the Device variant, but no Device is read:
        // destIp and mode stay as last set, which makes this the path for handler retries.
        if (p2pClient == null) {
            Log.i(TAG, "Init new p2p client " + registrationId);
        } else {
            Log.i(TAG, "Re-init old p2p client " + registrationId);

            // Disconnect old p2p session if any
            P2pUtils.closeP2pSessionAsync(p2pClient);

            // Destroy old p2p client
            p2pClient.destroy();
        }

        if (p2pClient != null) {
            if (!p2pClient.shouldTryP2p()) {
                Log.i(TAG, "P2p client " + p2pClient.getRegistrationId()
                        + " should try p2p? false, device status? "
                        + p2pClient.getDeviceStatus()
                        + ", shouldStop? " + p2pClient.isShouldStop()
                        + ", don't re-init it");
                return;
            }

            boolean isSuccess = false;

            p2pClient.initStunClient();

            if (!TextUtils.isEmpty(p2pClient.getRegistrationId())) {
                if (P2pManager.getInstance().isForceRelayP2pEnabled()) {
                    isSuccess = P2pUtils.openP2pSession(p2pClient);
                } else if (P2pManager.getInstance().isCombineModeEnabled()) {
                    // In combine mode a client left in LOCAL mode reopens a plain session to its
                    // earlier destIp; any other mode, RELAY included, is switched to REMOTE and
                    // opens a combine session.
                    if(p2pClient.getP2pMode() == StunClient.P2P_MODE_LOCAL) {
                        isSuccess = P2pUtils.openP2pSession(p2pClient);
                    } else {
                        p2pClient.setP2pMode(StunClient.P2P_MODE_REMOTE);
                        isSuccess = P2pUtils.openP2pCombineSession(p2pClient);
                    }
                } else {
                    isSuccess = P2pUtils.openP2pSession(p2pClient);
                }

                if (isSuccess) {
                    isSuccess = p2pClient.initRmcClient();
                } else {
                    P2pSessionSummary p2pSessionSummary =
                            SelectedP2pClients.getSessionSummary(p2pClient.getRegistrationId());
                    if (p2pSessionSummary != null) {
                        boolean isMobileDataConnected =
                                ConnectToNetworkActivity.haveInternetViaOtherMedia(HubbleApplication.AppContext);

                        p2pSessionSummary.setConnectionType(p2pClient.getRmcChannel().
                                getRmcConnectionTypeAnalytic());
                        p2pSessionSummary.setIsMobileDataEnabled(isMobileDataConnected);
                        p2pSessionSummary.setIsSuccess("No");
                        p2pSessionSummary.setFailureReason("Stun Command Failure");
                        AnalyticsController.getInstance().sendP2pSessionSummary(p2pSessionSummary);
                    } else {
                        Log.i(TAG, "P2p session summary for: " +
                                p2pClient.getRegistrationId() + ", not exist");
                    }
                }
            }

            // A failed retry reschedules this same method through message 0, again 5000 ms later
            // with the same id.
            if (!isSuccess) {
                if (sHandler != null) {
                    Log.i(TAG, "Init p2p client failed, retry after 5s");
                    // Message 0: P2P_CLIENT_RMC_STATUS_DISCONNECTED
                    sHandler.sendMessageDelayed(
                            Message.obtain(sHandler, 0, registrationId),
                            DELAY_BETWEEN_P2P_RETRIES
                    );
                } else {
                    Log.i(TAG, "Init p2p client failed, sHandler is null");
                }
            }
        } else {
            Log.i(TAG, "initP2pClient, p2p client doesn't exist");
        }
    }

    /**
     * Sets the p2p mode of a specific camera's client and
     * retries connecting to it.
     * @param registrationId
     */
    public static void initP2pClient(String registrationId, boolean isInLocal) {
        // Sets the mode, then delegates; the delegate runs even when no client exists and then
        // only logs. Non-local mode follows the force relay flag, RELAY or REMOTE, and with
        // combine on the delegate still opens a combine session for any non-local mode.
        P2pClient p2pClient = getP2pClient(registrationId);

        if (p2pClient != null) {
            if (isInLocal) {
                p2pClient.setP2pMode(StunClient.P2P_MODE_LOCAL);
            } else {
                if (P2pManager.getInstance().isForceRelayP2pEnabled()) {
                    p2pClient.setP2pMode(StunClient.P2P_MODE_RELAY);
                } else {
                    p2pClient.setP2pMode(StunClient.P2P_MODE_REMOTE);
                }
            }
        } else {
            Log.i(TAG, "initP2pClient, p2p client doesn't exist");
        }
        initP2pClient(registrationId);
    }

    /**
     * This function stops all p2p channels when no
     * network is detected.
     */
    @Override
    public void onNetworkDisconnected() {
        // Runs cleanupP2pClients off the calling thread; clients stay listed so a later network
        // change can reopen them. The spare client is not touched.
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                cleanupP2pClients();
            }
        });
    }

    /**
     * This function is called when some network status has changed. For example,
     * app moved from one Network to other.
     */
    @Override
    public void onNetworkChangeCompleted() {
        Log.d(TAG, "onNetworkChangeCompleted");

        //This is to handle multiple broadcast messages invoke
        //P2P service to call open sessiom mutiple times for p2p channels
        long curr_time = System.currentTimeMillis();
        // Worked example: callbacks at 0, 2000 and 4000 ms; the first only stores 0, the second is
        // dropped since 2000 is not over 3000, the third re-inits and stores its own time. Dropped
        // callbacks don't move the timestamp, so a steady burst still re-inits about every 3 s.
        if (last_nw_status_changed == -1) {
            Log.d(TAG, "onNetworkChangeCompleted, just save timestamp for the first time");
            last_nw_status_changed = curr_time;
        } else if (curr_time - last_nw_status_changed > MIN_NW_STATUS_CHANGED_TIME) {
            last_nw_status_changed = System.currentTimeMillis();
            Log.d(TAG, "onNetworkChangeCompleted, reinit p2p clients for all cameras");
            // Network status has change, clean p2p resources and initiate new channels for existing
            // cameras in the newly switched network
            AsyncPackage.doInBackground(new Runnable() {
                @Override
                public void run() {
                    // Both steps run in one task, so the teardown under the write lock finishes
                    // before the list is read for re-init.
                    cleanupP2pClients();
                    initP2pClients();
                }
            });

            //Vtech is not using reserved clients
            if(!"inanny".equalsIgnoreCase("vtech")) {
                // The spare client is rebuilt in its own task, so it never waits for the client
                // list work above.
                AsyncPackage.doInBackground(new Runnable() {
                    @Override
                    public void run() {
                        cleanupReservedClients();
                        initReservedClients();
                    }
                });
            }
        } else {
            Log.d(TAG, "onNetworkChangeCompleted, maybe duplicate broadcast message");
        }
    }

    @Override
    public void onCameraStatusChanged() {
        // Resyncs in background, since syncChannels holds the write lock while it walks every
        // device.
        Log.i(TAG, "P2pService, on camera status changed");
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                syncChannels();
            }
        });
    }

    /**
     * Handles message sent by the classes
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the looper of the thread that created sHandler, the main thread in onCreate, so
        // the reconnect is moved to a background task. msg.obj must be a String registration id or
        // the cast throws. Returning false lets Handler call its own handleMessage, which does
        // nothing for a plain Handler.
        final String registrationId = (String) msg.obj;
        switch (msg.what) {
            // Connected: broadcast the id with status true.
            case 1: // P2P_CLIENT_RMC_STATUS_CONNECTED
                Log.i(TAG, "Received P2P_CLIENT_RMC_STATUS_CONNECTED, regId: " + registrationId);
                Intent statusIntent = new Intent(ACTION_P2P_CHANNEL_STATUS_CHANGED);
                statusIntent.putExtra(EXTRA_P2P_CHANNEL_REG_ID, registrationId);
                statusIntent.putExtra(EXTRA_P2P_CHANNEL_STATUS, true);
                sendBroadcast(statusIntent);
                break;

            // Disconnected, or a retry scheduled by a failed initP2pClient: reopen the session by
            // id.
            case 0: // P2P_CLIENT_RMC_STATUS_DISCONNECTED
                Log.i(TAG, "Received P2P_CLIENT_RMC_STATUS_DISCONNECTED, regId: " + registrationId);
                AsyncPackage.doInBackground(new Runnable() {
                    @Override
                    public void run() {
                        initP2pClient(registrationId);
                    }
                });
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * If the user has made any changes in the account that
     * requires to sync the active cameras with the ones already
     * available in the P2P channels, this method can be used to sync
     * the channels with the active cameras. This ensures that only
     * the active cameres have the channel and the others that are not
     * running or removed from the account are sweeped out from the memory
     */
    private void syncChannels() {
        // Three passes under the write lock: select devices, remove clients that are no longer
        // wanted, then create or re-init clients for selected devices. Queued init tasks wait in
        // getP2pClient for the read lock until this method releases the write lock.
        Log.i(TAG, "Synchronizing channels...");

        // Copies the devices, so the loops below work on one fixed list even if the singleton's
        // list changes meanwhile.
        List<Device> devices = new ArrayList<>(DeviceSingleton.INSTANCE.getDevices());
        mWl.lock();
        try {

            //Make new list for new device got from Account
            List<String> selectedRegId = new ArrayList<>();
            for (Device aDevice: devices) {
                // Selection follows device order and needs availability plus both P2P flags: for a
                // limit of 2 with three eligible devices A, B and C, only A and B are selected and
                // C gets no client.
                if (selectedRegId.size() < SelectedP2pClients.MAX_SELECTED_CLIENTS &&
                        aDevice.getProfile().isAvailable() &&
                        aDevice.getProfile().canUseP2p() &&
                        aDevice.getProfile().canUseP2pRelay()) {

                    selectedRegId.add(aDevice.getProfile().getRegistrationId());
                }
            }
            SelectedP2pClients.updateSelectedClients(selectedRegId);

            Iterator<P2pClient> clientIterator = mP2pClients.iterator();
            while (clientIterator.hasNext()) {
                P2pClient p2pClient = clientIterator.next();
                boolean isExisted = false;
                for (Device aDevice: devices) {
                    // A client survives only if its non-empty id matches some device ignoring case
                    // and is selected; others are destroyed at once and removed through the
                    // iterator, which avoids a ConcurrentModificationException.
                    if (!TextUtils.isEmpty(p2pClient.getRegistrationId()) &&
                            p2pClient.getRegistrationId().equalsIgnoreCase(aDevice.getProfile().getRegistrationId()) &&
                            SelectedP2pClients.doesClientExist(p2pClient.getRegistrationId())) {
                        isExisted = true;
                        break;
                    }
                }

                if (!isExisted) {
                    // This device doesn't exist in the list of devices, destroy it
                    Log.i(TAG, "Remove p2p client: " + p2pClient.getRegistrationId());
                    p2pClient.destroy();
                    clientIterator.remove();
                }
            }

            for (Device aDevice: devices) {
                String aRegId = aDevice.getProfile().getRegistrationId();
                String cameraLocalIp = null;
                // The local ip stays null when the device has no location, and the ip-change case
                // below is then skipped.
                if (aDevice.getProfile().getDeviceLocation() != null) {
                    cameraLocalIp = aDevice.getProfile().getDeviceLocation().getLocalIp();
                }

                if (TextUtils.isEmpty(aRegId)) {
                    // Registration id is empty, don't need to build p2p client for it
                    Log.i(TAG, "New device registration id is empty, don't need to build p2p client");
                    continue;
                }
                // Reentrant read lock taken inside the write lock held here.
                P2pClient p2pClient = getP2pClient(aRegId);

                boolean existInSelectedList = SelectedP2pClients.doesClientExist(aRegId);

                if (aDevice.getProfile().canUseP2p() && aDevice.getProfile().canUseP2pRelay() &&
                        existInSelectedList) {
                    if (p2pClient != null) {
                        // Case order: a client that should not try P2P while its device is now
                        // available is reset (tries 0, stop cleared, status 1) and re-inited; an
                        // unavailable device gets status 0 and a call to initP2pClient, which
                        // still closes and destroys its old session; a new local ip resets tries
                        // and re-inits; otherwise nothing changes.
                        if (!p2pClient.shouldTryP2p() && aDevice.getProfile().isAvailable()) {
                            // Device status has changed, re-init p2p client for this device
                            Log.i(TAG, "Device status has changed, old status? " + p2pClient.getDeviceStatus() +
                                    ", new status? " + aDevice.getProfile().isAvailable());
                            // The protocol version is read again from the device's attributes
                            // before the re-init.
                            p2pClient.setP2pVer(P2pUtils.getP2pVersion(aDevice.getProfile().getDeviceAttributes().getP2pProtocol()));
                            p2pClient.setCameraLocalIp(cameraLocalIp);
                            p2pClient.setP2pTries(0);
                            p2pClient.setShouldStop(false);
                            // 1: device online
                            p2pClient.setDeviceStatus(1);
                            AsyncPackage.doInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isInLocal =
                                            CameraAvailabilityManager.getInstance().isCameraInSameNetwork(
                                                    HubbleApplication.AppContext,
                                                    aDevice
                                            );
                                    initP2pClient(aDevice, isInLocal);
                                }
                            });
                        } else if (!aDevice.getProfile().isAvailable()) {
                            Log.i(TAG, "Device: " + aRegId + " is offline, stop p2p channel of this device now");
                            // 0: device offline
                            p2pClient.setDeviceStatus(0);

                            AsyncPackage.doInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isInLocal =
                                            CameraAvailabilityManager.getInstance().isCameraInSameNetwork(
                                                    HubbleApplication.AppContext,
                                                    aDevice
                                            );
                                    initP2pClient(aDevice, isInLocal);
                                }
                            });

                        } else if (!TextUtils.isEmpty(cameraLocalIp) &&
                                !cameraLocalIp.equalsIgnoreCase(p2pClient.getCameraLocalIp())) {
                            Log.i(TAG, "Device status has changed, old local ip: "
                                    + p2pClient.getCameraLocalIp() +
                                    ", new local ip: " + cameraLocalIp);
                            p2pClient.setCameraLocalIp(cameraLocalIp);
                            p2pClient.setP2pTries(0);
                            p2pClient.setShouldStop(false);
                            AsyncPackage.doInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isInLocal =
                                            CameraAvailabilityManager.getInstance().isCameraInSameNetwork(
                                                    HubbleApplication.AppContext,
                                                    aDevice
                                            );
                                    initP2pClient(aDevice, isInLocal);
                                }
                            });
                        } else {
                            // Device status has not changed, don't need to replace p2p client
                            Log.i(TAG, "Device status has not changed, old status? " + p2pClient.getDeviceStatus() +
                                    ", new status? " + aDevice.getProfile().isAvailable());
                        }
                    } else {
                        // New device, need to build p2p client for it
                        Log.i(TAG, "New device, build a new p2p client for it, isAvailable? " + aDevice.getProfile().isAvailable());
                        // New clients receive sHandler, the handler whose messages 0 and 1
                        // handleMessage serves; status is 1 or 0 from isAvailable, and the
                        // background init may stop at shouldTryP2p.
                        P2pClient newP2pClient = new P2pClient(sHandler);
                        newP2pClient.setRegistrationId(aRegId);
                        newP2pClient.setCameraLocalIp(cameraLocalIp);
                        newP2pClient.setDeviceStatus(aDevice.getProfile().isAvailable() ? 1 : 0);
                        // Reentrant write lock; the id is known to be absent because getP2pClient
                        // returned null above.
                        P2pService.addP2pClient(newP2pClient);

                        AsyncPackage.doInBackground(new Runnable() {
                            @Override
                            public void run() {
                                boolean isInLocal =
                                        CameraAvailabilityManager.getInstance().isCameraInSameNetwork(
                                                HubbleApplication.AppContext,
                                                aDevice
                                        );
                                initP2pClient(aDevice, isInLocal);
                            }
                        });
                    }
                } else {
                    Log.i(TAG, "Device: " + aRegId + " doesnot support p2p relay, or exist in device list? " + existInSelectedList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mWl.unlock();
        }

        Log.i(TAG, "Synchronizing channels...DONE");
    }

    /**
     * Gives the spare to the caller, who then owns it, and empties the slot under the write lock
     * so only one caller gets it; a replacement is prepared in background. Returns null when no
     * spare is ready, for example on a second call before that init finishes.
     */
    public static P2pClient getReservedP2pClients() {
        P2pClient client = null;
        mReservedLock.writeLock().lock();
        try {
            client = mReservedClient;
            mReservedClient = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReservedLock.writeLock().unlock();
        }

        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                initReservedClients();
            }
        });

        return client;
    }

    /**
     * Destroys and clears the spare; does nothing when the slot is empty.
     */
    public static void cleanupReservedClients() {
        mReservedLock.writeLock().lock();
        try {
            if (mReservedClient != null) {
                mReservedClient.destroy();
                mReservedClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReservedLock.writeLock().unlock();
        }
    }

    /**
     * Runs on the caller's thread and holds mReservedLock while the stun client starts, so
     * getReservedP2pClients waits until the spare is prepared. An exception thrown here is only
     * printed.
     */
    public static void initReservedClients() {
        Log.i(TAG, "Init reserved p2p clients");
        mReservedLock.writeLock().lock();
        try {
            // Created without a handler. A reserved client still held is destroyed first, so one
            // prepared by another call in between is not left open.
            if (mReservedClient != null) {
                mReservedClient.destroy();
            }
            mReservedClient = new P2pClient(null);
            // 1: combine mode
            mReservedClient.setP2pMode(StunClient.P2P_MODE_REMOTE);
            mReservedClient.initStunClient();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReservedLock.writeLock().unlock();
        }
    }

}
