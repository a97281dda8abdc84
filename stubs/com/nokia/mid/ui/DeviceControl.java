/*
 * Stand-in for Nokia's UI API class com.nokia.mid.ui.DeviceControl, which no registry serves.
 * The lights and the vibrator are the phone's devices: this keeps what it was asked and prints
 * one line of it.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    private static int lights;

    public static void setLights(int num, int level) {
        lights = level;
        System.out.println("[DeviceControl] lights " + num + " set to " + lights);
    }

    public static void startVibra(int freq, long duration) {
        System.out.println("[DeviceControl] vibra at " + freq + " for " + duration + " ms");
    }
}
