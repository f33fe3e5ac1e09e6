import javax.microedition.lcdui.Graphics;

/**
 * Represents a character (player or enemy) in the game world.
 * This class manages the state, movement, and animation logic of an actor.
 */
public final class Actor implements GameTables {
    // --- Fields ---
    public int anchorX; // Fixed-point X position
    private int anchorY; // Fixed-point Y position
    public int flags;
    private int lastAction = -1; // Previous action state
    public int action = -1; // Current action/state ID
    public int delay; // Animation delay counter
    public int[] bounds; // Collision bounds [left, top, right, bottom]
    public int[] hitBox; // Attack hitbox
    public TextBox animation;
    public Actor target; // Current target actor
    public Actor partner; // Partner actor
    public int speedX; // Horizontal speed
    private int speedY; // Vertical speed
    private int accelX; // Horizontal acceleration
    private int accelY; // Vertical acceleration
    public int posX; // World X position
    public int posY; // World Y position
    public int speed = 10;
    public boolean facingLeft; // Direction flag
    public int kind; // Actor type ID
    public int mode2; // Secondary mode parameter (bit flags)
    private int groundState; // Horizontal distance to the player in tiles
    public int charge; // Hit points

    public int cooldown2;
    public int form;
    public int hitTimer;
    private int mode; // Primary mode parameter
    private int linkedIndex;

    public static boolean paused;
    private static int[] scratchInts = new int[4];
    public static Actor player;
    public static Actor cachedActor;
    public static Actor carried;
    private static int[] cycle = {3, 4, 5};

    private static int[] frameCodes = {74, 75, 76, 65568, 65568};

    public static int score;
    private static int backKind;
    public static int coins;
    public static int maxCol;
    private static int leftTimer;
    private static int prevRight;
    public static boolean airborne;
    private static boolean leftLocked;
    private static boolean inputLocked;
    private static long lastTime = 0L;
    public static Graphics graphics; // Graphics context
    private static int baseY; // Reference Y for fall height

    private static int attackCount;
    private static boolean airMove;
    private static boolean interruptible;

    private static boolean rightDash;
    private static boolean leftDash;
    private static boolean attackPending;
    /**
     * Shared by two uses: steerTowardTarget reads 0 as "hook travelling out" and 1 as "hook coming
     * back", while handleInput overwrites it with the sign of the swing angle (+1 or -1).
     */
    private static int direction;

    /**
     * The hook code in steerTowardTarget and handleInput reuses this and bonus as the hook's
     * fixed-point X and Y; both being 0 means no hook is in flight, and every path that ends the
     * hook sets both back to 0.
     */
    public static int lives;
    public static int bonus;
    private static int[] targetPoint = new int[2]; // Target coordinate [x, y]
    public static Actor activeTarget = null; // Current active target
    private static Actor[] actorPool = new Actor[32]; // Candidates for interaction checks
    public static int climbCount; // Button-press counter
    static long frameTime = 0L;
    public static boolean musicOn = true;

    public static int enemyCount = 0;

    private static int[] damageTable; // Damage values per character type
    private Actor heldActor = null;

    private int jumpCount = 1; // Swing radius multiplier
    private int angleAccel = 0; // Swing angular velocity
    private int angleSpeed = 0; // Swing angle
    private int[] grabBoxes;

    /**
     * Resets actor state to initial values.
     */
    private void resetState() {
        facingLeft = (score == 26 || score == 27 || score == 13 || score == 16 || score == 17);
        setCell(29);
        target = null;
        speedX = (facingLeft ? -2730 : 2730);
        speedY = (score <= 13) ? 1365 : 682;
        accelY = 0;
    }

