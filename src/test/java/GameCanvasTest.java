import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules of GameCanvas, stepped one frame at a time on a canvas that no thread runs.
 */
public class GameCanvasTest extends WithMidlet {
	/** The moves that clear each level of /st.dat: L, R, U and D walk, F is the fire key 5. */
	static final String[] SOLUTIONS = {
		"RRRR", "RRRRRR", "RRRUUURLDDDRRRRR", "LLLLLLLRRRRRRRR", "RRFFFFRR",
		"RRRFFFFRR", "FFFFFLLL", "LLFFFFLL", "RRRRRRUUUULLLUULLLRRRDDDDRRRRR", "RRRRRR",
		"RRFFFFFRRRRRR", "LLLUUULRDDDLLLLL", "RRRRRRRRLLLLLLLL", "LLFFFFFLL", "FFFFFRRR",
		"RFFFFFFRUULL", "LFFFFFFLUURR", "FFFFFRFFFFRR", "LLLUUULLRRDDDLRRRRR", "RFFFFRFFFFFRR",
		"LLFFFFFLLLLLL", "LLLLLL", "LLLLLLUUUURRRUURRRLLLDDDDLLLLL", "RRRUUURRLLDDDRLLLLL", "LFFFFLFFFFFLL",
		"FFFFFLFFFFLL", "RRRRDDDDDLRUUUUURRRR", "RFFFFFRFFFFRFFFFFR", "LFFFFFLDDDRRRRRRRR", "RRRFFRLFFFLL",
		"RRRDDDDDRLUUUUURRRRR", "RRRRRFFFRR", "LFFFFFLFFFFLFFFFFL", "RFFFFFRDDDLLLLLLLL", "LLLFFLRFFFRR",
		"LLLDDDDDLRUUUUULLLLL", "LLLLLFFFLL", "RRRRUUUULLLRRRUUU", "RRDDRRRRRR", "FFFFFRRR",
	};

	private GameCanvas canvas;
	/**
	 * Frames are drawn into this off-screen 176 by 220 image, so no display is needed.
	 */
	private final Graphics graphics = Image.createImage(176, 220).getGraphics();

	/** Builds a canvas for the level as newGame does, gives it the images that run() loads, and steps it into play. */
	private void open(int level) throws Exception {
		midlet.setLevel(level);
		canvas = new GameCanvas(midlet);
		// No thread runs run() here, so its image arrays are filled by reflection: player image i
		// comes from /p(i+1).png, so the first is /p1.png, while tile image i comes from /i.png,
		// starting at /0.png.
		Image[] players = (Image[]) Phone.field(canvas, "playerImages");
		for (int i = 0; i < players.length; i++) {
			players[i] = Image.createImage("/p" + (i + 1) + ".png");
		}
		Image[] tiles = (Image[]) Phone.field(canvas, "tileImages");
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = Image.createImage("/" + i + ".png");
		}
		start();
	}

	/** Steps to the wait before play and starts the level with a key. */
	private void start() {
		stepUntilPhase(7);
		press('0');
	}

	private void step() {
		GameCanvas.lastFrameTime = 0;
		canvas.updateFrame(graphics);
	}

	private int phase() {
		return Phone.intField(canvas, "phase");
	}

	private void stepUntilPhase(int phase) {
		// At most 2000 frames are stepped, so a phase that never comes fails the assert instead of
		// hanging.
		for (int i = 0; i < 2000 && phase() != phase; i++) {
			step();
		}
		assertEquals(phase, phase());
	}

	/**
	 * Presses the keys one by one; after each, steps turn by turn until the player stands still,
	 * the level is cleared or it is reloaded.
	 */
	private void press(String moves) {
		for (int i = 0; i < moves.length(); i++) {
			press(moves.charAt(i));
		}
	}

	private void press(char move) {
		// Any other character, such as the '0' from start(), sends KEY_NUM0.
		canvas.keyPressed(move == 'L' ? Canvas.KEY_NUM4 : move == 'R' ? Canvas.KEY_NUM6 : move == 'U' ? Canvas.KEY_NUM2
				: move == 'D' ? Canvas.KEY_NUM8 : move == 'F' ? Canvas.KEY_NUM5 : Canvas.KEY_NUM0);
		// A key may set off a fall or a ride lasting several turns. At most 20 turns are stepped,
		// and running out does not fail here: the caller's asserts do.
		for (int turn = 0; turn < 20; turn++) {
			do {
				step();
			} while (!(phase() == 9 && Phone.intField(canvas, "frame") == 0) && phase() != 11 && phase() != 7);
			int index = Phone.intField(canvas, "playerIndex");
			// A cellState of 6 at the player's index counts as standing still.
			if (phase() != 9 || ((byte[]) Phone.field(canvas, "cellState"))[index] == 6) {
				return;
			}
		}
	}

	/** Presses the keys and checks the player's cell afterwards. */
	private void pressAndExpect(String moves, String cell) {
		press(moves);
		assertEquals(cell, Phone.player(canvas));
	}

	@Test
	public void loadLevelPlacesTheObjectsOfTheLevelFile() throws Exception {
		open(0);
		// Cells are given as "x,y".
		assertEquals("2,7", Phone.player(canvas));
		assertEquals(11, canvas.getTypeAt((byte) 4, (byte) 7));
		assertEquals(4, canvas.getTypeAt((byte) 6, (byte) 7));
		assertEquals(0, canvas.getTypeAt((byte) 2, (byte) 7));
	}

	@Test
	public void wallsAndTheGridEdgeStopThePlayer() throws Exception {
		open(0);
		pressAndExpect("LL", "0,7");
		pressAndExpect("L", "0,7");
		open(6);
		pressAndExpect("LR", "4,1");
	}

	@Test
	public void thePlayerFallsOntoNothingAndDiesOnAHazard() throws Exception {
		open(1);
		pressAndExpect("R", "3,7");
		open(1);
		press("L");
		// Dying reloads the level: phase 7 comes back and the player is on the start cell again.
		assertEquals(7, phase());
		assertEquals("2,6", Phone.player(canvas));
	}

	@Test
	public void aLadderIsClimbedFromInsideIt() throws Exception {
		open(2);
		// Up in a cell with no ladder leaves the player where it stands.
		pressAndExpect("U", "0,7");
		pressAndExpect("RRRU", "3,6");
		pressAndExpect("UU", "3,4");
		pressAndExpect("D", "3,5");
	}

	@Test
	public void anArrowRockCarriesThePlayerStandingOnIt() throws Exception {
		open(4);
		pressAndExpect("RRF", "3,5");
		// After the fire key the rock is under the player at 3,6, and its old cell 2,6 is empty.
		assertEquals(8, canvas.getTypeAt((byte) 3, (byte) 6));
		assertEquals(0, canvas.getTypeAt((byte) 2, (byte) 6));
	}

	@Test
	public void theDoorClearsTheLevelOnlyAfterTheKey() throws Exception {
		open(3);
		pressAndExpect("R", "8,4");
		// Reaching the door without the key leaves the game in play.
		assertEquals(9, phase());
		press("LLLLLLLLRRRRRRRR");
		assertEquals(11, phase());
	}

	@Test
	public void everyLevelIsClearedByItsSolutionUpToTheEnding() throws Exception {
		open(0);
		// All 40 levels run on one canvas. After the last level the ending (phase 22) follows
		// instead of the wait before play, so no start() is sent.
		for (int level = 0; level < 40; level++) {
			press(SOLUTIONS[level]);
			assertEquals("level " + (level + 1), 11, phase());
			if (level < 39) {
				start();
			}
		}
		stepUntilPhase(22);
	}
}
