import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The "About" screen.
 */
public class AboutForm extends Form implements CommandListener {
    private final GameNavigator navigator;

    public AboutForm(GameNavigator navigator) {
        super("About");

        this.navigator = navigator;

        append("Makaimura\n");
        append("Version 1.0.2\n");
        append("\n");
        append("(C) CAPCOM");
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable screen) {
        // Commands are matched by label, so only a command labelled Back triggers a return.
        if (command.getLabel().equals("Back")) {
            navigator.backFromAbout();
        }
    }
}
