/*
 * Robolectric tests of the settings screens, each run against the configuration the app has just
 * read from LoggerStandIn. A test opens a list row, checks the widgets against the logger's
 * values, then edits the widgets and checks the block objects held in the screen's arguments,
 * which are the objects the app's bundle carries. The last two tests cover the two-pane layout and
 * the way back to the list.
 */
package com.ralvofen.digidlexconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.prosys.cryptography.Numeric;
import com.ralvofen.devices.DeviceConfiguration;
import com.ralvofen.devices.DeviceStatus;
import com.ralvofen.devices.LANConnection;
import com.ralvofen.devices.MobileNetwork;
import com.ralvofen.devices.ProxyServer;
import com.ralvofen.devices.ServerConfiguration;
import com.ralvofen.devices.WifiConnection;
import com.ralvofen.protocol.ReadDataIdentifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Date;

/** Jobs 4 to 10, 15 and 16: each settings screen shows the logger's values and carries each edit into the bundle. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest
{
    /**
     * Reads the tick of a checked text view, as used by the flag rows.
     */
    private static boolean checked(MainActivity activity, int id)
    {
        return ((CheckedTextView) activity.findViewById(id)).isChecked();
    }

    private static int value(MainActivity activity, int id)
    {
        return ((NumberPicker) activity.findViewById(id)).getValue();
    }

    private static Spinner spinner(MainActivity activity, int id)
    {
        return activity.findViewById(id);
    }

    @Test
    public void deviceScreenShowsTheIdentityAndStatus()
    {
        MainActivity activity = startAndRead();
        open(activity, 0);

        assertEquals("18000123", shownText(activity, R.id.textSerialNumber));
        assertEquals(Numeric.encrypt(18000123, 124), shownText(activity, R.id.textPWD));
        // Only the start of the text is compared: the date in the device's date format, with
        // whatever follows it left aside.
        assertTrue(shownText(activity, R.id.textBuildDate).startsWith(android.text.format.DateFormat.getDateFormat(activity).format(new Date(1500000000000L))));
        assertEquals("1.4.0", shownText(activity, R.id.textVersion));
        assertEquals("WIFI", shownText(activity, R.id.textConnectivity));
        assertEquals("6", shownText(activity, R.id.textModule));
        assertEquals("1", shownText(activity, R.id.textDaughter));
        assertEquals("AB12CDE", shownText(activity, R.id.textRegistration));
        assertEquals("", shownText(activity, R.id.textLastAuthentication));
    }

    private void refreshWithModule(MainActivity activity, int module)
    {
        // Leaves the detail screen, writes the module byte into the logger's "CA 01" block, and
        // refreshes so that the app reads it again.
        activity.onBackPressed();
        logger.memory.get("CA 01")[30] = (byte) module;
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Commits the pending fragment changes now, so the wait below sees the screen the refresh
        // puts up rather than the list left behind by back.
        activity.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> shown(activity, R.id.setting_list) instanceof SettingListFragment);
    }

    @Test
    public void networkScreenFollowsTheModuleAndCarriesEachEdit()
    {
        // This is set before start, so the first read already sees module 2 and row 1 shows the
        // modem fields.
        logger.memory.get("CA 01")[30] = 2;
        MainActivity activity = startAndRead();
        Fragment screen = open(activity, 1);
        assertEquals("65535", shownText(activity, R.id.edit_modem_portnumber));
        type(activity, R.id.edit_modem_apn, "internet");
        assertEquals("internet", ScreensTest.<MobileNetwork>block(screen, ReadDataIdentifier.MobileNetwork).getAPN());
        // A cleared port keeps the stored one.
        type(activity, R.id.edit_modem_portnumber, "");
        assertEquals(65535, ScreensTest.<ServerConfiguration>block(screen, ReadDataIdentifier.ServerConfiguration).getPortNumber());

        // Module 0 shows the port as plain text instead of an editable field.
        refreshWithModule(activity, 0);
        open(activity, 1);
        assertEquals("65535", shownText(activity, R.id.textPortnumber));

        logger.memory.get("CA 74 00")[1] = 0x11; // hex key, WEP 64 bit
        // Module 6 gives the Wi-Fi, LAN and proxy fields.
        refreshWithModule(activity, 6);
        screen = open(activity, 1);
        WifiConnection wifi = block(screen, ReadDataIdentifier.WiFiConnection);
        // One pass of the looper lets the spinner and radio callbacks from opening run before the
        // checks below, which prove those callbacks wrote nothing back.
        waitFor(() -> true);
        // Opening the screen keeps the stored encryption and key format.
        assertEquals(0, spinner(activity, R.id.spin_security_mode).getSelectedItemPosition());
        assertEquals(0, spinner(activity, R.id.spin_encryption).getSelectedItemPosition());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_key)).isChecked());
        assertEquals(WifiConnection.Encryption.WEP_64bit, wifi.getEncryption());
        assertEquals(WifiConnection.PassphraseFormat.HexString, wifi.getPassphraseFormat());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_use_DHCP)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_proxy).getVisibility());

        type(activity, R.id.edit_wifi_ssid, "depot");
        assertEquals("depot", wifi.getSSID());

        // A spinner selection reaches its listener through the looper, so the test waits for the
        // block to change; position 1 is WPA TKIP.
        spinner(activity, R.id.spin_security_mode).setSelection(1);
        waitFor(() -> wifi.getEncryption() == WifiConnection.Encryption.WPA_TKIP);

        ((RadioButton) activity.findViewById(R.id.radio_specific)).setChecked(true);
        type(activity, R.id.edit_wifi_ip_address, "10.0.0.5");
        LANConnection lan = block(screen, ReadDataIdentifier.LANConnection);
        // The radio choice and the typed address land in the LAN block, not in the Wi-Fi one.
        assertFalse(lan.getUseDHCP());
        assertEquals("10.0.0.5", lan.getIPAddress());

        CheckBox useProxy = activity.findViewById(R.id.check_proxy);
        ProxyServer proxy = block(screen, ReadDataIdentifier.ProxyServer);
        useProxy.setChecked(true);
        // Turning the proxy off stores NONE, and turning it on again stores SOCKS4 before any type
        // is picked.
        useProxy.setChecked(false);
        assertEquals(ProxyServer.ProxyOptions.NONE, proxy.getUseProxy());
        useProxy.setChecked(true);
        assertEquals(ProxyServer.ProxyOptions.SOCKS4, proxy.getUseProxy());
        ((RadioButton) activity.findViewById(R.id.radio_socks_5)).setChecked(true);
        type(activity, R.id.edit_proxy_hostname, "proxy.local");
        // Each proxy edit goes straight into the same ProxyServer object that the arguments hold.
        assertEquals(ProxyServer.ProxyOptions.SOCKS5, proxy.getUseProxy());
        assertEquals("proxy.local", proxy.getHostName());
    }

    @Test
    public void featuresScreenCarriesFlagsTimesAndAddress()
    {
        MainActivity activity = startAndRead();
        Fragment screen = open(activity, 2);
        assertTrue(checked(activity, R.id.check_feature_GPS));
        assertEquals(3, value(activity, R.id.numberIdleMinutes));
        assertEquals(1, value(activity, R.id.numberWakeHours));
        // The CAN address is shown and typed as bare hex digits: 0xFB shows as FB, and typing 1A
        // stores 0x1A.
        assertEquals("FB", shownText(activity, R.id.edit_feature_can_bus_address));

        // A click toggles the tick, so GPS goes from on to off.
        activity.findViewById(R.id.check_feature_GPS).performClick();
        pick(activity, R.id.numberIdleHours, 2);
        type(activity, R.id.edit_feature_can_bus_address, "1A");
        // A number typed into a picker's own field applies when the field is left.
        EditText wakeHours = (EditText) ((ViewGroup) activity.findViewById(R.id.numberWakeHours)).getChildAt(0);
        wakeHours.requestFocus();
        wakeHours.setText("3");
        wakeHours.clearFocus();

        DeviceConfiguration config = block(screen, ReadDataIdentifier.DeviceConfiguration);
        assertFalse(config.getFeatureControl().getGPS());
        // CANC was not touched and keeps the logger's value.
        assertTrue(config.getFeatureControl().getCANC());
        // Idle time is stored as hours times 12 plus the minutes picker's value: 2 × 12 + 3 = 27.
        assertEquals(27, config.getIdleTimeBeforeSleep());
        assertEquals(0x1A, config.getCANAddress());
        // The wake interval follows the same rule, with the 3 hours typed into the picker's field.
        assertEquals(3 * 12 + value(activity, R.id.numberWakeMinutes), config.getWakeFromSleepInterval());
    }

    @Test
    public void sourcesScreenCarriesSourcesRegistrationAndPoll()
    {
        MainActivity activity = startAndRead();
        Fragment screen = open(activity, 3);
        assertEquals(0, spinner(activity, R.id.spin_source_clock).getSelectedItemPosition());
        // The download and mode sources read from the logger sit at different positions, which
        // shows each spinner is set from its own field.
        assertEquals(2, spinner(activity, R.id.spin_source_tachograph_download).getSelectedItemPosition());
        assertEquals(3, spinner(activity, R.id.spin_source_tachograph_mode).getSelectedItemPosition());
        assertEquals("AB12CDE", shownText(activity, R.id.edit_source_registration));
        assertEquals(6, value(activity, R.id.numberTasks));

        DeviceConfiguration config = block(screen, ReadDataIdentifier.DeviceConfiguration);
        DeviceStatus status = block(screen, ReadDataIdentifier.DeviceStatus);
        spinner(activity, R.id.spin_source_clock).setSelection(2);
        spinner(activity, R.id.spin_source_tachograph_download).setSelection(1);
        spinner(activity, R.id.spin_source_button).setSelection(3);
        spinner(activity, R.id.spin_source_code_page).setSelection(1);
        // The test waits on the last spinner set, because selections reach their listeners through
        // the looper and the earlier ones were posted first.
        waitFor(() -> config.getAuxiliaryButtonFunction() == DeviceConfiguration.AuxiliaryButtonFunction.GPS_SUPPRESS);
        assertEquals(DeviceConfiguration.ClockSource.GPS, config.getClockSource());
        assertEquals(DeviceConfiguration.TachographSource.KLINE, config.getTachographDownloadSource());
        // Position 1 of the code page spinner stores code page 2, so spinner positions are not the
        // stored values.
        assertEquals(2, status.getRegistrationCodePage());

        type(activity, R.id.edit_source_registration, "XY99");
        // pick calls the listener itself, so the interval is stored at once.
        pick(activity, R.id.numberTasks, 10);
        // The registration goes into the status block and the task interval into the configuration
        // block.
        assertEquals("XY99", status.getRegistration());
        assertEquals(10, config.getTaskPollInterval());
        // A registration longer than its thirteen bytes is cut there and leaves the authentication date.
        type(activity, R.id.edit_source_registration, "ABCDEFGHIJKLMNOP");
        assertEquals("ABCDEFGHIJKLM", status.getRegistration());
        assertEquals(0, status.getDateOfLastAuthentication().getTicks());
    }

    @Test
    public void collectionScreenCarriesFlagsAndBundleSettings()
    {
        MainActivity activity = startAndRead();
        Fragment screen = open(activity, 4);
        assertTrue(checked(activity, R.id.check_collect_fms));
        assertEquals(128, value(activity, R.id.number_collect_size));
        assertEquals(6, value(activity, R.id.number_collect_interval));
        assertEquals(2, value(activity, R.id.number_collect_dds));

        // The FMS flag starts ticked, so the click clears it in the data bundle control.
        activity.findViewById(R.id.check_collect_fms).performClick();
        pick(activity, R.id.number_collect_size, 200);
        pick(activity, R.id.number_collect_dds, 9);

        DeviceConfiguration config = block(screen, ReadDataIdentifier.DeviceConfiguration);
        assertFalse(config.getDataBundleControl().getFMS());
        // These picker values are stored as they are, unlike the idle times on the features
        // screen.
        assertEquals(200, config.getDataBundleThreshold());
        assertEquals(9, config.getDDSPollInterval());
    }

    @Test
    public void sensorsScreenCarriesSwitchesIntervalsAndThresholds()
    {
        MainActivity activity = startAndRead();
        // Switch 2 starts ticked, so the click below clears it.
        Fragment screen = open(activity, 5);
        assertTrue(checked(activity, R.id.check_sensors_switch_2));
        assertEquals(5, value(activity, R.id.number_reading_analogue_1));
        assertEquals(6, value(activity, R.id.number_server_analogue_0));
        assertEquals("0", shownText(activity, R.id.edit_threshold_low_analogue_0));
        assertEquals("65535", shownText(activity, R.id.edit_threshold_accelerometer));

        activity.findViewById(R.id.check_sensors_switch_2).performClick();
        pick(activity, R.id.number_reading_analogue_1, 12);
        // The typed threshold is stored when the field is left.
        type(activity, R.id.edit_threshold_low_analogue_0, "100");

        DeviceConfiguration config = block(screen, ReadDataIdentifier.DeviceConfiguration);
        assertFalse(config.getSensorControl().getSwitch2());
        assertEquals(12, config.getAnalogue1SamplingInterval());
        assertEquals(100, config.getAnalogue0ThresholdLow());
    }

    @Test
    public void fmsScreenCarriesBaudRateFlagsAndThresholds()
    {
        MainActivity activity = startAndRead();
        Fragment screen = open(activity, 6);
        // The logger's baud rate sits at spinner position 1.
        assertEquals(1, spinner(activity, R.id.spin_fms_baud_rate).getSelectedItemPosition());
        assertEquals(2, value(activity, R.id.number_fms_short_idle));
        assertEquals(90, value(activity, R.id.number_fms_engine_load));
        assertEquals(6, value(activity, R.id.number_fms_braking_threshold));

        DeviceConfiguration config = block(screen, ReadDataIdentifier.DeviceConfiguration);
        spinner(activity, R.id.spin_fms_baud_rate).setSelection(3);
        // The test waits because the selection reaches the listener through the looper.
        waitFor(() -> config.getFMSBaudRate() == 500000);
        // On-change starts ticked, so the click turns it off.
        activity.findViewById(R.id.check_fms_on_change).performClick();
        pick(activity, R.id.number_fms_braking_threshold, 10);
        pick(activity, R.id.number_fms_short_idle, 4);

        assertFalse(config.getFMSControl().getOnChange());
        // The braking picker does not hold the stored value: 10 becomes 2.50.
        assertEquals(new BigDecimal("2.50"), config.getHeavyBrakingThreshold());
        // Short idle goes into the low nibble of the idle byte, as DevicesTest shows.
        assertEquals(4, config.getIdleTimes().getShort());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void twoPanesShowTheListBesideTheDetail()
    {
        // There is no tap before this: the detail container fills with the device screen, and the
        // list marks the first row as chosen.
        MainActivity activity = start();
        waitFor(() -> shown(activity, R.id.setting_detail_container) instanceof DeviceFragment);
        ListView list = ((SettingListFragment) shown(activity, R.id.setting_list)).getListView();
        assertEquals(0, list.getCheckedItemPosition());

        // On two panes a tap swaps only the detail, and the list stays in its own container.
        shadowOf(list).performItemClick(3);
        waitFor(() -> shown(activity, R.id.setting_detail_container) instanceof SourcesFragment);
        assertTrue(shown(activity, R.id.setting_list) instanceof SettingListFragment);
    }

    @Test
    public void backReturnsToTheListWithTheAppsTitle()
    {
        MainActivity activity = startAndRead();
        open(activity, 3);
        ActionBar bar = activity.getSupportActionBar();
        // Opening a row titles the bar with that screen's name.
        assertEquals(text(R.string.list_Sources), bar.getTitle().toString());

        activity.onBackPressed();
        waitFor(() -> shown(activity, R.id.setting_list) instanceof SettingListFragment);
        assertEquals(text(R.string.app_name), bar.getTitle().toString());
        // Going back to the list restores the app's name and removes the up arrow.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
