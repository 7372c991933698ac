/**
 * Provides methods for loading different game screens.
 */
public interface GameNavigator {
	public void exitApp();

	/**
	 * In Makaimura this marks a game as in progress, so the main menu shown next offers Continue.
	 */
	public void openMenuWithContinue();

	public void setSoundOn(boolean flag);

	public boolean isSoundOn();

	public void setVibrationOn(boolean flag);

	public boolean isVibrationOn();

	public void setLevel(int level);

	public int getLevel();

	public void resumeGame();

	public void newGame();

	public void showInstructions();

	public void showAbout();

	public void showSettings();

	public void showLevelSelect();

	public void showTitle();

	public void onSplashFinished();

	public void backFromInstructions();

	/**
	 * Ignored while the running game is being shut down.
	 */
	public void onGameOver();

	public void backFromAbout();

	public void backFromLevelSelect();

	/**
	 * Takes the zero-based list index picked in level select.
	 */
	public void startLevel(int level);
	
	public void openMainMenu();

}
