/*
 * Opens a p2p streaming session off the UI thread through the shared P2pManager singleton.
 * doInBackground parses its string parameters and creates the session, retrying when the id
 * supports relay and is chosen in SelectedP2pClients. It then initializes the session, and both
 * steps are bounded by a 10-second window and by cancellation. If init fails, it reverts to
 * passive streaming when RTMP is enabled and sends a failed session summary to analytics. On a
 * direct success over mobile data it stores the mobile NAT type on the client, and onPostExecute
 * then tells the IP2pListener whether the session opened.
 */
package com.jalbebex.p2p;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalbebex.HubbleApplication;
import com.jalbebex.registration.AnalyticsController;
import com.obbefen.ConnectToNetworkActivity;
import com.nxcomm.jstun_android.P2pClient;

/**
 * Open a p2p stream task
 *
 */
public class P2pStreamTask extends AsyncTask<String, String, Boolean> {

    private static final String TAG = "P2pStreamTask";

    protected IP2pListener mP2pListener;
    protected Context mContext;

    private int p2pErrCode = -1;
    /**
     * Set in doInBackground to a one-entry array holding the manager's current client, which may
     * be null; this array is what the listener receives on success.
     */
    private P2pClient[] mP2pClients = null;

    //Session params
    private int mP2pSessionType = -1;
    private String mCameraIp = null;
    private String mApiKey = null;
    private String mRegistrationId = null;
    private boolean mIsSupportRelayP2p = false;
    /**
     * Set only for non-local sessions from params[4]; local sessions keep false and so never query
     * the NAT type.
     */
    private boolean mUsingMobileNetwork = false;
    private int mMobileNatType = -1;

    private P2pManager mP2pMan = null;

