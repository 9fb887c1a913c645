/*
 * Runs a catching game on a full-screen Nokia canvas. A background thread ticks about every 60 ms,
 * and on each tick updateGame reads the latched key, advances the state machine held in state, and
 * requests a repaint. paint draws whatever the current state shows inside a square of layoutSize
 * pixels centred on the screen, with sprite coordinates given in 240-unit layout space and shrunk
 * by scale. During play, updateState moves items that drop from eight slots and projectiles fired
 * from four columns, and it counts the items the player catches. A round ends when the catch
 * target is reached or when timer runs out. The sound preference persists in a record store, and
 * the title menu gains a Continue entry after the player quits a game in progress.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends FullCanvas implements Runnable {
    final int tickLimit = 60;
    final int gaugeMax = 100;
    /**
     * Platform codes for the left and right soft keys. keyPressed stores them unchanged in
     * pendingKey, so handlers compare keyState against these values directly.
     */
    final int softLeftKey = -6;
    final int softRightKey = -7;
    /**
     * Codes that keyPressed stores in pendingKey and that handlers compare by equality. pendingKey
     * holds one value, so only the most recent press is seen on a tick.
     */
    final int dirNone = 0;
    final int dirUp = 1;
    final int dirDown = 2;
    final int dirLeft = 3;
    final int dirRight = 4;
    final int dirFire = 5;
    /**
     * Values held in state. The literals -127, 1 and 2 are also handled by paint without named
     * constants.
     */
    final int stateLoading = 0;
    final int stateTitle = 3;
    final int stateDifficulty = 4;
    final int stateIntro = 5;
    final int statePlay = 6;
    final int stateClear = 7;
    final int stateOver = 8;
    final int stateSound = 9;
    final int stateQuit = 12;
    final int stateHelp = 13;
    static final boolean debugFlag = false;
    static final boolean logFlag = false;
    static final int maxSlots = 3;
    /**
     * Side of the centred play square in pixels: 240*1000*69/100000 = 165.6, which integer
     * division truncates to 165.
     */
    static final int layoutSize = scale(240);
    /**
     * keyState is this tick's key and prevKeyState the previous tick's. keyEdge keeps the bits set
     * now but not before. pendingKeys is ORed into keyState and cleared on every tick.
     */
    private int keyState;
    private int prevKeyState;
    private int keyEdge;
    private int pendingKeys;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Round clock. resetRound sets it to 600, run decrements it on every second tick during
     * unpaused play, and the HUD shows it divided by ten and rounded up.
     */
    static int timer;
    static int timerAux;
    static int roundTimer;
    private Random random;
    private boolean firstRun = true;
    private boolean loading = true;
    public int state;
    private boolean paused;
    private int[] scoreValues;
    private int loadStep = 0;
    /**
     * Highlighted row on the sound screen: 1 for On and 0 for Off, the same encoding stored in
     * soundOn.
     */
    static int menuChoice = 0;
    static int soundOn = 0;
    /**
     * While either lock is nonzero, syncSound will not restart background music. The quit paths
     * set lockB to 1 around their own stop of the player.
     */
    static int lockA = 0;
    static int lockB = 0;
    static int unusedCount = 0;
    static int savedA;
    static int savedB;
    static int savedC;
    /**
     * Ten shared counters that many state changes zero as a group. Indices 2, 5 and 6 are also
     * cleared one at a time.
     */
    static int[] counters = new int[10];
    private int phase;
    private Image[] images;
    private int difficulty;
    private int savedDifficulty;
    /**
     * Tick counter for scripted scenes. It counts up during the intro and the stage-clear scene,
     * and down from 40 on game over.
     */
    private int sceneTicks;
    private int round;
    private int caught;
    private int maxCatch;
    private int playerX;
    private int playerY;
    private int facing;
    private int animFrame = 0;
    /**
     * Player pose: 0 walking, 1 catching, 2 after a projectile hit, 3 in the stage-clear scene, 4
     * on game over. drawPlayer turns the pose plus animFrame and facing into an image index.
     */
    private int animState;
    /**
     * targetSlot (0..7) is where the next item drops, laid out as two rows of four. spawnDelay
     * counts down to the drop and then to choosing a new slot. targetColumn and attackDelay do the
     * same for projectiles.
     */
    private int targetSlot;
    private int spawnDelay;
    private int targetColumn;
    private int attackDelay;
    /**
     * Four item slots. A slot is live while itemActive is set. Falling items sway around startX
     * and descend by ageTicks. Thrown items (itemThrown) fly along itemDirection from the
     * direction tables.
     */
    private int[] sprX;
    private int[] sprY;
    private int[] startX;
    private int[] startY;
    private int[] ageTicks;
    private int[] itemDirection;
    private boolean[] itemActive;
    private boolean[] itemThrown;
    /**
     * Four projectile slots. Position is recomputed each tick from the start point, projDirection
     * and projAge, and projFrame alternates the image used.
     */
    private int[] projX;
    private int[] projY;
    private int[] projStartX;
    private int[] projStartY;
    private int[] projAge;
    private int[] projFrame;
    private int[] projDirection;
    private boolean[] projActive;
    /**
     * Five direction vectors, index 0 to 4, sweeping from left through straight down to right.
     * Each has length about 100 (77,64 and 42,90), so dividing by a speed constant gives a
     * comparable speed in every direction.
     */
    private int[] dxTable = {-77, -42, 0, 42, 77};
    private int[] dyTable = {64, 90, 100, 90, 64};
    /**
     * One full sine cycle in twenty samples scaled to ±100. Callers index it with a value modulo
     * 20.
     */
    private int[] sineTable = {0, 31, 59, 81, 95, 100, 95, 81, 59, 31, 0, -31, -59, -81, -95, -100, -95, -81, -59, -31};
    private int screenW;
    private int screenH;
    private int offsetX;
    private int offsetY;
    /**
     * Count of images loaded so far, read by the loading screen's progress bar.
     */
    int loadedCount;
    /**
     * Texts indexed by number throughout the class. setSoftLabels picks soft-key icons by matching
     * label text, so editing a label here can change which icon is shown.
     */
    String[] labels = {"Start", "Quit", "Easy", "Normal", "Hard", "Resume", "Title", "Mickey & Minnie", "(C)Example Studio", "Loading", "Download", "Minnie", "Mickey", "Stage", "Start", "Pause", "Clear", "Game Over", "Score", "Select", "Back", "Back to title?", "Quit game?", "Try Again?", "Connection failed", "Initializing", "License check failed", "You must enable network usage to play this game", "Difficulty", "Sound", "On", "Off", "Help", "About", "Continue"};
    String softLeftLabel = "";
    String softRightLabel = "";
    final int totalImages = 28;
    final int menuLimit = 3;
    int originX;
    int originY;
    Image logoImage;
    long startTime;
    int menuIndex;
    SoundPlayer sound;
    /**
     * Built from labels, so labels must stay declared above it: Java runs instance field
     * initializers in textual order. addContinueItem and removeFirstItem replace this array rather
     * than editing it.
     */
    String[] menuItems = {labels[0], labels[28], labels[29], labels[32], labels[33], labels[1]};
    Image buttonsImage;
    Image helpImage;
    /**
     * Frame index into the 14-pixel-wide icon strip of buttonsImage, or -1 to show no icon.
     */
    int leftCmd = -1;
    int rightCmd = -1;
    /**
     * TOP|HCENTER anchor (16 + 1) used for centred text.
     */
    final int anchorFlags = 17;
    Main main;
    /**
     * pendingKey is written by key callbacks on the event thread and read by updateGame on the
     * game thread. pendingShow carries a showNotify that arrives during the intro over to the game
     * thread.
     */
    boolean pendingShow;
    int pendingKey;

    /**
     * Only the logo and button strip are loaded here. images stays null until startLoading runs,
     * so paint may reach only the splash, loading and state-1 screens before then.
     */
    public GameScreen(Main main) {
        this.main = main;
        random = new Random();
        // Splash state. paint leaves it once 1500 ms have passed since startTime.
        state = -127;
        sound = new SoundPlayer(main.display);
        try {
            logoImage = Image.createImage("/logo.png");
            buttonsImage = Image.createImage("/buttons.png");
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        startTime = System.currentTimeMillis();
        projX = new int[4];
        projY = new int[4];
        projStartX = new int[4];
        projStartY = new int[4];
        projAge = new int[4];
        projFrame = new int[4];
        projDirection = new int[4];
        projActive = new boolean[4];
        sprX = new int[4];
        sprY = new int[4];
        startX = new int[4];
        startY = new int[4];
        ageTicks = new int[4];
        itemDirection = new int[4];
        itemActive = new boolean[4];
        itemThrown = new boolean[4];
        updateLayout();
        difficulty = 0;
        paused = false;
        // The sound preference comes from the record store and is 0 (off) when nothing is stored.
        soundOn = loadSound();
        // Started after every array and field above is set, because run begins ticking the state
        // machine at once.
        new Thread(this).start();
    }

    /**
     * Centres the 165-pixel square. offset* and origin* both hold half the spare space but differ
     * when the difference is negative and odd: a 128-pixel width gives -37/2 = -18 but -37>>1 =
     * -19.
     */
    public void updateLayout() {
        screenW = getWidth();
        screenH = getHeight();
        offsetX = (screenW - layoutSize) / 2;
        offsetY = (screenH - layoutSize) / 2;
        originX = screenW - layoutSize >> 1;
        originY = screenH - layoutSize >> 1;
    }

    /**
     * Called from updateGame on the game thread. loadImages blocks here while it repaints
     * progress, and the title state is entered only after it returns.
     */
    public void startLoading() {
        try {
            Thread.sleep(20L);
        }
        catch (Exception exception) {
        }
        System.gc();
        images = new Image[totalImages];
        // Overwritten by resetRound before any round starts.
        timer = 60;
        firstRun = false;
        loadImages();
        setSoftLabels(softLeftKey, labels[19], -1, "");
        paused = false;
        phase = 0;
        loading = false;
        state = stateTitle;
    }

    /**
     * Reads one int from record 1 of the "sound" store. An empty store or any exception yields 0.
     */
    public static int loadSound() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("sound", true);
            if (recordStore.getNumRecords() <= 0) {
                return 0;
            }
            byte[] data = recordStore.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int value = dataInputStream.readInt();
            dataInputStream.close();
            byteArrayInputStream.close();
            return value;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return 0;
        }
    }

    /**
     * Overwrites record 1 when the store already has a record and adds one otherwise, so loadSound
     * always finds the value in record 1.
     */
    public static void saveSound(int value) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("sound", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(value);
            byte[] data = byteArrayOutputStream.toByteArray();
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Brings the audio in line with state. It pauses active play, stops the player outside intro
     * and play (except on the loading screens), restarts music in intro or play when allowed, and
     * zeroes the counters.
     */
    public void syncSound() {
        if (state == statePlay && !paused) {
            paused = true;
            setSoftLabels(softLeftKey, labels[5], softRightKey, labels[6]);
        }
        if (state != stateIntro && state != statePlay) {
            if (state != stateLoading && state != 1) {
                boolean stopping = true;
                // Retries stopAndRelease until it returns normally, sleeping 10 ms between
                // attempts. Only an interrupt during that sleep ends the loop early.
                while (stopping) {
                    try {
                        System.gc();
                        sound.stopAndRelease();
                        stopping = false;
                    }
                    catch (Exception exception) {
                        try {
                            Thread.sleep(10L);
                        }
                        catch (InterruptedException interruptedException) {
                            stopping = false;
                        }
                    }
                }
            }
        } else if (soundOn == 1 && !paused && lockA == 0 && lockB == 0) {
            boolean stopping = true;
            while (stopping) {
                try {
                    System.gc();
                    sound.stopAndRelease();
                    stopping = false;
                }
                catch (Exception exception) {
                    try {
                        Thread.sleep(10L);
                    }
                    catch (InterruptedException interruptedException) {
                        stopping = false;
                    }
                }
            }
            System.gc();
            boolean starting = true;
            while (starting) {
                try {
                    System.gc();
                    sound.playBackground();
                    starting = false;
                }
                catch (Exception exception) {
                    try {
                        Thread.sleep(10L);
                    }
                    catch (InterruptedException interruptedException) {
                        starting = false;
                    }
                }
            }
        }
        if (state == stateTitle) {
            boolean stopping = true;
            while (stopping) {
                try {
                    System.gc();
                    sound.stopAndRelease();
                    stopping = false;
                }
                catch (Exception exception) {
                    try {
                        Thread.sleep(10L);
                    }
                    catch (InterruptedException interruptedException) {
                        stopping = false;
                    }
                }
            }
        }
        for (int i = 0; i < 10; ++i) {
            counters[i] = 0;
        }
    }

    /**
     * Starts a new game. round is zeroed so that resetRound advances it to 1.
     */
    private void resetStage() {
        sceneTicks = 0;
        round = 0;
        for (int i = 0; i < 10; ++i) {
            counters[i] = 0;
        }
        resetRound();
    }

    /**
     * Puts the player at x 240, off the right edge, so that the intro can walk him in. spawnDelay
     * 20 keeps the target hidden until drawPlayer sets it to 1.
     */
    private void resetRound() {
        playerX = 240;
        playerY = 174;
        facing = 1;
        animState = 0;
        // nextInt() % 8 lies in -7..7, and abs folds that into 0..7.
        targetSlot = Math.abs(random.nextInt() % 8);
        spawnDelay = 20;
        attackDelay = 0;
        caught = 0;
        round = 1 + round;
        // The catch target cycles 4, 5, 6, 7: round 1 needs 4, round 4 needs 7, and round 5 needs
        // 4 + (4 % 4) = 4 again.
        maxCatch = 4 + (round - 1) % 4;
        timer = 600;
        for (int i = 0; i < 4; ++i) {
            projActive[i] = false;
        }
        for (int j = 0; j < 4; ++j) {
            itemActive[j] = false;
        }
    }

    // Maps a coordinate of the 240-unit layout to screen pixels (69%).
    public static int scale(int value) {
        return value * 1000 * 69 / 100000;
    }

    /**
     * Both coordinates are in layout units. Anchor 20 is TOP|LEFT.
     */
    public static void drawScaled(Graphics graphics, Image image, int x, int y) {
        graphics.drawImage(image, GameScreen.scale(x), GameScreen.scale(y), 20);
    }

    /**
     * Only y is scaled; x is used in pixels as passed. Three black copies, offset right, down and
     * diagonally, give a one-pixel shadow under the coloured text.
     */
    private void drawShadowText(Graphics graphics, String text, int x, int y, int color, int anchor) {
        y = GameScreen.scale(y);
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Like drawShadowText, but four black copies offset by one to two pixels toward the lower
     * right give a heavier two-pixel shadow.
     */
    private void drawThickText(Graphics graphics, String text, int x, int y, int color, int anchor) {
        y = GameScreen.scale(y);
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y + 2, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x + 2, y + 2, anchor);
        graphics.drawString(text, x + 2, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Every visible case clears the screen, translates into the centred square and draws back to
     * front. After the switch the translation is undone and the two soft-key icons are drawn in
     * screen coordinates.
     */
    public void paint(Graphics graphics) {
        try {
            switch (state) {
                case -127: {
                    // Nothing is drawn for the first 1500 ms. After that, the next paint switches
                    // to loading and re-reads the screen size.
                    if (System.currentTimeMillis() - startTime <= 1500L) break;
                    state = stateLoading;
                    updateLayout();
                    break;
                }
                case stateLoading: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenW, screenH);
                    graphics.translate(originX, originY);
                    graphics.setFont(font);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, layoutSize, layoutSize);
                    // 16711680 is 0xFF0000 (red) and 16776960 is 0xFFFF00 (yellow).
                    drawThickText(graphics, labels[7], screenW >> 1, 80, 16711680, anchorFlags);
                    drawThickText(graphics, labels[8], screenW >> 1, 120, 16776960, anchorFlags);
                    graphics.setColor(16777215);
                    graphics.drawString(labels[9], (layoutSize - font.stringWidth(labels[9])) / 2, GameScreen.scale(192), 20);
                    graphics.setColor(16776960);
                    graphics.drawRect(GameScreen.scale(18), GameScreen.scale(144), GameScreen.scale(202), GameScreen.scale(12));
                    graphics.setColor(16711680);
                    // The bar fills in proportion to loaded images: with 14 of 28 loaded,
                    // 201*14/28 = 100 layout units, and scale turns that into 69 pixels.
                    graphics.fillRect(GameScreen.scale(20), GameScreen.scale(145), GameScreen.scale(201 * loadedCount / totalImages), GameScreen.scale(11));
                    pendingKeys = 0;
                    for (int i = 0; i < 10; ++i) {
                        counters[i] = 0;
                    }
                    graphics.setColor(0);
                    // When the screen is larger than the square, black bands are filled on each
                    // side outside it, in coordinates relative to the translated origin.
                    if (screenW > layoutSize) {
                        graphics.fillRect(-offsetX, -offsetY, offsetX, screenH);
                        graphics.fillRect(layoutSize, -offsetY - 1, offsetX + 1, screenH + 2);
                    }
                    if (screenH <= layoutSize) break;
                    graphics.fillRect(0, -offsetY, layoutSize, offsetY);
                    graphics.fillRect(0, layoutSize - 1, layoutSize + 1, offsetY + 2);
                    break;
                }
                case 1: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenW, screenH);
                    graphics.translate(originX, originY);
                    graphics.setFont(font);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, layoutSize, layoutSize);
                    graphics.setColor(16777215);
                    drawThickText(graphics, labels[7], screenW >> 1, 80, 0xFFFFFF, anchorFlags);
                    drawThickText(graphics, labels[8], screenW >> 1, 120, 16776960, anchorFlags);
                    graphics.setColor(16777215);
                    graphics.drawString(labels[10], (layoutSize - font.stringWidth(labels[10])) / 2, GameScreen.scale(180), 20);
                    pendingKeys = 0;
                    break;
                }
                case 2: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenW, screenH);
                    graphics.translate(originX, originY);
                    graphics.setFont(font);
                    drawBackground(graphics);
                    showTitle(graphics);
                    break;
                }
                case stateTitle: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenW, screenH);
                    graphics.translate(originX, originY);
                    graphics.setFont(font);
                    drawBackground(graphics);
                    GameScreen.drawScaled(graphics, images[15], 9, 30);
                    GameScreen.drawScaled(graphics, images[13], 120, 174);
                    GameScreen.drawScaled(graphics, images[24], 100, 172);
                    drawThickText(graphics, labels[7], screenW >> 1, 19, 0xFFFFFF, anchorFlags);
                    drawShadowText(graphics, labels[8], screenW >> 1, 44, 16711680, anchorFlags);
                    for (int i = 0; i < menuItems.length; ++i) {
                        // Rows step by font height plus 10 layout units. With a 12-pixel font, row
                        // 0 sits at 46 + 22 = 68. The selected row is white and the others are
                        // yellow.
                        drawShadowText(graphics, menuItems[i], screenW >> 1, 46 + (i + 1) * (font.getHeight() + 10), menuIndex == i ? 0xFFFFFF : 16776960, anchorFlags);
                    }
                    break;
                }
                case stateDifficulty: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenW, screenH);
                    graphics.translate(originX, originY);
                    graphics.setFont(font);
                    drawBackground(graphics);
                    drawShadowText(graphics, labels[28], screenW >> 1, 29, 16776960, anchorFlags);
                    int color = difficulty == 0 ? 0xFFFFFF : 16776960;
                    drawShadowText(graphics, labels[2], screenW >> 1, 69, color, anchorFlags);
                    color = difficulty == 1 ? 0xFFFFFF : 16776960;
                    drawShadowText(graphics, labels[3], screenW >> 1, 69 + (font.getHeight() + 10), color, anchorFlags);
                    color = difficulty == 2 ? 0xFFFFFF : 16776960;
                    drawShadowText(graphics, labels[4], screenW >> 1, 69 + 2 * (font.getHeight() + 10), color, anchorFlags);
                    break;
                }
                case stateIntro: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenW, screenH);
                    graphics.translate(originX, originY);
                    graphics.setFont(font);
                    drawBackground(graphics);
                    drawPlayer(graphics);
                    drawTarget(graphics);
                    drawHud(graphics);
                    // The stage banner appears only while sceneTicks is 0, that is, while the
                    // player is still walking in. From tick 1 on, nothing extra is drawn.
                    if (sceneTicks <= 0 || sceneTicks >= 11) {
                        if (sceneTicks > 10) {
                            graphics.setColor(16711680);
                        } else {
                            drawShadowText(graphics, labels[13] + " " + round + " " + labels[14], screenW >> 1, 120, 16711680, anchorFlags);
                        }
                    } else {
                        graphics.setColor(16711680);
                        break;
                    }
                    break;
                }
                case statePlay:
                case stateQuit: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenW, screenH);
                    graphics.translate(originX, originY);
                    graphics.setFont(font);
                    drawBackground(graphics);
                    drawPlayer(graphics);
                    drawTarget(graphics);
                    drawHighlight(graphics);
                    drawItems(graphics);
                    drawProjectiles(graphics);
                    drawHud(graphics);
                    // The quit prompt is a 64-pixel blue (255 = 0x0000FF) band across the bottom
                    // of the real screen, so the translation is undone around it and then
                    // restored.
                    if (state == stateQuit) {
                        graphics.translate(-originX, -originY);
                        graphics.setColor(255);
                        graphics.fillRect(-1, screenH - 64, screenW + 2, 64);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString(labels[22], 3, screenH - 60, 20);
                        graphics.translate(originX, originY);
                        break;
                    }
                    // Pause text is drawn over the frozen playfield. Nothing moves because
                    // updateState is skipped while paused.
                    if (paused) {
                        drawThickText(graphics, labels[15], screenW >> 1, 120, 0xFFFFFF, anchorFlags);
                        break;
                    }
                    break;
                }
                case stateClear: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenW, screenH);
                    graphics.translate(originX, originY);
                    graphics.setFont(font);
                    drawBackground(graphics);
                    drawHud(graphics);
                    if (sceneTicks > 0) {
                        // The clear image rises 2 units per tick and sways by sineTable/50*2. At
                        // sceneTicks 2 the index is 4, giving 95/50*2 = 2, so x = 90 and y = 140.
                        GameScreen.drawScaled(graphics, images[26], 88 + sineTable[sceneTicks * 2 % 20] / 50 * 2, 144 - sceneTicks * 2);
                        GameScreen.drawScaled(graphics, images[17], 56, playerY);
                    }
                    drawPlayer(graphics);
                    drawShadowText(graphics, labels[13] + " " + round + " " + labels[16], screenW >> 1, 120, 16711680, anchorFlags);
                    break;
                }
                case stateOver: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenW, screenH);
                    graphics.translate(originX, originY);
                    graphics.setFont(font);
                    drawBackground(graphics);
                    drawPlayer(graphics);
                    drawHud(graphics);
                    drawShadowText(graphics, labels[17], screenW >> 1, 120, 16711680, anchorFlags);
                    break;
                }
                case stateSound: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenW, screenH);
                    graphics.translate(originX, originY);
                    graphics.setFont(font);
                    drawBackground(graphics);
                    int width = font.stringWidth(labels[29]) + 30;
                    drawShadowText(graphics, labels[29], screenW >> 1, 29, 16776960, anchorFlags);
                    // The row matching menuChoice gets a "> " marker and white colour, and the
                    // other row stays yellow.
                    if (menuChoice == 1) {
                        drawShadowText(graphics, "> " + labels[29] + " " + labels[30], screenW >> 1, 29 + 4 * font.getHeight(), 0xFFFFFF, anchorFlags);
                    } else {
                        drawShadowText(graphics, labels[29] + " " + labels[30], screenW >> 1, 29 + 4 * font.getHeight(), 16776960, anchorFlags);
                    }
                    if (menuChoice == 0) {
                        drawShadowText(graphics, "> " + labels[29] + " " + labels[31], screenW >> 1, 36 + 5 * font.getHeight(), 0xFFFFFF, anchorFlags);
                        break;
                    }
                    drawShadowText(graphics, labels[29] + " " + labels[31], screenW >> 1, 36 + 5 * font.getHeight(), 16776960, anchorFlags);
                    break;
                }
                case stateHelp: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenW, screenH);
                    // The help image is centred horizontally at the top of the real screen, before
                    // the translation.
                    if (helpImage != null) {
                        graphics.drawImage(helpImage, screenW >> 1, 0, anchorFlags);
                    }
                    graphics.translate(originX, originY);
                }
            }
            graphics.translate(-originX, -originY);
            graphics.setClip(0, screenH - 12, 14, 12);
            // The clip shows one 14-pixel frame. Shifting the strip left by leftCmd*14 puts frame
            // leftCmd in view. For -1 the strip starts at x 14, outside the clip, so no icon
            // appears.
            graphics.drawImage(buttonsImage, -leftCmd * 14, screenH - 12, 20);
            graphics.setClip(screenW - 14, screenH - 12, 14, 12);
            // Same scheme at the right edge: rightCmd 1 draws the strip from screenW-28, so its
            // second frame lands in the clip.
            graphics.drawImage(buttonsImage, screenW - 14 - rightCmd * 14, screenH - 12, 20);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The background is placed from the left edge of the screen rather than from the square. It is
     * skipped while images[27] is released for the help screen.
     */
    private void drawBackground(Graphics graphics) {
        graphics.translate(-originX, 0);
        if (images[27] != null) {
            GameScreen.drawScaled(graphics, images[27], 0, 0);
        }
        graphics.translate(originX + 1, 0);
    }

    /**
     * Paint for state 2 draws the background and then switches straight to the title state.
     */
    private void showTitle(Graphics graphics) {
        state = stateTitle;
    }

    /**
     * During the intro this method also advances the scene, so intro timing follows paint calls
     * rather than game ticks.
     */
    private void drawPlayer(Graphics graphics) {
        int frame;
        if (state == stateIntro) {
            // Walking in takes (240 - 120) / 4 = 30 paints, with the walk cycle stepping through
            // animFrame 0..3.
            if (playerX > 120) {
                playerX = playerX - 4;
                animFrame = 1 + animFrame;
                animFrame = animFrame & 3;
                animState = 0;
            } else {
                animFrame = 1;
                ++sceneTicks;
                // At tick 10 the target appears (spawnDelay below 20). At tick 20 play starts with
                // spawnDelay 0, so the first updateState picks a fresh slot.
                if (sceneTicks == 10) {
                    spawnDelay = 1;
                }
                if (sceneTicks == 20) {
                    state = statePlay;
                    spawnDelay = 0;
                    setSoftLabels(softLeftKey, labels[15], softLeftKey, labels[6]);
                    for (int i = 0; i < 5; ++i) {
                        counters[i] = 0;
                    }
                }
            }
        }
        frame = 0;
        switch (animState) {
            case 0: {
                // Walking frames come in threes per facing (0 right, 1 left). animFrame 0,1,2,3
                // map to 0,1,2,1, so facing left cycles images 3,4,5,4.
                frame = animFrame + facing * 3;
                if (animFrame != 3) break;
                frame -= 2;
                break;
            }
            case 1: {
                // Catch pose: animFrame 0..5 halves to 0..2, giving images 6-8 facing right and
                // 9-11 facing left.
                frame = (animFrame >> 1) + 6 + facing * 3;
                break;
            }
            case 2: {
                frame = 12;
                break;
            }
            case 3: {
                frame = 13;
                break;
            }
            case 4: {
                frame = 14;
            }
        }
        GameScreen.drawScaled(graphics, images[frame], playerX, playerY);
    }

    private void drawTarget(Graphics graphics) {
        int frame;
        // Shown while spawnDelay is 1..19. The alternate image 16 is used for values 6..14 and
        // image 15 otherwise. Slot 5 draws at 9+52*1 = 61, 30+60*1 = 90.
        if (spawnDelay < 20) {
            frame = 0;
            if (spawnDelay > 5) {
                if (spawnDelay < 15) {
                    frame = 1;
                }
            }
            GameScreen.drawScaled(graphics, images[15 + frame], 9 + 52 * (targetSlot % 4), 30 + 60 * (targetSlot / 4));
        }
    }

    private void drawHighlight(Graphics graphics) {
        int frame;
        // Drawn while attackDelay is 1..14: image 18 for 6..14, then image 19 in the last five
        // ticks before firing. targetColumn is 0..3, so the row term is always 0.
        if (attackDelay > 0) {
            if (attackDelay < 15) {
                frame = 0;
                if (attackDelay < 6) {
                    frame = 1;
                }
                GameScreen.drawScaled(graphics, images[18 + frame], 10 + 52 * (targetColumn % 8), 30 + 60 * (targetColumn / 8));
                // During the first stage the projectile images are also shown at the column; the
                // second one appears only above easy difficulty.
                if (frame == 0) {
                    GameScreen.drawScaled(graphics, images[21], 52 * (targetColumn % 8), 4 + 60 * (targetColumn / 8));
                    if (difficulty > 0) {
                        GameScreen.drawScaled(graphics, images[22], 52 + 52 * (targetColumn % 8), 4 + 60 * (targetColumn / 8));
                    }
                }
            }
        }
    }

    private void drawHud(Graphics graphics) {
        int color = 0xFFFFFF;
        for (int i = 0; i < maxCatch; ++i) {
            // One icon per required catch: image 24 for slots already filled (i < caught) and
            // image 25 for the rest.
            GameScreen.drawScaled(graphics, images[24 + (caught <= i ? 1 : 0)], i * 24 + 4, 0);
        }
        // The remaining time blinks red during the last ten seconds.
        if (timer < 100 && (timer + 9) % 10 < 5) {
            color = 16711680;
        }
        // Rounded up, so timer 1..10 shows 1 and 600 shows 60. Anchor 24 is TOP|RIGHT, so the
        // digits end at the right edge.
        drawShadowText(graphics, " " + ((timer + 9) / 10), GameScreen.scale(238), 0, color, 24);
    }

    private void drawProjectiles(Graphics graphics) {
        for (int i = 0; i < 4; ++i) {
            if (!projActive[i]) continue;
            // projFrame alternates each tick between images 21 and 22.
            GameScreen.drawScaled(graphics, images[21 + projFrame[i]], projX[i], projY[i]);
        }
    }

    private void drawItems(Graphics graphics) {
        for (int i = 0; i < 4; ++i) {
            if (!itemActive[i]) continue;
            // Thrown items blink once they have flown for a while.
            if (itemThrown[i] && ageTicks[i] >= 8 && ageTicks[i] % 2 != 0) continue;
            // Ages advance by 3 from 0, so a thrown item is hidden at ages 9, 15, 21 and so on,
            // drawn on the even ages in between.
            GameScreen.drawScaled(graphics, images[20], sprX[i], sprY[i]);
        }
    }

    /**
     * Leaving the screen during play pauses the game. In other states, music is only stopped.
     */
    public void hideNotify() {
        if (state == statePlay) {
            pauseGame();
        } else if (soundOn == 1) {
            sound.stopAndRelease();
        }
    }

    /**
     * Only the intro needs music restarted when the screen returns. The flag lets the game thread
     * do it on its next tick.
     */
    public void showNotify() {
        if (state == stateIntro) {
            pendingShow = true;
        }
    }

    /**
     * With both soft labels cleared, any key then resumes through the paused branch of updateGame.
     */
    public void pauseGame() {
        sound.stopAndRelease();
        paused = true;
        setSoftLabels(-1, "", -1, "");
    }

    /**
     * Codes -1 to -4 become the four directions and -5 becomes fire, as do the number keys 2, 8,
     * 4, 6 and 5. Code 0 is ignored.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == 0) {
            return;
        }
        if (keyCode == -1) {
            pendingKey = dirUp;
            return;
        }
        if (keyCode == -2) {
            pendingKey = dirDown;
            return;
        }
        if (keyCode == -3) {
            pendingKey = dirLeft;
            return;
        }
        if (keyCode == -4) {
            pendingKey = dirRight;
            return;
        }
        if (keyCode == -5) {
            pendingKey = dirFire;
            return;
        }
        if (keyCode == softLeftKey) {
            pendingKey = softLeftKey;
            return;
        }
        if (keyCode == softRightKey) {
            pendingKey = softRightKey;
            return;
        }
        if (keyCode == KEY_NUM2) {
            pendingKey = dirUp;
        } else if (keyCode == KEY_NUM8) {
            pendingKey = dirDown;
        } else if (keyCode == KEY_NUM4) {
            pendingKey = dirLeft;
        } else if (keyCode == KEY_NUM6) {
            pendingKey = dirRight;
        } else if (keyCode == KEY_NUM5) {
            pendingKey = dirFire;
        } else {
            // Any other code is kept as is and matches no handler comparison.
            pendingKey = keyCode;
        }
    }

    /**
     * Clearing pendingKey is what stops held movement in play. Menu handlers clear it themselves
     * after acting.
     */
    public void keyReleased(int keyCode) {
        pendingKey = 0;
    }

    /**
     * Each pass sleeps 60 ms and then updates. During unpaused play, elapsed reaches 120 on every
     * second pass and is reset to 0, so timer drops by one every two ticks and 600 lasts about
     * 1200 ticks.
     */
    public void run() {
        long elapsed = 0L;
        state = stateLoading;
        try {
            while (true) {
                Thread.sleep(60L);
                if (state == statePlay && !paused) {
                    if ((elapsed += 60L) >= 100L) {
                        elapsed = 0L;
                        --timer;
                    }
                }
                updateGame();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * One game tick. It latches the key, runs the handler for the current state, then repaints.
     * Any exception is printed and the tick is dropped, so the loop keeps running.
     */
    private void updateGame() {
        try {
            prevKeyState = keyState;
            keyState = pendingKey;
            keyState |= pendingKeys;
            pendingKeys = 0;
            // Nonzero when the current code has a bit the previous one lacked: going from 0 to
            // dirDown (2) gives 2, but going from dirLeft (3) to dirUp (1) gives 1 & ~3 = 0.
            keyEdge = keyState & ~prevKeyState;
            if (state == stateLoading) {
                startLoading();
            }
            if (state == stateTitle) {
                // The title screen stays silent: the player is released on every tick it is shown.
                sound.stopAndRelease();
                // Up and left move the highlight back and down and right move it forward, wrapping
                // at both ends of the menu, which has six rows or seven when Continue is present.
                if (keyState == dirUp || keyState == dirLeft) {
                    --menuIndex;
                    if (menuIndex < 0) {
                        menuIndex = menuItems.length - 1;
                    }
                } else if (keyState == dirDown || keyState == dirRight) {
                    ++menuIndex;
                    if (menuIndex > menuItems.length - 1) {
                        menuIndex = 0;
                    }
                } else if (keyState == dirFire || keyState == softLeftKey) {
                    // Menu entries are told apart by text, so the Continue entry can shift the
                    // indices without changing which action runs.
                    String item = menuItems[menuIndex];
                    if (item.equals(labels[0])) {
                        state = stateIntro;
                        setSoftLabels(-1, "", -1, "");
                        if (soundOn == 1) {
                            sound.playBackground();
                        }
                        resetStage();
                    } else if (item.equals(labels[1])) {
                        quitToMain();
                        counters[2] = 0;
                    } else if (item.equals(labels[28])) {
                        state = stateDifficulty;
                        savedDifficulty = difficulty;
                        setSoftLabels(softLeftKey, labels[19], softRightKey, labels[20]);
                        for (int i = 0; i < 10; ++i) {
                            counters[i] = 0;
                        }
                    } else if (item.equals(labels[29])) {
                        menuChoice = soundOn;
                        state = stateSound;
                        setSoftLabels(softLeftKey, labels[19], softRightKey, labels[20]);
                        for (int i = 0; i < 10; ++i) {
                            counters[i] = 0;
                        }
                    } else if (item.equals(labels[32])) {
                        // The background is dropped and a collection requested before the help
                        // image is decoded, so both images are not held at once. Back from help
                        // reloads it.
                        state = stateHelp;
                        setSoftLabels(-1, "", softRightKey, labels[20]);
                        try {
                            images[27] = null;
                            System.gc();
                            Thread.sleep(20L);
                            helpImage = Image.createImage("/help.png");
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else if (item.equals(labels[33])) {
                        state = stateHelp;
                        setSoftLabels(-1, "", softRightKey, labels[20]);
                        try {
                            images[27] = null;
                            System.gc();
                            Thread.sleep(20L);
                            helpImage = Image.createImage("/about.png");
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else if (item.equals(labels[34])) {
                        // Continue resumes the round left through the quit prompt, with round,
                        // timer and catches untouched.
                        state = statePlay;
                        setSoftLabels(softLeftKey, labels[15], softLeftKey, labels[6]);
                        paused = false;
                        if (soundOn == 1) {
                            sound.playBackground();
                        }
                    }
                }
                // Clearing the key here means one press performs one menu step until the next
                // keyPressed.
                pendingKey = 0;
            } else if (state == stateDifficulty) {
                if (keyState == dirUp) {
                    --difficulty;
                    if (difficulty < 0) {
                        difficulty = 2;
                    }
                    counters[6] = 0;
                } else if (keyState == dirDown) {
                    ++difficulty;
                    if (difficulty > 2) {
                        difficulty = 0;
                    }
                    counters[5] = 0;
                }
                // The right soft key restores the difficulty saved on entry, while the left key
                // keeps the new choice. Both return to the title screen.
                if (keyState == softRightKey) {
                    difficulty = savedDifficulty;
                    state = stateTitle;
                    paused = false;
                    setSoftLabels(softLeftKey, labels[19], -1, "");
                    for (int i = 0; i < 10; ++i) {
                        counters[i] = 0;
                    }
                } else if (keyState == softLeftKey) {
                    state = stateTitle;
                    paused = false;
                    setSoftLabels(softLeftKey, labels[19], -1, "");
                    for (int i = 0; i < 10; ++i) {
                        counters[i] = 0;
                    }
                }
                pendingKey = 0;
            } else if (state == stateIntro) {
                // Restarts music once after showNotify. Intro movement itself is driven from
                // drawPlayer during paint.
                if (pendingShow) {
                    pendingShow = false;
                    if (soundOn == 1) {
                        sound.playBackground();
                    }
                }
            } else if (state == statePlay) {
                if (!paused) {
                    updateState();
                }
                if (paused) {
                    // While paused, any key resumes. Music is restarted by releasing and replaying
                    // the player, and the soft labels return.
                    if (keyState != 0) {
                        if (soundOn == 1) {
                            sound.stopAndRelease();
                            sound.playBackground();
                        }
                        if (state == statePlay) {
                            setSoftLabels(softLeftKey, labels[15], softRightKey, labels[6]);
                            paused = false;
                        }
                        pendingKey = 0;
                    }
                } else {
                    // The left soft key pauses, stops sound and clears both labels.
                    if (keyState == softLeftKey) {
                        if (!paused) {
                            sound.stopAndRelease();
                            paused = true;
                            setSoftLabels(-1, "", -1, "");
                        }
                        pendingKey = 0;
                    }
                    // The right soft key opens the quit prompt. paused stays true so paint still
                    // shows the frozen field under the prompt.
                    if (keyState == softRightKey && !paused) {
                        paused = true;
                        setSoftLabels(softLeftKey, labels[1], softRightKey, labels[20]);
                        state = stateQuit;
                        pendingKey = 0;
                    }
                }
            } else if (state == stateQuit) {
                // Reads pendingKey directly. Left confirms and returns to the title with a
                // Continue entry; right goes back to play.
                if (pendingKey == softLeftKey) {
                    lockB = 1;
                    sound.stopAndRelease();
                    setSoftLabels(softLeftKey, labels[19], -1, "");
                    state = stateTitle;
                    // Checked first so that repeated quits never insert a second Continue entry.
                    if (!menuItems[0].equals(labels[34])) {
                        addContinueItem();
                    }
                    lockB = 0;
                    for (int i = 0; i < 10; ++i) {
                        counters[i] = 0;
                    }
                    savedA = 0;
                    savedC = 0;
                    savedB = 0;
                    paused = false;
                } else if (pendingKey == softRightKey) {
                    state = statePlay;
                    setSoftLabels(softLeftKey, labels[15], softLeftKey, labels[6]);
                    paused = false;
                }
                pendingKey = 0;
            } else if (state == stateClear) {
                sound.stopAndRelease();
                paused = true;
                setSoftLabels(-1, "", -1, "");
                paused = false;
                // playerX starts at 240, moves only in steps of 4 and is clamped at 0 and 176, so
                // it is always a multiple of 4 and the walk back lands exactly on 120.
                if (playerX != 120) {
                    if (playerX > 120) {
                        playerX -= 4;
                        facing = 1;
                    } else {
                        playerX += 4;
                        facing = 0;
                    }
                    animFrame = 1 + animFrame;
                    animFrame = animFrame & 3;
                    animState = 0;
                } else {
                    animState = 3;
                    // Twenty ticks after reaching the centre, the music restarts and the next
                    // round's intro begins. resetRound advances round and clears every slot.
                    if (++sceneTicks == 20) {
                        if (soundOn == 1) {
                            boolean stopping = true;
                            while (stopping) {
                                try {
                                    System.gc();
                                    sound.stopAndRelease();
                                    stopping = false;

                                } catch (Exception exception) {
                                    try {
                                        Thread.sleep(10L);

                                    } catch (InterruptedException interruptedException) {
                                        stopping = false;
                                    }
                                }
                            }
                            System.gc();

                            boolean starting = true;
                            while (starting) {
                                try {
                                    System.gc();
                                    sound.playBackground();
                                    starting = false;

                                } catch (Exception exception) {
                                    try {
                                        Thread.sleep(10L);

                                    } catch (InterruptedException interruptedException) {
                                        starting = false;
                                    }
                                }
                            }
                        }

                        state = stateIntro;
                        resetRound();
                        sceneTicks = 0;

                    }
                }
                pendingKey = 0;

            } else if (state == stateOver) {
                System.gc();
                paused = true;
                setSoftLabels(softLeftKey, "", -1, "");
                paused = false;

                // A newly pressed key skips the remaining wait, but only once sceneTicks is below
                // 30, that is, after about ten ticks of the 40-tick game-over screen.
                if (keyEdge != 0 && sceneTicks < 30) {
                    sceneTicks = 0;
                }

                // When the countdown reaches 0, the game returns to the title and drops the
                // Continue entry, since there is no round left to resume.
                if (sceneTicks > 0) {
                    --sceneTicks;
                } else {
                    if (soundOn == 1) {
                        boolean stopping = true;
                        while (stopping) {
                            try {
                                System.gc();
                                sound.stopAndRelease();
                                stopping = false;
                            } catch (Exception ex) {
                                try {
                                    Thread.sleep(10L);
                                } catch (InterruptedException interruptedException) {
                                    stopping = false;
                                }
                            }
                        }
                        System.gc();
                    }

                    state = stateTitle;

                    if (menuItems[0].equals(labels[34])) {
                        removeFirstItem();
                    }

                    for (int i = 0; i < 10; ++i) {
                        counters[i] = 0;
                    }

                    paused = false;
                    setSoftLabels(softLeftKey, labels[19], -1, "");
                }

                // The right soft key also stops sound and resets the shared counters and saved
                // values while lockB keeps syncSound from restarting music.
                if (keyState == softRightKey) {
                    lockB = 1;
                    boolean stopping = true;
                    while (stopping) {
                        try {
                            System.gc();
                            sound.stopAndRelease();
                            stopping = false;
                        } catch (Exception ex) {
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException interruptedException) {
                                stopping = false;
                            }
                        }
                    }

                    setSoftLabels(softLeftKey, labels[19], -1, "");
                    lockB = 0;

                    for (int i = 0; i < 10; ++i) {
                        counters[i] = 0;
                    }

                    savedA = 0;
                    savedC = 0;
                    savedB = 0;
                }

                // The player is released on every game-over tick, whether or not sound is enabled.
                boolean stopping = true;
                while (stopping) {
                    try {
                        System.gc();
                        sound.stopAndRelease();
                        stopping = false;
                    } catch (Exception ex) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException interruptedException) {
                            stopping = false;
                        }
                    }
                }
                pendingKey = 0;

            } else if (state == stateSound) {
                // Up and down both toggle between the two rows by wrapping within 0..1.
                if (keyState == dirUp) {
                    --menuChoice;
                    if (menuChoice < 0) {
                        menuChoice = 1;
                    }
                }

                if (keyState == dirDown) {
                    ++menuChoice;
                    if (menuChoice > 1) {
                        menuChoice = 0;
                    }
                }

                if (keyState == softRightKey) {
                    state = stateTitle;
                    paused = false;
                    setSoftLabels(softLeftKey, labels[19], -1, "");
                    for (int i = 0; i < 10; ++i) {
                        counters[i] = 0;
                    }
                }

                // Confirming copies the highlighted row into soundOn, saves it to the record store
                // and returns to the title. The right soft key returns without saving.
                if (keyState == softLeftKey || keyState == dirFire) {
                    if (menuChoice == 1) {
                        soundOn = 1;
                    }

                    if (menuChoice == 0) {
                        soundOn = 0;
                    }

                    saveSound(soundOn);
                    state = stateTitle;
                    paused = false;
                    setSoftLabels(softLeftKey, labels[19], -1, "");

                    for (int i = 0; i < 10; ++i) {
                        counters[i] = 0;
                    }
                }

                pendingKey = 0;
            } else if (state == stateHelp) {
                // Leaving help frees the help image before reloading the background from /27.png,
                // which the help screen had released.
                if (keyState == softRightKey) {
                    state = stateTitle;

                    try {
                        helpImage = null;
                        System.gc();
                        Thread.sleep(20L);
                        images[27] = Image.createImage("/27.png");
                        setSoftLabels(softLeftKey, labels[19], -1, "");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                pendingKey = 0;
            }

            repaint();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One play tick. In order it runs the item spawner, the projectile launcher, projectile
     * motion, item motion, player movement, hit tests, catch tests and the end-of-round checks.
     */
    private void updateState() {
        if (spawnDelay > 0) {
            --spawnDelay;
            // The item is created when spawnDelay passes 14, while drawTarget is showing the
            // target image. If all four slots are busy, no item drops this cycle.
            if (spawnDelay == 14) {
                int free = 4;
                for (int i = 0; i < 4; ++i) {
                    if (itemActive[i]) continue;
                    free = i;
                    break;
                }
                if (free != 4) {
                    // Items start at the slot's position: slot 6 gives x 22+52*2 = 126 and y
                    // 16+60*1 = 76.
                    startX[free] = 22 + 52 * (targetSlot % 4);
                    startY[free] = 16 + 60 * (targetSlot / 4);
                    ageTicks[free] = 0;
                    itemThrown[free] = false;
                    itemActive[free] = true;
                }
            }
        } else {
            int next;
            // The new slot must differ from both targetColumn and the current slot, so consecutive
            // drops never repeat a slot.
            do {
                next = Math.abs(random.nextInt() % 8);
            } while (next == targetColumn || next == targetSlot);
            targetSlot = next;
            // nextInt() % 3 lies in -2..2, so the delay is 30, 35, 40, 45 or 50 ticks.
            spawnDelay = 40 + random.nextInt() % 3 * 5;
        }
        if (attackDelay > 0) {
            --attackDelay;
            // Fires when the highlight reaches 5: one projectile on easy and two otherwise.
            // projFrame starts at i, so a pair begins on different images.
            if (attackDelay == 5) {
                int count = 2;
                if (difficulty == 0) {
                    count = 1;
                }
                int free = 4;
                for (int i = 0; i < count; ++i) {
                    for (int j = 0; j < 4; ++j) {
                        if (projActive[j]) continue;
                        free = j;
                        break;
                    }
                    if (free == 4) continue;
                    if (count == 2) {
                        // A pair starts 20 units apart (12 and 32 past the column's left edge),
                        // while a single shot starts centred at 26.
                        projStartX[free] = 12 + 52 * (targetColumn % 4) + i * 20;
                    } else {
                        projStartX[free] = 26 + 52 * (targetColumn % 4);
                    }
                    projStartY[free] = 40 + 60 * (targetColumn / 4);
                    projAge[free] = 0;
                    projFrame[free] = i;
                    projActive[free] = true;
                    // On easy, a player left of the column gets directions 0..2 and anyone else
                    // gets 2..4, so the shot leans toward the player's side.
                    if (difficulty == 0) {
                        if (playerX < 10 + 60 * (targetColumn % 4)) {
                            projDirection[free] = Math.abs(random.nextInt() % 3);
                            continue;
                        }
                        projDirection[free] = 2 + Math.abs(random.nextInt() % 3);
                        continue;
                    }
                    // On harder levels, the first shot takes the lower of two adjacent directions
                    // and the second shot the higher pair. Player far left: 0-1 and 2-3. Centred:
                    // 1-2 and 3-4.
                    if (playerX < -10 + 60 * (targetColumn % 4)) {
                        projDirection[free] = i * 2 + Math.abs(random.nextInt() % 2);
                        continue;
                    }
                    // Player far right: the first shot gets 2-3 and the second 4-5. The value 5 is
                    // clamped to 4 so it stays inside the five-entry tables.
                    if (playerX > 84 + 60 * (targetColumn % 4)) {
                        projDirection[free] = 2 + i * 2 + Math.abs(random.nextInt() % 2);
                        if (projDirection[free] <= 4) continue;
                        projDirection[free] = 4;
                        continue;
                    }
                    projDirection[free] = 1 + i * 2 + Math.abs(random.nextInt() % 2);
                }
            }
        } else {
            int next;
            do {
                next = Math.abs(random.nextInt() % 4);
            } while (next == targetColumn || next == targetSlot);
            targetColumn = next;
            // Same -2..2 spread as the spawner, giving 20 to 40 ticks between volleys.
            attackDelay = 30 + random.nextInt() % 3 * 5;
        }
        for (int i = 0; i < 4; ++i) {
            if (!projActive[i]) continue;
            // Position scales with age, which grows by 6 per tick. Direction 4 at age 12 on normal
            // gives 77*12/100 = 9 right and 64*12/100 = 7 down. Hard divides by 66, about 1.5
            // times faster.
            projX[i] = projStartX[i] + dxTable[projDirection[i]] * projAge[i] / (difficulty == 2 ? 66 : 100);
            projY[i] = projStartY[i] + dyTable[projDirection[i]] * projAge[i] / (difficulty == 2 ? 66 : 100);
            projFrame[i] = 1 + projFrame[i];
            projFrame[i] = projFrame[i] & 1;
            // A projectile is retired once it leaves the right, left or bottom edge of layout
            // space.
            if (projX[i] > 240 || projX[i] < -32 || projY[i] > 240) {
                projActive[i] = false;
            }
            projAge[i] = 6 + projAge[i];
        }
        int catching = 0;
        for (int i = 0; i < 4; ++i) {
            if (!itemActive[i]) continue;
            if (itemThrown[i]) {
                // Thrown items fly upward (dy is subtracted) at a third faster rate: direction 4
                // at age 9 moves 77*9/25 = 27 right and 64*9/33 = 17 up.
                sprX[i] = startX[i] + dxTable[itemDirection[i]] * ageTicks[i] / 25;
                sprY[i] = startY[i] - dyTable[itemDirection[i]] * ageTicks[i] / 33;
                ageTicks[i] = 3 + ageTicks[i];
                // Thrown items also expire after age 32, which is 11 ticks at 3 per tick, even if
                // still on screen.
                if (sprX[i] > 240 || sprX[i] < -32 | sprY[i] < -32 || ageTicks[i] > 32) {
                    itemActive[i] = false;
                    continue;
                }
                continue;
            }
            // Falling items sway up to ±4 units (100/25) and drop 2 units per tick.
            sprX[i] = startX[i] + sineTable[ageTicks[i] % 20] / 25;
            sprY[i] = startY[i] + ageTicks[i];
            ageTicks[i] = 2 + ageTicks[i];
            if (sprY[i] > 240) {
                itemActive[i] = false;
            }
            // Only the first item below y 112 in a tick triggers the catch pose, and not during
            // hit recovery. animFrame then cycles 0..5 for the pose.
            if (sprY[i] <= 112 || animState == 2 || catching != 0) continue;
            catching = 1;
            animState = 1;
            animFrame = 1 + animFrame;
            if (animFrame <= 5) continue;
            animFrame = 0;
        }
        // With no item low enough, the catch pose falls back to walking.
        if (catching == 0 && animState == 1) {
            animState = 0;
        }
        if (animState != 2) {
            // Movement is 4 units per tick within 0..176. During a catch only position and facing
            // change, and the catch pose keeps its frames.
            if (keyState == dirRight) {
                if (playerX < 176) {
                    playerX += 4;
                }
                facing = 0;
                if (catching == 0) {
                    animFrame = 1 + animFrame;
                    animFrame = animFrame & 3;
                    animState = 0;
                }
            }
            if (keyState == dirLeft) {
                if (playerX > 0) {
                    playerX -= 4;
                }
                facing = 1;
                if (catching == 0) {
                    animFrame = 1 + animFrame;
                    animFrame = animFrame & 3;
                    animState = 0;
                }
            }
            if (keyState != dirRight && keyState != dirLeft && catching == 0) {
                animFrame = 1;
            }
        } else if (animFrame > 0) {
            --animFrame;
        } else {
            animState = 0;
        }
        for (int i = 0; i < 4; ++i) {
            // A projectile hits when it is inside the player's box from 8 units left to 40 right
            // and within 24 units up or down.
            if (!projActive[i] || projX[i] <= playerX - 8 || projX[i] >= playerX + 40 || projY[i] <= playerY - 24 || projY[i] >= playerY + 24) continue;
            // A hit knocks up to two caught items out of the player's hands.
            animState = 2;
            animFrame += 10;
            projActive[i] = false;
            // A hit costs up to two caught items: min(2, caught), so with 1 caught only 1 is lost.
            int dropped = 2;
            if (caught < 2) {
                dropped = caught;
            }
            caught -= dropped;
            for (int j = 0; j < dropped; ++j) {
                int free = 4;
                for (int k = 0; k < 4; ++k) {
                    if (itemActive[k]) continue;
                    free = k;
                    break;
                }
                // Each dropped item is thrown from the player's hands if a slot is free. caught
                // has already been reduced either way.
                if (free == 4) continue;
                sprX[free] = startX[free] = playerX + 16;
                sprY[free] = startY[free] = playerY - 8;
                ageTicks[free] = 0;
                itemThrown[free] = true;
                itemActive[free] = true;
                // The first dropped item flies left (direction 0 or 1) and the second right
                // (direction 3 or 4).
                itemDirection[free] = j * 3 + Math.abs(random.nextInt() % 2);
            }
        }
        for (int i = 0; i < 4; ++i) {
            // Only falling items are caught, inside a box from 24 units left to 56 right and 24
            // above to 48 below. With playerY at 174, that means y between 150 and 222.
            if (!itemActive[i] || sprX[i] <= playerX - 24 || sprX[i] >= playerX + 56 || sprY[i] <= playerY - 24 || sprY[i] >= playerY + 48 || itemThrown[i]) continue;
            itemActive[i] = false;
            ++caught;
        }
        // Time out ends the game: a 40-tick game-over scene follows with the game-over pose.
        if (timer == 0) {
            setSoftLabels(softLeftKey, "", -1, "");
            if (soundOn == 1) {
                boolean stopping = true;
                while (stopping) {
                    try {
                        System.gc();
                        sound.stopAndRelease();
                        stopping = false;
                    }
                    catch (Exception exception) {
                        try {
                            Thread.sleep(10L);
                        }
                        catch (InterruptedException interruptedException) {
                            stopping = false;
                        }
                    }
                }
                System.gc();
            }
            state = stateOver;
            sceneTicks = 40;
            animState = 4;
        }
        // Checked after the timeout test, so reaching the catch target on the last tick wins and
        // the state becomes stateClear.
        if (maxCatch <= caught) {
            setSoftLabels(softLeftKey, "", -1, "");
            state = stateClear;
            if (soundOn == 1) {
                boolean stopping = true;
                while (stopping) {
                    try {
                        System.gc();
                        sound.stopAndRelease();
                        stopping = false;
                    }
                    catch (Exception exception) {
                        try {
                            Thread.sleep(10L);
                        }
                        catch (InterruptedException interruptedException) {
                            stopping = false;
                        }
                    }
                }
                System.gc();
            }
            sceneTicks = 0;
            animState = 0;
        }
    }

    private void quitToMain() {
        main.exit();
    }

    /**
     * Inserts Continue at index 0. Callers check menuItems[0] first so the entry is never
     * duplicated.
     */
    public void addContinueItem() {
        String[] items = new String[1 + this.menuItems.length];
        items[0] = labels[34];
        for (int i = 0; i < this.menuItems.length; ++i) {
            items[i + 1] = this.menuItems[i];
        }
        this.menuItems = items;
    }

    /**
     * Drops index 0. It is called only after confirming that the first entry is Continue.
     */
    public void removeFirstItem() {
        String[] items = new String[this.menuItems.length - 1];
        for (int i = 1; i < this.menuItems.length; ++i) {
            items[i - 1] = this.menuItems[i];
        }
        this.menuItems = items;
    }

    /**
     * Loads /0.png to /27.png in order, repainting after each so the progress bar advances. The
     * first failure ends the loop, and the remaining slots stay null.
     */
    private void loadImages() {
        try {
            for (int i = 0; i < totalImages; ++i) {
                images[i] = Image.createImage("/" + i + ".png");
                ++loadedCount;
                repaint();
                Thread.sleep(10L);
            }
        }
        catch (Exception exception) {
            onLoadFailed();
        }
    }

    private void onLoadFailed() {
    }

    /**
     * Returns the widest of four measured strings, or 0 if all are empty.
     */
    public int getMaxLabelWidth() {
        int[] widths = new int[4];
        int max = 0;
        widths[0] = font.stringWidth(labels[7]);
        widths[1] = font.stringWidth(labels[8]);
        widths[2] = font.stringWidth("0 : " + labels[28]);
        widths[3] = font.stringWidth("1 : " + labels[29]);
        for (int i = 0; i < 4; ++i) {
            if (max >= widths[i]) continue;
            max = widths[i];
        }
        return max;
    }

    /**
     * Widest of the difficulty heading and its three options, found with the same running maximum.
     */
    public int getMaxMenuWidth() {
        int[] widths = new int[4];
        int max = 0;
        widths[0] = font.stringWidth(labels[28]);
        widths[1] = font.stringWidth(labels[2]);
        widths[2] = font.stringWidth(labels[3]);
        widths[3] = font.stringWidth(labels[4]);
        for (int i = 0; i < 4; ++i) {
            if (max >= widths[i]) continue;
            max = widths[i];
        }
        return max;
    }

    /**
     * Only the label texts are stored. Each text is mapped to a frame of the icon strip, and any
     * other text, an empty string or null gives -1, which hides the icon. The key arguments are
     * not read.
     */
    void setSoftLabels(int leftKey, String leftLabel, int rightKey, String rightLabel) {
        softLeftLabel = leftLabel;
        softRightLabel = rightLabel;
        if (softLeftLabel != null) {
            if (softLeftLabel.equals("Select") || softLeftLabel.equals("Change") || softLeftLabel.equals("Retry")) {
                leftCmd = 0;
            } else if (softLeftLabel.equals("Pause")) {
                leftCmd = 4;
            } else if (softLeftLabel.equals("Skip")) {
                leftCmd = 2;
            } else if (softLeftLabel.equals("Title")) {
                leftCmd = 3;
            } else if (softLeftLabel.equals("Resume")) {
                leftCmd = 1;
            } else if (softLeftLabel.equals("Quit")) {
                leftCmd = 0;
            } else {
                leftCmd = -1;
            }
        } else {
            leftCmd = -1;
        }
        if (softRightLabel != null) {
            if (softRightLabel.equals("Back")) {
                rightCmd = 1;
            } else if (softRightLabel.equals("Quit")) {
                rightCmd = 3;
            } else if (softRightLabel.equals("Title")) {
                rightCmd = 3;
            } else {
                rightCmd = -1;
            }
        } else {
            rightCmd = -1;
        }
    }
}
