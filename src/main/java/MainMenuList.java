/*
 * A main menu whose entries come in two layouts: without Continue, or with Continue placed first.
 * populate must run before the list is shown, since it fills the entries, records the mode and
 * registers the listener; commandAction then maps the selected index back to a navigator call
 * using that same mode.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The main menu screen.
 */
public class MainMenuList extends List implements CommandListener {
	private static final String[] menuItems = new String[] {
		"New game", "Level select", "Settings", "Instructions",  "About", "Exit"
	};

	private static final String[] menuItemsWithContinue = new String[] {
		"Continue", "New game", "Level select", "Settings", "Instructions",  "About", "Exit"
	};

	private static final Command backCommand = new Command("Back",  Command.BACK, 0);

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_WITH_CONTINUE = 1;

	private int mode = MODE_DEFAULT;
	private GameNavigator navigator;

	public MainMenuList(GameNavigator navigator, String title) {
		super(title, List.IMPLICIT);

		this.navigator = navigator;
	}

	/**
	 * Appends rather than replaces, so each instance is populated once; Makaimura builds a new
	 * menu every time it shows one.
	 */
	public final void populate(int mode) {
		this.mode = mode;

		if (mode == MODE_WITH_CONTINUE) {
			for (int i = 0, len = menuItemsWithContinue.length; i < len; ++i) {
				append(menuItemsWithContinue[i], null);
			}
		} else {
			for (int i = 0, len = menuItems.length; i < len; ++i) {
				append(menuItems[i], null);
			}
		}

		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable screen) {
		if (screen == this) {
			if (command == backCommand) {
				navigator.showTitle();
			} else {
				int index = getSelectedIndex();

				// Indexes are shifted by one in this mode: index 2 is Level select here but
				// Settings in the default layout, so each switch must stay in step with its array.
				if (mode == MODE_WITH_CONTINUE) {
					switch (index) {
					case 0: navigator.resumeGame(); break;
					case 1: navigator.newGame(); break;
					case 2: navigator.showLevelSelect(); break;
					case 3: navigator.showSettings(); break;
					case 4: navigator.showInstructions(); break;
					case 5: navigator.showAbout(); break;
					case 6: navigator.exitApp(); break;
					}
				} else {
					switch (index) {
					case 0: navigator.newGame(); break;
					case 1: navigator.showLevelSelect(); break;
					case 2: navigator.showSettings(); break;
					case 3: navigator.showInstructions(); break;
					case 4: navigator.showAbout(); break;
					case 5: navigator.exitApp(); break;
					}
				}
			}
		}
	}

}