    /**
     * Steers the actor towards the target.
     * Handles movement toward target and interaction logic.
     */
    private void steerTowardTarget() {
        // A sum of two edges shifted left by 7 is the midpoint in 8-bit fixed point; for example,
        // left 100 and right 140 give 240 << 7 = 30720 = 120 * 256.
        int x1 = (hitBox[0] + hitBox[2]) << 7;
        int y1 = (hitBox[1] + hitBox[3]) << 7;
        int x2, y2;

        // Start from the actor's own position
        if (lives == 0 && bonus == 0) {
            direction = 0;
            lives = x1;
            bonus = y1;
        }

        // Calculate target position
        if (activeTarget == null) {
            // With nothing to hook, the aim point is 140 px (35840 / 256) ahead of the hitbox
            // centre on the facing side.
            x2 = (facingLeft ? x1 - 35840 : x1 + 35840);
            y2 = y1;
        } else {
            x2 = (activeTarget.bounds[0] + activeTarget.bounds[2]) << 7;
            y2 = (activeTarget.bounds[1] + activeTarget.bounds[3]) << 7;
        }

        // Move towards target depending on state (approaching or returning)
        if (direction == 0) {
            int dist = GameCanvas.approxDistance(x2 - lives, y2 - bonus);

            if (dist == 0) {
                lives = x2;
                bonus = y2;
            } else {
                // Each call moves the hook 70 px (17920 / 256) along the unit vector toward the
                // aim point, and arrival is tested against that same step size.
                lives += 17920 * (x2 - lives) / dist;
                bonus += 17920 * (y2 - bonus) / dist;
            }

            if (dist < 17920) {
                // Reached target vicinity
                if (activeTarget == null) {
                    direction = 1; // Switch to returning
                } else if (activeTarget.kind == 3 && activeTarget.action == 8) {
                    int tx = 0;
                    int ty = 0;
                    lives = 0;
                    bonus = 0;

                    // When this actor is right of the target, the entity indexed by hitTimer is
                    // used; when it is left of the target, the one indexed by linkedIndex is used.
                    // A negative index skips that side.
                    if (posX > activeTarget.posX && activeTarget.hitTimer >= 0 && GameCanvas.player.isFacingTarget(activeTarget)) {
                        tx = GameCanvas.findEntity(activeTarget.hitTimer).posX;
                        ty = GameCanvas.findEntity(activeTarget.hitTimer).posY;
                        speedX = (posX < tx) ? 4096 : -4096;
                        speedY = (posY < ty) ? 4096 : -4096;
                    } else if (posX <= activeTarget.posX && activeTarget.linkedIndex >= 0 && GameCanvas.player.isFacingTarget(activeTarget)) {
                        tx = GameCanvas.findEntity(activeTarget.linkedIndex).posX;
                        ty = GameCanvas.findEntity(activeTarget.linkedIndex).posY;
                        speedX = (posX < tx) ? 4096 : -4096;
                        speedY = (posY < ty) ? 4096 : -4096;
                    }

                    // tx and ty stay 0 unless a linked entity was found, so a non-positive
                    // coordinate counts as "no link".
                    if (tx > 0 && ty > 0) {
                        targetPoint[0] = tx;
                        targetPoint[1] = ty;
                        setCell(230);
                    } else if (airborne) {
                        setCell(0);
                    }
                } else if (activeTarget.kind == 17 && (partner == null || partner.action != 7)) {
                    if (updateClimb(65568) || action == 124) {
                        // Enough presses
                        setCell(159);
                        activeTarget.setCell(7);
                        setCarrier(activeTarget);
                        activeTarget.target = null;
                        activeTarget = null;
                        target = null;
                        bonus = 0;
                        lives = 0;
                    } else if (climbCount > 0) {
                        // Still pressing
                        setCell(156);
                        activeTarget.setCell(6);
                        setCarrier(activeTarget);
                        spawnIfAbsent(8, posX + 40, bounds[1]);
                    } else {
                        // Failed
                        setCell(157);
                        activeTarget.setCell(5);
                        target = null;
                        activeTarget = null;
                        bonus = 0;
                        lives = 0;
                    }
                } else if (activeTarget.kind == 9) {
                    // Interaction with Type 9
                    if (updateClimb(65568) || action == 124) {
                        setCell(130);
                        activeTarget.setCell(30);
                        setCarrier(activeTarget);
                        activeTarget = null;
                        bonus = 0;
                        lives = 0;
                    } else if (climbCount > 0) {
                        setCell(156);
                        activeTarget.setCell(33);
                        setCarrier(activeTarget);
                        spawnIfAbsent(8, posX, bounds[1] - 40);
                    } else {
                        setCell(157);
                        activeTarget.setCell(2);
                        target = null;
                        activeTarget = null;
                        bonus = 0;
                        lives = 0;
                    }
                }
            }
        } else {
            // The return leg measures from the hook back to the hitbox centre and then steps the
            // hook toward it by the same 70 px.
            int dist = GameCanvas.approxDistance(lives - x1, bonus - y1);

            if (dist == 0) {
                lives = x1;
                bonus = y1;
            } else {
                lives -= 17920 * (lives - x1) / dist;
                bonus -= 17920 * (bonus - y1) / dist;
            }

            if (dist < 17920) {
                // Returned to origin
                lives = 0;
                bonus = 0;
                activeTarget = null;
                handleAttackInput();
            }
        }
    }

