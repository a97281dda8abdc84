/*
 * Builds the main menu list and routes each selection to the matching screen on the game object. A
 * choice is identified by comparing the selected row's text with the labels in
 * Strings.mainMenuItems, not by its row index. Resume either starts a new game or puts the canvas
 * back into its saved state. The upload entry builds a query string from the canvas's static
 * score, wins and played counters, each passed through the same letter encoding, and passes it to
 * showUpload.
 */
package mahjong;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener {

    mjonline game;
    MahjongCanvas canvas;

    public MainMenu(mjonline mj, MahjongCanvas m) {
        super(Strings.mainMenu, IMPLICIT);
        this.game = mj;
        this.canvas = m;
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        for (byte i = 0; i < Strings.mainMenuItems.length; i++) {
            append(Strings.mainMenuItems[i], null);
        }

        // Removes the third row, the Resume label, right after the rows are added, so the menu
        // starts without Resume and later rows move up by one.
        this.delete(2);
        setCommandListener(this);
        addCommand(new Command(Strings.exit, Command.EXIT, 1));
        addCommand(new Command(Strings.okLabel, Command.OK, 1));
    }

    public void commandAction(Command c, Displayable displayable) {

        // SELECT_COMMAND is what an IMPLICIT list sends when a row is picked directly, so both it
        // and the OK soft key lead to the same dispatch.
        if (c.getCommandType() == Command.OK
                || c == List.SELECT_COMMAND) {

            // Matching on the row text keeps each choice correct whichever rows are present,
            // because removing Resume shifts every later index.
            String s = getString(getSelectedIndex());
            if (s.equals(Strings.mainMenuItems[0])) {
                game.startGame();
            } else if (s.equals(Strings.mainMenuItems[1])) {
                game.showStats();
            } else if (s.equals(Strings.mainMenuItems[2])) {
                // A returnState of -1 means there is no saved game state to go back to, so Resume
                // behaves like Start game.
                if (MahjongCanvas.returnState == -1) {
                    game.startGame();
                } else {
                    canvas.setState(MahjongCanvas.returnState);
                    MahjongCanvas.needsRepaint = true;
                    Display.getDisplay(game).setCurrent(canvas);
                }
            }  else if (s.equals(Strings.mainMenuItems[3])) {
                game.showHelp();
            } else if (s.equals(Strings.mainMenuItems[4])) {
                game.showSettings();
            }else if (s.equals(Strings.mainMenuItems[5])) {
                // The query's first value is the encoded score; wins follow as win, and the lose
                // parameter carries the played count.
                game.showUpload(MahjongCanvas.rankUserId, "http://java.scores.example/java/rank.upload",
                        encodeInt(MahjongCanvas.score)
                        + "&win=" + encodeInt(MahjongCanvas.wins)
                        + "&lose=" + encodeInt(MahjongCanvas.played));
            }else if (s.equals(Strings.mainMenuItems[6])) {
                game.exit();
            }
        }
        // Checked separately from the OK branch, so Exit works whichever row is selected.
        if (c.getCommandType() == Command.EXIT) {
            game.exit();
        }
    }

      /**
       * Example: 12 becomes the string "12", '1' (49) gives "oc", '2' (50) gives "pc", and the
       * checksum 99 gives "ye", so the result is "ocpcye".
       */
      private static String encodeInt(int s) {
        return encode("" + s);

    }

    // Writes each char as two letters and appends a one-byte checksum the same way.
    private static String encode(String s) {
        String result = "";
        int n = 0;
        if(s==null)return "NULL";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            n += c;
            // The first letter is 'f' plus the code modulo 20, and the second is 'a' plus the code
            // divided by 20; for a digit such as '1' (49), that gives 'o' then 'c'.
            result = result + ""
                    + (char) ('f' + (c % 20))
                    + (char) ('a' + (c / 20));

        }
        // The sum of all char codes is kept only in its low eight bits, 0 to 255, so the
        // checksum's second letter stays between 'a' and 'm'.
        n = n & 0xff;
        result = result + ""
                + (char) ('f' + (n % 20))
                + (char) ('a' + (n / 20));
        return result;
    }
}
