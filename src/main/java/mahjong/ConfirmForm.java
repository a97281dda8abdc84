package mahjong;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class ConfirmForm extends Form implements CommandListener {
    private final mjonline owner;
    private final Command okCommand;
    /**
     * These fields are static, so the most recently constructed form decides what every instance
     * passes on when OK is pressed.
     */
    private static String header, footer;
    
    ConfirmForm(mjonline owner, String head, String foot, String txt) {
        // The last argument is used both as the title and as the body text.
        super(txt);
        this.owner = owner;
        header = head;
        footer = foot;
        append(txt);
        okCommand = new Command("OK", Command.OK, 1);
        addCommand(okCommand);
        setCommandListener(this);
    }
    
    public void commandAction(Command c, Displayable s) {
        if (c == okCommand) {
            // On OK, the display returns to the canvas with the stored head and foot texts.
            owner.showGameMessage(this.header, this.footer);
        }
    }
}
