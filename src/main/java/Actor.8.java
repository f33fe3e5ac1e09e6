import javax.microedition.lcdui.Graphics;

public final class Actor implements GameTables {

    public int anchorX;
    private int anchorY;
    public int flags;
    public int action = -1;
    public int delay;
    public int[] bounds;
    public int[] hitBox;
    public int[] hitBounds;
    public TextBox animation;
    public Actor target;
    public Actor next;
    public int speedX;
    private int speedY;
    private int accelX;
    private int accelY;
    public int posX;
    public int posY;
    public int counter;
    public int interval = 10;
    public boolean facingLeft;
    public int state;
    public int kind;
    public int mode2;
    public int charge;
    public int cooldown2;
    private int hitOffsetY;
    public int hitTimer;
    private int mode;
    public static boolean paused;
    public static int[] blockedTiles;
    public static Actor player;
    public static Actor carried;
    public static boolean airborne;
    private static boolean leftLocked;
    private static boolean inputLocked;
    private static boolean gameOver;
    private static long lastTime = 0L;
    public static Graphics graphics;
    private static boolean interruptible;
    private static int rayStartX;
    private static int rayStartY;
    private static int rayX;
    private static int rayY;
    public static Actor activeTarget = null;
    /**
     * Scratch list of aim candidates, filled by handleInput and rebuilt on every aim.
     */
    private static Actor[] actorPool = new Actor[32];
    /**
     * Aim angle in degrees, kept within 30..150 while aiming.
     */
    private static int aimAngle = 90;
    public static int attackTimer;
    public static boolean isDone = false;
    static long frameTime = 0L;
    public static boolean musicOn = true;
    public static int enemyCount = 0;
    private static int[] damageTable;
    public static final int[] durations;
    public static int actionMode;
    public static int actionTimer;
    public static int actionMask;
    private static int bonusIndex;
    public static int eventFlags;
    private static Actor lastGrabber;
    private int[] grabBoxes;
    private int grabRange;
    private boolean[] grabbing = new boolean[2];
    private static boolean finished;

