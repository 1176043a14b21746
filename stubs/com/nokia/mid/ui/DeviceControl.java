/*
 * Stand-in for the Nokia UI API's DeviceControl (no registry serves that API): the emulated
 * phone has no vibrator, so stopping it does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    private DeviceControl() {
    }

    public static void stopVibra() {
    }
}
