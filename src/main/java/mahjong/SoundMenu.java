/*
 * Offers on and off for sound. It sets MahjongCanvas.soundOn, plays or stops sound through the
 * canvas's feedback object, and rewrites the first row of the settings menu with the new label.
 * Both a choice and Back return to the settings screen.
 */
package mahjong;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class SoundMenu extends List implements CommandListener {

    mjonline game;
    MahjongCanvas state;
    SettingsMenu settingsMenu;

    public SoundMenu(mjonline mj, MahjongCanvas ms, SettingsMenu m) {
        super(Strings.sound, List.IMPLICIT);
        this.game = mj;
        this.state = ms;
        this.settingsMenu = m;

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
        if (c.getCommandType() == Command.OK || c == List.SELECT_COMMAND) {
            switch (this.getSelectedIndex()) {
                case 0:
                    // The flag is set before playMelody so the feedback code already sees sound as
                    // on when it plays the sample melody.
                    MahjongCanvas.soundOn = true;
                    state.feedback.playMelody();
                    // Row 0 of the settings list is the Sound row, so its label is replaced in
                    // place with the same spacing it was built with.
                    settingsMenu.set(0, "Sound                  " + Strings.onOff[0], null);
                    break;
                case 1:
                    // Choosing off while sound is already off does nothing, so stopSound and the
                    // label rewrite run only on a real change.
                    if (MahjongCanvas.soundOn) {
                        MahjongCanvas.soundOn = false;
                        state.feedback.stopSound();
                        settingsMenu.set(0, "Sound                  " + Strings.onOff[1], null);
                    }
                    break;
            }
            // Reached after either choice, so the settings screen shows the updated label.
            game.showSettings();
        }
        if (c.getCommandType() == Command.BACK) {
            game.showSettings();
        }
    }
}
