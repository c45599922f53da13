// Stand-in for com.media.ffmpeg.FFMpegException (the native FFmpeg video player, not to be had
// here): the checked exception the player declares.
package com.media.ffmpeg;

public class FFMpegException extends Exception {
}
