/*
 * Shows and edits a device's network settings. onCreate takes the identity, server, mobile
 * network, Wi-Fi, LAN and proxy objects from the argument bundle. onCreateView picks a layout from
 * the identity's connectivity type and fills it from those objects. Four listeners are then
 * attached to every EditText, RadioGroup, Spinner and CheckBox found by walking the inflated tree.
 * They write user changes into the shared setting objects and pass the five setting objects to the
 * host through Callbacks, which onAttach requires and onDetach replaces with a no-op. onCreate
 * must fill the fields before onCreateView reads them.
 */
package com.ralvofen.digidlexconfiguration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvofen.devices.DeviceIdentity;
import com.ralvofen.devices.LANConnection;
import com.ralvofen.devices.MobileNetwork;
import com.ralvofen.devices.ProxyServer;
import com.ralvofen.devices.ServerConfiguration;
import com.ralvofen.devices.WifiConnection;
import com.ralvofen.protocol.ReadDataIdentifier;
import com.ralvofen.system.ByteArray;

import java.util.ArrayList;
import java.util.List;

public class NetworkFragment extends Fragment {
    
	/**
	 * The listeners edit these objects in place and hand the same references to the host on every
	 * change. So the host always receives the objects this fragment holds, not separate values.
	 */
	private ServerConfiguration               server         = null;
	private MobileNetwork 			          mobileNetwork  = null;
	private	WifiConnection	 		          wifi           = null;
	private	LANConnection			          lan            = null;
	private	ProxyServer				          proxy          = null;
	/**
	 * Read only for its connectivity type in onCreateView. It is never passed to the callbacks.
	 */
	private	DeviceIdentity			          identity       = null;
	/**
     * The fragment's current callback object, which is notified of network
     * setting changes.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of network
     * setting changes.
     */
	public interface Callbacks {
        /**
         * Callback for when a network setting has changed.
         */
        public void onNetworkSettingsChanged(ServerConfiguration server, MobileNetwork mobileNetwork, WifiConnection wifi, LANConnection lan, ProxyServer proxy);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() 
    {
    	// Does nothing, so a listener that fires while no activity is attached drops the change
    	// silently.
    	public void onNetworkSettingsChanged(ServerConfiguration server, MobileNetwork mobileNetwork, WifiConnection wifi, LANConnection lan, ProxyServer proxy)
    	{
    		
    	}
    };
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment.
     */
    public NetworkFragment() 
    {
    	
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null, and onCreateView then fails on identity, so
        // the host must always supply the bundle.
        if (getArguments() != null) 
        {
            // Each key is the hex text of a ReadDataIdentifier constant, joined with a space
            // separator. Whoever builds the bundle must produce keys in exactly this form.
            identity = getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.DeviceIdentity, " "));
        	server 	 			= getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.ServerConfiguration, " "));
        	mobileNetwork 		= getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.MobileNetwork, " "));
        	wifi 				= getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.WiFiConnection, " "));
        	lan 				= getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.LANConnection, " "));
        	proxy 				= getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.ProxyServer, " "));
        }
              
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Assigned exactly once in each branch and never again, so it stays effectively final and
		// the anonymous listeners below can capture it.
		View    view;
		
    	// MODEM and WIFI get editable layouts; every other connectivity type gets a layout that
    	// only shows the server host and port.
    	switch(identity.getConnectivityTypes())
    	{
	    	case MODEM:
	    		view = inflater.inflate(R.layout.fragment_network_modem, container, false);
	    		// The focus listener below matches these ids, so each field here writes back into
	    		// server or mobileNetwork.
	    		displayEdit(view, R.id.edit_modem_hostname, server.getHostName());
	    		displayEdit(view, R.id.edit_modem_portnumber, String.valueOf(server.getPortNumber()));
	    		displayEdit(view, R.id.edit_modem_apn, mobileNetwork.getAPN());
	    		displayEdit(view, R.id.edit_modem_user, mobileNetwork.getUser());
	    		displayEdit(view, R.id.edit_modem_password, mobileNetwork.getPWD());
	    		displayEdit(view, R.id.edit_modem_pin, mobileNetwork.getPIN());
	    		break;
	    	case WIFI:
	    		view = inflater.inflate(R.layout.fragment_network_wifi, container, false);
	    		
	    		displayEdit(view, R.id.edit_wifi_ssid, wifi.getSSID());
	    		
	    		Spinner spinner_security_mode  = view.findViewById(R.id.spin_security_mode);
	    		Spinner spinner_encryption_mode = view.findViewById(R.id.spin_encryption);
	
	    		// Security spinner positions are paired with modes by the code: 0 is WEP, 1 WPA, 2
	    		// WPA2 and 3 Open. The item listener uses the same pairing.
	    		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.network_security_mode, android.R.layout.simple_spinner_item);
	    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        	spinner_security_mode.setAdapter(adapter);
	        	
	    		// Stored encryption is split into two positions. The mode goes to the security
	    		// spinner, and the variant goes to the encryption spinner: index 0 for 64-bit or
	    		// TKIP, 1 for 128-bit or AES. For example, WPA2_AES becomes positions 2 and 1.
	    		switch (wifi.getEncryption()) 
	    		{
	    			case Open:
	    				spinner_security_mode.setSelection(3);
	    				displayDisabledEncryption(view);
	    				break;
	    			case WPA_TKIP:
	    				spinner_security_mode.setSelection(1);
	    				displayWPAEncryption(view, 0);
	    				displayEdit(view, R.id.edit_encryption_passphrase, wifi.getPassphrase());
	    				break;
	    			case WPA_AES:
	    				spinner_security_mode.setSelection(1);
	    				displayWPAEncryption(view, 1);
	    				displayEdit(view, R.id.edit_encryption_passphrase, wifi.getPassphrase());
	    				break;
	    			case WPA2_TKIP:
	    				spinner_security_mode.setSelection(2);
	    				displayWPAEncryption(view, 0);
	    				displayEdit(view, R.id.edit_encryption_passphrase, wifi.getPassphrase());
	    				break;
	    			case WPA2_AES:
	    				spinner_security_mode.setSelection(2);
	    				displayWPAEncryption(view, 1);
	    				displayEdit(view, R.id.edit_encryption_passphrase, wifi.getPassphrase());
	    				break;
	    			case WEP_64bit:
	    				spinner_security_mode.setSelection(0);
	    				// displayWEPEncryption always checks radio_passphrase, so the stored
	    				// format must be applied after it. No listener is attached yet, so these
	    				// checks neither notify the host nor clear the passphrase field.
	    				displayWEPEncryption(view, 0);
	    				if(wifi.getPassphraseFormat() == WifiConnection.PassphraseFormat.ASCII)
	    				{
	    					RadioButton radio_passphrase = view.findViewById(R.id.radio_passphrase);
	    					radio_passphrase.setChecked(true);
	    				}
	    				else
	    				{
	    					RadioButton radio_key = view.findViewById(R.id.radio_key);
	    					radio_key.setChecked(true);
	    				}
	    				displayEdit(view, R.id.edit_encryption_passphrase, wifi.getPassphrase());
	    				break;
	    			case WEP_128bit:
	    				spinner_security_mode.setSelection(0);
	    				displayWEPEncryption(view, 1);
	    				if(wifi.getPassphraseFormat() == WifiConnection.PassphraseFormat.ASCII)
	    				{
	    					RadioButton radio_passphrase = view.findViewById(R.id.radio_passphrase);
	    					radio_passphrase.setChecked(true);
	    				}
	    				else
	    				{
	    					RadioButton radio_key = view.findViewById(R.id.radio_key);
	    					radio_key.setChecked(true);
	    				}
	    				displayEdit(view, R.id.edit_encryption_passphrase, wifi.getPassphrase());
	    				break;
	    		}
	    		// The spinner reports this stored mode once laid out; it keeps its encryption.
	    		spinner_security_mode.setTag(spinner_security_mode.getSelectedItemPosition());
	    		
	    		// The static address fields are shown and filled only when DHCP is off. With DHCP
	    		// on they stay hidden and unfilled.
	    		if(lan.getUseDHCP())
	    		{
	    			RadioButton radio_use_DHCP = view.findViewById(R.id.radio_use_DHCP);
	    			radio_use_DHCP.setChecked(true);
	    			view.findViewById(R.id.layout_specific).setVisibility(View.GONE);
	    		}
	    		else
	    		{
	    			RadioButton radio_specific = view.findViewById(R.id.radio_specific);
	    			radio_specific.setChecked(true);
	    			view.findViewById(R.id.layout_specific).setVisibility(View.VISIBLE);
	    			
	    			displayText(view, R.id.edit_wifi_ip_address, lan.getIPAddress());
		    		displayText(view, R.id.edit_wifi_subnet_mask, lan.getSubnetMask());
		    		displayText(view, R.id.edit_wifi_gateway, lan.getDefaultGateway());
					displayText(view, R.id.edit_wifi_preferred, lan.getPreferredDNS());
					displayText(view, R.id.edit_wifi_alternate, lan.getAlternateDNS());
	    		}
	    		
	    		// The Wi-Fi layout reuses the modem host and port ids, so one pair of
	    		// focus-listener cases serves the server fields of both layouts.
	    		displayEdit(view, R.id.edit_modem_hostname, server.getHostName());
	    		displayEdit(view, R.id.edit_modem_portnumber, String.valueOf(server.getPortNumber()));
	    		
	    		// With no proxy the check box stays unchecked and its section hidden. Any other
	    		// option checks the box and fills the section.
	    		if(proxy.getUseProxy() == ProxyServer.ProxyOptions.NONE)
	    		{
	    			view.findViewById(R.id.layout_proxy).setVisibility(View.GONE);
	    		}
	    		else
	    		{
	    			CheckBox check = view.findViewById(R.id.check_proxy);
	    			check.setChecked(true);
	    			view.findViewById(R.id.layout_proxy).setVisibility(View.VISIBLE);
	    			
	    			displayText(view, R.id.edit_proxy_hostname, proxy.getHostName());
		    		displayText(view, R.id.edit_proxy_portnumber, String.valueOf(proxy.getPortNumber()));
					
		    		// Each radio is set from a comparison, so SOCKS5 checks radio_socks_5 and
		    		// clears radio_socks_4.
		    		RadioButton radio_socks4 = view.findViewById(R.id.radio_socks_4);
		    		radio_socks4.setChecked(proxy.getUseProxy() == ProxyServer.ProxyOptions.SOCKS4);
		    		
		    		RadioButton radio_socks5 = view.findViewById(R.id.radio_socks_5);
		    		radio_socks5.setChecked(proxy.getUseProxy() == ProxyServer.ProxyOptions.SOCKS5);
		    		
		    		displayText(view, R.id.edit_proxy_username, proxy.getUsername());
					displayText(view, R.id.edit_proxy_password, proxy.getPassword());
	    		}
	    		
	    		break;
	    	default:
	    		// Read-only TextViews, hence displayText. None of the listener cases match these
	    		// ids.
	    		view = inflater.inflate(R.layout.fragment_network_unsupported, container, false);
	    		
	    		displayText(view, R.id.textHostname, server.getHostName());
	    		displayText(view, R.id.textPortnumber, String.valueOf(server.getPortNumber()));
	    		break;
    	}
    	    	
    	// Writes an edited field into its setting object when the field gains or loses focus.
    	// Nothing is saved while the user is still typing.
    	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() 
		{
		       @Override
		       public void onFocusChange(View v, boolean hasFocus) 
		       {
		    	   // The cast holds because the loop at the end attaches this listener only to
		    	   // EditText views.
		    	   String text = ((EditText) v).getText().toString();
		    	   
		    	   switch (v.getId()) 
		    	   {
		    		   case R.id.edit_modem_hostname:
		    				// Runs on both focus gain and focus loss. Because of the equality
		    				// check, entering and leaving an unchanged field sends no callback.
		    				if (server.getHostName().equals(text)) return;
		    				server.setHostName(text);
		    				break;
		    		   case R.id.edit_modem_portnumber:
		    				// Integer.valueOf is unboxed here, so == compares the port values, not
		    				// references. Text that is not a number keeps the current port.
		    				try
		    				{
		    					if (server.getPortNumber() == Integer.valueOf(text)) return;
		    					server.setPortNumber(Integer.valueOf(text));
		    				}
		    				catch (NumberFormatException e)
		    				{
		    					return;
		    				}
		    				break;
		    		   case R.id.edit_modem_apn:
		    				if (mobileNetwork.getAPN().equals(text)) return;
		    				mobileNetwork.setAPN(text);
		    				break;
		    		   case R.id.edit_modem_user:
		    				if (mobileNetwork.getUser().equals(text)) return;
		    				mobileNetwork.setUser(text);
		    				break;
		    		   case R.id.edit_modem_password:
		    				if (mobileNetwork.getPWD().equals(text)) return;
		    				mobileNetwork.setPWD(text);
		    				break;
		    		   case R.id.edit_modem_pin:
		    				if (mobileNetwork.getPIN().equals(text)) return;
		    				mobileNetwork.setPIN(text);
		    				break;
		    		   case R.id.edit_wifi_ssid:
		    				if (wifi.getSSID().equals(text)) return;
		    				wifi.setSSID(text);
		    				break;
		    		   case R.id.edit_encryption_passphrase:
		    				if (wifi.getPassphrase().equals(text)) return;
		    				wifi.setPassphrase(text);
		    				break;
		       		   case R.id.edit_wifi_ip_address:
		       				if (lan.getIPAddress().equals(text)) return;
		       				lan.setIPAddress(text);
		       				break;
		       		   case R.id.edit_wifi_subnet_mask:
		       				if (lan.getSubnetMask().equals(text)) return;
		       				lan.setSubnetMask(text);
		       				break;
		       		   case R.id.edit_wifi_gateway:
		       				if (lan.getDefaultGateway().equals(text)) return;
		       				lan.setDefaultGateway(text);
		       				break;
		       		   case R.id.edit_wifi_preferred:
		       				if (lan.getPreferredDNS().equals(text)) return;
		       				lan.setPreferredDNS(text);
		       				break;
		       		   case R.id.edit_wifi_alternate:
		       				if (lan.getAlternateDNS().equals(text)) return;
		       				lan.setAlternateDNS(text);
		       				break;
		       		   case R.id.edit_proxy_hostname:
		       				if (proxy.getHostName().equals(text)) return;
		       				proxy.setHostName(text);
		       				break;
		       		   // Same parsing as the server port. For example, "8080" stores 8080, while
		       		   // "", "80a" or "99999999999" throw NumberFormatException and leave the port
		       		   // as it was, without a callback.
		       		   case R.id.edit_proxy_portnumber:
		       				try
		       				{
		       					if (proxy.getPortNumber() == Integer.valueOf(text)) return;
		       					proxy.setPortNumber(Integer.valueOf(text));
		       				}
		       				catch (NumberFormatException e)
		       				{
		       					return;
		       				}
		       				break;
		       		   case R.id.edit_proxy_username:
		       				if (proxy.getUsername().equals(text)) return;
		       				proxy.setUsername(text);
		       				break;
		       		   case R.id.edit_proxy_password:
		       				if (proxy.getPassword().equals(text)) return;
		       				proxy.setPassword(text);
		       				break;
		       		   // An EditText without a case here returns before the callback, so the host
		       		   // is not told.
		       		   default:
		       				return;
		    	   }
		    	   
		    	   // Notify the active callbacks interface (the host activity) that the network settings have changed
					mCallbacks.onNetworkSettingsChanged(server, mobileNetwork, wifi, lan, proxy);
		       }
		};
		
		// Shared by every RadioGroup in the layout and dispatched on the id of the newly checked
		// button.
		RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				switch(checkedId)
	    		{
					case R.id.radio_passphrase:
					case R.id.radio_key:
						// The passphrase field is cleared on screen only. wifi keeps its old
						// passphrase until the field's focus changes while it holds different
						// text; for example, leaving it empty stores "".
						wifi.setPassphraseFormat( checkedId == R.id.radio_passphrase ? WifiConnection.PassphraseFormat.ASCII : WifiConnection.PassphraseFormat.HexString );
						displayEdit(view, R.id.edit_encryption_passphrase, "");
						break;
					case R.id.radio_use_DHCP:
						view.findViewById(R.id.layout_specific).setVisibility(View.GONE);
						lan.setUseDHCP(true);
						break;
					// The address fields are blanked on screen only; lan keeps its old addresses
					// until each field's focus changes with different text.
					case R.id.radio_specific:
						view.findViewById(R.id.layout_specific).setVisibility(View.VISIBLE);
						lan.setUseDHCP(false);
						
						displayText(view, R.id.edit_wifi_ip_address, "");
						displayText(view, R.id.edit_wifi_subnet_mask, "");
						displayText(view, R.id.edit_wifi_gateway, "");
						displayText(view, R.id.edit_wifi_preferred, "");
						displayText(view, R.id.edit_wifi_alternate, "");
						
	    				break;
	    			// Sets only the proxy type. The proxy host, port and credentials are left
	    			// unchanged.
	    			case R.id.radio_socks_4:
	    				proxy.setUseProxy( ProxyServer.ProxyOptions.SOCKS4);
	    				break;
	    			case R.id.radio_socks_5:
	    				proxy.setUseProxy( ProxyServer.ProxyOptions.SOCKS5);
	    				break;
	    			default:
	    				return;
				}
				
				// Notify the active callbacks interface (the host activity) that the network settings have changed
				mCallbacks.onNetworkSettingsChanged(server, mobileNetwork, wifi, lan, proxy);
			}};
			
			// Checking the proxy box fills defaults on screen only, with port 1080, and sets the
			// proxy option to SOCKS4 with radio_socks_4, which may be checked already.
			CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() 
			{
				
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) 
				{
					// The switch makes the listener ignore any CompoundButton other than
					// check_proxy, with no callback.
					switch (button.getId()) 
			    	{
						case R.id.check_proxy:
							if(checked)
							{
							    view.findViewById(R.id.layout_proxy).setVisibility(View.VISIBLE);
							    
							    displayText(view, R.id.edit_proxy_hostname, "");
					    		// The host, port and credential defaults go on screen only. proxy
					    		// keeps its earlier values until those fields' focus changes with
					    		// different text.
					    		displayText(view, R.id.edit_proxy_portnumber, "1080");
								displayText(view, R.id.edit_proxy_username, "");
								displayText(view, R.id.edit_proxy_password, "");
				
								// If this check changes the radio, the RadioGroup listener fires
								// and notifies the host on its own, so one tap on the box can send
								// two callbacks.
								button = view.findViewById(R.id.radio_socks_4);
								button.setChecked(true);
								proxy.setUseProxy(ProxyServer.ProxyOptions.SOCKS4);
							}
							else
							{
								// Hiding the section leaves the proxy's host, port and credentials
								// stored, and only the option becomes NONE.
								view.findViewById(R.id.layout_proxy).setVisibility(View.GONE);
								proxy.setUseProxy(ProxyServer.ProxyOptions.NONE);
							}
							break;
						default :
							return;
					}
			    	  
			    	// Notify the active callbacks interface (the host activity) that the network settings have changed
					mCallbacks.onNetworkSettingsChanged(server, mobileNetwork, wifi, lan, proxy);
				}};
		
		// One listener serves both spinners. Whichever spinner fires, it reads both positions and
		// rebuilds the Wi-Fi encryption from the pair.
		AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long rowId) 
			{                	
				Spinner mode_spinner = view.findViewById(R.id.spin_security_mode);
        		Spinner encryption_spinner = view.findViewById(R.id.spin_encryption);
				
        		int    securityIndex  	= mode_spinner.getSelectedItemPosition();
	    		int    encryptionIndex  = encryption_spinner.getSelectedItemPosition();
                
	    		switch (parent.getId()) 
				{
		    		case R.id.spin_security_mode:
		    			// Compares by value with the boxed position stored at setup. For example,
		    			// stored 2 and reported 2 skip the reset. A user switch from 2 to 0
		    			// records 0 and rebuilds the encryption spinner.
		    			if (Integer.valueOf(securityIndex).equals(parent.getTag())) break;
		    			parent.setTag(securityIndex);
		    			switch (securityIndex) 
		    			{
		    				case 0:
		    					// A mode change picks a default variant: WEP takes index 1
		    					// (128-bit), WPA index 0 (TKIP) and WPA2 index 1 (AES). These
		    					// calls also check radio_passphrase, which through the RadioGroup
		    					// listener sets ASCII format and clears the passphrase field.
		    					displayWEPEncryption(view, 1);
		    					break;
		    				case 1:
		    					displayWPAEncryption(view, 0);
		    					break;
		    				case 2:
		    					displayWPAEncryption(view, 1);
		    					break;
		    				case 3:
		    					displayDisabledEncryption(view);
		    					break;
		    			}
		    			break;
		    		case R.id.spin_encryption:
		    			break;
				}
	    		
	    		// encryptionIndex was read before the switch above, so after a mode reset this
	    		// choice is made from the position the encryption spinner showed before the reset.
	    		// Position 3 and any pair not listed, such as a position of -1, give Open.
	    		if (securityIndex == 0 && encryptionIndex == 0) 
	    		{
	    			wifi.setEncryption(WifiConnection.Encryption.WEP_64bit);
				} 
	    		else if (securityIndex == 0 && encryptionIndex == 1) 
	    		{
	    			wifi.setEncryption(WifiConnection.Encryption.WEP_128bit);
				} 
	    		else if (securityIndex == 1 && encryptionIndex == 0) 
	    		{
	    			wifi.setEncryption(WifiConnection.Encryption.WPA_TKIP);
				} 
	    		else if (securityIndex == 1 && encryptionIndex == 1) 
	    		{
	    			wifi.setEncryption(WifiConnection.Encryption.WPA_AES);
				} 
	    		else if (securityIndex == 2 && encryptionIndex == 0) 
	    		{
	    			wifi.setEncryption(WifiConnection.Encryption.WPA2_TKIP);
				} 
	    		else if (securityIndex == 2 && encryptionIndex == 1) 
	    		{
	    			wifi.setEncryption(WifiConnection.Encryption.WPA2_AES);
				} 
	    		else 
	    		{
	    			wifi.setEncryption(WifiConnection.Encryption.Open);
	    		}
	    		
	    		// Notify the active callbacks interface (the host activity) that the network settings have changed
				mCallbacks.onNetworkSettingsChanged(server, mobileNetwork, wifi, lan, proxy);
            }
        };
        
        // Listeners are attached only after every field has been filled, so the setup calls above
        // send no callbacks. Spinners still report their selection after layout, which the
        // security spinner tag absorbs.
        for(View v : getAllChildren(view))
		{
			if(v instanceof EditText)
			{
				// Checked in this order, each view gets at most one listener. RadioButtons match
				// no branch and are handled through their RadioGroup.
				v.setOnFocusChangeListener(focusListener);
			}
			else if(v instanceof RadioGroup)
			{
				((RadioGroup)v).setOnCheckedChangeListener(checkListener);
			}
			else if(v instanceof Spinner)
			{
				((Spinner)v).setOnItemSelectedListener(itemListener);
			}
			else if(v instanceof CheckBox)
			{
				((CheckBox)v).setOnCheckedChangeListener(checkBoxListener);
			}
		}
    	
    	return view;
	}
    
    /**
     * A host that does not implement Callbacks fails at attach time, not on the first edit.
     */
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    /**
     * Swapping in the no-op callbacks keeps listeners that fire after detaching from reaching the
     * old activity.
     */
    @Override
    public void onDetach() 
    {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }
    
    /**
     * A missing id is skipped, so callers can name fields that only some layouts contain.
     */
    private void displayEdit(View view, int id, String s)
	{
		EditText e = view.findViewById(id);
		if(e != null)
			e.setText(s);
	}
    
    /**
     * Accepts any TextView, EditText included, and also skips ids the current layout lacks.
     */
    private void displayText(View view, int id, String s)
	{
		TextView t = view.findViewById(id);
		if(t != null)
			t.setText(s);
	}
    
    /**
     * Replaces the encryption spinner's adapter with the WEP list and selects index. It shows the
     * key radio, which the WPA variant hides, and resets the format radio to passphrase.
     */
    private void displayWEPEncryption(View view, int index)
    {
    	view.findViewById(R.id.label_encryption).setVisibility(View.VISIBLE);
		Spinner encryption_spinner = view.findViewById(R.id.spin_encryption);
		encryption_spinner.setVisibility(View.VISIBLE);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.network_wep_encryption, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	encryption_spinner.setAdapter(adapter);
    	encryption_spinner.setSelection(index);
    	
        view.findViewById(R.id.radio_passphrase).setVisibility(View.VISIBLE);
        view.findViewById(R.id.edit_encryption_passphrase).setVisibility(View.VISIBLE);

		RadioButton radio_passphrase = view.findViewById(R.id.radio_passphrase);
		radio_passphrase.setChecked(true);
		
		view.findViewById(R.id.radio_key).setVisibility(View.VISIBLE);
		
		view.findViewById(R.id.view_encryption).setVisibility(View.VISIBLE);
    }
    
    /**
     * Like the WEP variant but with the WPA list, and with the key radio hidden, so only the
     * passphrase format can be picked.
     */
    private void displayWPAEncryption(View view, int index)
    {
    	view.findViewById(R.id.label_encryption).setVisibility(View.VISIBLE);
		Spinner encryption_spinner = view.findViewById(R.id.spin_encryption);
		encryption_spinner.setVisibility(View.VISIBLE);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.network_wpa_encryption, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	encryption_spinner.setAdapter(adapter);
    	encryption_spinner.setSelection(index);
    	
        view.findViewById(R.id.radio_passphrase).setVisibility(View.VISIBLE);
        view.findViewById(R.id.edit_encryption_passphrase).setVisibility(View.VISIBLE);
        
		RadioButton radio_passphrase = view.findViewById(R.id.radio_passphrase);
		radio_passphrase.setChecked(true);
		
		view.findViewById(R.id.radio_key).setVisibility(View.GONE);
		view.findViewById(R.id.view_encryption).setVisibility(View.VISIBLE);
    }
    
    /**
     * Only hides the encryption views. The encryption spinner keeps its adapter and position,
     * which the item listener ignores while the security spinner position is 3.
     */
    private void displayDisabledEncryption(View view)
    {
    	view.findViewById(R.id.label_encryption).setVisibility(View.GONE);
		Spinner encryption_spinner = view.findViewById(R.id.spin_encryption);
		encryption_spinner.setVisibility(View.GONE);
    	
        view.findViewById(R.id.radio_passphrase).setVisibility(View.GONE);
        view.findViewById(R.id.edit_encryption_passphrase).setVisibility(View.GONE);
        
		view.findViewById(R.id.radio_key).setVisibility(View.GONE);
		view.findViewById(R.id.view_encryption).setVisibility(View.GONE);
    }
    
    /**
     * Breadth-first walk that returns the root and all its descendants. For example, a root
     * holding group A (with child C) and view B yields root, A, B, C.
     */
    private List<View> getAllChildren(View v) 
	{
	    ArrayList<View> visited = new ArrayList<View>();
	    ArrayList<View> unvisited = new ArrayList<View>();
	    unvisited.add(v);

	    while (!unvisited.isEmpty()) 
	    {
	        View child = unvisited.remove(0);
	        visited.add(child);
	        if (!(child instanceof ViewGroup)) continue;
	        ViewGroup group = (ViewGroup) child;
	        final int childCount = group.getChildCount();
	        for (int i=0; i<childCount; i++) unvisited.add(group.getChildAt(i));
	    }

	    return visited;
	}
}