    /**
     * Handles player input while swinging.
     * Processes directional input for the swing and basic movement.
     */
    private void handleInput() {
        // Pendulum swing
        if (angleAccel != 0 || angleSpeed != 0) {
            // angleSpeed is the angle in degrees << 8, and angleAccel is its velocity; gravity
            // pulls the velocity by 2 * cos(angle) every frame.
            angleSpeed += angleAccel << 1;
            angleAccel -= (GameCanvas.cosDeg(angleSpeed >> 8) << 1);
            int lastDirection = direction;
            direction = angleSpeed > 0 ? 1 : -1;
            // One eighth of the velocity is removed each time the angle changes sign, which damps
            // the swing as it passes the bottom.
            if (lastDirection != direction) {
                angleAccel -= angleAccel >> 3;
            }
            GameCanvas.player.facingLeft = (angleAccel < 0);
        }

        // Adjust swing based on inputs
        if (GameCanvas.isKeyDownOnce(4112)) {
            facingLeft = true;
        } else if (GameCanvas.isKeyDownOnce(8256)) {
            facingLeft = false;
        } else if (GameCanvas.isKeyHeld(2)) {
            facingLeft = true;
            setCell(47);
            // facingLeft was set to true just above, so the launch is always -2275 horizontally
            // with -2275 vertical speed.
            speedX = (facingLeft ? -2275 : 2275);
            speedY = -2275;
            lives = 0;
            bonus = 0;
            activeTarget = null;
            return;
        } else if (GameCanvas.isKeyHeld(8)) {
            facingLeft = false;
            setCell(47);
            speedX = (facingLeft ? -2275 : 2275);
            speedY = -2275;
            lives = 0;
            bonus = 0;
            activeTarget = null;
            return;
        } else if (GameCanvas.isKeyHeld(8256)) {
            // Pumping only adds energy while the swing is on the far side and moving back toward
            // the centre. The angle is first pushed to at least 5 degrees (1280); at -1280 the
            // kick is (20480 - 1280) / 80 = 240.
            if (angleSpeed <= 0 && angleAccel >= 0) {
                int speed;
                if (angleSpeed <= 0 && angleSpeed > -1280) {
                    angleSpeed = -1280;
                } else {
                    angleSpeed += 512;
                }
                speed = 20480 + angleSpeed;
                angleAccel += speed / 80;
            }
            setCell(126);
        } else if (GameCanvas.isKeyHeld(4112)) {
            if (angleSpeed >= 0 && angleAccel <= 0) {
                int speed;
                if (angleSpeed >= 0 && angleSpeed < 1280) {
                    angleSpeed = 1280;
                } else {
                    angleSpeed -= 512;
                }
                speed = 20480 - angleSpeed;
                angleAccel -= speed / 80;
            }
            setCell(126);
        } else if (GameCanvas.isKeyHeld(16388)) {
            if (jumpCount > 8) {
                jumpCount--;
            }
        } else if (GameCanvas.isKeyHeld(33024)) {
            if (jumpCount < 12) {
                jumpCount++;
            }
        } else if (action != 125 && (isAtCellEnd() || delay == 0)) {
            // Idle action
            setCell(125);
        }

        // This hard-clamps the length factor to 4..16 and then steps it one unit per frame back
        // toward the 8..12 band that the up and down keys allow.
        if (jumpCount > 16) jumpCount = 16;
        if (jumpCount < 4) jumpCount = 4;
        if (jumpCount > 12) jumpCount--;
        if (jumpCount < 8) jumpCount++;

        // Apply swing physics to player position
        Actor p = GameCanvas.player;
        // The rope length is jumpCount * 2275 in fixed point; for example, 10 gives 22750, about
        // 89 px.
        int dist = jumpCount * 2275;
        int angle = angleSpeed >> 8;
        int offsetX = dist * GameCanvas.cosDeg(angle) >> 8;
        int offsetY = dist * GameCanvas.sinDeg(angle) >> 8;

        p.anchorX = lives + offsetX;
        // Using the absolute offset keeps the player below the hook point at any angle.
        p.anchorY = bonus + Math.abs(offsetY);
        p.posX = p.anchorX >> 8;
        p.posY = p.anchorY >> 8;
        // Zeroing the player's speeds stops normal movement from shifting the position that the
        // swing just set.
        p.accelY = 0;
        p.accelX = 0;
        p.speedY = 0;
        p.speedX = 0;

        // Clamp angle
        if (angleSpeed < -15360) {
            angleSpeed = -15360;
            angleAccel = 0;
        }
        if (angleSpeed > 15360) {
            angleSpeed = 15360;
            angleAccel = 0;
        }

        // Stop if near zero
        if ((angleSpeed & ~0x7F) == 0 && (angleAccel & ~0x7F) == 0) {
            angleAccel = 0;
            angleSpeed = 0;
        }
    }

