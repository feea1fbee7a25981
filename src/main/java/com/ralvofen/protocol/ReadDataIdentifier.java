/*
 * Pairs each opcode with the first payload byte of the requests that RalvofenProtocol builds,
 * leaving out the frame marker, length and checksum.
 */
package com.ralvofen.protocol;

/**
 * Each identifier is the opcode followed by the section byte, as in the RalvofenProtocol comments.
 * FirmwareVersion and CurrentStatus hold only the opcode.
 */
public class ReadDataIdentifier {
    public static final byte[] DeviceIdentity  =        new byte[] {Instructions.Config.Read, Instructions.ConfigSections.DeviceIdentity};
    public static final byte[] DeviceConfiguration  =   new byte[] {Instructions.Config.Read, Instructions.ConfigSections.DeviceConfiguration};
    public static final byte[] DeviceStatus  =          new byte[] {Instructions.Config.Read, Instructions.ConfigSections.DeviceStatus};

    public static final byte[] ServerConfiguration  =   new byte[] {Instructions.Config.Read, Instructions.ConfigSections.ServerConfiguration};
    public static final byte[] MobileNetwork =          new byte[] {Instructions.Config.Read, Instructions.ConfigSections.MobileNetworks};
    /**
     * These three use IndexedSections codes but hold no index byte, though configRead(section,
     * index) sends one after the section, so the key is the same for every index.
     */
    public static final byte[] WiFiConnection =         new byte[] {Instructions.Config.Read, Instructions.IndexedSections.WiFi};
    public static final byte[] LANConnection =          new byte[] {Instructions.Config.Read, Instructions.IndexedSections.LAN};
    public static final byte[] ProxyServer =            new byte[] {Instructions.Config.Read, Instructions.IndexedSections.Proxy};

    public static final byte[] FirmwareVersion =        new byte[] {Instructions.Device.FirmwareVersion};
    /**
     * currentStatus(byte) sends a status byte after this opcode, which this key leaves out.
     */
    public static final byte[] CurrentStatus =          new byte[] {Instructions.Device.CurrentStatus};
}
