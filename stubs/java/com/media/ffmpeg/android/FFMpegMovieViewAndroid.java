// Stand-in for com.media.ffmpeg.android.FFMpegMovieViewAndroid (the native FFmpeg video player's
// view, not to be had here): a plain View that renders nothing. setVideoPath records the stream
// URL and marks the player as playing until release(); the path, the P2P clients and the other
// settings it was given can be read back.
package com.media.ffmpeg.android;

import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.media.ffmpeg.FFMpeg;
import com.nxcomm.jstun_android.P2pClient;

public class FFMpegMovieViewAndroid extends View {

    private static final String TAG = "FFMpegMovieViewAndroid";

    private volatile boolean playing;
    private volatile boolean releasing;
    private volatile String videoPath;
    private volatile P2pClient[] p2pClients;
    private volatile boolean audioEnabled = true;
    private Fragment videoViewFragment;
    private FFMpeg player;
    private Handler handler;

    public FFMpegMovieViewAndroid(Context context) {
        super(context);
    }

    public FFMpegMovieViewAndroid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The caller passes its VideoViewFragment (a Fragment). */
    public void setVideoViewFragment(Fragment fragment) {
        this.videoViewFragment = fragment;
    }

    public void setFFMpegPlayer(FFMpeg player) {
        this.player = player;
    }

    public void setP2PInfo(P2pClient[] clients) {
        this.p2pClients = clients;
    }

    public P2pClient[] getP2PInfo() {
        return p2pClients;
    }

    public void initVideoView(Handler handler, boolean showDialog, boolean isSharedCam) {
        this.handler = handler;
        Log.d(TAG, "initVideoView sharedCam=" + isSharedCam);
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
        this.playing = true;
        Log.d(TAG, "playing " + path + (p2pClients != null ? " via " + p2pClients.length + " P2P client(s)" : ""));
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isReleasingPlayer() {
        return releasing;
    }

    public void release() {
        releasing = true;
        playing = false;
        handler = null;
        Log.d(TAG, "released " + videoPath);
        releasing = false;
    }

    public void enableAudio(boolean enabled) {
        this.audioEnabled = enabled;
    }

    public void resumeDisplay() {
        Log.d(TAG, "resumeDisplay");
    }

    public void checkAndFlushAllBuffers() {
        Log.d(TAG, "checkAndFlushAllBuffers");
    }
}
