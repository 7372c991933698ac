/*
 * Drives the real MIDlet from start to finish through Phone: each test starts a fresh instance in
 * headless MicroEmulator, opens the menu from the title with the left soft key, and moves between
 * screens by choosing rows and giving commands as the phone would. The game advances on its own
 * here, so the helpers poll the canvas's phase field and the player's cell instead of stepping
 * frames. Reached levels are seeded straight into the "max" record store. Sound and vibration cues
 * are checked through the lines that the stub Nokia classes print to standard output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.ui.FullCanvas;

/**
 * Each job of the game, played through the MIDlet that the phone starts.
 */
public class MidletTest {
	/**
	 * Kept so that exit can put the real stream back after a test has redirected System.out into a
	 * buffer.
	 */
	private static final PrintStream STANDARD_OUT = System.out;

	private Makaimura midlet;

	@After
	public void exit() {
		System.setOut(STANDARD_OUT);
		// Exits only while this test's MIDlet is still current, since tests that leave through the
		// Exit row or the right soft key have already ended it.
		if (MIDletBridge.getCurrentMIDlet() == midlet) {
			midlet.exitApp();
		}
	}

	private MainMenuList openMenu() {
		midlet = Phone.start();
		Phone.waitFor(midlet, TitleCanvas.class).keyPressed(FullCanvas.KEY_SOFTKEY1);
		return Phone.waitFor(midlet, MainMenuList.class);
	}

	/** Waits for the level's wait before play, checks its number, and starts it with a key. */
	private void play(GameCanvas game, String level) {
		Phone.waitPhase(game, 7);
		assertEquals(level, GameCanvas.message);
		// The press counts as done once the phase has left 7, so a key the busy canvas dropped is
		// pressed again, up to three times.
		Phone.press(game, Canvas.KEY_NUM0, () -> Phone.intField(game, "phase") != 7);
		Phone.waitPhase(game, 9);
	}

	private GameCanvas newGame() {
		Phone.choose(openMenu(), 0);
		GameCanvas game = Phone.waitFor(midlet, GameCanvas.class);
		play(game, "Level 1");
		return game;
	}

	private GameCanvas startFromLevelSelect(int maxLevel, int level) throws Exception {
		MainMenuList menu = openMenu();
		// Seeds the highest reached level as four bytes whose last one holds maxLevel, so maxLevel
		// 2 writes {0,0,0,2}.
		RecordStore store = RecordStore.openRecordStore("max", true);
		store.addRecord(new byte[] {0, 0, 0, (byte) maxLevel}, 0, 4);
		store.closeRecordStore();
		Phone.choose(menu, 1);
		LevelSelectList levels = Phone.waitFor(midlet, LevelSelectList.class);
		// Rows count from zero, so row 1 starts "Level 2" and row 39 starts "Level 40".
		levels.setSelectedIndex(level, true);
		Phone.command(levels, "Start");
		return Phone.waitFor(midlet, GameCanvas.class);
	}

	/** Walks level 1 from the player's start over the key to the door. */
	private void clearLevel1(GameCanvas game) {
		// The player starts at 2,7 and each right press moves it one cell, so x runs from 3 to 6
		// and each check names the cell just reached.
		for (int x = 3; x <= 6; x++) {
			Phone.move(game, Canvas.KEY_NUM6);
			assertEquals(x + ",7", Phone.player(game));
		}
		Phone.waitPhase(game, 11);
	}

	@Test
	public void startShowsTheSplashThenTheTitle() {
		midlet = Phone.launch();
		Phone.waitFor(midlet, SplashScreen.class);
		Phone.waitFor(midlet, TitleCanvas.class);
	}

