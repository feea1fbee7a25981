/*
 * Groups the single-byte codes of the device protocol: acknowledge replies, config read and write
 * opcodes, device commands, and the section bytes that RalvofenProtocol places first in a config
 * payload, whether plain or indexed.
 */
package com.ralvofen.protocol;

public final class Instructions {
    public static class Acknowledge {
        /**
         * The (byte) casts are required for codes of 0x80 and above, which lie outside the signed
         * Java byte range; 0xaa, for example, is stored as -86.
         */
        public static final byte Ask =          (byte)0xaa;
        public static final byte OK =           (byte)0xa0;
        public static final byte Error =        (byte)0xae;
        public static final byte Failure =      (byte)0xaf;
    }

    public static class Config {
        public static final byte Write =        (byte)0xcc;
        public static final byte Read =         (byte)0xca;
    }

    public static class Device {
        public static final byte BeginConfiguration = (byte)0x50;
        public static final byte FirmwareVersion =    (byte)0xd0;
        public static final byte Reboot =             (byte)0xd5;
        public static final byte CurrentStatus =      (byte)0x5c;
    }

    public static class ConfigSections {
        public static final byte DeviceIdentity =           (byte)0x01;
        public static final byte DeviceConfiguration =      (byte)0x02;
        public static final byte DeviceStatus =             (byte)0x03;
        public static final byte ServerConfiguration =      (byte)0x40;
        public static final byte MobileNetworks =           (byte)0x43;
    }

    public static class IndexedSections {
        public static final byte Server =           (byte)0x71;
        public static final byte LAN =              (byte)0x72;
        public static final byte Proxy =            (byte)0x73;
        public static final byte WiFi =             (byte)0x74;
    }
}
