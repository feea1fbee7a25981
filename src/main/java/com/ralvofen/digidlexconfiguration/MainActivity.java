package com.ralvofen.digidlexconfiguration;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralvofen.devices.ConfigurationCallbacks;
import com.ralvofen.devices.DeviceConfiguration;
import com.ralvofen.devices.DeviceStatus;
import com.ralvofen.devices.LANConnection;
import com.ralvofen.devices.MobileNetwork;
import com.ralvofen.devices.ProxyServer;
import com.ralvofen.devices.ServerConfiguration;
import com.ralvofen.devices.WifiConnection;
import com.ralvofen.protocol.ReadDataIdentifier;
import com.ralvofen.system.ByteArray;

public class MainActivity extends AppCompatActivity implements SettingListFragment.Callbacks, SourcesFragment.Callbacks, NetworkFragment.Callbacks, ConfigurationCallbacks, CurrentStatusFragment.Callbacks
{
    private static final String TAG = "digiDLexConfiguration";
    private static final boolean D = false;

    private static final boolean E = true;
    private static final boolean I = false;

    public static final int MESSAGE_BLUETOOTH_STATE_CHANGE = 1;
	public static final int MESSAGE_COMMS_STATE_CHANGE = 2;
	public static final int MESSAGE_STATIC_DATA = 3;
	public static final int MESSAGE_CURRENT_STATUS = 4;
	public static final int MESSAGE_SAVE_COMPLETE = 5;
    public static final int MESSAGE_READ = 6;
    public static final int MESSAGE_WRITE = 7;
    public static final int MESSAGE_DEVICE_NAME = 8;
    public static final int MESSAGE_TOAST = 9;

    public static final String DEVICE_NAME = "device_name";
    
    private static final int REQUEST_BLUETOOTH_PREFERENCES = 1;
    private static final int REQUEST_ENABLE_BT = 3;

