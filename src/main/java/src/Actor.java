import javax.microedition.lcdui.Graphics;

public final class Actor implements GameTables {
    public int xFixed;
    private int yFixed;
    public int flags;
    private int lastAction = -1;
    /**
     * -1 means no follow-up action is queued after the attack cell ends.
     */
    private int pendingAction = -1;
    public int action = -1;
    public int frame;
    private int frameTick;
    public int[] bounds;
    public Animation animation;
    public Actor effect;
    public Actor partner;
    public int speedX;
    private int speedY;
    private int fallAccel;
    private int moveAccel;
    public int posX;
    public int posY;
    public int stepSize = 10;
    public boolean facingLeft;
    public int variant;
    public int kind;
    public int layer;
    public int status;
    public int value;
    public int timer;
    private int spawnFlags;
    public int linkType;
    public int jumpQueued;
    private int grabSide;
    public static boolean cheatsEnabled;
    private static int[] tmpRect = new int[4];
    public static int[] stats;
    public static Actor platform;
    public static Actor focusActor;
    public static Actor carriedActor;
    public int param;
    private static int[] comboSteps = {3, 4, 5};
    private static int[] attackSequence = {74, 75, 76, 65568, 65568};
    private static int tileBody;
    private static int tileAbove;
    private static int tileBelow;
    public static int tileCenter;
    private static int tileFeet;
    public static int tileLeft;
    public static int tileRight;
    private static int tileFarLeft;
    private static int tileFarRight;
    private static int ledgeLeft;
    private static int ledgeRight;
    public static boolean swimming;
    private static boolean ledgeBlocked;
    public static Graphics graphics;
    private static int invincibleTicks;
    private static int fallTicks;
    private static int climbTicks;
    private static boolean canGrabLedge;
    private static boolean canJump;
    private static boolean canStepLeft;
    private static boolean canStepRight;
    private static boolean canAttack;
    private static boolean canClimb;
    private static boolean canDropDown;
    public static boolean airborne;
    private static boolean canLand;
    public static boolean noclip = false;
    private static boolean jumpAfterLanding = false;
    private static int trapTicks = 0;
    private static boolean trapReleased = false;
    public static boolean playerFlying = false;
    private static boolean highJump = false;
    private static int[] flyTarget = new int[2];
    public static Actor target = null;
    private static Actor[] pool = new Actor[32];
    public static int attackCooldown;
    private static boolean bookOpen = false;
    public static boolean bookActive = false;
    public static boolean pauseRequested = false;
    private static int[] scratchA;
    private static int[] scratchB;
    private Actor grabbedActor = null;
    public static int weaponType;
    public static int abilityFlags;
    private static int pendingItem;
    private int[] hitBox;
    private static boolean hovering;
    public static boolean grabPending;

