/*
 * Reads a device's identity record from a raw byte array and passes it between Android components
 * as a Parcelable. The serial number, build date, module ID and daughter ID are decoded on each
 * call from fixed offsets. The device type is derived from the serial number and the connectivity
 * type from the module ID.
 */
package com.ralvofen.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvofen.system.ByteArray;
import com.ralvofen.system.TimeReal;

public class DeviceIdentity implements Parcelable
{
	public enum DeviceTypes
	{
		  UNSUPPORTED(0)
		, DIGIDLEEX(18)
		;

		private DeviceTypes(int value)
		{
			this.value=value;
		}
		
		private int value;
		
		public int getValue()
		{
			return value;
		}
	}
	
	public enum ConnectivityTypes
	{
		  UNSUPPORTED(0)
		, MODEM(2)
	    , NETWORK(3)
	    , WIFI(6);
	    ;

		private ConnectivityTypes(int value)
		{
			this.value=value;
		}
		
		private int value;
		
		public int getValue()
		{
			return value;
		}
	}
		
	/**
	 * Keeps the given array itself, not a copy.
	 */
	public DeviceIdentity(byte[] data)
	{
		this.data=data;
	} 
	private byte[] data;
	
	public String getSerialNumber()
	{
		return ByteArray.toIA5String(data,0,26);
	}
	
	public TimeReal getBuildDate()
	{
		return ByteArray.toTimeReal(data,26);
	}
	
	public DeviceTypes getDeviceTypes()
	{
		// For example, a serial of "18012345" gives DIGIDLEEX, while "1801234" (seven characters)
		// or "28012345" gives UNSUPPORTED.
		if(getSerialNumber().length()==8
		 && getSerialNumber().startsWith("18"))
		{
			return DeviceTypes.DIGIDLEEX;
		}
		
		return DeviceTypes.UNSUPPORTED;
	}
	
	public ConnectivityTypes getConnectivityTypes()
	{
		// The switch matches module IDs, not the enum's getValue numbers, so module IDs 1, 2 and 4
		// all give MODEM.
		switch(getModuleID())
		{
			case 1:
			case 2:
			case 4:
				return ConnectivityTypes.MODEM;
			case 3:
				return ConnectivityTypes.NETWORK;
			case 6:
				return ConnectivityTypes.WIFI;
			default:
				return ConnectivityTypes.UNSUPPORTED;
		}
	}
	
	public int getModuleID()
	{
		// A record of 30 bytes or fewer yields 0, which getConnectivityTypes maps to UNSUPPORTED.
		return (data.length>30) ? data[30]: 0;
	}
	
	public int getDaughterID()
	{
		return (data.length>31) ? data[31]: 0;
	}

	
	public static final Parcelable.Creator<DeviceIdentity> CREATOR = new Parcelable.Creator<DeviceIdentity>()
	{
		public DeviceIdentity createFromParcel(Parcel in)
		{
			return new DeviceIdentity(in);
		}
		
		public DeviceIdentity[] newArray(int size)
		{
			return new DeviceIdentity[size];
		}
	};
	
	private DeviceIdentity(Parcel in)
	{
		// The length that writeToParcel writes first sizes the array before readByteArray fills
		// it, so both methods must keep the same order.
		data=new byte[in.readInt()];
		in.readByteArray(data);
	}
	
	public int describeContents()
	{
		return 0;
	}
	
	public void writeToParcel(Parcel dest,int flags)
	{
		dest.writeInt(data.length);
		dest.writeByteArray(data);
	}
}