    /**
     * Finds eligible targets nearby for interaction.
     */
    private void findTargets(int x, int y) {
        int i, dist, minDist;

        // Clear pool
        for (i = 0; i < 32; i++) {
            actorPool[i] = null;
        }

        int count = 0;
        // Scan for actors that can be interacted with
        for (i = 0; i < GameCanvas.drawCount; i++) {
            Actor a = GameCanvas.drawOrder[i];
            if (a == null) continue;

            int k;
            k = GameCanvas.approxDistance(a.posX - GameCanvas.player.posX, a.posY - GameCanvas.player.posY);

            // Check conditions for adding to pool
            if ((a.kind == 3 && a.action == 8 && k < 280
                    || (a.kind == 17 && (a.action == 5 || a.action == 6)))
                    && GameCanvas.player.mode2 <= 2
                    && GameCanvas.player.isFacingTarget(a)
                    && posY > a.posY
                    || (a.kind == 9 && (a.action == 3 || a.action == 2)
                    && Math.abs(a.posY - GameCanvas.player.posY) / 20 < 2
                    && GameCanvas.approxDistance(a.posX - GameCanvas.player.posX, a.posY - GameCanvas.player.posY) < 280
                    && a.mode == 2)) {

                if (GameCanvas.player.isFacingTarget(a) && GameCanvas.player.mode2 <= 2) {
                    actorPool[count++] = a;
                }
            }
        }

        // Find closest valid target
        minDist = GameCanvas.approxDistance(122880, 81920);
        for (i = 0; i < 32 && actorPool[i] != null; i++) {
            actorPool[i].getBounds();
            dist = GameCanvas.approxDistance((actorPool[i].bounds[0] + actorPool[i].bounds[2] << 7) - x, (actorPool[i].bounds[1] + actorPool[i].bounds[3] << 7) - y);
            // A candidate that is not kind 3 replaces a kind 3 target even when it is farther
            // away, and a kind 3 candidate never displaces a target of another kind. Every pick
            // must be closer than 480 px (122880).
            if (dist < minDist || actorPool[i].kind != 3 && activeTarget != null && activeTarget.kind == 3) {
                if ((dist < 122880) && ((actorPool[i].kind != 3) || (activeTarget == null) || (activeTarget.kind == 3))) {
                    minDist = dist;
                    carried = activeTarget = actorPool[i];
                }
            }
        }

        // Validate if target is still valid based on player state
        if (activeTarget != null && activeTarget.kind == 17) {
            int playerAction = GameCanvas.player.action;
            boolean isActionValid;

            switch (playerAction) {
                case 0:
                case 1:
                case 4:
                case 14:
                case 15:
                case 28:
                case 87:
                    isActionValid = true;
                    break;
                default:
                    isActionValid = false;
                    break;
            }

            if (!isActionValid) {
                activeTarget = null;
                carried = null;
            }
        }
    }