    private boolean handleInput(int requestedMode) {
        // A non-zero mode is accepted only if its bit is already unlocked in actionMask; mode 0 is
        // always accepted.
        if (requestedMode != 0 && (actionMask & requestedMode) == 0) {
            return false;
        }
        actionMode = requestedMode;

        if (activeTarget != null && activeTarget.target != null
                && activeTarget.target.kind == 13) {
            if (activeTarget.target.action == 2 || activeTarget.target.action == 7) {
                activeTarget.releaseGrab();
            }
        }

        if (requestedMode != 1 && requestedMode != 8) {
            if (requestedMode != 0 && (action == 42 || action == 45)) {
                actionMode = 0;
                if (activeTarget != null && activeTarget.target != null
                        && activeTarget.target.kind == 13
                        && activeTarget.target.action == 2) {
                    activeTarget.releaseGrab();
                }
                return false;
            }
        } else {
            // When the timer has run out, mode 1 falls back to mode 0 through a recursive call and
            // reports failure. Mode 8 skips this timer check.
            if (actionTimer <= 0 && requestedMode != 8) {
                handleInput(0);
                if (activeTarget != null && activeTarget.target != null
                        && activeTarget.target.kind == 13
                        && activeTarget.target.action == 2) {
                    activeTarget.releaseGrab();
                }
                return false;
            }
            if (action == 42 || action == 45) {
                setCell(45);
            } else {
                setCell(115);
            }
            Game.resetInput();
            aimAngle = 90;
            // Converts the aim angle (30..150) to one of seven frames, rounded to the nearest 20
            // degrees: 30 gives 0, 90 gives 70 / 20 = 3, 150 gives 6.
            delay = (aimAngle - 30 + 10) / 20;
            getBounds();
            delay = (aimAngle - 30 + 10) / 20;

            if ((((Actor) null).flags & 0x80) != 0 && ((actionMode != 1) || actionTimer > 0)) {
                if (action != 45
                        && action != 42
                        && action != 41) {
                    // Held keys turn the aim 5 degrees per frame. The facing keys below jump
                    // straight to 50 or 130, with the sides swapped when facing left. The result
                    // is then clamped to 30..150.
                    if (Game.isKeyHeld(16388)) {
                        aimAngle -= 5;
                    } else if (Game.isKeyHeld(33024)) {
                        aimAngle += 5;
                    }

                    if (facingLeft) {
                        if (Game.isKeyHeld(128)) {
                            aimAngle = 130;
                        } else if (Game.isKeyHeld(2)) {
                            aimAngle = 50;
                        }

                    } else if (Game.isKeyHeld(512)) {
                        aimAngle = 130;
                    } else if (Game.isKeyHeld(8)) {
                        aimAngle = 50;
                    }

                    if (aimAngle > 150) {
                        aimAngle = 150;
                    }

                    if (aimAngle < 30) {
                        aimAngle = 30;
                    }

                } else {
                    // In actions 41, 42 and 45 the aim stays fixed straight at 90.
                    aimAngle = 90;
                }

                if (activeTarget != null && activeTarget.target != null
                        && activeTarget.target.kind == 13) {
                    activeTarget.releaseGrab();
                }
                activeTarget = null;
                // Hit-box centre in 1/256-pixel units: (left + right) / 2 * 256 equals (left +
                // right) << 7, so a box from 100 to 120 gives 220 << 7 = 28160 = 110 * 256.
                int startX = ((hitBox[0] + hitBox[2]) << 7);
                int startY = ((hitBox[1] + hitBox[3]) << 7);
                int count = 0;
                int n = 0;
                // Clear every slot so candidates left over from an earlier aim cannot be hit by
                // this ray.
                while (n < 32) {
                    actorPool[n] = null;
                    n++;
                }

                int m = 0;
                while (m < Game.drawCount) {
                    Actor candidate;
                    // Only while the player's mode2 is at most 2. Mode 1 targets the listed kind
                    // and action pairs. Mode 8 targets only kind 3 in action 8. Each candidate
                    // must also be active.
                    if ((candidate = Game.drawOrder[m]) != null
                            && Game.player.mode2 <= 2
                            && ((actionMode == 1
                                    && (candidate.kind == 9
                                    || candidate.kind == 6
                                    || candidate.kind == 21
                                    || (candidate.kind == 4 && candidate.action == 10)
                                    || (candidate.kind == 4 && candidate.action == 39)
                                    || (candidate.kind == 4 && candidate.action == 40)
                                    || (candidate.kind == 4 && candidate.action == 55)
                                    || (candidate.kind == 3 && candidate.action == 18)
                                    || (candidate.kind == 3 && candidate.action == 32)
                                    || (candidate.kind == 3 && candidate.action == 30)))
                            || (actionMode == 8
                                    && candidate.kind == 3
                                    && candidate.action == 8))
                            && candidate.isActive()) {
                        actorPool[count++] = candidate;
                    }
                    m++;
                }

                rayStartX = startX;
                rayStartY = startY;
                rayX = rayStartX;
                rayY = rayStartY;
                // Per-step ray vector in the same 1/256 units as rayX and rayY. The x part is
                // mirrored when facing left. The y part is negated so a positive cosine moves the
                // ray up the screen.
                int rw = (2 * Game.sinDeg(90 - aimAngle)) * ((facingLeft) ? -1 : 1);
                int rh = (-2 * Game.cosDeg(90 - aimAngle));
                // Fixed-point position to pixels (>> 8), then to 20-pixel tiles; 28160 >> 8 = 110
                // px, which is tile 5.
                int curTileX = (rayStartX >> 8) / 20;
                int curTileY = (rayStartY >> 8) / 20;
                // Step the aim ray until it leaves the screen, hits a solid tile or touches a candidate
                label_0:
                while (true) {
                    int l = (rayX >> 8) / 20;
                    int k = (rayY >> 8) / 20;
                    // The shift binds after the addition, so the right edge is (cameraX + 480) <<
                    // 8. The ray stops once it leaves the 480 by 320 view.
                    if (rayX < Game.cameraX << 8
                            || rayX > Game.cameraX + 480 << 8
                            || rayY < Game.cameraY << 8
                            || rayY > Game.cameraY + 320 << 8) {
                        break;
                    }
                    // A tile is tested only when the ray enters a new one, so the ray takes many
                    // steps inside a 20-pixel tile without looking it up again. The starting tile
                    // is tested directly on the first step.
                    if (rayStartX != rayX || rayStartY != rayY) {
                        if (curTileX != l || curTileY != k) {
                            if (Game.getTile(l, k) >= 12) {
                                break;
                            }
                            curTileX = l;
                            curTileY = k;
                        }
                    } else if (Game.getTile(l, k) >= 12) {
                        break;
                    }
                    // Walks the candidate list until the first null slot, so the pool must be
                    // cleared before each refill. The first candidate whose bounds contain the ray
                    // point becomes both carried and activeTarget, and the ray stops.
                    int y1 = 0;
                    while (true) {
                        if (y1 >= 32 || actorPool[y1] == null) {
                            rayX += rw;
                            rayY += rh;
                            continue label_0;
                        }
                        Actor hit;
                        (hit = actorPool[y1]).getBounds();
                        if (containsPoint(rayX >> 8, rayY >> 8, hit.bounds)) {
                            carried = hit;
                            activeTarget = hit;
                            break;
                        }
                        y1++;
                    }
                    break;
                }

                // Firing stops all of the actor's motion, so the release cell plays from a
                // standstill.
                if (Game.isKeyDown(65568)) {
                    accelY = 0;
                    accelX = 0;
                    speedY = 0;
                    speedX = 0;
                    int n2 = 116;
                    if (action == 45
                            || action == 42
                            || action == 41) {
                        n2 = 46;
                    }
                    setCell(n2);
                    ((Actor) null).facingLeft = facingLeft;
                    ((Actor) null).anchorX = rayStartX;
                    ((Actor) null).anchorY = rayStartY;
                    ((Actor) null).posX = rayStartX >> 8;
                    ((Actor) null).posY = rayStartY >> 8;
                    ((Actor) null).flags &= ~0x80;
                    ((Actor) null).delay = (aimAngle - 30 + 10) / 20;
                    // Dropped here so nothing stays marked as carried after the shot.
                    carried = null;
                }
                return true;
            }
        }
        return true;
    }

