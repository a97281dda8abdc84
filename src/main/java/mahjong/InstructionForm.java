/*
 * Shows the fixed help text on a form titled with the fourth main-menu label, and its Back command
 * hands control back to the main menu through the game's refreshMenu.
 */
package mahjong;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InstructionForm extends Form implements CommandListener {

    mjonline game;

    public InstructionForm(mjonline mj) {
        super(Strings.mainMenuItems[3]);
        this.game = mj;
        try {
            // Any exception while adding the listener, command or text is printed and swallowed,
            // so the form is still returned, possibly without some of them.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        setCommandListener(this);
        addCommand(new Command(Strings.back, Command.BACK, 1));
        this.append(Strings.instructionText);

    }

    public void commandAction(Command c, Displayable s) {
        if (c.getCommandType()==Command.BACK) {
            game.refreshMenu();
        }

    }
}