    /**
     * Handles logic when landing on ground.
     */
    private void settleOnGround(boolean landed) {
        // Snaps the feet to the last pixel row of the tile above the bottom edge; for example,
        // bounds[3] = 57 gives 58 / 20 * 20 - 1 = 39.
        posY = (bounds[3] + 1) / 20 * 20;
        posY--;
        if (landed) {
            if (score != 3 && backKind == 3) {
                posY += 20;
            }
        } else if (score < 12 && backKind >= 12) {
            posY += 20;
        }

        speedY = 1;
        if (landed) {
            accelY = 0;
            accelX = 0;
            speedY = 0;
            speedX = 0;
            cooldown2 = 18;
            setCell(151);
            return;
        }

        if (action == 19 || lastAction == 19) {
            setCell(34);
            speedX = 0;
        } else if ((posY - baseY) / 20 >= 6) {
            setCell(34);
            speedX = 0;
        } else {
            setCell(8);
            speedX = 0;
        }
    }

    /**
     * Handles player input on the ground.
     *
     * @return false if the actor starts falling
     */
    private boolean handleAttackInput() {
        heldActor = null;
        hitTimer = 0;
        airMove = true;
        if (action != 13 && action != 87 && action != 36 && mode2 != 1 && action != 15) {
            interruptible = true;
        }
        attackPending = true;

        if (action == 87) {
            if (GameCanvas.isKeyHeld(4112)) {
                if (facingLeft) {
                    setCell(36);
                    speedX = canTurn() ? 0 : -1137;
                } else {
                    facingLeft = true;
                }
            } else if (GameCanvas.isKeyHeld(8256)) {
                if (!facingLeft) {
                    setCell(36);
                    speedX = canTurn() ? 0 : 1137;
                } else {
                    facingLeft = false;
                }
            }

            // While in action 87, releasing that key ends the step here; true or false follows the
            // same airborne/player test used in the helpers.
            if (!GameCanvas.isKeyHeld(16388)) {
                if (airborne || player != null) {
                    return true;
                }
                return false;
            }
        }

        // Directional inputs
        if (GameCanvas.isKeyHeld(4112) && action != 174) {
            if (facingLeft) {
                return handleDashInput();
            }
            if (mode2 == 0) {
                setCell(13);
                speedX = -3640;
                // canTurn() overrides the speed just set, so the walk cell starts without any
                // movement.
                speedX = canTurn() ? 0 : speedX;
                return true;
            }
            facingLeft = true;
        } else if (GameCanvas.isKeyHeld(8256) && action != 174) {
            if (!facingLeft) {
                return handleDashInput();
            }
            if (mode2 == 0) {
                setCell(13);
                speedX = 3640;
                speedX = canTurn() ? 0 : speedX;
                return true;
            }
            facingLeft = false;
        } else if ((action == 15 && attackCount >= 8)
                || (action == 14)) {
            if (action != 14 || !isAtCellEnd()) {
                setCell(14);
                speedX = 0;
                return true;
            }
        }

        return handleIdleInput();
    }

