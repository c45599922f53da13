package com.nxcomm.syvalia.ui;

import ui.LiveMenuItem;

/**
 * Receives the taps on the live view's action menu.
 */
public interface LiveCameraActionButtonListener {
    void onActionButtonClick(LiveMenuItem item);
}
