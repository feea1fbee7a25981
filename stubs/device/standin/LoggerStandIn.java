package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.ralvofen.protocol.Instruction;
import com.ralvofen.protocol.Instructions;
import com.ralvofen.protocol.Packet;
import com.ralvofen.system.ByteArray;
import com.ralvofen.system.TimeReal;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the logger, a device that is not rebuilt here: a plain model that lets the app run
 * under Robolectric. It pairs itself with Robolectric's Bluetooth adapter and serves every socket
 * that the app opens to its address (ShadowLoggerDevice hands them on), answering each request
 * frame from its memory.
 *
 * The memory maps the hex text of each read request (instruction and payload, such as "CA 02",
 * "CA 74 00", "D0" or "5C 03") to the payload of its answer. A run may replace or remove any block.
 */
public class LoggerStandIn
{
    private static final Map<String, LoggerStandIn> paired = new ConcurrentHashMap<>();

    public final String address;
    public final String serial;
    public final Map<String, byte[]> memory = new ConcurrentHashMap<>();

    /** The answer to BeginConfiguration and to Ask: Ask holds a new session unaccepted, as a person at the logger would, until a run sets OK (accept) or Error (refuse). */
    public volatile byte acceptance = Instructions.Acknowledge.OK;

    private final long started = System.currentTimeMillis() / 1000;

    public LoggerStandIn(String address, String serial, int moduleId, int daughterId)
    {
        this.address = address;
        this.serial = serial;

        byte[] identity = block(32);
        Arrays.fill(identity, 0, 26, (byte) 0);
        System.arraycopy(ByteArray.fromIA5String(serial), 0, identity, 0, serial.length());
        System.arraycopy(ByteArray.fromTimeReal(new TimeReal(1500000000L)), 0, identity, 26, 4);
        identity[30] = (byte) moduleId;
        identity[31] = (byte) daughterId;
        put(identity, Instructions.Config.Read, Instructions.ConfigSections.DeviceIdentity);
        put(ByteArray.fromIA5String("1.4.0"), Instructions.Device.FirmwareVersion);

        put(block(78), Instructions.Config.Read, Instructions.ConfigSections.DeviceConfiguration);
        // Registration "AB12CDE" in code page 1, never authenticated.
        byte[] status = new byte[18];
        status[0] = 1;
        System.arraycopy(ByteArray.fromIA5String("AB12CDE"), 0, status, 1, 7);
        put(status, Instructions.Config.Read, Instructions.ConfigSections.DeviceStatus);
        put(block(127), Instructions.Config.Read, Instructions.ConfigSections.ServerConfiguration);
        put(block(104), Instructions.Config.Read, Instructions.ConfigSections.MobileNetworks);
        byte[] wifi = block(194);
        wifi[1] = (byte) 0x06; // ASCII passphrase, WPA2 AES
        put(wifi, Instructions.Config.Read, Instructions.IndexedSections.WiFi, (byte) 0);
        put(block(81), Instructions.Config.Read, Instructions.IndexedSections.LAN, (byte) 0);
        put(block(128), Instructions.Config.Read, Instructions.IndexedSections.Proxy, (byte) 0);

        // Current status sections, sized as the app's catalogue reads them.
        put(block(19), Instructions.Device.CurrentStatus, (byte) 0);
        put(block(28), Instructions.Device.CurrentStatus, (byte) 2);
        put(block(12), Instructions.Device.CurrentStatus, (byte) 3);
        put(block(10), Instructions.Device.CurrentStatus, (byte) 4);
    }

    /** A block of the given size with every byte unset (0xFF). */
    private static byte[] block(int size)
    {
        byte[] block = new byte[size];
        Arrays.fill(block, (byte) 0xFF);
        return block;
    }

    public static String key(byte... request)
    {
        return ByteArray.toHexString(request, " ");
    }

    public void put(byte[] block, byte... request)
    {
        memory.put(key(request), block);
    }

    /** Bonds this logger with Robolectric's adapter, as DIGIDLEX_ and its serial. */
    public BluetoothDevice pair()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("DIGIDLEX_" + serial);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        paired.put(address, this);
        return device;
    }

    /** Called for each socket the app opens: a paired logger serves it, else its connect fails. */
    static void serve(String address, BluetoothSocket socket) throws IOException
    {
        LoggerStandIn logger = paired.get(address);
        if (logger == null)
        {
            socket.close();
            return;
        }
        Thread thread = new Thread(() -> logger.run(new DataInputStream(shadowOf(socket).getOutputStreamSink()), shadowOf(socket).getInputStreamFeeder()), "logger " + address);
        thread.setDaemon(true);
        thread.start();
    }

    private void run(DataInputStream in, OutputStream out)
    {
        try
        {
            while (true)
            {
                byte[] header = new byte[4];
                in.readFully(header);
                byte[] frame = new byte[4 + ByteArray.toUInt16(header, 2) + 1];
                System.arraycopy(header, 0, frame, 0, 4);
                in.readFully(frame, 4, frame.length - 4);

                byte instruction = frame[1];
                byte[] payload = Arrays.copyOfRange(frame, 4, frame.length - 1);
                byte[] answer = new byte[0];
                byte acknowledge = Instructions.Acknowledge.OK;

                if (Packet.GetChecksum(frame) != frame[frame.length - 1])
                {
                    acknowledge = Instructions.Acknowledge.Failure;
                }
                else if (instruction == Instructions.Device.BeginConfiguration || instruction == Instructions.Acknowledge.Ask)
                {
                    acknowledge = acceptance;
                }
                else if (instruction == Instructions.Config.Write)
                {
                    int keyLength = payload[0] >= Instructions.IndexedSections.Server && payload[0] <= Instructions.IndexedSections.WiFi ? 2 : 1;
                    byte[] request = new byte[keyLength + 1];
                    request[0] = Instructions.Config.Read;
                    System.arraycopy(payload, 0, request, 1, keyLength);
                    if (memory.containsKey(key(request)))
                    {
                        memory.put(key(request), Arrays.copyOfRange(payload, keyLength, payload.length));
                    }
                    else
                    {
                        acknowledge = Instructions.Acknowledge.Error;
                    }
                }
                else if (instruction != Instructions.Device.Reboot)
                {
                    byte[] request = new byte[payload.length + 1];
                    request[0] = instruction;
                    System.arraycopy(payload, 0, request, 1, payload.length);
                    byte[] block = memory.get(key(request));
                    if (block == null)
                    {
                        acknowledge = Instructions.Acknowledge.Error;
                    }
                    else
                    {
                        if (key(request).equals(key(Instructions.Device.CurrentStatus, (byte) 3)))
                        {
                            // Loading: "Elapsed" counts the seconds since the logger started, "Now" is its clock.
                            long now = System.currentTimeMillis() / 1000;
                            System.arraycopy(ByteArray.fromTimeReal(new TimeReal(now - started)), 0, block, 0, 4);
                            System.arraycopy(ByteArray.fromTimeReal(new TimeReal(now)), 0, block, 4, 4);
                        }
                        answer = block;
                    }
                }

                out.write(new Instruction(acknowledge, answer).toBytes());
                out.flush();

                if (instruction == Instructions.Device.Reboot && acknowledge == Instructions.Acknowledge.OK)
                {
                    // The logger restarts: the link ends, and the next connection finds the memory as stored.
                    out.close();
                    return;
                }
            }
        }
        catch (IOException e)
        {
            // The app has gone: this link is over.
        }
    }
}
