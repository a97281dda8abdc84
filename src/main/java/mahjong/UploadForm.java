/*
 * Lets the player type a name and upload an already-encoded score to a ranking URL, then opens a
 * confirmation screen with a success or failure message. The request is sent by calling
 * NetworkWorker.fetch directly and waiting for it, so the form stays busy until the HTTP exchange
 * ends. Back skips the upload and passes the name and URL back to the game through setRankInfo.
 */
package mahjong;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class UploadForm extends Form implements CommandListener {

    private final mjonline game;
    private final Command uploadCommand; // The Upload command
    private final Command backCommand; // The Back command
    StringItem hint;
    /**
     * These fields are static, so each new form overwrites the values left by the previous one.
     */
    private static TextField nameField;
    private static TextField scoreField;
    private static String playerName;
    private static String baseUrl;
    private static String score;

    UploadForm(mjonline game, String user, String url, String score) {
        super(Strings.uploadScore);
        this.game = game;
        UploadForm.score = score;
        playerName = user;
        baseUrl = url;
        hint = new StringItem(" ", Strings.rankHint);
        // The field starts with the passed user name and accepts up to 24 characters of any kind.
        nameField = new TextField(Strings.name, user, 24, TextField.ANY);
        this.append(nameField);
        this.append(hint);
        uploadCommand = new Command(Strings.upload, Command.OK, 1);
        backCommand = new Command(Strings.back, Command.CANCEL, 1);
        this.addCommand(uploadCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == uploadCommand) {
            playerName = nameField.getString();
            try {
                // id and pw are encoded per char, while the name is encoded over its UTF-8 bytes;
                // score is added as given, already encoded by the caller.
                int response = NetworkWorker.fetch(baseUrl
                        + "?id=" + encode("YOUR_APP_ID")
                        + "&pw=" + encode("YOUR_PASSWORD")
                        + "&name=" + encodeUtf8(playerName)
                        + "&score=" + score);
                // fetch returns the number of body bytes, so a reply with an empty body is
                // reported as a failure even if the request reached the server.
                if (response > 0) {
                    game.showConfirm(playerName, baseUrl, Strings.uploadSuccess);
                }
                else{
                    game.showConfirm(playerName, baseUrl, Strings.uploadFailed);
                }
            } catch (Exception ie) {
                game.showConfirm(playerName, baseUrl, Strings.uploadFailed);
            }

        }
        if (c == backCommand) {
            // playerName changes only when Upload is pressed, so Back without uploading passes on
            // the name given to the constructor.
            game.setRankInfo(playerName, baseUrl);
        }
    }

    private static String encodeInt(int s) {
        return encode("" + s);

    }

    // Writes each char as two letters and appends a one-byte checksum the same way.
    private static String encode(String s) {
        String result = "";
        int n = 0;
        if (s == null) {
            return "NULL";
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            n += c;
            result = result + ""
                    + (char) ('f' + (c % 20))
                    + (char) ('a' + (c / 20));

        }
        n = n & 0xff;
        result = result + ""
                + (char) ('f' + (n % 20))
                + (char) ('a' + (n / 20));
        return result;
    }

    // Same as encode, but over the UTF-8 bytes of the string.
    private static String encodeUtf8(String s) {
        String result = "";
        int n = 0;
        if (s == null) {
            return "NULL";
        }
        try {
            byte[] buffer = s.getBytes("UTF-8");
            for (int i = 0; i < buffer.length; i++) {
                // Masking with 0xff turns the signed byte into 0 to 255, so the letters stay
                // between 'f' and 'y' and between 'a' and 'm'.
                int k = buffer[i] & 0xff;
                n = n + k;
                result = result + ""
                        + (char) ('f' + (k % 20))
                        + (char) ('a' + (k / 20));
            }

        } catch (Exception ie) {
        }
        n = n & 0xff;

        result = result + ""
                + (char) ('f' + (n % 20))
                + (char) ('a' + (n / 20));
        return result;
    }
}
