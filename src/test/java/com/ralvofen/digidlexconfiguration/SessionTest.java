/*
 * Drives the main activity under Robolectric against the logger for the current status, save,
 * refresh and cancel jobs. Each test starts the app, waits through waitFor on views, lights or the
 * logger's memory, then acts by menu, click or back press. The logger's memory and acceptance
 * answer are shared with the app's session, so tests change them mid-run to steer the next answer.
 */
package com.ralvofen.digidlexconfiguration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvofen.protocol.Instructions;
import com.ralvofen.system.ByteArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.LoggerStandIn;

/** Jobs 11 to 14: current status, save, refresh and cancel authentication. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTest
{
    /**
     * Assumes the child at that index is a TableRow holding a TextView with the given id;
     * otherwise the cast throws.
     */
    private static String cell(TableLayout table, int row, int id)
    {
        return ((TextView) ((TableRow) table.getChildAt(row)).findViewById(id)).getText().toString();
    }

    @Test
    public void currentStatusPollsTheChosenSectionUntilTheScreenIsLeft() throws InterruptedException
    {
        MainActivity activity = startAndRead();
        CurrentStatusFragment status = (CurrentStatusFragment) open(activity, 7);
        TableLayout table = status.getView().findViewById(R.id.table_status);
        waitFor(() -> table.getChildCount() == 20);
        assertEquals("Connection", cell(table, 1, R.id.text_item));

        ((Spinner) status.getView().findViewById(R.id.spin_status)).setSelection(2);
        // Both checks are needed: the new four-row section led by "Elapsed" must have replaced the
        // old rows before its cells are read.
        waitFor(() -> table.getChildCount() == 4 && cell(table, 1, R.id.text_item).equals("Elapsed"));
        String now = cell(table, 2, R.id.text_value);
        // A changing value proves the screen keeps polling, since the logger writes its clock in
        // whole seconds into this section at each read.
        waitFor(() -> !cell(table, 2, R.id.text_value).equals(now));

        activity.onBackPressed();
        waitFor(() -> shown(activity, R.id.setting_list) instanceof SettingListFragment);
        // Lets a poll already under way finish before the snapshot is taken.
        Thread.sleep(1200);
        // Cloned because the logger rewrites this same array at each read; comparing the array
        // with itself would always pass.
        byte[] loading = logger.memory.get("5C 03").clone();
        // The wait spans at least one second tick, so any further poll would change the seconds in
        // the block.
        Thread.sleep(2200);
        assertArrayEquals(loading, logger.memory.get("5C 03"));
    }

    @Test
    public void saveWritesTheEditsRebootsAndReadsThemBack()
    {
        MainActivity activity = startAndRead();
        open(activity, 2);
        CheckedTextView canc = activity.findViewById(R.id.check_feature_CANC);
        assertTrue(canc.isChecked());
        canc.performClick();

        shadowOf(activity).clickMenuItem(R.id.action_accept);
        // Clearing the feature turns the first byte from 0xFF to 0x7F; the logger stores a write
        // under its read key, so this is the saved block.
        waitFor(() -> logger.memory.get("CA 02")[0] == 0x7F);

        // The logger reboots; the wait screen shows at once, and five seconds later the app
        // reconnects and reads again.
        long saved = System.currentTimeMillis();
        waitFor(() -> shown(activity, R.id.setting_list) instanceof WaitFragment);
        assertTrue(System.currentTimeMillis() - saved < 5000);
        // Advancing the main looper's clock fires the delayed reconnect without a real five-second
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> shown(activity, R.id.setting_list) instanceof SettingListFragment);
        open(activity, 2);
        assertFalse(((CheckedTextView) activity.findViewById(R.id.check_feature_CANC)).isChecked());
    }

    @Test
    public void aRefusedWriteStopsTheSave()
    {
        MainActivity activity = startAndRead();
        // The logger takes a write only for a key it already holds, so with the proxy block gone
        // the proxy write answers Error.
        logger.memory.remove(LoggerStandIn.key(Instructions.Config.Read, Instructions.IndexedSections.Proxy, (byte) 0));

        shadowOf(activity).clickMenuItem(R.id.action_accept);

        waitFor(() -> light(activity, R.id.imageCommsStatus) == R.drawable.status_background_red);
        assertEquals(text(R.string.comms_error), latestToast());
        // The list stays shown, so the save went no further after the refused write.
        assertTrue(shown(activity, R.id.setting_list) instanceof SettingListFragment);
    }

    @Test
    public void refreshReadsTheLoggerAgain()
    {
        MainActivity activity = startAndRead();
        logger.put(ByteArray.fromIA5String("1.5.0"), Instructions.Device.FirmwareVersion);

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Runs the pending fragment change at once, so the wait screen is seen before the new read
        // ends.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(activity, R.id.setting_list) instanceof WaitFragment);

        waitFor(() -> shown(activity, R.id.setting_list) instanceof SettingListFragment);
        open(activity, 0);
        assertEquals("1.5.0", ((TextView) activity.findViewById(R.id.textVersion)).getText().toString());
    }

    @Test
    public void theWaitScreenCancelsASessionAwaitingAcceptance() throws InterruptedException
    {
        // Ask holds the session unaccepted; the green Bluetooth light then marks a link that is
        // connected but still waiting.
        logger.acceptance = Instructions.Acknowledge.Ask;
        MainActivity activity = start();
        waitFor(() -> light(activity, R.id.imageBluetoothStatus) == R.drawable.status_background_green);

        activity.findViewById(R.id.button_cancel).performClick();

        waitFor(() -> light(activity, R.id.imageBluetoothStatus) == R.drawable.status_background);
        assertEquals(text(R.string.connection_cancelled), latestToast());
        logger.acceptance = Instructions.Acknowledge.OK;
        // With acceptance now OK, the pause gives a late acceptance time to show; the cancelled
        // session must not go on, so the wait screen stays.
        Thread.sleep(1500);
        waitFor(() -> true);
        assertTrue(shown(activity, R.id.setting_list) instanceof WaitFragment);
    }

    @Test
    public void aHeldSessionOpensWhenAcceptedAndEndsWhenRefused()
    {
        logger.acceptance = Instructions.Acknowledge.Ask;
        MainActivity activity = start();
        waitFor(() -> light(activity, R.id.imageBluetoothStatus) == R.drawable.status_background_green);
        logger.acceptance = Instructions.Acknowledge.OK;
        waitFor(() -> shown(activity, R.id.setting_list) instanceof SettingListFragment);

        logger.acceptance = Instructions.Acknowledge.Ask;
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> light(activity, R.id.imageBluetoothStatus) == R.drawable.status_background_green);
        // Refusing the session that the refresh opened turns the comms light red.
        logger.acceptance = Instructions.Acknowledge.Error;

        waitFor(() -> light(activity, R.id.imageCommsStatus) == R.drawable.status_background_red);
        assertEquals(text(R.string.comms_error), latestToast());
    }
}
