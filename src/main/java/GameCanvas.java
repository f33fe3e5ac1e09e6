import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game: runs the frames on its own thread, holds the level, its actors, the camera, the keys
 * and the game state, and draws each frame to an off-screen image that paint shows.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    static final int WIDTH = 480;
    static final int HEIGHT = 320;
    /**
     * 50 ms a frame, 20 frames a second.
     */
    static final int FRAME_MS = 50;

    static GameCanvas instance;
    static volatile boolean running;
    private static Image screen;

    // game states: 8 is play; the actors set 12 (the player failed), 15 (the level ends) and 21
    // (a dialog)
    static int gameState;
    static int stateTimer;
    static int frameCount;
    static boolean paused;

    // keys: bit n is digit key n, then '*' 0x400, '#' 0x800, left 0x1000, right 0x2000, up 0x4000,
    // down 0x8000, fire 0x10000, left soft 0x20000, right soft 0x40000
    static int keysHeld;
    static int keysPressed;
    static int keysRepeated;
    private static int pendingPressed;
    private static int pendingRepeated;
    private static int heldFrames;
    private static int polledFrame = -1;
    static int touchX = -1;
    static int touchY = -1;
    static boolean touched;

    // level
    static int level;
    static int levelIndex;
    static int levelIndex2;
    static int mapWidth;
    static int mapHeight;
    private static short[][] tiles;
    static Actor player;
    static Actor[] entities = new Actor[128];
    static int entityCount;
    static Actor[] drawOrder = new Actor[128];
    static int drawCount;
    static int[][] collisionMap = new int[32][];
    static int spawnCount;
    static TextBox[] sprites = new TextBox[40];

    // camera
    static int cameraX;
    static int cameraY;
    /**
     * left, top, right, bottom of the view in level pixels.
     */
    static int[] cameraBounds = new int[4];
    static int targetCameraX;
    static int targetCameraY;
    static int limitLeft;
    static int limitRight;
    static int limitTop;
    static int limitBottom;
    static int quakeTimer;
    private static int cameraOffsetX;
    private static int cameraOffsetY;

    // the player's setup and tallies
    static int character;
    // the player's health at the start of a level
    static int startHealth = 12;
    static boolean bloodEnabled = true;
    /** Per levelIndex2: 3 makes triggers and items (kinds 8, 12) take their boxes from the sheets. */
    static int[] buttonBounds = new int[8];
    static int buttonWidth = 40;
    static int sceneCounter;
    static int stageMode;
    static long alertStart;
    static Actor extraEntity;
    static Actor targetEntity;
    static Actor targetEntity2;
    static Actor hudActor;
    static Actor activeBarrier;

    private static final Random random = new Random();
    private static final TextBox textBox = new TextBox();
    private static final short[] sinTable = new short[91];

    // resource reader
    private static byte[] fileData;
    static int lastByte;
    private static String[] strings;

    static
    {
        for (int i = 0; i <= 90; i++)
        {
            // Rounded to the nearest: sin 30 gives 128, sin 90 gives 256.
            sinTable[i] = (short) Math.floor(Math.sin(Math.toRadians(i)) * 256 + 0.5);
        }
    }

    public GameCanvas(MIDlet midlet, Display display)
    {
        instance = this;
        setFullScreenMode(true);
        screen = Image.createImage(WIDTH, HEIGHT);
        // Actors draw into the off-screen image through this shared Graphics.
        Actor.graphics = screen.getGraphics();
        running = true;
        SoundManager.initialize(32);

        for (int slot = 0; slot < 32; slot++)
        {
            SoundManager.loadSound("/sounds.bin", slot, false);
        }

        // readSave comes first because loadCheckpoint reads the saved level and changeCount.
        readSave();
        loadCheckpoint();
    }

    public void run()
    {
        while (running)
        {
            long start = System.currentTimeMillis();

            // drawn under the screen's lock, so that paint shows the last whole frame
            synchronized (screen)
            {
                // updateFrame draws into the same image that paint copies, and both hold its lock,
                // so paint never shows a half-drawn frame.
                updateFrame();
            }

            repaint();
            long wait = FRAME_MS - (System.currentTimeMillis() - start);

            try
            {
                // Always sleeps at least 1 ms, even when a frame overruns FRAME_MS; a negative
                // value would make Thread.sleep throw.
                Thread.sleep(wait > 1 ? wait : 1);
            }
            catch (InterruptedException ex)
            {
                // An interrupt ends the game thread.
                return;
            }
        }
    }

    /** One frame: input, update and drawing into the off-screen image. */
    static void updateFrame()
    {
        frameCount++;
        stateTimer++;
        pollInput();
        Graphics g = Actor.graphics;

        // Outside play the world is drawn from the last draw order and the actors stay still.
        if (gameState == 8)
        {
            updatePlay(g);
        }
        else
        {
            drawWorld(g);
            updateState(g);
        }

        SoundManager.update();

        if (saveDirty)
        {
            writeSave();
        }
    }

    private static void updatePlay(Graphics g)
    {
        runQueuedScripts();
        updateCamera();
        drawTiles(g);
        collectDrawOrder();

        // the talk zone: the player's box widened by 20 pixels on each side
        if (player != null && player.bounds != null)
        {
            // bounds are left, top, right, bottom: [100, 50, 120, 90] gives the zone [80, 50, 140,
            // 90].
            talkZone[0] = player.bounds[0] - 20;
            talkZone[1] = player.bounds[1];
            talkZone[2] = player.bounds[2] + 20;
            talkZone[3] = player.bounds[3];
        }

        // The loop also stops when an actor leaves play (failure, level end, dialog), so the
        // remaining actors are not updated this frame.
        for (int i = 0; i < drawCount && gameState == 8; i++)
        {
            Actor actor = drawOrder[i];

            // An earlier actor's update can remove this one from entities while it is still in
            // drawOrder, so only actors still in the level are updated.
            if (indexOf(actor) >= 0)
            {
                actor.update();

                // update() leaves a trigger (kind 8) at its box; its logic runs here
                if (actor.kind == 8 && indexOf(actor) >= 0)
                {
                    actor.updateLogic();
                }

                actor.advanceFrame();
            }
        }

        // After a state change, the prompt, hint, clock and HUD are skipped for this frame.
        if (gameState != 8)
        {
            return;
        }

        // an actor in the talk zone offers a talk prompt; the talk key opens its dialog
        if (nextDialog != null)
        {
            g.setColor(0xFFFF00);
            // An 8 by 8 marker, centred over the prompt's box and 14 pixels above its top, in
            // screen coordinates.
            g.fillRect((promptRect[0] + promptRect[2]) / 2 - cameraX - 4, promptRect[1] - cameraY - 14, 8, 8);

            if (isKeyDown(TALK_KEYS) && openDialog(pendingType, 1 + level, nextDialog.id, -1))
            {
                resetPendingDialog();
                setGameState(21);
                return;
            }
        }

        if (hint != null)
        {
            drawMessage(g, hint);

            // A hintTimer of 0 keeps the hint until another one replaces it.
            if (hintTimer > 0 && --hintTimer == 0)
            {
                hint = null;
            }
        }

        counters[2] += FRAME_MS;

        // the clock of a timed run: its end is a failure
        if (timerActive && (timeLeft -= FRAME_MS) <= 0)
        {
            timerActive = false;
            timeLeft = -1L;
            stageMode = 0;
            setGameState(12);
        }

        drawHud(g);

        // a fall below the level is a failure
        if (player != null && player.posY > mapHeight * 20 + 60)
        {
            setGameState(12);
        }
    }

    /** Health, coins and enemies defeated at the top left, and the clock of a timed run. */
    private static void drawHud(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.drawString("HP " + (Actor.playerStats == null ? 0 : Actor.playerStats[1]) + "  $ " + counters[5] + "  x " + counters[0], 4, 4, Graphics.TOP | Graphics.LEFT);

        if (timerActive)
        {
            // Whole seconds, rounded down.
            g.drawString(String.valueOf(timeLeft / 1000), WIDTH - 4, 4, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * States other than play: 12 (the player failed) and 15 (the level ended) show their line
     * until a key restarts the level or starts the next one; 21 shows the dialog, page by page,
     * and play resumes after the last page.
     */
    private static void updateState(Graphics g)
    {
        switch (gameState)
        {
            case 12:
                // cursor 0 goes on from the checkpoint, 1 starts the level again
                drawMessage(g, getText(0, 0) + "\n> " + getText(0, 2 + cursor));

                // 0x4004 is up or key 2, 0x8100 is down or key 8; either one toggles between the
                // two choices.
                if (isKeyDown(0x4004 | 0x8100))
                {
                    cursor = 1 - cursor;
                }
                else if (stateTimer > 10 && keysPressed != 0)
                {
                    // The checkpoint is used only when one was stored and it belongs to this level
                    // in this save slot; otherwise the level starts again.
                    if (cursor == 0 && changeCount > 0 && readValue(saveData, 14 + saveSlot) == level)
                    {
                        loadCheckpoint();
                    }
                    else
                    {
                        loadLevel(level);
                    }
                }
                break;

            case 15:
                drawMessage(g, getText(0, 1));

                if (stateTimer > 10 && keysPressed != 0)
                {
                    // Cleared so the next level does not restore this level's checkpoint objects.
                    changeCount = 0;
                    loadLevel(level + 1);
                }
                break;

            case 21:
                drawMessage(g, page(dialogText, dialogPage));

                // dialogPage moves on before the test, so the dialog closes when the key is
                // pressed on the last page.
                if (keysPressed != 0 && page(dialogText, ++dialogPage) == null)
                {
                    closeDialog();
                }
                break;

            default:
                if (keysPressed != 0)
                {
                    setGameState(8);
                }
                break;
        }
    }

    /** Page n of a text whose pages are separated by '|', or null. */
    static String page(String text, int n)
    {
        // Each '|' passed uses up one page: for "a|b", page 1 is "b" and page 2 is null. A
        // negative n runs past every separator and returns null.
        for (int start = 0; text != null; n--)
        {
            int end = text.indexOf('|', start);

            if (n == 0)
            {
                return text.substring(start, end < 0 ? text.length() : end);
            }

            if (end < 0)
            {
                return null;
            }

            start = end + 1;
        }

        return null;
    }

    /** Draws a text in a box at the bottom of the screen, wrapped as TextBox wraps it. */
    private static void drawMessage(Graphics g, String text)
    {
        if (text == null)
        {
            return;
        }

        int height = textBox.textHeight(text);
        g.setColor(0x000000);
        g.fillRect(20, HEIGHT - height - 20, WIDTH - 40, height + 10);
        g.setColor(0xFFFFFF);
        textBox.drawText(g, text, 30, HEIGHT - height - 16, 0, 0, 0);
    }

    /**
     * The actors within two screens of the camera, lowest layer (timer) first. engagedCount
     * counts the enemies among them that engage the player (state 1): while there are any, the
     * player keeps his fighting stance.
     */
    private static void collectDrawOrder()
    {
        drawCount = 0;
        engagedCount = 0;

        for (int i = 0; i < entityCount; i++)
        {
            Actor actor = entities[i];
            actor.updateDistance();

            // The player is always kept, however far the camera is.
            if (actor.screenDistance <= 2 || actor == player)
            {
                if (actor.kind == 9 && actor.state == 1)
                {
                    engagedCount++;
                }

                int slot = drawCount++;

                // Insertion by timer: an actor moves below another only when its timer is strictly
                // lower, so actors with equal timers keep their order in entities.
                while (slot > 0 && drawOrder[slot - 1].timer > actor.timer)
                {
                    drawOrder[slot] = drawOrder[slot - 1];
                    slot--;
                }

                drawOrder[slot] = actor;
            }
        }
    }

    private static void drawWorld(Graphics g)
    {
        drawTiles(g);

        for (int i = 0; i < drawCount; i++)
        {
            drawOrder[i].draw(cameraX, cameraY);
        }
    }

    private static void drawTiles(Graphics g)
    {
        g.setColor(0x203040);
        g.fillRect(0, 0, WIDTH, HEIGHT);

        // From the tile under the top-left corner to the one under the bottom-right corner, so
        // part tiles at the edges are drawn: cameraY 30 draws rows 1 to 17.
        for (int row = cameraY / 20; row <= (cameraY + HEIGHT) / 20; row++)
        {
            for (int col = cameraX / 20; col <= (cameraX + WIDTH) / 20; col++)
            {
                int tile = getTile(col, row);

                if (tile != 0)
                {
                    g.setColor(tile >= 18 ? 0x806040 : tile >= 10 ? 0x608040 : 0x4080A0);
                    g.fillRect(col * 20 - cameraX, row * 20 - cameraY, 20, 20);
                }
            }
        }
    }

    /** The camera centres on the player, within the level and the barriers' limits. */
    static void updateCamera()
    {
        if (player == null)
        {
            return;
        }

        int left = limitLeft;
        // A limit of 0 means none: the camera stops at the edge of the map.
        int right = limitRight != 0 ? limitRight : mapWidth * 20;
        int top = limitTop;
        int bottom = limitBottom != 0 ? limitBottom : mapHeight * 20;
        Actor followed = cursorActor;

        // a camera zone sets a target point once; its distance from the followed actor then
        // stays as the camera's offset
        if (targetCameraX != 0)
        {
            cameraOffsetX = targetCameraX - followed.posX;
            targetCameraX = 0;
        }

        if (targetCameraY != 0)
        {
            cameraOffsetY = targetCameraY - followed.posY;
            targetCameraY = 0;
        }

        // clamp tests the maximum first, so a level narrower than the screen is held at its left
        // limit: with mapWidth 20 (400 px), right - WIDTH is -80 and cameraX becomes 0.
        cameraX = clamp(followed.posX + cameraOffsetX - WIDTH / 2, left, right - WIDTH);
        cameraY = clamp(followed.posY + cameraOffsetY - HEIGHT / 2, top, bottom - HEIGHT);

        if (quakeTimer > 0)
        {
            quakeTimer--;
            // (quakeTimer & 2) - 1 is -1 or +1, so the view shakes one pixel each way, switching
            // every two frames.
            cameraY += (quakeTimer & 2) - 1;
        }

        cameraBounds[0] = cameraX;
        cameraBounds[1] = cameraY;
        cameraBounds[2] = cameraX + WIDTH;
        cameraBounds[3] = cameraY + HEIGHT;
    }

    private static int clamp(int value, int min, int max)
    {
        if (value > max)
        {
            value = max;
        }

        return value < min ? min : value;
    }

    protected void paint(Graphics g)
    {
        synchronized (screen)
        {
            g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The game goes on: keys pressed while it was hidden are forgotten. */
    protected void showNotify()
    {
        paused = false;
        resetInput();
    }

    /** The canvas is hidden (a call, another screen): the actors hold still. */
    protected void hideNotify()
    {
        paused = true;
    }

    /** A resume: the same canvas and thread go on with cleared keys. */
    static void onInit()
    {
        resetInput();
    }

    /** The MIDlet is leaving: the game thread ends. */
    static void resetScreen()
    {
        running = false;

        if (saveDirty)
        {
            writeSave();
        }
    }

    static void setGameState(int state)
    {
        gameState = state;
        stateTimer = 0;
    }

    // ----- keys -----

    static int keyMask(int keyCode)
    {
        // Canvas numbers KEY_NUM0 to KEY_NUM9 in a row, so key n gives bit n.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
        {
            return 1 << (keyCode - KEY_NUM0);
        }

        if (keyCode == KEY_STAR)
        {
            return 0x400;
        }

        if (keyCode == KEY_POUND)
        {
            return 0x800;
        }

        // These codes are tested before getGameAction, so they are never read as a game action.
        if (keyCode == -6)
        {
            return 0x20000;
        }

        if (keyCode == -7)
        {
            return 0x40000;
        }

        // Before the canvas exists there is no game action, so only digit, '*', '#' and soft keys
        // map.
        switch (instance == null ? 0 : instance.getGameAction(keyCode))
        {
            case LEFT:
                return 0x1000;
            case RIGHT:
                return 0x2000;
            case UP:
                return 0x4000;
            case DOWN:
                return 0x8000;
            case FIRE:
                return 0x10000;
            default:
                return 0;
        }
    }

    /** A key reaches only a shown canvas, so a press ends a pause that a late hideNotify left. */
    protected void keyPressed(int keyCode)
    {
        paused = false;
        int mask = keyMask(keyCode);
        keysHeld |= mask;
        // Presses gather in pendingPressed until the next poll, so a key pressed and released
        // within one frame still counts as pressed in that frame.
        pendingPressed |= mask;
    }

    protected void keyReleased(int keyCode)
    {
        keysHeld &= ~keyMask(keyCode);
    }

    protected void keyRepeated(int keyCode)
    {
        pendingRepeated |= keyMask(keyCode);
    }

    protected void pointerPressed(int x, int y)
    {
        touchX = x;
        touchY = y;
        touched = true;
    }

    protected void pointerDragged(int x, int y)
    {
        touchX = x;
        touchY = y;
    }

    protected void pointerReleased(int x, int y)
    {
        touched = false;
    }

    /** Takes the presses since the last frame; later calls in the same frame keep them. */
    static void pollInput()
    {
        // Only the first call in a frame takes the pending keys; a second call would clear the
        // presses the first one handed out.
        if (polledFrame == frameCount)
        {
            return;
        }

        polledFrame = frameCount;
        keysPressed = pendingPressed;
        keysRepeated = pendingRepeated;
        pendingPressed = 0;
        pendingRepeated = 0;
        // Counts frames with any key down, not one key: once any key has been held 8 frames, every
        // held key repeats.
        heldFrames = keysHeld == 0 ? 0 : heldFrames + 1;
    }

    /** A key of the mask went down this frame. */
    static boolean isKeyDown(int mask)
    {
        return (keysPressed & mask) != 0;
    }

    /** Like isKeyDown, but the press is used up. */
    static boolean isKeyDownOnce(int mask)
    {
        boolean down = (keysPressed & mask) != 0;
        // The bits are cleared, so later tests in the same frame see no press.
        keysPressed &= ~mask;
        return down;
    }

    /**
     * A key of the mask stays down since an earlier frame: on the frame of its press a key is down
     * (isKeyDown), not held, as the actors' tests of both in turn expect.
     */
    static boolean isKeyHeld(int mask)
    {
        // A key pressed this frame is left out, so that isKeyDown and isKeyHeld are never both
        // true for it.
        return (keysHeld & ~keysPressed & mask) != 0;
    }

    /** A key of the mask repeats: the platform says so, or it has been held for 8 frames. */
    static boolean isKeyRepeated(int mask)
    {
        return (keysRepeated & mask) != 0 || heldFrames >= 8 && (keysHeld & mask) != 0;
    }

    /** Forgets every key that is down or was pressed, until it is pressed again. */
    static void resetInput()
    {
        keysHeld = 0;
        keysPressed = 0;
        keysRepeated = 0;
        pendingPressed = 0;
        pendingRepeated = 0;
        heldFrames = 0;
    }

    /** The screen is touched inside the rectangle. */
    static boolean isTouchIn(int x, int y, int w, int h)
    {
        return touched && touchX >= x && touchX < x + w && touchY >= y && touchY < y + h;
    }

    // ----- the level -----

    static int getTile(int col, int row)
    {
        // Outside the map every tile reads as empty (0).
        if (tiles == null || col < 0 || row < 0 || col >= mapWidth || row >= mapHeight)
        {
            return 0;
        }

        return tiles[row][col];
    }

    static void setTile(int col, int row, int value)
    {
        if (tiles != null && col >= 0 && row >= 0 && col < mapWidth && row < mapHeight)
        {
            tiles[row][col] = (short) value;
        }
    }

    /**
     * Reads level n (or level 0 after the last one): 'm' width height [levelIndex levelIndex2],
     * then one 'r' row of tiles per map row, one 'a' row per actor in the order that new
     * Actor(short[]) reads, and the level's 's' scripts and 'e' events.
     */
    static void loadLevel(int n)
    {
        // A missing level file means the last level is done, and play goes on at level 0.
        String text = loadText("/level" + n + ".txt");

        if (text == null)
        {
            n = 0;
            text = loadText("/level0.txt");
        }

        level = n;
        short[][] rows = parseRows(text);
        Actor.resetStatics();
        // an alert of the last level ends with it
        alertStart = 0;
        entityCount = 0;
        drawCount = 0;
        spawnCount = 0;
        player = null;
        nextDialog = null;
        hint = null;
        limitLeft = limitRight = limitTop = limitBottom = 0;
        cameraOffsetX = cameraOffsetY = targetCameraX = targetCameraY = 0;
        int row = 0;

        for (int i = 0; i < rows.length; i++)
        {
            short[] values = rows[i];

            if (values[0] == 'm')
            {
                mapWidth = values[1];
                mapHeight = values[2];
                levelIndex = values.length > 3 ? values[3] : 0;
                levelIndex2 = values.length > 4 ? values[4] : 0;
                // Rows are filled in the order of the 'r' lines, so 'm' must come before them.
                tiles = new short[mapHeight][];
            }
            else if (values[0] == 'r')
            {
                tiles[row] = new short[mapWidth];
                // An 'r' line needs at least mapWidth values; extra values are ignored.
                System.arraycopy(values, 1, tiles[row++], 0, mapWidth);
            }
        }

        scripts = rowsOf(rows, 's');
        events = rowsOf(rows, 'e');
        queuedCount = 0;
        scriptPending = false;
        progress = 0;
        stageMode = 0;
        timerActive = false;
        timeLeft = -1L;

        // the level's sheets are kept in bank 0 until the next level releases them
        TextBox.resetBank(0, sprites.length);

        for (int id = 0; id < sprites.length; id++)
        {
            getSprite(id);
        }

        for (int i = 0; i < rows.length; i++)
        {
            if (rows[i][0] == 'a')
            {
                // An actor line takes at most 16 values after its letter; missing ones stay 0.
                short[] data = new short[16];
                System.arraycopy(rows[i], 1, data, 0, rows[i].length - 1);
                Actor actor = new Actor(data);
                addEntity(actor);

                if (actor.kind == 0)
                {
                    // Kind 0 is the player, and the camera follows it; with several, the last one
                    // is used.
                    player = cursorActor = actor;
                }
            }
        }

        // Keys still down from before the load do not carry into the new level.
        resetInput();
        updateCamera();
        setGameState(8);
    }

    /** The rows of one letter, without it. */
    private static short[][] rowsOf(short[][] rows, char letter)
    {
        int count = 0;

        for (int i = 0; i < rows.length; i++)
        {
            count += rows[i][0] == letter ? 1 : 0;
        }

        short[][] result = new short[count][];

        // Filled from the end so that the rows keep their order in the file.
        for (int i = rows.length - 1; i >= 0; i--)
        {
            if (rows[i][0] == letter)
            {
                result[--count] = new short[rows[i].length - 1];
                System.arraycopy(rows[i], 1, result[count], 0, rows[i].length - 1);
            }
        }

        return result;
    }

    static void addEntity(Actor actor)
    {
        // An actor already in the level, or one over the limit of 128, is not added.
        if (actor != null && indexOf(actor) < 0 && entityCount < entities.length)
        {
            entities[entityCount++] = actor;
        }
    }

    static void removeEntity(Actor actor)
    {
        int index = indexOf(actor);

        if (index >= 0)
        {
            // Shifting rather than swapping in the last entry keeps entities in order, which the
            // draw order relies on for equal timers.
            System.arraycopy(entities, index + 1, entities, index, entityCount - index - 1);
            entities[--entityCount] = null;
        }
    }

    private static int indexOf(Actor actor)
    {
        for (int i = 0; i < entityCount; i++)
        {
            if (entities[i] == actor)
            {
                return i;
            }
        }

        return -1;
    }

    /** The level's actor whose id (id) is id, or null. */
    static Actor findEntity(int id)
    {
        for (int i = 0; i < entityCount; i++)
        {
            if (entities[i].id == id)
            {
                return entities[i];
            }
        }

        return null;
    }

    static TextBox getSprite(int id)
    {
        // A sheet is loaded once and kept; one that fails to load stays null and is tried again on
        // the next call.
        if (sprites[id] == null && (sprites[id] = TextPainter.load(id)) != null)
        {
            TextPainter.addToBank(0, sprites[id]);
        }

        return sprites[id];
    }

    // ----- maths -----

    /** sin of degrees, times 256. */
    static int sinDeg(int degrees)
    {
        // Java's % keeps the sign, so -30 stays -30 and becomes 330 here.
        degrees %= 360;

        if (degrees < 0)
        {
            degrees += 360;
        }

        // The other quadrants mirror the table: 150 reads entry 30 (128), 200 gives minus entry
        // 20, 300 gives minus entry 60.
        if (degrees <= 90)
        {
            return sinTable[degrees];
        }

        if (degrees <= 180)
        {
            return sinTable[180 - degrees];
        }

        if (degrees <= 270)
        {
            return -sinTable[degrees - 180];
        }

        return -sinTable[360 - degrees];
    }

    /** cos of degrees, times 256. */
    static int cosDeg(int degrees)
    {
        return sinDeg(degrees + 90);
    }

    /** The length of (dx, dy) without a square root: max + min * 3 / 8, within 7 %. */
    static int approxDistance(int dx, int dy)
    {
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        // For (30, 40): 40 + 30 * 3 / 8 = 51, against a true length of 50.
        return dx > dy ? dx + dy * 3 / 8 : dy + dx * 3 / 8;
    }

    /** A random value from min up to, not including, max. */
    static int randomRange(int min, int max)
    {
        // Masking the sign bit keeps the remainder non-negative; max must be greater than min, or
        // % divides by zero.
        return min + (random.nextInt() & 0x7fffffff) % (max - min);
    }

    static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
    {
        g.drawLine(x1, y1, x2, y2);
    }

    // ----- the player's tallies and the level's counters -----

    static int score;
    static int bonusCount;
    static int itemCount;
    static int engagedCount;
    static int collected;
    static int required;
    static int upgradeLevel;
    static boolean standingJump;
    static boolean onRope;
    /**
     * The level's tallies: 0 the enemies defeated, 2 the play time in milliseconds, 3 the hits
     * taken, 5 the coins.
     */
    static int[] counters = new int[8];

    static void incrementCounter(int index)
    {
        counters[index]++;
    }

    // ----- sound -----

    static final int doorSound = 20;
    static final int exitSound = 21;
    /** The actions that have a track: track i plays sound slot FIRST_TRACK + i. */
    private static final int[] trackActions = {116};
    private static final int FIRST_TRACK = 28;

    /** Plays sound slot id once; a track that plays (priority 0) is not cut by it. */
    static void playSound(int id)
    {
        SoundManager.queuePlay(0, id, 1, 1, 1);
    }

    static void stopMusic()
    {
        SoundManager.stopSound(0);
    }

    static int trackForAction(int action)
    {
        for (int i = 0; i < trackActions.length; i++)
        {
            if (trackActions[i] == action)
            {
                return FIRST_TRACK + i;
            }
        }

        return -1;
    }

    /** Plays a track once, ahead of the sounds (priority 0). */
    static void startTrack(int slot)
    {
        SoundManager.queuePlay(0, slot, 1, 1, 0);
    }

    // ----- text, dialogs and hints -----

    private static String[][] texts = new String[128][];
    static int dialogState;
    static int dialogLink = -1;
    static String dialogText;
    private static int dialogPage;
    private static int dialogSection;
    private static int dialogNext = -1;
    static Actor nextDialog;
    static int[] talkZone = new int[4];
    private static int pendingType;
    private static int[] promptRect;
    static String hint;
    static int hintTimer;
    static Actor currentSequence;
    /** Key 0 or the right soft key talks to the actor that offers a prompt. */
    static final int TALK_KEYS = 0x40001;
    static Actor cursorActor;
    static int cursor;

    /** Line id of /text/section.txt, or null. */
    static String getText(int section, int id)
    {
        if (texts[section] == null)
        {
            String text = loadText("/text/" + section + ".txt");
            // A missing file is kept as an empty section, so it is not looked up again.
            texts[section] = text == null ? new String[0] : splitLines(text);
        }

        // An empty line counts as no text.
        return id >= 0 && id < texts[section].length && texts[section][id].length() > 0 ? texts[section][id] : null;
    }

    /** A hint is one box: the pages of its text stand in one line. */
    static String getHint(int section, int id)
    {
        String text = getText(section, id);
        return text == null ? null : text.replace('|', ' ');
    }

    /**
     * Opens text id of the section as a dialog of the type (0 to 2, dialogState 1 to 3); false
     * when there is no such text. The caller then enters state 21. A link other than -1 names the
     * text of the same section that follows this one.
     */
    static boolean openDialog(int type, int section, int id, int link)
    {
        String text = getText(section, id);

        if (text == null)
        {
            return false;
        }

        dialogText = text;
        dialogPage = 0;
        dialogState = type + 1;
        dialogSection = section;
        dialogNext = link;
        return true;
    }

    /**
     * The dialog's last page was shown: its follow-up text opens, or play resumes where it
     * stopped and the entity that dialogLink names starts (cell 1), as a trigger's link does.
     */
    static void closeDialog()
    {
        // The follow-up opens with the same type and section and with no link of its own, so a
        // dialog chain has at most two texts.
        if (dialogNext != -1 && openDialog(dialogState - 1, dialogSection, dialogNext, -1))
        {
            return;
        }

        Actor linked = dialogLink == -1 ? null : findEntity(dialogLink);

        if (linked != null)
        {
            linked.setCell(1);
        }

        dialogLink = -1;
        dialogState = 0;
        dialogText = null;
        setGameState(8);
    }

    static void showMessage(String text, String title)
    {
        if (text != null)
        {
            // The title is shown as a page of its own ahead of the text.
            dialogText = title.length() > 0 ? title + "|" + text : text;
            dialogPage = 0;
            dialogState = 1;
            dialogNext = -1;
            setGameState(21);
        }
    }

    /** The actor offers a talk prompt over rect; the talk key opens its dialog of the type. */
    static void setPendingDialog(Actor actor, int type, int[] rect)
    {
        nextDialog = actor;
        pendingType = type;
        promptRect = rect;
    }

    static void resetPendingDialog()
    {
        nextDialog = null;
    }

    static void highlightTarget(Actor actor)
    {
        currentSequence = actor;
    }

    static void clearTarget()
    {
        currentSequence = null;
    }

    /** Stuns the active enemies (Actor.alertMode) for the second that follows. */
    static void alertNearby(Actor actor)
    {
        Actor.alertMode = true;
        alertStart = System.currentTimeMillis();
    }

    // ----- scripts, events, modes and timers -----

    /** The level's 's' rows (id, then entity, command, value triples) and 'e' rows (id, then a row). */
    private static short[][] scripts = new short[0][];
    private static short[][] events = new short[0][];
    private static short[][] queuedScripts = new short[8][];
    private static int queuedCount;
    static boolean scriptPending;
    static boolean alternateMode;
    static boolean timerActive;
    static long timeLeft = -1L;
    static long timeLimit;

    private static short[] find(short[][] rows, int id)
    {
        for (int i = 0; i < rows.length; i++)
        {
            if (rows[i][0] == id)
            {
                short[] row = new short[rows[i].length - 1];
                System.arraycopy(rows[i], 1, row, 0, row.length);
                return row;
            }
        }

        return null;
    }

    /** The script of the level with this id (a treasure's goodsId), or null. */
    static short[] scriptFor(int id)
    {
        return find(scripts, id);
    }

    /** Runs each command of the script now: entity, command, value (Actor.handleCommand). */
    static void startScript(short[] script)
    {
        // progress counts a script even when it is null or names no actor.
        progress++;

        // A trailing group of fewer than three values is ignored.
        for (int i = 0; script != null && i + 2 < script.length; i += 3)
        {
            Actor actor = findEntity(script[i]);

            if (actor != null)
            {
                actor.handleCommand(script[i + 1], script[i + 2]);
            }
        }
    }

    /** The script runs at the start of the next frame of play, after those queued before it. */
    static void queueScript(short[] script)
    {
        // When 8 scripts are already queued, further ones are dropped.
        if (script != null && queuedCount < queuedScripts.length)
        {
            queuedScripts[queuedCount++] = script;
            scriptPending = true;
        }
    }

    private static void runQueuedScripts()
    {
        for (int i = 0; i < queuedCount; i++)
        {
            startScript(queuedScripts[i]);
            // Each slot is cleared so that the queue keeps no reference to a run script.
            queuedScripts[i] = null;
        }

        queuedCount = 0;
        scriptPending = false;
    }

    static short[] getEvent(int id)
    {
        return find(events, id);
    }

    /** Hands the event's row to the entity that the row names as its id (Actor.onTrigger). */
    static void runEvent(short[] event)
    {
        // find strips the id, so event[1] is the second value of the 'e' row after its id.
        Actor actor = event == null ? null : findEntity(event[1]);

        if (actor != null)
        {
            progress++;
            actor.onTrigger(event);
        }
    }

    /** Actor.setEventFlag sets the level's event flags. */
    static boolean isFlagClear(int flag)
    {
        return (Actor.eventFlags & flag) == 0;
    }

    static void startMode(int mode)
    {
        stageMode = mode;
    }

    // ----- saved progress and records -----

    /**
     * The saved values, 16 bits each, at the offsets that Actor.saveCheckpoint writes: 14 + slot
     * the level reached, 17 the checkpoint's id, 18 and 20 its position, 22 the facing, 24 and
     * 26 the unlocked actions and the action mode, 28 to 40 the score and tallies.
     */
    static short[] saveData = new short[48];
    static int saveSlot;
    /** Scripts and events run in the level so far; savedProgress is its value at the checkpoint. */
    static int progress;
    static int savedProgress;
    /** The objects stored at the checkpoint: id and health of each. */
    static int changeCount;
    static short[] objectStates = new short[2 * 128];
    /**
     * Config.recordTable has three values per record.
     */
    static int recordCount = Config.recordTable.length / 3;
    /** 14 entries a record: -99 first once unlocked, then the two values of its Config row. */
    static short[] records = new short[recordCount * 14];
    static int[] recordFlags = new int[recordCount];
    static int[] dirtyFlags = new int[recordCount];
    private static boolean saveDirty;
    static final String STORE = "GloftACRE";

    static void writeValue(short[] data, int offset, int value)
    {
        // Any write marks the save dirty, and updateFrame writes it at the end of the frame.
        data[offset] = (short) value;
        saveDirty = true;
    }

    static int readValue(short[] data, int offset)
    {
        return data[offset];
    }

    static void storeState(Actor actor, int health)
    {
        // Two entries per object, so objectStates holds up to 128 objects.
        objectStates[changeCount * 2] = (short) actor.id;
        objectStates[changeCount * 2 + 1] = (short) health;
        changeCount++;
    }

    /** A record is unlocked with the values of its Config row; the checkpoint keeps it. */
    static void unlockRecord(int index, int a, int b)
    {
        recordFlags[index] = -99;
        dirtyFlags[index] = 1;
        records[index * 14 + 1] = (short) a;
        records[index * 14 + 2] = (short) b;
        saveDirty = true;
    }

    /** Writes the saved values, the objects' states and the records to the record store. */
    static void writeSave()
    {
        // Cleared before writing; a failed write is dropped and is only tried again after the next
        // change.
        saveDirty = false;
        // Record 1 holds saveData, record 2 changeCount and savedProgress, record 3 objectStates,
        // record 4 records; readSave reads them in the same order.
        short[][] parts = {saveData, {(short) changeCount, (short) savedProgress}, objectStates, records};

        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE, true);

            for (int i = 0; i < parts.length; i++)
            {
                byte[] bytes = new byte[parts[i].length * 2];

                for (int j = 0; j < parts[i].length; j++)
                {
                    // Each short is stored big-endian: 0x0123 becomes the bytes 0x01, 0x23.
                    bytes[j * 2] = (byte) (parts[i][j] >> 8);
                    bytes[j * 2 + 1] = (byte) parts[i][j];
                }

                // Record ids of a new store begin at 1, so part i is record i + 1.
                if (store.getNumRecords() > i)
                {
                    store.setRecord(i + 1, bytes, 0, bytes.length);
                }
                else
                {
                    store.addRecord(bytes, 0, bytes.length);
                }
            }

            store.closeRecordStore();
        }
        catch (Exception ex)
        {
        }
    }

    /** Reads what writeSave wrote, if anything; an unlocked record stays unlocked. */
    static void readSave()
    {
        short[][] parts = {saveData, new short[2], objectStates, records};

        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE, true);

            // A store with fewer records or shorter ones fills only what it holds; the remaining
            // values keep what they had.
            for (int i = 0; i < parts.length && i < store.getNumRecords(); i++)
            {
                byte[] bytes = store.getRecord(i + 1);

                for (int j = 0; j < parts[i].length && j * 2 + 1 < bytes.length; j++)
                {
                    // & 255 undoes the sign of each byte before the two are joined.
                    parts[i][j] = (short) ((bytes[j * 2] & 255) << 8 | bytes[j * 2 + 1] & 255);
                }
            }

            store.closeRecordStore();
        }
        catch (Exception ex)
        {
        }

        // With nothing read, both values stay 0, so no checkpoint is restored.
        changeCount = parts[1][0];
        savedProgress = parts[1][1];

        for (int i = 0; i < recordCount; i++)
        {
            dirtyFlags[i] = records[i * 14] == -99 ? 1 : 0;
        }
    }

    /**
     * Loads the saved level and, when a checkpoint was reached in it, puts back what the
     * checkpoint stored: the player at its place and facing, the unlocked actions, the tallies,
     * and only the objects that were still there, with their health.
     */
    static void loadCheckpoint()
    {
        loadLevel(readValue(saveData, 14 + saveSlot));

        if (changeCount == 0 || player == null)
        {
            return;
        }

        // Walks backwards because removeEntity shifts the later entries down one place.
        for (int i = entityCount - 1; i >= 0; i--)
        {
            Actor actor = entities[i];
            int stored = -1;

            for (int j = 0; j < changeCount && stored < 0; j++)
            {
                if (objectStates[j * 2] == actor.id)
                {
                    stored = j;
                }
            }

            // An actor with no stored state was gone when the checkpoint was reached, so it leaves
            // the level again.
            if (stored < 0)
            {
                removeEntity(actor);
            }
            else
            {
                actor.health = objectStates[stored * 2 + 1];
            }
        }

        player.posX = readValue(saveData, 18);
        player.posY = readValue(saveData, 20);
        player.facingLeft = readValue(saveData, 22) != 0;
        Actor.actionMask = readValue(saveData, 24);
        Actor.actionMode = readValue(saveData, 26);
        score = readValue(saveData, 28);
        bonusCount = readValue(saveData, 30);
        itemCount = readValue(saveData, 32);
        counters[0] = readValue(saveData, 34);
        counters[3] = readValue(saveData, 36);
        // The play time is saved in seconds and kept in milliseconds: 75 becomes 75000.
        counters[2] = readValue(saveData, 38) * 1000;
        counters[4] = readValue(saveData, 40);
        progress = savedProgress;
        updateCamera();
    }

    // ----- resources -----

    /** Reads a resource of the MIDlet into memory; false when it is missing. */
    static boolean loadFile(String path)
    {
        fileData = null;

        try
        {
            InputStream in = GameCanvas.class.getResourceAsStream(path);

            if (in == null)
            {
                return false;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            for (int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }

            in.close();
            fileData = out.toByteArray();
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Chunk index of the loaded pack, or null. A pack is a count byte, then per chunk a 4-byte
     * big-endian length, a tag byte that lastByte keeps, and the chunk's bytes.
     */
    static byte[] readChunk(int index)
    {
        // Byte 0 is the chunk count; an index at or beyond it returns null.
        if (fileData == null || fileData.length == 0 || index >= (fileData[0] & 255))
        {
            return null;
        }

        int pos = 1;

        for (int i = 0; ; i++)
        {
            // A 4-byte big-endian length: the bytes 00 00 01 2C give 300.
            int length = (fileData[pos] & 255) << 24 | (fileData[pos + 1] & 255) << 16 | (fileData[pos + 2] & 255) << 8 | fileData[pos + 3] & 255;
            // Set for every chunk passed, so it ends as the tag of the chunk returned.
            lastByte = fileData[pos + 4] & 255;
            pos += 5;

            if (i == index)
            {
                byte[] chunk = new byte[length];
                System.arraycopy(fileData, pos, chunk, 0, length);
                return chunk;
            }

            pos += length;
        }
    }

    /** A resource as UTF-8 text, or null. */
    static String loadText(String path)
    {
        if (!loadFile(path))
        {
            return null;
        }

        try
        {
            return new String(fileData, "UTF-8");
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /** Line id of /strings.txt, the strings that the code uses as values. */
    static String getUtf8String(int id)
    {
        if (strings == null)
        {
            strings = splitLines(loadText("/strings.txt"));
        }

        return id < strings.length ? strings[id] : null;
    }

    static String[] splitLines(String text)
    {
        // One line more than there are newlines, so a text that ends in '\n' gives an empty last
        // line.
        int count = 1;

        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == '\n')
            {
                count++;
            }
        }

        String[] lines = new String[count];
        int start = 0;

        for (int i = 0; i < count; i++)
        {
            int end = text.indexOf('\n', start);

            if (end < 0)
            {
                end = text.length();
            }

            // trim also removes the '\r' that a file with CRLF line ends leaves before each '\n'.
            lines[i] = text.substring(start, end).trim();
            start = end + 1;
        }

        return lines;
    }

    /**
     * The rows of a data file: each line that is neither empty nor a '#' comment gives its
     * numbers; a leading word is kept as its first letter.
     */
    static short[][] parseRows(String text)
    {
        String[] lines = splitLines(text);
        short[][] rows = new short[lines.length][];
        int count = 0;

        for (int i = 0; i < lines.length; i++)
        {
            if (lines[i].length() == 0 || lines[i].charAt(0) == '#')
            {
                continue;
            }

            // A line cannot hold more words than it has characters, so this array is big enough.
            short[] values = new short[lines[i].length()];
            int n = 0;
            int pos = 0;
            // The added space makes the last word end at a space like the others.
            String line = lines[i] + " ";

            while (pos < line.length())
            {
                int end = line.indexOf(' ', pos);

                // end equals pos at a repeated space, which gives no word.
                if (end > pos)
                {
                    String word = line.substring(pos, end);
                    char c = word.charAt(0);
                    // "m 40 16" gives 'm', 40, 16. A number outside the range of short is cut to
                    // 16 bits by the cast.
                    values[n++] = (short) (c == '-' || c >= '0' && c <= '9' ? Integer.parseInt(word) : c);
                }

                pos = end + 1;
            }

            rows[count] = new short[n];
            System.arraycopy(values, 0, rows[count++], 0, n);
        }

        // The kept rows, without the slots of skipped lines.
        short[][] result = new short[count][];
        System.arraycopy(rows, 0, result, 0, count);
        return result;
    }
}
