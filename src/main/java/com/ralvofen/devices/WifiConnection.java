/*
 * Reads and edits a Wi-Fi settings record in a byte array. Offset 1 packs the passphrase format
 * into its high nibble and the encryption type into its low nibble, followed by a 64-byte SSID and
 * a 128-byte passphrase. Because the two enums share one byte, each setter reads the other value
 * first and writes both back together. All accessors work on the constructor's array in place,
 * toBytes returns it, and the Parcelable methods carry it as a length and then its bytes.
 */
package com.ralvofen.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvofen.system.ByteArray;

public class WifiConnection implements Parcelable
{
    public WifiConnection(byte[] data)
    {
        this.data=data;
    }

    public enum Encryption
    {
          Open
        , WEP_64bit
        , WEP_128bit
        , WPA_TKIP
        , WPA_AES
        , WPA2_TKIP
        , WPA2_AES
        ;

        /**
         * The index must be 0 to 6; otherwise values() indexing throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Encryption get(int index)
        {
            return Encryption.values()[index];
        }

        /**
         * Stored numbers follow declaration order, so reordering constants changes what a stored
         * byte means.
         */
        public int toInt()
        {
            return ordinal();
        }
    }

    public enum PassphraseFormat
    {
        ASCII,
        HexString
        ;

        /**
         * Only 0 and 1 are valid here, and other indexes throw ArrayIndexOutOfBoundsException.
         */
        public static PassphraseFormat get(int index)
        {
            return PassphraseFormat.values()[index];
        }

        public int toInt()
        {
            return ordinal();
        }
    }

    private byte[] data;

    public Encryption getEncryption()
    {
        // Masks the low nibble. For example, byte 0x13 gives 3, which is WPA_TKIP.
        return Encryption.get(this.data[EncryptionSpace]&15);
    }

    public void setEncryption(Encryption value)
    {
        // Keeps the current format in the high nibble. For example, with HexString stored,
        // WPA2_AES gives 1*16|6 = 22 (0x16).
        this.data[EncryptionSpace]=(byte)(getPassphraseFormat().toInt()*16|value.toInt());
    }

    public String getSSID()
    {
        // an unset (0xFF) SSID field reads as empty
        return this.data[SSIDSpace]==-1 ? "" : ByteArray.toIA5String(data,SSIDSpace,SSIDSpaceLength);
    }

    public void setSSID(String value)
    {
        // The buffer is zero-filled so that shorter SSIDs clear the rest of the 64-byte field. The
        // copy length is the character count, capped at 64.
        byte[] temp=new byte[SSIDSpaceLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),SSIDSpaceLength));
        System.arraycopy(temp,0,this.data,SSIDSpace,SSIDSpaceLength);
    }

    public PassphraseFormat getPassphraseFormat()
    {
        // Takes the high nibble. For example, 0x13 gives 1, which is HexString.
        return PassphraseFormat.get((this.data[PassphraseFormatSpace]&240)/16);
    }

    public void setPassphraseFormat(PassphraseFormat value)
    {
        // Keeps the current encryption in the low nibble while setting the format.
        this.data[PassphraseFormatSpace]=(byte)(getEncryption().toInt()|value.toInt()*16);
    }

    public String getPassphrase()
    {
        return ByteArray.toIA5String(data,PassphraseSpace,PassphraseSpaceLength);
    }

    public void setPassphrase(String value)
    {
        // Uses the same pad-and-truncate steps over the 128-byte passphrase field at offsets 66 to
        // 193.
        byte[] temp=new byte[PassphraseSpaceLength];
        byte[] encoded=ByteArray.fromIA5String(value);
        System.arraycopy(encoded,0,temp,0,Math.min(value.length(),PassphraseSpaceLength));
        System.arraycopy(temp,0,this.data,PassphraseSpace,PassphraseSpaceLength);
    }

    public byte[] toBytes()
    {
        return this.data;
    }

    public static final int PassphraseFormatSpace=1; // high nibble: passphrase format, low nibble: encryption
    public static final int SSIDSpace=PassphraseFormatSpace+1;      // the SSID (network name) as IA5String
    public static final int SSIDSpaceLength=64;
    public static final int EncryptionSpace=1;       // shares the byte with the passphrase format
    /**
     * Works out to 2 + 64 = 66, directly after the SSID.
     */
    public static final int PassphraseSpace=SSIDSpace+SSIDSpaceLength;
    public static final int PassphraseSpaceLength=128;

    public static final Parcelable.Creator<WifiConnection> CREATOR = new Parcelable.Creator<WifiConnection>()
    {
        @Override
        public WifiConnection createFromParcel(Parcel in)
        {
            return new WifiConnection(in);
        }

        @Override
        public WifiConnection[] newArray(int size)
        {
            return new WifiConnection[size];
        }
    };

    public WifiConnection(Parcel in)
    {
        // Reads the length before the bytes, matching writeToParcel.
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