	@Test
	public void titleOpensTheMenuWithTheLeftSoftKeyAndExitsWithTheRight() {
		MainMenuList menu = openMenu();
		assertEquals(6, menu.size());
		assertEquals("New game", menu.getString(0));
		midlet.showTitle();
		Phone.waitFor(midlet, TitleCanvas.class).keyPressed(FullCanvas.KEY_SOFTKEY2);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Makaimura);
	}

	@Test
	public void menuBackReturnsToTheTitle() {
		Phone.command(openMenu(), "Back");
		Phone.waitFor(midlet, TitleCanvas.class);
	}

	@Test
	public void newGameRunsTheIntroIntoLevel1AndClearingItSavesTheHighestLevel() {
		GameCanvas game = newGame();
		assertEquals("2,7", Phone.player(game));
		clearLevel1(game);
		play(game, "Level 2");
		assertEquals(1, GameCanvas.readMaxLevel("max"));
	}

	@Test
	public void rightSoftKeyRestartsTheLevel() {
		GameCanvas game = newGame();
		Phone.move(game, Canvas.KEY_NUM6);
		assertEquals("3,7", Phone.player(game));
		// Done as soon as the phase drops below 9, the phase that play waits for; after the reload
		// the player stands on its start cell again.
		Phone.press(game, FullCanvas.KEY_SOFTKEY2, () -> Phone.intField(game, "phase") < 9);
		Phone.waitPhase(game, 7);
		assertEquals("2,7", Phone.player(game));
	}

	@Test
	public void leftSoftKeyPausesAndContinueReturnsToTheSameGame() {
		GameCanvas game = newGame();
		game.keyPressed(FullCanvas.KEY_SOFTKEY1);
		MainMenuList menu = Phone.waitFor(midlet, MainMenuList.class);
		assertEquals(7, menu.size());
		assertEquals("Continue", menu.getString(0));
		Phone.choose(menu, 0);
		// Continue brings back the same canvas object, so the player's cell and the level carry
		// over.
		assertSame(game, Phone.waitFor(midlet, GameCanvas.class));
		Phone.move(game, Canvas.KEY_NUM6);
		assertEquals("3,7", Phone.player(game));
	}

	@Test
	public void levelSelectListsTheLevelsReachedAndStartsTheChosenOne() throws Exception {
		GameCanvas game = startFromLevelSelect(2, 1);
		play(game, "Level 2");
		game.keyPressed(FullCanvas.KEY_SOFTKEY1);
		Phone.choose(Phone.waitFor(midlet, MainMenuList.class), 2);
		LevelSelectList levels = Phone.waitFor(midlet, LevelSelectList.class);
		assertEquals(3, levels.size());
		assertEquals("Level 3", levels.getString(2));
		assertEquals(2, levels.getSelectedIndex());
		Phone.command(levels, "Back");
		Phone.waitFor(midlet, MainMenuList.class);
	}

	@Test
	public void settingsToggleAndAreReadBackAtTheNextStart() {
		Phone.choose(openMenu(), 2);
		Settings settings = Phone.waitFor(midlet, Settings.class);
		assertEquals("Sound on", settings.getString(0));
		assertEquals("Vibration on", settings.getString(1));
		Phone.choose(settings, 0);
		assertEquals("Sound off", settings.getString(0));
		Phone.choose(settings, 1);
		assertEquals("Vibration off", settings.getString(1));
		Phone.command(settings, "Back");
		Phone.waitFor(midlet, MainMenuList.class);

		// Pausing and starting again must read the stored settings back, which now show both off.
		midlet.pauseApp();
		midlet.startApp();
		assertFalse(midlet.isSoundOn());
		assertFalse(midlet.isVibrationOn());
	}

	@Test
	public void instructionsAndAboutShowTheirTextAndGoBack() {
		Phone.choose(openMenu(), 3);
		InstructionsForm instructions = Phone.waitFor(midlet, InstructionsForm.class);
		assertTrue(((StringItem) instructions.get(0)).getText().contains("Press key '2' to walk up"));
		Phone.command(instructions, "Back");
		Phone.choose(Phone.waitFor(midlet, MainMenuList.class), 4);
		AboutForm about = Phone.waitFor(midlet, AboutForm.class);
		assertEquals("Version 1.0.2\n", ((StringItem) about.get(1)).getText());
		Phone.command(about, "Back");
		Phone.waitFor(midlet, MainMenuList.class);
	}

	@Test
	public void exitFromTheMenuEndsTheMidlet() {
		Phone.choose(openMenu(), 5);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Makaimura);
	}

	@Test
	public void clearingTheLastLevelPlaysTheEndingAndAKeyReturnsToTheTitle() throws Exception {
		GameCanvas game = startFromLevelSelect(39, 39);
		play(game, "Level 40");
		// Five fire presses and then three steps right clear the last level; each move waits until
		// the player's cell changes.
		for (int i = 0; i < 5; i++) {
			Phone.move(game, Canvas.KEY_NUM5);
		}
		for (int i = 0; i < 3; i++) {
			Phone.move(game, Canvas.KEY_NUM6);
		}
		Phone.waitPhase(game, 22);
		game.keyPressed(Canvas.KEY_NUM0);
		Phone.waitFor(midlet, TitleCanvas.class);
	}

	@Test
	public void soundAndVibrationCuesFollowTheSettings() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Autoflush is on, so each line the stubs print reaches the buffer at once.
		System.setOut(new PrintStream(output, true));
		GameCanvas game = newGame();
		assertTrue(output.toString().contains("Sound: play"));
		clearLevel1(game);
		play(game, "Level 2");
		assertTrue(output.toString().contains("loop 1"));
		assertFalse(output.toString().contains("Vibra"));
		// One step left from the start of level 2 is fatal, so the level goes back to phase 7 and
		// a vibration line is printed.
		Phone.move(game, Canvas.KEY_NUM4);
		Phone.waitPhase(game, 7);
		assertTrue(output.toString().contains("Vibra"));

		game.keyPressed(FullCanvas.KEY_SOFTKEY1);
		// With Continue listed, every row shifts down by one, so row 3 is Settings and row 2 is
		// the level select list.
		Phone.choose(Phone.waitFor(midlet, MainMenuList.class), 3);
		Settings settings = Phone.waitFor(midlet, Settings.class);
		Phone.choose(settings, 0);
		Phone.choose(settings, 1);
		Phone.command(settings, "Back");
		Phone.choose(Phone.waitFor(midlet, MainMenuList.class), 2);
		// Clears the buffer, so the checks below see only output from the restarted level.
		output.reset();
		Phone.command(Phone.waitFor(midlet, LevelSelectList.class), "Start");
		game = Phone.waitFor(midlet, GameCanvas.class);
		play(game, "Level 2");
		Phone.move(game, Canvas.KEY_NUM4);
		Phone.waitPhase(game, 7);
		// With both settings off, neither a sound line nor a vibration line is printed, even for
		// the fatal step.
		assertFalse(output.toString().contains("Sound: play"));
		assertFalse(output.toString().contains("Vibra"));
	}
}
