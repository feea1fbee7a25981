package com.ralvofen.devices;

/**
 * Told of each edit that a settings screen makes to the device configuration.
 */
public interface ConfigurationCallbacks {
    void onConfigurationChanged(DeviceConfiguration config);
}
