/*
 * Draws a full-screen title page with a centred logo and a bottom bar labelling the two soft keys,
 * and maps those keys to opening the main menu or exiting.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleCanvas extends FullCanvas {
	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	private final GameNavigator navigator;

	private int screenWidth;
	private int screenHeight;

	private Image logoImage;

	TitleCanvas(GameNavigator navigator) {
		this.navigator = navigator;

		screenWidth = getWidth();
		screenHeight = getHeight();

		logoImage = loadImage("/makaimura.png");
	}

	public final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// The logo's centre sits at a fixed 38 pixels from the top.
		g.drawImage(logoImage, screenWidth / 2, 38,
				Graphics.HCENTER | Graphics.VCENTER);

		g.setColor(255, 255, 255);
		// The bar uses fixed coordinates: on a 128-pixel-high screen it fills rows 112 to 127.
		g.fillRect(0, 112, screenWidth, 16);
		g.setColor(0, 0, 0);
		g.drawString("Options", 0, 112, Graphics.LEFT | Graphics.TOP);
		// The label is right-aligned by subtracting its width in the medium system font from the
		// screen width.
		g.drawString("Exit", screenWidth - defaultFont.stringWidth("Exit"), 112, Graphics.LEFT | Graphics.TOP);

	}

	private Image loadImage(String imageName) {
		Image img = null;
		try {
			img = Image.createImage(imageName);
		} catch (IOException e) {

		}

		return img;
	}

	public final void keyPressed(int key) {
		switch (key) {
		case FullCanvas.KEY_SOFTKEY1:
			navigator.openMainMenu();
			break;
		case FullCanvas.KEY_SOFTKEY2:
			navigator.exitApp();
			break;
		}
	}
}
