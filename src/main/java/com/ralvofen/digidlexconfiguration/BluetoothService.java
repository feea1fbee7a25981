package com.ralvofen.digidlexconfiguration;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvofen.devices.DeviceConfiguration;
import com.ralvofen.devices.DeviceIdentity;
import com.ralvofen.devices.DeviceStatus;
import com.ralvofen.devices.LANConnection;
import com.ralvofen.devices.MobileNetwork;
import com.ralvofen.devices.ProxyServer;
import com.ralvofen.devices.ServerConfiguration;
import com.ralvofen.devices.WifiConnection;
import com.ralvofen.protocol.Instructions;
import com.ralvofen.protocol.Packet;
import com.ralvofen.protocol.RalvofenProtocol;
import com.ralvofen.protocol.ReadDataIdentifier;
import com.ralvofen.system.ByteArray;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The app's link to the logger. Each connect() runs one thread that opens an RFCOMM socket, opens
 * a configuration session, reads every section and then serves the status poll and the save
 * until the link ends. States, data and toasts reach MainActivity's handler as messages.
 */
public class BluetoothService
{
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // arg1 of MESSAGE_BLUETOOTH_STATE_CHANGE
    public static final int BLUETOOTH_NONE = 0;
    public static final int BLUETOOTH_CONNECTING = 1;
    public static final int BLUETOOTH_CONNECTED = 2;
    public static final int BLUETOOTH_FAILED = 3;

    // arg1 of MESSAGE_COMMS_STATE_CHANGE
    public static final int COMMS_NONE = 0;
    public static final int COMMS_IDLE = 1;
    public static final int COMMS_ERROR = 2;
    public static final int COMMS_AUTHENTICATING = 3;
    public static final int COMMS_READING = 4;
    public static final int COMMS_READY = 5;
    public static final int COMMS_WRITING = 6;

    /** The pause between two status requests, and between two requests for acceptance. */
    private static final long RETRY_INTERVAL = 1000;

    private final Handler handler;
    private Connection connection;
    private boolean destroyed;

    public BluetoothService(Context context, Handler handler)
    {
        this.handler = handler;
    }

    /**
     * Readies the service for connect: a link left from before is ended.
     */
    public synchronized void start()
    {
        if (connection != null) stop();
        send(MainActivity.MESSAGE_COMMS_STATE_CHANGE, COMMS_IDLE);
    }

    public synchronized void connect(String address, String name)
    {
        if (destroyed) return;
        if (connection != null) connection.end();

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        connection = new Connection(device);
        connection.start();
    }

    /**
     * Ends the link and its thread.
     */
    public synchronized void stop()
    {
        if (connection != null)
        {
            connection.end();
            connection = null;
        }
        send(MainActivity.MESSAGE_BLUETOOTH_STATE_CHANGE, BLUETOOTH_NONE);
        send(MainActivity.MESSAGE_COMMS_STATE_CHANGE, COMMS_NONE);
    }

    public synchronized void destroy()
    {
        stop();
        destroyed = true;
    }

    /**
     * Writes every section that the settings screens edit, then reboots the logger. Every frame is
     * built here, so the bundle is read on the caller's thread only.
     */
    public synchronized void saveChanges(Bundle bundle)
    {
        if (connection == null || bundle == null) return;

        List<byte[]> frames = Arrays.asList(
                RalvofenProtocol.configWrite(Instructions.ConfigSections.DeviceConfiguration, bundle.<DeviceConfiguration>getParcelable(key(ReadDataIdentifier.DeviceConfiguration)).toBytes()),
                RalvofenProtocol.configWrite(Instructions.ConfigSections.DeviceStatus, bundle.<DeviceStatus>getParcelable(key(ReadDataIdentifier.DeviceStatus)).toBytes()),
                RalvofenProtocol.configWrite(Instructions.ConfigSections.ServerConfiguration, bundle.<ServerConfiguration>getParcelable(key(ReadDataIdentifier.ServerConfiguration)).toBytes()),
                RalvofenProtocol.configWrite(Instructions.ConfigSections.MobileNetworks, bundle.<MobileNetwork>getParcelable(key(ReadDataIdentifier.MobileNetwork)).toBytes()),
                RalvofenProtocol.configWrite(Instructions.IndexedSections.WiFi, (byte) 0, bundle.<WifiConnection>getParcelable(key(ReadDataIdentifier.WiFiConnection)).toBytes()),
                RalvofenProtocol.configWrite(Instructions.IndexedSections.LAN, (byte) 0, bundle.<LANConnection>getParcelable(key(ReadDataIdentifier.LANConnection)).toBytes()),
                RalvofenProtocol.configWrite(Instructions.IndexedSections.Proxy, (byte) 0, bundle.<ProxyServer>getParcelable(key(ReadDataIdentifier.ProxyServer)).toBytes()),
                RalvofenProtocol.reboot());
        connection.schedule(frames, -1);
    }

