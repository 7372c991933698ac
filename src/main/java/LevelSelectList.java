/*
 * Lists one entry per unlocked level and starts the picked one, or returns to the main menu on
 * Back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The "Level select" screen.
 */
public class LevelSelectList extends List implements CommandListener {
    static final Command backCommand = new Command("Back",  Command.BACK, 2);
    static final Command startCommand = new Command("Start", Command.OK, 1);

    private GameNavigator navigator;

    public LevelSelectList(GameNavigator navigator, int maxLevel) {
        super("Level select", List.IMPLICIT);

        // Builds maxLevel + 1 entries with one-based labels; for maxLevel 3 that is Level 1 to
        // Level 4, and the last one is preselected below.
        for (int i = 0; i < maxLevel + 1; ++i) {
            append("Level " + (i + 1), null);
        }

        setSelectedIndex(maxLevel, true);

        addCommand(startCommand);
        addCommand(backCommand);
        setCommandListener(this);

        this.navigator = navigator;
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command.getLabel().equals("Back")) {
            navigator.backFromLevelSelect();
        } else {
            // Start and the implicit select action both land here and pass the zero-based index.
            int selected = getSelectedIndex();

            navigator.startLevel(selected);
        }
    }
}
