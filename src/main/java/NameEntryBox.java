/*
 * A MIDP text box that collects a name of up to 20 characters; pressing Ok stores the text in the
 * public playerName and sets the public confirmed flag for the caller to read.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class NameEntryBox extends TextBox implements CommandListener {
    
    public Command okCommand = new Command("Ok", Command.SCREEN, 1);
    
    public boolean confirmed = false;
    public String playerName;

    public NameEntryBox() {
        // A null initial text starts the box empty.
        super("Record! Input your name:", null, 20, TextField.ANY);
        addCommand(okCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Commands other than Ok are ignored.
        if (c == okCommand) {
            playerName = getString();
            // Set after playerName is stored and never reset here.
            confirmed = true;
        }
    }
}