    private static void drawRay(Graphics graphics2, TextBox textBox, int n, int x, int y, int x2, int y2) {
        // World positions in 1/256 pixels become view-relative by subtracting the camera, which is
        // also scaled by 256.
        int vx = x - (Game.cameraX << 8);
        int vx2 = x2 - (Game.cameraX << 8);
        int vy = y - (Game.cameraY << 8);
        int vy2 = y2 - (Game.cameraY << 8);
        int dist;
        // One dot for every 2275 fixed-point units of view distance, about 8.9 pixels. A distance
        // of 22750 gives 10 dots from the start point. The end point itself is not drawn.
        int steps = (dist = Game.approxDistance(vx - vx2, vy - vy2)) / 2275;
        // With no whole step, only the end point is drawn, and the divisions below never see zero.
        if (steps == 0) {
            textBox.drawChar(graphics2, 20, vx2, vy2, 0, 0, 0);
            return;
        }
        // Integer division truncates, so the last dot can fall slightly short of the end point.
        int dx = (vx2 - vx) / steps;
        int dy = (vy2 - vy) / steps;
        int i = 0;
        while (i < steps) {
            textBox.drawChar(graphics2, 20, vx + i * dx >> 8, vy + i * dy >> 8, 0, 0, 0);
            i++;
        }
    }

