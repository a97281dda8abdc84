/*
 * Shows a text message whose OK command hands the stored user and URL back to the owning MIDlet,
 * which switches to the canvas and passes them on.
 */
package mahjong;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class ConfirmForm extends Form implements CommandListener {
    private final mjonline owner;
    private final Command okCommand;
    /**
     * These are static, so creating a new form overwrites the values that any earlier instance
     * would report on OK.
     */
    private static String user, url;
    
    ConfirmForm(mjonline owner, String user, String url, String txt) {
        super(txt);
        this.owner = owner;
        ConfirmForm.user = user;
        ConfirmForm.url = url;
        append(txt);
        okCommand = new Command("OK", Command.OK, 1);
        addCommand(okCommand);
        setCommandListener(this);
    }
    
    public void commandAction(Command c, Displayable s) {
        if (c == okCommand) {
            // On OK, the display returns to the canvas with the stored user and URL.
            owner.setRankInfo(user, url);
        }
    }
}
