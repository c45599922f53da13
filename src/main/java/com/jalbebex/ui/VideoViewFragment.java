/*
 * Builds the camera screen around a child LiveFragment and acts as its listener for menu taps,
 * touch setup and P2P results. After the live fragment is added, startStream asks for a session
 * URL on a background thread and continues on the main thread. That path either gives the URL to
 * the live view or first opens a P2P session, whose success and failure callbacks both end by
 * passing the stored URL on. The zoom bar, pinch gestures and the pan arrows all act on the view
 * or camera that the live fragment exposes.
 */
package com.jalbebex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import base.hubble.database.DeviceLocation;
import base.hubble.database.DeviceProfile;
import base.hubble.meapi.device.CreateSessionKeyResponse;

import com.inanny.camera.R;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.devicecommunication.PanTiltActor;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.p2p.IP2pListener;
import com.jalbebex.p2p.P2pManager;
import com.jalbebex.p2p.P2pStreamTask;
import com.jalbebex.p2p.RmcCommunicationHandler;
import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegException;
import com.nxcomm.jstun_android.P2pClient;
import com.nxcomm.syvalia.ui.Global;
import com.nxcomm.syvalia.ui.ILiveFragmentCallback;
import com.nxcomm.syvalia.ui.LiveCameraActionButtonListener;
import com.nxcomm.syvalia.ui.MainActivity;
import com.obbefen.ConnectToNetworkActivity;
import com.syvalia.MelodyFragment;
import com.syvalia.playback.LiveFragment;

import impl.hubble.P2pCommunicationManager;

import java.io.IOException;

import ui.LiveMenuItem;

/**
 * The camera view: the selected camera's live video (LiveFragment) and what its action menu
 * opens. The stream comes from the session the server creates for the camera; with P2P streaming
 * on, a P2P session to a camera that can use it is opened first and its clients go to the player.
 */
public class VideoViewFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, LiveCameraActionButtonListener, IP2pListener, ILiveFragmentCallback {
    private static final String TAG = "VideoViewFragment";

