/*
 * Runs a tile puzzle game on a Nokia full-screen canvas. The thread that runs run() loads the
 * images, then repeatedly calls updateFrame, which advances a numbered phase machine (opening
 * scene, level load, wait for a key, plan a move, animate it, level cleared, ending scenes) and
 * draws each result into an off-screen image that paint copies to the screen. Level objects live
 * in four parallel 32-slot arrays (posX, posY, cellState, type) filled by loadLevel from /st.dat,
 * while board keeps the static cell types and dirtyCells marks the cells to repaint. keyPressed
 * runs on the event thread and only records flags for the next tick; it and updateFrame are both
 * synchronized, so a tick never sees a half-recorded key. The outer state field decides whether
 * the loop updates, opens the menu through the controller, or quits, and the best level reached is
 * kept in a record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Extends Nokia's FullCanvas, so the two soft keys reach keyPressed as the key codes KEY_SOFTKEY1
 * and KEY_SOFTKEY2.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Supplies the starting level, takes the pause-menu request and the game-over call; the
     * constructor already calls it, so it must be non-null when passed in.
     */
    private GameNavigator controller = null;

    private Image buffer;//可以调用Graphics类的方法，并可以使用四个绘图函数绘制到 Image 的绘制表面上
    private Graphics bufferGraphics;
    /**
     * Becomes true once phase 5 has run; until then the right soft key posts no restart, so a
     * restart cannot be requested during the opening scene.
     */
    private boolean bufferReady = false;

    /**
     * Only cleared by stop(); the loop in run() ends through STATE_QUIT, not through this
     * reference.
     */
    private Thread thread;

    //状态：控制 run() 中执行的动作
    private volatile int state = STATE_LOADING;
    /**
     * STATE_FINISHED has no case in the run loop's switch or in paint, so after a pause has opened
     * the menu the loop only repaints, drawing nothing, until stop() sets STATE_QUIT.
     */
    private static final int STATE_FINISHED = -1;
    private static final int STATE_LOADING = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_INIT = 2;
    /**
     * Set by the left soft key in STATE_RUNNING or by hideNotify; the run loop turns it into a
     * single openMenuWithContinue call followed by STATE_FINISHED.
     */
    private static final int STATE_PAUSED = 19;
    /**
     * In this state paint shows the restart box and key presses reach only updateState, where a
     * soft key or a digit 1 to 9 returns to STATE_RUNNING.
     */
    private static final int STATE_PLAYING = 20;
    private static final int STATE_QUIT = 30;

    //按键事件
    private static final int KEY_SOFT_LEFT = FullCanvas.KEY_SOFTKEY1;
    private static final int KEY_SOFT_RIGHT = FullCanvas.KEY_SOFTKEY2;
    /**
     * pressedKey and heldKey hold a key only while keyPressed runs: it sets them, updateState
     * reads them, and clearKeys zeroes them before keyPressed returns.
     */
    private static int pressedKey;
    private static int heldKey;

    /**
     * Level index used for the "Level N" label (N = startLevel + 1) and for the special pickup
     * rule on index 38; it starts from controller.getLevel() and is incremented in step with level
     * after each cleared level.
     */
    private int startLevel = 0;

    private GameEffects effects;

    //在手机中显示
    private static int screenWidth = 128;
    private static int screenHeight = 128;
    /**
     * Because the constructor sets screenWidth and screenHeight to the canvas size, (width -
     * screenWidth) / 2 is 0, so offsetX and offsetY end at 0 and toScreenX and toScreenY return
     * their input unchanged.
     */
    private int offsetX;
    private int maxX;
    private int offsetY;
    private int maxY;

    private Font font;
    private boolean firstFrame = true;

    static int sign;
    public final int speed = 7;
    private boolean showMessage = false;

    /**
     * Pixels the player image is lifted in the first step of the state-9 animation in drawPlayer.
     */
    private final static byte WALK_ANIMATION_OFFSET = 4;//偏移量
    public final int frameDelay = 8;
    /**
     * Capacity of posX, posY, cellState and type.
     */
    public final byte maxObjects = 32;
    public final byte cellPad = 17;
    /**
     * Level indexes run from 0 to levelCount - 1 (39); index levelCount - 2 (38) is the level
     * whose item is drawn one cell left of its stored position.
     */
    public final byte levelCount = 40;
    /**
     * A cell is 12 pixels placed from pixel 6, so the 9 columns span x 6 to 114 and the 8 rows y 6
     * to 102 in buffer coordinates.
     */
    public final byte columnCount = 9;
    public final byte rowCount = 8;
    private int drawWidth;
    private int drawHeight;
    /**
     * updateFrame advances it and drawFrame picks what to draw from it. Cases fall through on
     * purpose, so one tick can pass several phases; for example phases 0 to 3 run in a single call
     * and stop at 13.
     */
    private int phase = 1;//表示不同的画面
    //每个键的状态
    private int[] keyFlags;
    /**
     * drawFrame sets it to 0 at its end and updateFrame sets it back to 1 right after, so after
     * every accepted tick it holds 1.
     */
    private int needsRedraw;
    /**
     * Indexed by cell type when drawing board cells; tile 0 is also drawn under types 2 and 3,
     * tile 5 stands for type 13, tile 6 forms the borders and tiles 13 to 16 serve the player
     * animations.
     */
    private Image[] tileImages;
    private short selected = -1;
    //存对应关卡的信息
    private byte[] type;
    /**
     * Per-object motion state, read from the high nibble of each object's first byte: 6 is at
     * rest, 2 to 5 move one cell left, right, up and down, 7 and 8 are the player walking left and
     * right, 12 and 13 its moves up and down, and 9, 10 and 11 the player states set by
     * resolveMove on a type 2 or 3 below, by checkPickup and by checkExit.
     */
    private byte[] cellState;
    private byte[] posX;//记录x
    private byte[] posY;//记录y
    /**
     * Static grid of cell types for objects loadLevel does not treat as movable (types up to 4,
     * and 13); drawIntro and drawDirty draw cells from it, and the opening and ending scenes reuse
     * it with a floor on row 6.
     */
    private byte[][] board;//不同地图的信息不同
    /**
     * 0 leaves a cell alone, 1 asks for one redraw (the draw clears it), and 2, which loadLevel
     * gives type 2 and 3 cells, is never cleared, so those cells are repainted on every drawDirty
     * and keep animating.
     */
    private byte[][] dirtyCells;
    private int level;
    private int maxLevel;
    /**
     * Number of live entries in the object arrays; every loop over objects stops at it.
     */
    private byte count;//对象数量
    /**
     * Tick counter of the current phase; during a move it steps 2, 4, ..., 12, which doubles as
     * the pixel offset of a sliding sprite, since a cell is 12 pixels wide.
     */
    private int frame;//动画播放的帧
    /**
     * Slot of the type-12 object, found again by findStartIndex after every load.
     */
    private byte playerIndex;
    /**
     * Becomes 1 once checkPickup finds the item; checkExit accepts the exit only then, and phase 6
     * resets it to 0 on every load.
     */
    private byte pickedUp = 0;
    /**
     * col and row serve as shared loop indexes in updateFrame, loadLevel and drawFrame and also as
     * scratch values (col as the wave step in phase 22, row as the player's y in phase 25), so
     * neither keeps a value across those uses.
     */
    private int col;
    private int row;
    //通关动画中的水平摆动位置
    private int[] waveOffsets = {72, 68, 66, 65, 66, 68, 72, 76, 78, 79, 78, 76};
    /**
     * Time of the last accepted tick; updateFrame ignores calls less than 66 ms later, which caps
     * the game at about 15 ticks a second.
     */
    static long lastFrameTime;
    static Font labelFont;
    static int canvasWidth;
    static int canvasHeight;
    /**
     * Last text passed to drawCenteredText; drawIntro also overwrites it with the "Level N" label.
     */
    static String message;
    /**
     * Filled in run from /p1.png to /p10.png, so playerImages[j] comes from /p(j+1).png.
     */
    private Image[] playerImages = new Image[10];

    /**
     * Creates the off-screen buffer, the grids and the object arrays, reads the stored best level
     * and the start level, and must finish before run() uses any of them.
     */
    public GameCanvas(GameNavigator controller) {
        this.controller = controller;

        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();

        // 初始化图形缓冲区
        buffer = Image.createImage(canvasWidth, canvasHeight);
        bufferGraphics = buffer.getGraphics();

        drawWidth = this.getWidth();
        drawHeight = this.getHeight();
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        int width = this.getWidth();
        int height = this.getHeight();

        offsetX = (width - screenWidth) / 2;

        if (offsetX < 0) {
            offsetX = 0;
        }

        maxX = offsetX + screenWidth;

        offsetY = (height - screenHeight) / 2;

        if (offsetY < 0) {
            offsetY = 0;
        }

        maxY = offsetY + screenHeight;

        //载入文字
        labelFont = Font.getFont(Font.FACE_MONOSPACE,
                                 Font.STYLE_PLAIN, Font.SIZE_SMALL);

        font = Font.getFont(Font.FACE_MONOSPACE,
                            Font.STYLE_PLAIN, Font.SIZE_SMALL);


        // Slots used: 0 left, 1 right, 2 up, 3 down, 4 restart request, 6 fire, 7 any key.
        // keyPressed sets them and resetKeyFlags clears all eight, mostly at phase changes.
        keyFlags = new int[8];
        // board and dirtyCells are [columnCount][rowCount], which is 9 columns by 8 rows.
        board = new byte[columnCount][rowCount];
        dirtyCells = new byte[columnCount][rowCount];

        posX = new byte[maxObjects];
        posY = new byte[maxObjects];
        cellState = new byte[maxObjects];
        type = new byte[maxObjects];

        needsRedraw = 0x0;
        this.tileImages = new Image[17];
        this.col = 0;

        this.phase = 0;
        this.level = 0;

        //读取最大关卡数
        maxLevel = readMaxLevel("max");
        // The controller's level is taken once and then reset to 0; phase 3 later copies
        // startLevel into level, which picks the first level loaded.
        startLevel = controller.getLevel();
        controller.setLevel(0);

        effects = createEffects();
    }

    //根据按键切换状态
    private void updateState() {
        // Called only from keyPressed, while pressedKey and heldKey still hold the key; during
        // loading nothing changes.
        if (state != STATE_LOADING) {
            switch (state) {
                case STATE_RUNNING:
                    if (heldKey == KEY_SOFT_LEFT) {
                        {
                            state = STATE_PAUSED;
                            effects.pause();
                        }
                    }
                    break;

                case STATE_PLAYING:
                    // The digit test is a range check on the key code, which matches the MIDP key
                    // codes of keys 1 to 9 because they equal the characters '1' to '9'.
                    if (heldKey == KEY_SOFT_LEFT || heldKey == KEY_SOFT_RIGHT) {
                        state = STATE_RUNNING;
                        effects.replayIntro();
                    }

                    //数字键 1~9 也返回游戏
                    if (pressedKey < '1' || pressedKey > '9') {
                        break;
                    }

                    state = STATE_RUNNING;
                    effects.replayIntro();
                    break;
            }
        }
    }

    //主循环
    public final void run() {
        // Keys are cleared and the state set to loading before the images load, so paint shows the
        // loading text meanwhile.
        this.clearKeys();
        state = STATE_LOADING;

        //预先载入全部图片
        try {
            int j;

            // A missing image throws IOException, which leaves this try block, so a failure here
            // also leaves every tile slot null.
            for (j = 0; j < 10; j++) {
                playerImages[j] = Image
                        .createImage("/p" + (j + 1) + ".png");
            }


            // Tiles /0.png to /16.png fill all 17 slots of tileImages. A failed load stops the
            // rest of the loop and leaves those slots null.
            for (j = 0; j < tileImages.length; j++) {
                tileImages[j] = Image.createImage("/" + j + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // From STATE_INIT the loop starts updating at once; the first updateFrame call works
        // because phase 0 ignores the 66 ms throttle.
        state = STATE_INIT;

        // The loop has no sleep of its own; pacing comes from the 66 ms check in updateFrame and
        // from serviceRepaints, which waits until the requested paint has run.
        while (true) {
            if (state == STATE_QUIT) {
                break;
            } else {
                switch (state) {
                    case STATE_RUNNING:
                        updateFrame(bufferGraphics);
                        break;
                    case STATE_INIT:
                        updateFrame(bufferGraphics);
                        break;
                    case STATE_PAUSED:
                        // The state moves straight to STATE_FINISHED, so each pause opens the menu
                        // only once.
                        controller.openMenuWithContinue();
                        state = STATE_FINISHED;
                        break;
                }
                this.repaint();
                this.serviceRepaints();
            }
        }
        // Reached after stop() sets STATE_QUIT, or after phase 22 sets it on a key press.
        controller.onGameOver();
    }

    /**
     * In STATE_RUNNING and STATE_INIT paint only copies the buffer filled by updateFrame;
     * STATE_PAUSED, STATE_FINISHED and STATE_QUIT draw nothing.
     */
    public final void paint(Graphics graphics) {
        switch (state) {
            case STATE_LOADING:
                drawLoading(graphics);
                break;
            case STATE_RUNNING:
            case STATE_INIT:
                drawBuffer(graphics);
                break;
            case STATE_PLAYING:
                drawRestart(graphics);
                break;
        }
    }

    private void drawBuffer(Graphics graphics) {
        if (buffer != null) {
            graphics.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draws the restart box and requests another repaint, so in STATE_PLAYING paint keeps
     * scheduling itself.
     */
    private void drawRestart(Graphics graphics) {
        drawCenteredText(graphics, "Level restart");
        this.repaint();
    }

    /**
     * Fills the screen black and writes the text centered in white; used while run() loads images.
     */
    private void drawLoading(Graphics graphics) {
        graphics.clipRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(this.font);
        graphics.setColor(255, 255, 255);

        graphics.drawString("Loading game...", screenWidth / 2, screenHeight / 2,
                            Graphics.HCENTER | Graphics.BASELINE);
    }

    /**
     * Runs on the event thread and is synchronized like updateFrame, so flags and frame change
     * only between ticks. In STATE_RUNNING and STATE_INIT it turns the key into keyFlags slots; in
     * STATE_PLAYING only updateState sees it.
     */
    public final synchronized void keyPressed(int keyCode) {
        switch (state) {
            case STATE_RUNNING:
            case STATE_INIT:
                pressedKey = keyCode;
                heldKey = pressedKey;
                //右软键：重新开始本关
                if (keyCode == KEY_SOFT_RIGHT) {
                    if (bufferReady) {
                        if (phase != 7 && phase != 11) {
                            showMessage = true;
                            drawRestart(bufferGraphics);
                            keyFlags[4] = 1;
                        }
                    }
                }

                // Setting frame to 12 in phase 9 ends the current move on the next tick: phase 9
                // adds 2, finds 14 not below 12 and commits the move at once.
                if (phase == 9) {
                    frame = 12;
                }

                // Each direction matches its numeric key, a negative device key code, or the
                // Canvas game-action constant, all compared directly with keyCode.
                if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
                    keyFlags[2] = 1;
                } else if (keyCode == Canvas.UP) {
                    keyFlags[2] = 1;
                }

                if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
                    keyFlags[3] = 1;
                } else if (keyCode == Canvas.DOWN) {
                    keyFlags[3] = 1;
                }

                if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
                    keyFlags[0] = 1;
                } else if (keyCode == Canvas.LEFT) {
                    keyFlags[0] = 1;
                }

                if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
                    keyFlags[1] = 1;
                } else if (keyCode == Canvas.RIGHT) {
                    keyFlags[1] = 1;
                }

                if (keyCode == Canvas.KEY_NUM5) {
                    keyFlags[6] = 1;
                } else if (keyCode == Canvas.FIRE) {
                    keyFlags[6] = 1;
                }

                //任意键
                keyFlags[7] = 1;
                updateState();
                break;

            case STATE_PLAYING:
                pressedKey = keyCode;
                heldKey = pressedKey;
                updateState();
                break;

            default:
                break;
        }

        // Clearing here means pressedKey and heldKey never carry into the next press; game logic
        // reads keys only through keyFlags.
        this.clearKeys();
    }

    private void clearKeys() {
        pressedKey = 0;
        heldKey = 0;
    }

    /**
     * STATE_QUIT ends the run loop at its next check, after which run() calls
     * controller.onGameOver().
     */
    public final void stop() {
        state = STATE_QUIT;

        effects.stop();
        if (this.thread != null) {
            this.thread = null;
        }

    }

    /**
     * If this runs while run() is still loading, run() later sets STATE_INIT; both states drive
     * updateFrame, so the game proceeds either way.
     */
    public final void start() {
        effects.replayIntro();

        state = STATE_RUNNING;
    }

    /**
     * Both paths end in GameEffects.getInstance(controller); a missing Nokia class makes
     * Class.forName throw, the catch absorbs it, and the probes only decide whether newInstance
     * runs first.
     */
    private GameEffects createEffects() {
        GameEffects effects;
        try {
            //检查 Nokia 声音与设备控制类是否存在
            Class.forName("com.nokia.mid.sound.Sound");
            Class.forName("com.nokia.mid.sound.SoundListener");
            Class.forName("com.nokia.mid.ui.DeviceControl");
            Class.forName("GameEffects").newInstance();
            effects = GameEffects.getInstance(controller);
        } catch (Exception exception) {
            effects = GameEffects.getInstance(controller);
        }
        return effects;
    }

    /**
     * One game tick: advance the phase machine, then draw the resulting frame into graphics. A
     * case that ends in break draws whatever phase it left set, and cases without break run the
     * next case in the same call.
     */
    public final synchronized void updateFrame(Graphics graphics) {
        //此处为主动画进程   phase
        if (phase == 0 || System.currentTimeMillis() - lastFrameTime >= 66) {
            lastFrameTime = System.currentTimeMillis();
            switch (phase) {
                case 0:
                    phase = 1;
                // col starts at 0, so this test passes on the first run; phases 2 and 3 then
                // follow in the same call and leave phase 13 with level set to startLevel.
                case 1:
                    if (this.col <= 17) {
                        this.col = 17;
                        phase = 2;
                        this.resetKeyFlags();
                    }

                case 2:
                    phase = 3;
                    this.resetKeyFlags();
                case 3:
                    this.level = this.startLevel;
                    phase = 13;
                    this.resetKeyFlags();
                    break;
                // Phase 4 starts a level after a cleared level, from phase 12 or after the last
                // ending scene: it sets STATE_INIT briefly and falls into phase 5, which sets
                // STATE_RUNNING and moves on to the load in phase 6.
                case 4:
                    onEnter();
                    state = STATE_INIT;
                    phase = 5;
                case 5:
                    phase = 6;
                    effects.playIntro();

                    state = STATE_RUNNING;

                    showMessage = false;
                    this.bufferReady = true;
                    this.resetKeyFlags();
                    break;
                case 6://载入关卡
                    System.out.println(" line 478 , case 6 ");
                    // A false result does not change the flow; phase 7 follows either way.
                    if (!this.loadLevel(this.level)) {
                    }
                    // The box stays for one second; the sleep happens inside synchronized
                    // updateFrame, so a key press made meanwhile waits until it ends.
                    if (showMessage) {
                        drawRestart(graphics);
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                        }
                    }
                    // The player is located after the load, because the slot order comes from the
                    // level data.
                    this.playerIndex = findStartIndex();

                    this.pickedUp = 0;
                    this.frame = 0;
                    this.resetKeyFlags();

                    onEnter();

                    this.phase = 7;
                    break;
                case 7://等待按键开始
                    // Phase 7 waits for any key. keyFlags[7] is set by every key press in the
                    // running and init states.
                    if (keyFlags[7] == 1) {
                        phase = 8;
                    }
                    System.out.println("7: waiting for pressing any key ...");
                    // Flags are cleared every tick, so only a key pressed since the previous tick
                    // starts the level.
                    this.resetKeyFlags();
                    break;
                case 8:
                    phase = 10;
                    break;
                // Phase 9 animates one move: frame rises by 2 per tick (2, 4, ..., 12) while
                // markDirty repaints the cells of moving objects; at 12 shiftTiles commits every
                // move and control falls into phase 10 to plan the next one.
                case 9:
                    if (keyFlags[4] == 1) {
                        phase = 6;
                        break;
                    }
                    this.frame += 2;
                    this.markDirty();
                    if (this.frame < 12) {
                        break;
                    }
                    this.phase = 10;
                    this.shiftTiles();
                // Phase 10 plans the next move in a fixed order: settle finished moves, take the
                // item, reload after a type 2 or 3 hit, reload on request, start a push, stop
                // tiles at walls, then let resolveMove and the keys set the player's state.
                case 10:
                    this.frame = 0;
                    this.clampTiles();

                    if (checkPickup()) {
                        this.phase = 9;
                        this.resetKeyFlags();
                        break;
                    }

                    // State 9 was set by resolveMove in the previous round; its phase 9 animation
                    // has now played, so the level reloads.
                    if (this.cellState[this.playerIndex] == 9) {
                        this.phase = 6;
                        this.resetKeyFlags();
                        break;
                    }

                    //重新开始本关
                    if (this.keyFlags[4] == 1) {
                        this.phase = 6;
                        this.resetKeyFlags();
                        break;
                    }

                    // pushTile runs before checkWalls, so a tile set moving on this tick is
                    // stopped at once if something blocks its way.
                    this.pushTile();
                    this.checkWalls();
                    // Keys steer the player only when resolveMove finds something to stand on; a
                    // falling player keeps state 5.
                    if (this.resolveMove()) {
                        this.movePlayer();
                    }
                    // checkExit requires pickedUp == 1, so the exit does nothing until the item
                    // has been taken.
                    if (this.checkExit()) {
                        this.frame = 0;
                        this.phase = 11;
                        onEnter();
                        sign = 0;
                        //清空全部按键
                        this.resetKeyFlags();
                        break;
                    }
                    // Every other outcome, standing still included, goes through a full phase 9
                    // animation of 6 ticks before the next decision.
                    this.phase = 9;
                    this.resetKeyFlags();
                    break;
                // Cleared animation: 48 ticks at 66 ms, about 3.2 seconds, with the effect played
                // on tick 2.
                case 11:
                    this.frame += 1;
                    if (this.frame == 2) {
                        effects.playEffect();
                    }
                    this.markDirty();
                    if (this.frame < 48) {
                        break;
                    }

                    this.resetKeyFlags();             //clear key flags

                    // Index 39 is the last of the 40 levels; clearing it starts the ending at
                    // phase 19 instead of loading another level.
                    if (level == 39) {
                        this.phase = 19;
                        break;
                    }

                    if (level < 39) {
                        this.level = this.level + 1;
                    }

                    // The best level is stored only when exceeded: clearing level 4 makes level 5,
                    // and with maxLevel at 3 both maxLevel and the "max" record become 5.
                    if (this.level > this.maxLevel) {
                        this.maxLevel = this.level;
                        writeMaxLevel("max", maxLevel);
                    }
                    // startLevel follows level so the label stays one above the loaded index, and
                    // the controller's level is set to 0 again.
                    this.startLevel++;
                    controller.setLevel(0);

                    this.phase = 4;
                    break;
                // Waits for fire and then starts a level through phase 4; flags are cleared only
                // when fire is seen, so an earlier flag stays set here.
                case 12:
                    if (this.keyFlags[6] == 1) {
                        this.phase = 4;
                        this.resetKeyFlags();
                    }
                    break;
                // Phases 13 to 18 play the opening scene: the board is cleared and gets a floor on
                // row 6, then timed steps run whose pictures are drawn in drawFrame, each step
                // marking the cells its sprites pass over so drawDirty repaints behind them.
                case 13:
                    //清空缓存画面
                    for (row = 0; row < rowCount; this.row++) {
                        for (col = 0; col < columnCount; this.col++) {
                            this.board[this.col][this.row] = 0;
                        }
                    }

                    // Fills row rowCount - 2 (row 6) with tile 1 to form the floor of the scene.
                    for (this.col = 0; this.col < columnCount; this.col++) {
                        this.board[this.col][rowCount - 2] = 1;
                    }
                    this.frame = 0;
                    this.phase = 14;
                case 14:
                    this.frame += 1;
                    // Phase 14 is drawn for frames 1 to 18; at 19 frame resets and phase 15 begins
                    // in the same tick.
                    if (this.frame <= 18) {
                        break;
                    }
                    this.frame = 0;
                    this.phase = 15;
                case 15:
                    this.frame += 1;
                    // These cells lie on the diagonal path of the tile drawn in phase 15, from
                    // cell (7, 1) down to (4, 4), so the moving tile leaves no trail.
                    dirtyCells[columnCount - 2][rowCount - 7] = 1;
                    dirtyCells[columnCount - 2][rowCount - 6] = 1;
                    dirtyCells[columnCount - 3][rowCount - 7] = 1;
                    dirtyCells[columnCount - 3][rowCount - 6] = 1;
                    dirtyCells[columnCount - 3][rowCount - 5] = 1;
                    dirtyCells[columnCount - 4][rowCount - 6] = 1;
                    dirtyCells[columnCount - 4][rowCount - 5] = 1;
                    dirtyCells[columnCount - 4][rowCount - 4] = 1;
                    dirtyCells[columnCount - 5][rowCount - 5] = 1;
                    dirtyCells[columnCount - 5][rowCount - 4] = 1;
                    if (this.frame <= 9) {
                        break;
                    }
                    this.frame = 0;
                    this.phase = 16;
                case 16:
                    // Cells 1 to 3 on rows 4 and 5 cover the player's hop to the left drawn in
                    // phase 16.
                    for (int i = 1; i < columnCount - 5; i++) {
                        dirtyCells[i][rowCount - 4] = 1;
                        dirtyCells[i][rowCount - 3] = 1;
                    }
                    if (this.frame < 6) {
                        this.frame += 1;
                        break;
                    }
                    this.frame = 0;
                    this.phase = 17;
                case 17:
                    frame++;
                    dirtyCells[1][rowCount - 3] = 1;
                    dirtyCells[2][rowCount - 3] = 1;
                    dirtyCells[3][rowCount - 3] = 1;
                    dirtyCells[4][rowCount - 3] = 1;
                    // Column 4 is marked on rows 0 to 5 because the two tiles at x 54 rise 4
                    // pixels a tick through it in phase 17.
                    for (int i = 0; i < rowCount - 2; i++) {
                        dirtyCells[4][i] = 1;
                    }
                    if (this.frame <= 15) {
                        break;
                    }
                    this.frame = 0;
                    this.phase = 18;
                case 18:
                    frame++;
                    if (this.frame <= 9) {
                        break;
                    }
                    this.frame = 0;
                    // The opening hands over to phase 5, which starts the first level.
                    this.phase = 5;
                    this.resetKeyFlags();
                    break;

                // Phases 19 to 27 are the ending after level 39: the board is rebuilt as in the
                // opening, and phase 21 later picks phase 23 when level is 30 and phase 22
                // otherwise.
                case 19:
                    onEnter();
                    //清空缓存画面
                    for (row = 0; row < rowCount; this.row++) {
                        for (col = 0; col < columnCount; this.col++) {
                            this.board[this.col][this.row] = 0;
                        }
                    }
                    for (this.col = 0; this.col < columnCount; this.col++) {
                        this.board[this.col][rowCount - 2] = 1;
                    }
                    this.frame = 0;
                    this.phase = 20;
                case 20:
                    this.frame += 1;
                    for (this.col = 2; this.col < columnCount - 3; this.col++) {
                        dirtyCells[this.col][rowCount - 3] = 1;
                    }
                    if (this.frame <= 18) {
                        break;
                    }
                    this.frame = 0;
                    this.phase = 21;
                case 21:
                    this.frame += 1;
                    if (this.frame <= 6) {
                        break;
                    }
                    this.frame = 0;
                    if (this.level == 30) {
                        this.phase = 23;
                    } else {
                        this.phase = 22;
                    }
                    break;
                // Phase 22 pins level and maxLevel to 39 and holds the closing picture; any key
                // (keyFlags[7], not cleared in this phase) quits the game, and after 30000 ticks,
                // about 33 minutes at 66 ms, play restarts from phase 2.
                case 22:
                    maxLevel = 39;
                    this.level = 39;
                    for (int i = 1; i < rowCount - 3; i++) {
                        dirtyCells[columnCount - 4][i] = 1;
                        dirtyCells[columnCount - 3][i] = 1;
                    }
                    this.frame += 1;
                    if (this.keyFlags[7] == 1) {
                        state = STATE_QUIT;
                    }
                    if (this.frame <= 30000) {
                        break;
                    }
                    this.phase = 2;
                    this.frame = 0;
                    break;
                case 23:
                    this.frame += 1;
                    dirtyCells[columnCount - 3][1] = 1;
                    if (this.frame <= 18) {
                        break;
                    }
                    this.frame = 0;
                    this.phase = 24;
                    break;
                case 24:
                    this.frame += 1;
                    for (this.row = 1; this.row < rowCount - 3; this.row++) {
                        dirtyCells[columnCount - 3][this.row] = 1;
                    }
                    if (this.frame <= 12) {
                        break;
                    }
                    this.frame = 0;
                    // row now serves as the player's y in phase 25: it starts at 66, drawFrame
                    // moves it up 2 pixels a tick for frames 1 to 8 (to 50) and down 4 for frames
                    // 9 to 12 (back to 66).
                    this.row = 66;
                    this.phase = 25;
                    break;
                case 25:
                    this.frame += 1;
                    for (this.col = 2; this.col < columnCount; this.col++) {
                        dirtyCells[col][rowCount - 5] = 1;
                        dirtyCells[col][rowCount - 4] = 1;
                        dirtyCells[col][rowCount - 3] = 1;
                    }
                    if (this.frame <= 12) {
                        break;
                    }
                    this.frame = 0;
                    this.phase = 26;
                    break;
                // Phase 26 is drawn only once, as the transition out of 25 with a full redraw; the
                // next tick moves straight on to 27.
                case 26:
                    this.phase = 27;
                case 27:
                    this.frame += 1;
                    for (this.col = 3; this.col < columnCount - 3; this.col++) {
                        this.dirtyCells[col][rowCount - 3] = 1;
                    }
                    if (this.frame <= 24) {

                        break;
                    }
                    this.frame = 0;
                    // After the last ending scene play returns to phase 4, which loads the level
                    // currently held in level.
                    this.phase = 4;
            }
        } else {
            return;
        }
        //进入画面
        this.drawFrame(graphics);
        this.needsRedraw = 1;
    }

    private void resetKeyFlags() {
        for (int i = 0; i < 8; i++) {
            keyFlags[i] = 0;
        }
    }

    /**
     * Ends one-cell moves after shiftTiles has committed them: states 2 to 5 and 13 go back to 6.
     * A push therefore moves one cell per fire press, while a fall goes on only because
     * resolveMove sets state 5 again each round; states 7, 8 and 12 are left for resolveMove and
     * movePlayer to overwrite.
     */
    public final void clampTiles() {
        for (int s = 0; s < count; s++) {
            if (cellState[s] > 1 && cellState[s] < 6) {
                cellState[s] = 6;
            }
            if (cellState[s] == 13) {
                cellState[s] = 6;
            }
        }
    }

    //推动玩家下方的方块
    public final void pushTile() {
        // Fire activates the tile directly below the player; activateAt gives that tile and the
        // player the same direction, so the player rides on it.
        if (this.keyFlags[6] == 1) {

            activateAt(posX[playerIndex], (byte) (posY[playerIndex] + 1));
        }
    }

    public final void checkWalls() {
        // Stops moving objects that would leave the grid or meet another object, by setting state
        // 6. getTypeAt skips the player and removed objects, so neither blocks a tile here.
        for (int i = 0; i < count; i++) {
            switch (cellState[i]) {
                case 2:
                case 7:
                    if (posX[i] < 1) {
                        cellState[i] = 6;
                    } else if (getTypeAt((byte) (posX[i] - 1), posY[i]) != 0) {
                        cellState[i] = 6;
                    }
                    break;
                case 3:
                case 8:
                    if (posX[i] == columnCount - 1) {
                        cellState[i] = 6;
                    } else if (getTypeAt((byte) (posX[i] + 1), posY[i]) != 0) {
                        cellState[i] = 6;
                    }
                    break;
                case 4:
                    // An upward move carries the player above the tile, so it needs the cell above
                    // empty and the cell two above empty or of type 4, 11 or 13; on row 0 or 1 the
                    // state is set to 6 first and stays 6 whatever follows.
                    if (posY[i] < 2) {
                        cellState[i] = 6;
                    }

                    if ((getTypeAt(posX[i], (byte) (posY[i] - 1)) == 0 || getTypeAt(posX[i], (byte) (posY[i] - 1)) == 12)) {
                        byte type = getTypeAt(posX[i], (byte) (posY[i] - 2));

                        if (type == 0 || type == 4) {
                            break;
                        }


                        if (type == 11) {
                            break;
                        }

                        if (type == 13) {
                            break;
                        }
                    }

                    cellState[i] = 6;
                    break;
                case 5:
                    if (posY[i] == rowCount - 1) {
                        cellState[i] = 6;
                    } else if (getTypeAt(posX[i], (byte) (posY[i] + 1)) != 0) {
                        cellState[i] = 6;
                    }
            }
        }
    }

    //拾取物品
    public final boolean checkPickup() {
        // Collects the first type-11 object the player reaches: normally on the same cell, but on
        // level index 38 one cell to the right, which is where drawObjects draws it. The item's
        // type becomes 0, removing it from drawing and from getTypeAt, and the player enters state
        // 10.
        for (int i = 0; i < count; i++) {
            if (type[i] != 11) {
                continue;
            }
            if (startLevel == levelCount - 2) {
                if (posX[playerIndex] + 1 != posX[i]
                        || posY[playerIndex] != posY[i]) {
                    continue;
                }
                pickedUp = 1;
                cellState[playerIndex] = 10;
                type[i] = 0;
                return true;
            } else {
                if (posX[playerIndex] != posX[i]
                        || posY[playerIndex] != posY[i]) {
                    continue;
                }
                pickedUp = 1;
                cellState[playerIndex] = 10;
                type[i] = 0;
                return true;
            }
        }
        return false;
    }

    public final boolean checkExit() {
        // The exit counts only for a type-4 object on the player's cell after the item was taken;
        // the player then enters state 11.
        for (int i = 0; i < count; i++) {
            if (type[i] != 4 || posX[playerIndex] != posX[i]
                    || posY[playerIndex] != posY[i] || pickedUp != 1) {
                continue;
            }
            cellState[playerIndex] = 11;
            return true;
        }
        return false;
    }

    //根据玩家下方的方块决定是否下落，返回 true 表示可以接受方向键
    public final boolean resolveMove() {
        // The bottom row (rowCount - 1) and a type-13 cell both hold the player in place.
        if ((posY[playerIndex] == rowCount - 1)
                || (board[posX[playerIndex]][posY[playerIndex]] == 13)) {
            cellState[playerIndex] = 6;
            return true;
        }

        // Otherwise the object directly below decides: nothing, 4, 5, 6 or 11 below make the
        // player fall (state 5) and ignore keys; 1 and 13 hold it; 2 and 3 set state 9 with
        // vibration and the restart box; 7 to 10 copy that tile's own state so the player moves
        // with it.
        switch (getTypeAt(posX[playerIndex], (byte) (posY[playerIndex] + 1))) {
            case 0:
                //空白
                cellState[playerIndex] = 5;
                return false;
            case 1:
                //墙
                cellState[playerIndex] = 6;
                return true;
            case 2:
            case 3:
                cellState[playerIndex] = 9;
                effects.vibrateEffect();


                showMessage = true;
                return false;

            case 4:
                cellState[playerIndex] = 5;
                return false;

            case 5:
                cellState[playerIndex] = 5;
                return false;
            case 6:
                cellState[playerIndex] = 5;
                return false;
            case 7:
            case 8:
                cellState[playerIndex] = getStateAt(posX[playerIndex], (byte) (posY[playerIndex] + 1));
                return true;

            case 9:
                cellState[playerIndex] = getStateAt(posX[playerIndex], (byte) (posY[playerIndex] + 1));
                return true;
            case 10:
                cellState[playerIndex] = getStateAt(posX[playerIndex], (byte) (posY[playerIndex] + 1));
                return true;
            case 11:
                cellState[playerIndex] = 5;
                return false;
            case 12:
                //player
                return false;
            case 13:
                cellState[playerIndex] = 6;
                return true;
        }
        return false;
    }

    //根据方向键设置玩家的移动状态
    public final void movePlayer() {
        // Turns the direction flags into at most one step; left wins over right, right over up and
        // up over down. A falling player (state 5) is not steered.
        int newX = 0;
        int newY = 0;
        if (cellState[playerIndex] == 5) {
            return;
        }
        if (keyFlags[0] == 1) {
            newX -= 1;
        } else {
            if (keyFlags[1] == 1) {
                newX += 1;
            } else {
                if (keyFlags[2] == 1) {
                    newY -= 1;
                } else if (keyFlags[3] == 1) {
                    newY += 1;
                }
            }
        }
        switch (cellState[playerIndex]) {
            // States 2 and 3 mean the player rides a tile: the ride stops (6) when the cell ahead
            // is blocked; otherwise a left or right key turns it into walking, and a blocked cell
            // on the opposite side also stops it.
            case 2:
                if (!isCellFree(posX[playerIndex] - 1, posY[playerIndex])) {
                    cellState[playerIndex] = 6;
                    return;
                }
                if (newX == -1) {
                    cellState[playerIndex] = 7;
                }
                if (newX == 1) {
                    if (!isCellFree(posX[playerIndex] + 1, posY[playerIndex])) {
                        cellState[playerIndex] = 6;
                        return;
                    }
                    cellState[playerIndex] = 8;
                }
                return;
            case 3:
                if (!isCellFree(posX[playerIndex] + 1, posY[playerIndex])) {
                    cellState[playerIndex] = 6;
                    return;
                }
                if (newX == -1) {
                    if (!isCellFree(posX[playerIndex] - 1, posY[playerIndex])) {
                        cellState[playerIndex] = 6;
                        return;
                    }
                    cellState[playerIndex] = 7;
                }
                if (newX == 1) {
                    cellState[playerIndex] = 8;
                }
                return;
            default:
                // For a standing player only a free target cell gives a new state: left and right
                // walk (7, 8), up works only on a board cell of type 13 (12), and down needs the
                // cell below free (13).
                if (!isCellFree(posX[playerIndex] + newX, posY[playerIndex] + newY)) {
                    break;
                }
                if (newX == -1) {
                    cellState[playerIndex] = 7;
                }
                if (newX == 1) {
                    cellState[playerIndex] = 8;
                }
                if (board[posX[playerIndex]][posY[playerIndex]] == 13) {
                    if (newY == -1) {
                        cellState[playerIndex] = 12;
                    }
                }

                if (newY == 1) {
                    if (isCellFree(posX[playerIndex], posY[playerIndex] + 1)) {
                        cellState[playerIndex] = 13;
                    }
                }
                break;
        }
    }

    /**
     * Cells off the grid are never free; inside it a cell is blocked by any object of type 1 to 3
     * or 5 to 10, while the exit (4), removed objects (0) and types 11 and up, the player
     * included, do not block.
     */
    public final boolean isCellFree(int cellX, int cellY) {
        //此时       x = 向右的   y=向下的

        if (cellX < 0 || cellX >= columnCount) {
            return false;
        } else if (cellY < 0 || cellY >= rowCount) {
            return false;
        } else {
            for (int index = 0; index < count; index++) {
                if (posX[index] != cellX) {
                    continue;
                }
                if (posY[index] != cellY || type[index] == 4 || type[index] <= 0) {
                    continue;
                }
                if (type[index] < 11) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns the first slot holding type 12, or slot 0 when the level has none.
     */
    public final byte findStartIndex() {
        for (int s = 0; s < count; s++) {
            if (type[s] != 12) {
                continue;
            }
            return (byte) s;
        }

        return 0;
    }

    //标记需要重绘的格子
    public final void markDirty() {
        // Marks each moving object's own cell and the cell it moves into, so drawDirty repaints
        // both spots while the sprite slides; objects in state 0, 1 or 6 are skipped. States 9 to
        // 12 mark the cell above, where their animations draw above the player, and 13 marks the
        // cell below.
        for (int index = 0; index < count; index++) {
            if (cellState[index] <= 1 || cellState[index] == 6) {
                continue;
            }

            if (dirtyCells[posX[index]][posY[index]] == 0) {
                dirtyCells[posX[index]][posY[index]] = 1;
            }

            switch (cellState[index]) {
                case 2:
                case 7:
                    if (dirtyCells[posX[index] - 1][posY[index]] == 0) {
                        dirtyCells[posX[index] - 1][posY[index]] = 1;
                    }
                    break;
                case 3:
                case 8:
                    if (dirtyCells[posX[index] + 1][posY[index]] == 0) {
                        dirtyCells[posX[index] + 1][posY[index]] = 1;
                    }
                    break;
                case 4:
                    if (dirtyCells[posX[index]][posY[index] - 1] == 0) {
                        dirtyCells[posX[index]][posY[index] - 1] = 1;
                    }
                    break;
                case 5:
                    if (dirtyCells[posX[index]][posY[index] + 1] == 0) {
                        dirtyCells[posX[index]][posY[index] + 1] = 1;
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    if (posY[index] > 0 && dirtyCells[posX[index]][posY[index] - 1] == 0) {
                        dirtyCells[posX[index]][posY[index] - 1] = 1;
                    }
                    break;
                case 13:
                    if (posY[index] < rowCount - 1 && dirtyCells[posX[index]][posY[index] + 1] == 0) {
                        dirtyCells[posX[index]][posY[index] + 1] = 1;
                    }
            }
        }
    }

    //移动对象
    public final void shiftTiles() {
        // Commits one cell of movement for every object, using the same direction mapping as
        // checkWalls and markDirty.
        for (int index = 0; index < count; index++) {
            switch (cellState[index]) {
                case 2:
                case 7:
                    posX[index]--;
                    break;

                case 3:
                case 8:
                    posX[index]++;
                    break;
                // 12 and 13 are the player's up and down moves set by movePlayer, committed like
                // tile states 4 and 5.
                case 4:
                case 12:
                    posY[index]--;
                    break;
                case 5:
                case 13:
                    posY[index]++;
            }
        }
    }

    /**
     * Returns the type of the first object at (x, y), skipping the player and removed objects, or
     * 0 when there is none; board is not consulted, and static cells count through their own
     * object entries.
     */
    public final byte getTypeAt(byte x, byte y) {
        int index = 0;
        while (index < count) {
            if (posX[index] != x || posY[index] != y || type[index] <= 0 || type[index] == 12) {
                index++;
                continue;
            }
            return type[index];
        }
        return 0;
    }

    //启动 (x, y) 处的箭头方块，玩家随之移动
    public final boolean activateAt(byte x, byte y) {
        for (int index = 0; index < count; index++) {
            if (posX[index] != x || posY[index] != y || type[index] <= 4) {
                continue;
            }
            switch (type[index]) {
                case 7:
                    cellState[index] = 2;
                    cellState[playerIndex] = 2;
                    break;// 向左
                case 8:
                    cellState[index] = 3;
                    cellState[playerIndex] = 3;
                    break;// 向右
                case 9:
                    cellState[index] = 4;
                    cellState[playerIndex] = 4;
                    break;// up
                case 10:
                    cellState[index] = 5;
                    cellState[playerIndex] = 5;
                    break;// down
            }

            return true;
        }
        return false;
    }

    /**
     * Returns the state of the first object of type 5 to 10 at (x, y), or 0 with a console note;
     * resolveMove uses it so a player standing on such a tile takes the tile's direction.
     */
    public final byte getStateAt(byte x, byte y) {
        for (int index = 0; index < count; index++) {
            if (posX[index] != x || posY[index] != y || type[index] <= 4 || type[index] >= 11) {
                continue;
            }
            return cellState[index];
        }
        System.out.println("check_stXY: 0");
        return 0;
    }

    //加载动画效果
    public final void drawFrame(Graphics graphics) {
        // Gameplay phases draw the grid (whole in 7 and 8, only dirty cells in 9 to 11) and then
        // objects and the player on top, so the call order sets what overlaps. Scene phases place
        // sprites at fixed pixel positions that shift with frame.
        switch (this.phase) {
            case 7:
            case 8:
                drawIntro(graphics);
                drawObjects(graphics);
                drawPlayer(graphics);
                break;
            case 9:
            case 10:
                drawDirty(graphics);
                drawObjects(graphics);
                drawPlayer(graphics);
                break;
            // Phase 11 falls into case 12, so "Level cleared!" is written over every frame of the
            // exit animation.
            case 11:
                drawDirty(graphics);
                drawObjects(graphics);
                drawPlayer(graphics);
            case 12:
                graphics.setFont(font);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("Level cleared!", screenWidth / 2, screenHeight / 2,
                                    Graphics.HCENTER | Graphics.BASELINE);
                break;
            case 13:
                graphics.setColor(0);
                graphics.fillRect(0, 0, drawWidth, drawHeight);
                break;
            case 14:
                this.drawIntro(graphics);
                this.drawAt(42, 66, this.playerImages[0]);
                graphics.drawImage(this.tileImages[16], 54, 66, Graphics.LEFT | Graphics.TOP);
                if (this.frame > 6 && this.frame % 2 == 0) {
                    graphics.drawImage(this.tileImages[2], 90, 18, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                break;
            case 15:
                this.drawDirty(graphics);
                this.drawAt(42, 66, this.playerImages[0]);
                graphics.drawImage(this.tileImages[16], 54, 66, Graphics.LEFT | Graphics.TOP);
                // The tile alternates between images 2 and 3 and moves 4 pixels left and down each
                // tick: frame 1 puts it at (86, 22) and frame 9 at (54, 54), where phase 16 draws
                // it.
                graphics.drawImage(this.tileImages[2 + this.frame % 2], 90 - this.frame * 4, 18 + this.frame * 4, Graphics.LEFT | Graphics.TOP);
                break;
            case 16:
                this.drawDirty(graphics);
                // The player hops left 4 pixels a tick: frame 2 gives (34, 62), the top of the
                // hop, and frame 5 gives (22, 66), back on the floor line.
                if (this.frame < 3) {
                    this.drawAt(42 - this.frame * 4, 66 - this.frame * 2, this.playerImages[1]);
                } else {
                    drawAt(42 - this.frame * 4, 66 - (5 - this.frame) * 2, this.playerImages[1]);
                }

                graphics.drawImage(this.tileImages[16], 54, 66, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.tileImages[2], 54, 54, Graphics.LEFT | Graphics.TOP);
                break;
            case 17:
                this.drawDirty(graphics);
                // The player walks right 2 pixels a tick with alternating images while both tiles
                // at x 54 rise 4 pixels a tick.
                this.drawAt(18 + this.frame * 2, 66, this.playerImages[1 + this.frame % 2]);
                graphics.drawImage(this.tileImages[16], 54, 66 - frame * 4, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.tileImages[2], 54, 54 - this.frame * 4, Graphics.LEFT | Graphics.TOP);
                break;
            case 18:
                this.drawIntro(graphics);
                this.drawAt(66 - 12, 66, this.playerImages[0]);
                break;
            case 20:
                if (frame < 2) {
                    drawIntro(graphics);
                } else {
                    drawDirty(graphics);
                }
                drawAt(30 + frame * 2, 66, playerImages[1 + frame % 2]);

                graphics.drawImage(tileImages[4], 78, 66, Graphics.LEFT | Graphics.TOP);

                break;
            case 21:
                drawDirty(graphics);
                drawAt(66, 66, playerImages[1]);

                graphics.drawImage(tileImages[16], 78, 66, Graphics.LEFT | Graphics.TOP);

                break;
            case 22:
                drawDirty(graphics);
                drawAt(66, 66, playerImages[1]);

                graphics.drawImage(tileImages[16], 78, 66, Graphics.LEFT | Graphics.TOP);

                if (frame > 24) {
                    // col holds the step count after frame 24; x follows waveOffsets[col % 12] + 1
                    // and y is 66 - col % 32, because unary minus applies to col first and Java's
                    // remainder keeps the sign of the dividend, so the sprite climbs from 65 to 35
                    // and then jumps back to 66.
                    col = -24 + frame;
                    drawAt(1 + waveOffsets[col % 12], -col % 32 + 66, playerImages[9]);
                    if (col < 16) {
                        // The text fades in over the first 15 steps: col 1 gives 0x10101 * 15,
                        // which is 15 in each channel, col 15 gives 239 in each channel, and from
                        // col 16 it is white.
                        graphics.setColor(0x10101 * (-1 + 16 * col));
                    } else {
                        graphics.setColor(0xffffff);
                    }

                    graphics.drawString("Congratulations!", screenWidth / 2, screenHeight / 2,
                                        Graphics.HCENTER | Graphics.BASELINE);

                }


                break;
            case 23:
                drawDirty(graphics);
                drawAt(66, 66, playerImages[1]);

                graphics.drawImage(tileImages[16], 78, 66, Graphics.LEFT | Graphics.TOP);
                if (frame % 2 == 0) {
                    graphics.drawImage(tileImages[2], 78, 18, Graphics.LEFT | Graphics.TOP);
                }

                break;
            case 24:
                drawDirty(graphics);
                drawAt(66, 66, playerImages[1]);

                graphics.drawImage(tileImages[16], 78, 66, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(tileImages[2], 78, 18 + 3 * frame, Graphics.LEFT | Graphics.TOP);
                break;
            case 25:
                drawDirty(graphics);
                if (frame < 9) {
                    // row moves here, in drawing, once per drawn tick of phase 25, starting from
                    // the 66 set in phase 24.
                    row -= 2;
                } else {
                    row += 4;
                }
                drawAt(66 - frame * 3, row, this.playerImages[1]);

                graphics.drawImage(tileImages[16], 78 + frame * 3, 66, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(tileImages[2], 78 + frame * 3, 54, Graphics.LEFT | Graphics.TOP);

                break;
            case 26:
                this.drawIntro(graphics);
            case 27:
                this.drawDirty(graphics);
                if (frame < 12) {
                    drawAt(42 + frame * 2, 66, playerImages[1]);
                } else {
                    this.drawAt(66, 66, playerImages[1]);
                }


                break;
        }
        this.needsRedraw = 0;
    }

    //绘制可移动的对象
    public final void drawObjects(Graphics graphics) {
        // Draws the tiles of types 7 to 10 and the item (11); a tile moving in its own direction
        // is offset by frame pixels, so over frames 2 to 12 it slides toward the next cell before
        // shiftTiles commits the move. Other types are drawn from board by drawIntro and
        // drawDirty.
        for (int i = 0; i < count; i++) {
            switch (type[i]) {
                case 7:
                    if (cellState[i] == 2) {
                        // Cell (x, y) has its top-left corner at (12x + 6, 12y + 6) pixels. frame
                        // (0 to 12) shifts a moving object between two cells.
                        graphics.drawImage(tileImages[7], (posX[i] * 12 + 6) - frame, posY[i] * 12 + 6, Graphics.LEFT | Graphics.TOP);
                        break;
                    }
                    //iconsL
                    graphics.drawImage(tileImages[7], posX[i] * 12 + 6, posY[i] * 12 + 6, Graphics.LEFT | Graphics.TOP);
                    break;

                case 8:
                    if (cellState[i] == 3) {
                        graphics.drawImage(tileImages[8], posX[i] * 12 + 6 + frame, posY[i] * 12 + 6, Graphics.LEFT | Graphics.TOP);
                        break;
                    }
                    //iconsR
                    graphics.drawImage(tileImages[8], posX[i] * 12 + 6, posY[i] * 12 + 6, Graphics.LEFT | Graphics.TOP);
                    break;

                case 9:
                    if (cellState[i] == 4) {
                        graphics.drawImage(tileImages[9], posX[i] * 12 + 6, (posY[i] * 12 + 6) - frame, Graphics.LEFT | Graphics.TOP);
                        break;
                    }
                    //iconsU
                    graphics.drawImage(tileImages[9], posX[i] * 12 + 6, posY[i] * 12 + 6, Graphics.LEFT | Graphics.TOP);
                    break;

                case 10:
                    if (cellState[i] == 5) {
                        graphics.drawImage(tileImages[10], posX[i] * 12 + 6, posY[i] * 12 + 6 + frame, Graphics.LEFT | Graphics.TOP);
                        break;
                    }
                    //iconsD
                    graphics.drawImage(tileImages[10], posX[i] * 12 + 6, posY[i] * 12 + 6, Graphics.LEFT | Graphics.TOP);
                    break;

                case 11:
                    // On level index 38 the item is drawn one cell left of its stored position,
                    // the cell from which checkPickup lets the player collect it.
                    if (startLevel == levelCount - 2) {
                        graphics.drawImage(tileImages[11], posX[i] * 12 + 6 - 12, posY[i] * 12 + 6, Graphics.LEFT | Graphics.TOP);
                        break;
                    }
                    graphics.drawImage(tileImages[11], posX[i] * 12 + 6, posY[i] * 12 + 6, Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }
    }

    //绘制玩家
    public final void drawPlayer(Graphics graphics) {
        // Chooses the player image and offset from its state: sliding states add or subtract frame
        // along their direction, and walking alternates two images every 2 frames, e.g. state 8 at
        // frame 4 draws playerImages[1 + 2 % 2], image 1, 4 pixels right of the cell.
        switch (cellState[playerIndex]) {
            case 0:
            case 6:
                drawAt(12 * posX[playerIndex] + 6,
                       12 * posY[playerIndex] + 6, playerImages[0]);
                break;
            case 2:
                drawAt((12 * posX[playerIndex] + 6) - frame,
                       12 * posY[playerIndex] + 6,
                       playerImages[0]);
                break;
            case 3:
                drawAt(12 * posX[playerIndex] + 6 + frame,
                       12 * posY[playerIndex] + 6, playerImages[0]);
                break;
            case 4:
                drawAt(12 * posX[playerIndex] + 6,
                       (12 * posY[playerIndex] + 6) - frame, playerImages[0]);
                break;
            case 5:
                drawAt(12 * posX[playerIndex] + 6,
                       12 * posY[playerIndex] + 6 + frame, playerImages[0]);
                break;
            case 7:
                drawAt((12 * posX[playerIndex] + 6) - frame,
                       (12 * posY[playerIndex] + 6),
                       playerImages[3 + (frame / 2) % 2]);
                break;
            case 8:
                drawAt(12 * posX[playerIndex] + 6 + frame,
                       12 * posY[playerIndex] + 6,
                       playerImages[1 + (frame / 2) % 2]);
                break;
            case 9:
                // frame / 2 selects a step: steps 0 to 2 lift image 7 by 4, 6 and 4 pixels, and
                // steps 3 to 5 show tile 13 in place of the player.
                switch (frame / 2) {
                    case 0:
                        drawAt(12 * posX[playerIndex] + 6,
                               (12 * posY[playerIndex] + 6) - WALK_ANIMATION_OFFSET,
                               playerImages[7]);
                        break;
                    case 1:
                        drawAt(12 * posX[playerIndex] + 6,
                               (12 * posY[playerIndex] + 6) - 6,
                               playerImages[7]);
                        break;
                    case 2:
                        drawAt(12 * posX[playerIndex] + 6,
                               (12 * posY[playerIndex] + 6) - 4,
                               playerImages[7]);
                        break;
                    case 3:
                        graphics.drawImage(tileImages[13],
                                           12 * posX[playerIndex] + 6,
                                           12 * posY[playerIndex] + 6,
                                           Graphics.LEFT | Graphics.TOP);
                        break;
                    case 4:
                        graphics.drawImage(tileImages[13],
                                           12 * posX[playerIndex] + 6,
                                           (12 * posY[playerIndex] + 6) - 2,
                                           Graphics.LEFT | Graphics.TOP);
                        break;
                    case 5:
                        graphics.drawImage(tileImages[13],
                                           12 * posX[playerIndex] + 6,
                                           12 * posY[playerIndex] + 6,
                                           Graphics.LEFT | Graphics.TOP);
                        break;
                }
                break;

            case 10:
                // Pickup steps: the item tile (11, then 14 and 15) rises 2 pixels per step above
                // the player while the player image changes from 0 to 8 to 7.
                switch (frame / 2) {
                    case 0:
                        drawAt(posX[playerIndex] * 12 + 6,
                               posY[playerIndex] * 12 + 6,
                               playerImages[0]);
                        graphics.drawImage(tileImages[11],
                                           12 * posX[playerIndex] + 6,
                                           (12 * posY[playerIndex] + 6) - 2,
                                           Graphics.LEFT | Graphics.TOP);
                        break;
                    case 1:
                        drawAt(posX[playerIndex] * 12 + 6,
                               posY[playerIndex] * 12 + 6,
                               playerImages[0]);
                        graphics.drawImage(tileImages[14],
                                           12 * posX[playerIndex] + 6,
                                           (12 * posY[playerIndex] + 6) - 4,
                                           Graphics.LEFT | Graphics.TOP);
                        break;
                    case 2:
                        drawAt(12 * posX[playerIndex] + 6,
                               12 * posY[playerIndex] + 6,
                               playerImages[8]);
                        graphics.drawImage(tileImages[14],
                                           12 * posX[playerIndex] + 6,
                                           (12 * posY[playerIndex] + 6) - 6,
                                           Graphics.LEFT | Graphics.TOP);
                        break;
                    case 3:
                        drawAt(12 * posX[playerIndex] + 6,
                               12 * posY[playerIndex] + 6,
                               playerImages[8]);
                        graphics.drawImage(tileImages[14],
                                           12 * posX[playerIndex] + 6,
                                           (12 * posY[playerIndex] + 6) - 8,
                                           Graphics.LEFT | Graphics.TOP);
                        break;
                    case 4:
                        drawAt(12 * posX[playerIndex] + 6,
                               (12 * posY[playerIndex] + 6) - 2,
                               playerImages[7]);
                        graphics.drawImage(tileImages[15],
                                           12 * posX[playerIndex] + 6,
                                           (12 * posY[playerIndex] + 6) - 10,
                                           Graphics.LEFT | Graphics.TOP);
                        break;
                    case 5:
                        drawAt(12 * posX[playerIndex] + 6,
                               (12 * posY[playerIndex] + 6) - 4,
                               playerImages[7]);
                        graphics.drawImage(tileImages[15],
                                           12 * posX[playerIndex] + 6,
                                           (12 * posY[playerIndex] + 6) - 12,
                                           Graphics.LEFT | Graphics.TOP);
                        break;
                }
                break;

            case 11:
                graphics.drawImage(tileImages[16],
                                   12 * posX[playerIndex] + 6,
                                   12 * posY[playerIndex] + 6,
                                   Graphics.LEFT | Graphics.TOP);
                // Tile 16 covers the exit cell and frame % 6 moves the player through a jump of 6,
                // 10, 12, 10, 6 and 0 pixels, one step per tick, repeating over the 48 ticks of
                // phase 11.
                switch (frame % 6) {
                    case 0:
                        drawAt(12 * posX[playerIndex] + 6,
                               (12 * posY[playerIndex] + 6) - 6,
                               playerImages[8]);
                        break;
                    case 1:
                        drawAt(12 * posX[playerIndex] + 6,
                               (12 * posY[playerIndex] + 6) - 10,
                               playerImages[7]);
                        break;
                    case 2:
                        drawAt(12 * posX[playerIndex] + 6,
                               (12 * posY[playerIndex] + 6) - 12,
                               playerImages[7]);
                        break;
                    case 3:
                        drawAt(12 * posX[playerIndex] + 6,
                               (12 * posY[playerIndex] + 6) - 10,
                               playerImages[7]);
                        break;
                    case 4:
                        drawAt(12 * posX[playerIndex] + 6,
                               (12 * posY[playerIndex] + 6) - 6,
                               playerImages[8]);
                        break;
                    case 5:
                        drawAt(12 * posX[playerIndex] + 6,
                               12 * posY[playerIndex] + 6,
                               playerImages[0]);
                        break;
                }
                break;
            case 12:
                // Up and down moves switch between images 5 and 6 every 4 frames.
                drawAt(posX[playerIndex] * 12 + 6,
                       posY[playerIndex] * 12 + 6 - frame,
                       playerImages[5 + (frame / 4) % 2]);
                break;
            case 13:
                drawAt(posX[playerIndex] * 12 + 6,
                       posY[playerIndex] * 12 + 6 + frame,
                       playerImages[5 + (frame / 4) % 2]);
                break;
        }
    }

    //绘制完整的关卡画面
    public final void drawIntro(Graphics graphics) {
        // Redraws the whole scene: the outer border and the "Level N" label go through a fresh
        // Graphics of buffer with no translation, while the inner border and every grid cell go
        // through graphics, which in the run loop is bufferGraphics shifted 4 pixels right. Dirty
        // flags of 1 are cleared because those cells are now drawn.
        byte i;
        // The translation is set once to an absolute (4, 0), whatever was set before, and stays in
        // bufferGraphics for every later draw, drawAt included.
        if (this.firstFrame) {
            bufferGraphics
                    .translate(4 - bufferGraphics.getTranslateX(),
                               0 - bufferGraphics.getTranslateY());
            firstFrame = false;
        }
        Graphics graphics1 = buffer.getGraphics();

        graphics1.setColor(0);
        graphics1.fillRect(0, 0, screenWidth, screenWidth);


        // Outer border: 22 tiles from x 0 to 126 on y 122, and 21 tiles down each side at x 0 and
        // x 122, from y 0 to 120.
        for (i = 0; i <= columnCount + 12; i++) {
            graphics1.drawImage(this.tileImages[6],
                                i * 6,
                                122, Graphics.LEFT | Graphics.TOP);
        }
        for (i = 0; i <= columnCount + 11; i++) {
            graphics1.drawImage(this.tileImages[6],
                                0,
                                i * 6, Graphics.LEFT | Graphics.TOP);


            graphics1.drawImage(this.tileImages[6], 122, i * 6, Graphics.LEFT | Graphics.TOP);
        }

        graphics1.setFont(this.font);
        graphics1.setColor(255, 255, 255);
        message = "Level " + (1 + startLevel);

        graphics1.drawString(message, screenWidth / 2,
                             115 + font.getBaselinePosition() / 2,
                             Graphics.HCENTER | Graphics.BASELINE);
        // Inner border: 20 tiles from x 0 to 114 at y 0 and y 102, with sides at x 0 and x 114
        // from y 6 to 120; the 9 by 8 grid fills x 6 to 114 and y 6 to 102 inside it, before the
        // 4-pixel translation.
        for (i = 0; i <= columnCount + 10; i++) {
            graphics.drawImage(this.tileImages[6], i * 6, 0, Graphics.LEFT | Graphics.TOP);

            graphics.drawImage(this.tileImages[6], i * 6, 102, Graphics.LEFT | Graphics.TOP);
        }
        for (i = 0; i <= columnCount + 10; i++) {
            graphics.drawImage(this.tileImages[6], 0, i * 6 + 6, Graphics.LEFT | Graphics.TOP);

            graphics.drawImage(this.tileImages[6], 114, i * 6 + 6, Graphics.LEFT | Graphics.TOP);
        }
        for (i = 0; i < rowCount; i++) {
            for (byte cellX = 0; cellX < columnCount; cellX++) {
                // Types 2 and 3 are drawn as tile 0 with tile 2 or 3 on top, switching every 2
                // frames; type 13 uses tile 5 and every other type the tile of its own index.
                if (this.board[cellX][i] == 2
                        || this.board[cellX][i] == 3) {
                    graphics.drawImage(this.tileImages[0],
                                       cellX * 12 + 6,
                                       i * 12 + 6, Graphics.LEFT | Graphics.TOP);

                    graphics.drawImage(this.tileImages[2 + (frame / 2 % 2)],
                                       cellX * 12 + 6,
                                       i * 12 + 6, Graphics.LEFT | Graphics.TOP);
                } else if (board[cellX][i] == 13) {
                    graphics.drawImage(this.tileImages[5], cellX
                            * 12 + 6, i * 12 + 6, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawImage(this.tileImages[this.board[cellX][i]],
                                       cellX * 12 + 6,
                                       i * 12 + 6, Graphics.LEFT | Graphics.TOP);
                }
                if (this.dirtyCells[cellX][i] == 1) {
                    this.dirtyCells[cellX][i] = 0;
                }
            }
        }
    }

    //只重绘被标记的格子
    public final void drawDirty(Graphics graphics) {
        // Same cell drawing as drawIntro, limited to marked cells; cells marked 2 by loadLevel
        // keep their mark, so they are repainted and animated on every call.
        for (byte cellY = 0; cellY < rowCount; cellY++) {
            for (byte cellX = 0; cellX < columnCount; cellX++) {
                if (this.dirtyCells[cellX][cellY] == 0) {
                    continue;
                }
                if (this.board[cellX][cellY] == 2
                        || this.board[cellX][cellY] == 3) {
                    graphics.drawImage(this.tileImages[0],
                                       cellX * 12 + 6,
                                       cellY * 12 + 6, Graphics.LEFT | Graphics.TOP);

                    graphics.drawImage(this.tileImages[2 + (frame / 2) % 2],
                                       cellX * 12 + 6,
                                       cellY * 12 + 6, Graphics.LEFT | Graphics.TOP);
                } else if (this.board[cellX][cellY] == 13) {
                    graphics.drawImage(this.tileImages[5],
                                       cellX * 12 + 6,
                                       cellY * 12 + 6, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawImage(this.tileImages[this.board[cellX][cellY]],
                                       cellX * 12 + 6,
                                       cellY * 12 + 6, Graphics.LEFT | Graphics.TOP);
                }
                if (this.dirtyCells[cellX][cellY] == 1) {
                    this.dirtyCells[cellX][cellY] = 0;
                }
            }
        }
    }

    //关卡初始化
    public final boolean loadLevel(int levelIndex) {
        // /st.dat starts with a 3-byte entry per level, a big-endian short giving the absolute
        // offset of that level's objects and a byte giving their count; level 5's entry sits at
        // bytes 15 to 17.
        try {
            DataInputStream in = new DataInputStream(this.getClass()
                    .getResourceAsStream("/st.dat"));
            in.skip(levelIndex * 3);
            short pos = in.readShort();
            // The count must not exceed maxObjects (32), which is the size of posX, posY, cellState
            // and type.
            count = in.readByte();
            in.close();
            // A count of 0 returns before the grids are cleared, so they keep the previous level's
            // cells.
            if (count == 0) {
                return false;
            }
            in = new DataInputStream(this.getClass().getResourceAsStream("/st.dat"));
            in.skip(pos);
            for (int s = 0; s < count; s++) {
                // Each object is two bytes split into nibbles, state and type from the first and x
                // and y from the second; the mask drops sign extension, so the byte 0xA7, read by
                // Java as negative, still gives state 10 and type 7.
                byte stateAndType = in.readByte();
                byte xy = in.readByte();
                this.cellState[s] = (byte) (stateAndType >> 4 & 0xF);
                this.type[s] = (byte) (stateAndType & 0xF);
                this.posX[s] = (byte) (xy >> 4 & 0xF);
                this.posY[s] = (byte) (xy & 0xF);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }

        // Both grids are indexed [column][row] (x first), with columnCount (9) columns and rowCount
        // (8) rows.
        for (row = 0; row < rowCount; this.row++) {
            for (col = 0; col < columnCount; this.col++) {
                this.board[this.col][row] = 0;
                this.dirtyCells[col][row] = 0;
            }
        }
        // Types 5 and up, except 13, are the movable objects and start at rest (6) when their
        // stored state is 0; all others are written into board, and types 2 and 3 get dirty value
        // 2 so they are redrawn on every dirty pass.
        for (int s = 0; s < count; s++) {
            if (this.type[s] >= 5 && type[s] != 13) {
                if (this.cellState[s] == 0) {
                    this.cellState[s] = 6;
                }
            } else {
                this.board[this.posX[s]][this.posY[s]] = this.type[s];
                if (this.type[s] == 2 || this.type[s] == 3) {
                    this.dirtyCells[this.posX[s]][this.posY[s]] = 2;
                }
            }
        }
        return true;
    }

    //最大关卡数读取
    public static final int readMaxLevel(String key) {
        // Reads the int in record 1 of the named store, creating the store if absent; an empty
        // store or any failure yields 0, and the store is closed on both paths.
        RecordStore recordstore = null;
        int max = 0;
        try {
            recordstore = RecordStore.openRecordStore(key, true);

            if (recordstore.getNumRecords() == 0) {
                max = 0;
            } else {
                byte[] temp = recordstore.getRecord(1);
                DataInputStream si = new DataInputStream(new ByteArrayInputStream(temp));
                max = si.readInt();
            }
            recordstore.closeRecordStore();
        } catch (Exception e) {
            max = 0;
            e.printStackTrace();
            try {
                if (recordstore != null) {
                    recordstore.closeRecordStore();
                }
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        }
        return max;
    }

    //最大关卡数写入
    private void writeMaxLevel(String key, int max) {
        // Stores max as a 4-byte int in record 1, the record readMaxLevel reads.
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore(key, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream sos = new DataOutputStream(baos);

            sos.writeInt(max);
            byte[] bb = baos.toByteArray();
            try {
                // setRecord throws InvalidRecordIDException while record 1 does not exist;
                // addRecord in a store that never held a record creates it as id 1.
                recordstore.setRecord(1, bb, 0, bb.length);
            } catch (InvalidRecordIDException e) {
                recordstore.addRecord(bb, 0, bb.length);
            }
            recordstore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (recordstore != null) {
                    recordstore.closeRecordStore();
                }
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        }
    }

    /**
     * Always draws through bufferGraphics rather than any Graphics the caller holds, so player
     * sprites carry its 4-pixel translation.
     */
    private void drawAt(int x, int y, Image image) {
        bufferGraphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }

    private void onEnter() {
    }

    protected final void showNotify() {
    }

    /**
     * Hiding the canvas pauses the game and the run loop then opens the menu once; a game already
     * in STATE_FINISHED keeps that state, so the menu is not opened again.
     */
    protected final void hideNotify() {
        if (state != STATE_FINISHED) {
            state = STATE_PAUSED;
        }
    }

    private int toScreenX(int x) {
        return offsetX + x;
    }

    private int toScreenY(int y) {
        return offsetY + y;
    }

    /**
     * Draws text in a black box 70 pixels wide centered on the screen; with a 128-pixel screen and
     * a font height of 12 the box is 16 high, runs from x 29 and y 50 to y 66, and the baseline
     * sits at y 61.
     */
    private void drawCenteredText(Graphics graphics, String text) {
        int textWidth = 70;
        int gap = 4;
        int textHeight = font.getHeight() + gap;

        // Remember 'text' for drawing
        message = text;

        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;

        // Draw the background
        graphics.setColor(0, 0, 0);

        graphics.fillRect(// Rectangle
                toScreenX(centerX - textWidth / 2),
                toScreenY(centerY - textHeight + gap) - 2, textWidth,
                textHeight);

        graphics.setColor(255, 255, 255);
        graphics.setFont(font);

        graphics.drawString(// The text
                message,
                toScreenX(centerX),
                toScreenY(centerY) - 3,
                Graphics.HCENTER | Graphics.BASELINE);
    }
}
