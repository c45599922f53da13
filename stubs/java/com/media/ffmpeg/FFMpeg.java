// Stand-in for com.media.ffmpeg.FFMpeg (the native FFmpeg video player, not to be had here): there
// is no native library to load, so construction always succeeds; it still declares the checked
// FFMpegException, as the app's callers catch it.
package com.media.ffmpeg;

public class FFMpeg {

    public FFMpeg() throws FFMpegException {
    }
}
