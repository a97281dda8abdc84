/*
 * Offers on and off for vibration. It sets MahjongCanvas.vibrationOn, vibrates once through the
 * canvas's feedback object when turned on, and rewrites the second row of the settings menu. Both
 * a choice and Back return to the settings screen.
 */
package mahjong;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class VibrationMenu extends List implements CommandListener{

    mjonline game;
    MahjongCanvas state;
    SettingsMenu settingsMenu;

    public VibrationMenu(mjonline mj, MahjongCanvas m, SettingsMenu sm)  {
        super(Strings.vibration, List.IMPLICIT);
        this.game = mj;
        this.state = m;
        this.settingsMenu = sm;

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
        this.append(Strings.onOff[0], null);
        this.append(Strings.onOff[1], null);
    }

    public void commandAction(Command c, Displayable s) {
        if (c.getCommandType()==Command.OK || c == List.SELECT_COMMAND) {
            switch (this.getSelectedIndex()) {

                case 0:
                    MahjongCanvas.vibrationOn = true;
                    // The device vibrates right away as a sample of the setting that was just
                    // chosen.
                    state.feedback.vibrate();
                    // Row 1 of the settings list is the Vibration row, so only its label is
                    // replaced.
                    settingsMenu.set(1, "Vibration                  " + Strings.onOff[0], null);
                    break;
                case 1:
                    // The off choice does not check the current value, so the label is rewritten
                    // even when vibration was already off.
                    MahjongCanvas.vibrationOn = false;
                    settingsMenu.set(1, "Vibration                  " + Strings.onOff[1], null);
                    break;

            }
            // Reached after either choice, so the settings screen shows the updated label.
            game.showSettings();
        }
        if(c.getCommandType()==Command.BACK){
            game.showSettings();
        }
    }
}
