/*
 * Reads and edits a raw device configuration block held as one byte array, where each setting sits
 * at a fixed byte offset, bit field or nibble. Single-byte and two-byte fields are read straight
 * from the array, and grouped on/off flags are reached through small inner view classes that share
 * the same array at their own offsets. The outer getters lazily create and cache those views. Many
 * getters treat an all-ones value as "not set" and return a built-in default instead. The
 * Parcelable support writes the length and then the bytes, and rebuilds from them in the same
 * order.
 */
package com.ralvofen.devices;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class DeviceConfiguration implements Parcelable {
	
    /**
     * Backing store shared by this object, every inner view and every caller of toBytes, so a
     * change through any of them shows in all. No length is checked; accessors reach byte 77, so a
     * shorter array throws ArrayIndexOutOfBoundsException only when a field past its end is used.
     */
    private byte[] data;
	/**
	 * Views are created on first request and then reused, so they always point at the array held
	 * when they were built.
	 */
	private FeatureControl featureControl = null;
	private DataBundleControl dataControl;
	private SensorControl sensorControl = null;
	private FMSControl fmsControl = null;
	private IdleTimes idleTimes = null;
	
    /**
     * Combines two bytes with the low byte first, giving 0 to 65535. For example, bytes 0x34, 0x12
     * give 0x34 + 0x12 * 256 = 4660. Masking with 0xFF stops sign extension of bytes of 0x80 and
     * above.
     */
    private int LittleEndianToUInt16(byte[] bytes, int offset) {
    	return (bytes[offset] & 0xFF) + ((bytes[(offset + 1)] & 0xFF) * 256);
    }
    
    /**
     * Keeps only the low 16 bits, so out-of-range input wraps silently. For example, 70000
     * (0x11170) is written as 0x70, 0x11, and -1 becomes 0xFF, 0xFF, which some getters then read
     * as "not set".
     */
    private byte[] LittleEndianFromUInt16(int value) {
    	byte[] result = new byte[2];
    	
    	result[0] = (byte) (value & 0xFF);
    	result[1] = (byte) ((value & 0xFF00) >> 8);
    	
    	return result;
    }

	/**
	 * Keeps the caller's array itself rather than a copy, so later edits here change the caller's
	 * bytes.
	 */
	public DeviceConfiguration(byte[] data) {
        this.data = data;
    }

    /**
     * Must read in the order writeToParcel wrote: first the explicit length, to size the array,
     * then the byte array, which carries its own length prefix.
     */
    private DeviceConfiguration(Parcel source) {
        this.data = new byte[source.readInt()];
        source.readByteArray(this.data);
    }

    //region FEATURE CONTROL
    
    public class FeatureControl {
    	/**
    	 * Two flag bytes starting at offset. Bits are read from the most significant down: bits
    	 * 7..0 of the first byte, then bits 7..4 of the second.
    	 */
    	private byte[] data;
    	private int offset;

        public FeatureControl(byte[] data, int offset) {
            this.data = data;
            this.offset = offset;
        }

        public boolean getCANC() {
        	return (data[offset] & 0x80) == 0x80;
        }
        
        public void setCANC(boolean value) {
        	// The byte is promoted to a sign-extended int, OR'ed or AND'ed with the mask, and then
        	// cast back to keep the low 8 bits, so the other seven flags are untouched. For
        	// example, 0x05 with the flag set becomes 0x85, and 0x85 with it cleared becomes 0x05.
        	data[offset] = (byte) (value ? data[offset] | 0x80 : data[offset] & ~0x80);
        }
        
        public boolean getFMS() {
        	return (data[offset] & 0x40) == 0x40;
        }
        
        public void setFMS(boolean value) {
        	data[offset] = (byte) (value ? data[offset] | 0x40 : data[offset] & ~0x40);
        }
        
        public boolean getKline() {
        	return (data[offset] & 0x20) == 0x20;
        }
        
        public void setKline(boolean value) {
        	data[offset] = (byte) (value ? data[offset] | 0x20 : data[offset] & ~0x20);
        }
        
        public boolean getD8() {
        	return (data[offset] & 0x10) == 0x10;
        }
        
        public void setD8(boolean value) {
        	data[offset] = (byte) (value ? data[offset] | 0x10 : data[offset] & ~0x10);
        }
        
        public boolean getGPS() {
        	return (data[offset] & 0x08) == 0x08;
        }
        
        public void setGPS(boolean value) {
        	data[offset] = (byte) (value ? data[offset] | 0x08 : data[offset] & ~0x08);
        }
        
        public boolean getSensor() {
        	return (data[offset] & 0x04) == 0x04;
        }
        
        public void setSensor(boolean value) {
        	data[offset] = (byte) (value ? data[offset] | 0x04 : data[offset] & ~0x04);
        }
        
        public boolean getBluetooth() {
        	return (data[offset] & 0x02) == 0x02;
        }
        
        public void setBluetooth(boolean value) {
        	data[offset] = (byte) (value ? data[offset] | 0x02 : data[offset] & ~0x02);
        }
        
        public boolean getButton() {
        	return (data[offset] & 0x01) == 0x01;
        }
        
        public void setButton(boolean value) {
        	data[offset] = (byte) (value ? data[offset] | 0x01 : data[offset] & ~0x01);
        }

        public boolean getTachograph() {
        	// Flags from here on live in the top four bits of the second byte; its low four bits
        	// are never changed by this class.
        	return (data[(offset + 1)] & 0x80) == 0x80;
        }
        
        public void setTachograph(boolean value) {
            data[(offset + 1)] = (byte) (value ? data[(offset + 1)] | 0x80 : data[(offset + 1)] & ~0x80);
        }

        public boolean getAuthentication() {
            return (data[(offset + 1)] & 0x40) == 0x40;
        }

        public void setAuthentication(boolean value) {
            data[(offset + 1)] = (byte) (value ? data[(offset + 1)] | 0x40 : data[(offset + 1)] & ~0x40);
        }

        public boolean getDownload() {
            return (data[(offset + 1)] & 0x20) == 0x20;
        }

        public void setDownload(boolean value) {
            data[(offset + 1)] = (byte) (value ? data[(offset + 1)] | 0x20 : data[(offset + 1)] & ~0x20);
        }

        public boolean getUpload() {
            return (data[(offset + 1)] & 0x10) == 0x10;
        }

        public void setUpload(boolean value) {
            data[(offset + 1)] = (byte) (value ? data[(offset + 1)] | 0x10 : data[(offset + 1)] & ~0x10);
        }
        
        public byte[] toBytes() {
        	// Returns the whole shared configuration array, not just this view's two bytes.
        	return data;
        }
    }

    public FeatureControl getFeatureControl() {
    	if(featureControl == null) {
    		// Feature flags occupy bytes 0 and 1 of the shared array.
    		featureControl = new FeatureControl(this.data, 0);
    	}
    	return featureControl;
    }

    //endregion
    
    //region CLOCK SOURCE

    public enum ClockSource {
    	/**
    	 * Writing DEFAULT stores (byte) -1, which is 0xFF. That reads back as 255 and falls to the
    	 * default branch of get, so it round-trips.
    	 */
    	DEFAULT(-1),
        TACHOGRAPH_UNIT(0),
        GPS(1),
        SERVER(2);
    	
        private int value;
        
        private ClockSource(int value) {
        	this.value = value;
        }
        
        /**
         * Only 0, 1 and 2 map to real sources; every other byte value, including 0xFF, reads as
         * DEFAULT.
         */
        public static ClockSource get(int value) {
        	switch(value) {
        	case 0: return TACHOGRAPH_UNIT;
        	case 1: return GPS;
        	case 2: return SERVER;
        	default: return DEFAULT;
        	}
        }
        
        public int toInt() {
        	return this.value;
        }
    }

    public ClockSource getClockSource() {
        return ClockSource.get(data[8] & 0xFF);
    }

    public void setClockSource(ClockSource value) {
    	data[8] = (byte) value.toInt();
    }
    
    //endregion

    //region POLL INTERVALS AND TIMES
    
    public int getTaskPollInterval() {
    	// 0xFF means unset and reads as 6. So storing 255 reads back as 6, and the setter's cast
    	// keeps only the low 8 bits: 300 is stored as 44.
    	int value = data[9] & 0xFF;
    	return value == 0xFF ? 6 : value;
    }
    
    public void setTaskPollInterval(int sec) {
    	data[9] = (byte) (sec);
    }
    
    public int getIdleTimeBeforeSleep() {
    	// Same unset rule as the task poll interval, with a default of 3.
    	int value = data[10] & 0xFF;
    	return value == 0xFF ? 3 : value;
    }
    
    public void setIdleTimeBeforeSleep(int sec) {
    	data[10] = (byte) (sec);
    }
    
    public int getWakeFromSleepInterval() {
    	// Same unset rule, with a default of 12.
    	int value = data[11] & 0xFF;
    	return value == 0xFF ? 12 : value;
    }
    
    public void setWakeFromSleepInterval(int sec) {
    	data[11] = (byte) (sec);
    }
    
    //endregion

    //region REGISTRATION AND BUTTON
    
    public enum RegistrationSource {
    	/**
    	 * As with ClockSource, DEFAULT is written as 0xFF, and any byte other than 0 or 1 reads
    	 * back as DEFAULT.
    	 */
    	DEFAULT(-1),
        MANUAL(0),
        TACHOGRAPH_UNIT(1);
        
    	private int value;
    	
    	private RegistrationSource(int value) {
    		this.value = value;
    	}
    	
    	public static RegistrationSource get(int value) {
    		switch(value) {
    		case 0: return MANUAL;
    		case 1: return TACHOGRAPH_UNIT;
    		default: return DEFAULT;
    		}
    	}
    	
    	public int toInt() {
    		return this.value;
    	}
    }

    public RegistrationSource getRegistrationSource() {
        return RegistrationSource.get(data[12] & 0xFF);
    }

    public void setRegistrationSource(RegistrationSource value) {
        data[12] = (byte) value.toInt();
    }
    
    public enum AuxiliaryButtonFunction {
    	/**
    	 * Only 0 to 4 map to named functions. Any other byte reads as DEFAULT, and setting DEFAULT
    	 * writes 0xFF.
    	 */
    	DEFAULT(-1),
    	NONE(0),
        DOWNLOAD(1),
        GPS_SUPPRESS(2),
        FAST_SENSOR(3),
        SLOW_SENSOR(4);
        
        private int value;
        
        private AuxiliaryButtonFunction(int value) {
        	this.value = value;
        }
        
        public static AuxiliaryButtonFunction get(int value) {
        	switch(value) {
        	case 0: return NONE;
        	case 1: return DOWNLOAD;
        	case 2: return GPS_SUPPRESS;
        	case 3: return FAST_SENSOR;
        	case 4: return SLOW_SENSOR;
        	default: return DEFAULT;
        	}
        }
        
        public int toInt() {
            return this.value;	
        }
    }

    public AuxiliaryButtonFunction getAuxiliaryButtonFunction() {
        return AuxiliaryButtonFunction.get(data[13] & 0xFF);
    }

    public void setAuxiliaryButtonFunction(AuxiliaryButtonFunction value) {
        data[13] = (byte) value.toInt();
    }
    
    //endregion
    
    //region DATA BUNDLE CONTROL
    
    public class DataBundleControl {
    	/**
    	 * Flag byte at offset. Bits 7..3 carry the five flags; bits 2..0 are left alone by every
    	 * setter here.
    	 */
    	private byte[] data;
    	private int offset;
    	
    	public DataBundleControl(byte[] data, int offset) {
    		this.data = data;
    		this.offset = offset;
    	}

        public boolean getGPS() {
        	return (data[offset] & 0x80) == 0x80;
        }
        
        public void setGPS(boolean value) {
        	data[offset] = (byte) (value ? data[offset] | 0x80 : data[offset] & ~0x80);
        }
    	
        public boolean getTachographMode() {
        	return (data[offset] & 0x40) == 0x40;
        }
        
        public void setTachographMode(boolean value) {
        	data[offset] = (byte) (value ? data[offset] | 0x40 : data[offset] & ~0x40);
        }
        
        public boolean getDriverDecisionData() {
        	return (data[offset] & 0x20) == 0x20;
        }
        
        public void setDriverDecisionData(boolean value) {
        	data[offset] = (byte) (value ? data[offset] | 0x20 : data[offset] & ~0x20);
        }
        
        public boolean getFMS() {
        	return (data[offset] & 0x10) == 0x10;
        }
        
        public void setFMS(boolean value) {
        	data[offset] = (byte) (value ? data[offset] | 0x10 : data[offset] & ~0x10);
        }
        
        public boolean getSensor() {
            return (data[offset] & 0x08) == 0x08;
        }

        public void setSensor(boolean value) {
            data[offset] = (byte) (value ? data[offset] | 0x08 : data[offset] & ~0x08);
        }

        public byte[] toBytes() {
            return data;
        }
    }
    
    public DataBundleControl getDataBundleControl() {
    	if(dataControl == null) {
    		// Data bundle flags live in byte 16 of the shared array.
    		dataControl = new DataBundleControl(data, 16);
    	}
    	return dataControl;
    }
    
    public int getDataBundleThreshold() {
    	int value = data[18] & 0xFF;
    	// 0xFF reads as 128. Any other raw value from 0 to 254 is returned as is.
    	return value == 0xFF ? 128 : value;
    }
    
    public void setDataBundleThreshold(int value) {
    	data[18] = (byte) (value);
    }
    
    public int getDataBundleDelay() {
    	int value = data[19] & 0xFF;
    	// 0xFF reads as 6; the setter keeps the low 8 bits only.
    	return value == 0xFF ? 6 : value;
    }
    
    public void setDataBundleDelay(int value) {
    	data[19] = (byte) (value);
    }
    
    //endregion
    
    //region TACHOGRAPH CONFIGURATION
    
    public enum TachographSource {
    	/**
    	 * The numeric values are the 2-bit codes stored in byte 24; declaration order does not
    	 * follow them. Inputs outside 1 to 3, including 0, read as OFF.
    	 */
    	OFF(0),
    	CANC(3),
        KLINE(2),
        D8(1);
    	
    	private int value;
    	
    	private TachographSource(int value) {
    		this.value = value;
    	}
    	
    	public static TachographSource get(int value) {
    		switch(value) {
    		case 1: return D8;
    		case 2: return KLINE;
    		case 3: return CANC;
    		default: return OFF;
    		}
    	}
    	
    	public int toInt() {
    		return value;
    	}
    }
    
    public TachographSource getTachographDownloadSource() {
    	// Masks before shifting so the sign-extended byte cannot leak high bits. For example, 0xD4
    	// & 0xC0 = 0xC0, and >> 6 gives 3, which is CANC.
    	return TachographSource.get(((data[24] & 0xC0) >> 6));
    }
    
    public void setTachographDownloadSource(TachographSource value) {
    	// Clears bits 7..6 first so the OR cannot mix old and new codes. For example, 0xD4 set to
    	// KLINE gives 0x14 | 0x80 = 0x94. The compound assignments narrow back to byte implicitly.
    	data[24] &= 0x3F;
    	data[24] |= ((byte) (value.toInt() << 6));
    }
    
    public TachographSource getTachographModeSource() {
    	// Bits 5..4 of the same byte, decoded as above.
    	return TachographSource.get((data[24] & 0x30) >> 4);
    }
    
    public void setTachographModeSource(TachographSource value) {
    	// Clearing with 0xCF keeps bits 7..6 and 3..0, so the other two source fields survive.
    	data[24] &= 0xCF;
    	data[24] |= ((byte) (value.toInt() << 4));
    }
    
    public TachographSource getDriverDecisionSupportSource() {
    	// Bits 3..2 of byte 24. Bits 1..0 are not used by any accessor here.
    	return TachographSource.get((data[24] & 0x0C) >> 2);
    }
    
    public void setDriverDecisionSupportSource(TachographSource value) {
    	data[24] &= 0xF3;
    	data[24] |= (byte) (value.toInt() << 2);
    }
    
    public int getDDSPollInterval() {
    	int value = data[26] & 0xFF;
    	// 0xFF reads as 2; other raw values are seconds as stored.
    	return value == 0xFF ? 2 : value;
    }
    
    public void setDDSPollInterval(int sec) {
    	data[26] = (byte) (sec);
    }
    
    public byte getCANAddress() {
    	int value = data[27] & 0xFF;
    	// An erased byte (0xFF) reads as 0xFB. Any other value is returned as a signed byte, so
    	// values of 0x80 and above come back negative.
    	return value == 0xFF ? (byte) 0xFB : (byte)value;
    }
    
    public void setCANAddress(byte value) {
    	data[27] = value;
    }
    
    //endregion
 
    //region SENSOR CONTROL
    
    public class SensorControl {
        /**
         * Flag byte at offset. Bits 7..1 carry the seven flags; bit 0 is left untouched.
         */
        private byte[] data;
        private int offset;

        public SensorControl(byte[] data, int offset) {
        	this.data = data;
        	this.offset = offset;
        }

        public boolean getSwitch0() {
            return (data[offset] & 0x80) == 0x80;
        }

        public void setSwitch0(boolean value) {
            data[offset] = (byte) (value ? data[offset] | 0x80 : data[offset] & ~0x80);
        }

        public boolean getSwitch1() {
            return (data[offset] & 0x40) == 0x40;
        }

        public void setSwitch1(boolean value) {
            data[offset] = (byte) (value ? data[offset] | 0x40 : data[offset] & ~0x40);
        }

        public boolean getSwitch2() {
            return (data[offset] & 0x20) == 0x20;
        }

        public void setSwitch2(boolean value) {
            data[offset] = (byte) (value ? data[offset] | 0x20 : data[offset] & ~0x20);
        }

        public boolean getSwitch3() {
            return (data[offset] & 0x10) == 0x10;
        }

        public void setSwitch3(boolean value) {
            data[offset] = (byte) (value ? data[offset] | 0x10 : data[offset] & ~0x10);
        }

        public boolean getAnalogue0() {
            return (data[offset] & 0x08) == 0x08;
        }

        public void setAnalogue0(boolean value) {
            data[offset] = (byte) (value ? data[offset] | 0x08 : data[offset] & ~0x08);
        }

        public boolean getAnalogue1() {
            return (data[offset] & 0x04) == 0x04;
        }

        public void setAnalogue1(boolean value) {
            data[offset] = (byte) (value ? data[offset] | 0x04 : data[offset] & ~0x04);
        }

        public boolean getAccelerometer() {
            return (data[offset] & 0x02) == 0x02;
        }

        public void setAccelerometer(boolean value) {
            data[offset] = (byte) (value ? data[offset] | 0x02 : data[offset] & ~0x02);
        }

        public byte[] toBytes() {
            return data;
        }
    }
    
    public SensorControl getSensorControl() {
    	if(sensorControl == null) {
    		// Sensor flags live in byte 32 of the shared array.
    		sensorControl = new SensorControl(data, 32);
    	}
    	return sensorControl;
    }
    
    public int getAnalogue0SamplingInterval() {
    	int value = data[34] & 0xFF;
    	// Bytes 34 to 36 each hold one sampling interval; 0xFF in any of them reads as 5.
    	return value == 0xFF ? 5 : value;
    }
    
    public void setAnalogue0SamplingInterval(int sec) {
    	data[34] = (byte) (sec);
    }
    
    public int getAnalogue1SamplingInterval() {
    	int value = data[35] & 0xFF;
    	return value == 0xFF ? 5 : value;
    }
    
    public void setAnalogue1SamplingInterval(int sec) {
    	data[35] = (byte) (sec);
    }
    
    public int getAccelerometerSamplingInterval() {
    	int value = data[36] & 0xFF;
    	return value == 0xFF ? 5 : value;
    }
    
    public void setAccelerometerSamplingInterval(int sec) {
    	data[36] = (byte) (sec);
    }
    
    public int getAnalogue0ThresholdLow() {
    	// 0xFFFF in bytes 48 and 49 reads as a low threshold of 0.
    	int value = LittleEndianToUInt16(data, 48);
    	return value == 0xFFFF ? 0 : value;
    }
    
    public void setAnalogue0ThresholdLow(int value) {
    	System.arraycopy(LittleEndianFromUInt16(value), 0, data, 48, 2);
    }
    
    public int getAnalogue0ThresholdHigh() {
    	// No unset check here, so erased bytes read as 65535.
    	return LittleEndianToUInt16(data, 50);
    }
    
    public void setAnalogue0ThresholdHigh(int value) {
    	System.arraycopy(LittleEndianFromUInt16(value), 0, data, 50, 2);
    }
    
    public int getAnalogue1ThresholdLow() {
    	int value = LittleEndianToUInt16(data, 52);
    	// Same rule as the analogue 0 low threshold, in bytes 52 and 53.
    	return value == 0xFFFF ? 0 : value;
    }
    
    public void setAnalogue1ThresholdLow(int value) {
    	System.arraycopy(LittleEndianFromUInt16(value), 0, data, 52, 2);
    }
    
    public int getAnalogue1ThresholdHigh() {
    	// Raw value from bytes 54 and 55, with no unset default.
    	return LittleEndianToUInt16(data, 54);
    }
    
    public void setAnalogue1ThresholdHigh(int value) {
    	System.arraycopy(LittleEndianFromUInt16(value), 0, data, 54, 2);
    }
    
    public int getAnalogue0Interval() {
    	int value = data[56] & 0xFF;
    	// 0xFF reads as 6. The analogue 1 interval in byte 57 follows the same rule.
    	return value == 0xFF ? 6 : value;
    }
    
    public void setAnalogue0Interval(int sec) {
    	data[56] = (byte) (sec);
    }
    
    public int getAnalogue1Interval() {
    	int value = data[57] & 0xFF;
    	return value == 0xFF ? 6 : value;
    }
    
    public void setAnalogue1Interval(int sec) {
    	data[57] = (byte) (sec);
    }
    
    public int getAccelerometerThreshold() {
    	// Raw value from bytes 58 and 59; erased bytes read as 65535.
    	return LittleEndianToUInt16(data, 58);
    }
    
    public void setAccelerometerThreshold(int g) {
    	System.arraycopy(LittleEndianFromUInt16(g), 0, data, 58, 2);
    }
    
    //endregion
    
    //region FMS CONTROL
    
    public class FMSControl {
    	/**
    	 * Flag byte at offset. Only bits 7 and 6 are used; the setters keep the other six bits.
    	 */
    	private byte[] data;
    	private int offset;
    	
    	public FMSControl(byte[] data, int offset) {
    		this.data = data;
    		this.offset = offset;
    	}
    	
    	public boolean getInJourney() {
    		return (data[offset] & 0x80) == 0x80;
    	}
    	
    	public void setInJourney(boolean value) {
    		data[offset] = (byte) (value ? data[offset] | 0x80 : data[offset] & ~0x80);
    	}
    	
    	public boolean getOnChange() {
    		return (data[offset] & 0x40) == 0x40;
    	}
    	
    	public void setOnChange(boolean value) {
    		data[offset] = (byte) (value ? data[offset] | 0x40 : data[offset] & ~0x40);
    	}
    	
    	public byte[] toBytes() {
    		return data;
    	}
    }
    
    public FMSControl getFMSControl() {
    	if(fmsControl == null) {
    		// FMS flags live in byte 64, and the poll interval follows in byte 65.
    		fmsControl = new FMSControl(data, 64);
    	}
    	return fmsControl;
    }
    
    public int getInJourneyPollInterval() {
    	int value = data[65] & 0xFF;
    	// 0xFF reads as 6.
    	return value == 0xFF ? 6 : value;
    }
    
    public void setInJourneyPollInterval(int sec) {
    	data[65] = (byte) (sec);
    }
    
    public int getFMSBaudRate() {
    	int value = data[66] & 0xFF;
    	// The stored byte is a divisor minus one. For example, 7 gives 2000000 / 8 = 250000, and 3
    	// gives 500000. An erased byte also reads as 250000.
    	return value == 0xFF ? 250000 : (2000000 / (value + 1));
    }
    
    public void setFMSBaudRate(int value) {
    	// Integer division makes the value round-trip only for exact divisors: 300000 stores 5 and
    	// reads back 333333. An input of 0 throws ArithmeticException. Inputs above 2000000 store
    	// -1 (0xFF), which reads as the 250000 default.
    	data[66] = (byte) (2000000 / value - 1);
    }
    
    //endregion
    
    //region IDLE TIMES
    
    public class IdleTimes {
    	/**
    	 * A single byte split in two: the high nibble holds the short idle time and the low nibble
    	 * the long one. Each is limited to 0 to 15.
    	 */
    	private byte[] data;
    	private int offset;
    	
    	public IdleTimes(byte[] data, int offset) {
    		this.data = data;
    		this.offset = offset;
    	}
    	
    	public int getShort() {
    		// Masks to 0..255 before shifting, so the result is 0 to 15. A nibble of 15 reads as
    		// 2.
    		int value = (data[offset] & 0xFF) >> 4;
    		return value == 0x0F ? 2 : value;
    	}
    	
    	public void setShort(int sec) {
    		// Keeps the low nibble and replaces the high one. For example, 0x35 with setShort(9)
    		// becomes 0x05 + 0x90 = 0x95. Input wraps modulo 16, so 18 is stored as 2.
    		data[offset] = (byte) ((data[offset] & 0x0F) + ((sec & 0x0F) << 4));
    	}
    	
    	public int getLong() {
    		int value = data[offset] & 0x0F;
    		// A nibble of 15 reads as 5, so setLong(15) reads back as 5.
    		return value == 0x0F ? 5 : value;
    	}
    	
    	public void setLong(int min) {
    		// Keeps the high nibble; masking the sign-extended byte with 0xF0 still yields 0 to
    		// 0xF0.
    		data[offset] = (byte) ((data[offset] & 0xF0) + (min & 0x0F));
    	}
    	
    	public byte[] toBytes() {
    		return data;
    	}
    }
    
    public IdleTimes getIdleTimes() {
    	if(idleTimes == null) {
    		// Idle time nibbles live in byte 72.
    		idleTimes = new IdleTimes(data, 72);
    	}
    	return idleTimes;
    }
    
    public int getHighEngineLoadThreshold() {
    	int value = data[73] & 0xFF;
    	// 0xFF reads as 90. Values above 100 are not rejected by the setter.
    	return value == 0xFF ? 90 : value;
    }
    
    public void setHighEngineLoadThreshold(int percents) {
    	data[73] = (byte) percents;
    }
    
    public BigDecimal getHeavyBrakingThreshold() {
    	int x = LittleEndianToUInt16(data, 74);
    	
    	// Erased bytes (0xFFFF) read as 1.5.
    	if(x == 0xFFFF) {
    		return new BigDecimal("1.5");
    	}
    	else {
    		// Divides the raw value by 92.16, then rounds to the nearest quarter and returns it
    		// with two decimals. For example, raw 138 gives 1.4974, times 4 is 5.99, which rounds
    		// to 6, so the result is 1.50.
    		return new BigDecimal(x)
                   .divide(new BigDecimal("92.16"), MathContext.DECIMAL128)
                   .multiply(new BigDecimal("4"))
                   .setScale(0, RoundingMode.HALF_UP)
                   .divide(new BigDecimal("4"), 2, RoundingMode.HALF_UP);
    	}
    }
    
    public void setHeavyBrakingThreshold(BigDecimal g) {
    	// Multiplies by 92.16 and rounds half up, so 1.5 stores 138 and 0.3 stores 28, which reads
    	// back as 0.25. Results above 65535 (inputs above about 711.1) wrap to 16 bits.
    	System.arraycopy(LittleEndianFromUInt16(g
                .multiply(new BigDecimal("92.16"))
                .setScale(0, RoundingMode.HALF_UP)
                .intValue()), 0, data, 74, 2);
    }
    
    public BigDecimal getHeavyAccelerationThreshold() {
    	int x = LittleEndianToUInt16(data, 76);
    	
    	if(x == 0xFFFF) {
    		return new BigDecimal("1.5");
    	}
    	else {
    		// Same decoding as heavy braking, applied to bytes 76 and 77.
    		return new BigDecimal(x)
                   .divide(new BigDecimal("92.16"), MathContext.DECIMAL128)
                   .multiply(new BigDecimal("4"))
                   .setScale(0, RoundingMode.HALF_UP)
                   .divide(new BigDecimal("4"), 2, RoundingMode.HALF_UP);
    	}
    }
    
    public void setHeavyAccelerationThreshold(BigDecimal g) {
    	// Same encoding as the heavy braking setter, applied to bytes 76 and 77.
    	System.arraycopy(LittleEndianFromUInt16(g
                .multiply(new BigDecimal("92.16"))
                .setScale(0, RoundingMode.HALF_UP)
                .intValue()), 0, data, 76, 2);
    }
    
    //endregion
    
    public byte[] toBytes() {
        // Returns the live shared array. Writing to it changes this object and every cached view.
        return this.data;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The explicit length must precede the array, because the private constructor reads it
        // first to size its buffer. Only the bytes are written; cached views are rebuilt on demand
        // after unparceling.
        dest.writeInt(this.data.length);
        dest.writeByteArray(this.data);
    }

    /**
     * The static CREATOR field is how Android rebuilds instances from a Parcel. It delegates to
     * the private constructor that reads the length and the bytes.
     */
    public static final Creator<DeviceConfiguration> CREATOR = new Creator<DeviceConfiguration>() {
        public DeviceConfiguration createFromParcel(Parcel source) {
            return new DeviceConfiguration(source);
        }

        public DeviceConfiguration[] newArray(int size) {
            // Returns an array of nulls, for the framework to fill.
            return new DeviceConfiguration[size];
        }
    };
}
