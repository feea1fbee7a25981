/*
 * Reads and edits a mobile network record in a byte array: APN, user, password and PIN text fields
 * stored back to back from offset 16. Every setter zero-pads or truncates its value to the field
 * width and writes into the array passed to the constructor. toBytes returns that same array, so
 * edits show up there directly. The Parcelable methods move the array as a length followed by its
 * bytes.
 */
package com.ralvofen.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvofen.system.ByteArray;

public class MobileNetwork implements Parcelable
{
    public MobileNetwork(byte[] data)
    {
        this.data=data;
    }

    /**
     * No accessor here reads or writes offsets 0 to 15.
     */
    private byte[] data;

    public String getAPN()
    {
        return ByteArray.toIA5String(data,APNSpace,APNSpaceLength);
    }

    public void setAPN(String value)
    {
        // A zeroed buffer of the field's width lets shorter values clear leftover characters. For
        // example, "internet" copies 8 bytes and the other 24 APN bytes become 0.
        byte[] temp=new byte[APNSpaceLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        // Copies as many bytes as the string has characters, capped at 32.
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),APNSpaceLength));
        System.arraycopy(temp,0,this.data,APNSpace,APNSpaceLength);
    }

    public String getUser()
    {
        return ByteArray.toIA5String(data,UserSpace,UserSpaceLength);
    }

    public void setUser(String value)
    {
        // Uses the same pad-and-truncate steps over the 24-byte user field at offsets 48 to 71.
        byte[] temp=new byte[UserSpaceLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),UserSpaceLength));
        System.arraycopy(temp,0,this.data,UserSpace,UserSpaceLength);
    }

    public String getPWD()
    {
        return ByteArray.toIA5String(data,PWDSpace,PWDSpaceLength);
    }

    public void setPWD(String value)
    {
        // Uses the same steps over the 24-byte password field at offsets 72 to 95.
        byte[] temp=new byte[PWDSpaceLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),PWDSpaceLength));
        System.arraycopy(temp,0,this.data,PWDSpace,PWDSpaceLength);
    }

    public String getPIN()
    {
        return ByteArray.toIA5String(data,PINSpace,PINSpaceLength);
    }

    public void setPIN(String value)
    {
        // Uses the same steps over the 8-byte PIN field at offsets 96 to 103, so a longer PIN is
        // cut to 8 characters.
        byte[] temp=new byte[PINSpaceLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),PINSpaceLength));
        System.arraycopy(temp,0,this.data,PINSpace,PINSpaceLength);
    }


    public byte[] toBytes()
    {
        return this.data;
    }

    /**
     * The offsets chain from 16: APN at 16, user at 48, password at 72, PIN at 96. The record
     * therefore needs at least 104 bytes.
     */
    public static final int APNSpace=16;
    public static final int APNSpaceLength=32;
    public static final int UserSpace=APNSpace+APNSpaceLength;
    public static final int UserSpaceLength=24;
    public static final int PWDSpace=UserSpace+UserSpaceLength;
    public static final int PWDSpaceLength=24;
    public static final int PINSpace=PWDSpace+PWDSpaceLength;
    public static final int PINSpaceLength=8;

    public static final Parcelable.Creator<MobileNetwork> CREATOR = new Parcelable.Creator<MobileNetwork>()
    {
        @Override
        public MobileNetwork createFromParcel(Parcel in)
        {
            return new MobileNetwork(in);
        }

        @Override
        public MobileNetwork[] newArray(int size)
        {
            return new MobileNetwork[size];
        }
    };

    public MobileNetwork(Parcel in)
    {
        // Reads the length before the bytes, mirroring writeToParcel.
        data=new byte[in.readInt()];
        in.readByteArray(data);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(data.length);
        dest.writeByteArray(data);
    }
}
