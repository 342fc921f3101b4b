package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The vibra motor is a
 * device that this host does not have, so the stand-in only keeps the state the calls set.
 */
public class DeviceControl {

    /** Whether the motor runs, and the duration in ms of the last start. */
    public static boolean vibrating = false;
    public static long duration = 0;

    public static void startVibra(int freq, long time) {
        vibrating = true;
        duration = time;
    }

    public static void stopVibra() {
        vibrating = false;
    }
}
