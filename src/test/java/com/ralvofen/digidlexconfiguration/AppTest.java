/*
 * Base class for the app's Robolectric tests. Before each test it enables the shadow Bluetooth
 * adapter, creates a LoggerStandIn at ADDRESS and stores that logger as the chosen device;
 * subclasses then start MainActivity and drive it through these helpers. The helpers act on
 * widgets as a person would. Because the logger link runs on its own thread and reports through
 * the main handler, they wait by idling the main looper until a condition holds.
 */
package com.ralvofen.digidlexconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvofen.system.ByteArray;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.LoggerStandIn;

/**
 * Runs MainActivity under Robolectric against the stand-in logger, paired and chosen as a person
 * would have done.
 */
public abstract class AppTest
{
    protected static final String ADDRESS = "00:11:22:33:44:55";

    protected LoggerStandIn logger;
    protected ActivityController<MainActivity> controller;

    @Before
    public void pairLogger()
    {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Its serial number is the one ScreensTest expects to see on the device screen.
        logger = new LoggerStandIn(ADDRESS, "18000123", 6, 1);
        // The preference holds the address and the name joined by a comma.
        choose(ADDRESS + "," + logger.pair().getName());
    }

    @After
    public void closeApp()
    {
        // Only a test that called start has a controller, and these calls take the activity down
        // in lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
    }

    protected static void choose(String device)
    {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_paired_device", device).commit();
    }

    protected MainActivity start()
    {
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts the app and waits until the settings list has replaced the wait screen. */
    protected MainActivity startAndRead()
    {
        MainActivity activity = start();
        waitFor(() -> shown(activity, R.id.setting_list) instanceof SettingListFragment);
        return activity;
    }

    /** Opens a row of the settings list, as a tap would, and gives the screen it shows. */
    protected static Fragment open(MainActivity activity, int row)
    {
        ListView list = ((SettingListFragment) shown(activity, R.id.setting_list)).getListView();
        shadowOf(list).performItemClick(row);
        // On one pane the chosen screen replaces the list in the same container, so the wait ends
        // as soon as that container holds something else.
        waitFor(() -> !(shown(activity, R.id.setting_list) instanceof SettingListFragment));
        return shown(activity, R.id.setting_list);
    }

    /** Turns a number picker to the value, as a swipe would. */
    protected static void pick(MainActivity activity, int id, int value)
    {
        NumberPicker picker = activity.findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        // setValue does not call the change listener, so the test calls it by hand with the old
        // and new values.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /** Types into a field and leaves it. */
    protected static void type(MainActivity activity, int id, String text)
    {
        EditText edit = activity.findViewById(id);
        // Focus is taken before the text is set and dropped after it, so a screen that applies an
        // edit when the field is left sees it as well.
        edit.requestFocus();
        edit.setText(text);
        edit.clearFocus();
    }

    protected static String shownText(MainActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The block that the app's bundle (the screen's arguments) holds under the identifier. */
    protected static <T extends Parcelable> T block(Fragment screen, byte[] identifier)
    {
        // The key is the identifier as spaced hex, the same form BluetoothService uses when it
        // fills the bundle.
        return screen.getArguments().getParcelable(ByteArray.toHexString(identifier, " "));
    }

    protected static Fragment shown(MainActivity activity, int container)
    {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    protected static void waitFor(BooleanSupplier condition)
    {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline)
        {
            // Idling runs the messages the connection thread has posted, and the sleep gives that
            // thread time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static int light(MainActivity activity, int id)
    {
        View image = activity.findViewById(id);
        // The resource id the background drawable was created from, which assertLight compares.
        return shadowOf(image.getBackground()).getCreatedFromResId();
    }

    protected static String latestToast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(int id)
    {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static void assertLight(MainActivity activity, int id, int drawable)
    {
        assertEquals(drawable, light(activity, id));
    }
}