    /**
     * Read once from DeviceSingleton when the activity is created; every later step uses this
     * reference.
     */
    private Device device;
    private LiveFragment liveFragment;
    /**
     * Created on first use by getFFMpegPlayer; it stays null while construction fails.
     */
    private FFMpeg ffmpegPlayer;
    private boolean inBGMonitoring;
    private View dropdownButton;
    /**
     * Stored on the main thread before a P2P session starts, so both P2P callbacks can hand it to
     * the live view.
     */
    private String streamUrl;
    /**
     * Built in setupScaleDetector and fed by the touch listener from setupOnTouchEvent, so it must
     * exist before the first touch on the video.
     */
    private ScaleGestureDetector scaleDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_view_fragment, container, false);
        dropdownButton = view.findViewById(R.id.video_dropdown);
        // The cast assumes the host activity is MainActivity.
        dropdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).switchToDeviceList();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        device = DeviceSingleton.INSTANCE.getSelectedDevice();
        liveFragment = new LiveFragment();
        liveFragment.setParentInstance(this);
        liveFragment.setDevice(device);
        liveFragment.setActor(device);
        liveFragment.setLiveCameraActionButtonListener(this);
        liveFragment.setLiveFragmentListener(this);
        getChildFragmentManager().beginTransaction().add(R.id.live_container, liveFragment).commit();
        // Runs the add now rather than later, so the live fragment is attached before startStream
        // checks its view.
        getChildFragmentManager().executePendingTransactions();
        startStream();
    }

    /** Asks the server for a stream session, then hands its URL to the live view. */
    private void startStream() {
        // Both are read on the main thread; the background work uses these copies.
        final String apiKey = Global.getApiKey(getActivity());
        final MainActivity activity = (MainActivity) getActivity();
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                // This result also chooses the local or remote P2P session type later.
                final boolean isInLocal = device.isAvailableLocally();
                activity.setStreamingViaLocal(isInLocal);
                String url = null;
                try {
                    // An IOException, a null response or null data all leave url null, and then
                    // nothing starts.
                    CreateSessionKeyResponse res = base.hubble.meapi.Device.getSessionKey(apiKey, device.getProfile().getRegistrationId(), "android");
                    if (res != null && res.getData() != null) {
                        url = res.getData().getUrl();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Could not create a stream session", e);
                }
                // A final copy, so the main-thread runnable can capture it.
                final String streamUrl = url;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The live view may be gone if the screen was left while the request ran;
                        // then the URL is dropped.
                        if (streamUrl != null && liveFragment.getView() != null) {
                            VideoViewFragment.this.streamUrl = streamUrl;
                            // P2P needs all three: the feature present, the setting on, and the
                            // camera's profile allowing it.
                            if (P2pManager.hasP2pFeature() && P2pManager.getInstance().isP2pStreamingEnabled()
                                    && device.getProfile().canUseP2p()) {
                                // The outcome arrives in onP2pSessionOpenSucceeded or
                                // onP2pSessionOpenFailed.
                                new P2pStreamTask(activity, VideoViewFragment.this).execute(p2pSessionParams(isInLocal, apiKey));
                            } else {
                                liveFragment.setStreamUrl(streamUrl);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * P2pStreamTask's params: relay support, session type, then the camera's local address and
     * registration id on the local network, or the api key, registration id and whether the phone
     * is on mobile data away from it.
     */
    private String[] p2pSessionParams(boolean isInLocal, String apiKey) {
        DeviceProfile profile = device.getProfile();
        String relay = String.valueOf(profile.canUseP2pRelay());
        // The local form has four strings; its address is "ip:port", the same whole-address form
        // CommandUtils.sendLocalCommand accepts without adding a port.
        if (isInLocal) {
            DeviceLocation location = profile.getDeviceLocation();
            return new String[] {relay, String.valueOf(P2pManager.P2P_SESSION_TYPE_LOCAL),
                    location.getLocalIp() + ":" + location.getLocalPort1(), profile.getRegistrationId()};
        }
        // The remote form has five strings, ending with the mobile-data flag as "true" or "false".
        return new String[] {relay, String.valueOf(P2pManager.P2P_SESSION_TYPE_REMOTE), apiKey,
                profile.getRegistrationId(), String.valueOf(ConnectToNetworkActivity.haveInternetViaOtherMedia(getActivity()))};
    }

    /**
     * The player gets the session's clients before it starts. Away from the local network, the
     * camera's commands go over its channel while it is on screen.
     */
    @Override
    public void onP2pSessionOpenSucceeded(P2pClient[] p2pClients) {
        // The view was left while the session opened.
        if (liveFragment.getView() == null) {
            return;
        }
        if (!P2pManager.getInstance().isP2pLocalStreaming()) {
            // Only the first client's channel carries the commands.
            P2pCommunicationManager.getInstance().updateP2pCommHandler(new RmcCommunicationHandler(p2pClients[0].getRmcChannel()));
        }
        liveFragment.setP2PInfo(p2pClients);
        liveFragment.setStreamUrl(streamUrl);
    }

    /** The stream plays without P2P. */
    @Override
    public void onP2pSessionOpenFailed() {
        // The same URL plays without P2P clients.
        if (liveFragment.getView() != null) {
            liveFragment.setStreamUrl(streamUrl);
        }
    }

    @Override
    public void onP2pSessionClosed(boolean isDisconnectedByServer) {
    }

    @Override
    public void onDestroyView() {
        // Clears the command channel before the stream stops, so commands no longer go over a
        // session that is closing.
        P2pCommunicationManager.getInstance().updateP2pCommHandler(null);
        liveFragment.stopStreaming();
        super.onDestroyView();
    }

    @Override
    public void onActionButtonClick(LiveMenuItem item) {
        // Items not listed here do nothing.
        switch (item) {
            case PRESET:
                liveFragment.showLayoutPreset();
                liveFragment.getListPreset();
                break;
            case MELODY:
                MelodyFragment melody = new MelodyFragment();
                melody.setDevice(device);
                // Replaces whatever the menu container showed before.
                getChildFragmentManager().beginTransaction().replace(R.id.menu_container, melody).commit();
                break;
            case ZOOM:
                liveFragment.showZoomToastAndZoomBar();
                break;
            case PAN:
                showPanControls();
                break;
            default:
                break;
        }
    }

    /** Over the video: holding an arrow moves the camera that way, letting go stops it; the centre centres it. */
    private void showPanControls() {
        // Captured once; every arrow and the centre button use this actor.
        final PanTiltActor actor = liveFragment.getActor();
        View pan = liveFragment.getView().findViewById(R.id.layout_pan);
        View.OnTouchListener arrow = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Each arrow's tag must hold the exact name of a Direction constant; valueOf
                    // throws for any other string.
                    actor.sendPanTilt(PanTiltActor.Direction.valueOf((String) v.getTag()));
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    actor.stop();
                }
                // Returning false leaves the event to the view's own touch handling as well.
                return false;
            }
        };
        // One listener serves all four arrows; the tag of the touched view tells them apart.
        for (int id : new int[] {R.id.pan_up, R.id.pan_down, R.id.pan_left, R.id.pan_right}) {
            pan.findViewById(id).setOnTouchListener(arrow);
        }
        pan.findViewById(R.id.pan_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actor.center();
            }
        });
        pan.setVisibility(View.VISIBLE);
    }

    /** A pinch on the video moves the zoom bar, which scales the video. */
    @Override
    public void setupScaleDetector() {
        scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                SeekBar zoomBar = liveFragment.getSeekBar();
                // With max 100, a scale factor of 1.04 gives a step of round(4.0) = 4; a factor of
                // 1.004 rounds to 0.
                int step = Math.round((detector.getScaleFactor() - 1) * zoomBar.getMax());
                zoomBar.setProgress(zoomBar.getProgress() + step);
                // Until the pinch amounts to a step, the detector keeps measuring from where it began.
                return step != 0;
            }
        });
    }

    /** A touch on the video shows the menus and status, which starts the full-screen fade again. */
    @Override
    public void setupOnTouchEvent() {
        liveFragment.getFFMpegMovieViewAndroid().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event reaches the detector first, so a pinch is tracked while the same
                // touches also show the menus.
                scaleDetector.onTouchEvent(event);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    liveFragment.showSideMenusAndStatus();
                }
                // Consuming the touch keeps the rest of the gesture coming to this listener.
                return true;
            }
        });
    }

    public FFMpeg getFFMpegPlayer() {
        // A failed construction is tried again on the next call.
        if (ffmpegPlayer == null) {
            try {
                ffmpegPlayer = new FFMpeg();
            } catch (FFMpegException e) {
                Log.e(TAG, "No player", e);
            }
        }
        return ffmpegPlayer;
    }

    public void setIsInBGMonitoring(boolean inBGMonitoring) {
        this.inBGMonitoring = inBGMonitoring;
    }

    public boolean isInBGMonitoring() {
        return inBGMonitoring;
    }

    public void showDropdownButton() {
        // Null before onCreateView, so early calls do nothing.
        if (dropdownButton != null) {
            dropdownButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideDropdownButton() {
        if (dropdownButton != null) {
            dropdownButton.setVisibility(View.GONE);
        }
    }

    /** The zoom bar scales the video. */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        View video = liveFragment.getFFMpegMovieViewAndroid();
        // Progress 0 gives scale 1 and the maximum gives 2. With max 100 and progress 50, the
        // scale is 1.5.
        float scale = 1f + progress / (float) seekBar.getMax();
        video.setScaleX(scale);
        video.setScaleY(scale);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