    // Per-frame player update: reads the keys, runs the action state machine and applies the tile reactions.
    private void updatePlayer() {
        // playerFlying is true exactly while the player is in action 230 or 122. It reads
        // GameCanvas.player, not this.
        if (GameCanvas.player.action != 230 && GameCanvas.player.action != 122) {
            playerFlying = false;
        } else {
            playerFlying = true;
        }
        // Noclip moves 20 pixels a frame for the first of the four key masks found held or
        // pressed. It skips everything else, including input polling and physics. Speeds are
        // zeroed so no motion carries over when noclip is switched off.
        if (cheatsEnabled && noclip) {
            speedY = 0;
            speedX = 0;
            if (!GameCanvas.isKeyPressed(4112) && !GameCanvas.isKeyHeld(4112)) {
                if (!GameCanvas.isKeyPressed(8256) && !GameCanvas.isKeyHeld(8256)) {
                    if (!GameCanvas.isKeyPressed(16388) && !GameCanvas.isKeyHeld(16388)) {
                        if (GameCanvas.isKeyPressed(33024) || GameCanvas.isKeyHeld(33024)) {
                            posY += 20;
                        }
                        return;
                    }
                    posY -= 20;
                    return;
                }
                posX += 20;
                return;
            }
            posX -= 20;
            return;
        }
        GameCanvas.pollInput();
        if (action == 174 && (GameCanvas.isKeyPressed(33024) || GameCanvas.isKeyPressed(16388) || GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(8))) {
            GameCanvas.resetInput();
        }
        if (invincibleTicks > 0) {
            invincibleTicks--;
        }
        // Running out of stats[1] does not return. While swimming, the actor enters action 54,
        // whose case zeroes stats[1] again and switches state when its cell ends. On land, state
        // 12 is set at once and the rest of the frame still runs.
        if (stats[1] <= 0) {
            if (swimming) {
                setCell(54);
            } else {
                GameCanvas.setGameState(12);
                GameCanvas.stateTimer = 0;
            }
        }
        // This check runs before the speed cap and physics. Status bit 0x10 (outside action 54) or
        // bit 0x80 clears motion and returns, so no state logic or tile reaction runs that frame.
        if ((status & 0x10) != 0 && action != 54 || (status & 0x80) != 0) {
            swimming = false;
            clearMotion();
            return;
        }
        // Speeds are in 1/256-pixel units, as the speedY >> 8 further down shows, so the cap of
        // 4551 is 17 whole pixels. fallTicks counts consecutive frames on which the cap had to be
        // applied and drops to 0 on any slower frame.
        if (speedY > 4551) {
            speedY = 4551;
            fallTicks++;
        } else {
            fallTicks = 0;
        }
        // While holdingCount is above zero, any status above 1 is cut to 1, which also drops flag
        // bits such as 4 and 8 that are tested further down. With nothing held, 0 and 1 are raised
        // to 2. Bits 0x10 and 0x80 are read above, before this can erase them.
        if (GameCanvas.holdingCount > 0) {
            if (status > 1) {
                status = 1;
            }
        } else if (status <= 1) {
            status = 2;
        }
        applyPhysics(action <= 47);
        // The capability flags are rebuilt from scratch each frame. Only the case for the current
        // action sets them, and the tile reactions after the switch read them.
        canGrabLedge = false;
        canJump = false;
        canStepLeft = false;
        canStepRight = false;
        canAttack = false;
        canClimb = false;
        canDropDown = false;
        airborne = false;
        canLand = false;
        // The nested labels route cases to shared tails. break l4 runs the jump-state code, break
        // l3 runs the standing probe and then the crouch-or-fall tail, and break l2 goes straight
        // to that tail. break l1 skips all of these and goes to the tile reactions below. A plain
        // break leaves only the switch and runs the code right after it; actions 48, 49, 50, 51,
        // 78, 79 and 80 are the only ones that take that path.
        l1: {
            l2: {
                l3: {
                    l4: {
                        switch (action) {
                            case 0:
                                break l3;
                            case 1:
                            case 4:
                            case 14:
                            case 28:
                            case 87:
                            case 141:
                                break l2;
                            case 6:
                            case 7:
                                GameCanvas.playEffect(GameCanvas.doorSound);
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                    if (action == 6) {
                                        if (partner != null) {
                                            // With a partner of linkType 1, action 6 waits until
                                            // collected equals required, and collected then resets
                                            // to 0. The actor is placed at the middle and bottom
                                            // of the partner's bounds: bounds 100 and 140 give
                                            // posX 120. Without a partner, action 6 ends in 149.
                                            if (partner.linkType != 1 || GameCanvas.collected == GameCanvas.required) {
                                                facingLeft = (partner.spawnFlags & 1) != 0;
                                                posX = partner.bounds[0] + partner.bounds[2] >> 1;
                                                posY = partner.bounds[3];
                                                clearMotion();
                                                if (partner.linkType == 1) {
                                                    GameCanvas.playEffect(GameCanvas.exitSound);
                                                    GameCanvas.collected = 0;
                                                }
                                                setCell(7);
                                                setPartner((Actor) null);
                                            }
                                        } else {
                                            setCell(149);
                                        }
                                    } else {
                                        setCell(0);
                                    }
                                    speedX = 0;
                                }
                                break l1;
                            case 8:
                                grabbedActor = null;
                                speedX = 0;
                                speedY = 0;
                                moveAccel = 0;
                                if (GameCanvas.isKeyPressed(16388) || facingLeft && GameCanvas.isKeyPressed(2) || !facingLeft && GameCanvas.isKeyPressed(8)) {
                                    setCell(24);
                                    effect = null;
                                }
                                if (GameCanvas.isKeyHeld(94324)) {
                                    effect = null;
                                    checkFall();
                                    break l1;
                                }
                                if (isAtCellEnd()) {
                                    effect = null;
                                    // tileBody above 12 picks action 87, otherwise 0.
                                    setCell(tileBody > 12 ? 87 : 0);
                                    break l1;
                                }
                                if (!facingLeft && (tileCenter == 14 || tileCenter == 15) || facingLeft && (tileCenter == 17 || tileCenter == 16)) {
                                    slide();
                                }
                                break l1;
                            case 9:
                                moveAccel = 0;
                                speedY = 0;
                                speedX = 0;
                                if (!GameCanvas.isKeyHeld(16388)) {
                                    checkFall();
                                    flags &= ~0x40;
                                }
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                    releaseEffect();
                                }
                                break l1;
                            case 11:
                                moveAccel = 0;
                                speedY = 0;
                                speedX = 0;
                                // Speed is zeroed and then set against the facing direction, so
                                // action 11 moves the actor backward at 1536 until the cell ends.
                                speedX = facingLeft ? 1536 : -1536;
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                    if (!checkFall()) {
                                        standUp();
                                    }
                                }
                                break l1;
                            case 12:
                            case 13:
                                {
                                    // speedX halves each frame, for example 2048, then 1024, then
                                    // 512. An effect of kind 12 is released; any other effect
                                    // follows the actor. A tile of 19 or above on the side
                                    // opposite the facing stops horizontal motion.
                                    speedX /= 2;
                                    speedY = 0;
                                    moveAccel = 0;
                                    if (effect != null && effect.kind == 12) {
                                        releaseEffect();
                                    } else if (effect != null) {
                                        effect.facingLeft = facingLeft;
                                        effect.posX = posX;
                                        effect.posY = posY;
                                    }
                                    if (!swimming && platform == null) {
                                        startFall(0);
                                    }
                                    int wallTile;
                                    if ((wallTile = facingLeft ? tileRight : tileLeft) >= 19) {
                                        speedX = 0;
                                    }
                                    if (isAtCellEnd()) {
                                        effect = null;
                                        checkFall();
                                    }
                                    break l1;
                                }
                            case 15:
                                climbTicks++;
                                if (speedX != 0) {
                                    // ledgeLeft or ledgeRight values 1, 2 and 3 choose actions
                                    // 163, 164 and 165. This happens only when pressing into a
                                    // wall tile of 19 or above with no platform.
                                    int ledge = facingLeft ? ledgeLeft : ledgeRight;
                                    int wallTile;
                                    if ((wallTile = facingLeft ? tileLeft : tileRight) >= 19) {
                                        if (ledge == 1 && platform == null) {
                                            speedX = 0;
                                            speedY = 0;
                                            setCell(163);
                                            break l1;
                                        }
                                        if (ledge == 2 && platform == null) {
                                            speedX = 0;
                                            speedY = 0;
                                            setCell(164);
                                            break l1;
                                        }
                                        if (ledge == 3 && platform == null) {
                                            speedX = 0;
                                            speedY = 0;
                                            setCell(165);
                                            break l1;
                                        }
                                        // climbTicks must exceed 2 before climbing up. A
                                        // successful tryGrabLedge takes priority over action 37,
                                        // which starts moving up at -2730.
                                        if (climbTicks > 2 && canClimbUp()) {
                                            if (tryGrabLedge()) {
                                                moveAccel = 0;
                                                speedY = 0;
                                                speedX = 0;
                                                break l1;
                                            }
                                            setCell(37);
                                            speedX = 0;
                                            speedY = -2730;
                                            break l1;
                                        }
                                    }
                                }
                                break l3;
                            case 18:
                            case 21:
                            case 22:
                            case 24:
                            case 25:
                            case 40:
                                airborne = true;
                                break l4;
                            case 19:
                            case 39:
                            case 47:
                                airborne = true;
                                canGrabLedge = true;
                                canClimb = true;
                                canLand = true;
                                if ((abilityFlags & 2) != 0) {
                                    canAttack = true;
                                }
                                // Tile 3 at centre or feet passes true to land. Any code of 12 or
                                // above at centre or feet, or tile 7 at centre, also lands.
                                if (lastAction != 144 && tileCenter >= 12 && tileBelow >= 12 && tileBelow != 23 || tileCenter >= 12 || tileFeet >= 12 || tileCenter == 7
                                        || tileCenter == 3 || tileFeet == 3) {
                                    land(tileCenter == 3 || tileFeet == 3);
                                    break l1;
                                }
                                moveAccel = 1536;
                                // Touching the ceiling switches to action 33. One extra physics
                                // step runs with speedX 1, then horizontal motion stops and the
                                // actor heads down at 1365.
                                if (touchesCeiling()) {
                                    setCellAndFlags(33, 32);
                                    speedX = 1;
                                    applyPhysics(true);
                                    speedX = 0;
                                    speedY = 1365;
                                    moveAccel = 0;
                                } else if (hitWall()) {
                                    // This is the same wall-hold rule and snapping as in the jump
                                    // states.
                                    if (airborne && lastAction != 144 && jumpQueued != 0 && !ledgeBlocked && (!facingLeft ? tileRight == 20 : tileLeft == 20)) {
                                        jumpQueued = 0;
                                        moveAccel = 0;
                                        fallAccel = 0;
                                        speedY = 0;
                                        speedX = 0;
                                        if (facingLeft) {
                                            posX = bounds[0] / 20 * 20 + 1;
                                        } else {
                                            posX = bounds[2] / 20 * 20 + 20 - 1;
                                        }
                                        setCell(148);
                                        break l1;
                                    }
                                    // Sideways speed against a wall shrinks to 455 and keeps its
                                    // sign. Zero stays zero here.
                                    if (speedX != 0) {
                                        speedX = speedX > 0 ? 455 : -455;
                                    }
                                }
                                if (action != 39 && isAtCellEnd()) {
                                    setCell(39);
                                }
                                break l1;
                            case 20:
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    setCell(21);
                                    speedX = facingLeft ? -2275 : 2275;
                                    speedY = -4778;
                                }
                                break l1;
                            case 23:
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    setCell(24);
                                    speedX = facingLeft ? -2275 : 2275;
                                    speedY = -4778;
                                }
                                break l1;
                            case 26:
                            case 27:
                            case 131:
                            case 132:
                                break l4;
                            case 29:
                                canJump = true;
                                // Action 29 stays only on tiles 12 to 17 and 24 to 27, the same
                                // set that triggers slide() at the end of the frame. Anywhere else
                                // it becomes action 47.
                                if (tileCenter != 13 && tileCenter != 12 && tileCenter != 24 && tileCenter != 25 && tileCenter != 26 && tileCenter != 27 && tileCenter != 14 && tileCenter != 15
                                        && tileCenter != 16 && tileCenter != 17) {
                                    setCell(47);
                                }
                                break l1;
                            case 31:
                                if (partner == null) {
                                    startFall(0);
                                }
                                break l1;
                            case 32:
                                if (GameCanvas.isKeyPressed(33024)) {
                                    startFall(speedY);
                                }
                                break l1;
                            case 33:
                                if (!touchesCeiling()) {
                                    setCell(32);
                                    speedY = 0;
                                }
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                }
                                break l1;
                            case 34:
                            case 36:
                            case 177:
                                // Without swimming or a platform, actions 34, 36 and 177 fall. At
                                // cell end they return to 87 if that was the previous action. A
                                // return to 0 still becomes 87 when tileBody is above 12.
                                if (!swimming && platform == null) {
                                    canJump = false;
                                    startFall(0);
                                    break l1;
                                }
                                if (action == 34) {
                                    speedX = facingLeft ? -4096 : 4096;
                                }
                                if (hitWall() && speedX != 0) {
                                    speedX = 0;
                                    setCellAndFlags(action, 4);
                                }
                                if (isAtCellEnd()) {
                                    speedX = 0;
                                    setCell(lastAction == 87 ? 87 : 0);
                                    if (action == 0) {
                                        resetPose();
                                        if (tileBody > 12) {
                                            setCell(87);
                                        }
                                    }
                                }
                                break l1;
                            case 35:
                            case 83:
                            case 84:
                                if (partner == null) {
                                    checkFall();
                                }
                                canJump = true;
                                break l1;
                            case 37:
                                canGrabLedge = true;
                                moveAccel = 455;
                                if ((facingLeft ? GameCanvas.isKeyHeld(4112) : GameCanvas.isKeyHeld(8256)) && speedY < 0) {
                                    canClimb = true;
                                    if (isAtCellEnd()) {
                                        int found = 0;
                                        // Probes up to two rows, starting from (bounds[1] + 10) /
                                        // 20. It checks a column 5 pixels past the leading edge
                                        // and the column next to it on the inner side. A row
                                        // qualifies when its wall tile is 19 or above with an
                                        // empty tile (0 or below) over it, and both inner tiles
                                        // are empty. Example: bounds[1] 95 checks row 5, then row
                                        // 4.
                                        int row = (bounds[1] + 10) / 20;
                                        int wallCol;
                                        int innerCol;
                                        if (facingLeft) {
                                            innerCol = (wallCol = (bounds[0] - 5) / 20) + 1;
                                        } else {
                                            innerCol = (wallCol = (bounds[2] + 5) / 20) - 1;
                                        }
                                        for (int step = 0; step < 2; step++) {
                                            row -= step;
                                            int tile;
                                            if ((tile = GameCanvas.getTile(wallCol, row)) >= 19 && GameCanvas.getTile(wallCol, row - 1) <= 0
                                                    && GameCanvas.getTile(innerCol, row) <= 0 && GameCanvas.getTile(innerCol, row - 1) <= 0) {
                                                found = 1;
                                                break;
                                            }
                                        }
                                        if (found != 0 && tryGrabLedge()) {
                                            moveAccel = 0;
                                            speedY = 0;
                                            speedX = 0;
                                        }
                                    }
                                    break l1;
                                }
                                // This is reached when the facing-side key (4112 or 8256) is not
                                // held or speedY is no longer negative. The climb then becomes
                                // action 38, sliding down at 1365.
                                canClimb = false;
                                speedX = 0;
                                speedY = 1365;
                                setCellAndFlags(38, 36);
                                break l1;
                            case 38:
                                // Jump-style keys during action 38 switch to action 120.
                                if (GameCanvas.isKeyHeld(16388) || facingLeft && GameCanvas.isKeyHeld(8264) || !facingLeft && GameCanvas.isKeyHeld(4114)) {
                                    setCell(120);
                                }
                                // Action 38 falls as soon as the facing side is not tile 20.
                                if ((facingLeft ? tileLeft : tileRight) != 20) {
                                    startFall(0);
                                }
                                if (tileCenter == 7) {
                                    // speedY >> 8 gives whole pixels, for example 1365 >> 8 = 5.
                                    // The actor is lifted by that amount before stopping on tile
                                    // 7.
                                    posY -= speedY >> 8;
                                    speedY = 0;
                                    setCell(0);
                                }
                                if (tileCenter >= 19) {
                                    checkFall();
                                }
                                break l1;
                            case 48:
                            case 49:
                            case 51:
                            case 52:
                            case 79:
                            case 80:
                                if (isAtCellEnd()) {
                                    if (action == 48) {
                                        facingLeft = !facingLeft;
                                        // Action 48 ends by flipping facing and clearing input.
                                        // The plain break below then sends it through the code
                                        // after the switch in the same frame. Actions 49, 51, 79
                                        // and 80 take that path too, without the flip.
                                        GameCanvas.resetInput();
                                        break;
                                    }
                                    if (action != 52) {
                                        break;
                                    }
                                    // Action 52 turns around, snaps posX to the new leading edge
                                    // of bounds, and hops back at 1820 sideways and -455 upward.
                                    // The flags passed on record the facing before the turn: 2048
                                    // when it was left, 4096 when it was right.
                                    int nextFlags = facingLeft ? 2048 : 4096;
                                    facingLeft = !facingLeft;
                                    posX = facingLeft ? bounds[0] : bounds[2];
                                    speedX = facingLeft ? -1820 : 1820;
                                    speedY = -455;
                                    if (!GameCanvas.isKeyHeld(10) && !GameCanvas.isKeyHeld(10) && !GameCanvas.isKeyPressed(10) && !GameCanvas.isKeyPressed(10)) {
                                        setCellAndFlags(47, nextFlags);
                                    } else {
                                        setCellAndFlags(24, nextFlags);
                                    }
                                }
                                break l1;
                            case 50:
                            case 78:
                                break;
                            case 54:
                                // Frame 1 at tick 0 happens once per cell, so stats[1] is zeroed,
                                // the effect dropped and sound 14 played a single time. The return
                                // below skips the tile reactions for the whole of action 54.
                                if (frame == 1 && frameTick == 0) {
                                    stats[1] = 0;
                                    effect = null;
                                    GameCanvas.playSound(14);
                                }
                                // speedX shrinks to a quarter each frame, for example 2048, then
                                // 512, then 128.
                                speedX >>= 2;
                                speedY = 0;
                                moveAccel = 0;
                                if (isAtCellEnd()) {
                                    GameCanvas.setGameState(12);
                                    GameCanvas.stateTimer = 0;
                                }
                                return;
                            case 55:
                            case 56:
                            case 57:
                            case 58:
                                speedX = 0;
                                speedY = 0;
                                // The order of the key checks sets their priority: 4112, 2, 8,
                                // 8256, 16388, then 33024. With none of them held, action 57 with
                                // flags 8 is set. With 4112 or 8256, tile 7 or 9 beside the actor,
                                // or tile 10 at centre or farther out, gives action 243 at 910.
                                // Otherwise these keys allow a side step only from upgradeLevel 3.
                                if (GameCanvas.isKeyHeld(4112) && tileLeft < 12) {
                                    facingLeft = true;
                                    if (tileLeft != 9 && tileLeft != 7 && tileFarLeft != 10 && tileCenter != 10) {
                                        if (GameCanvas.upgradeLevel >= 3) {
                                            canStepLeft = true;
                                        }
                                        break l1;
                                    }
                                    setCell(243);
                                    speedX = -910;
                                    break l1;
                                }
                                if (GameCanvas.isKeyHeld(2) && tileLeft < 12) {
                                    facingLeft = true;
                                    canStepLeft = true;
                                    break l1;
                                }
                                if (GameCanvas.isKeyHeld(8) && tileRight < 12) {
                                    facingLeft = false;
                                    canStepRight = true;
                                    break l1;
                                }
                                if (GameCanvas.isKeyHeld(8256) && tileRight < 12) {
                                    facingLeft = false;
                                    if (tileRight != 9 && tileRight != 7 && tileFarRight != 10 && tileCenter != 10) {
                                        if (GameCanvas.upgradeLevel >= 3) {
                                            canStepRight = true;
                                        }
                                        break l1;
                                    }
                                    setCell(243);
                                    speedX = 910;
                                    break l1;
                                }
                                // 16388 continues up in action 55 at -910 while tileAbove is 9;
                                // otherwise it leaves through action 59 with flags 513.
                                if (GameCanvas.isKeyHeld(16388)) {
                                    if (tileAbove != 9) {
                                        setCellAndFlags(59, 513);
                                        break l1;
                                    }
                                    setCell(55);
                                    speedY = -910;
                                    break l1;
                                }
                                // 33024 returns to action 0 in water. With no tile 9 below, it
                                // starts a fall at 2275 from 10 pixels higher. Otherwise it
                                // continues down at 910, or at 1820 from upgradeLevel 4.
                                if (GameCanvas.isKeyHeld(33024)) {
                                    if (swimming) {
                                        setCellAndFlags(0, 8201);
                                        GameCanvas.resetInput();
                                        break l1;
                                    }
                                    if (tileBelow != 9) {
                                        startFall(2275);
                                        posY -= 10;
                                        break l1;
                                    }
                                    if (GameCanvas.upgradeLevel >= 4) {
                                        setCellAndFlags(56, 8);
                                        speedY = 1820;
                                        break l1;
                                    }
                                    setCell(56);
                                    speedY = 910;
                                    break l1;
                                }
                                setCellAndFlags(57, 8);
                                break l1;
                            case 60:
                                if (isAtCellEnd()) {
                                    setCell(64);
                                }
                                break l1;
                            case 144:
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    posY = bounds[3];
                                    setCell(47);
                                }
                            case 61:
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    setCell(71);
                                }
                                break l1;
                            case 62:
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    if (GameCanvas.isKeyHeld(127999)) {
                                        setCell(71);
                                    } else {
                                        setCell(64);
                                    }
                                }
                                break l1;
                            case 64:
                                if (GameCanvas.isKeyPressed(4112)) {
                                    facingLeft = true;
                                }
                                if (GameCanvas.isKeyPressed(8256)) {
                                    facingLeft = false;
                                }
                                if (!GameCanvas.isKeyPressed(65568) && !GameCanvas.isKeyHeld(65568) && !GameCanvas.isKeyPressed(4112) && !GameCanvas.isKeyPressed(8256)) {
                                    break l1;
                                }
                                setCell(62);
                                break l1;
                            case 65:
                                if (lastAction != 68 || GameCanvas.isKeyHeld(16388) || facingLeft && GameCanvas.isKeyHeld(4114) || !facingLeft && GameCanvas.isKeyHeld(8264)) {
                                    setCell(67);
                                }
                                canDropDown = true;
                                break l1;
                            case 66:
                                // The pre-decrement ends the hold only when timer reaches exactly
                                // 0. A timer entering at 0 or below never ends it this way, so
                                // only the tile test does. That test probes 10 pixels ahead of
                                // posX and 10 below posY; a value under 12 also ends the hold,
                                // dropping the actor by its box height.
                                if (--this.timer == 0 || GameCanvas.getTile((posX + (facingLeft ? -10 : 10)) / 20, (posY + 10) / 20) < 12) {
                                    releaseEffect();
                                    posY += bounds[3] - bounds[1];
                                    startFall(0);
                                }
                                if (GameCanvas.isKeyHeld(16388) || facingLeft && GameCanvas.isKeyHeld(4114) || !facingLeft && GameCanvas.isKeyHeld(8264)) {
                                    releaseEffect();
                                    setCell(67);
                                }
                                if (GameCanvas.isKeyHeld(32)) {
                                    releaseEffect();
                                }
                                break l1;
                            case 67:
                                if (isAtCellEnd()) {
                                    releaseEffect();
                                    posX += facingLeft ? -10 : 10;
                                    setCellAndFlags(tileBody > 12 ? 87 : 0, 9);
                                }
                                break l1;
                            case 68:
                                if (isAtCellEnd()) {
                                    setCell(65);
                                }
                                break l1;
                            case 71:
                                if (!GameCanvas.isKeyTyped(16388) && !GameCanvas.isKeyTyped(facingLeft ? 2 : 8)) {
                                    break l1;
                                }
                                // Moves one 20-pixel column forward and one pixel down before
                                // jumping as action 22. The jump states do not change action 22's
                                // launch speeds.
                                posX += facingLeft ? -20 : 20;
                                posY++;
                                speedX = facingLeft ? -2560 : 2560;
                                speedY = -4864;
                                setCell(22);
                                GameCanvas.resetInput();
                                break l1;
                            case 73:
                                if (isAtCellEnd()) {
                                    setCellAndFlags(47, 32);
                                }
                                break l1;
                            case 74:
                            case 75:
                            case 76:
                                canAttack = false;
                                updateAttack();
                                // With holdingCount at 0, the combo is queued to end in action 0.
                                // pendingAction -1 means nothing is queued, and then checkFall
                                // decides at cell end.
                                if (GameCanvas.holdingCount == 0) {
                                    pendingAction = 0;
                                }
                                if (isAtCellEnd()) {
                                    if (pendingAction != -1) {
                                        setCell(pendingAction);
                                        pendingAction = -1;
                                    } else {
                                        checkFall();
                                    }
                                }
                                break l1;
                            case 81:
                            case 102:
                            case 103:
                            case 104:
                            case 105:
                            case 106:
                            case 137:
                            case 155:
                                break l1;
                            case 85:
                                canJump = true;
                                break l1;
                            case 86:
                            case 88:
                                if (isAtCellEnd()) {
                                    if (action == 86) {
                                        setCell(87);
                                    } else {
                                        setCell(1);
                                    }
                                }
                                break l1;
                            case 94:
                            case 96:
                            case 97:
                                if (partner != null && (partner == null || a(GameCanvas.player.bounds, partner.bounds))) {
                                    // As action 94 on a partner of kind 4 in action 114, the actor
                                    // stays still and turns with 2 and 8. It jumps as action 24 on
                                    // 16388, 2 or 8, and 16388 also sets highJump for that jump.
                                    if (action == 94 && partner.kind == 4 && partner.action == 114) {
                                        speedY = 0;
                                        speedX = 0;
                                        if (GameCanvas.isKeyPressed(2)) {
                                            facingLeft = true;
                                        }
                                        if (GameCanvas.isKeyPressed(8)) {
                                            facingLeft = false;
                                        }
                                        if (GameCanvas.isKeyPressed(16388)) {
                                            highJump = true;
                                        }
                                        if (GameCanvas.isKeyPressed(16388) || GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(8)) {
                                            setCell(24);
                                        }
                                        if (GameCanvas.isKeyPressed(33024)) {
                                            startFall(2275);
                                        }
                                    }
                                    break l1;
                                }
                                // When the partner check fails, the partner is dropped and the
                                // actor falls.
                                partner = null;
                                startFall(0);
                                break l1;
                            case 95:
                                moveAccel = 0;
                                fallAccel = 0;
                                speedY = 0;
                                speedX = 0;
                                if (partner == null) {
                                    startFall(0);
                                }
                                if (isAtCellEnd()) {
                                    facingLeft = !facingLeft;
                                    // This is the same push-off as action 120, but it always
                                    // launches as action 40 and gives the partner action 21 before
                                    // detaching it. partner must be non-null at cell end.
                                    speedX = facingLeft ? -2958 : 2958;
                                    speedY = tileBody == 20 ? 0 : -3868;
                                    setCellAndFlags(40, 36);
                                    partner.setCell(21);
                                    setPartner((Actor) null);
                                }
                                break l1;
                            case 107:
                                if (isAtCellEnd()) {
                                    setCell(102);
                                }
                                break l1;
                            case 108:
                                if (isAtCellEnd()) {
                                    posX += facingLeft ? -30 : 30;
                                    setCell(47);
                                }
                                break l1;
                            case 109:
                                speedY = 0;
                                if (GameCanvas.isKeyPressed(65568)) {
                                    setCell(110);
                                }
                                break l1;
                            case 110:
                                speedY = 0;
                                if (isAtCellEnd()) {
                                    setCell(109);
                                }
                                break l1;
                            case 111:
                                moveAccel = 0;
                                fallAccel = 0;
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    setCell(112);
                                }
                                break l1;
                            case 112:
                                speedX = facingLeft ? -1137 : 1137;
                                speedY = 0;
                                moveAccel = 0;
                                fallAccel = 0;
                                if (isAtCellEnd()) {
                                    posX += facingLeft ? -40 : 40;
                                    posY += 64;
                                    setCell(47);
                                }
                                break l1;
                            case 117:
                                // trapTicks is static and is reset only after it passes 50. Until
                                // tick 37, each cell end calls spawnActor(8, ...) 40 pixels above
                                // the box top. At tick 37 the effect is released. After tick 50
                                // the actor falls and moves 20 pixels to whichever side has no
                                // tile 20 two and three columns over, one row up, checking left
                                // first.
                                if (++trapTicks > 50) {
                                    releaseEffect();
                                    trapReleased = true;
                                    trapTicks = 0;
                                    startFall(0);
                                    if (GameCanvas.getTile(posX / 20 - 2, posY / 20 - 1) != 20 && GameCanvas.getTile(posX / 20 - 3, posY / 20 - 1) != 20) {
                                        posX -= 20;
                                        facingLeft = false;
                                    } else if (GameCanvas.getTile(posX / 20 + 2, posY / 20 - 1) != 20
                                            && GameCanvas.getTile(posX / 20 + 3, posY / 20 - 1) != 20) {
                                        posX += 20;
                                        facingLeft = true;
                                    }
                                } else if (trapTicks == 37) {
                                    releaseEffect();
                                } else if (trapTicks <= 37 && isAtCellEnd()) {
                                    spawnActor(8, posX, bounds[1] - 40);
                                }
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                }
                                break l1;
                            case 118:
                                speedY = 0;
                                if (isAtCellEnd()) {
                                    GameCanvas.resetInput();
                                    if (jumpAfterLanding) {
                                        setCell(25);
                                        jumpAfterLanding = false;
                                    } else {
                                        startFall(0);
                                    }
                                }
                                break l1;
                            case 119:
                                if (isAtCellEnd()) {
                                    // pendingItem -1 means nothing is pending. It is reset after
                                    // one attempt whether or not giveItem succeeds, and success
                                    // switches to state 21.
                                    if (pendingItem != -1) {
                                        if (GameCanvas.giveItem(0, 0, pendingItem, -1)) {
                                            GameCanvas.setGameState(21);
                                        }
                                        pendingItem = -1;
                                    }
                                    setCell(0);
                                }
                                break l1;
                            case 120:
                            case 148:
                                moveAccel = 0;
                                fallAccel = 0;
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    // Actions 120 and 148 end by flipping and pushing away at
                                    // 2958. When tileBody is 20, the upward speed stays 0 and the
                                    // actor falls instead of launching as action 40.
                                    facingLeft = !facingLeft;
                                    speedX = facingLeft ? -2958 : 2958;
                                    speedY = tileBody == 20 ? 0 : -3868;
                                    if (speedY == 0) {
                                        startFall(0);
                                    } else {
                                        setCellAndFlags(40, 36);
                                    }
                                }
                                break l1;
                            case 124:
                                // Action 124 sets moveAccel and then falls through into the code
                                // of 122, 123 and 156. It runs updateThrow every frame, where the
                                // others run it only at cell end.
                                moveAccel = 1536;
                            case 122:
                            case 123:
                            case 156:
                                // Action 156 without a partner only holds still vertically while
                                // tileCenter is 20.
                                if (action == 156 && partner == null) {
                                    if (tileCenter == 20) {
                                        moveAccel = 0;
                                        speedY = 0;
                                    }
                                    break l1;
                                }
                                if (action == 124) {
                                    updateThrow();
                                    break l1;
                                }
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                    updateThrow();
                                }
                                break l1;
                            case 125:
                            case 126:
                                carriedActor = null;
                                updateRide();
                                break l1;
                            case 130:
                                if (frame == 1 && frameTick == 0) {
                                    if (partner.effect != null) {
                                        partner.releaseEffect();
                                    }
                                    // The speed is the gap to the partner's position plus 9 times
                                    // the partner's speed, divided by 8. Example: partner.xFixed
                                    // 10000, speedX 256 and xFixed 8000 give (10000 + 2304 − 8000)
                                    // / 8 = 538. partner must be non-null when frame 1 starts.
                                    speedX = (partner.xFixed + partner.speedX * 9 - xFixed) / 8;
                                    speedY = (partner.yFixed + partner.speedY * 9 - yFixed) / 8;
                                }
                                if (isAtCellEnd()) {
                                    carriedActor = null;
                                    setPartner((Actor) null);
                                    setCell(131);
                                    speedX = facingLeft ? -4550 : 4550;
                                    speedY = -4778;
                                }
                                break l1;
                            case 134:
                            case 135:
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                }
                                break l1;
                            case 136:
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                }
                                break l1;
                            case 143:
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    if (partner != null) {
                                        // Puts the partner one layer below this actor before
                                        // action 144.
                                        partner.layer = layer - 1;
                                    }
                                    setCell(144);
                                }
                                break l1;
                            case 149:
                                // Action 149 forces layer 99 every frame. 33024 leaves through
                                // action 150, which ends in 0.
                                layer = 99;
                                if (GameCanvas.isKeyHeld(33024)) {
                                    setCell(150);
                                }
                                break l1;
                            case 150:
                                if (isAtCellEnd()) {
                                    setCell(0);
                                }
                                break l1;
                            case 151:
                                if (swimming) {
                                    checkFall();
                                    break l1;
                                }
                                // timer-- is a post-decrement, so a timer of 18 gives 18 frames of
                                // action 151 while on tile 3. The actor then falls and drops 21
                                // pixels, just over one 20-pixel row.
                                if (this.timer-- > 0 && tileCenter == 3) {
                                    if (GameCanvas.isKeyHeld(4112)) {
                                        facingLeft = true;
                                        setCell(152);
                                        break l1;
                                    }
                                    if (GameCanvas.isKeyHeld(8256)) {
                                        facingLeft = false;
                                        setCell(152);
                                        break l1;
                                    }
                                    if (!GameCanvas.isKeyPressed(16388) && (!facingLeft || !GameCanvas.isKeyPressed(2)) && (facingLeft || !GameCanvas.isKeyPressed(8))) {
                                        break l1;
                                    }
                                    setCell(20);
                                    break l1;
                                }
                                startFall(0);
                                posY += 21;
                                break l1;
                            case 152:
                                speedX = facingLeft ? -2275 : 2275;
                                if (tileLeft >= 12 && speedX < 0) {
                                    speedX = 0;
                                }
                                if (tileRight >= 12 && speedX > 0) {
                                    speedX = 0;
                                }
                                if (swimming) {
                                    checkFall();
                                    break l1;
                                }
                                if (tileCenter != 3) {
                                    startFall(0);
                                    break l1;
                                }
                                if (!GameCanvas.isKeyPressed(16388) && (!facingLeft || !GameCanvas.isKeyPressed(2)) && (facingLeft || !GameCanvas.isKeyPressed(8))) {
                                    if (GameCanvas.isKeyHeld(4112)) {
                                        facingLeft = true;
                                        setCell(152);
                                    } else if (GameCanvas.isKeyHeld(8256)) {
                                        facingLeft = false;
                                        setCell(152);
                                    }
                                    if (isAtCellEnd()) {
                                        moveAccel = 0;
                                        fallAccel = 0;
                                        speedY = 0;
                                        speedX = 0;
                                        // Each time action 152 finishes, the 18-frame window for
                                        // action 151 is reloaded.
                                        this.timer = 18;
                                        setCell(151);
                                    }
                                    break l1;
                                }
                                setCell(20);
                                break l1;
                            case 157:
                                // Action 157 stops all motion and then shares the cell-end
                                // checkFall of 158 and 159.
                                moveAccel = 0;
                                fallAccel = 0;
                                speedY = 0;
                                speedX = 0;
                            case 158:
                            case 159:
                                if (isAtCellEnd()) {
                                    checkFall();
                                }
                                break l1;
                            case 163:
                            case 164:
                            case 165:
                                if (isAtCellEnd()) {
                                    if (platform == null) {
                                        posY -= (action - 163 + 1) * 20;
                                    } else {
                                        posY = platform.bounds[1] + 1;
                                    }
                                    // After the cell ends, the actor rises 20, 40 or 60 pixels for
                                    // actions 163, 164 and 165 (one to three rows), or to one
                                    // pixel below the platform top. It also moves half its box
                                    // width toward its facing.
                                    posX += !facingLeft ? (bounds[2] - bounds[0]) / 2 : -(bounds[2] - bounds[0]) / 2;
                                    setCellAndFlags(0, 9);
                                }
                                break l1;
                            case 193:
                                releaseEffect();
                                if (isAtCellEnd()) {
                                    speedX = 0;
                                    speedY = 0;
                                    setCell(209);
                                }
                                break l1;
                            case 208:
                                // Actions 208 and 209 need tile 7 or 9 on the facing side;
                                // otherwise they settle into 209 with no sideways speed. The
                                // sideways keys move at 455.
                                if (facingLeft && tileLeft != 7 && tileLeft != 9 || !facingLeft && tileRight != 7 && tileRight != 9) {
                                    speedX = 0;
                                    setCell(209);
                                    break l1;
                                }
                                if (GameCanvas.isKeyPressed(16388)) {
                                    setCell(59);
                                    break l1;
                                }
                                if (GameCanvas.isKeyPressed(33024)) {
                                    posY += bounds[3] - bounds[1];
                                    startFall(0);
                                    break l1;
                                }
                                if (GameCanvas.isKeyHeld(4112)) {
                                    facingLeft = true;
                                    speedX = -455;
                                    break l1;
                                }
                                if (GameCanvas.isKeyHeld(8256)) {
                                    facingLeft = false;
                                    speedX = 455;
                                    break l1;
                                }
                                if (isAtCellEnd()) {
                                    setCell(209);
                                    speedX = 0;
                                }
                                break l1;
                            case 209:
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                    if (GameCanvas.isKeyPressed(16388)) {
                                        setCell(59);
                                    } else if (GameCanvas.isKeyHeld(33024)) {
                                        if (tileCenter == 9) {
                                            // Dropping first lowers the actor by its box height,
                                            // then either continues down tile 9 in action 56 or
                                            // falls.
                                            posY += bounds[3] - bounds[1];
                                            setCell(56);
                                            speedY = 910;
                                        } else {
                                            posY += bounds[3] - bounds[1];
                                            startFall(0);
                                        }
                                    } else if (GameCanvas.isKeyHeld(4112)) {
                                        facingLeft = true;
                                        setCell(208);
                                        speedX = -455;
                                    } else if (GameCanvas.isKeyHeld(8256)) {
                                        facingLeft = false;
                                        setCell(208);
                                        speedX = 455;
                                    }
                                    if ((GameCanvas.isKeyHeld(4112) || GameCanvas.isKeyHeld(8256))
                                            && (facingLeft && tileLeft != 7 && tileLeft != 9 || !facingLeft && tileRight != 7 && tileRight != 9)) {
                                        speedX = 0;
                                        setCell(209);
                                    }
                                }
                                break l1;
                            case 230:
                                {
                                    int targetX = flyTarget[0];
                                    int targetY = flyTarget[1];
                                    speedX = posX < flyTarget[0] ? 4096 : -4096;
                                    speedY = posY < flyTarget[1] ? 4096 : -4096;
                                    // Scale the shorter axis so the flight goes straight to the target.
                                    if (Math.abs(flyTarget[0] - posX) > Math.abs(flyTarget[1] - posY)) {
                                        // Example: 100 pixels across and 40 down gives speedX 4096
                                        // and speedY 4096 × 40 / 100 = 1638. Math.max(1, …) keeps
                                        // the divisor nonzero when both distances are 0.
                                        speedY = speedY * Math.abs(flyTarget[1] - posY) / Math.max(1, Math.abs(flyTarget[0] - posX));
                                    } else {
                                        speedX = speedX * Math.abs(flyTarget[0] - posX) / Math.max(1, Math.abs(flyTarget[1] - posY));
                                    }
                                    // Arriving within 8 pixels on both axes snaps to the target
                                    // and drops as action 47 at 512. It also resets flyTarget to
                                    // 0,0 and releases the target's effect. When only x is within
                                    // 8, only x is snapped that frame, and y is tested only when x
                                    // is not.
                                    if (Math.abs(posX - targetX) <= 8 && Math.abs(posY - targetY) <= 8) {
                                        posX = targetX;
                                        posY = targetY;
                                        speedX = 0;
                                        speedY = 512;
                                        setCell(47);
                                        flyTarget[0] = 0;
                                        flyTarget[1] = 0;
                                        if (target != null && target.effect != null) {
                                            target.releaseEffect();
                                        }
                                        target = null;
                                        break l1;
                                    }
                                    if (Math.abs(posX - targetX) <= 8) {
                                        posX = targetX;
                                        speedX = 0;
                                        break l1;
                                    }
                                    if (Math.abs(posY - targetY) <= 8) {
                                        posY = targetY;
                                        speedY = 0;
                                    }
                                    break l1;
                                }
                            case 240:
                                if (GameCanvas.isKeyHeld(61780)) {
                                    bookOpen = false;
                                    bookActive = false;
                                    checkFall();
                                }
                                break l1;
                            case 241:
                                if (isAtCellEnd()) {
                                    if (!bookOpen) {
                                        setCell(0);
                                    } else {
                                        setCell(240);
                                    }
                                }
                                break l1;
                            case 244:
                                if (!hovering) {
                                    setCell(47);
                                }
                                break l1;
                            default:
                                // Action 133 turns at cell end and shifts 17 pixels against its
                                // new facing.
                                if (action == 133 && isAtCellEnd()) {
                                    facingLeft = !facingLeft;
                                    posX += facingLeft ? 17 : -17;
                                }
                                if (isAtCellEnd()) {
                                    // At cell end, action 174 jumps as action 25 on 16388, 8 or 2,
                                    // and otherwise stays when checkFall fails. Any other unlisted
                                    // action falls when checkFall returns false.
                                    if (action == 174 && (GameCanvas.isKeyPressed(16388) || GameCanvas.isKeyPressed(8) || GameCanvas.isKeyPressed(2))) {
                                        setCell(25);
                                    } else if (!checkFall() && action != 174) {
                                        startFall(0);
                                    }
                                }
                                break l1;
                        }
                        // turning and pushing states end here
                        if (GameCanvas.isKeyHeld(12378)) {
                            // Reached by a plain break. Holding 12378 stops vertical motion and
                            // picks action 52 when 4114 is held while facing right or 8264 while
                            // facing left; otherwise it picks 48.
                            speedY = 0;
                            if (!facingLeft && GameCanvas.isKeyHeld(4114) || facingLeft && GameCanvas.isKeyHeld(8264)) {
                                setCell(52);
                                break l1;
                            }
                            setCell(48);
                            break l1;
                        }
                        // Holding 33024 in water flips facing and returns to action 0 with flags
                        // 8193. On land it starts a fall at 2275.
                        if (GameCanvas.isKeyHeld(33024)) {
                            if (swimming) {
                                setCellAndFlags(0, 8193);
                                facingLeft = !facingLeft;
                                speedY = 0;
                                GameCanvas.resetInput();
                                break l1;
                            }
                            startFall(2275);
                            break l1;
                        }
                        // Otherwise, a press of 65568 picks action 79, and anything else picks
                        // action 50.
                        if (GameCanvas.isKeyPressed(65568)) {
                            setCell(79);
                            speedY = 0;
                            break l1;
                        }
                        setCell(50);
                        speedY = 0;
                        break l1;
                    }
                    // jump states
                    canGrabLedge = true;
                    // Shared by actions 18, 21, 22, 24, 25 and 40, which also set airborne, and by
                    // 26, 27, 131 and 132. All of them may grab ledges, climb and land. Attacking
                    // is allowed only with weaponType 2.
                    canClimb = true;
                    canLand = true;
                    if (weaponType == 2) {
                        canAttack = true;
                    }
                    moveAccel = 1536;
                    // Launch speeds are set once, when the cell first reaches frame 1 at tick 0.
                    // Action 22 is skipped because action 71 sets its speeds before switching to
                    // it. Horizontal: 27 moves against the facing at 1137, 18 at 4323, 40 at 2958,
                    // 26 or a standing jump at 0, and the rest at 2275. Vertical: 132 uses -5233,
                    // 40 uses -3868, 18 uses -6826 and the rest -4778.
                    if (frame == 1 && frameTick == 0 && action != 22) {
                        if (action == 27) {
                            speedX = facingLeft ? 1137 : -1137;
                        } else if (action == 18) {
                            speedX = facingLeft ? -4323 : 4323;
                        } else if (action == 40) {
                            speedX = facingLeft ? -2958 : 2958;
                        } else {
                            Actor actor;
                            int speed;
                            if (action == 26) {
                                actor = this;
                                speed = 0;
                            } else if (GameCanvas.standingJump) {
                                // standingJump is consumed here, so it affects only one launch.
                                GameCanvas.standingJump = false;
                                actor = this;
                                speed = 0;
                            } else {
                                actor = this;
                                speed = facingLeft ? -2275 : 2275;
                            }
                            actor.speedX = speed;
                        }
                        if (action == 132) {
                            speedY = -5233;
                        } else if (action == 40) {
                            speedY = -3868;
                        } else if (action == 18) {
                            speedY = -6826;
                        } else {
                            speedY = -4778;
                        }
                        // Jumping as action 24 off a partner of kind 4 in action 114 overrides the
                        // launch and detaches the partner. If highJump was set while riding, the
                        // jump goes straight up at -5916 and the flag is cleared.
                        if (partner != null && action == 24 && partner.kind == 4 && partner.action == 114) {
                            speedX = facingLeft ? -2730 : 2730;
                            speedY = -5233;
                            partner = null;
                            if (highJump) {
                                speedX = 0;
                                speedY = -5916;
                                highJump = false;
                            }
                        }
                    }
                    // A wall hold (action 148) needs airborne set by this frame's case, a previous
                    // action other than 144, a queued jump, ledgeBlocked clear and tile 20 on the
                    // facing side. posX is snapped to one pixel inside the current column:
                    // bounds[0] 47 gives 41, and bounds[2] 47 gives 59.
                    if (hitWall()) {
                        if (airborne && lastAction != 144 && jumpQueued != 0 && !ledgeBlocked && (!facingLeft ? tileRight == 20 : tileLeft == 20)) {
                            jumpQueued = 0;
                            moveAccel = 0;
                            fallAccel = 0;
                            speedY = 0;
                            speedX = 0;
                            if (facingLeft) {
                                posX = bounds[0] / 20 * 20 + 1;
                            } else {
                                posX = bounds[2] / 20 * 20 + 20 - 1;
                            }
                            setCell(148);
                            break l1;
                        }
                        // Other wall hits leave these four jump actions creeping at 455 in the
                        // sign of speedX. A speedX of 0 becomes -455 here.
                        if (action == 24 || action == 27 || action == 18 || action == 22) {
                            speedX = speedX > 0 ? 455 : -455;
                        }
                    }
                    // Rising while the body tile is 20 or above turns the jump into a fall.
                    if (tileBody >= 20 && speedY < 0) {
                        startFall(0);
                    }
                    if (action == 131) {
                        GameCanvas.resetInput();
                    }
                    if (action == 131) {
                        canClimb = false;
                    }
                    // Landing needs downward speed. The tile test matches the one in actions 19,
                    // 39 and 47, except that this one has no tile-3 landing.
                    if (speedY > 0 && (tileCenter >= 12 && tileBelow >= 12 && tileBelow != 23 || tileCenter >= 12 || tileFeet >= 12)) {
                        land(false);
                    }
                    // At cell end, action 18 moves to 19 and the rest to 47, both with flags 36.
                    // Physics then runs once more in the same frame with true.
                    if (isAtCellEnd()) {
                        if (action == 18) {
                            setCellAndFlags(19, 36);
                        } else {
                            setCellAndFlags(47, 36);
                        }
                        applyPhysics(true);
                    }
                    break l1;
                }
                // standing states
                if (GameCanvas.getTile(posX / 20, (posY - (bounds[3] - bounds[1])) / 20) == 20 && GameCanvas.getTile(posX / 20, posY / 20 - 1) != 20) {
                    // Goes to action 86 when the tile at the top of the body (posY minus the box
                    // height, in 20-pixel rows) is 20 but the row just above the feet is not.
                    // Example: posY 100 with a 40-pixel-tall box probes rows 3 and 4.
                    setCell(86);
                    break l1;
                }
            }
            // Actions 1, 4, 14, 28, 87 and 141 arrive here directly and skip the standing probe.
            // Action 87 keeps no horizontal speed. Holding 33024 tries tryCrouch. If the key is
            // not held or tryCrouch fails, checkFall decides, with startFall(0) as the fallback
            // when it returns false.
            if (action == 87) {
                speedX = 0;
            }
            if (GameCanvas.isKeyHeld(33024) && tryCrouch()) {
                effect = null;
            } else if (!checkFall()) {
                effect = null;
                canJump = false;
                startFall(0);
            }
        }
        // Tile 2 at centre or body, or a hazard contact, sends the actor to action 54. Tile 1
        // switches the game to state 12. Actions 134 and 135 pass both tests. Tile 2 is tested
        // first, so a spot touching both codes takes action 54. The input handling below runs only
        // when both tests pass.
        if (tileCenter != 2 && tileBody != 2 && !isTouchingHazard() || action == 134 || action == 135) {
            if (tileCenter != 1 && tileBody != 1 && !isTouchingHazard() || action == 134 || action == 135) {
                if (tileBody == 6 || tileCenter == 6 || tileBelow == 6) {
                    triggerEffect(18, 0, 0, this);
                }
                // Status bit 8 blocks attacking for this frame only and is then cleared. Status 0
                // becomes 1. Bit 4 likewise skips the whole attack block once.
                if ((status & 8) != 0) {
                    canAttack = false;
                    status &= ~8;
                } else if (status == 0) {
                    status = 1;
                }
                if ((status & 4) != 0) {
                    status &= ~4;
                } else if (canAttack) {
                    // A target whose cell has ended is dropped first. With status under 2,
                    // useWeapon(0) is called. Otherwise checkAttackAt receives the box centre
                    // scaled by 256: bounds 40 and 60 give 100 << 7 = 12800, which is 50 × 256.
                    if ((abilityFlags & 2) != 0) {
                        if (target != null && target.isAtCellEnd()) {
                            target.releaseEffect();
                            target = null;
                        }
                        if (status < 2) {
                            useWeapon(0);
                        } else {
                            checkAttackAt(bounds[0] + bounds[2] << 7, bounds[1] + bounds[3] << 7);
                            if (target != null) {
                                if (target.effect == null) {
                                    target.attachEffect(13, 14, 7, target.layer + 1);
                                    target.effect.facingLeft = false;
                                }
                                target.effect.posX = (target.bounds[0] + target.bounds[2]) / 2;
                                target.effect.posY = (target.bounds[1] + target.bounds[3]) / 2;
                                // The marker tracks the target's box centre. The target is dropped
                                // when it is on the facing side and its jumpQueued (left side) or
                                // grabSide (right side) is negative.
                                if (target.posX < posX && target.jumpQueued < 0 && facingLeft || target.posX > posX && target.grabSide < 0 && !facingLeft) {
                                    target.releaseEffect();
                                    target = null;
                                }
                            }
                        }
                    }
                    // A 65568 press uses the weapon unless the partner is of kind 8 in action 3.
                    // With no target while swimming it calls useWeapon(0), otherwise useWeapon(2),
                    // both on GameCanvas.player. weaponType 0 stops and swings as action 74, or as
                    // 93 from actions 87, 34 or 93. It plays sound 17 unless status is 1.
                    if (GameCanvas.isKeyPressed(65568) && (partner == null || partner.kind != 8 || partner.action != 3)) {
                        if (target == null && swimming) {
                            GameCanvas.player.useWeapon(0);
                        } else {
                            GameCanvas.player.useWeapon(2);
                        }
                        if (weaponType == 0) {
                            speedX = 0;
                            speedY = 0;
                            moveAccel = 0;
                            setCell(action != 87 && action != 34 && action != 93 ? 74 : 93);
                            if (status != 1) {
                                GameCanvas.playSound(17);
                            }
                        } else if (weaponType == 2) {
                            // A grabbable target starts action 122 in water, or action 124 on land
                            // when the target is on the facing side. A target that cannot be
                            // grabbed is released. attackCooldown is set to 8 even with no target.
                            if (target != null) {
                                if (target.canBeGrabbed()) {
                                    releaseEffect();
                                    grabPending = false;
                                    if (swimming) {
                                        speedX = 0;
                                        speedY = 0;
                                        moveAccel = 0;
                                        setCell(122);
                                    } else {
                                        int dx;
                                        if ((dx = posX - target.posX) < 0 && !facingLeft || dx > 0 && facingLeft) {
                                            setCell(124);
                                        }
                                    }
                                    GameCanvas.playSound(27);
                                } else {
                                    target.releaseEffect();
                                    target = null;
                                    grabPending = false;
                                }
                            }
                            attackCooldown = 8;
                        }
                    }
                }
                // Tile 7 or 9 at the body blocks jumping.
                if (tileBody == 7 || tileBody == 9) {
                    canJump = false;
                }
                if (canJump) {
                    if (GameCanvas.isKeyPressed(16388)) {
                        if (action != 87) {
                            setCell(26);
                        }
                    } else if (GameCanvas.isKeyPressed(16398)) {
                        // A jump needs the tile above the box top, at its centre column, to be 12
                        // or less. With holdingCount above 0 it jumps as action 4. Actions 87, 34
                        // and 36 use action 23; the others use 24 on open ground, or 23 in water
                        // or on a platform.
                        if (GameCanvas.getTile((bounds[0] + bounds[2]) / 2 / 20, bounds[1] / 20 - 1) <= 12
                                && (GameCanvas.isKeyPressed(16388) || facingLeft && GameCanvas.isKeyPressed(2) || !facingLeft && GameCanvas.isKeyPressed(8))) {
                            speedY = 0;
                            if (GameCanvas.holdingCount > 0) {
                                setCell(4);
                            } else if (action != 87 && action != 36 && action != 34) {
                                if (!swimming && platform == null) {
                                    setCell(24);
                                } else {
                                    setCell(23);
                                }
                            } else if (GameCanvas.getTile((bounds[0] + bounds[2]) / 2 / 20, bounds[1] / 20 - 1) <= 12) {
                                setCell(23);
                            }
                        }
                        // resetInput runs on any 16398 press, even when no jump starts.
                        GameCanvas.resetInput();
                    } else if ((facingLeft && GameCanvas.isKeyRepeated(8256) || !facingLeft && GameCanvas.isKeyRepeated(4112)) && GameCanvas.holdingCount > 0) {
                        // 8256 repeating while facing left, or 4112 while facing right, with
                        // holdingCount above 0 switches to action 27 with all motion stopped.
                        setCell(27);
                        speedX = 0;
                        speedY = 0;
                    }
                }
                if (tileCenter == 7 && (action == 87 || action == 86) && status == 2 && GameCanvas.isKeyPressed(33024)) {
                    // Action 193 is reached from 87 or 86 over tile 7 only with status exactly 2
                    // and a 33024 press.
                    setCell(193);
                }
                if (canGrabLedge) {
                    // The checks run in this order: tile 10 at centre, then tile 9 above (on a
                    // rope or in actions 47 or 39), then tryGrabLedge and tryClimbRope, but only
                    // when canClimb.
                    if (tileCenter == 10) {
                        setCellAndFlags(57, 137);
                        speedX = 0;
                        speedY = 0;
                        moveAccel = 0;
                    } else if (GameCanvas.onRope && tileAbove == 9 || (action == 47 || action == 39) && tileAbove == 9) {
                        setCellAndFlags(57, 40);
                        speedX = 0;
                        speedY = 0;
                        moveAccel = 0;
                    } else if (canClimb && (tryGrabLedge() || tryClimbRope())) {
                        speedX = 0;
                        speedY = 0;
                        moveAccel = 0;
                    }
                }
                if (canDropDown && GameCanvas.isKeyPressed(33024)) {
                    // A drop here also releases an effect of kind 12.
                    startFall(2275);
                    if (effect != null && effect.kind == 12) {
                        releaseEffect();
                    }
                }
                if (canStepLeft && GameCanvas.isKeyHeld(2) && tileLeft != 9 || canStepRight && GameCanvas.isKeyHeld(8) && tileRight != 9) {
                    // A side step moves one 20-pixel column at once and hops at 1365 sideways and
                    // -455 upward. It never steps onto tile 9.
                    setCellAndFlags(24, 32);
                    posX += facingLeft ? -20 : 20;
                    speedX = facingLeft ? -1365 : 1365;
                    speedY = -455;
                }
                if (airborne && (GameCanvas.isKeyHeld(16388) || GameCanvas.isKeyPressed(16388) || facingLeft && (GameCanvas.isKeyHeld(8264) || GameCanvas.isKeyPressed(8264))
                        || !facingLeft && (GameCanvas.isKeyHeld(4114) || GameCanvas.isKeyPressed(4114)))) {
                    // jumpQueued is the buffered press the wall-hold check needs. It is set only
                    // while airborne and is cleared when the hold starts.
                    jumpQueued = 1;
                    GameCanvas.resetInput();
                }
                if (canLand && tileBody == 5) {
                    // Landing on body tile 5 stops all motion and centres posY in its row:
                    // bounds[1] 57 gives 50.
                    setCell(42);
                    moveAccel = 0;
                    fallAccel = 0;
                    speedY = 0;
                    speedX = 0;
                    posY = bounds[1] / 20 * 20 + 10;
                }
                if ((tileCenter == 13 || tileCenter == 12 || tileCenter == 24 || tileCenter == 25 || tileCenter == 26 || tileCenter == 27
                        || tileCenter >= 14 && tileCenter <= 17 && GameCanvas.isKeyPressed(33024)) && action != 29 && action != 23 && action != 24) {
                    // slide() is skipped during actions 23, 24 and 29. Tiles 14 to 17 slide only
                    // on a 33024 press; the rest always slide.
                    slide();
                }
                return;
            }
            // Tile 1 path. Vertical motion stops before the switch to state 12.
            speedY = 0;
            moveAccel = 0;
            GameCanvas.setGameState(12);
            GameCanvas.stateTimer = 0;
            return;
        }
        // Tile 2 or hazard path. Vertical motion stops before action 54 starts.
        speedY = 0;
        moveAccel = 0;
        setCell(54);
    }
}
