/*
 * Checks how the main activity starts and connects under Robolectric: the wait screen and status
 * lights, the Bluetooth adapter checks, choosing a bonded logger in the settings screen, and the
 * first full read. Each test sets the adapter, the chosen device or the logger's answers before
 * the activity starts, then waits on the screen shown in the settings list slot, the lights or the
 * latest toast.
 */
package com.ralvofen.digidlexconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.ralvofen.devices.DeviceConfiguration;
import com.ralvofen.protocol.Instructions;
import com.ralvofen.protocol.ReadDataIdentifier;
import com.ralvofen.system.ByteArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Arrays;
import java.util.HashSet;

import standin.LoggerStandIn;

/** Jobs 1 to 3: start, choose the logger, connect and read. */
@RunWith(RobolectricTestRunner.class)
public class StartAndConnectTest extends AppTest
{
    @Test
    public void startsOnTheWaitScreenWithBothLights()
    {
        // Ask leaves the session unaccepted, so the wait screen stays up for the checks.
        logger.acceptance = Instructions.Acknowledge.Ask;
        MainActivity activity = start();

        waitFor(() -> shown(activity, R.id.setting_list) instanceof WaitFragment);
        assertNotNull(activity.findViewById(R.id.imageBluetoothStatus));
        assertNotNull(activity.findViewById(R.id.imageCommsStatus));
    }

    @Test
    public void withoutAnAdapterItToastsAndFinishes()
    {
        // The activity is only created, not started: with no adapter it must have toasted and be
        // finishing by the end of create.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertEquals(text(R.string.bluetooth_not_available), latestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksToEnableBluetoothAndClosesWhenDeclined()
    {
        // A disabled adapter makes the app ask the user to enable Bluetooth through an activity
        // for result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity activity = start();

        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Declining the request must close the app with a toast.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);

        assertEquals(text(R.string.bluetooth_not_enabled_closing), latestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectsOnceBluetoothIsEnabled()
    {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity activity = start();

        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Accepting lets the app go on to connect and read the settings.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);

        waitFor(() -> shown(activity, R.id.setting_list) instanceof SettingListFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void choosesTheLoggerAmongTheBondedDevices()
    {
        // Starts with no stored choice, as the summary checked below shows; choose takes the same
        // address-comma-name text that the preference stores.
        choose(null);
        // A bonded device whose name is not yet known is passed over.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The second device has no name set, so the list below offers only the first.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice(ADDRESS), adapter.getRemoteDevice("66:55:44:33:22:11"))));
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_bluetooth);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothSettingsActivity.class.getName(), intent.getComponent().getClassName());

        BluetoothSettingsActivity settings = Robolectric.buildActivity(BluetoothSettingsActivity.class, intent).setup().get();
        // The settings activity shows its preferences in a fragment placed in the content view.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference device = (ListPreference) fragment.findPreference("pref_paired_device");

        assertEquals(text(R.string.pref_no_paired_device), device.getSummary());
        assertTrue(device.isEnabled());
        assertEquals(Arrays.asList("DIGIDLEX_18000123"), Arrays.asList(device.getEntries()).stream().map(CharSequence::toString).collect(java.util.stream.Collectors.toList()));

        // Picking the first entry stores the device address and name joined by a comma.
        device.setValue(device.getEntryValues()[0].toString());

        assertEquals(ADDRESS + ",DIGIDLEX_18000123", fragment.getPreferenceManager().getSharedPreferences().getString("pref_paired_device", null));
        assertEquals("DIGIDLEX_18000123", device.getSummary());
    }

    @Test
    public void readsEverySectionAndShowsTheSettingsList()
    {
        MainActivity activity = startAndRead();

        ListView list = ((SettingListFragment) shown(activity, R.id.setting_list)).getListView();
        // Eight entries in the list, and both lights green mean the link and the reads succeeded.
        assertEquals(8, list.getAdapter().getCount());
        assertLight(activity, R.id.imageBluetoothStatus, R.drawable.status_background_green);
        assertLight(activity, R.id.imageCommsStatus, R.drawable.status_background_green);

        // The read bundle reaches each settings screen as its arguments.
        DeviceConfiguration config = open(activity, 2).getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.DeviceConfiguration, " "));
        // The bundle key is built with the same hex formatting as the logger's memory keys; the
        // parsed configuration must turn back into exactly the bytes the logger served.
        assertTrue(Arrays.equals(logger.memory.get("CA 02"), config.toBytes()));
    }

    @Test
    public void aFailedConnectionShowsRedAndToasts()
    {
        // No paired logger owns this address, so the socket the app opens is closed at once and
        // the connect fails.
        choose("66:55:44:33:22:11,DIGIDLEX_18000999");
        MainActivity activity = start();

        waitFor(() -> light(activity, R.id.imageBluetoothStatus) == R.drawable.status_background_red);
        assertEquals(text(R.string.connection_failed), latestToast());
    }

    @Test
    public void anErrorAnswerShowsRedCommsAndToasts()
    {
        // Without the proxy block the logger answers that read with Error, so the first read stops
        // before the list shows.
        logger.memory.remove(LoggerStandIn.key(Instructions.Config.Read, Instructions.IndexedSections.Proxy, (byte) 0));
        MainActivity activity = start();

        waitFor(() -> light(activity, R.id.imageCommsStatus) == R.drawable.status_background_red);
        assertEquals(text(R.string.comms_error), latestToast());
        assertTrue(shown(activity, R.id.setting_list) instanceof WaitFragment);
    }
}
