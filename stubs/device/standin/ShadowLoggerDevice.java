package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * Part of the logger stand-in: Robolectric hands out one static socket for every device; this
 * shadow makes a fresh socket for each connection and hands it to the stand-in logger.
 */
@Implements(BluetoothDevice.class)
public class ShadowLoggerDevice extends ShadowBluetoothDevice
{
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException
    {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        LoggerStandIn.serve(device.getAddress(), socket);
        return socket;
    }
}