    /**
     * Pickups (actions 27, 26, 12, 0 and 10) react when they touch the player. Each one freezes
     * the player in cell 119, clears input and removes itself. Action 10 is removed only once its
     * cell has finished playing, so it freezes the player on every frame until then.
     */
    private void updateState4() {
        if (action == 27 && intersects(bounds, Game.player.bounds)) {
            if (Game.startDialog(0, 0, 29, -1)) {
                Game.setGameState(21);
            }
            Game.playSound(13);
            Game.player.setCell(119);
            Game.resetInput();
            Game.player.speedX = 0;
            Game.player.speedY = 0;
            Game.player.accelX = 0;
            Game.player.accelY = 0;
            Game.removeEntity(this);
            return;
        }
        if (action == 26 && intersects(bounds, Game.player.bounds)) {
            if (Game.startDialog(0, 0, 30, -1)) {
                Game.setGameState(21);
            }
            // This pickup also refills the action timer with the current character's duration.
            actionTimer = durations[Game.character];
            Game.playSound(13);
            Game.player.setCell(119);
            Game.resetInput();
            Game.player.speedX = 0;
            Game.player.speedY = 0;
            Game.player.accelX = 0;
            Game.player.accelY = 0;
            Game.removeEntity(this);
            return;
        }
        if (action == 12 && intersects(bounds, Game.player.bounds)) {
            if (Game.startDialog(0, 0, 29, -1)) {
                Game.setGameState(21);
            }
            // Unlocks mode 4 first, because handleInput refuses modes whose bit is not set in
            // actionMask.
            unlockAction(4);
            Game.player.handleInput(4);
            Game.playSound(13);
            Game.player.setCell(119);
            Game.resetInput();
            Game.player.speedX = 0;
            Game.player.speedY = 0;
            Game.player.accelX = 0;
            Game.player.accelY = 0;
            Game.removeEntity(this);
            return;
        }
        if (action == 0 && intersects(bounds, Game.player.bounds)) {
            bonusIndex = 140;
            Game.playSound(13);
            Game.player.setCell(119);
            Game.resetInput();
            Game.player.speedX = 0;
            Game.player.speedY = 0;
            Game.player.accelX = 0;
            Game.player.accelY = 0;
            Game.removeEntity(this);
            return;
        }
        if (action == 10 && intersects(bounds, Game.player.bounds)) {
            bonusIndex = -1;
            Game.playSound(13);
            Game.player.setCell(119);
            Game.resetInput();
            Game.player.speedX = 0;
            Game.player.speedY = 0;
            Game.player.accelX = 0;
            Game.player.accelY = 0;
            if (isAtCellEnd()) {
                Game.startTrack(Game.indexOfAnimation(116));
                Game.removeEntity(this);
            }
            return;
        }
        switch (action) {
            case 13: {
                if (isAtCellEnd()) {
                    getBounds();
                    checkCollisions();
                    setCell(14);
                    return;
                }
                break;
            }
            case 14: {
                getBounds();
                checkCollisions();
                if (intersects(hitBox, Game.player.bounds)) {
                    Game.player.sendEvent(4, 0, 0, this);
                }
                if (isAtCellEnd()) {
                    Game.removeEntity(this);
                    return;
                }
                break;
            }
            case 15: {
                // Constant sideways acceleration. The clamp below stops it from reversing the
                // direction of travel, so the actor slows down without turning back.
                accelX = facingLeft ? 75 : -75;
                accelY = 455;
                if (checkCollisions()) {
                    accelY = 0;
                    accelX = 0;
                    speedY = 0;
                    speedX = 0;
                    setCell(14);
                }
                if (facingLeft) {
                    if (speedX > 0) {
                        speedX = 0;
                    }
                } else if (speedX < 0) {
                    speedX = 0;
                }
                if (speedX != 0) {
                    boolean bl2 = false;
                    int tileY = 0;
                    int tileX2 = 0;
                    if (bounds != null) {
                        // Looks one tile column beyond the leading edge, over every row the bounds
                        // cover, for a solid tile (12 or above).
                        tileX2 = (facingLeft ? bounds[0] : bounds[2]) / 20 + (facingLeft ? -1 : 1);
                        tileY = bounds[1] / 20;
                        while (tileY <= bounds[3] / 20) {
                            if (Game.getTile(tileX2, tileY) >= 12) {
                                bl2 = true;
                                break;
                            }
                            ++tileY;
                        }
                    }
                    if (bl2) {
                        if (facingLeft) {
                            // Snap to the tile edge, turn around and keep half the speed, so a
                            // speed of 600 bounces back as -300.
                            posX = posX / 20 * 20;
                        } else {
                            posX = (posX / 20 + 1) * 20;
                        }
                        facingLeft = !facingLeft;
                        speedX = -speedX / 2;
                    }
                }
                if (speedY >= 0 && Game.getTile(posX / 20, posY / 20) >= 12) {
                    // A fast landing bounces with half the speed. A slow one (combined speed under
                    // 910) comes to rest. Anything in between only loses its vertical speed and
                    // keeps sliding.
                    if (speedY > 1820) {
                        speedY = -speedY / 2;
                        return;
                    }
                    if (Game.approxDistance(speedX, speedY) < 910) {
                        accelY = 0;
                        accelX = 0;
                        speedY = 0;
                        speedX = 0;
                        setCell(14);
                        return;
                    }
                    speedY = 0;
                    return;
                }
                break;
            }
            case 16: {
                if (checkCollisions()) {
                    Game.removeEntity(this);
                    return;
                }
                if (intersects(bounds, Game.player.bounds)) {
                    if (Game.player.isFacingTarget(this)
                            && (airborne || player != null)
                            && Game.isKeyHeld(65568)) {
                        Game.player.setCell(160);
                    }
                }
                if (intersects(hitBox, Game.player.hitBox)) {
                    if (Game.player.action == 160) {
                        // Batted back only while moving toward the player or level with them. It
                        // restarts from the centre of the player's hit box and flies in the
                        // direction the player faces.
                        if (speedX * (posX - Game.player.posX) <= 0) {
                            posX = (Game.player.hitBox[0] + Game.player.hitBox[2]) / 2;
                            posY = (Game.player.hitBox[1] + Game.player.hitBox[3]) / 2;
                            speedX = Game.player.facingLeft ? -3840 : 3840;
                            speedY = -1280;
                        }
                    } else {
                        speedX = 0;
                        setCell(17);
                    }
                } else if (intersects(hitBox, Game.player.bounds)) {
                    Game.player.sendEvent(4, 0, 0, this);
                }
                // Gravity of 256 per frame. A tile of 20 or above counts as ground: the actor
                // snaps to the tile top and lands.
                speedY += 256;
                if (Game.getTile(posX / 20, posY / 20) >= 20) {
                    speedX = 0;
                    speedY = 0;
                    posY = posY / 20 * 20;
                    setCell(18);
                    return;
                }
                break;
            }
            case 17: {
                speedY += 1280;
                speedX = 0;
                if (isAtCellEnd()) {
                    Game.removeEntity(this);
                    return;
                }
                break;
            }
            case 18: {
                if (isAtCellEnd()) {
                    Game.removeEntity(this);
                    return;
                }
                break;
            }
            case 21:
            case 22: {
                if (bounds == null) {
                    Game.removeEntity(this);
                }
                if (intersects(Game.player.bounds, bounds)) {
                    Game.player.sendEvent(4, 0, 0, this);
                    Game.removeEntity(this);
                    return;
                }
                // Action 21 turns into 24 on a tile of exactly 20 that lies below the player's top
                // edge.
                if (action == 21 && Game.getTile(bounds[2] / 20, bounds[3] / 20) == 20 && bounds[3] > Game.player.bounds[1]) {
                    setCell(24);
                    accelY = 0;
                    accelX = 0;
                    speedY = 0;
                    speedX = 0;
                    return;
                }
                if (action == 22 && !isActive()) {
                    Game.removeEntity(this);
                    return;
                }
                break;
            }
            case 23: {
                if (intersects(Game.player.bounds, bounds)) {
                    Game.player.sendEvent(4, 0, 0, this);
                }
                if (Game.getTile(bounds[2] / 20, bounds[3] / 20) == 20 && bounds[3] > Game.player.bounds[1]) {
                    Game.removeEntity(this);
                }
                break;
            }
            case 24: {
                if (isAtCellEnd()) {
                    Game.removeEntity(this);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns true if this actor's hit box struck anything that reacts to it. Several actors can
     * be changed in a single pass.
     */
    private boolean checkCollisions() {
        boolean bl = false;
        int i = 0;
        while (i < Game.drawCount) {
            Actor actor;
            if ((actor = Game.drawOrder[i]) != null && actor.bounds != null && hitBox != null && intersects(actor.bounds, hitBox)) {
                if (actor.kind == 4) {
                    bl = true;
                    // Kind 4 advances through 32, 33, 34 and then 35, one hit per stage.
                    if (actor.action == 32) {
                        actor.setCell(33);
                    } else if (actor.action == 33) {
                        actor.setCell(34);
                    } else if (actor.action == 34) {
                        actor.setCell(35);
                        Actor linked;
                        // In this branch hitTimer holds an entity id. When the linked entity is
                        // kind 22, its own hitTimer picks which camera limit or counter is
                        // cleared, and then it is removed.
                        if (actor.hitTimer != -1 && (linked = Game.findEntity(actor.hitTimer)) != null && linked.kind == 22) {
                            if (linked.hitTimer == 10) {
                                Game.tickCount = 0;
                            }
                            if (linked.hitTimer == 11) {
                                Game.maxCameraX = 0;
                            }
                            if (linked.hitTimer == 12) {
                                Game.minCameraY = 0;
                            }
                            if (linked.hitTimer == 13) {
                                Game.maxCameraY = 0;
                            }
                            Game.removeEntity(linked);
                        }
                    } else if (actor.action == 30) {
                        actor.setCell(31);
                    } else if (actor.action == 68) {
                        actor.setCell(69);
                    } else {
                        bl = false;
                    }
                }
                if (actor.kind == 3) {
                    if (actor.action == 30) {
                        actor.getBounds();
                        // Its tiles are marked before the cell changes, while the bounds are fresh
                        // from getBounds.
                        actor.markTiles(actor.bounds, true);
                        actor.setCell(31);
                        bl = true;
                    }
                    if (actor.action == 18) {
                        actor.setCell(19);
                        bl = true;
                    }
                }
                if (actor.kind == 9
                        && actor.action != 0
                        && actor.action != 52
                        && actor.action != 65
                        && actor.action != 66
                        && actor.action != 34
                        && actor.action != 70) {
                    // Mode 1 actors take cell 34 with a 20-frame hitTimer. Actors in the carried
                    // actions drop their carrier. All others take cell 70. The charge is cleared
                    // in every case.
                    if (actor.mode == 1) {
                        actor.setCell(34);
                        actor.hitTimer = 20;
                    } else if (actor.action == 37
                            || actor.action == 38
                            || actor.action == 39
                            || actor.action == 41
                            || actor.action == 29) {
                        actor.setCell(41);
                        actor.setCarrier(null);
                    } else {
                        actor.setCell(70);
                    }
                    bl = true;
                    actor.charge = 0;
                }
                if (actor.kind == 6
                        && actor.action != 11
                        && actor.action != 12
                        && actor.action != 6) {
                    actor.setCell(11);
                    bl = true;
                }
                // Only a thrown actor (action 15) damages kind 21, by the current character's
                // damageTable entry. It switches to cell 15 once the charge reaches zero or below.
                if (action == 15 && actor.kind == 21 && actor.action != 15) {
                    actor.charge -= damageTable[Game.character];
                    if (actor.charge <= 0) {
                        if (actor.kind == 16) {
                            if (actor.hitOffsetY == 0) {
                                actor.setCell(16);
                            } else {
                                actor.setCell(27);
                            }
                        } else if (actor.kind == 21) {
                            actor.setCell(15);
                        }
                    }
                    Game.playSound(15);
                    bl = true;
                }
            }
            ++i;
        }
        return bl;
    }

    public static void setEventFlag(int n) {
        eventFlags |= 1;
    }

    /**
     * Two grab boxes, packed four ints each in grabBoxes. A player whose bottom edge is within 50
     * of a box's top is held 25 below that top. Cell 0 is set only on the frame contact begins.
     */
    private void updateGrab() {
        Game.player.getBounds();
        int i = 0;
        while (i < 2) {
            int[] arrn = new int[4];
            arrn[0] = grabBoxes[i << 2];
            arrn[1] = grabBoxes[(i << 2) + 1];
            arrn[2] = grabBoxes[(i << 2) + 2];
            arrn[3] = grabBoxes[(i << 2) + 3];
            if (intersects(Game.player.bounds, arrn)) {
                lastGrabber = this;
                if (Game.player.bounds[3] - arrn[1] < 50) {
                    Game.player.posY = arrn[1] + 25;
                    if (!grabbing[i]) {
                        grabbing[i] = true;
                        Game.player.setCell(0);
                    }
                }
            } else {
                grabbing[i] = false;
            }
            ++i;
        }
        // The static player field names the actor currently holding the player. Only the actor
        // that last touched the player may clear it, so another actor being left does not release
        // the player.
        if (grabbing[0] || grabbing[1]) {
            player = this;
        } else if (lastGrabber == this) {
            player = null;
        }
        int n3 = grabbing[0] ? 1 : 0;
        int n4 = grabbing[1] ? 1 : 0;
        // Like a balance: the box bearing more weight sinks and the other rises by speedY each
        // frame, until their tops differ by grabRange. With equal weight they move back toward
        // level. For example, with both tops at 100 and only box 1 occupied, box 1 moves down and
        // box 0 moves up.
        int n5 = (n4 > n3 && grabBoxes[5] - grabBoxes[1] < grabRange ? 1 : 0) | (n4 == n3 && grabBoxes[1] > grabBoxes[5] ? 1 : 0);
        int n6 = ((n4 < n3 ? 1 : 0) & (grabBoxes[1] - grabBoxes[5] < grabRange ? 1 : 0)) | (n4 == n3 && grabBoxes[1] < grabBoxes[5] ? 1 : 0);
        if (n5 != 0) {
            grabBoxes[1] -= speedY;
            grabBoxes[3] -= speedY;
            grabBoxes[5] += speedY;
            grabBoxes[7] += speedY;
        } else if (n6 != 0) {
            grabBoxes[1] += speedY;
            grabBoxes[3] += speedY;
            grabBoxes[5] -= speedY;
            grabBoxes[7] -= speedY;
        }
        if (Game.isKeyHeld(16388)) {
            interruptible = true;
        }
    }

    private void updateHold() {
        if (intersects(Game.player.bounds, bounds)) {
            // finished is static and shared by all actors. On first contact the player is placed
            // at the left edge and put in cell 244.
            if (!finished) {
                finished = true;
                speedX = 10;
                Game.player.facingLeft = false;
                Game.player.posX = bounds[0];
                Game.player.posY = posY + Game.player.animation.anchorOffset(0);
                Game.player.setCell(244);
            } else {
                // The player stays pinned to the left edge until cooldown2 equals hitTimer. From
                // then on the player moves speedX (10) each frame.
                if (cooldown2 != hitTimer) {
                    Game.player.posX = bounds[0];
                } else {
                    Game.player.posX += speedX;
                }
                Game.player.posY = posY + Game.player.animation.anchorOffset(0);
            }
        } else {
            finished = false;
        }
    }
}