    /**
     * Helper for neutral (idle) input states when no direction is pressed.
     */
    private boolean handleIdleInput() {
        speedX = 0;
        speedY = 0;

        // False tells the caller the actor has started falling; the two flags are cleared so no
        // attack carries into the fall.
        if (!airborne && player == null) {
            startFall(0);
            interruptible = false;
            attackPending = false;
            return false;
        }

        // Determine animation based on state
        if (action == 87) {
            if (GameCanvas.getTile((bounds[0] + bounds[2]) / 2 / 20, bounds[1] / 20 - 1) <= 12 && GameCanvas.isKeyHeld(16388)) {
                setCell(88);
                GameCanvas.resetInput();
            }
        } else if (action == 4 && GameCanvas.isKeyHeld(49412)) {
            setCell(9);
            interruptible = false;
        } else if (action != 4 && GameCanvas.isKeyHeld(33024)) {
            setCell(86);
        } else if (GameCanvas.getTile((bounds[0] + bounds[2]) / 2 / 20, bounds[1] / 20) > 12
                || GameCanvas.sceneCounter <= 0) {
            // The cell 1 animation starts only on frames where blinkFrame is a multiple of 100.
            if (GameCanvas.blinkFrame % 100 == 0) {
                setCell(1);
            } else if ((action != 1 || isAtCellEnd()) && action != 174) {
                if ((mode2 & 8) != 0) {
                    setCell(142);
                } else {
                    setCell((action == 93 ? 87 : 0));
                }
            }
        } else {
            setCell(4);
        }

        if (action == 4) {
            interruptible = false;
        }

        // Turn logic
        if (action == 0
                && ((GameCanvas.isKeyDown(2) && !facingLeft)
                || (GameCanvas.isKeyDown(8) && facingLeft))) {
            facingLeft = !facingLeft;
            leftDash = !facingLeft;
            rightDash = facingLeft;
        }

        return true;
    }

    /**
     * Helper for moving in the facing direction.
     */
    private boolean handleDashInput() {
        speedY = 0;

        if (!airborne && player == null) {
            interruptible = false;
            attackPending = false;
            return false;
        }

        if ((mode2 & 8) != 0) {
            setCell(141);
            speedX = facingLeft ? -1137 : 1137;
        } else if (score <= 18
                || (!facingLeft || leftTimer >= 12 || leftLocked)
                && (facingLeft || prevRight >= 12 || inputLocked)) {

            // Blocked ahead or standard move
            if (GameCanvas.getTile(posX / 20, posY / 20 - 2) == 20) {
                setCell(87);
                speedX = 0;
            } else {
                if (action != 15) {
                    attackCount = 0;
                }
                setCell(15);
                if (facingLeft) {
                    // Speed drops from 2275 to 455 when coins (facing left) or maxCol (facing
                    // right) is in 18..23 inclusive.
                    speedX = (coins < 18 || coins > 23) ? -2275 : -455;
                } else {
                    speedX = (maxCol < 18 || maxCol > 23) ? 2275 : 455;
                }
            }
        } else {
            setCell(28);
            speedX = facingLeft ? -1137 : 1137;
        }

        // Vertical adjustment based on score
        if (score == 14 || score == 15) {
            speedY = speedX >> 1;
        } else if (score == 17 || score == 16) {
            speedY = -speedX >> 1;
        }

        if (speedY < 0) {
            speedY = 0;
        }

        return true;
    }

    /**
     * Helper to count button presses.
     *
     * @param key Button to check
     * @return true if the press threshold is reached
     */
    private static boolean updateClimb(int key) {
        // Presses count only during actions 137, 122 or 156; any other action resets the counter
        // to 0.
        if (GameCanvas.player.action != 137 && GameCanvas.player.action != 122 && GameCanvas.player.action != 156) {
            climbCount = 0;
            return false;
        }

        if (GameCanvas.isKeyDown(key)) {
            // Each press adds 8, or 5 in action 156 without a partner, and each frame without a
            // press takes 1 away, never going below 0. Reaching 40 takes five quick presses, or
            // eight at the slower rate.
            climbCount += (GameCanvas.player.action == 156 && GameCanvas.player.partner == null ? 5 : 8);
        } else {
            climbCount--;
        }

        if (climbCount < 0) {
            climbCount = 0;
        }

        if (climbCount >= 40) {
            return true;
        }
        return false;
    }

