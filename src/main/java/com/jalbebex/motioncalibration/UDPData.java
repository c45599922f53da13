package com.jalbebex.motioncalibration;

/**
 * Class which represents the packet sent by camera during motion score calibration
 *
 */

public class UDPData {

    private static final String TAG = UDPData.class.getSimpleName();

    private byte[] bytes;
    private int threshold = 0;
    private boolean motionStart = false;
    private boolean motionStop = false;

    public UDPData(byte[] bytes) {
        this.bytes = bytes;
        // Packets shorter than two bytes leave threshold at 0 and both flags false.
        if (bytes.length >= 2) {
            // Reads the first two bytes as an unsigned big-endian 16-bit value. The & 0xff stops
            // negative bytes from sign-extending.
            int currentSensitivity = ((int)bytes[0] & 0xff) << 8 | ((int)bytes[1] & 0xff);
            // Keeps the upper 14 bits. For example, 0x01 0x05 is 261, giving threshold 65 and low
            // bits 01, which sets only motionStop. Low bits 11 set only motionStart.
            threshold = currentSensitivity >> 2;
            int motionFlags = currentSensitivity & 0x03;
            if(motionFlags == 0b01){
                motionStop = true;
            } else if((currentSensitivity & 0b01) == 0b01){
                motionStart = true;
            }
        }
    }

    public int getThreshold() {
        return threshold;
    }

    public boolean isMotionStart() {
        return motionStart;
    }

    public boolean isMotionStop() {
        return motionStop;
    }
}
