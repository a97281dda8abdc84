/*
 * Lists the sound and vibration options with their current on/off labels and opens the matching
 * submenu when a row is chosen; Back returns to the main menu.
 */
package mahjong;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class SettingsMenu extends List implements CommandListener{

    mjonline game;
    MahjongCanvas state;

    public SettingsMenu(mjonline mj, MahjongCanvas m)  {
        super(Strings.mainMenuItems[4], List.IMPLICIT);
        this.state = m;
        this.game = mj;

        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
 

    private void init() throws Exception {
        setCommandListener(this);
        addCommand(new Command(Strings.okLabel, Command.OK, 1));
        addCommand(new Command(Strings.back, Command.BACK, 1));
        // The rows must stay in this order, sound at index 0 and vibration at 1, because
        // commandAction switches on the index and SoundMenu and VibrationMenu overwrite these rows
        // by position. Strings.onOff[0] is used when the flag is true.
        this.append("Sound                  " + Strings.onOff[MahjongCanvas.soundOn ? 0 : 1], null);
        this.append("Vibration                  " + Strings.onOff[MahjongCanvas.vibrationOn ? 0 : 1], null);
    }

    public void commandAction(Command c, Displayable s) {
        if (c.getCommandType()==Command.OK || c == List.SELECT_COMMAND) {
            // Any other index is ignored, since the list only ever holds two rows.
            switch (this.getSelectedIndex()) {

                case 0: game.showSound(); break;
                case 1: game.showVibration(); break;

            }
        }
        if(c.getCommandType()==Command.BACK){
            game.refreshMenu();
        }
    }

   
}
