package com.nxcomm.syvalia.ui;

/**
 * Repeats a request; its listener hears the replies.
 */
public class RepeatedRequestManager {

    public interface Listener<T> {
    }
}
