/*
 * Stand-in for the phone's Nokia UI API, which MicroEmulator does not have.
 */
package com.nokia.mid.sound;

public interface SoundListener {
	public void soundStateChanged(Sound sound, int event);
}
