/*
 * Holds every user-facing string as static constants so the menus and forms share one set of
 * labels. Several screens compare or index these values, so text and order changes must keep them
 * consistent.
 */
package mahjong;

public class Strings {
    public static final String okLabel = "OK";
    public static final String cancel = "Cancel";
    public static final String back = "Back";
    public static final String exit = "Exit";
    public static final String next = "Next";
    public static final String instruction = "Instruction";
    /**
     * Shown as the body of the help form, appended as a single block of text.
     */
    public static final String instructionText =
            "Players can use the number pad and function key to control: "
            + "Left Soft Key / Key 5 = Confirm, Right Soft Key = Menu, Key 4 / 6 = Move Cursor. "
            + "The control of this game is very simple; use the curser to select \"Mahjong\". "
            + "Every time options are available, simply select \"yes\" or \"No\". "
            + "The winners can post their winning scores on the high score board for other players to view.";
    public static final String pressAnyKey = "[Press any key]";
    public static final String uploadScore = "Upload score";
    public static final String name = "Name";
    /**
     * Shown below the name field on the upload form.
     */
    public static final String rankHint = "To check scores of Top players, go to http://scores.example/java/rank.mj (check for your name!)";
    public static final String upload = "Upload";
    public static final String uploadSuccess = "Upload successfully";
    public static final String uploadFailed = "Upload failed";
    public static final String mainMenu = "Main menu";
    /**
     * MainMenu dispatches by comparing row text with these entries, the help and settings screens
     * use entries 3 and 4 as titles, and entry 2 is removed from the list when the menu is built.
     * Entries must therefore stay distinct and in this order.
     */
    public static final String[] mainMenuItems = {
        "Start game",
        "Record",
        "Resume",
        "Instruction",
        "Setting",
        "Upload score",
        "Exit"
    };
    /**
     * Index 0 means on and index 1 means off, matching the flag ? 0 : 1 lookups and the row order
     * in the sound and vibration menus.
     */
    public static final String[] onOff = {"on", "off"};
    public static final String sound = "Sound";
    public static final String vibration = "Vibration";
    public static final String loading = "Loading...";
    public static final String[] winds = {"East", "South", "West", "North"};
    public static final String chongLabel = "Chong:";
    public static final String seatLabel = "Seat:";
    public static final String winSuffix = " Win";
    public static final String earnLabel = "Earn:";
    public static final String scoreLabel = "Socore:";
    public static final String drawGame = "Draw game";
    public static final String recordLabel = "Record";
    public static final String scoreTitle = "Score:";
    public static final String winsLabel = "Wins:";
    public static final String playedLabel = "Played:";
    public static final String averageLabel = "Average:";
    public static final String clear = "Clear";
    public static final String view = "View";
    public static final String quadrupletFlower = "Quadruplet+ Flower";
    public static final String quadrupletX2 = "Quadruplet X2";
    public static final String quadrupletClubs = "Quadruplet+ Clubs";
    public static final String visibleQuadruplet = "Visible Quadruplet";
    public static final String hiddenQuadruplet = "Hidden Quadruplet";
    public static final String fanSuffix = " Fan";
}