    public P2pStreamTask(Context context, IP2pListener p2pListener) {
        this.mContext = context;
        this.mP2pMan = P2pManager.getInstance();
        mP2pListener = p2pListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Expected params: [0] relay flag, [1] session type, [2] camera IP for local sessions or
        // API key otherwise, [3] registration id, [4] mobile network flag for non-local sessions.
        // parseBoolean gives false for anything but "true" in any case, and parseInt throws on a
        // non-numeric type.
        mIsSupportRelayP2p = Boolean.parseBoolean(params[0]);
        Log.d(TAG, "Start p2p stream task, doesSupportRelayP2p? " + mIsSupportRelayP2p);

        mP2pSessionType = Integer.parseInt(params[1]);

        // session type 0: camera ip is given instead of api key
        if (mP2pSessionType == P2pManager.P2P_SESSION_TYPE_LOCAL) {
            mCameraIp  = params[2];
            mRegistrationId = params[3];
        } else {
            mApiKey = params[2];
            mRegistrationId = params[3];
            mUsingMobileNetwork = Boolean.parseBoolean(params[4]);
        }

        boolean isInitSucceeded = false;
        // Membership is an exact, case-sensitive match against the persisted selection list.
        boolean isExistInP2pList = SelectedP2pClients.doesClientExist(mRegistrationId);
        isInitSucceeded = mP2pMan.createP2pSession(mP2pSessionType, mCameraIp, mApiKey, mRegistrationId, mIsSupportRelayP2p);
        // for selected clients with relay support, keep retrying for up to 10 seconds
        if (mIsSupportRelayP2p && isExistInP2pList) {
            // Counting calls as instant, the call above runs at 0 s and the loop retries at about
            // 0, 3, 6 and 9 s, so up to five tries happen before the 10-second deadline.
            long estimatedTime = System.currentTimeMillis() + 10 * 1000;
            while (!isCancelled() && !isInitSucceeded && System.currentTimeMillis() < estimatedTime) {
                // recreate p2p session
                isInitSucceeded = mP2pMan.createP2pSession(mP2pSessionType,
				mCameraIp, mApiKey, mRegistrationId,
				mIsSupportRelayP2p);

                // try to create p2p session first before sleep 3s.
                if (isInitSucceeded) {
                    break;
                }

                // if we can't create session, sleep for 3 seconds
                // and try it again
                try {
                    // cancel(true) interrupts this sleep; the exception is swallowed and the
                    // isCancelled check in the loop condition then ends the loop.
                    Thread.sleep(1 * 3000);
                } catch (InterruptedException e) {
                    // ignore
                }

                Log.d(TAG, "P2p clients is still not ready, waiting...");
            }
        }

        mP2pClients = new P2pClient[] { mP2pMan.getCurrP2pClients() };

        if (!isCancelled()) {
            P2pClient p2pClient = mP2pMan.getCurrP2pClients();
            if (mIsSupportRelayP2p && isExistInP2pList) {
                // For relay-capable selected clients, the result comes from the client's own
                // validity rather than from the last createP2pSession call, so a client that
                // became valid late still counts.
                isInitSucceeded = (p2pClient == null) ? false : p2pClient.isValid();
            }
            Log.d(TAG, "Start p2p stream task, succeed? " + isInitSucceeded + ", mIsSupportRelayP2p? " + mIsSupportRelayP2p + ", isExistInP2pList " + isExistInP2pList);
            if (isInitSucceeded) {
                boolean isReconnect = false;
                // Init runs at least once with isReconnect false, then with true every 2 s: calls
                // at 0, 2, 4, 6 and 8 s, after which the check at 10 s ends the loop.
                long estimatedTime = System.currentTimeMillis() + 10 * 1000;
                do {
                    isInitSucceeded = P2pManager.getInstance().initP2pSession(isReconnect);
                    // break out if we are good
                    if (isInitSucceeded) {
                        break;
                    }

                    isReconnect = true;
                    // otherwise, sleep 2s and try it again
                    try {
                        Thread.sleep(1 * 2000);
                    } catch (InterruptedException e) {
                        // ignore
                    }

                } while (System.currentTimeMillis() < estimatedTime && !isCancelled());

                Log.d(TAG, "Init p2p stream task, succeed? " + isInitSucceeded);
                if (!isInitSucceeded) {
                    // switch back to jpeg mode
                    if (P2pManager.getInstance().isRtmpStreamingEnabled()) {
                        Log.d(TAG, "Switching to full mode failed -> switch back to jpeg mode");
                        P2pManager.getInstance().switchToPassiveModeAsync();
                    } else {
                        Log.d(TAG, "Rtmp streaming is disabled, don't need to switch back to jpeg mode");
                    }

                    // also send session summary
                    P2pSessionSummary p2pSessionSummary = SelectedP2pClients.getSessionSummary(p2pClient.getRegistrationId());
                    // A summary exists only if addSessionSummary ran for this id, as
                    // updateSelectedClients does for each id; otherwise no analytics event is
                    // sent.
                    if (p2pSessionSummary != null) {
                        boolean isMobileDataConnected = ConnectToNetworkActivity.haveInternetViaOtherMedia(HubbleApplication.AppContext);
                        p2pSessionSummary.setConnectionType(p2pClient.getRmcChannel().getRmcConnectionTypeAnalytic());
                        p2pSessionSummary.setIsMobileDataEnabled(isMobileDataConnected);
                        p2pSessionSummary.setIsSuccess("No");
                        p2pSessionSummary.setFailureReason("P2P command timeout");

                        AnalyticsController.getInstance().sendP2pSessionSummary(p2pSessionSummary);
                    } else {
                        Log.i(TAG, "P2p session summary for: " + p2pClient.getRegistrationId() + ", not exist");
                    }
                }
            }

            // The NAT type is needed only for a successful direct (non-relay) session over mobile
            // data.
            boolean isNatTypeRequired = (isInitSucceeded && !mIsSupportRelayP2p && mUsingMobileNetwork);
            if (isNatTypeRequired) {
                if (mP2pClients != null && mP2pClients.length > 0) {
                    Log.d(TAG, "Using mobile network, querying mobile NAT type");
                    mMobileNatType = P2pUtils.getNatType(mContext);
                    Log.d(TAG, "Using mobile network, query mobile NAT DONE, type: " + mMobileNatType);

                    for (P2pClient theP2pClient : mP2pClients) {
                        theP2pClient.setMobileNatType(mMobileNatType);
                    }
                } else {
                    Log.d(TAG, "Using mobile network, mP2pClients is empty");
                }
            }
        }

        return new Boolean(isInitSucceeded);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread. Success needs both a true result and a non-empty client array;
        // every other case reports failure.
        if (result) {
            if (mP2pClients != null && mP2pClients.length > 0) {
                if (mP2pListener != null) {
                    mP2pListener.onP2pSessionOpenSucceeded(mP2pClients);
                } else {
                    Log.i(TAG, "P2p listener is null");
                }
            } else {
                if (mP2pListener != null) {
                    mP2pListener.onP2pSessionOpenFailed();
                }
            }
        } else {
            if (mP2pListener != null) {
                mP2pListener.onP2pSessionOpenFailed();
            } else {
                Log.i(TAG, "P2p listener is null");
            }
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel, so the listener gets no
        // callback for a cancelled task.
        Log.d(TAG, "P2pStreamTask onCancelled");
    }
}
