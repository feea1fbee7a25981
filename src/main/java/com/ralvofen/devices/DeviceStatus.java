/*
 * Wraps a device status record held in a byte array: a code page byte at offset 0, registration
 * characters from offset 1, and a four-byte authentication date at offset 14. Getters and setters
 * read and write the shared array in place, so toBytes returns every change made. setRegistration
 * depends on the code page already being stored.
 */
package com.ralvofen.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvofen.system.ByteArray;
import com.ralvofen.system.TimeReal;

import java.io.UnsupportedEncodingException;

public class DeviceStatus implements Parcelable
{
	public DeviceStatus(byte[] data)
	{
		// The array is stored by reference, so setters also change the caller's array.
		this.data=data;
	}

	private byte[] data;
	
	public  int getRegistrationCodePage()
	{
		return ByteArray.toUInt8(this.data,RegistrationCodePage);
	}

	/**
	 * Set this before setRegistration, which picks its charset from this byte.
	 */
	public void setRegistrationCodePage(int value)
	{
		this.data[RegistrationCodePage]=(byte)value;
	}	
	
	public String getRegistration()
	{
		// read from the code page byte onwards
		return ByteArray.toString(data,RegistrationCodePage,Registration_Length);	
	}
	
	public void setRegistration(String value)
	{
		byte[] byteArray;
		try
		{
			// The charset name is built from the stored code page, so 1 gives "ISO-8859-1". If the
			// name is not supported, the catch falls back to the platform default charset.
			byteArray=value.getBytes("ISO-8859-"+data[RegistrationCodePage]);
		}
		catch(UnsupportedEncodingException ex)
		{
			byteArray=value.getBytes();
		}
		// At most Registration_Length - 1 bytes fit before the last authentication date.
		System.arraycopy(byteArray, 0, this.data,Registration , Math.min(byteArray.length, Registration_Length-1));
		
		// Zeroes the rest of the registration field after the encoded bytes. For example, 5
		// encoded bytes fill offsets 1 to 5, and offsets 6 to 13 are cleared.
		for (int i=byteArray.length;i<Registration_Length-1;i++)
			this.data[Registration+i]=0;
	}
	
	public TimeReal getDateOfLastAuthentication()
	{
		return ByteArray.toTimeReal(data,DateOfLastAuthentication);
	}
	
	public void setDateOfLastAuthentication(TimeReal value )
	{
		byte[] byteArray=ByteArray.fromTimeReal(value);
		// Only the first four bytes of the encoded date are copied, at offsets 14 to 17.
		System.arraycopy(byteArray,0,this.data,DateOfLastAuthentication,4);
	}
	
	
	public byte[] toBytes()
	{
		return data;
	}
	
	private static final int RegistrationCodePage=0;     // UInt8
	final static int Registration=1;          // registration characters follow the code page byte
	public final static int Registration_Length=14;     // code page byte plus registration characters
	/**
	 * Works out to 0 + 14 = 14.
	 */
	public final static int DateOfLastAuthentication=RegistrationCodePage+Registration_Length;

	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest,int flags)
	{
		dest.writeInt(data.length);
		dest.writeByteArray(data);
	}
	
	public static final Parcelable.Creator<DeviceStatus> CREATOR = new Parcelable.Creator<DeviceStatus>()
	{
		@Override
		public DeviceStatus createFromParcel(Parcel in)
		{
			return new DeviceStatus(in);
		}

		@Override
		public DeviceStatus[] newArray(int size)
		{
			return new DeviceStatus[size];
		}
	};
	
	private DeviceStatus(Parcel in)
	{
		// Uses the same length-then-bytes order as writeToParcel.
		data=new byte[in.readInt()];
		in.readByteArray(data);		
	}
}
