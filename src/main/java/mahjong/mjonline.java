/*
 * MIDlet that builds one network worker, one game canvas and the menus and forms, and switches the
 * Display between them. startApp and pauseApp start and stop the network worker and the canvas
 * thread. Other screens call back into the show methods and setRankInfo to change the current
 * screen. The upload and confirm forms are rebuilt on each request, while the menus and stats form
 * are built once in the constructor.
 */
package mahjong;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Holds the single game canvas and network worker as statics, so the forms and menus created here
 * all share the same instances.
 */
public class mjonline extends MIDlet {
    public static NetworkWorker network;
    public static MahjongCanvas gameCanvas;
    private static UploadForm infoForm;
    private static ConfirmForm confirmForm;
    /**
     * Display.getDisplay returns the same Display for this MIDlet, so this field and the direct
     * calls elsewhere act on one screen.
     */
    private Display display = Display.getDisplay(this);
    private static MainMenu menuList;
    private static RecordForm scoreForm;
    private static InstructionForm helpForm;
    private static SoundMenu soundMenu;
    private static VibrationMenu vibrationMenu;
    private static SettingsMenu settingsForm;
    
    public mjonline() {
        network = new NetworkWorker();
        gameCanvas = new MahjongCanvas();
        network.setGame(this);
        gameCanvas.start(this);
        menuList = new MainMenu(this, gameCanvas);
        scoreForm = new RecordForm(this, gameCanvas);
        helpForm = new InstructionForm(this);
        settingsForm = new SettingsMenu(this, gameCanvas);
        // soundMenu and vibrationMenu both receive settingsForm, so settingsForm has to be created
        // before them.
        soundMenu = new SoundMenu(this, gameCanvas, settingsForm);
        vibrationMenu = new VibrationMenu(this, gameCanvas, settingsForm);
    }

    protected void startApp() throws MIDletStateChangeException{
        // The null checks are there because the lifecycle can clear these statics.
        if (network != null) {
            network.start();
        }
        if (gameCanvas != null) {
            Display.getDisplay(this).setCurrent(gameCanvas);
            gameCanvas.refresh();
            gameCanvas.startThread();
        }
    }
    
    protected void pauseApp() {
        if (network != null) {
            network.stop();
        }
        if (gameCanvas != null) {
            gameCanvas.stopThread();
        }
    }

    protected void destroyApp (boolean unconditional) {
        network = null;
        gameCanvas = null;
    	if(gameCanvas.soundOn) {
    		gameCanvas.soundOn = false;
    		gameCanvas.feedback.stopSound();
    		}
        notifyDestroyed();
       
    }

    public void exit(){
    	destroyApp(true);
    }

//show an upload form with the given texts
    public void showUpload(String user, String url, String score) {
        // The old form is dropped and a new one is built from the given texts, so each call shows
        // fresh content.
        infoForm = null;
        infoForm = new UploadForm(this, user, url, score);
        if (infoForm != null) {
            Display.getDisplay(this).setCurrent(infoForm);
        }
    }
    
//show a confirmation form with the given texts
    public void showConfirm(String user, String url, String text) {
        confirmForm = null;
        confirmForm = new ConfirmForm(this, user, url, text);
        if (confirmForm != null) {
            Display.getDisplay(this).setCurrent(confirmForm);
        }
    }

//show the canvas with the given rank info
    public void setRankInfo(String user, String url) {
        // The canvas is made current first, and then it receives the rank data.
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameCanvas.setRankInfo(user, url);
    }

//start a new game
    public void startGame() {
        gameCanvas.initRound();
        gameCanvas.setRound(0);
        gameCanvas.setState(MahjongCanvas.ACT_DICE);
        // Setting the repaint flag makes the canvas draw the new round's state once it is shown.
        gameCanvas.needsRepaint = true;
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

//update the menu
    public void refreshMenu() {
        if (menuList != null) {
            // When returnState is not -1, the third main menu item is put at the top. The check
            // against Strings.mainMenuItems.length stops it from being inserted a second time.
            // When returnState is -1 and that item sits at index 0, it is removed.
            if (gameCanvas.returnState != -1 && menuList.size() < Strings.mainMenuItems.length) {
                menuList.insert(0, Strings.mainMenuItems[2], null);
            }
            if (gameCanvas.returnState == -1 &&
                    menuList.getString(0).equals(Strings.mainMenuItems[2])) {
                menuList.delete(0);
            }
            display.setCurrent(menuList);
        }
    }

//show the stats
    public void showStats() {
        if (scoreForm != null) {
            int average = 0;
            if (gameCanvas.played > 0) {
                // Integer division truncates toward zero, so a score of START_SCORE + 250 after 3
                // games gives 83, and START_SCORE - 250 gives -83. With no games played, the
                // average stays 0.
                average = (gameCanvas.score - MahjongCanvas.START_SCORE) / gameCanvas.played;
            }
            StringItem string = new StringItem("", "Score:" + 
                    gameCanvas.score + "\n" + "Wins:" + 
                    gameCanvas.wins + "\n" + "Played:" + 
                    gameCanvas.played + "\n" + "Average:" + average);
            // Replaces item 0 of the form, so the form must already hold at least one item for
            // Form.set to accept the index.
            scoreForm.set(0, string);
            display.setCurrent(scoreForm);
        }
    }

//show the help
    public void showHelp() {
        if (helpForm != null) {
            display.setCurrent(helpForm);
        }
    }

    public void showSound() {
        if (soundMenu != null) {
            display.setCurrent(soundMenu);
        }
    }

    public void showVibration() {
        if (vibrationMenu != null) {
            display.setCurrent(vibrationMenu);
        }
    }

    public void showSettings() {
        if (settingsForm != null) {
            display.setCurrent(settingsForm);
        }
    }
}