    /**
     * Updates actor behavior based on current action and proximity.
     */
    private void updateBehavior() {
        // Every state except 2 checks collisions, so the hurt animation cannot be hit again.
        boolean deleted = true;
        if (isActive()) {
            flags |= 16;
        }
        getBounds();
        carried = this;
        groundState = Math.abs(GameCanvas.player.posX - posX) / 20;

        // Update based on current action
        switch (action) {
            case 0:
                setCell(1);
                break;
            case 1:
                deleted = true;
                if (!isFacingTarget(GameCanvas.player)) {
                    facingLeft = !facingLeft;
                }

                // Starts attacking below 4 tiles, while states 3 and 16 resume walking only above
                // 4, so at exactly 4 tiles the current behaviour continues.
                if (groundState < 4) {
                    speedX = 0;
                    if (GameCanvas.randomRange(0, 10) % 2 == 0) {
                        setCell(3);
                    } else {
                        setCell(16);
                        GameCanvas.playSound(24);
                    }
                } else {
                    speedX = facingLeft ? -1024 : 1024;
                }

                int gridX = posX / 20;
                int gridY = posY / 20 - 1;
                int checkX = facingLeft ? gridX - 1 : gridX + 1;
                int tile = GameCanvas.getTile(checkX, gridY);
                if (tile == 20) {
                    speedX = 0;
                    setCell(3);
                }
                break;
            case 2:
                deleted = false;
                if (isAtCellEnd()) {
                    setCell(11);
                }
                break;
            case 3:
            case 16:
                deleted = true;
                if (isAtCellEnd()) {
                    if (Math.abs(GameCanvas.player.posX - posX) / 20 > 4) {
                        setCell(1);
                    } else {
                        speedX = 0;
                        if (!isFacingTarget(GameCanvas.player)) {
                            facingLeft = !facingLeft;
                        }
                        if (GameCanvas.randomRange(0, 10) % 2 == 0) {
                            setCell(3);
                        } else {
                            setCell(16);
                            GameCanvas.playSound(24);
                        }
                    }
                }
                break;
            case 11:
                if (isAtCellEnd()) {
                    // Reappears 70 px behind the player; if that spot is a tile 20, it reappears
                    // 100 px in front instead.
                    int targetX = GameCanvas.player.facingLeft ? GameCanvas.player.posX + 70 : GameCanvas.player.posX - 70;
                    tile = GameCanvas.getTile(targetX / 20, posY / 20 - 2);
                    if (tile == 20) {
                        targetX = GameCanvas.player.facingLeft ? GameCanvas.player.posX - 100 : GameCanvas.player.posX + 100;
                    }
                    posX = targetX;
                    setCell(12);
                }
                break;
            case 12:
                facingLeft = GameCanvas.player.facingLeft;
                if (isAtCellEnd()) {
                    setCell(1);
                }
                break;
            case 15:
                if (isAtCellEnd()) {
                    flags |= 64;
                    GameCanvas.setGameState(15);
                    carried = null;
                }
                break;
        }

        // Collision with player
        if (deleted) {
            // Checks run in priority order: this actor hitting the player, then the player hitting
            // it, then plain body overlap, which pushes the player one body width ahead of this
            // actor unless a tile 20 is there.
            if (intersects(hitBox, GameCanvas.player.bounds)) {
                GameCanvas.player.takeHit(4, 0, 0, this);
            } else if (intersects(GameCanvas.player.hitBox, bounds)) {
                charge -= damageTable[GameCanvas.character];
                // At 0 or less it switches to state 15, which on finishing sets flag 64 and
                // changes the game state.
                if (charge <= 0) {
                    setCell(15);
                    GameCanvas.playSound(22);
                } else {
                    speedX = 0;
                    setCell(2);
                    GameCanvas.playSound(15);
                }
            } else if (intersects(bounds, GameCanvas.player.bounds)) {
                int leftSpace = GameCanvas.player.bounds[2] - GameCanvas.player.bounds[0];
                int newX = facingLeft ? posX - leftSpace : posX + leftSpace;
                int tile = GameCanvas.getTile(newX / 20, posY / 20 - 2);
                if (tile != 20) {
                    GameCanvas.player.posX = newX;
                }
            }
        }

        pushPlayerOut();
    }

}