    private boolean twoPane;
    private boolean outstandingChanges;
    private Bundle bundle;
    private BluetoothService bluetoothService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_setting_list);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null)
        {
            Toast.makeText(this, R.string.bluetooth_not_available, Toast.LENGTH_LONG).show();
            // Calling finish() inside onCreate skips onStart, so onStart never runs without an
            // adapter.
            finish();
        }
        else
        {
            if(findViewById(R.id.setting_detail_container) != null)
            {
                // The detail container view will be present only in the large-screen layouts.
                // If this view is present, then the activity should be in two-pane mode.
                twoPane = true;

                // Orientation is fixed to each layout: landscape for two panes and portrait for
                // one.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                // In two-pane mode, list items should be given the 'activated' state when touched.
                SettingListFragment settingListFragment = ((SettingListFragment) getSupportFragmentManager().findFragmentById(R.id.setting_list));
                // Keeps the chosen row visibly activated next to its detail.
                settingListFragment.setActivateOnItemClick(true);

                // Replace the detail container with the wait screen while the BT connection is being established
                getSupportFragmentManager().beginTransaction().replace(R.id.setting_detail_container, new WaitFragment()).commit();
            }
            else
            {
                twoPane = false;

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // In single-pane mode, the detail container view will not be present, so just replace the setting list with the wait screen while the BT connection is being established
                getSupportFragmentManager().beginTransaction().replace(R.id.setting_list, new WaitFragment()).commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        
        // Show the buttons in the action bar, with text, where there is room
        for(int i = 0; i < menu.size(); i++)
        {
            // Every menu item is forced into the action bar with its text whenever it fits.
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Hide the virtual keyboard if it is being displayed
	    View view = getCurrentFocus();
	    if(view != null)
	    {
	        view.clearFocus();
	        // The keyboard is hidden before any action, including save and refresh, which replace
	        // the focused screen.
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	    
		switch(item.getItemId())
		{
			case android.R.id.home:
			{
				onBackPressed();
				return true;
			}

			case R.id.action_accept:
			{
                // The flag is cleared before saving. MESSAGE_SAVE_COMPLETE then drives the wait
                // screen and the reconnect.
                outstandingChanges = false;
				bluetoothService.saveChanges(bundle);
			}return true;
			
			case R.id.action_bluetooth:
			{
				startActivity(new Intent(getApplicationContext(), BluetoothSettingsActivity.class));
			}return true;

			case R.id.action_refresh:
			{
			    // Show the wait screen while reconnecting
			    onItemSelected(-1);

                // Stop, then start, so the service reconnects from scratch to the device saved in
                // preferences.
                bluetoothService.stop();
                startBluetoothService();
			}return true;
		}

		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onBackPressed()
    {
        // Back pops the detail pushed by onItemSelected, so the list title and hidden home button
        // must be restored.
        super.onBackPressed();
        
        displayNormalActionBar();
    }

    /**
     * Callback method from {@link SettingListFragment.Callbacks} indicating that the item with
     * the given ID was selected.
     */
    @Override
    public void onItemSelected(int id)
    {
        Fragment fragment = null;
        
        switch(id)
        {
            // -1 is the wait screen, and 0 to 7 are list positions. Position 0 is also the default
            // detail shown after static data arrives.
            case -1: fragment = new WaitFragment(); break;
            case 0: fragment = new DeviceFragment(); break;
            case 1: fragment = new NetworkFragment(); break;
            case 2: fragment = new FeaturesFragment(); break;
            case 3: fragment = new SourcesFragment(); break;
            case 4: fragment = new CollectionFragment(); break;
            case 5: fragment = new SensorsFragment(); break;
            case 6: fragment = new FMSFragment(); break;
            case 7: fragment = new CurrentStatusFragment(); break;
        }
        
        // Supply the bundle arguments to the detail fragment
        fragment.setArguments(bundle);
        
        if(twoPane)
        {
            // In two-pane mode, show the selected setting detail in the detail container
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_detail_container, fragment)
                .commit();
        }
        else
        {
            // In single-pane mode, simply replace the list with the selected setting detail, but in the case of the wait screen, clear the back stack first
            if(id == -1)
            {
                // Pops every pushed setting so that the wait screen replaces the root list rather
                // than sitting above a back-stack entry.
                int topLevels = getSupportFragmentManager().getBackStackEntryCount();
                while(topLevels != 0)
                {
                    getSupportFragmentManager().popBackStackImmediate();

                    topLevels = getSupportFragmentManager().getBackStackEntryCount();
                }
                
                getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.setting_list, fragment)
                    .commit();
            }
            else
            {
                // Modify the action bar with the name of the setting being displayed and enable the home button
                ActionBar actionBar = getSupportActionBar();
                if(actionBar != null)
                {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    // ITEM_MAP is looked up with the same id as the switch above, so its keys must
                    // match these positions.
                    actionBar.setTitle(SettingListContent.ITEM_MAP.get(id).getContent());
                }

                getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.setting_list, fragment)
                    .addToBackStack("SETTINGS")
                    .commit();
            }
        }
    }

    @Override
    public void onNetworkSettingsChanged(ServerConfiguration serverConfig, MobileNetwork mobileNetwork, WifiConnection wifiConnection, LANConnection lanConnection, ProxyServer proxyServer)
    {
        outstandingChanges = true;
        // Each entry is keyed by its ReadDataIdentifier as a space-separated hex string. It
        // overwrites the entry with the same key from the static data, and saveChanges later sends
        // the whole bundle.
        bundle.putParcelable(ByteArray.toHexString(ReadDataIdentifier.ServerConfiguration, " "), serverConfig);
        bundle.putParcelable(ByteArray.toHexString(ReadDataIdentifier.MobileNetwork, " "), mobileNetwork);
        bundle.putParcelable(ByteArray.toHexString(ReadDataIdentifier.WiFiConnection, " "), wifiConnection);
        bundle.putParcelable(ByteArray.toHexString(ReadDataIdentifier.LANConnection, " "), lanConnection);
        bundle.putParcelable(ByteArray.toHexString(ReadDataIdentifier.ProxyServer, " "), proxyServer);
    }

    @Override
    public void onConfigurationChanged(DeviceConfiguration deviceConfig)
    {
        outstandingChanges = true;
        bundle.putParcelable(ByteArray.toHexString(ReadDataIdentifier.DeviceConfiguration, " "), deviceConfig);
    }

    @Override
    public void onDeviceStatusChanged(DeviceStatus deviceStatus)
    {
        outstandingChanges = true;
        bundle.putParcelable(ByteArray.toHexString(ReadDataIdentifier.DeviceStatus, " "), deviceStatus);
    }

    @Override
    public void onStatusPollBegin(int poll)
    {
        bluetoothService.beginStatusPoll(poll);
    }

    @Override
    public void onStatusPollEnd()
    {
        bluetoothService.endStatusPoll();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // If Bluetooth is not enabled, then request that it is enabled
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the user is asked to enable Bluetooth, the service starts later in onActivityResult,
        // and only if the request returns RESULT_OK.
        if(!bluetoothAdapter.isEnabled())
        {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        else
        {
            startBluetoothService();
        }
    }

    @Override
    protected void onStop()
    {
        // The connection is dropped whenever the activity is not visible, and onStart reconnects
        // it.
        handler.removeCallbacks(reconnect);
        if(bluetoothService != null) bluetoothService.stop();

        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // The service may never have been created, for example when Bluetooth was declined, so
        // null is checked.
        if(bluetoothService != null) bluetoothService.destroy();
        
        super.onDestroy();
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // Only the enable-Bluetooth request is handled here. Other results are ignored.
        if(requestCode == REQUEST_ENABLE_BT)
        {
            // After enabling Bluetooth, set up the Bluetooth communication
            if(resultCode == Activity.RESULT_OK)
            {
                startBluetoothService();
            }
            else
            {
                // Bluetooth was not enabled by the user so exit the app, as it won't work
                Toast.makeText(this, R.string.bluetooth_not_enabled_closing, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        
    }
    
    private void startBluetoothService()
    {
        // The service is built once and reused, so every onStop/onStart cycle and every reconnect
        // works on the same instance.
        if(bluetoothService == null)
        {
            bluetoothService = new BluetoothService(this, handler);
        }

        // Start the Bluetooth service which will attempt to connect to the device
        bluetoothService.start();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String device = sharedPreferences.getString(BluetoothSettingsFragment.PREF_PAIRED_DEVICE, null);
        if(device != null)     
        {
            // If a device has been paired with the app, then attempt to connect to it
            bluetoothService.connect(device.split(",")[0], device.split(",")[1]);
        }
    }

    /**
     * Receives state and data messages from BluetoothService. It is created while the activity is
     * constructed, so it runs on the main thread and may touch views and fragments directly.
     */
    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case MESSAGE_BLUETOOTH_STATE_CHANGE:
                    ImageView imageBluetoothStatus = findViewById(R.id.imageBluetoothStatus);

                    // arg1 picks the default, amber, green or red background. Any other value
                    // leaves the image unchanged.
                    switch(msg.arg1)
                    {
                        case BluetoothService.BLUETOOTH_NONE: imageBluetoothStatus.setBackgroundResource(R.drawable.status_background); break;
                        case BluetoothService.BLUETOOTH_CONNECTING: imageBluetoothStatus.setBackgroundResource(R.drawable.status_background_amber); break;
                        case BluetoothService.BLUETOOTH_CONNECTED: imageBluetoothStatus.setBackgroundResource(R.drawable.status_background_green); break;
                        case BluetoothService.BLUETOOTH_FAILED: imageBluetoothStatus.setBackgroundResource(R.drawable.status_background_red); break;
                    }
                    break;

                case MESSAGE_COMMS_STATE_CHANGE:
                    ImageView imageCommsStatus = findViewById(R.id.imageCommsStatus);
                    
                    // For comms, none and idle show the default and an error shows red. Reading and
                    // writing show amber, and ready shows green. Authenticating leaves the image
                    // unchanged.
                    switch(msg.arg1)
                    {
	                	case BluetoothService.COMMS_NONE:
	                	case BluetoothService.COMMS_IDLE: imageCommsStatus.setBackgroundResource(R.drawable.status_background); break; 
	                	case BluetoothService.COMMS_ERROR: imageCommsStatus.setBackgroundResource(R.drawable.status_background_red); break;
	                    case BluetoothService.COMMS_READING:
	                    case BluetoothService.COMMS_WRITING: imageCommsStatus.setBackgroundResource(R.drawable.status_background_amber); break;
	                    case BluetoothService.COMMS_READY: imageCommsStatus.setBackgroundResource(R.drawable.status_background_green); break;
	                }
                    break;
                    
                case MESSAGE_STATIC_DATA:        	
                	displayStaticData(msg.getData());
                	break;                	
                	
                case MESSAGE_CURRENT_STATUS:
                    Fragment currentFragment;
                	// The visible detail lives in a different container in each layout. Status
                	// data is dropped unless CurrentStatusFragment is showing.
                	if(twoPane)
                	{
                		currentFragment = getSupportFragmentManager().findFragmentById(R.id.setting_detail_container);
                	}
                	else
                	{
                		currentFragment = getSupportFragmentManager().findFragmentById(R.id.setting_list);
                	}

					if(currentFragment instanceof CurrentStatusFragment)
					{
						CurrentStatusFragment currentStatusFragment = (CurrentStatusFragment) currentFragment;
						currentStatusFragment.showStatus(msg.getData());
					}
                    break;

                case MESSAGE_SAVE_COMPLETE:
                    // Show the wait screen in place of the current setting
                    onItemSelected(-1);
                    
                    // Wait for a few seconds for the DigiDleX to reset, without holding up the main
                    // thread, then reconnect
                    postDelayed(reconnect, 5000);
                    break;

                // arg1 carries a string resource id, not text.
                case MESSAGE_TOAST: Toast.makeText(getApplicationContext(), msg.arg1, Toast.LENGTH_SHORT).show(); break;

            }
        }
    };

    /** Attempts to reconnect to the DigiDleX after a save; onStop drops it, as onStart reconnects. */
    private final Runnable reconnect = new Runnable()
    {
        @Override
        public void run()
        {
            bluetoothService.stop();
            startBluetoothService();
        }
    };
    
    private void displayStaticData(Bundle staticData)
    {
    	// From here on, this bundle is both the source of fragment arguments and the target of
    	// every settings callback.
    	bundle = staticData;
    	
		if(twoPane)
		{
			SettingListFragment settingsFragment = ((SettingListFragment) getSupportFragmentManager().findFragmentById(R.id.setting_list));
			// The first row is highlighted so the list matches the DeviceFragment shown by
			// onItemSelected(0).
			settingsFragment.setActivatedPosition(0);

            // Display the DigiDleX settings by default
		    onItemSelected(0);
		}
		else
		{
			// In single-pane mode this replaces the wait screen with the list, and the user picks
			// a setting from there.
			getSupportFragmentManager().beginTransaction().replace(R.id.setting_list, new SettingListFragment()).commit();
		}
		
		// Restore the normal action bar title and hide the home button
        displayNormalActionBar();
    }
    
    private void displayNormalActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(R.string.app_name);
        }
    }

	public void cancelAuthentication(View view)
	{
		// Takes a View so that it can be bound to a button click in a layout.
		bluetoothService.cancelAuthentication();
	}
	
}
