/*
 * Runs a four-seat mahjong hand on a 128-pixel-square panel centred on a full-screen phone canvas,
 * with one local player and three computer seats. A background thread started by startThread calls
 * tick every FRAME_MS. tick dispatches on the shared state value to handlers that roll dice, deal,
 * take discards and run the win, kong, pong and chow claim phases, draw tiles and settle scores.
 * keyPressed, on the event thread, stores lastKey and drives the yes/no dialogs directly. The
 * dialogs take busy so their temporary state changes never overlap a tick. paint draws whatever
 * the current state shows, using needsRepaint and seatDirty to limit what it redraws. Settings and
 * totals persist as an '@'-joined record in a ScoreStore.
 */
package mahjong;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 麻將遊戲的畫面和主要遊戲邏輯
 */
public class MahjongCanvas extends FullCanvas implements Runnable {
    /**
     * Names the live game loop. run keeps looping only while this field still holds its own
     * thread, so setting it to null or to a new thread is what stops an older loop.
     */
    private Thread gameThread = null;

    // 游戲常數
    private static final int PANEL_SIZE = 128;           // 麻將板大小
    private static final int PANEL_HEIGHT = 128;
    private static final int FRAME_MS = 80;              // 遊戲主循環間隔(毫秒)
    /**
     * sendRequest appends the GRP, FRM, PLF and SET parameters directly after this prefix, which
     * is why the prefix ends with the query separator.
     */
    private static final String SERVER_URL = "http://203.0.113.10:8080/kjava/servlet/ogserver.OGServer?";
    /**
     * This is the default for rankUrl. The constructor copies it, and restoreState or setRankInfo
     * can later replace it.
     */
    public static final String RANK_URL = "http://java.mjgames.example/java/rank.upload";
    /**
     * The constructor appends randomInt(10000), a value from 0 to 9999, so a fresh id looks like
     * User_4821 until a saved record or setRankInfo replaces it.
     */
    private static final String USER_PREFIX = "User_";
    private static final byte KEY_SEED = 106;
    /**
     * initRound gives every computer seat this amount each round. The Record screen's average
     * subtracts it from score before dividing by played.
     */
    public static final int START_SCORE = 5000;           // 初始分數
    /**
     * Seat indexes run from 0 to 3, and every turn advance wraps with & 3, which matches this
     * count of four.
     */
    private static final int PLAYER_COUNT = 4;           // 玩家人數
    private static final int MENU_GAP = 20;
    private static final int ROUND_LIMIT = 5;
    private static final int BUTTON_SIZE = 25;
    private static final int SCORE_SHIFT = 8;

    // 畫面狀態
    public static final byte STATE_INIT = 0;              // 初始化狀態
    public static final byte STATE_LOADING = 5;           // 載入中
    public static final byte STATE_TITLE = 10;            // 標題畫面
    public static final byte STATE_OPTIONS = 11;
    public static final byte STATE_RULES = 12;
    public static final byte STATE_HELP = 13;
    public static final byte STATE_ABOUT = 14;
    public static final byte STATE_RECORD = 20;           // 記錄畫面

    // 遊戲操作狀態
    public static final byte ACT_START = 50;
    public static final byte ACT_DICE = 51;
    public static final byte ACT_DEAL = 52;
    public static final byte ACT_PLAY = 53;
    /**
     * After each discard these four phases run in the order win, kong, pong, chow. Each phase
     * offers the tile to seats one at a time before handing on to the next phase.
     */
    public static final byte ACT_WIN_CLAIM = 60;
    public static final byte ACT_PONG_CLAIM = 61;
    public static final byte ACT_CHOW_CLAIM = 62;
    public static final byte ACT_KONG_CLAIM = 63;
    public static final byte ACT_DRAW = 70;
    public static final byte ACT_SCORE = 71;
    public static final byte ACT_DRAW_GAME = 72;
    public static final byte ACT_END_GAME = 73;
    public static final byte ACT_DISCARDS = 74;
    /**
     * These are dialogs for the local player. tick has no branch for them, so play waits until
     * keyPressed passes a key to the matching confirm handler.
     */
    public static final byte SCREEN_CONFIRM_CLAIM_WIN = 80;
    public static final byte SCREEN_CONFIRM_SELF_WIN = 81;
    public static final byte SCREEN_CONFIRM_PONG = 82;
    public static final byte SCREEN_CONFIRM_CHOW = 83;
    public static final byte SCREEN_CONFIRM_DISCARD = 84;
    public static final byte SCREEN_CONFIRM_WIN = 85;
    public static final byte SCREEN_CONFIRM_KONG = 86;
    public static final byte SCREEN_CONFIRM_SELF_KONG = 87;
    public static final byte SCREEN_SAVE = 100;
    /**
     * This state hands control to the midlet's menu through online.refreshMenu. returnState holds
     * the state to resume, or -1 when there is nothing to go back to.
     */
    public static final byte SCREEN_MENU = 110;

    // 鍵值定義
    private static final byte KEY_NONE = 0;              // 無鍵
    private static final byte KEY_UP = -1;               // 上
    private static final byte KEY_DOWN = -2;             // 下
    private static final byte KEY_LEFT = -3;             // 左
    private static final byte KEY_RIGHT = -4;            // 右
    private static final byte KEY_SOFT_LEFT = -6;        // 軟鍵左
    private static final byte KEY_SOFT_RIGHT = -7;      // 軟鍵右
    private static final byte KEY_CANCEL = -10;          // 取消
    private static final byte KEY_HASH = '#';            // #
    private static final byte KEY_STAR = '*';            // *
    private static final byte KEY_ZERO = '0';            // 0
    private static final byte KEY_FIVE = '5';            // 5

    private static final byte FLAG_OFF = 0;
    private static final byte FLAG_ON = 1;
    private static final byte SEAT_EAST = 2;
    private static final byte SEAT_SOUTH = 3;

