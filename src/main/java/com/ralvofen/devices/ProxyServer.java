/*
 * Reads and edits a proxy server record in a byte array: a one-byte proxy kind, a two-byte port,
 * then host name, user name and password text fields. The ProxyOptions enum maps the kind byte to
 * NONE or a SOCKS version. The port getter substitutes 1080 when the stored port is 0. Setters
 * change the constructor's array in place, toBytes returns it, and the Parcelable methods carry it
 * as a length and then its bytes.
 */
package com.ralvofen.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvofen.system.ByteArray;

public class ProxyServer implements Parcelable
{
    public ProxyServer(byte[] data)
    {
        this.data=data;
    }

    private byte[] data;

    public byte[] toBytes()
    {
        return this.data;
    }

    public ProxyOptions getUseProxy()
    {
        // Only the bytes 'A' and 'P' are recognised, so any other value, including 0, reads as
        // NONE.
        if(this.data[UseProxySpace]=='A')
            return ProxyOptions.SOCKS4;

        if(this.data[UseProxySpace]=='P')
            return ProxyOptions.SOCKS5;

        return ProxyOptions.NONE;
    }

    public void setUseProxy(ProxyOptions value)
    {
        // Writes the enum's byte, so NONE stores 0 and the getter reads it back as NONE.
        this.data[UseProxySpace]=(byte)value.getValue();
    }

    public String getHostName()
    {
        return ByteArray.toIA5String(data,HostNameSpace,HostNameLength);
    }

    public void setHostName(String value)
    {
        // The buffer is zero-filled so that a shorter host name clears the rest of the 61-byte
        // field.
        byte[] temp=new byte[HostNameLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        // Copies the string's character count, capped at 61 bytes.
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),HostNameLength));
        System.arraycopy(temp,0,this.data,HostNameSpace,HostNameLength);
    }

    public int getPortNumber()
    {
        int port=ByteArray.toUInt16(this.data,PortNumberSpace);
        // A stored 0 reads as 1080. setPortNumber(0) still stores 0, which then reads back as
        // 1080.
        return port==0?1080:port;
    }

    public void setPortNumber(int value)
    {
        // Copies both bytes from fromUInt16 into offsets 1 and 2.
        System.arraycopy(ByteArray.fromUInt16(value),0,this.data,PortNumberSpace,PortNumberSpaceLength);
    }

    public String getUsername()
    {
        return ByteArray.toIA5String(data,UsernameSpace,UsernameLength);
    }

    public void setUsername(String value)
    {
        // Uses the same pad-and-truncate steps over the 32-byte user name field at offsets 64 to
        // 95.
        byte[] temp=new byte[UsernameLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),UsernameLength));
        System.arraycopy(temp,0,this.data,UsernameSpace,UsernameLength);
    }

    public String getPassword()
    {
        return ByteArray.toIA5String(data,PasswordSpace,PasswordLength);
    }

    public void setPassword(String value)
    {
        // Uses the same steps over the 32-byte password field at offsets 96 to 127.
        byte[] temp=new byte[PasswordLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),PasswordLength));
        System.arraycopy(temp,0,this.data,PasswordSpace,PasswordLength);
    }


    public static final int UseProxySpace=0;
    public static final int UseProxySpaceLength=1;
    /**
     * Layout: kind at 0, port at 1 to 2, host name at 3 to 63, user name at 64, and password at
     * 96, ending at offset 127.
     */
    public static final int PortNumberSpace=UseProxySpace+UseProxySpaceLength;
    public static final int PortNumberSpaceLength=2;
    public static final int HostNameSpace=PortNumberSpace+PortNumberSpaceLength;
    public static final int HostNameLength=61;
    public static final int UsernameSpace=HostNameSpace+HostNameLength;
    public static final int UsernameLength=32;
    public static final int PasswordSpace=UsernameSpace+UsernameLength;
    public static final int PasswordLength=32;

    public static final Parcelable.Creator<ProxyServer> CREATOR = new Parcelable.Creator<ProxyServer>()
    {
        @Override
        public ProxyServer createFromParcel(Parcel in)
        {
            return new ProxyServer(in);
        }

        @Override
        public ProxyServer[] newArray(int size)
        {
            return new ProxyServer[size];
        }
    };

    public ProxyServer(Parcel in)
    {
        // Reads the length first, matching writeToParcel.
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

    public enum ProxyOptions
    {
        /**
         * Each constant's byte is what setUseProxy stores and what getUseProxy checks for.
         */
        NONE((byte)0)
        , SOCKS4((byte)'A')
        , SOCKS5((byte)'P')
        ;

        private ProxyOptions(byte value)
        {
            this.value=value;
        }

        private byte value;

        public byte getValue()
        {
            return value;
        }
    }
}
