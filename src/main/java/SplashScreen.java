import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen logo canvas. runSplash blocks its caller until the splash ends and then hands
 * control to the navigator.
 */
public class SplashScreen extends FullCanvas {
	private static GameNavigator navigator;
	
	private static int screenWidth;
	private static int screenHeight;
	private static Image logoImage;
	private int tick;
	private boolean running = true;
	SplashScreen(GameNavigator navigator) {
		this.navigator = navigator;
		screenWidth = getWidth();
		screenHeight = getHeight();
		logoImage = loadImage( "/capcom.png" );
	}
	
	public final void paint(Graphics g) 
	{
		g.setColor(0x333366);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		// The image is anchored at its top left, so half its size is subtracted to centre it. For
		// example, a 128x128 screen and a 100x50 logo draw at (14, 39).
		g.drawImage(logoImage, screenWidth/2 -  ( logoImage.getWidth() /2  ) , screenHeight/2 - ( logoImage.getHeight() /2  )  , Graphics.LEFT | Graphics.TOP);
	}
	
	public final synchronized void runSplash(){
		while (running){
			
			// Ticks 0, 1 and 2 each repaint and sleep one second, so the logo stays up for about
			// three seconds.
			if (tick > 2) {
				running = false;
			} else {
				repaint();
				tick++;
				try {                                          //keep the logo on screen for a while
		           Thread.sleep(1000); 						  //before moving on to the title screen
				} catch (Exception e) {
					
				}
			}
		}
		
		navigator.onSplashFinished();
	}
	
	private Image loadImage(String imageName) {
		Image img = null;
		try {
			img = Image.createImage(imageName);
		} catch (IOException e) {
		}
		
		return img;
	}

}
