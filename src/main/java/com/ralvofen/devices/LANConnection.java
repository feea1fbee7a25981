/*
 * Reads and edits a LAN settings record kept in a byte array: a DHCP flag byte followed by five
 * 16-byte text fields for the IP address, subnet mask, default gateway, preferred DNS and
 * alternate DNS. Each field's offset is derived from the previous one, so the record spans 81
 * bytes. The setters write into the same array the object was built with, and toBytes hands that
 * array back, so a caller reads the edited record from it. Parcel transfer writes the length and
 * then the bytes, and the Parcel constructor reads them back in that order.
 */
package com.ralvofen.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvofen.system.ByteArray;

public class LANConnection implements Parcelable
{
    /**
     * The array is stored by reference, so later setters change the caller's array too.
     */
    public LANConnection(byte[] data)
    {
        this.data=data;
    }

    private byte[] data;

    public byte[] toBytes()
    {
        return this.data;
    }

    public boolean getUseDHCP()
    {
        // Any nonzero byte counts as true, while setUseDHCP only writes 1 or 0.
        return (data[UseDHCPSpace])!=0;
    }

    public void setUseDHCP(boolean value)
    {
        data[UseDHCPSpace]=(byte)(value ? 1 : 0);
    }

    public String getIPAddress()
    {
        return ByteArray.toIA5String(data,IPAddressSpace,IPAddressLength);
    }

    public void setIPAddress(String value)
    {
        byte[] temp=new byte[IPAddressLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        // The copy length is the string's character count, capped at 16, so longer text is cut to
        // its first 16 bytes.
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),IPAddressLength));
        // Writes exactly the 16-byte field, offsets 1 to 16, and leaves neighbouring fields
        // untouched.
        System.arraycopy(temp,0,this.data,IPAddressSpace,IPAddressLength);
    }

    public String getSubnetMask()
    {
        return ByteArray.toIA5String(data,SubnetMaskSpace,SubnetMaskLength);
    }

    public void setSubnetMask(String value)
    {
        // Uses the same zero-pad and truncate steps as setIPAddress, over offsets 17 to 32.
        byte[] temp=new byte[SubnetMaskLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),SubnetMaskLength));
        System.arraycopy(temp,0,this.data,SubnetMaskSpace,SubnetMaskLength);
    }

    public String getDefaultGateway()
    {
        return ByteArray.toIA5String(data,DefaultGatewaySpace,DefaultGatewayLength);
    }

    public void setDefaultGateway(String value)
    {
        // Uses the same steps, over offsets 33 to 48.
        byte[] temp=new byte[DefaultGatewayLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),DefaultGatewayLength));
        System.arraycopy(temp,0,this.data,DefaultGatewaySpace,DefaultGatewayLength);
    }

    public String getPreferredDNS()
    {
        return ByteArray.toIA5String(data,PreferredDNSSpace,PreferredDNSLength);
    }

    public void setPreferredDNS(String value)
    {
        // Uses the same steps, over offsets 49 to 64.
        byte[] temp=new byte[PreferredDNSLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),PreferredDNSLength));
        System.arraycopy(temp,0,this.data,PreferredDNSSpace,PreferredDNSLength);
    }

    public String getAlternateDNS()
    {
        return ByteArray.toIA5String(data,AlternateDNSSpace,AlternateDNSLength);
    }

    public void setAlternateDNS(String value)
    {
        // Uses the same steps, over offsets 65 to 80, the last field of the record.
        byte[] temp=new byte[AlternateDNSLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),AlternateDNSLength));
        System.arraycopy(temp,0,this.data,AlternateDNSSpace,AlternateDNSLength);
    }

    public static final int UseDHCPSpace=0;
    /**
     * The offsets chain: IP at 1, subnet at 17, gateway at 33, preferred DNS at 49, alternate DNS
     * at 65. Changing one length shifts every later field.
     */
    public static final int IPAddressSpace=UseDHCPSpace+1;
    public static final int IPAddressLength=16;
    public static final int SubnetMaskSpace=IPAddressSpace+IPAddressLength;
    public static final int SubnetMaskLength=16;
    public static final int DefaultGatewaySpace=SubnetMaskSpace+SubnetMaskLength;
    public static final int DefaultGatewayLength=16;
    public static final int PreferredDNSSpace=DefaultGatewaySpace+DefaultGatewayLength;
    public static final int PreferredDNSLength=16;
    public static final int AlternateDNSSpace=PreferredDNSSpace+PreferredDNSLength;
    public static final int AlternateDNSLength=16;

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<LANConnection> CREATOR = new Parcelable.Creator<LANConnection>()
    {
        @Override
        public LANConnection createFromParcel(Parcel in)
        {
            return new LANConnection(in);
        }

        @Override
        public LANConnection[] newArray(int size)
        {
            return new LANConnection[size];
        }
    };


    public LANConnection(Parcel in)
    {
        // The length int written first lets the array be sized before readByteArray fills it.
        data=new byte[in.readInt()];
        in.readByteArray(data);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(data.length);
        dest.writeByteArray(data);
    }
}
