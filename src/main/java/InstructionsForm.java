/*
 * Shows a single block of gameplay instructions in a scrolling form, with a Back command that
 * returns to the main menu through the navigator.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The "Instructions" screen.
 */
public class InstructionsForm extends Form implements CommandListener {
    private final GameNavigator navigator;

    public InstructionsForm(GameNavigator navigator) {
        super("Instructions");

        this.navigator = navigator;

        // The pieces are joined into one string item, which the form wraps across lines and
        // scrolls as needed.
        append(
                "In each game level, control the knight to obtain the key. Use this key to unlock the door to clear the level." +
                "Press key '2' to walk up, '8' to walk down, '4' to walk left and '6' to walk right. When the knight steps on the rock with an arrow icon, the rock can be moved by pressing key '5'. The rock will move in the direction of the arrow. The game props (such as ladders, enemies, and rocks)" +
                "will be arranged differently for each level. Strategize the movement of the knight in order to clear the level. With each level, it becomes increasingly more difficult to obtain the key and to open the door. In the situation where the knight becomes trapped, press the right softkey to reset the knight to the original start position."
        );


        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable screen) {
        // Matches by label rather than by command object, since the Back command is created inline
        // and not kept in a field.
        if (command.getLabel().equals("Back")) {
            navigator.backFromInstructions();
        }
    }
}
