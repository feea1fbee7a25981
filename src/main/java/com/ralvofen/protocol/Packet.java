package com.ralvofen.protocol;

/**
 * The frame checksum: the XOR of every byte of the frame but its last, which is the checksum's own
 * slot. A received frame is intact when GetChecksum(frame) equals its last byte.
 */
public final class Packet {

    public static byte GetChecksum(byte[] frame) {
        byte checksum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            checksum ^= frame[i];
        }
        return checksum;
    }
}