    private static final byte[] BIT_MASKS = new byte[]{0x01, 0x02, 0x04, 0x08};
    /**
     * sendRequest sends SEAT_ORDER[mySeat] as the PLF parameter, so there must be one entry for
     * each of the four seats.
     */
    private static final byte[] SEAT_ORDER = new byte[]{14, 13, 11, 7};
    /**
     * These are short message prefixes. handleDice builds its dice message with the "SDV" entry,
     * and the constructor starts logText with the last entry followed by '/'.
     */
    private static final String[] MESSAGE_CODES = new String[] {
            "EAT", "PNG", "GON", "SHN", "DRP", "TAI", "ALV", "SDV", "MSG", "SPD", "^_^"};
    /**
     * handleDeal draws DRAW_COUNTS[subStep] tiles for subSteps 0 to 15, rotating through the seats
     * starting at chongSeat. Steps 0 to 11 give each seat three blocks of four, which is 12 tiles.
     * Step 12 gives chongSeat two more, for 14. Steps 13 to 15 give each of the other three seats
     * one more, for 13. In all, 53 tiles are dealt.
     */
    private static final byte[] DRAW_COUNTS = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 2, 1, 1, 1};
    /**
     * keyPressed compares each press with the entry at cheatIndex. Pressing all four entries in
     * order flips debugMode, which shows every hand face up, lists the remaining wall on the
     * discard screen and turns on keys 1, 3, 7 and 9 in handleGameInput.
     */
    private static final byte[] CHEAT_CODE = new byte[]{(byte) '5', (byte)'3', (byte)'9', (byte)'0'};

    private static final byte PHASE_EMPTY = 0;
    private static final byte PHASE_DEAL = 1;
    private static final byte PHASE_DISCARD = 2;
    private static final byte PHASE_ACT = 3;
    private static final byte PHASE_RESULT = 4;
    private static final byte PHASE_SCORE = 5;
    private static final byte PHASE_LOG = 6;
    private static final byte PHASE_END = 7;
    private static final byte PHASE_NEXT = 8;
    private static final byte PHASE_RESERVED = 9;
    private static final byte PHASE_EXTRA = 10;
    private static final byte PHASE_MAX = 11;

    /**
     * This is both the size of images and the number of loading steps. After 6 of 12 steps the
     * loading bar is 6*80/12 = 40 pixels wide.
     */
    private static final int SLOT_COUNT = 12;
    private static final byte SLOT_DEFAULT = 12;
    private static final byte SLOT_LAST = 13;
    /**
     * randomInt uses this shared generator for dice, the local seat and the default user id.
     */
    private static final Random random = new Random();

    private static final int CHAR_W = 98;
    private static final int CHAR_H = 28;

    /**
     * The offsets centre the panel on the screen. On a 176x208 canvas, offsetX is (176-128)>>1 =
     * 24 and offsetY is (208-128)>>1 = 40.
     */
    MahjongCanvas() {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // paint translates by the offsets first, so 64, 64 is the panel's centre in the
        // coordinates every drawing call uses.
        centerX = 64;
        centerY = 64;
        offsetX = (canvasWidth - PANEL_SIZE) >> 1;
        offsetY = (canvasHeight - PANEL_SIZE) >> 1;
        painting = false;
        busy = false;
        // sendRequest and receive append to logText, so it builds up as a running record of
        // traffic.
        logText = MESSAGE_CODES[10] + '/';
        state = STATE_INIT;
        // A returnState of -1 means no game screen is waiting to be resumed from the menu.
        returnState = -1;
        imageCounter = 0;
        menuIndex = 0;
        lastKongType = 0;
        kongCount = 0;
        soundOn = false;
        vibrationOn = false;
        score = START_SCORE;
        rankUserId = USER_PREFIX + randomInt(10000);
        rankUrl = RANK_URL;
        wins = 0;
        played = 0;
        cheatIndex = 0;
        debugMode = false;
        blinkTick = 0;
    }

    /**
     * The midlet may be null. In that case only the save record is set up, and feedback stays
     * null, which the check below allows for.
     */
    public void start(mjonline midlet) {
        if (midlet != null) {
            online = midlet;
            feedback = new Feedback();
            // canvasInstance and httpClient are read from static fields of mjonline, not taken
            // from the midlet argument.
            canvasInstance = mjonline.gameCanvas;
            httpClient = mjonline.network;
        }
        // On the first run the store has no records, so a record built from the constructor's
        // defaults is written. Later runs load the last record instead, so sound, vibration and
        // totals are restored before the melody check below reads soundOn.
        saveStore = new ScoreStore("mjhk");
        if (saveStore.getRecordCount() == 0) {
            saveStore.appendRecord(serializeState());
        } else {
            restoreState(saveStore.readLastRecord());
        }
        // This comes after the record is loaded, so soundOn reflects the saved setting rather than
        // the constructor's false.
        if (feedback != null) {
            if (soundOn) {
                feedback.playMelody();
            }
            feedback.setLights(0, 100);
        }
    }

    /**
     * This repeats start's load-or-create step without touching feedback. The store must already
     * have been opened by start.
     */
    public void refresh() {
        if (saveStore.getRecordCount() == 0) {
            saveStore.appendRecord(serializeState());
        } else {
            restoreState(saveStore.readLastRecord());
        }
    }

    /**
     * Assigning a new thread makes any older run loop fail its identity check and end after its
     * current frame.
     */
    public synchronized void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * The thread is not interrupted. Its loop sees the null on its next check, after the current
     * tick and sleep finish.
     */
    public synchronized void stopThread() {
        gameThread = null;
    }

    /**
     * Each frame runs one tick and then sleeps for the rest of FRAME_MS. A tick of 30 ms sleeps 50
     * ms; a tick of 80 ms or more does not sleep. Any exception from a tick is swallowed, the tick's
     * hold on busy is let go and the loop carries on. The loop ends once stopThread or a later
     * startThread has replaced this thread.
     */
    public void run() {
        while (gameThread == Thread.currentThread()) {
            try {
                long frameStart = System.currentTimeMillis();
                tick();
                long elapsed = System.currentTimeMillis() - frameStart;
                if (elapsed < FRAME_MS) {
                    // The sleep happens while holding this object's monitor, so the synchronized
                    // startThread and stopThread wait until the sleep ends.
                    synchronized (this) {
                        java.lang.Thread.sleep(FRAME_MS - elapsed);
                    }
                }
            } catch (Exception ignored) {
                busy = false;
            }
        }
    }

    /**
     * Waits until no other thread holds busy, then takes it. Synchronized, so two threads can't
     * both see it free and both take it.
     */
    static synchronized void takeBusy() {
        while (busy) {;
        }
        busy = true;
    }

    /**
     * This runs on the event thread. lastKey is not cleared here, so handlers reached later by
     * tick also read this key until one of them resets it to 0.
     */
    public void keyPressed(int keyCode) {
        lastKey = keyCode;
        // typing the cheat code toggles debug mode
        if (CHEAT_CODE[cheatIndex] == lastKey) {
            // Progress moves on one entry per matching key, and any other key sends it back to
            // zero. After the fourth match the counter resets and debugMode flips.
            cheatIndex++;
            if (cheatIndex == CHEAT_CODE.length) {
                cheatIndex = 0;
                debugMode = !debugMode;
                needsRepaint = true;
            }
        } else {
            cheatIndex = 0;
        }
        if (lastKey == KEY_SOFT_RIGHT) {
            // Right soft key opens the menu from any in-game state except the dialogs 80..87,
            // which handle that key themselves. returnState records where to come back to. At
            // state 10 or below it saves progress and quits.
            if (state > STATE_TITLE) {
                if (state != SCREEN_CONFIRM_CLAIM_WIN && state != SCREEN_CONFIRM_SELF_WIN
                        && state != SCREEN_CONFIRM_PONG && state != SCREEN_CONFIRM_CHOW
                        && state != SCREEN_CONFIRM_DISCARD && state != SCREEN_CONFIRM_WIN
                        && state != SCREEN_CONFIRM_KONG && state != SCREEN_CONFIRM_SELF_KONG) {
                    returnState = state;
                    lastKey = 0;
                    state = SCREEN_MENU;
                    online.refreshMenu();
                }
            } else {
                saveProgress();
            }
        }
        // Routes key presses to screen handlers.
        if (state == STATE_TITLE) {
            // The title screen is handled both here and on every tick, so a key can leave the
            // title before the next frame.
            handleTitle();
        } else if (state == ACT_PLAY) {
            // Passing true makes cursor moves and the local player's discard happen at once on the
            // event thread. tick calls the same handler with false so computer seats can discard.
            handleGameInput(true);
        } else if (state == SCREEN_CONFIRM_CLAIM_WIN) {
            handleConfirmWin();
        } else if (state == SCREEN_CONFIRM_SELF_WIN) {
            handleConfirmWin();
        } else if (state == SCREEN_CONFIRM_PONG) {
            handleConfirmPong();
        } else if (state == SCREEN_CONFIRM_CHOW) {
            handleConfirmChow();
        } else if (state == ACT_DRAW_GAME) {
            handleDrawGame();
        } else if (state == ACT_END_GAME) {
            handleEndGame();
        } else if (state == STATE_RECORD) {
            handleRecord();
        } else if (state == SCREEN_CONFIRM_KONG) {
            handleConfirmKong();
        } else if (state == SCREEN_CONFIRM_SELF_KONG) {
            handleConfirmSelfKong();
        }
    }

    /**
     * Server text is appended with no separator, and the screen is repainted before returning.
     */
    public void receive(String s1) {
        System.out.println("[RECEIVE] " + s1);
        logText = logText + s1;
        repaint();
        serviceRepaints();
    }

    /**
     * Text anchors follow the MIDP flags: 20 is top-left, 24 is top-right and 17 is top, centred
     * horizontally. Image anchor 3 centres the image on the given point.
     */
    public void paint(Graphics graphics) {
        int x0 = 28;
        int y0 = 22;
        int y1 = y0 + 78;
        int y2 = y1 + 13 + 1;
        // These are the screen positions of the local hand's cursor slots. Indexes 0 to 5 are the
        // top row at y 100, stepping 12 pixels from x 28. Indexes 6 to 12 are the bottom row at y
        // 114, stepping from x 22. Index 13, the newest tile, sits at x 108, two pixels past the
        // regular step.
        final int[] xs = new int[]{
                x0, x0 + 12, x0 + 24, x0 + 36, x0 + 48, x0 + 60,
                y0, y0 + 12, y0 + 24, y0 + 36, y0 + 48, y0 + 60, y0 + 72, y0 + 72 + 12 + 2
        };
        final int[] ys = new int[]{
                y1, y1, y1, y1, y1, y1,
                y2, y2, y2, y2, y2, y2, y2, y2
        };

        // painting stays true for the length of this call.
        painting = true;
        graphics.translate(offsetX, offsetY);
        // Everything below is clipped to the 128-pixel panel. Helpers that change the clip restore
        // it to the same 0, 0, 128, 128 box.
        graphics.setClip(0, 0, PANEL_SIZE, PANEL_SIZE);
        switch (state) {
            // The first paint blacks out the whole canvas, including the margins around the panel.
            // It then moves straight to loading so later frames only touch the panel.
            case STATE_INIT:
                graphics.translate(-offsetX, -offsetY);
                graphics.setClip(0, 0, canvasWidth, canvasHeight);
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                graphics.translate((canvasWidth - PANEL_SIZE) >> 1, (canvasHeight - PANEL_SIZE) >> 1);
                state = STATE_LOADING;
                needsRepaint = true;
                break;
            case STATE_LOADING: {
                graphics.setColor(0x00e0ffe0);
                graphics.fillRect(0, 0, PANEL_SIZE, PANEL_SIZE);
                if (images[0] != null) {
                    drawImageDirect(graphics, images[0], centerX, 20, 17, 0);
                }
                int barY = 78;
                // The bar grows with the number of images attempted. With imageCounter at 9 of 12
                // it is 60 of its 80 inner pixels wide.
                int barWidth = imageCounter * 80 / SLOT_COUNT;
                graphics.setColor(0x00048e3f);
                graphics.fillRect(centerX - 41, barY, 82, 6);
                graphics.drawString("Loading...", centerX, barY + 12, 17);
                graphics.setColor(0x00dcf3a0);
                graphics.fillRect(centerX - 41 + 1, barY + 1, barWidth, 4);
                break;
            }
            case STATE_TITLE: {
                Font font = graphics.getFont();
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, 128, 128);
                drawImageDirect(graphics, images[1], 0, 0, 20, 0);
                graphics.setColor(0x00777700);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                // blinkTick steps 1, 2, ..., 16 and then back to 0, a 17-frame cycle. The prompt
                // shows while the value is 0 to 7, so it is visible for 8 of every 17 frames.
                ++blinkTick;
                if (blinkTick > 16) {
                    blinkTick = 0;
                }
                if (blinkTick < 8) {
                    graphics.drawString("[Press any key]", centerX, centerY + 44, 17);
                    // The second copy, one pixel to the right, makes the text look bold. The
                    // Record title below uses the same trick.
                    graphics.drawString("[Press any key]", centerX + 1, centerY + 44, 17);
                }
                graphics.setFont(font);
                break;
            }
            case STATE_RECORD:
                if (needsRepaint) {
                    graphics.setColor(0x00007300);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.setColor(0x0080a340);
                    // menuIndex 0 highlights Back on the right and 1 highlights Clear on the left,
                    // matching how handleRecord acts on each value.
                    if (menuIndex == 0) {
                        graphics.fillRect(92, 103, 35, 20);
                    } else {
                        graphics.fillRect(0, 103, 67, 20);
                    }
                    graphics.setColor(0x00ffffff);
                    graphics.drawString("Record", 2, 2, 20);
                    graphics.drawString("Record", 3, 2, 20);
                    graphics.fillRect(2, 20, 124, 1);
                    int y = 24;
                    // This is the average gain per hand played, in whole points. A score of 5600
                    // after 3 hands gives (5600-5000)/3 = 200. It goes negative when the score is
                    // below the start.
                    int winRate = played > 0 ? (score - START_SCORE) / played : 0;
                    graphics.drawString("Score:" + score, 2, y, 20);
                    y += 18;
                    graphics.drawString("Wins:" + wins, 2, y, 20);
                    y += 18;
                    graphics.drawString("Played:" + played, 2, y, 20);
                    y += 18;
                    graphics.drawString("Average:" + winRate, 2, y, 20);
                    y += 18;
                    y += 9;
                    graphics.drawString("Clear", 2, y, 20);
                    graphics.drawString("Back", 125, y, 24);
                }
                break;
            case ACT_DICE:
                if (needsRepaint) {
                    graphics.setColor(0x00007300);
                    graphics.fillRect(0, 0, 128, 128);
                }
                // Each die is a 25-pixel window onto the dice strip. The three windows sit side by
                // side with 6-pixel gaps around centreX.
                drawDie(graphics, centerX - 12 - 6 - 25, 70, diceValues[0]);
                drawDie(graphics, centerX - 12, 70, diceValues[1]);
                drawDie(graphics, centerX + 13 + 6, 70, diceValues[2]);
                drawSeatNames(graphics);
                break;
            case ACT_DEAL:
                // Redraws only the seat that was just dealt to, using the same seat rotation as
                // handleDeal.
                drawSeatArea(graphics, (subStep + chongSeat) & 3);
                drawSeatNames(graphics);
                drawDie(graphics, centerX - 12 - 6 - 25, 70, diceValues[0]);
                drawDie(graphics, centerX - 12, 70, diceValues[1]);
                drawDie(graphics, centerX + 13 + 6, 70, diceValues[2]);
                break;
            case ACT_PLAY:
                // Seat index 4 is the discard pile, so both loops cover four hands plus the pile.
                // After a full redraw, dirty flags left set are only acted on by a later partial
                // redraw.
                if (needsRepaint) {
                    graphics.setColor(0x00007300);
                    graphics.fillRect(0, 0, 128, 128);
                    for (int seat = 0; seat < 5; ++seat) {
                        drawSeatArea(graphics, seat);
                    }
                } else {
                    for (int seat = 0; seat < 5; ++seat) {
                        if (seatDirty[seat]) {
                            seatDirty[seat] = false;
                            drawSeatArea(graphics, seat);
                        }
                    }
                }
                // The local hand is redrawn first to erase the previous box. The box then uses
                // cursorIndex minus kongCount, because each of the player's kongs shifts slot
                // indexes by one against the fixed positions. With no kongs, cursorIndex 13 draws
                // at 108, 114.
                if (showMarker) {
                    drawSeatArea(graphics, mySeat);
                    graphics.setColor(0x00ff0000);
                    graphics.drawRect(xs[cursorIndex - kongCount], ys[cursorIndex - kongCount], 11, 12);
                }
                break;
            case ACT_SCORE: {
                graphics.setColor(0x00007300);
                graphics.fillRect(0, 0, 128, 128);
                graphics.setColor(0x00ffffff);
                // scrollOffset is zero or a negative multiple of 18. It moves the whole result up
                // by that many pixels.
                graphics.drawString(Strings.winds[actorSeat] + " Win", 2, 2 + scrollOffset, 20);
                int x = 20;
                int y = 23 + scrollOffset;
                // A thirteen-orphans hand has no melds to show, so its 14 tiles are drawn as two
                // rows of seven. After tile index 6, x returns to 20 and y moves down 16.
                if (game.isThirteenOrphans) {
                    for (int tile = 0; tile < 14; ++tile) {
                        drawTileStack(graphics, x, y, game.hands[actorSeat][tile], true, 0, 4);
                        x += 12;
                        if (tile == 6) {
                            x = 20;
                            y += 16;
                        }
                    }
                } else {
                    // Melds are 36 pixels wide, two to a row: meld 0 at x 20, meld 1 at 56, then
                    // meld 2 at 20 and meld 3 at 56 on the next row. After meld 3, x becomes 92+3,
                    // so a fifth entry sits 3 pixels further right.
                    int meld = 0;
                    while (meld < game.winningMelds[0].length) {
                        drawMeld(graphics, x, y, game.winningMelds[0][meld], 0, 4);
                        x += 36;
                        if (meld == 1) {
                            x = 20;
                            y += 16;
                        }
                        if (meld == 3) {
                            x += 3;
                        }
                        ++meld;
                    }
                }
                // resultLines alternates label and value, so the row count is half its size. A
                // label longer than 14 characters is split at its first space over two lines, with
                // the value on the second.
                if (resultLines != null) {
                    int rowY = 60 + scrollOffset;
                    int rowCount = resultLines.size() >> 1;
                    for (int row = 0; row < rowCount; ++row) {
                        String label = (String) resultLines.elementAt(row << 1);
                        if (label.length() > 14) {
                            graphics.drawString(label.substring(0, label.indexOf(" ")), 2, rowY, 20);
                            rowY += 18;
                            graphics.drawString(label.substring(label.indexOf(" ")), 2, rowY, 20);
                        } else {
                            graphics.drawString(label, 2, rowY, 20);
                        }
                        graphics.drawString((String) resultLines.elementAt((row << 1) + 1), 125, rowY, 24);
                        rowY += 18;
                    }
                    graphics.drawString("Earn:", 2, rowY, 20);
                    graphics.drawString("" + earnTotal, 125, rowY, 24);
                }
                // The footer is painted last, over any scrolled rows, so Next and the scroll
                // arrows stay readable.
                graphics.setColor(0x00007300);
                graphics.fillRect(0, 110, 128, 18);
                graphics.setColor(0x00ffffff);
                graphics.drawLine(0, 110, 128, 110);
                graphics.drawString("Next", 2, 112, 20);
                graphics.setColor(0x00ff1111);
                if (resultLines != null) {
                    // The up arrow shows only once the list has scrolled. The down arrow shows
                    // while the content's bottom is below the footer. With 3 rows, 3*18+73+18 =
                    // 145, so the down arrow stays until scrollOffset is -36, where the value
                    // drops to 109.
                    if ((resultLines.size() >> 1) * 18 + 73 + 18 > 110 && scrollOffset < 0) {
                        graphics.fillArc(centerX - 15, 114, 6, 10, 0, 180);
                    }
                    if ((resultLines.size() >> 1) * 18 + 73 + 18 + scrollOffset > 110) {
                        graphics.fillArc(centerX + 15, 114, 6, 10, 180, 180);
                    }
                }
                break;
            }
            case ACT_DRAW_GAME:
                if (needsRepaint) {
                    graphics.setColor(0x00007300);
                    // Only the middle strip is cleared, so the board drawn earlier stays visible
                    // above and below the message.
                    graphics.fillRect(0, 44, 128, 56);
                    graphics.setColor(0x00ffffff);
                    graphics.drawString("Draw game", 64, 60, 17);
                }
                break;
            case ACT_END_GAME:
                if (needsRepaint) {
                    graphics.setColor(0x00007300);
                    graphics.fillRect(0, 0, 128, 128);
                    int y = 15;
                    graphics.setColor(0x00ffffff);
                    // These are each seat's final totals after the last round, one line per wind,
                    // 20 pixels apart.
                    for (int seat = 0; seat < PLAYER_COUNT; ++seat) {
                        graphics.drawString(Strings.winds[seat], 2, y, 20);
                        graphics.drawString("" + seatScores[seat], 125, y, 24);
                        y += 20;
                    }
                    y += 5;
                    graphics.drawString("[Press any key]", centerX, y, 17);
                }
                break;
            case ACT_DISCARDS: {
                // Discards are drawn ten to a row, 12 pixels apart. Tile index 9 ends the first
                // row, and index 10 starts the next row 13 pixels lower.
                int col = 4;
                int row = 1;
                graphics.setColor(0x00007300);
                graphics.fillRect(0, 0, 128, 128);
                int d1 = 0;
                while (d1 < game.stackTop) {
                    drawTile(graphics, col, row, game.discardStack[d1], 0, 4);
                    col += 12;
                    if (d1 % 10 == 9) {
                        col = 4;
                        row += 13;
                    }
                    ++d1;
                }
                // In debug mode the tiles still in the wall are drawn from its far end backwards.
                // They start at the bottom right and move left and then up, ten to a row.
                if (debugMode) {
                    col = 112;
                    row = 114;
                    int d2 = game.wallEnd - 1;
                    while (d2 >= game.wallIndex) {
                        drawTile(graphics, col, row, game.wall[d2], 0, 4);
                        col -= 12;
                        if ((game.wallEnd - d2 - 1) % 10 == 9) {
                            col = 112;
                            row -= 13;
                        }
                        --d2;
                    }
                }
                break;
            }
            // Both win dialogs show lastTile in the box at the right. The red box marks Yes when
            // menuIndex is 0 and No when it is 1, 19 pixels further right.
            case SCREEN_CONFIRM_CLAIM_WIN:
            case SCREEN_CONFIRM_SELF_WIN:
                drawImageDirect(graphics, images[9], centerX, centerY, 3, 0);
                drawTile(graphics, centerX - 42 + 13 * 4 + 1, centerY - 25 + 13 + 1, lastTile, 0, 4);
                graphics.setColor(0x00000000);
                graphics.drawRect(centerX - 42 - 1 + 13 * 4 + 1, centerY - 25 - 1 + 13 + 1, 13, 14);
                graphics.setColor(0x00ff0000);
                if (menuIndex == 0) {//YES
                    graphics.drawRect(centerX - 42 + 12, centerY - 25 + 28, 12, 12);
                } else {
                    graphics.drawRect(centerX - 42 + 12 + 19, centerY - 25 + 28, 12, 12);
                }
                break;
            case SCREEN_CONFIRM_PONG:
                drawImageDirect(graphics, images[2], centerX, centerY, 3, 0);
                drawTile(graphics, centerX - 42 + 13 * 4 + 1, centerY - 25 + 13 + 1, lastTile, 0, 4);
                graphics.setColor(0);
                graphics.drawRect(centerX - 42 - 1 + 13 * 4 + 1, centerY - 25 - 1 + 13 + 1, 13, 14);
                graphics.setColor(0x00ff0000);
                if (menuIndex == 0) {//YES
                    graphics.drawRect(centerX - 42 + 12, centerY - 25 + 28, 12, 12);
                } else {
                    graphics.drawRect(centerX - 42 + 12 + 19, centerY - 25 + 28, 12, 12);
                }
                break;
            // The discarded tile is shown at the top. Below it each non-zero chowOptions entry is
            // drawn as the run starting at that value, for example 23, 24, 25 for an entry of 23,
            // one row per option 15 pixels apart.
            case SCREEN_CONFIRM_CHOW: {
                int x = centerX - 6;
                int y = 24;
                drawImageDirect(graphics, images[7], centerX, 54, 3, 0);
                drawTile(graphics, x, y, lastTile, 0, 4);
                graphics.setColor(0x00000000);
                graphics.drawRect(x - 1, y - 1, 13, 14);
                x = centerX - 26;
                y = 38;
                for (int d1 = 0; d1 < 3; ++d1) {
                    if (game.chowOptions[d1] > 0) {
                        drawTile(graphics, x + 8, y + 15 * (d1 + 1) + 2, game.chowOptions[d1], 0, 4);
                        drawTile(graphics, x + 8 + 12, y + 15 * (d1 + 1) + 2, game.chowOptions[d1] + 1, 0, 4);
                        drawTile(graphics, x + 8 + 24, y + 15 * (d1 + 1) + 2, game.chowOptions[d1] + 2, 0, 4);
                    }
                }
                graphics.setColor(0x00ff0000);
                // Box row 0, at y 38, is the row above the options and stands for declining. Row n
                // frames chowOptions[n-1], matching handleConfirmChow's use of menuIndex.
                graphics.drawRect(x, y + 15 * menuIndex, 52, 15);
                break;
            }
            case SCREEN_CONFIRM_KONG:
            case SCREEN_CONFIRM_SELF_KONG:
                drawImageDirect(graphics, images[11], centerX, centerY, 3, 0);
                drawTile(graphics, centerX - 42 + 13 * 4 + 1, centerY - 25 + 25, lastTile, 0, 4);
                graphics.setColor(0x00000000);
                graphics.drawRect(centerX - 42 - 1 + 13 * 4 + 1, centerY - 25 - 1 + 25, 13, 14);
                graphics.setColor(0x00ff0000);
                if (menuIndex == 0) {//YES
                    graphics.drawRect(centerX - 42 + 12, centerY - 25 + 28, 12, 12);
                } else {
                    graphics.drawRect(centerX - 42 + 12 + 19, centerY - 25 + 28, 12, 12);
                }
                break;
            default:
                break;
        }//end switch

        // needsRepaint is cleared after every paint, so a requested full redraw happens for one
        // frame and later frames go back to partial updates.
        needsRepaint = false;
        painting = false;
    }

    /**
     * Each tick holds busy for its whole step, so dialog handlers on the event thread that call
     * takeBusy wait for it to finish. States with no branch here, such as dialogs, the menu, the
     * Record screen, a draw game and the end screen, do nothing until a key arrives.
     */
    private void tick() {
        takeBusy();

        if (state == STATE_INIT) {
            requestRedraw();
        } else if (state == STATE_LOADING) {
            loadImageStep();
        } else if (state == STATE_TITLE) {
            handleTitle();
        } else if (state == STATE_OPTIONS) {
            handleOptions();
        } else if (state == STATE_RULES) {
            handleRules();
        } else if (state == STATE_HELP) {
            handleHelp();
        } else if (state == STATE_ABOUT) {
            handleAbout();
        } else if (state == ACT_START) {
            handleStart();
        } else if (state == ACT_DICE) {
            handleDice();
        } else if (state == ACT_DEAL) {
            handleDeal();
        } else if (state == ACT_PLAY) {
            handleGameInput(false);
        } else if (state == ACT_WIN_CLAIM) {
            handleWin();
        } else if (state == ACT_KONG_CLAIM) {
            handleKong();
        } else if (state == ACT_PONG_CLAIM) {
            handlePong();
        } else if (state == ACT_CHOW_CLAIM) {
            handleChow();
        } else if (state == ACT_DRAW) {
            handleDraw();
        } else if (state == ACT_SCORE) {
            handleScoring();
        } else if (state == ACT_DISCARDS) {
            handleDiscards();
        }
        // busy is released only on a normal return. If the step throws, run's catch clears it
        // instead.
        busy = false;
    }

    private void onChatLine(String s1) {
    }

    private void onRankLine(String s1) {
    }

    private void onScoreLine(String s1) {
    }

    private void onStatusLine(String s1) {
    }

    private void onErrorLine(String s1) {
    }

    private void onHeaderLine(String s1) {
    }
    private void onFooterLine(String s1) {
    }
    private void onNoticeLine(String s1) {
    }
    private void onInfoLine(String s1) {
    }
    private void onDebugLine(String s1) {
    }
    /**
     * tick calls this while in STATE_INIT. The paint it triggers is what moves the canvas on to
     * STATE_LOADING.
     */
    private void requestRedraw() {
        needsRepaint = true;
        repaint();
    }
    /**
     * One image is tried per tick. A counter of 3 gives "/Image03.iil" and 11 gives
     * "/Image11.iil". The listed indexes are skipped and left null; the dialogs load 2, 7, 9 and
     * 11 when needed. After SLOT_COUNT steps the title is shown.
     */
    private void loadImageStep() {
        String path = "/Image";
        if (imageCounter < 10) {
            path = path + '0';
        }
        path = path + "" + imageCounter + ".iil";
        if (imageCounter == 11 || imageCounter == 9 || imageCounter == 2 || imageCounter == 7 || imageCounter == 8 || imageCounter == 0x0a || imageCounter == 5) {
        } else {
            images[imageCounter] = loadImage(path);
        }
        ++imageCounter;
        if (imageCounter >= (SLOT_COUNT)) {
            state = STATE_TITLE;
        }
        repaint();
        serviceRepaints();
    }
    /**
     * The right soft key ends the midlet. Any other key opens the menu and drops the title image
     * to free memory, which is why handleRecord loads it again.
     */
    private void handleTitle() {
        repaint();
        serviceRepaints();
        if (lastKey != 0) {
            if (lastKey == KEY_SOFT_RIGHT) {
                online.destroyApp(true);
            } else {
                state = SCREEN_MENU;
                online.refreshMenu();
                images[1] = null;
                System.gc();
            }
        }
    }
    /**
     * Left and right (or 4 and 6) toggle menuIndex between 0 and 1. Key 5 or the left soft key
     * acts on it: 0 goes back to the title and 1 clears the totals.
     */
    private void handleRecord() {
        if (lastKey != KEY_FIVE && lastKey != KEY_SOFT_LEFT) {
            if (lastKey == KEY_LEFT || lastKey == KEY_RIGHT || lastKey == '4' || lastKey == '6') {
                menuIndex = (menuIndex + 1) & 1;
                needsRepaint = true;
                repaint();
            }
        } else {
            if (menuIndex == 0) {
                // The title image was dropped when the title was left, so it is loaded again.
                images[1] = loadImage("/Image01.iil");
                state = STATE_TITLE;
                subStep = 0;
                menuIndex = 1;
            } else {
                // This resets the totals in memory only. They reach the store the next time
                // serializeState is written, in handleScoring or saveProgress.
                score = START_SCORE;
                wins = 0;
                played = 0;
            }
            needsRepaint = true;
            repaint();
        }
    }
    /**
     * The record is written before the store is closed, and closing has to come before exiting so
     * the write is kept.
     */
    private void saveProgress() {
        saveStore.updateLastRecord(serializeState());
        saveStore.close();
        online.exit();
    }
    private void handleOptions() {
    }
    /**
     * The discard view leaves on any key. The right soft key goes to the menu with this view set
     * as the place to return to. Other keys go back to play with a full redraw.
     */
    private void handleDiscards() {
        if (lastKey != 0) {
            if (lastKey == KEY_SOFT_RIGHT) {
                returnState = ACT_DISCARDS;
                state = SCREEN_MENU;
                online.refreshMenu();
            } else {
                state = ACT_PLAY;
                needsRepaint = true;
                lastKey = 0;
                repaint();
            }
        }
    }
    private void handleRules() {
    }
    private void handleHelp() {
    }
    private void handleAbout() {
    }
    private void handleStart() {
    }
    /**
     * Steps 0 to 9 reroll the three dice every frame as an animation, about 800 ms at FRAME_MS.
     * Step 10 does the online exchange, step 11 resets turn state and builds the wall, step 12
     * only advances, and step 13 starts the deal.
     */
    private void handleDice() {
        if (subStep < 10) {
            // randomInt(6) gives 0 to 5. drawDie uses that value to shift the strip by value*25
            // pixels.
            diceValues[0] = (byte) (randomInt(6));
            diceValues[1] = (byte) (randomInt(6));
            diceValues[2] = (byte) (randomInt(6));
            ++subStep;
            repaint();
        } else if (subStep == 10) {
            ++subStep;
            // Finds the first seat from chongSeat onwards with humanSeat set. Setting i to 4 ends
            // the loop early. Only that seat sends the dice roll. When diceRolled[0] is negative,
            // another seat steps back two to step 9 and rolls again.
            if (onlineGame) {
                int seat = chongSeat;
                if (!humanSeat[seat]) {
                    for (int i = 1; i < 4; i++) {
                        seat = (chongSeat + i) & 3;
                        if (humanSeat[seat]) {
                            i = 4;
                        }
                    }
                }
                if (mySeat == seat) {
                    sendRequest("SDV" + diceValues[0] + "." + diceValues[1] + "." + diceValues[2]);
                } else if (diceRolled[0] < 0) {
                    subStep -= 2;
                }
            }
        } else if (subStep == 11) {
            // Play always opens with seat 0 to move, and there is no kong, discard or winner yet.
            turnSeat = 0;
            kongCount = 0;
            discardLocked = (false);
            actorSeat = -1;
            lastDiscardSeat = -1;
            // The wall must exist before handleDeal starts drawing from it in the next state.
            game.buildWall();
            ++subStep;
        } else if (subStep == 0x0c) {
            ++subStep;
            if (onlineGame) {
            }
        } else if (subStep == 0x0d) {
            // Moves on to dealing the tiles in ACT_DEAL, from its first step.
            state = ACT_DEAL;
            subStep = 0;
            // Clears dirty flags so the first ACT_PLAY paint after the deal, which has
            // needsRepaint set, draws everything once.
            for (int seat = 0; seat < 5; ++seat) {
                seatDirty[seat] = false;
            }
            return;
        }
    }

    /**
     * Steps 0 to 15 deal tiles as DRAW_COUNTS sets out. Steps 16 to 19 sort seats 0 to 3. Later
     * steps only pause until step 26 starts play. Each step repaints before subStep moves on, so
     * paint sees the seat that was just dealt to.
     */
    private void handleDeal() {
        int seat;
        int tileIdx;
        if (subStep < 0x10) {
            seat = (subStep + chongSeat) & 3;
            for (tileIdx = 0; tileIdx < DRAW_COUNTS[subStep]; ++tileIdx) {
                int tile = game.drawTile();
                game.addTile(seat, tile, false);
            }
        } else {
            // Steps 16 to 19 map to seats 0 to 3. From step 20 the seat value is 4 or more, so
            // nothing is sorted.
            seat = subStep - 0x10;
            if (seat < 4) {
                game.sortHandOf((seat));
            }
            // Steps 20 to 25 only repaint as a pause. On step 26 play begins with the cursor on
            // slot 13, and the marker is shown only when turnSeat, set to 0 in handleDice, is the
            // local seat.
            if (subStep > 0x19) {
                state = ACT_PLAY;
                cursorIndex = 13;
                needsRepaint = true;
                showMarker = false;
                if (turnSeat == mySeat) {
                    showMarker = true;
                }
            }
        }
        repaint();
        serviceRepaints();
        ++subStep;
    }

    /**
     * keyInput is true when keyPressed calls this, and then only the local seat reacts to keys.
     * When tick calls it with false, a computer seat whose turn it is picks its own discard.
     * Either way, a chosen discardIndex then follows the same discard path below.
     */
    private void handleGameInput(boolean keyInput) {
        int discardIndex = -1;
        int chowOpt = 0;
        game.kongCount = 0;
        // emptyIdx is the slot findFirstFree returns for the local hand. drawSeatArea starts
        // drawing loose tiles from the same slot, so the cursor is kept at or after it.
        int emptyIdx = game.findFirstFree(game.hands[mySeat]);
        if (keyInput) {
            if (turnSeat == mySeat) {
                int discardOffset;
                // extra is the number of local kongs. Every row boundary below moves by it, the
                // same way paint subtracts kongCount from the slot index.
                byte extra = kongCount;

                switch (lastKey) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIVE:
                        discardIndex = cursorIndex;
                        break;
                    case KEY_RIGHT:
                    case '6':
                        // With no kongs and emptyIdx 3: moving right from 5 gives 6, which is
                        // reset to 3, the start of the loose tiles. Moving right from 13 gives 14,
                        // which is past the end, so the cursor goes to 6 because emptyIdx is below
                        // 6.
                        ++cursorIndex;
                        if (cursorIndex == 6 + extra) {
                            cursorIndex = emptyIdx;
                        }
                        if (cursorIndex > 13 + extra) {
                            if (emptyIdx < 6 + extra) {
                                cursorIndex = 6 + extra;
                            } else {
                                cursorIndex = emptyIdx;
                            }
                        }
                        break;
                    case KEY_LEFT:
                    case '4':
                        // With no kongs, moving left from 6 gives 5, which wraps to 13. With
                        // emptyIdx 3, moving left from 3 gives 2, which is below emptyIdx and
                        // below 5, so the cursor goes to 5.
                        --cursorIndex;
                        if (cursorIndex == 5 + extra) {
                            cursorIndex = 13 + extra;
                        }
                        if (cursorIndex < emptyIdx) {
                            if (cursorIndex < 5 + extra) {
                                cursorIndex = 5 + extra;
                            } else {
                                cursorIndex = 13 + extra;
                            }
                        }
                        break;
                    case KEY_DOWN:
                    case KEY_UP:
                    case '2':
                    case '8':
                        // The top row (below 6+extra) moves down by adding 6+extra. The bottom row
                        // moves up only if loose tiles start in the top row. For example, cursor 8
                        // with emptyIdx 3 gives 2, which is raised to 3. Cursor 13 gives 7, which
                        // is capped at 5.
                        if (cursorIndex < 6 + extra) {
                            cursorIndex += 6 + extra;
                        } else if (emptyIdx < 6 + extra) {
                            cursorIndex -= 6 + extra;
                            if (cursorIndex > 5 + extra) {
                                cursorIndex = 5 + extra;
                            }
                            if (cursorIndex < emptyIdx) {
                                cursorIndex = emptyIdx;
                            }
                        }
                        break;
                    case '1':
                        if (debugMode) {
                            // Debug key 1 steps the tile's rank down, skipping multiples of ten,
                            // and sets suit to rank/10. Rank 11 becomes 9, and rank 1 becomes -1
                            // and wraps to 37.
                            discardOffset = game.hands[mySeat][cursorIndex].rank - 1;
                            if (discardOffset % 10 == 0 && --discardOffset < 0) {
                                discardOffset = 37;
                            }
                            game.hands[mySeat][cursorIndex].rank = (byte) discardOffset;
                            game.hands[mySeat][cursorIndex].suit = (byte) (discardOffset / 10);
                            seatDirty[mySeat] = true;
                        }
                        break;
                    case '3':
                        if (debugMode) {
                            // Debug key 3 steps the rank up the same way: 9 becomes 11 by skipping
                            // 10, and 37 wraps to 1.
                            discardOffset = game.hands[mySeat][cursorIndex].rank + 1;
                            if (discardOffset > 37) {
                                discardOffset = 1;
                            }
                            if (discardOffset % 10 == 0) {
                                ++discardOffset;
                            }
                            game.hands[mySeat][cursorIndex].rank = (byte) discardOffset;
                            game.hands[mySeat][cursorIndex].suit = (byte) (discardOffset / 10);
                            seatDirty[mySeat] = true;
                        }
                        break;
                    case '7':
                        if (debugMode) {
                            // dump slots to console
                            String tileMsg = "";
                            // This prints the ranks of the first 24 slots of the local hand, each
                            // followed by '/'.
                            for (discardOffset = 0; discardOffset < 24; ++discardOffset) {
                                tileMsg = tileMsg + game.hands[mySeat][discardOffset].rank + '/';
                            }
                            java.lang.System.out.println(tileMsg);
                        }
                        break;
                    case '9':
                        if (debugMode) {
                            String wallDump = "";
                            for (discardOffset = 0; discardOffset < 10; ++discardOffset) {
                                // This prints the next ten wall tiles, counting from wallIndex.
                                wallDump = wallDump + game.wall[game.wallIndex + discardOffset] + '/';
                            }
                            java.lang.System.out.println(wallDump);
                        }
                        break;
                    default:
                        break;
                }
            }
            repaint();
            serviceRepaints();
        } else if (!humanSeat[turnSeat]) {
            discardIndex = game.findDiscardIndex(turnSeat, false);
        }
        // The star key opens the discard view whichever call sees it first: the key handler or the
        // next tick.
        if (lastKey == KEY_STAR) {
            state = ACT_DISCARDS;
            lastKey = 0;
            repaint();
            return;
        }

        if (lastKey == KEY_SOFT_RIGHT) {
        }
        // The tile is removed, the hand re-sorted, and both the seat and the pile marked for
        // redraw. Then the next seat is set to be asked first and subStep is set to 1, counting
        // the seats asked so far for the claim phases.
        if (discardIndex >= 0) {
            java.lang.System.out.println("[DROP] Turn " + turnSeat + " / Drop mahjong @" + discardIndex);
            int tileIdx = game.removeHandTile((turnSeat), discardIndex);
            java.lang.System.out.println("[DROP] Drop mahjong ID" + tileIdx);
            game.sortHandOf((turnSeat));
            seatDirty[turnSeat] = true;
            seatDirty[PLAYER_COUNT] = true;
            showMarker = (false);

            lastDiscardSeat = turnSeat;
            // The local player's discard is painted at once, so the board is up to date before any
            // claim dialog appears.
            if (turnSeat == mySeat) {
                repaint();
                serviceRepaints();
            }

            lastTile = (byte) tileIdx;
            // The turn passes to the next seat in order: after seat 3 comes 0.
            turnSeat = (byte) (((turnSeat + 1) & 3));
            subStep = 1;
            if (lastKey == KEY_SOFT_RIGHT) {
            }
            // A discard runs four phases in order: win (ACT_WIN_CLAIM), kong (ACT_KONG_CLAIM), pong
            // (ACT_PONG_CLAIM), then chow (ACT_CHOW_CLAIM). Each phase passes to the next seat until
            // subStep reaches PLAYER_COUNT.
            state = ACT_WIN_CLAIM;
            lastKey = 0;
            java.lang.System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        }
    }

    /**
     * A seat is asked isWinning only if hasAtLeast finds two copies of the tile or canChow accepts
     * it. Any other seat is passed over without the full check.
     */
    private void handleWin() {
        boolean winFlag = (false);
        boolean skipTurn = true;
        if (game.hasAtLeast((turnSeat), lastTile, 2)) {
            winFlag = game.isWinning((turnSeat), lastTile);
        } else if (game.canChow((turnSeat), lastTile)) {
            winFlag = game.isWinning((turnSeat), lastTile);
        }
        if (winFlag) {
            skipTurn = false;
            // The human seat gets a dialog, and every other seat claims at once.
            if (humanSeat[turnSeat]) {
                if (turnSeat == mySeat) {
                    state = ACT_PLAY;
                    repaint();
                    serviceRepaints();

                    images[9] = loadImage("/Image09.iil");
                    state = SCREEN_CONFIRM_CLAIM_WIN;
                    menuIndex = 0;
                    repaint();
                } else {
                    // A human seat that is not the local one is passed over here, the same as a
                    // seat that cannot win.
                    skipTurn = true;
                }
            } else {
                // A computer winner takes the discard off the pile into its hand and goes straight
                // to scoring as actorSeat.
                int tile = game.popStackTile();
                game.addTile((turnSeat), tile, false);
                actorSeat = turnSeat;
                subStep = 0;
                state = ACT_SCORE;
            }
        }
        if (skipTurn) {
            turnSeat = (byte) (((turnSeat + 1) & 3));
            ++subStep;
            // Trace with seat 0 discarding. Seats 1, 2 and 3 are asked while subStep counts 1, 2,
            // 3. After seat 3 the turn is back at 0 and subStep is 4. The extra advance then
            // starts the kong phase at seat 1 with subStep 1.
            if (subStep >= PLAYER_COUNT) {
                // nobody can win on this tile: check kongs next
                state = ACT_KONG_CLAIM;
                turnSeat = (byte) (((turnSeat + 1) & 3));
                subStep = 1;
            }
        }
    }

    private void handleKong() {
        boolean shouldSkip = true;
        if (game.canKong(turnSeat, lastTile)) {
            shouldSkip = false;
            if (humanSeat[turnSeat]) {
                if (turnSeat == mySeat) {
                    state = ACT_PLAY;
                    repaint();
                    serviceRepaints();
                    images[11] = loadImage("/Image11.iil");
                    state = SCREEN_CONFIRM_KONG;
                    menuIndex = 0;
                    repaint();
                } else {
                    shouldSkip = true;
                }
            } else {
                // A computer kong takes the discard and turns it into a kong. turnSeat is then
                // stepped back one so that handleDraw's advance gives the same seat its
                // replacement draw. Seat 0 becomes -1, which & 3 turns back into 0.
                int tile = game.popStackTile();
                java.lang.System.out.println("[GON] Adding mahjong " + tile);
                game.addTile((turnSeat), tile, true);
                game.applyGon((turnSeat), tile);
                game.sortHandOf((turnSeat));
                seatDirty[turnSeat] = true;
                turnSeat--;
                state = ACT_DRAW;
                repaint();
                serviceRepaints();
            }
        }
        if (shouldSkip) {
            turnSeat = (byte) (((turnSeat + 1) & 3));
            ++subStep;
            // The same four-step count as the win phase hands over to pong, starting again at the
            // seat after the discarder.
            if (subStep >= PLAYER_COUNT) {
                // nobody can kong: check pongs next
                state = ACT_PONG_CLAIM;
                turnSeat = (byte) (((turnSeat + 1) & 3));
                subStep = 1;
            }
        }
    }

    private void handlePong() {
        boolean shouldSkip = true;
        if (game.canPong(turnSeat, lastTile)) {
            shouldSkip = false;
            if (humanSeat[turnSeat]) {
                if (turnSeat == mySeat) {
                    state = ACT_PLAY;
                    repaint();
                    serviceRepaints();

                    images[2] = loadImage("/Image02.iil");
                    state = SCREEN_CONFIRM_PONG;
                    menuIndex = 0;
                    repaint();
                } else {
                    shouldSkip = true;
                }
            } else {
                // A computer pong takes the discard, forms the meld at the slot addTile returns,
                // and goes straight to ACT_PLAY, where that seat must discard next. The local
                // cursor is moved to its last slot.
                int tile = game.popStackTile();
                java.lang.System.out.println("[PONG] Adding mahjong " + tile);
                int accentIndex = game.addTile((turnSeat), tile, true);
                game.applyPong((turnSeat), tile, accentIndex);
                game.sortHandOf((turnSeat));

                state = ACT_PLAY;
                seatDirty[turnSeat] = true;
                cursorIndex = game.handSizes[mySeat] - 1;
                if (turnSeat == mySeat) {
                    showMarker = (true);
                }
                repaint();
                serviceRepaints();

            }
        }
        if (shouldSkip) {
            turnSeat = (byte) (((turnSeat + 1) & 3));
            ++subStep;
            // subStep is not reset here. handleChow does not use it; it only tests the seat
            // turnSeat lands on, which is the one after the discarder.
            if (subStep >= PLAYER_COUNT) {
                // nobody can pong: offer the chow next
                state = ACT_CHOW_CLAIM;
                turnSeat = (byte) (((turnSeat + 1) & 3));
            }
        }
    }

    /** Offers the discarded tile to the next seat for a chow. */
    private void handleChow() {
        // Only the seat right after the discarder is offered a chow. A human seat other than the
        // local one, or a seat that cannot chow, falls through to drawing.
        if (game.canChow(turnSeat, lastTile)) {
            if (humanSeat[turnSeat]) {
                if (turnSeat == mySeat)//my seat
                {
                    state = ACT_PLAY;
                    repaint();
                    serviceRepaints();

                    images[7] = loadImage("/Image07.iil");
                    state = SCREEN_CONFIRM_CHOW;
                    menuIndex = 0;
                    repaint();
                    return;
                }

            } else {
                int discarded = (game.getClaimTile((turnSeat), lastTile, 2));
                // values 50..99 mark a usable chow option
                if (discarded >= 50 && discarded < 100) {
                    // After 50 is taken off, the value is passed to applyChow to pick the run.
                    discarded -= 50;
                    int tile = game.popStackTile();
                    game.addTile((turnSeat), tile, false);
                    game.applyChow((turnSeat), discarded);
                    game.sortHandOf((turnSeat));
                    state = ACT_PLAY;
                    seatDirty[turnSeat] = true;
                    cursorIndex = game.handSizes[mySeat] - 1;
                    if (turnSeat == mySeat) {
                        showMarker = (true);
                    }
                    repaint();
                    serviceRepaints();
                    return;
                }
            }
        }
        // No chow was made, so the turn is stepped back to the discarder. handleDraw's advance
        // then gives the next seat its normal draw.
        state = ACT_DRAW;
        turnSeat = (byte) (((turnSeat - 1) & 3));
    }

    /**
     * This advances to the next seat and draws one tile. Wins and kongs are checked against that
     * tile before it is added, using the hand as it was before the draw.
     */
    private void handleDraw() {
        boolean didWin = false;
        lastDiscardSeat = -1;
        turnSeat = (byte) (((turnSeat + 1) & 3));

        int tile = game.drawTile();
        java.lang.System.out.println("New mahjong=" + tile);

        // A negative tile means the wall is empty. The hand counts as played with no winner, and
        // the draw-game banner waits for a key.
        if (tile < 0) {
            subStep = 0;
            state = ACT_DRAW_GAME;

            needsRepaint = true;
            ++played;
            repaint();
            serviceRepaints();
            return;
        }

        didWin = game.isWinning(turnSeat, tile);
        int kongType = game.getKongOption(turnSeat, tile);
        game.addTile(turnSeat, tile, false);
        seatDirty[turnSeat] = true;
        cursorIndex = game.handSizes[mySeat] - 1;

        if (didWin) {
            // A computer seat wins at once. The local seat gets the self-win dialog, with kongType
            // saved so that declining can still offer the kong. Another human seat carries on to
            // the kong check.
            if (!humanSeat[turnSeat]) {
                subStep = 0;
                actorSeat = turnSeat;
                state = ACT_SCORE;
                resultLines = null;
                repaint();
                serviceRepaints();
                return;
            } else if (turnSeat == mySeat) {
                lastTile = (byte) tile;
                lastKongType = (byte) kongType;
                images[9] = loadImage("/Image09.iil");
                state = SCREEN_CONFIRM_SELF_WIN;
                menuIndex = 0;
                repaint();
                serviceRepaints();
                return;
            }
        }

        java.lang.System.out.println("bCanEat = " + didWin + "   iGonType = " + kongType);
        if (kongType != 0) {
            if (humanSeat[turnSeat]) {
                if (turnSeat == mySeat) {
                    lastTile = (byte) tile;
                    lastKongType = (byte) kongType;
                    images[11] = loadImage("/Image11.iil");
                    state = SCREEN_CONFIRM_SELF_KONG;
                    menuIndex = 0;
                }
            } else {
                // A computer kong is made on the spot. The state stays ACT_DRAW, and turnSeat is
                // stepped back, so the next tick draws a replacement for the same seat.
                game.applyKongAction((turnSeat), tile, kongType);
                game.sortHandOf((turnSeat));
                turnSeat--;
            }
        } else {
            // With no kong the drawing seat must now discard. The marker shows only for the local
            // seat.
            state = ACT_PLAY;

            if (turnSeat == mySeat) {
                showMarker = (true);
            }
        }

        // game.kongCount is cleared at the start of each handleGameInput call. A non-zero value
        // here forces a full redraw instead of the per-seat one.
        if (game.kongCount > (0)) {
            needsRepaint = true;
        }
        repaint();
        serviceRepaints();
    }

    /** Shows the winning hand and settles the scores. */
    private void handleScoring() {
        // Step 1 shows the winning hand and updates the counts, and step 2 settles the scores.
        // Steps 3 to 10 only advance, a pause of about 640 ms before keys are read. From then on
        // each key either scrolls the result or moves on.
        if (subStep < 10) {
            ++subStep;
            if (subStep == 1) {
                pendingWu = false;
                Tile[] hand = game.hands[actorSeat];
                byte t = hand[game.handSizes[actorSeat] - 1].rank;
                // The single-wait check runs only when the last tile in the winner's hand has rank
                // 25. Its result goes to calculateFan as pendingWu.
                if (t == 25) {
                    pendingWu = checkSingleWait(t);
                    java.lang.System.out.println("[Wu] single wu = " + pendingWu);
                }

                game.sortHandOf(actorSeat);
                game.revealAllTiles(actorSeat);
                if (game.winningMelds != null) {
                    game.sortMelds(game.winningMelds[0]);
                }
                repaint();

                // wins counts only the local seat's wins, while played counts every finished hand.
                if (actorSeat == mySeat) {
                    ++wins;
                }
                ++played;
                if (vibrationOn && feedback != null) {
                    feedback.vibrate();
                }

            } else if (subStep == 2) {
                // A lastDiscardSeat of -1 tells calculateFan the tile was self-drawn.
                if (lastDiscardSeat == -1) {
                    resultLines = game.calculateFan((chongSeat), true, actorSeat, pendingWu);
                } else {
                    resultLines = game.calculateFan((chongSeat), false, actorSeat, pendingWu);
                }
                earnTotal = 0;
                // The payment doubles with each fan, starting at 10. With totalFan 3, each of the
                // three other seats pays 80, so earnTotal is 240.
                int fan = (1 << game.totalFan) * 10;
                for (int seat = 0; seat < PLAYER_COUNT; ++seat) {
                    if (actorSeat != seat) {
                        seatScores[seat] -= fan;
                        seatScores[actorSeat] += fan;
                        earnTotal += fan;
                    }
                }
                // A lastDiscardSeat of -1 means the winning tile was self-drawn, so nobody pays extra.
                if (lastDiscardSeat != actorSeat && lastDiscardSeat != -1) {
                    // On a won discard below 8 fan, the discarder pays the same amount a second
                    // time. In the example above that makes 320 in all.
                    if (game.totalFan < 8) {
                        seatScores[lastDiscardSeat] -= fan;
                        seatScores[actorSeat] += fan;
                        earnTotal += fan;
                    }
                }

                score = seatScores[mySeat];
                repaint();
                // The local seat's new total is saved after every settled hand, so a quit between
                // hands keeps it.
                saveStore.updateLastRecord(serializeState());
                return;
            }
        } else if (lastKey != 0) {
            // extraLines adds one line for each long entry that paint splits in two, plus one line
            // for the Earn row, so the scroll limits match what is drawn.
            int extraLines = 0;
            for (int l = 0; l < resultLines.size(); ++l) {
                if (((String) resultLines.elementAt(l)).length() > 14) {
                    ++extraLines;
                }
            }
            ++extraLines;

            if (lastKey != '2' && lastKey != KEY_UP) {
                if (lastKey != '8' && lastKey != KEY_DOWN) {
                    // Any key other than a scroll key ends the hand. The fourth finished round
                    // goes to the end screen. Earlier rounds call initRound and roll the dice for
                    // a new hand.
                    subStep = 0;
                    state = ACT_DICE;
                    needsRepaint = true;
                    ++roundCount;
                    if (roundCount >= 4) {
                        subStep = 0;
                        state = ACT_END_GAME;
                        needsRepaint = true;
                        lastKey = 0;
                    } else {
                        initRound();
                    }
                } else if (((resultLines.size() >> 1) + extraLines) * 18 + 60 + scrollOffset > 110) {
                    scrollOffset -= 18;
                }
            } else if (((resultLines.size() >> 1) + extraLines) * 18 + 60 > 110 && scrollOffset < 0) {
                scrollOffset += 18;
            }
            lastKey = 0;
            repaint();
            return;
        }
    }
    /**
     * A draw game goes back to the dice without calling initRound, so seats, scores and the local
     * seat stay the same for the replayed hand.
     */
    private void handleDrawGame() {
        if (lastKey != 0) {
            subStep = 0;
            state = ACT_DICE;
            needsRepaint = true;
            repaint();
        }
    }
    /**
     * The end screen goes to the menu with no state to resume, and clears subStep for whatever
     * starts next.
     */
    private void handleEndGame() {
        if (lastKey != 0) {
            state = SCREEN_MENU;
            returnState = -1;
            subStep = 0;
            online.refreshMenu();
        }
    }
    /**
     * Left/right or 4/6 toggles the choice. The left soft key always accepts, the right soft key
     * always declines, and key 5 follows the highlighted choice, with 0 meaning Yes.
     * handleConfirmKong, handleConfirmSelfKong and handleConfirmPong use the same key rules.
     */
    private void handleConfirmWin() {
        if (lastKey != KEY_LEFT && lastKey != KEY_RIGHT && lastKey != '4' && lastKey != '6') {
            if (lastKey == KEY_FIVE || lastKey == KEY_SOFT_LEFT || lastKey == KEY_SOFT_RIGHT) {
                if (menuIndex != 0 && lastKey != KEY_SOFT_LEFT || lastKey == KEY_SOFT_RIGHT) {
                    if (menuIndex == 1 || lastKey == KEY_SOFT_RIGHT) {
                        if (state == SCREEN_CONFIRM_SELF_WIN) {
                            // Declining a self-drawn win can still offer a kong on that tile when
                            // lastKongType is non-zero. Otherwise play returns to discarding.
                            if (lastKongType != 0) {
                                if (turnSeat == mySeat) {
                                    images[11] = loadImage("/Image11.iil");
                                    state = SCREEN_CONFIRM_SELF_KONG;
                                    menuIndex = 0;
                                }
                            } else {
                                state = ACT_PLAY;
                                seatDirty[turnSeat] = true;
                                cursorIndex = game.handSizes[mySeat] - 1;
                                if (turnSeat == mySeat) {
                                    showMarker = (true);
                                }
                            }
                        } else {
                            turnSeat = (byte) (((turnSeat + 1) & 3));
                            ++subStep;
                            if (subStep >= PLAYER_COUNT) {
                                // This runs on the event thread, so takeBusy first waits for any
                                // tick to finish. The state is set to ACT_PLAY just long enough
                                // for paint to redraw the board without the dialog, then set to
                                // the next claim phase before busy is released. A tick therefore
                                // never sees the temporary ACT_PLAY.
                                takeBusy();
                                state = ACT_PLAY;
                                needsRepaint = true;
                                repaint();
                                serviceRepaints();
                                state = ACT_KONG_CLAIM;
                                busy = false;
                                turnSeat = (byte) (((turnSeat + 1) & 3));
                                subStep = 1;
                            } else {
                                takeBusy();
                                state = ACT_PLAY;
                                needsRepaint = true;
                                repaint();
                                serviceRepaints();
                                state = ACT_WIN_CLAIM;
                                busy = false;
                            }
                        }
                    }
                } else {
                    // On accepting a win from a discard, the tile is taken off the pile into the
                    // hand. A self-drawn tile was already added in handleDraw. resultLines is
                    // cleared so the scoring screen shows no old lines until step 2 fills them.
                    subStep = 0;
                    actorSeat = turnSeat;
                    if (state == SCREEN_CONFIRM_CLAIM_WIN) {
                        int tile = game.popStackTile();
                        game.addTile((turnSeat), tile, false);
                    }
                    state = ACT_SCORE;
                    resultLines = null;
                }
                // The dialog image is dropped after either choice. It is loaded again the next
                // time the dialog opens.
                images[9] = null;
                needsRepaint = true;
                repaint();
                serviceRepaints();
            }
        } else {
            menuIndex = (menuIndex + 1) & 1;
            repaint();
            serviceRepaints();
        }
        // lastKey is cleared so the tick handlers that run next do not act on the dialog's key.
        lastKey = (0);
    }
    private void handleConfirmKong() {
        if (lastKey != KEY_LEFT && lastKey != KEY_RIGHT && lastKey != '4' && lastKey != '6') {
            if (lastKey == KEY_FIVE || lastKey == KEY_SOFT_LEFT || lastKey == KEY_SOFT_RIGHT) {
                if (menuIndex != 0 && lastKey != KEY_SOFT_LEFT || lastKey == KEY_SOFT_RIGHT) {
                    if (menuIndex == 1 || lastKey == KEY_SOFT_RIGHT) {
                        // Declining advances to the next seat in the kong phase. If that was the
                        // last seat, play moves on to pong. The same busy and temporary-state
                        // sequence hides the dialog without letting a tick see ACT_PLAY.
                        seatDirty[PLAYER_COUNT] = true;
                        takeBusy();
                        state = ACT_PLAY;
                        needsRepaint = true;
                        repaint();
                        serviceRepaints();
                        state = ACT_KONG_CLAIM;
                        busy = false;
                        turnSeat = (byte) (((turnSeat + 1) & 3));
                        ++subStep;
                        if (subStep >= PLAYER_COUNT) {
                            takeBusy();
                            state = ACT_PLAY;
                            needsRepaint = true;
                            repaint();
                            serviceRepaints();
                            state = ACT_PONG_CLAIM;
                            busy = false;
                            turnSeat = (byte) (((turnSeat + 1) & 3));
                            subStep = 1;
                        }
                    }
                } else {
                    // Accepting turns the discard into a kong. kongCount moves the cursor slots,
                    // and stepping turnSeat back lets ACT_DRAW give the same seat its replacement
                    // draw.
                    int tile = game.popStackTile();
                    game.addTile((turnSeat), tile, true);
                    game.applyGon((turnSeat), tile);
                    game.sortHandOf((turnSeat));
                    java.lang.System.out.println(".......................");
                    kongCount++;
                    turnSeat--;
                    needsRepaint = true;
                    state = ACT_DRAW;
                }
                images[11] = null;
                needsRepaint = true;
                repaint();
                serviceRepaints();
            }
        } else {
            menuIndex = (menuIndex + 1) & 1;
            repaint();
            serviceRepaints();
        }
        lastKey = (0);
    }
    private void handleConfirmSelfKong() {
        if (lastKey != KEY_LEFT && lastKey != KEY_RIGHT && lastKey != '4' && lastKey != '6') {
            if (lastKey == KEY_FIVE || lastKey == KEY_SOFT_LEFT || lastKey == KEY_SOFT_RIGHT) {
                if (menuIndex != 0 && lastKey != KEY_SOFT_LEFT || lastKey == KEY_SOFT_RIGHT) {
                    if (menuIndex == 1 || lastKey == KEY_SOFT_RIGHT) {
                        // Declining a kong on a self-drawn tile leaves the tile in the hand and
                        // returns to the discard step.
                        seatDirty[turnSeat] = true;
                        cursorIndex = game.handSizes[mySeat] - 1;
                        state = ACT_PLAY;
                        if (turnSeat == mySeat) {
                            showMarker = (true);
                        }
                    }
                } else {
                    // The kong type saved by handleDraw decides how the kong is formed. Then the
                    // seat draws a replacement through ACT_DRAW, as in handleConfirmKong.
                    game.applyKongAction((turnSeat), lastTile, lastKongType);
                    game.sortHandOf((turnSeat));
                    ++kongCount;
                    turnSeat--;
                    state = ACT_DRAW;
                }
                images[11] = null;
                needsRepaint = true;
                repaint();
                serviceRepaints();
            }
        } else {
            menuIndex = (menuIndex + 1) & 1;
            repaint();
            serviceRepaints();
        }
        lastKey = (0);
    }
    private void handleConfirmPong() {
        if (lastKey != KEY_LEFT && lastKey != KEY_RIGHT && lastKey != '4' && lastKey != '6') {
            if (lastKey == KEY_FIVE || lastKey == KEY_SOFT_LEFT || lastKey == KEY_SOFT_RIGHT) {
                if (menuIndex != 0 && lastKey != KEY_SOFT_LEFT || lastKey == KEY_SOFT_RIGHT) {
                    if (menuIndex == 1 || lastKey == KEY_SOFT_RIGHT) {
                        seatDirty[PLAYER_COUNT] = true;
                        takeBusy();
                        state = ACT_PLAY;
                        needsRepaint = true;
                        repaint();
                        serviceRepaints();
                        state = ACT_PONG_CLAIM;
                        busy = false;
                        turnSeat = (byte) (((turnSeat + 1) & 3));
                        ++subStep;
                        if (subStep >= PLAYER_COUNT) {
                            takeBusy();
                            state = ACT_PLAY;
                            needsRepaint = true;
                            repaint();
                            serviceRepaints();
                            state = ACT_CHOW_CLAIM;
                            busy = false;
                            turnSeat = (byte) (((turnSeat + 1) & 3));
                            subStep = 1;
                        }
                    }
                } else {
                    // addTile's return value is the slot applyPong uses, so the tile has to be
                    // added before the meld is formed.
                    int tile = game.popStackTile();
                    game.applyPong((turnSeat), tile, game.addTile((turnSeat), tile, true));
                    game.sortHandOf((turnSeat));
                    state = ACT_PLAY;
                    seatDirty[turnSeat] = true;
                    cursorIndex = game.handSizes[mySeat] - 1;
                    if (turnSeat == mySeat) {
                        showMarker = (true);
                    }
                }
                images[2] = null;
                needsRepaint = true;
                repaint();
                serviceRepaints();
            }
        } else {
            menuIndex = (menuIndex + 1) & 1;
            repaint();
            serviceRepaints();
        }
        lastKey = (0);
    }
    /**
     * menuIndex 0 is the decline row, and 1 to 3 select chowOptions[menuIndex-1]. Up and left move
     * to the previous row, and down and right to the next row, skipping empty options.
     */
    private void handleConfirmChow() {
        if (lastKey != KEY_LEFT && lastKey != KEY_RIGHT && lastKey != '4' && lastKey != '6'
                && lastKey != KEY_UP && lastKey != KEY_DOWN && lastKey != '2' && lastKey != '8') {
            if (lastKey == KEY_FIVE || lastKey == KEY_SOFT_LEFT || lastKey == KEY_SOFT_RIGHT) {
                if (menuIndex > 0 && lastKey != KEY_SOFT_RIGHT) {
                    int tile = game.popStackTile();
                    game.addTile((turnSeat), tile, false);
                    // This dialog only opens for the local seat, so turnSeat and mySeat are the
                    // same seat here.
                    game.applyChow((mySeat), game.chowOptions[menuIndex - 1]);
                    game.sortHandOf((mySeat));
                    images[7] = null;
                    showMarker = (true);
                    cursorIndex = game.handSizes[mySeat] - 1;
                    needsRepaint = true;
                    lastKey = (0);
                    state = ACT_PLAY;
                    repaint();
                } else if (menuIndex == 0 || lastKey == KEY_SOFT_RIGHT) {
                    takeBusy();
                    state = ACT_PLAY;
                    needsRepaint = true;
                    repaint();
                    serviceRepaints();
                    turnSeat--;
                    state = ACT_DRAW;
                    busy = false;
                }
                lastKey = (0);
            }
        } else {
            if (lastKey == (KEY_LEFT) || lastKey == ('4') || lastKey == (KEY_UP) || lastKey == ('2')) {
                // Moving up from row 0 wraps to the last option. ms counts down from 3 to the last
                // non-zero entry, so if only entries 0 and 1 are set the cursor goes to row 2.
                --menuIndex;
                if (menuIndex < 0) {
                    int ms;
                    for (ms = 3; ms >= 0; --ms) {
                        if (game.chowOptions[ms] != 0) {
                            break;
                        }
                    }
                    menuIndex = (ms + 1);
                }
            }
            if (lastKey == (KEY_RIGHT) || lastKey == ('6') || lastKey == (KEY_DOWN) || lastKey == ('8')) {
                // Moving down onto an empty option wraps back to the decline row. With entries 0
                // and 1 set, moving down from row 2 reaches row 3, where the entry is 0, so the
                // cursor goes to 0.
                ++menuIndex;
                if (menuIndex > 0 && game.chowOptions[menuIndex - 1] == 0) {
                    menuIndex = (0);
                }
            }
            repaint();
            serviceRepaints();
        }
    }

    /**
     * "ab/cd" gives "cd". With no slash, indexOf returns -1 and the whole string comes back.
     */
    private static String afterSlash(String s) {
        int i = s.length();
        return s.substring(s.indexOf("/") + 1, i);
    }
    /**
     * "ab/cd" gives "ab". The string must contain a slash, or substring is called with an end of
     * -1 and throws.
     */
    private static String beforeSlash(String s) {
        return s.substring(0, s.indexOf("/"));
    }
    /**
     * The message is logged to logText with a trailing '/' and sent as the SET parameter after a
     * '~'. The group, seat and SEAT_ORDER entry go in the earlier parameters, and the finished URL
     * is handed to httpClient.enqueue.
     */
    private void sendRequest(String message) {
        java.lang.System.out.println("[SEND] " + message);
        logText = logText + message + '/';
        String url = SERVER_URL + "GRP=" + roundHand + "&FRM=" + mySeat
                + "&PLF=" + SEAT_ORDER[mySeat] + "&SET=~" + message;
        httpClient.enqueue(url);
        java.lang.System.out.println("[SEND] " + url);
    }

    /**
     * New rank details take effect in memory at once and reach the store at the next save. The
     * canvas then shows the menu.
     */
    public void setRankInfo(String user, String url) {
        rankUserId = user;
        rankUrl = url;
        online.refreshMenu();
        state = SCREEN_MENU;
    }
    public void setState(int s) {
        state = s;
    }
    public void setRound(int r) {
        roundCount = r;
    }

    /**
     * Each round places the human at a random seat, marks only that seat in humanSeat, and carries
     * the saved score into it. Every other seat restarts at START_SCORE.
     */
    public static void initRound() {
        dealt = 0;
        // chongSeat is reset to 0 every round, so seat 0 is always dealt 14 tiles and moves first.
        chongSeat = 0;
        mySeat = (byte) randomInt(4);
        earnTotal = 0;
        turnTimer = 20;
        onlineGame = false;
        subStep = 0;
        kongCount = 0;
        scrollOffset = 0;
        for (int seat = 0; seat < PLAYER_COUNT; ++seat) {
            humanSeat[seat] = false;
            seatNames[seat] = Strings.winds[seat];
            seatScores[seat] = START_SCORE;
        }
        humanSeat[mySeat] = true;
        seatScores[mySeat] = score;
    }

    /**
     * The top 16 bits of nextInt give a value from 0 to 65535. Scaling by max and shifting right
     * by 16 maps it into 0 to max-1. For max 6, the value 65535 gives 393210>>16 = 5. max*65535
     * has to fit in an int.
     */
    public static int randomInt(int max) {
        return max * (random.nextInt() >>> 16) >> 16;
    }
    /**
     * The result is 4n+2 followed by the last digit of its digit sum. For n = 5: (5<<1)+1 = 11,
     * 11<<1 = 22, 2+2 = 4, giving "224".
     */
    private String makeCode(int n) {
        String s = "" + (((n << 1) + 1) << 1);
        int a = 0;
        for (int i = 0; i < s.length(); ++i) {
            a += s.charAt(i) - '0';
        }
        return s + "" + (a % 10);
    }
    /**
     * The result looks like "false@false@5000@0@0@User_42@" plus the rank URL and a closing '@'.
     * It is then padded with '*' to 256 characters. A longer string is left as it is.
     */
    public String serializeState() {
        // Fields are joined with '@' in a fixed order: soundOn, vibrationOn, score, wins, played,
        // user id, rank URL. restoreState reads them back by position, so this order and
        // restoreState's indexes must change together.
        String s = soundOn + "@" + vibrationOn + "@" + score + "@"
                + wins + "@" + played + "@"
                + rankUserId + "@" + rankUrl + "@" + "";
        int l = s.length();
        for (int i = l; i < 256; ++i) {
            s += "*";
        }
        return s;
    }
    private void restoreState(String s) {
        int loff = 0;
        int moff = s.length();
        String tmp = "";
        String[] st = new String[8];
        // A field is stored only when an '@' ends it, so the '*' padding after the last '@' is
        // collected and then thrown away.
        for (int i = 0; i < moff; ++i) {
            if (s.charAt(i) != '@') {
                tmp += s.charAt(i);
            } else {
                st[loff] = tmp;
                tmp = "";
                ++loff;
            }
        }
        // Fields are assigned in order. If parsing fails, for example on a non-number in the score
        // field, the fields already assigned keep their new values and the rest keep their current
        // ones.
        try {
            if (st[0].equals("true")) {
                soundOn = true;
            } else {
                soundOn = false;
            }
            if (st[1].equals("true")) {
                vibrationOn = true;
            } else {
                vibrationOn = false;
            }
            score = Integer.valueOf(st[2]).intValue();
            wins = Integer.valueOf(st[3]).intValue();
            played = Integer.valueOf(st[4]).intValue();
            rankUserId = st[5];
            rankUrl = st[6];
        } catch (Exception ex) {
        }
    }

    /**
     * On a missing or bad resource this logs the path and returns null, which callers store as
     * they would a loaded image.
     */
    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            System.out.println("[CANVAS] Error loading image: " + path);
            System.out.println(e);
        }
        return image;
    }

    /**
     * Nokia's DirectGraphics draws with a manipulation, which drawSeatArea uses to rotate tiles by
     * 90, 180 or 270 degrees for the side seats.
     */
    private static void drawImageDirect(Graphics graphics, Image image, int x, int y, int anchor, int manipulation) {
        DirectUtils.getDirectGraphics(graphics).drawImage(image, x, y, anchor, manipulation);
    }

    /** Draws one die face from the dice strip. */
    private static void drawDie(Graphics graphics, int x, int y, int value) {
        // The clip shows one 25-pixel face of the dice strip. A value of 3 places the strip 75
        // pixels to the left so the fourth face shows.
        graphics.setClip(x, y, 25, 25);
        drawImageDirect(graphics, images[4], x - value * 25, y, 20, 0);
        graphics.setClip(0, 0, 128, 128);
    }

    /**
     * A null slot draws nothing. A revealed tile uses the image id 40 higher. A flagged tile is
     * drawn 3 pixels lower. A hidden tile that is not face up uses id 39, the image every
     * face-down tile shares.
     */
    private static final void drawTileStack(Graphics graphics, int x, int y, Tile tile, boolean faceUp, int rotation, int orientation) {
        if (tile == null) {
            return;
        }
        int drawY = y;
        int id = tile.rank;
        if (tile.revealed) {
            id += 40;
        }
        if (tile.flagged) {
            drawY += 3;
        }
        if (!faceUp && !tile.revealed) {
            id = 39;
        }
        drawTile(graphics, x, drawY, id, rotation, orientation);
    }

    /**
     * Ids outside 1 to 79 draw nothing, so 0 leaves the slot empty. The tile sheet in images[3] is
     * moved so the chosen cell lands under a one-tile clip at x, y.
     */
    private static final void drawTile(Graphics graphics, int x, int y, int id, int rotation, int orientation) {
        if (id >= 1 && id <= 79) {
            int srcX;
            int srcY;
            switch (orientation) {
                // Orientations 1 to 3 swap or mirror the row and column arithmetic to match the
                // sheet as it looks after the rotation. Orientations 1 and 3 use 13x12 cells.
                case 1:
                    srcX = x - (id - 1) / 10 * 13;
                    srcY = y - (8 - (id - 1) % 10) * 12;
                    graphics.setClip(x, y, 13, 12);
                    break;
                case 2:
                    srcX = x - (8 - (id - 1) % 10) * 12;
                    srcY = y - (7 - (id - 1) / 10) * 13;
                    graphics.setClip(x, y, 12, 13);
                    break;
                case 3:
                    srcX = x - (7 - (id - 1) / 10) * 13;
                    srcY = y - (id - 1) % 10 * 12;
                    graphics.setClip(x, y, 13, 12);
                    break;
                default:
                    // The cell is at column (id-1)%10 and row (id-1)/10, each 12x13 pixels. Id 23
                    // is column 2, row 2, so the sheet is drawn 24 pixels left and 26 pixels up.
                    srcX = x - (id - 1) % 10 * 12;
                    srcY = y - (id - 1) / 10 * 13;
                    graphics.setClip(x, y, 12, 13);
                    break;
            }
            drawImageDirect(graphics, images[3], srcX, srcY, 20, rotation);
            graphics.setClip(0, 0, 128, 128);
            return;
        }
    }

    /**
     * A kong draws four tiles overlapping 9 pixels apart, a pair draws two, and any other meld
     * draws three 12 pixels apart. Orientations 0 and 4 run rightward, 1 upward, 2 leftward and 3
     * downward.
     */
    private static final void drawMeld(Graphics graphics, int x, int y, Hand meld, int rotation, int orientation) {
        if (meld.type == MahjongGame.MELD_GON) {
            for (int j = 0; j < 4; j++) {
                drawTileStack(graphics, x, y, meld.tiles[j], true, rotation, orientation);
                switch (orientation) {
                    case 0:
                    case 4:
                        x += 9;
                        break;
                    case 1:
                        y -= 9;
                        break;
                    case 2:
                        x -= 9;
                        break;
                    case 3:
                        y += 9;
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        if (meld.type == MahjongGame.MELD_PAIR) {
            for (int j = 0; j < 2; j++) {
                drawTileStack(graphics, x, y, meld.tiles[j], true, rotation, orientation);
                switch (orientation) {
                    case 0:
                    case 4:
                        x += 12;
                        break;
                    case 1:
                        y -= 12;
                        break;
                    case 2:
                        x -= 12;
                        break;
                    case 3:
                        y += 12;
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        for (int j = 0; j < 3; j++) {
            drawTileStack(graphics, x, y, meld.tiles[j], true, rotation, orientation);
            switch (orientation) {
                case 0:
                case 4:
                    x += 12;
                    break;
                case 1:
                    y -= 12;
                    break;
                case 2:
                    x -= 12;
                    break;
                case 3:
                    y += 12;
                    break;
                default:
                    break;
            }
        }
    }

    /** Draws a seat's melds and hand, or the discard pile when seat is 4. */
    private static void drawSeatArea(Graphics graphics, int seat) {
        // baseX and baseY are indexed by screen side: 0 bottom, 1 right, 2 top, 3 left, and 4 the
        // discard pile.
        int margin = 6;
        int[] baseX = {22 + margin, 100, 106 - margin - 12, 15, 34};
        int[] baseY = {100, 106 - margin - 12, 15, 22 + margin, 31};
        int gap = 2;
        boolean faceUp = false;
        int first = 0;
        int kongs = 0;
        int side;
        int count;
        if (seat < 4) {
            // Sides are counted from the local seat, so the local hand is always at the bottom.
            // With mySeat 2, seat 3 gives (3+2)&3 = 1, the right side.
            side = (seat + (4 - mySeat)) & 3;
            count = game.handSizes[seat];
        } else {
            side = 4;
            count = game.stackTop;
            // The pile shows at most 24 tiles, starting on a multiple of five. With 27 discards,
            // first is 7/5*5 = 5. With 12, the result is -5, which is clamped to 0.
            first = (count - 25 + 5) / 5 * 5;
            if (first < 0) {
                first = 0;
            }
        }
        int x = baseX[side];
        int y = baseY[side];
        if (side == 0) {
            faceUp = true;
        }
        graphics.setColor(0x00007300);
        // Each side first clears its two strips in the table colour. The dealer marker is drawn
        // rotated to match the side when this seat is chongSeat.
        if (seat < 4) {
            switch (side) {
                case 0:
                    graphics.fillRect(baseX[side], baseY[side], 74 - gap, 13);
                    graphics.fillRect(baseX[side] - margin, baseY[side] + 13, 98, 17);
                    if (seat == chongSeat) {
                        drawImageDirect(graphics, images[6], baseX[side] + 98 - margin - 12, baseY[side] + 13 + 1, 20, 0);
                    }
                    break;
                case 1:
                    graphics.fillRect(baseX[side], baseY[side] + 36 - 98, 13, 74 - gap);
                    graphics.fillRect(baseX[side] + 13 + 1, baseY[side] - 98 + margin, 13, 98);
                    if (seat == chongSeat) {
                        drawImageDirect(graphics, images[6], baseX[side] + 13 + 1, baseY[side] + margin + 12 - 98, 20, 90);
                    }
                    break;
                case 2:
                    graphics.fillRect(baseX[side] + 36 - 98, baseY[side], 72, 13);
                    graphics.fillRect(baseX[side] + margin + 12 - 98, 1, 98, 13);
                    if (seat == chongSeat) {
                        drawImageDirect(graphics, images[6], baseX[side] + margin + 12 - 98, 1, 20, 180);
                    }
                    break;
                case 3:
                    graphics.fillRect(baseX[side], baseY[side], 13, 74 - gap);
                    graphics.fillRect(1, baseY[side] - margin, 13, 98);
                    if (seat == chongSeat) {
                        drawImageDirect(graphics, images[6], baseX[side] - 13 - 1, baseY[side] - margin - 12 + 98, 20, 270);
                    }
                    break;
                default:
                    break;
            }
            // Debug mode shows every hand face up. Otherwise only the bottom side is face up.
            if (debugMode) {
                faceUp = true;
            }
            // Melds are laid two per row along the side, then the position moves to the second
            // row. Kongs are counted because each one moves the hand's wrap and gap points below
            // by one.
            for (int m = 0; m < game.meldCounts[seat]; m++) {
                drawMeld(graphics, x, y, game.melds[seat][m], 90 * side, side);
                if (game.melds[seat][m].type == MahjongGame.MELD_GON) {
                    kongs++;
                }
                switch (side) {
                    case 0:
                        x += 36;
                        if (m == 1) {
                            x = baseX[side] - margin;
                            y = baseY[side] + 13 + 1;
                        }
                        break;
                    case 1:
                        y -= 36;
                        if (m == 1) {
                            x = baseX[side] + 13 + 1;
                            y = baseY[side] + margin;
                        }
                        break;
                    case 2:
                        x -= 36;
                        if (m == 1) {
                            x = baseX[side] + margin;
                            y = baseY[side] - 13 - 1;
                        }
                        break;
                    case 3:
                        y += 36;
                        if (m == 1) {
                            x = baseX[side] - 13 - 1;
                            y = baseY[side] - margin;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Loose tiles start where findFirstFree points. After slot 5+kongs the row wraps, and
            // after slot 12+kongs a 2-pixel gap sets off the newest tile.
            for (int t = game.findFirstFree(game.hands[seat]); t < count; t++) {
                drawTileStack(graphics, x, y, game.hands[seat][t], faceUp, 90 * side, side);
                switch (side) {
                    case 0:
                        x += 12;
                        if (t == 12 + kongs) {
                            x += gap;
                        }
                        if (t == 5 + kongs) {
                            x = baseX[side] - margin;
                            y = baseY[side] + 13 + 1;
                        }
                        break;
                    case 1:
                        y -= 12;
                        if (t == 12 + kongs) {
                            y -= gap;
                        }
                        if (t == 5 + kongs) {
                            x = baseX[side] + 13 + 1;
                            y = baseY[side] + margin;
                        }
                        break;
                    case 2:
                        x -= 12;
                        if (t == 12 + kongs) {
                            x -= gap;
                        }
                        if (t == 5 + kongs) {
                            x = baseX[side] + margin;
                            y = baseY[side] - 13 - 1;
                        }
                        break;
                    case 3:
                        y += 12;
                        if (t == 12 + kongs) {
                            y += gap;
                        }
                        if (t == 5 + kongs) {
                            x = baseX[side] - 13 - 1;
                            y = baseY[side] - margin;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // The pile is drawn five tiles per 13-pixel row inside the 72-pixel centre square,
            // starting at index first.
            graphics.fillRect(28, 28, 72, 72);
            int col = 0;
            int tx = baseX[4];
            int ty = baseY[4];
            for (int t = first; t < count; t++) {
                drawTile(graphics, tx, ty, game.discardStack[t], 0, 4);
                tx += 12;
                if (++col == 5) {
                    tx = baseX[4];
                    ty += 13;
                    col = 0;
                }
            }
        }
        // This asks for garbage collection after every seat drawn, once per call.
        System.gc();
    }

    /** Checks whether the winning tile is the only tile that completes the hand. */
    private static boolean checkSingleWait(int tile) {
        int[] checked = new int[26];
        int count = 0;
        for (int i = 0; i < 26; i++) {
            checked[i] = 0;
        }
        // The last tile is hidden by shrinking handSizes by one, so isWinning tests the hand
        // without it. Both return paths call isWinning with tile and add it back before returning.
        game.handSizes[turnSeat]--;
        for (int idx = game.findFirstFree(game.hands[turnSeat]); idx < game.handSizes[turnSeat]; idx++) {
            // For each loose tile, ranks one below to one above are tried. Ranks that are
            // multiples of ten and the winning tile itself are skipped.
            for (int rank = game.hands[turnSeat][idx].rank - 1; rank < game.hands[turnSeat][idx].rank + 2; rank++) {
                if (rank != tile && rank % 10 != 0) {
                    int k;
                    // checked records ranks already tried so each rank goes through isWinning only
                    // once.
                    for (k = 0; k < count && checked[k] != rank; k++) {
                    }
                    if (k == count) {
                        // Finding any other rank that also wins means the hand had more than one
                        // wait, so the answer is false.
                        if (game.isWinning(turnSeat, rank) && rank != tile) {
                            game.isWinning(turnSeat, tile);
                            game.addTile(turnSeat, tile, false);
                            return false;
                        }
                        checked[count] = rank;
                        count++;
                    }
                }
            }
        }
        game.isWinning(turnSeat, tile);
        game.addTile(turnSeat, tile, false);
        return true;
    }

    private static void drawSeatNames(Graphics graphics) {
        graphics.setColor(0x00ffffff);
        // Anchor 33 places each line's bottom edge at the given y, centred horizontally on
        // centreX.
        graphics.drawString("Chong:" + Strings.winds[chongSeat], centerX, 46, 33);
        graphics.drawString("Seat:" + Strings.winds[mySeat], centerX, 64, 33);
    }

    private static mjonline online;
    public static Feedback feedback;
    public static ScoreStore saveStore;
    private static MahjongCanvas canvasInstance;
    private static NetworkWorker httpClient;
    /**
     * Slots by use: 0 loading logo, 1 title, 2 pong dialog, 3 tile sheet, 4 dice strip, 6 dealer
     * marker, 7 chow dialog, 9 win dialog, 11 kong dialog.
     */
    private static Image[] images = new Image[SLOT_COUNT];
    private static MahjongGame game = new MahjongGame();
    /**
     * This is shared by the game thread, the event thread and paint. It selects the tick branch,
     * the key routing and what is drawn.
     */
    private static int state;
    public static int returnState;
    /**
     * This requests a full redraw of the current screen. paint clears it after each frame.
     */
    public static boolean needsRepaint;
    private static boolean painting;
    /**
     * When true, paint draws the red cursor box on the local hand.
     */
    private static boolean showMarker;
    public static String statusText;
    private static int canvasWidth;
    private static int canvasHeight;
    private static int centerX;
    private static int centerY;
    private static int offsetX;
    private static int offsetY;
    /**
     * This is the scoring screen's scroll, zero or a negative multiple of 18. initRound resets it.
     */
    private static int scrollOffset;
    private static int loadingOffsetY;
    private static int barOffsetY;
    private static int barWidth;
    /**
     * This is the last key pressed. Handlers reset it to 0 once they have used it, so a key is not
     * acted on twice.
     */
    private static int lastKey;
    private static String saveKey;
    private static String saveValue;
    public static String logText;
    private static boolean onlineGame;
    /**
     * Exactly one seat, the local one, is marked by initRound. Claim handlers use this to choose
     * between a dialog and an automatic move.
     */
    private static boolean[] humanSeat = new boolean[PLAYER_COUNT];
    /**
     * Indexes 0 to 3 are seats and 4 is the discard pile. A set flag makes paint redraw only that
     * area in ACT_PLAY.
     */
    private static boolean[] seatDirty = new boolean[6];
    private static boolean discardLocked;
    private static boolean debugMode;
    /**
     * This is held for each tick and for the dialog handlers' state swaps. It is volatile so
     * takeBusy's spin sees another thread's release.
     */
    private static volatile boolean busy;
    /**
     * This holds alternating label and value strings from calculateFan for the scoring screen. It
     * is null until scoring step 2 fills it.
     */
    private static Vector resultLines;
    private static String[] seatNames = new String[PLAYER_COUNT];
    private static String rankName;
    private static String rankTime;
    /**
     * This counts finished hands with a winner. The fourth one ends the game. setRound can set it
     * from outside.
     */
    private static int roundCount;
    private static int roundHand;
    private static int dealt;
    private static int menuIndex;
    private static int imageCounter;
    private static int turnTimer;
    /**
     * These are per-seat points for the current game. The local seat's entry is copied into score
     * after every settled hand.
     */
    private static int[] seatScores = new int[PLAYER_COUNT];
    /**
     * These are die faces from 0 to 5 for the three dice shown while rolling and dealing.
     */
    private static byte[] diceValues = new byte[3];
    private static byte[] diceRolled = new byte[3];
    /**
     * This is the winning seat that handleScoring shows and pays. It is -1 before a win.
     */
    private static byte actorSeat;
    /**
     * This is the seat that made the last discard, or -1 after a draw from the wall, which scoring
     * treats as self-drawn.
     */
    private static byte lastDiscardSeat;
    /**
     * This is the tile id in play for the current claim or self-drawn dialog.
     */
    private static byte lastTile;
    private static byte cheatIndex;
    private static byte blinkTick;
    private static byte lastKongType;
    /**
     * This counts the local player's kongs this round. It offsets the cursor's slot index, and
     * initRound and handleDice reset it to 0.
     */
    private static byte kongCount;
    /**
     * This is the dealer seat. It starts the deal rotation, receives the extra tile, gets the
     * marker and is passed to calculateFan.
     */
    private static int chongSeat;
    private static int mySeat;
    /**
     * This is a byte that is briefly -1 after a step back from seat 0. Every later advance masks
     * it with & 3.
     */
    private static byte turnSeat;
    private static int lastOption;
    /**
     * This tracks progress within the current state: dice 0 to 13, deal 0 to 26, claim phases 1 to
     * 4 seats asked, scoring 0 to 10.
     */
    private static int subStep;
    /**
     * This is what the winner collected in the last settled hand, shown as Earn on the scoring
     * screen.
     */
    private static int earnTotal;
    /**
     * This is the local cursor's slot in the hand. paint subtracts kongCount to find its drawn
     * position.
     */
    private static int cursorIndex;
    public static boolean soundOn;
    public static boolean vibrationOn;
    /**
     * These three totals are saved by serializeState and restored by restoreState. score also
     * becomes the local seat's starting points each round.
     */
    public static int score, wins, played;
    public static String rankUserId;
    public static String rankUrl;
    private static Image blankImage = Image.createImage(12, 13);
    private static Graphics blankGraphics = blankImage.getGraphics();
    /**
     * This is set in scoring step 1 from checkSingleWait and passed to calculateFan in step 2.
     */
    boolean pendingWu = false;
}
