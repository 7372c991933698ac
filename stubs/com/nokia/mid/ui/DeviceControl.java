/*
 * Stand-in for the phone's Nokia UI API, which MicroEmulator does not have. There is no vibrator
 * here: each request is printed as one line.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	public static void startVibra(int frequency, long duration) {
		System.out.println("Vibra: frequency " + frequency + ", " + duration + " ms");
	}
}
