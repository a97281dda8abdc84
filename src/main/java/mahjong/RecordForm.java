/*
 * Shows a one-item summary of the stored score, wins, games played and average gain per game, read
 * from the canvas's static counters. Clear resets those counters to their starting values, writes
 * the serialized state over the last stored record and reopens the stats screen; Back returns to
 * the main menu.
 */
package mahjong;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class RecordForm extends Form implements CommandListener {

    mjonline game;
    MahjongCanvas state;
    StringItem summary;
    private int average;

    public RecordForm(mjonline mj, MahjongCanvas m) {
        super(Strings.recordLabel, null);
        if (MahjongCanvas.played > 0) {
            // Integer division truncates toward zero: a score 250 above START_SCORE over 4 games
            // gives 62, and 250 below gives -62. The played check avoids a division by zero.
            average = (MahjongCanvas.score - MahjongCanvas.START_SCORE) / MahjongCanvas.played;
        } else {
            average = 0;
        }
        // The text is built once here, so it shows the counters as they were when the form was
        // constructed.
        summary = new StringItem("",
                Strings.scoreTitle + MahjongCanvas.score + "\n"
                + Strings.winsLabel + MahjongCanvas.wins + "\n"
                + Strings.playedLabel + MahjongCanvas.played + "\n"
                + Strings.averageLabel + average);
        this.game = mj;
        this.state = m;

        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void init() throws Exception {
        this.append(summary);
        setCommandListener(this);

        addCommand(new Command(Strings.clear, Command.OK, 1));
        addCommand(new Command(Strings.back, Command.EXIT, 1));
    }

    public void commandAction(Command c, Displayable s) {

        if (c.getCommandType() == Command.EXIT) {
            game.refreshMenu();
        }
        if (c.getCommandType() == Command.OK) {
            // The counters are reset before serializeState is called so the saved state holds the
            // cleared values; updateLastRecord needs at least one record to already exist.
            MahjongCanvas.score = MahjongCanvas.START_SCORE;
            MahjongCanvas.wins = 0;
            MahjongCanvas.played = 0;
            MahjongCanvas.saveStore.updateLastRecord(state.serializeState());
            game.showStats();
        }

    }
}
