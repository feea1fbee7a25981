/*
 * Unit tests of the byte blocks behind the settings screens, each built straight from a byte array
 * and checked through its getters and setters. They fix where fields sit, how packed fields share
 * bytes and nibbles, which byte order each integer uses, and how TimeReal counts seconds.
 */
package com.ralvofen.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvofen.system.TimeReal;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;

/** The rules of the blocks that the settings screens edit. */
public class DevicesTest
{
    /**
     * The 0xFF fill gives every field its all-ones bytes, which the defaults test expects to read
     * back.
     */
    private static byte[] unset(int size)
    {
        byte[] block = new byte[size];
        Arrays.fill(block, (byte) 0xFF);
        return block;
    }

    @Test
    public void unsetConfigurationBytesReadAsDefaults()
    {
        // The expected values show which fields fall back to a default: the high threshold's 65535
        // is just two 0xFF bytes, while the low threshold reads 0 and the clock source reads
        // DEFAULT.
        DeviceConfiguration config = new DeviceConfiguration(unset(78));

        assertEquals(DeviceConfiguration.ClockSource.DEFAULT, config.getClockSource());
        assertEquals(6, config.getTaskPollInterval());
        assertEquals(128, config.getDataBundleThreshold());
        assertEquals((byte) 0xFB, config.getCANAddress());
        assertEquals(250000, config.getFMSBaudRate());
        assertEquals(2, config.getIdleTimes().getShort());
        assertEquals(5, config.getIdleTimes().getLong());
        assertEquals(0, config.getAnalogue0ThresholdLow());
        assertEquals(65535, config.getAnalogue0ThresholdHigh());
        assertEquals(new BigDecimal("1.5"), config.getHeavyBrakingThreshold());
    }

    @Test
    public void packedConfigurationFieldsKeepTheirNeighbours()
    {
        // The test inspects this array after the setters, so it relies on each setter writing
        // straight into it.
        byte[] block = new byte[78];
        DeviceConfiguration config = new DeviceConfiguration(block);

        config.setTachographModeSource(DeviceConfiguration.TachographSource.D8);
        config.setTachographDownloadSource(DeviceConfiguration.TachographSource.D8);
        // Rewriting the download source must leave the mode source set just before it, and the
        // untouched driver decision source, as they were.
        config.setTachographDownloadSource(DeviceConfiguration.TachographSource.KLINE);
        assertEquals(DeviceConfiguration.TachographSource.KLINE, config.getTachographDownloadSource());
        assertEquals(DeviceConfiguration.TachographSource.D8, config.getTachographModeSource());
        assertEquals(DeviceConfiguration.TachographSource.OFF, config.getDriverDecisionSupportSource());

        config.getFeatureControl().setUpload(true);
        config.getFeatureControl().setCANC(true);
        config.getFeatureControl().setCANC(false);
        assertTrue(config.getFeatureControl().getUpload());
        // Only Upload stays set, as 0x10 in byte 1, so clearing CANC did not touch Upload's bit.
        assertEquals(0x10, block[1]);

        config.getIdleTimes().setLong(9);
        config.getIdleTimes().setShort(4);
        // Long idle goes in the high nibble and short idle in the low one: 9, then 4, give 0x49.
        assertEquals(0x49, block[72]);

        config.setFMSBaudRate(500000);
        // The baud rate is stored as a code, not as the rate: 500000 gives 3.
        assertEquals(3, block[66]);
        config.setHeavyBrakingThreshold(new BigDecimal("1.5"));
        assertEquals((byte) 138, block[74]);
        assertEquals(0, block[75]);
        config.setAnalogue1ThresholdHigh(0x1234);
        // Thresholds are little-endian: 0x1234 puts 0x34 in byte 54 and 0x12 in byte 55, unlike
        // the big-endian integers that ByteArray reads.
        assertEquals(0x34, block[54]);
        assertEquals(0x12, block[55]);
    }

