/*
 * A two-entry settings list that flips sound or vibration when an entry is chosen and relabels
 * that entry in place; Back returns to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The "Settings" screen.
 */
public class Settings extends List implements CommandListener {
	static final Command backCommand = new Command("Back",  Command.BACK, 2);
    static final Command changeCommand = new Command("Change", Command.OK, 1);

    private GameNavigator navigator;

    public Settings(GameNavigator navigator) {
        super("Settings", List.IMPLICIT);

        append( ( navigator.isSoundOn() ? "Sound on" : "Sound off"  ) , null);
        append( ( navigator.isVibrationOn() ? "Vibration on" : "Vibration off"  ) , null);

        addCommand(changeCommand);
        addCommand(backCommand);
        setCommandListener(this);

        this.navigator = navigator;
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command.getLabel().equals("Back")) {
            // Uses the level select exit path, which Makaimura also answers by showing the main
            // menu.
            navigator.backFromLevelSelect();
        } else {
            switch (getSelectedIndex()) {
            case 0:
            	// The new label is read back from the navigator after the toggle, so it shows the
            	// stored state; for example Sound on becomes Sound off.
            	navigator.setSoundOn(!navigator.isSoundOn());

            	set(0, navigator.isSoundOn() ? "Sound on" : "Sound off", null);
            	break;

            case 1:
            	navigator.setVibrationOn(!navigator.isVibrationOn());

            	set(1, navigator.isVibrationOn() ? "Vibration on" : "Vibration off", null);
            	break;
            }
        }
    }
}
