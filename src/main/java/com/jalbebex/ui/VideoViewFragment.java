package com.jalbebex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import base.hubble.meapi.device.CreateSessionKeyResponse;

import com.inanny.camera.R;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.helpers.AsyncPackage;
import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegException;
import com.nxcomm.syvalia.ui.Global;
import com.nxcomm.syvalia.ui.LiveCameraActionButtonListener;
import com.nxcomm.syvalia.ui.MainActivity;
import com.syvalia.MelodyFragment;
import com.syvalia.playback.LiveFragment;

import java.io.IOException;

import ui.LiveMenuItem;

/**
 * The camera view: the selected camera's live video (LiveFragment) and what its action menu
 * opens. The stream comes from the session the server creates for the camera.
 */
public class VideoViewFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, LiveCameraActionButtonListener {
    private static final String TAG = "VideoViewFragment";

    private Device device;
    private LiveFragment liveFragment;
    private FFMpeg ffmpegPlayer;
    private boolean inBGMonitoring;
    private View dropdownButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_view_fragment, container, false);
        dropdownButton = view.findViewById(R.id.video_dropdown);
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
        getChildFragmentManager().beginTransaction().add(R.id.live_container, liveFragment).commit();
        getChildFragmentManager().executePendingTransactions();
        startStream();
    }

    /** Asks the server for a stream session, then hands its URL to the live view. */
    private void startStream() {
        final String apiKey = Global.getApiKey(getActivity());
        final MainActivity activity = (MainActivity) getActivity();
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                activity.setStreamingViaLocal(device.isAvailableLocally());
                String url = null;
                try {
                    CreateSessionKeyResponse res = base.hubble.meapi.Device.getSessionKey(apiKey, device.getProfile().getRegistrationId(), "android");
                    if (res != null && res.getData() != null) {
                        url = res.getData().getUrl();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Could not create a stream session", e);
                }
                final String streamUrl = url;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (streamUrl != null && liveFragment.getView() != null) {
                            liveFragment.setStreamUrl(streamUrl);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        liveFragment.stopStreaming();
        super.onDestroyView();
    }

    @Override
    public void onActionButtonClick(LiveMenuItem item) {
        switch (item) {
            case PRESET:
                liveFragment.showLayoutPreset();
                liveFragment.getListPreset();
                break;
            case MELODY:
                MelodyFragment melody = new MelodyFragment();
                melody.setDevice(device);
                getChildFragmentManager().beginTransaction().replace(R.id.menu_container, melody).commit();
                break;
            case ZOOM:
                liveFragment.showZoomToastAndZoomBar();
                break;
            default:
                break;
        }
    }

    public FFMpeg getFFMpegPlayer() {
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