    /**
     * Asks the logger for the given status section about once a second until endStatusPoll.
     */
    public synchronized void beginStatusPoll(int section)
    {
        if (connection != null) connection.schedule(null, section);
    }

    public synchronized void endStatusPoll()
    {
        if (connection != null) connection.schedule(null, -1);
    }

    /**
     * Abandons a session that the logger has not accepted yet, and ends the link.
     */
    public synchronized void cancelAuthentication()
    {
        if (connection == null || connection.sessionOpen) return;

        stop();
        send(MainActivity.MESSAGE_TOAST, R.string.connection_cancelled);
    }

    private void send(int what, int arg1)
    {
        handler.obtainMessage(what, arg1, -1).sendToTarget();
    }

    private static String key(byte[] identifier)
    {
        return ByteArray.toHexString(identifier, " ");
    }

    /**
     * One link to the logger and the thread that runs it.
     */
    private class Connection extends Thread
    {
        private final BluetoothDevice device;
        private volatile BluetoothSocket socket;
        private volatile boolean ended;
        private volatile boolean sessionOpen;
        private DataInputStream in;
        private OutputStream out;

        // Guarded by this: the frames of a save that waits to be sent, and the status section to
        // poll (-1 for none).
        private List<byte[]> save;
        private int pollSection = -1;

        Connection(BluetoothDevice device)
        {
            this.device = device;
        }

        synchronized void schedule(List<byte[]> save, int pollSection)
        {
            if (save != null) this.save = save;
            this.pollSection = pollSection;
            notifyAll();
        }

        void end()
        {
            synchronized (this)
            {
                ended = true;
                notifyAll();
            }
            try
            {
                if (socket != null) socket.close();
            }
            catch (IOException e)
            {
                // Closing is all that is left to do.
            }
        }

        @Override
        public void run()
        {
            report(MainActivity.MESSAGE_BLUETOOTH_STATE_CHANGE, BLUETOOTH_CONNECTING);
            try
            {
                socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                socket.connect();
                in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
            }
            catch (IOException e)
            {
                report(MainActivity.MESSAGE_BLUETOOTH_STATE_CHANGE, BLUETOOTH_FAILED);
                report(MainActivity.MESSAGE_TOAST, R.string.connection_failed);
                end();
                return;
            }
            report(MainActivity.MESSAGE_BLUETOOTH_STATE_CHANGE, BLUETOOTH_CONNECTED);

            try
            {
                if (openSession())
                {
                    readConfiguration();
                    serve();
                }
            }
            catch (ProtocolException e)
            {
                report(MainActivity.MESSAGE_COMMS_STATE_CHANGE, COMMS_ERROR);
                report(MainActivity.MESSAGE_TOAST, R.string.comms_error);
            }
            catch (IOException e)
            {
                report(MainActivity.MESSAGE_BLUETOOTH_STATE_CHANGE, BLUETOOTH_FAILED);
                report(MainActivity.MESSAGE_COMMS_STATE_CHANGE, COMMS_NONE);
                report(MainActivity.MESSAGE_TOAST, R.string.connection_lost);
            }
            catch (InterruptedException e)
            {
                // Nothing interrupts this thread: it ends with its link.
            }
            end();
        }

        /**
         * Sends BeginConfiguration. While the logger answers Ask, a person has yet to accept the
         * session on it, and acceptance is asked for again about once a second.
         */
        private boolean openSession() throws IOException, InterruptedException
        {
            byte[] answer = exchange(RalvofenProtocol.beginConfiguration());
            while (answer[1] == Instructions.Acknowledge.Ask)
            {
                report(MainActivity.MESSAGE_COMMS_STATE_CHANGE, COMMS_AUTHENTICATING);
                synchronized (this)
                {
                    if (!ended) wait(RETRY_INTERVAL);
                }
                if (ended) return false;
                answer = exchange(RalvofenProtocol.acknowledge());
            }
            payload(answer);
            sessionOpen = true;
            return true;
        }

