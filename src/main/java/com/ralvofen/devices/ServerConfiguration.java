/*
 * Holds a server address record in a byte array: a two-byte port at offset 0 and a 125-byte host
 * name at offset 2. Accessors edit the constructor's array in place, and toBytes returns it. The
 * Parcelable methods move the array as a length followed by its bytes.
 */
package com.ralvofen.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvofen.system.ByteArray;

public class ServerConfiguration implements Parcelable
{
	public ServerConfiguration(byte[] data)
	{
		// The array is kept by reference, so setters also change the caller's array.
		this.data=data;
	}
	private byte[] data;
	public String getHostName()
	{
		return ByteArray.toIA5String(data,HostNameSpace,HostNameSpaceLength);	
	}
	public void setHostName(String value)
	{
		// The buffer is zero-filled so that shorter names clear the rest of the field. The copy
		// length is the string's character count, capped at 125.
		byte[] temp=new byte[HostNameSpaceLength];
		byte[] encoded=ByteArray.fromIA5String(value); 
		System.arraycopy(encoded, 0, temp,0,Math.min(value.length(),HostNameSpaceLength));
		System.arraycopy(temp, 0, this.data,HostNameSpace,HostNameSpaceLength);
	}
	
	public int getPortNumber()
	{
		int port= ByteArray.toUInt16(this.data,PortNumberSpace);
		// A stored 0 reads as 4616, while setPortNumber(0) still stores 0.
		return (port==0) ? 4616 : port;
	}
	
	public void setPortNumber(int value)
	{
		System.arraycopy(ByteArray.fromUInt16(value),0,this.data,PortNumberSpace,PortNumberSpaceLength);
	}
	
	/**
	 * The host name starts right after the two port bytes, so the record spans offsets 0 to 126,
	 * or 127 bytes.
	 */
	private final static int HostNameSpace=2;
	final static int HostNameSpaceLength=125;
	private final static int PortNumberSpace=0;
	private final static int PortNumberSpaceLength=2;
	
	public byte[] toBytes()
	{
		return this.data;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public static final Parcelable.Creator<ServerConfiguration> CREATOR=new Parcelable.Creator<ServerConfiguration>()
	{
		@Override
		public ServerConfiguration createFromParcel(Parcel in)
		{
			return new ServerConfiguration(in);
		}

		@Override
		public ServerConfiguration[] newArray(int size)
		{
			return new ServerConfiguration[size];
		}
	};

	private ServerConfiguration(Parcel in)
	{
		// Reads the length before the bytes, in the same order as writeToParcel.
		this.data=new byte[in.readInt()];
		in.readByteArray(this.data);
	}	
	
	@Override
	public void writeToParcel(Parcel dest,int flags)
	{
		dest.writeInt(this.data.length);
		dest.writeByteArray(this.data);
	}
}
