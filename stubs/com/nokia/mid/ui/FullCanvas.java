/*
 * Stand-in for the phone's Nokia UI API, which MicroEmulator does not have: a Canvas that takes
 * the whole screen through MIDP 2.0's full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	/** Left soft key, the code MicroEmulator sends for it. */
	public static final int KEY_SOFTKEY1 = -6;

	/** Right soft key, the code MicroEmulator sends for it. */
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		// addCommand still works here, unlike Nokia's FullCanvas, which throws
		// IllegalStateException.
		setFullScreenMode(true);
	}
}
