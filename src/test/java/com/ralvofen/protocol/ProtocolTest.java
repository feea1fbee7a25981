/*
 * Checks frame building in the protocol classes and the byte conversions beneath them with plain
 * JUnit, without Android. Each test builds bytes by hand or through the library and compares them
 * with fixed values.
 */
package com.ralvofen.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralvofen.devices.DeviceIdentity;
import com.ralvofen.devices.DeviceStatus;
import com.ralvofen.system.ByteArray;
import com.ralvofen.system.TimeReal;

import org.junit.Test;

/** The frames that the protocol classes build, and the byte conversions that they rest on. */
public class ProtocolTest
{
    @Test
    public void framesCarryTheBigEndianLengthAndAnXorChecksum()
    {
        // A frame is a start byte, the instruction, a two-byte big-endian payload length, the
        // payload and a checksum; a reboot carries no payload.
        assertArrayEquals(new byte[] {0x55, (byte) 0xCA, 0, 1, 1, (byte) 0x9F}, RalvofenProtocol.configRead(Instructions.ConfigSections.DeviceIdentity));
        assertArrayEquals(new byte[] {0x55, (byte) 0xD5, 0, 0, (byte) 0x80}, RalvofenProtocol.reboot());

        byte[] frame = RalvofenProtocol.configWrite(Instructions.IndexedSections.WiFi, (byte) 0, new byte[300]);
        // The payload is the section byte, the index byte and 300 data bytes, 302 in all, so the
        // frame holds 4 + 302 + 1 = 307 bytes.
        assertEquals(307, frame.length);
        assertEquals(302, ByteArray.toUInt16(frame, 2));
        assertEquals(Packet.GetChecksum(frame), frame[frame.length - 1]);
    }

    @Test
    public void bytesConvertUnsignedAndBigEndian()
    {
        assertEquals("CA 74", ByteArray.toHexString(ReadDataIdentifier.WiFiConnection, " "));
        assertEquals("02 FF", ByteArray.toHexString(new byte[] {1, 2, (byte) 0xFF}, 1, 2));
        byte[] data = {(byte) 0xFF, (byte) 0xFE, (byte) 0x80, 0, 0};
        assertEquals(255, ByteArray.toUInt8(data, 0));
        // Big-endian: 0xFF then 0xFE reads as 0xFFFE = 65534; the three-byte read gives 0xFFFE80,
        // and TimeReal reads four bytes.
        assertEquals(65534, ByteArray.toUInt16(data, 0));
        assertEquals(0xFFFE80L, ByteArray.toUInt32(data, 0, 3));
        assertEquals(0xFFFE8000L, ByteArray.toTimeReal(data, 0).getTicks());
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, ByteArray.fromTimeReal(TimeReal.maxValue));
    }

    @Test
    public void theIdentityBlockReadsItsFields()
    {
        byte[] block = new byte[32];
        System.arraycopy(ByteArray.fromIA5String("18000123"), 0, block, 0, 8);
        System.arraycopy(ByteArray.fromTimeReal(new TimeReal(1500000000L)), 0, block, 26, 4);
        // Serial at bytes 0 to 7, build date at 26 to 29, and byte 30 alone yields both the device
        // type and the connectivity.
        block[30] = 6;

        DeviceIdentity identity = new DeviceIdentity(block);
        assertEquals("18000123", identity.getSerialNumber());
        assertEquals(DeviceIdentity.DeviceTypes.DIGIDLEEX, identity.getDeviceTypes());
        assertEquals(1500000000L, identity.getBuildDate().getTicks());
        assertEquals(DeviceIdentity.ConnectivityTypes.WIFI, identity.getConnectivityTypes());
    }

    @Test
    public void theRegistrationReadsInItsCodePage()
    {
        byte[] block = new byte[18];
        // Byte 0 selects the code page that the registration is encoded in.
        block[0] = 2;
        DeviceStatus status = new DeviceStatus(block);
        status.setRegistration("ŁÓDŹ 1");

        // The registration text starts at byte 1, encoded through the chosen code page.
        assertEquals((byte) 0xA3, block[1]);
        assertEquals("ŁÓDŹ 1", status.getRegistration());
        // An unset code page reads in the first code page; the text ends at the first 0 byte.
        assertEquals("A", ByteArray.toString(new byte[] {(byte) 0xFF, 'A', 0, 'B'}, 0, 4));
    }
}
