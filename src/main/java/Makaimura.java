/*
 * Runs the application: it owns the Display, keeps the sound and vibration settings in two record
 * stores, and switches between splash, title, menus, forms and the game canvas as the screens call
 * back through GameNavigator. A game runs as a GameCanvas on its own thread; the static
 * gameStopping flag is raised while that canvas is stopped so a game-over callback arriving then
 * does not send the user to the title screen. hasGame decides whether the menu offers Continue.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet class.
 */
public class Makaimura extends MIDlet // MIDlet is the base class for all
// applications in the J2ME platform.
// A MIDlet must extend the
// javax.microedition.midlet.MIDlet
// class
		implements GameNavigator {

	private static final String TITLE = "Makaimura";

	// Set while the running game canvas is being shut down
	private static boolean gameStopping = false;

	// A MIDlet must have a start, pause, and destroy
	// method implemented.
	/**
	 * Startup method
	 */
	public final void startApp() {
		display = Display.getDisplay(this);

		try {
			soundStore = RecordStore.openRecordStore("com.orangegum.j2me.sound", true);
			vibrationStore = RecordStore.openRecordStore("com.orangegum.j2me.vibration", true);

			// A stored 0 means enabled, and readInt writes a 0 into an empty store, so both
			// default to on; if opening fails the flags stay false.
			soundOn = RecordStoreHelper.readInt(soundStore) == 0;
			vibrationOn = RecordStoreHelper.readInt(vibrationStore) == 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

		splash = new SplashScreen(this);
		display.setCurrent(splash);
		// runSplash blocks this call for about three seconds, then moves on to the title screen.
		splash.runSplash();
	}

	/**
	 * Releases the display and closes the record stores.
	 */
	public final void pauseApp() {
		// startApp fetches the display and reopens both stores again, so a resume after pause
		// restores them.
		display = null;

		try {
			soundStore.closeRecordStore();
			vibrationStore.closeRecordStore();
		} catch (Exception e) {
		}
	}


	private boolean soundOn;
	private boolean vibrationOn;

	/**
	 * Make it capable to stop running.
	 */
	public final void destroyApp(boolean unconditional) {
		mainMenu = null;
		display = null;
		runCanvas = null;
		runThread = null;
				
		try {
			soundStore.closeRecordStore();
			vibrationStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public final void exitApp() {
		gameStopping = true;
		
		if (runCanvas != null) {
			runCanvas.stop();
			try {
				// Pauses briefly after stop() so the game thread has a moment to react before the
				// canvas is dropped.
				Thread.sleep(5);
			} catch(Exception e) {
				
			}
			
			runCanvas = null;
		}
		
		destroyApp(true);
		notifyDestroyed();
	}

	private MainMenuList mainMenu;

	public final void openMenuWithContinue() {
		hasGame = true;

		showMainMenu();
	}

	public final void setSoundOn(boolean flag) {
		soundOn = flag;

		if (flag) {
			// Writes 0 for on and 1 for off, the encoding startApp reads back.
			RecordStoreHelper.writeInt(soundStore, 0);
		} else {
			RecordStoreHelper.writeInt(soundStore, 1);
		}
	}

	public final boolean isSoundOn() {
		return soundOn;
	}

	public final void setVibrationOn(boolean flag) {
		vibrationOn = flag;
		
		if (flag) {
			RecordStoreHelper.writeInt(vibrationStore, 0);
		} else {
			RecordStoreHelper.writeInt(vibrationStore, 1);
		}
	}

	public final boolean isVibrationOn() {
		return vibrationOn;
	}

	public final void resumeGame() {
		// Only reachable through Continue, which appears after openMenuWithContinue, so runCanvas
		// is expected to exist here.
		runCanvas.start();
		display.setCurrent(runCanvas);
		mainMenu = null;
	}

	public final void newGame() {
		if (runCanvas != null) {
			gameStopping = true;
			runCanvas.stop();
			try {
				Thread.sleep(5);
			} catch(Exception e) {

			}
		}
		runCanvas = null;
		runThread = null;

		runCanvas = new GameCanvas(this);

		display.setCurrent(runCanvas);
		runThread = new Thread(runCanvas);
		runThread.start();
		// Cleared only after the new thread has started, so a game-over from the old canvas up to
		// this point is still ignored.
		gameStopping = false;
		
		mainMenu = null;
	}

	public final void showSettings() {
		Settings settings = new Settings(this);

		display.setCurrent(settings);
	}

	public final void showMainMenu() {
		mainMenu = new MainMenuList(this, TITLE);

		if (!hasGame) {
			mainMenu.populate(MainMenuList.MODE_DEFAULT);
		} else {
			mainMenu.populate(MainMenuList.MODE_WITH_CONTINUE);
		}

		display.setCurrent(mainMenu);
	}

	public final void showInstructions() {
		InstructionsForm instructions = new InstructionsForm(this);

		display.setCurrent(instructions);
	}

	public final void showAbout() {
		AboutForm about = new AboutForm(this);

		display.setCurrent(about);
	}

	public final void backFromLevelSelect() {
		showMainMenu();
	}

	public final void backFromInstructions() {
		showMainMenu();
	}

	public final void onGameOver() {
		if (!gameStopping) {
			hasGame = false;
			showTitle();
		}
	}

	public final void onSplashFinished()
	{
		showTitle();
	}

	public final void backFromAbout() {
		showMainMenu();
	}

	public final void showLevelSelect() {
		LevelSelectList levels = new LevelSelectList(this, getMaxLevel());

		display.setCurrent(levels);
	}

	public final void startLevel(int level) {
		// The level is static and is set before newGame creates the canvas.
		Makaimura.level = level;
		newGame();
	}

	public final int getMaxLevel() {
		return GameCanvas.readMaxLevel("max");
	}

	public final void setLevel(int level) {
		Makaimura.level = level;
	}

	public final int getLevel() {
		return level;
	}

	// Declarations
	// The game canvas and its thread, the title and splash
	// screens, and the Display that shows them.
	private GameCanvas runCanvas;
	private TitleCanvas titleCanvas;
	private Display display = Display.getDisplay(this);
	private Thread runThread;
	private SplashScreen splash;

	private boolean hasGame;
	
	private RecordStore soundStore;
	private RecordStore vibrationStore;

	private static int levelLimit = 40;

	private static int level = 0;
	
	public final void showTitle() {
		splash = null;
		titleCanvas = null;
		titleCanvas = new TitleCanvas(this);
		display.setCurrent(titleCanvas);
	}
	
	public final void openMainMenu() {
		showMainMenu();
	}
}
