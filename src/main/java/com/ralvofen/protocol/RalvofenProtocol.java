/*
 * Turns each device request into a complete frame by wrapping an opcode from Instructions, plus
 * any section, index and value bytes, in a fresh Instruction and returning its bytes.
 */
package com.ralvofen.protocol;

public class RalvofenProtocol {
    public static byte[] acknowledge()
    {
        // Ask takes no payload, so the result is the five-byte form with a zero length field.
        return new Instruction(Instructions.Acknowledge.Ask).toBytes();
    }

    /**
     * ReadDataIdentifier: 0xca 01
     */
    public static byte[] configRead(byte section)
    {
        return new Instruction(
                Instructions.Config.Read,
                new byte[] { section }
        ).toBytes();
    }

    /**
     * ReadDataIdentifier: 0xca 71 43
     */
    public static byte[] configRead(byte section, byte index)
    {        
        return new Instruction(
                Instructions.Config.Read,
                new byte[] { section, index }
        ).toBytes();
    }

    public static byte[] configWrite(byte section, byte[] value)
    {
        // The section byte leads the payload, so a 3-byte value gives a 4-byte payload and a
        // 9-byte frame; a null value throws NullPointerException here, and an empty one sends the
        // section alone.
        byte[] payload = new byte[value.length + 1];
        payload[0] = section;
        System.arraycopy(value, 0, payload, 1, value.length);

        return new Instruction(
                Instructions.Config.Write,
                payload
        ).toBytes();
    }

    public static byte[] configWrite(byte section, byte index, byte[] value)
    {
        // Same as above with the index after the section, so the value starts at payload offset 2.
        byte[] payload = new byte[value.length + 2];
        payload[0] = section;
        payload[1] = index;
        System.arraycopy(value, 0, payload, 2, value.length);

        return new Instruction(
                Instructions.Config.Write,
                payload
        ).toBytes();
    }

    /**
     * ReadDataIdentifier: 0x5c 01
     */
    public static byte[] currentStatus(byte status)        {
        return new Instruction(
                Instructions.Device.CurrentStatus,
                new byte[] { status }
        ).toBytes();
    }

    /**
     * ReadDataIdentifier: 0xd0
     */
    public static byte[] firmwareVersion() {
        return new Instruction(Instructions.Device.FirmwareVersion).toBytes();
    }

    public static byte[] beginConfiguration() {
        return new Instruction(Instructions.Device.BeginConfiguration).toBytes();
    }

    public static byte[] reboot() {
        return new Instruction(Instructions.Device.Reboot).toBytes();
    }
}
