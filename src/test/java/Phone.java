import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in MicroEmulator's headless mode, as the phone does, and reads what it
 * shows.
 */
class Phone {
	static final long TIMEOUT = 15000;

	/**
	 * Has the phone start a new instance of the MIDlet, as in a fresh VM, and returns it as soon
	 * as it runs.
	 */
	static Makaimura launch() {
		// Cleared so that the new instance does not reuse the GameEffects of an earlier launch in
		// this JVM.
		GameEffects.instance = null;
		new Thread() {
			public void run() {
				// The system class loader makes Makaimura and its statics the same classes the
				// tests see, so the cast below works.
				Headless.main(new String[] {"--usesystemclassloader", "Makaimura"});
			}
		}.start();
		waitUntil("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Makaimura);
		return (Makaimura) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts a new instance of the MIDlet and waits for its title screen. */
	static Makaimura start() {
		Makaimura midlet = launch();
		waitFor(midlet, TitleCanvas.class);
		return midlet;
	}

	static Displayable current(Makaimura midlet) {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void waitUntil(String what, BooleanSupplier condition) {
		// Polls every 5 ms for up to 15 s, then fails with an AssertionError naming what was
		// awaited.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited in vain for " + what);
			}
			sleep(5);
		}
	}

	static <T extends Displayable> T waitFor(Makaimura midlet, Class<T> type) {
		// The screen in the message is the one shown when the wait begins.
		waitUntil(type.getName() + ", showing " + current(midlet), () -> type.isInstance(current(midlet)));
		return type.cast(current(midlet));
	}

	/** Chooses a row of an implicit list, as the phone's select key does. */
	static void choose(List list, int index) {
		// The list must be its own CommandListener, or the cast fails.
		list.setSelectedIndex(index, true);
		((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
	}

	/** Gives a command of the screen to its listener, as the phone does for a soft key. */
	static void command(Displayable screen, String label) {
		try {
			// getCommands is not public API, so it is reached by reflection on MicroEmulator's
			// Displayable.
			Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
			getCommands.setAccessible(true);
			for (Object command : (Vector<?>) getCommands.invoke(screen)) {
				if (((Command) command).getLabel().equals(label)) {
					((CommandListener) screen).commandAction((Command) command, screen);
					return;
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	/** Waits until the game has reached the phase. */
	static void waitPhase(GameCanvas canvas, int phase) {
		waitUntil("phase " + phase, () -> intField(canvas, "phase") == phase);
	}

	/** The player's cell as "x,y". */
	static String player(GameCanvas canvas) {
		int index = intField(canvas, "playerIndex");
		// posX and posY are indexed by playerIndex.
		return ((byte[]) field(canvas, "posX"))[index] + "," + ((byte[]) field(canvas, "posY"))[index];
	}

	/**
	 * Presses a key during play and waits until it has taken effect; a press that the game
	 * dropped while it was busy is given again.
	 */
	static void press(GameCanvas canvas, int key, BooleanSupplier done) {
		// At most three presses, each waiting up to a second. If done is already true, no key is
		// sent. If it never turns true, this returns silently and the caller's asserts fail
		// instead.
		for (int attempt = 0; attempt < 3 && !done.getAsBoolean(); attempt++) {
			canvas.keyPressed(key);
			long end = System.currentTimeMillis() + 1000;
			while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
				sleep(5);
			}
		}
	}

	/** Presses a key during play and waits until the player has moved. */
	static void move(GameCanvas canvas, int key) {
		String from = player(canvas);
		// A key that never moves the player costs the full three seconds.
		press(canvas, key, () -> !player(canvas).equals(from));
	}

	static int intField(Object object, String name) {
		return ((Number) field(object, name)).intValue();
	}

	static Object field(Object object, String name) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