    @Test
    public void wifiFormatAndEncryptionShareOneByte()
    {
        byte[] block = new byte[194];
        // In 0x16 the high nibble 1 is the hex format and the low nibble 6 is WPA2 AES.
        block[1] = 0x16;
        WifiConnection wifi = new WifiConnection(block);
        assertSame(WifiConnection.PassphraseFormat.HexString, wifi.getPassphraseFormat());
        assertSame(WifiConnection.Encryption.WPA2_AES, wifi.getEncryption());

        wifi.setEncryption(WifiConnection.Encryption.WEP_64bit);
        // Setting the encryption replaces only the low nibble (6 becomes 1); setting the format
        // then replaces only the high nibble (1 becomes 0).
        assertEquals(0x11, block[1]);
        wifi.setPassphraseFormat(WifiConnection.PassphraseFormat.ASCII);
        assertEquals(0x01, block[1]);

        block[2] = (byte) 0xFF;
        // An 0xFF in byte 2 ends the SSID at once, so it reads as empty.
        assertEquals("", wifi.getSSID());
    }

    @Test
    public void proxyAndLanFieldsSitAtTheirOffsets()
    {
        ProxyServer proxy = new ProxyServer(new byte[128]);
        assertEquals(ProxyServer.ProxyOptions.NONE, proxy.getUseProxy());
        // An all-zero proxy block reads as no proxy on port 1080.
        assertEquals(1080, proxy.getPortNumber());
        proxy.setUseProxy(ProxyServer.ProxyOptions.SOCKS5);
        proxy.setPortNumber(8080);
        proxy.setHostName("proxy.local");
        proxy.setPassword("secret");
        assertEquals('P', proxy.toBytes()[0]);
        // The port is big-endian in bytes 1 and 2: 8080 is 0x1F90.
        assertArrayEquals(new byte[] {0x1F, (byte) 0x90}, Arrays.copyOfRange(proxy.toBytes(), 1, 3));
        assertEquals("proxy.local", proxy.getHostName());
        assertEquals("secret", proxy.getPassword());
        assertEquals(ProxyServer.ProxyOptions.SOCKS5, proxy.getUseProxy());

        LANConnection lan = new LANConnection(new byte[81]);
        lan.setUseDHCP(true);
        lan.setIPAddress("192.168.100.200");
        // A shorter address written over a longer one reads back on its own, so nothing of the
        // earlier text is left behind.
        lan.setIPAddress("10.0.0.5");
        lan.setAlternateDNS("8.8.4.4");
        assertTrue(lan.getUseDHCP());
        assertEquals("10.0.0.5", lan.getIPAddress());
        assertEquals("", lan.getSubnetMask());
        assertEquals("8.8.4.4", lan.getAlternateDNS());
        // The alternate DNS text starts at byte 65.
        assertEquals('8', lan.toBytes()[65]);
    }

    @Test
    public void timeRealCountsWholeSecondsInUtc()
    {
        TimeReal early = new TimeReal(0);
        TimeReal later = new TimeReal(90000);

        // 90000 s is one day and 3600 s after the epoch, shown in UTC.
        assertEquals("1970-01-02 01:00:00", later.toString());
        // The sign follows the order of the arguments: the later time first gives 1, the earlier
        // first gives -1.
        assertEquals(1, TimeReal.daysBetween(later, early));
        assertEquals(-1, TimeReal.daysBetween(early, later));
        assertSame(early, TimeReal.first(early, later));
        assertSame(later, TimeReal.last(early, later));
        // first and last return one of the instances passed in, maxValue included.
        assertSame(TimeReal.maxValue, TimeReal.last(later, TimeReal.maxValue));
        assertSame(later, TimeReal.first(later, TimeReal.maxValue));
        assertTrue(early.equals(TimeReal.minValue));
        // equals is false for a Long, even when it holds the same count.
        assertFalse(later.equals(90000L));
        // 90999 ms is cut down to 90 whole seconds.
        assertEquals(90, TimeReal.valueOf(new java.util.Date(90999)).getTicks());
    }
}
