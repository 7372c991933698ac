/*
 * Wraps one device Sound object and the vibration control behind a single shared instance that
 * plays an intro tune, a short effect tune and a vibration pulse. Every call that plays or
 * vibrates first asks the navigator whether sound or vibration is enabled, so a change in settings
 * takes effect on the next call without reinitialising anything. Each play method loads its tune
 * with init before calling play, so callers go through these methods rather than using the Sound
 * directly.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

public class GameEffects implements SoundListener
{
	public static GameEffects instance = null;

	private Sound sound = null;
	private GameNavigator navigator;

	// Tone sequences passed to Sound.init
	byte introData[] = new byte[] {2, 74, 58, 105, -63, -76, -64, -59, -119, -99, -76, -55, -52, -64, 52, 0, 25,
			28, -55, 11, -88, 52, -61, 44, 48, -62, -20, 44, -62, -84, 40, -64, 8, 89, 54,
			16, 98, 75, 48, -125, 16, 105, -124, 24, -110, -52, 32, -64, 8, 98, 10, -80,
			-125, 18, 85, -124, 24, -125, 76, 32, -60, -107, 97, 6, 0, 65, -112, 77, -124,
			24, -110, -52, 32, -64, 8, 50, 9, -80, -125, 18, 93, -124, 24, 1, 6, 65, 54,
			16, 98, 76, 48, -125, 0, 1, 104, 38, -62, 12, 73, -106, 16, 98, 9,
			-80, -125, 18, 101, -128, 32, -126, 12, 65, -90, 26, 97, -90, 16, 65, 6,
			27, 96, 0, 36, -125, 13, 48, -125, 13, 48, -53, 12, 48, -69, 11, 48,
			-85, 0, 33, 100, -40, 65, -119, 52, -61, 76, 65, -90, 16, 98, 77, 48,
			-45, 0, 33, -120, 36, -62, 12, 73, -90, 26, 98, 13, 48, -125, 18, 105,
			-122, -104, 1, 12, 65, -74, 16, 98, 77, 48, -45, 16, 109, -124, 24, -109,
			76, 52, -64, 0, 114, 13, 48, -125, 18, 105, -122, -104, -126, -84, 32, -60,
			-102, 97, -90, 32, -45, 0, 0};

	byte effectData[] = new byte[] {2, 74, 58, 101, -63, -76, -64, -55, -115, -79, -107, -123, -56, 4, 0,
			31, 32, -53, -58, -48, -94, 40, 38, -126, -82, 49, 2, 23, 47, 2,
			23, 43, 2, 23, 46, 80, 0};

	byte stopData[] = new byte[] {2, 74, 58, 97, -47, -56, -64, -47, -67, -39, -107, -56, 12, 0, 11, 30, -53, -54, 39, 0, 8,
			57, 56, 87, 39, 11, -60, -31, 92, -100, 0, 2, -124, 47, 80, -100, 8, 92, -100, 47, 20, -127, 104, 87, 45, 11, -58, 0,
			66, 21, 76, 66, -103, -120, 81, 49, 3, 16, 0};

	private GameEffects(GameNavigator navigator) {
		sound = new Sound(0, 1);
		sound.setSoundListener(this);
		this.navigator = navigator;
	}

	/**
	 * The first call builds the instance and fixes its navigator; later calls return that instance
	 * and ignore their argument.
	 */
	public static final GameEffects getInstance(GameNavigator navigator) {
		if (instance == null) {
			instance = new GameEffects(navigator);
		}
		return instance;
	}

	public final void soundStateChanged(Sound sound, int event) {
	}

	public final void stop() {
		sound.stop();
	}

	public final void playIntro() {
		sound.init(introData, 1);
		playSound(0);
	}

	private void vibrate() {
		try {
			if (navigator.isVibrationOn()) {
				// Vibrates at strength 99 for 300 milliseconds; any exception, for example on a
				// device without vibration, is swallowed so the caller carries on.
				DeviceControl.startVibra(99, 300);
			}
		} catch (Exception e) {

		}
	}

	public final void replayIntro() {
		sound.init(introData, 1);
		playSound(0);
	}

	public final void playEffect() {
		// Stops whatever is playing before loading the effect tune into the same Sound.
		sound.stop();
		sound.init(effectData, 1);
		playSound(1);
	}

	private void playSound(int loops) {
		if (navigator.isSoundOn())
		{
			sound.play(loops);
		}
	}

	public final void pause() {
		sound.stop();
	}

	public final void vibrateEffect() {
		vibrate();
	}
}
