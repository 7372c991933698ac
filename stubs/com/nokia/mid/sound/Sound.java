/*
 * Stand-in for the phone's Nokia UI API, which MicroEmulator does not have. There is no speaker
 * here: the sound keeps the tone data it is given and prints one line for each play and stop.
 */
package com.nokia.mid.sound;

public class Sound {
	private byte[] data;
	private int type;
	private SoundListener listener;

	/**
	 * Frequency and duration are ignored here, unlike Nokia's Sound, which makes a tone of them.
	 */
	public Sound(int frequency, long duration) {
	}

	public void setSoundListener(SoundListener listener) {
		this.listener = listener;
	}

	public void init(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}

	public void play(int loop) {
		System.out.println("Sound: play " + data.length + " bytes of type " + type + ", loop " + loop);
	}

	public void stop() {
		System.out.println("Sound: stop");
	}
}
