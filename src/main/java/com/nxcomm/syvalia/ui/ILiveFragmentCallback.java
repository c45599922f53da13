package com.nxcomm.syvalia.ui;

/**
 * The live view's host sets up pinch zoom and touch handling on the video.
 */
public interface ILiveFragmentCallback {
    void setupScaleDetector();

    void setupOnTouchEvent();
}