        private void readConfiguration() throws IOException
        {
            report(MainActivity.MESSAGE_COMMS_STATE_CHANGE, COMMS_READING);

            Bundle data = new Bundle();
            byte[] firmware = request(RalvofenProtocol.firmwareVersion());
            data.putString(key(ReadDataIdentifier.FirmwareVersion), ByteArray.toIA5String(firmware, 0, firmware.length));
            data.putParcelable(key(ReadDataIdentifier.DeviceIdentity), new DeviceIdentity(request(RalvofenProtocol.configRead(Instructions.ConfigSections.DeviceIdentity))));
            data.putParcelable(key(ReadDataIdentifier.DeviceConfiguration), new DeviceConfiguration(request(RalvofenProtocol.configRead(Instructions.ConfigSections.DeviceConfiguration))));
            data.putParcelable(key(ReadDataIdentifier.DeviceStatus), new DeviceStatus(request(RalvofenProtocol.configRead(Instructions.ConfigSections.DeviceStatus))));
            data.putParcelable(key(ReadDataIdentifier.ServerConfiguration), new ServerConfiguration(request(RalvofenProtocol.configRead(Instructions.ConfigSections.ServerConfiguration))));
            data.putParcelable(key(ReadDataIdentifier.MobileNetwork), new MobileNetwork(request(RalvofenProtocol.configRead(Instructions.ConfigSections.MobileNetworks))));
            data.putParcelable(key(ReadDataIdentifier.WiFiConnection), new WifiConnection(request(RalvofenProtocol.configRead(Instructions.IndexedSections.WiFi, (byte) 0))));
            data.putParcelable(key(ReadDataIdentifier.LANConnection), new LANConnection(request(RalvofenProtocol.configRead(Instructions.IndexedSections.LAN, (byte) 0))));
            data.putParcelable(key(ReadDataIdentifier.ProxyServer), new ProxyServer(request(RalvofenProtocol.configRead(Instructions.IndexedSections.Proxy, (byte) 0))));

            report(MainActivity.MESSAGE_COMMS_STATE_CHANGE, COMMS_READY);
            Message message = handler.obtainMessage(MainActivity.MESSAGE_STATIC_DATA);
            message.setData(data);
            if (!ended) message.sendToTarget();
        }

        /**
         * Waits for a save or a status poll until the link ends. A save that the logger refuses
         * leaves the link up; one that it accepts ends with the reboot.
         */
        private void serve() throws IOException, InterruptedException
        {
            while (true)
            {
                List<byte[]> frames;
                int section;
                synchronized (this)
                {
                    while (!ended && save == null && pollSection < 0) wait();
                    if (ended) return;
                    frames = save;
                    save = null;
                    section = pollSection;
                }

                if (frames != null)
                {
                    report(MainActivity.MESSAGE_COMMS_STATE_CHANGE, COMMS_WRITING);
                    try
                    {
                        for (byte[] frame : frames) request(frame);
                    }
                    catch (ProtocolException e)
                    {
                        report(MainActivity.MESSAGE_COMMS_STATE_CHANGE, COMMS_ERROR);
                        report(MainActivity.MESSAGE_TOAST, R.string.comms_error);
                        continue;
                    }
                    report(MainActivity.MESSAGE_SAVE_COMPLETE, 0);
                    return;
                }

                Bundle status = new Bundle();
                status.putByteArray(key(ReadDataIdentifier.CurrentStatus), request(RalvofenProtocol.currentStatus((byte) section)));
                Message message = handler.obtainMessage(MainActivity.MESSAGE_CURRENT_STATUS);
                message.setData(status);
                if (!ended) message.sendToTarget();

                synchronized (this)
                {
                    if (!ended && save == null && pollSection == section) wait(RETRY_INTERVAL);
                }
            }
        }

        /**
         * Sends one request and gives the payload of an OK answer.
         */
        private byte[] request(byte[] instruction) throws IOException
        {
            return payload(exchange(instruction));
        }

        private byte[] payload(byte[] answer) throws ProtocolException
        {
            if (answer[1] != Instructions.Acknowledge.OK) throw new ProtocolException("The logger answered " + ByteArray.toHexString(answer, 1, 1));
            return Arrays.copyOfRange(answer, 4, answer.length - 1);
        }

        /**
         * Sends one request and reads the whole answer frame: 'U', acknowledge, 16-bit payload
         * length, payload, checksum.
         */
        private byte[] exchange(byte[] instruction) throws IOException
        {
            out.write(instruction);
            out.flush();

            byte[] header = new byte[4];
            in.readFully(header);
            byte[] frame = new byte[header.length + ByteArray.toUInt16(header, 2) + 1];
            System.arraycopy(header, 0, frame, 0, header.length);
            in.readFully(frame, header.length, frame.length - header.length);

            if (frame[0] != (byte) 'U' || Packet.GetChecksum(frame) != frame[frame.length - 1])
            {
                throw new ProtocolException("Bad frame from the logger");
            }
            return frame;
        }

        /**
         * Reports only while the link is wanted, so nothing follows a stop().
         */
        private void report(int what, int arg1)
        {
            if (!ended) send(what, arg1);
        }
    }
}
