import javax.microedition.lcdui.Graphics;

public final class Actor implements GameTables {

    public int anchorX;
    private int anchorY;
    public int flags;

    /** Current animation / behaviour opcode. */
    public int action = -1;
    public int delay;

    /** Axis‑aligned bounding box in world pixels: {left, top, right, bottom}. */
    public int[] bounds;
    /** Second collision box: {left, top, right, bottom}. */
    public int[] hitBox;
    public int[] hitBounds;
    private int[] tmpBounds;
    private boolean grounded;
    public TextBox animation;
    public Actor target;
    public Actor partner;
    public Actor blocker;
    public int speedX;
    private int speedY;
    private int accelX;
    private int accelY;
    public int posX;
    public int posY;
    private boolean facingLeft2 = false;
    public int health;
    public int speed = 10;
    public boolean facingLeft;
    public int delay2;
    public int kind;
    private int pressed;
    public int timer;
    public int mode2;
    private int groundState;
    public int charge;
    private boolean attacking = false;
    public int cooldown2;
    private int stuckTimer;
    public int hitTimer;
    private int mode;
    private int extra;
    private static boolean keyTaken = false;
    public static int[] enemyCounts;
    public static Actor cachedActor;
    public int moveSpeed;

    private static int[] frameCodes = {0x4A, 0x4B, 0x4C, 0x1_0020, 0x1_0020};

    public static int score;
    public static int coins;
    public static boolean attackHeld;
    public static Graphics graphics;
    private static int carriedCount = 0;
    private static boolean dropped = false;
    private static boolean pendingJump = false;
    private static Actor[] actorPool = new Actor[32];
    private static boolean chasing = false;
    public static boolean isDone = false;
    public static boolean debugMode = false;
    static long frameTime = 0L;
    public static boolean musicOn = true;
    public static boolean bumped = false;
    private static int[] indexTable;
    private static int[] offsetTable;
    private int distToPlayer = 0;
    private static Actor climbingTarget;
    private int[] grabBoxes;

    /** Zone handling when the player touches this actor: camera limits, highlighting and removal. */
    private void handleInteraction() {
        // Each tick a zone first releases the camera limit it set, if that limit still equals its
        // own edge. Cases 10 to 13 set it again while the player stays in the hit box, so leaving
        // the box frees the limit.
        if (hitTimer == 10 && bounds[0] == Game.tickCount) {
            Game.tickCount = 0;
        }
        if (hitTimer == 11 && bounds[2] == Game.maxCameraX) {
            Game.maxCameraX = 0;
        }
        if (hitTimer == 12 && bounds[1] == Game.minCameraY) {
            Game.minCameraY = 0;
        }
        if (hitTimer == 13 && bounds[3] == Game.maxCameraY) {
            Game.maxCameraY = 0;
        }
        // This return comes after the release above, so a zone outside the camera bounds never
        // keeps a limit.
        if (!Actor.intersects(this.bounds, Game.cameraBounds)) {
            return;
        }

        Actor player = Game.player;
        if ((Game.player.mode2 & 0x20) != 0) {
            player = null;
        }
        // Zones with hitTimer 1 ignore the player outside the hit box.
        if (hitTimer == 1 && !Actor.intersects(player.bounds, this.hitBox)) {
            return;
        }
        switch (hitTimer) {
            case 0:
            case 2:
                if (Actor.intersects(player.bounds, this.bounds) && player.action != 81) {
                    Game.highlightTarget(this);
                } else if (Game.currentSequence != null && !Actor.intersects(player.bounds, Game.currentSequence.bounds)) {
                    Game.clearTarget();
                }
                // Removed on overlap when the current sequence's entity exists and passes
                // isSafeSpot.
                if (Actor.intersects(player.bounds, this.bounds) && Game.currentSequence != null && Game.findEntity(Game.currentSequence.mode) != null && isSafeSpot(Game.findEntity(Game.currentSequence.mode))) {
                    Game.clearTarget();
                    Game.removeEntity(this);
                    return;
                }
                break;
            case 1:
                if (Game.currentSequence == null && Actor.intersects(player.bounds, this.hitBox)) {
                    Game.highlightTarget(this);
                }
                if (Game.currentSequence != null && isSafeSpot(Game.findEntity(Game.currentSequence.mode))) {
                    Game.clearTarget();
                    Game.removeEntity(this);
                    return;
                }
                break;
            case 3:
                if (!Actor.intersects(player.bounds, this.bounds)) break;
                // The hit box's right and bottom edges, relative to posX and posY, give the camera
                // offset from cursorActor. A zero offset leaves that axis alone, and the zone is
                // removed after one use.
                if (this.hitBox[2] - this.posX != 0) {
                    Game.targetCameraX = Game.cursorActor.posX - (this.hitBox[2] - this.posX);
                }
                if (this.hitBox[3] - this.posY != 0) {
                    Game.targetCameraY = Game.cursorActor.posY - (this.hitBox[3] - this.posY);
                }
                Game.removeEntity(this);
                return;
            case 10: {
                if (!Actor.intersects(this.bounds, Game.cameraBounds) || !Actor.intersects(this.hitBox, player.bounds)) break;
                Game.tickCount = this.bounds[0];
                // Pushes the player back to 20 px right of the left limit only when pressed is 1,
                // the player is at or left of that line, and the player faces left outside action
                // 13 or faces right in action 13.
                if (this.pressed != 1 || Game.player.posX > Game.tickCount + 20 || !(Game.player.facingLeft && Game.player.action != 13 || !Game.player.facingLeft && Game.player.action == 13)) break;
                Game.player.speedX = 0;
                Game.player.posX = Game.tickCount + 20;
                return;
            }
            case 11: {
                if (!Actor.intersects(this.bounds, Game.cameraBounds) || !Actor.intersects(this.hitBox, player.bounds)) break;
                Game.maxCameraX = this.bounds[2];
                // Right-limit counterpart of case 10, tested on facing alone.
                if (this.pressed != 1 || Game.player.posX < Game.maxCameraX - 20 || Game.player.facingLeft) break;
                Game.player.speedX = 0;
                Game.player.posX = Game.maxCameraX - 20;
                return;
            }
            case 12: {
                if (!Actor.intersects(this.bounds, Game.cameraBounds) || !Actor.intersects(this.hitBox, player.bounds)) break;
                try {
                    Game.minCameraY = this.bounds[1];
                } catch (Exception exception) {
                    Exception ex = exception;
                    ex.printStackTrace();
                }
                break;
            }
            case 13: {
                if (!Actor.intersects(this.bounds, Game.cameraBounds) || !Actor.intersects(this.hitBox, player.bounds)) break;
                Game.maxCameraY = this.bounds[3];
            }
        }
    }
    /** True when other is null or is in one of the kind/action pairs 6/6 and 9/0. */
    private static boolean isSafeSpot(Actor other) {
        if (other == null) {
            return true;
        }
        if (other.kind == 6 && other.action == 6 || other.kind == 9 && other.action == 0) {
            return true;
        }
        return false;
    }

    /** Checks whether any tile between 1 and 3 rows above, in the column behind the actor, is solid. */
    private boolean hasWallAbove() {
        int col = posX / 20;
        // Looks at the column behind the actor, so facing left checks one column right. posX 45 is
        // column 2, so column 3 is checked.
        int dir = facingLeft ? 1 : -1;
        int px = col + dir;
        int py = posY / 20;
        for (int dy = 1; dy <= 3; dy++) {
            if (Game.getTile(px, py - dy) >= 12) return true;
        }
        return false;
    }

    /**
     * Returns true if the tile at the actor's current position is a ladder tile.
     * Tile type 2 is ladder.
     */
    private boolean isOnLadder() {
        return Game.getTile(posX / 20, posY / 20) == 2;
    }

    /** True when the tile one step in the facing direction is solid. */
    private boolean isWallAhead() {
        int col = posX / 20 + (facingLeft ? -1 : 1);
        int row = posY / 20;
        return Game.getTile(col, row) >= 12;
    }

    /**
     * Per-tick update: dialog zone, tile push, carrying the player and the
     * defeat sequence.
     */
    private void updateState3() {
        if (action != 6 && Actor.intersects(bounds, Game.dialogRect)) {
            Game.setPendingDialog(this, 0, bounds);
        } else if (Game.nextDialog != null && Game.nextDialog.delay2 == delay2) {
            Game.resetPendingDialog();
        }
        // Speed 0 or below sets flag 0x10 every tick.
        if (speed <= 0) {
            flags |= 0x10;
        }
        groundState = threatLevel();
        int tileId = 0;
        tileId = Game.getTile(posX, (bounds[3] + 1) / 20);
        // Slope tiles 14/15 and 16/17 take half of speedX as speedY, sign flipped for 16/17;
        // speedX 1820 gives 910. The clamp below keeps only values of zero or more.
        if (tileId == 14 || tileId == 15) {
            speedY = speedX >> 1;
        } else if (tileId == 17 || tileId == 16) {
            // Unary minus applies before the shift, and >> rounds toward negative infinity: speedX
            // 1821 gives -911.
            speedY = -speedX >> 1;
        }
        if (speedY < 0) {
            speedY = 0;
        }
        if (groundState == 6 && action == 2 && Game.player.action != 118 && Game.player.action != 117) {
            // Moves the player one bounds width away on the side it is already on: width 30 puts
            // it at posX+30 or posX-30.
            Game.player.posX = posX + (Game.player.posX > posX ? bounds[2] - bounds[0] : bounds[0] - bounds[2]);
        }
        switch (action) {
            case 7: {
                Game.player.posX = posX;
                Game.player.posY = posY - 25;
                break;
            }
            case 9: {
                Game.player.posX = posX;
                Game.player.posY = posY - 45;
                break;
            }
            case 2:
            case 0: {
                // Actions 0 and 2 alternate each time the cell ends.
                if (this.isAtCellEnd()) {
                    if (action == 2) {
                        this.setCell(0);
                    } else {
                        this.setCell(2);
                    }
                }
                // dropped is consumed here; it also clears pendingJump and the cursor before game
                // state 12.
                if (dropped) {
                    pendingJump = false;
                    Actor.dropped = false;
                    Game.cursor = 0;
                    Game.setGameState(12);
                }
                break;
            }
            case 10:
            case 5: {
                this.speedX = 0;
                // On level index 6 an actor is spawned 40 px above this one, at rest and facing
                // right, before the switch to action 6.
                if (this.isAtCellEnd()) {
                    if (Game.levelIndex2 == 6) {
                        this.spawnEntity(15, 16, 18, 0xc9);
                        Actor.cachedActor.facingLeft = false;
                        Actor.cachedActor.posX = posX;
                        Actor.cachedActor.posY = posY - 40;
                        Actor.cachedActor.speedX = 0;
                        Actor.cachedActor.speedY = 0;
                        Actor.cachedActor.accelX = 0;
                        Actor.cachedActor.accelY = 0;
                        Actor.cachedActor.getBounds();
                        Game.addEntity(Actor.cachedActor);
                    }
                    this.setCell(6);
                    Game.targetEntity = null;
                    keyTaken = true;
                    Game.alertNearby(this);
                }
                return;
            }
            case 11: {
                if (this.isAtCellEnd()) {
                    this.setCell(12);
                }
                return;
            }
            case 6:
            case 12: {
                keyTaken = true;
                // Assignment, not a mask: every flag bit becomes set except 0x10.
                flags = 0xFFFFFFEF;
                if (Game.player.action == 117) {
                    Game.player.startFall(0);
                }
                return;
            }
        }
        if (action != 5 && action != 9 && groundState == 6) {
            if (Game.player.action == 26 || Game.player.action == 24 || Game.player.action == 47 || Game.player.action == 39) {
                // Shift binds looser than +, so this is the vertical midpoint: top 100 and bottom
                // 140 give 120. The player's bottom must be above it.
                if (Game.player.bounds[3] < bounds[1] + bounds[3] >> 1) {
                    Game.player.setCell(117);
                    Actor.carriedCount = 0;
                    this.speedY = 0;
                    this.speedX = 0;
                    Game.player.posY = bounds[1];
                    Game.player.posX = bounds[0] + bounds[2] >> 1;
                    // Anchors hold position in 1/256 px, so posY 100 becomes 25600. They are set
                    // together with posX and posY so both agree.
                    Game.player.anchorY = Game.player.posY << 8;
                    Game.player.anchorX = Game.player.posX << 8;
                    // Action 8 or above switches to 9, which holds the player 45 px up. Otherwise
                    // key 65568 switches to 7, which holds it 25 px up.
                    if (action >= 8) {
                        this.setCell(9);
                    } else if (Game.isKeyDown(65568)) {
                        this.setCell(7);
                    }
                }
            }
        }
        // tryPeck runs only when tryEat returns false, and the partner check only when both do.
        if (this.tryEat() || this.tryPeck() || Game.player.partner != null && Game.player.partner.kind == 17 && Actor.intersects(Game.player.partner.bounds, bounds)) {
            // Action 8 or above maps to 10; lower actions map to 5 with sound 25.
            if (action >= 8) {
                this.setCell(10);
            } else {
                this.setCell(5);
                Game.playSound(25);
            }
        }
    }
    /** Toggles the player between actions 0 and 240 on key 131072 or the on-screen button. */
    private static boolean toggleDuck() {
        // The touch strip is buttonWidth wide, ends at x 480 and spans y 285 to 320. chasing is
        // static, so all actors share the toggle state.
        if ((Game.isKeyDown(131072) || Game.isTouchIn(480 - Game.buttonWidth, 285, Game.buttonWidth, 35)) && (Actor.attackHeld && Game.player.action == 0 || Game.player.mode2 == 1)) {
            if (Actor.chasing) {
                Game.player.setCell(0);
                Actor.chasing = false;
            } else {
                Game.player.setCell(240);
                Actor.chasing = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Looks up the given type in the triples of sizeTable and unlocks the
     * matching record if it is not unlocked yet.
     */
    private static void triggerTrap(int type) {
        int index = -1;
        // sizeTable is read as triples {type, a, b}, and the first match wins. A match at k 6
        // gives index 2 and arguments from entries 7 and 8.
        for (int k = 0; k < Config.sizeTable.length; k += 3) {
            if (Config.sizeTable[k] == type) {
                index = k / 3;
                break;
            }
        }
        // A non-zero dirtyFlags entry skips the unlock.
        if (index != -1 && Game.dirtyFlags[index] == 0) {
            Game.unlockRecord(index, Config.sizeTable[index * 3 + 1], Config.sizeTable[index * 3 + 2]);
            return;
        }
        if (index == -1) {
            return;
        }
    }
    /** Returns true when this actor is facing towards the given actor. */
    private boolean isFacingTarget(Actor other) {
        // True when both sides are true or both false; equal x counts as the target on the right.
        if (other.posX < posX == facingLeft) {
            return true;
        }
        return false;
    }
    /** Turns toward the player and picks the next action from the ground state and distance. */
    private void chaseTarget() {
        flags |= 0x10;
        Game.sceneCounter = 60;
        facingLeft = Game.player.posX < posX;
        int dx = Math.abs(Game.player.posX - posX);
        int dy = Math.abs(Game.player.posY - posY);
        if (groundState == 0 && (dx > 354 || dy > 45 || Math.abs(Game.player.posY - posY) >= 20)) {
            // A vertical gap of 20 px or more ends the chase: flag 0x10 and sceneCounter are
            // cleared, and action 3 or 2 is picked from attacking.
            if (Math.abs(Game.player.posY - posY) >= 20) {
                flags &= 0xFFFFFFEF;
                Game.sceneCounter = 0;
                mode2 = 0;
                if (attacking) {
                    this.setCell(3);
                } else {
                    this.setCell(2);
                }
                attacking = false;
                return;
            }
            // In this branch action 26 is started once per 60 decrements of cooldown2.
            if (cooldown2 == 0) {
                cooldown2 = 60;
                this.setCell(26);
                return;
            }
            --cooldown2;
            if (!this.isActive()) {
                flags &= 0xFFFFFFEF;
                Game.sceneCounter = 0;
                mode2 = 0;
                if (attacking) {
                    this.setCell(3);
                } else {
                    this.setCell(2);
                }
                attacking = false;
                return;
            }
        } else if (groundState == 6) {
            if (distToPlayer >= 60 && Actor.attackHeld) {
                this.playEvent(14, 11, extra);
                return;
            }
            // Holds in action 26 when both sides pass. The left side passes when the tile at
            // bounds[0] on this row is below 12 and it or the tile under it is non-zero, or when
            // posX >= the player's posX. The right side mirrors this with bounds[2] and <=.
            // Because || stops early, cooldown2 is decremented only when a side fails, and any
            // positive value still holds. Otherwise it dashes.
            if ((Game.getTile(bounds[0] / 20, posY / 20) < 12 && (Game.getTile(bounds[0] / 20, posY / 20) != 0 || Game.getTile(bounds[0] / 20, posY / 20 + 1) != 0) || posX >= Game.player.posX) && (Game.getTile(bounds[2] / 20, posY / 20) < 12 && (Game.getTile(bounds[2] / 20, posY / 20) != 0 || Game.getTile(bounds[2] / 20, posY / 20 + 1) != 0) || posX <= Game.player.posX) || cooldown2-- > 0) {
                this.setCell(26);
                return;
            }
            this.playEvent(14, 11, extra);
            return;
        }
        if (groundState == 5) {
            // Keeps stuckTimer at 1 or more once this branch runs.
            if (stuckTimer++ <= 0) {
                stuckTimer = 1;
            }
            // cooldown2 is decremented every tick here; the dash needs it already below zero and
            // attackHeld set.
            if (cooldown2-- < 0 && Actor.attackHeld) {
                this.playEvent(14, 11, 1);
                return;
            }
            this.setCell(26);
            return;
        }
        if (groundState == 2) {
            if (cooldown2-- <= 0) {
                this.setCell(25);
            }
        } else if (groundState == 1) {
            this.setCell(4);
        }
    }
    /** Sets the horizontal speed toward the facing side and switches to the chosen action. */
    private void playEvent(int first, int second, int mode) {
        // Dash speed is 1820 either way. With facingLeft2 false, mode 1 picks action 15 and any
        // other mode 12.
        speedX = facingLeft ? -1820 : 1820;
        if (facingLeft2) {
            this.setCell(mode == 1 ? first : second);
        } else {
            this.setCell(mode == 1 ? 15 : 12);
        }
    }
    private void spawnChild(int spawnX, int offsetY) {
        // target is read right after spawnEvent and must be non-null here. It is placed 240 px
        // right of cameraX and offsetY above cameraY+160.
        this.spawnEvent(12, 13, spawnX, 302);
        target.facingLeft = false;
        target.posX = Game.cameraX + 240;
        target.posY = Game.cameraY + 160 - offsetY;
    }

    /** True when this actor overlaps the hit box of a drawn kind-4 actor in action 47; the arguments are not used. */
    private boolean isOnEnemyPath(int x, int y) {
        for (int idx = 0; idx < Game.drawCount; ++idx) {
            if (Game.drawOrder[idx] == null || Game.drawOrder[idx].kind != 4 || Game.drawOrder[idx].action != 47 || Game.drawOrder[idx].hitBox == null || this.bounds == null || !Actor.intersects(this.bounds, Game.drawOrder[idx].hitBox)) continue;
            return true;
        }
        return false;
    }

    private void snapToGround() {
        // Riding a kind-17 partner copies its position instead.
        if (partner != null && partner.kind == 17) {
            posX = partner.posX;
            posY = partner.posY;
            return;
        }
        // Snaps posY to the middle of the tile row holding the top of bounds: top 47 gives 50.
        posY = bounds[1] / 20 * 20 + 10;
    }
    /** When the player's hit box touches this actor: lands the player, takes 250 charge and switches to action 40. */
    private boolean tryStomp() {
        if (Actor.intersects(Game.player.hitBox, bounds)) {
            Game.player.setLanding(2);
            charge -= 250;
            Game.playSound(15);
            setCell(40);
            return true;
        }
        return false;
    }
    /** Bounces the player's partner back off this actor, or stops it when its hit box touches this actor. */
    private boolean checkObstacle() {
        // The partner interacts only in actions 20 to 25.
        if (Game.player.partner != null && (Game.player.partner.action >= 26 || Game.player.partner.action < 20)) {
            return false;
        }

        // Only a partner moving toward this actor, or standing still, bounces: speedX times its
        // offset is then zero or negative.
        if (Game.player.partner != null && Game.player.partner.action != 25 && Actor.intersects(Game.player.partner.bounds, bounds) && Game.player.partner.speedX * (Game.player.partner.posX - posX) <= 0 && this.canReach()) {
            int n = Game.player.partner.speedX;
            // Speed grows by a quarter, then flips: 1820 becomes 2275, then -2275.
            Game.player.partner.speedX = n + (n >> 2);
            Game.player.partner.speedX = -Game.player.partner.speedX;
            this.setCell(39);
            Game.player.partner.setCell(Game.player.partner.action + 1);
        }
        if (Game.player.partner != null && Actor.intersects(Game.player.partner.hitBox, bounds)) {
            Game.player.partner.setCell(26);
            this.setCell(29);
            return true;
        }
        return false;
    }
    private void spawnIfAbsent(int kind, int px, int py) {
        if (target == null) {
            this.spawnEvent(12, 13, kind, 302);
            target.posX = px;
            target.posY = py;
            target.facingLeft = false;
        }
    }

    /** True when a non-solid tile other than type 7 lies on the floor row between the other actor and this one. */
    private boolean isBlockedBetween(Actor other) {
        // Distance is in whole tiles, truncated toward zero; actors within one tile are never
        // blocked.
        int dist = (posX - other.posX) / 20;
        if (!this.isActive()) {
            return false;
        }
        if (Math.abs(dist) <= 1) {
            return false;
        }
        if (dist > 0) {
            for (int k = 1; k < dist; ++k) {
                // Scans only the tiles between the two, starting next to other, on the row under
                // other's feet. Each must be solid (12 or more) or type 7.
                if (Game.getTile(other.posX / 20 + k, (other.bounds[3] + 1) / 20) >= 12 || Game.getTile(other.posX / 20 + k, (other.bounds[3] + 1) / 20) == 7) continue;
                return true;
            }
        } else {
            for (int k = 1; k < Math.abs(dist); ++k) {
                if (Game.getTile(other.posX / 20 - k, (other.bounds[3] + 1) / 20) >= 12 || Game.getTile(other.posX / 20 - k, (other.bounds[3] + 1) / 20) == 7) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * True when a solid tile lies under either bottom corner of the actor's
     * bounds.
     */
    private boolean isOnEdge() {
        // Bounds are refreshed first so the corners match the current position.
        getBounds();
        int leftTile = Game.getTile(bounds[0] / 20, (bounds[3] + 1) / 20);
        int rightTile = Game.getTile(bounds[2] / 20, (bounds[3] + 1) / 20);
        if (leftTile < 12 && rightTile < 12) {
            return false;
        }
        return true;
    }

    /** Cycles actions 233 to 235 and launches the player when it touches the hit box. */
    private void updateAnimation() {
        if (this.animation != null) {
            this.animation.setX(this.tmpBounds[0]);
        }
        // The cycle runs from 234 (waiting for the player) to 233 (launch at cell end), then to
        // 235 and back to 234.
        switch (this.action) {
            case 233: {
                if (Actor.intersects(Game.player.bounds, this.hitBox)) {
                    Game.player.setLinkedCell(24, 236, 0, this);
                }
                if (!this.isAtCellEnd()) break;
                this.setCell(235);
                this.flags &= 0xFFFFFFBF;
                Game.player.setCell(24);
                if (this.facingLeft) {
                    Game.player.facingLeft = true;
                } else {
                    Game.player.facingLeft = false;
                }
                // The launch sends the player 2275 horizontally toward this actor's facing and
                // 4778 upward.
                Game.player.speedX = Game.player.facingLeft ? -2275 : 2275;
                Game.player.speedY = -4778;
                return;
            }
            case 234: {
                if (!Actor.intersects(Game.player.bounds, this.hitBox)) break;
                if (this.facingLeft) {
                    Game.player.facingLeft = true;
                } else {
                    Game.player.facingLeft = false;
                }
                Game.player.setLinkedCell(24, 236, 0, this);
                this.setCell(233);
                return;
            }
            case 235: {
                if (!this.isAtCellEnd()) break;
                this.setCell(234);
            }
        }
    }

    private void collectCoin() {
        this.spawnEffect(3, 3, 44, 0xc8);
        cachedActor.posX = Game.player.posX;
        cachedActor.posY = Game.player.posY;
        Game.onTick();
        // Each value of counters[5] that is a multiple of ten raises enemyCounts[1], capped at 12;
        // the check runs after onTick.
        if (enemyCounts[1] < 12 && Game.counters[5] % 10 == 0) {
            enemyCounts[1]++;
        }
    }

    /**
     * Draws a sloped rope between the corners of the box, bent at the player
     * while the player rides it, and handles getting on and off it.
     */
    private static void drawPlatformRope(int[] box, boolean forward, Actor rider) {
        boolean hit = Actor.intersects(Game.player.bounds, box);
        // Action 54 never counts as touching the rope.
        if (Game.player.action == 54) {
            hit = false;
        }
        int baseY = box[1];
        int endY = box[3] - Game.cameraY;
        int startX;
        int endX;
        if (forward) {
            startX = box[0] - Game.cameraX;
            endX = box[2] - Game.cameraX;
        } else {
            startX = box[2] - Game.cameraX;
            endX = box[0] - Game.cameraX;
        }
        int midX = -1;
        int midY = 0;
        int drawY;
        if (hit && Actor.climbingTarget != rider) {
            if (Game.player.posX >= box[0] && Game.player.posX <= box[2]) {
                midX = Game.player.posX - Game.cameraX;
            }
            // Slope is 8.8 fixed point, and box[2] must differ from box[0]. A box 100 px wide that
            // drops 50 gives 128, so 40 px along the rope n is 20.
            int slope = (box[3] - box[1] << 8) / (box[2] - box[0]);
            int n = forward ? slope * (Game.player.posX - box[0]) >> 8 : slope * (box[2] - Game.player.posX) >> 8;
            int pivotY = n;
            pivotY += baseY;
            // Pins the player 35 px above the rope only when its top is between 20 px above and 30
            // px below the rope point.
            if (midX != -1 && Game.player.bounds[1] >= pivotY - 20 && Game.player.bounds[1] <= pivotY + 30) {
                Game.player.posY = pivotY - 35;
                // speedY follows the slope: slope 128 gives 455.
                Game.player.speedY = slope * 910 >> 8;
                if (forward) {
                    Game.player.facingLeft = false;
                    Game.player.speedX = 2275;
                } else {
                    Game.player.facingLeft = true;
                    Game.player.speedX = -2275;
                }
                if (Game.player.action == 54) {
                    Game.player.posY += 40;
                } else if (Game.player.action != 42) {
                    Game.player.setCell(174);
                }
                if (Game.isKeyDown(33024)) {
                    // Storing the rider stops this rope from catching the player again until the
                    // player leaves the box, where it is cleared.
                    Actor.climbingTarget = rider;
                    // The 40 px move is tentative: if score is above 20 after
                    // computeCollisionFlags, it is undone and the action ends.
                    Game.player.posY += 40;
                    Game.player.computeCollisionFlags();
                    if (Actor.score <= 20) {
                        Game.player.setCell(47);
                    } else {
                        Game.player.posY -= 40;
                        Game.player.finishAction();
                    }
                } else if (Game.isKeyDown(16388) || forward && Game.isKeyDown(8) || !forward && Game.isKeyDown(2)) {
                    // The same tentative pattern applies to jumping off; score above 20 zeroes
                    // speed and ends the action.
                    Game.player.posY -= 40;
                    Game.player.setCell(173);
                    if (forward) {
                        Game.player.speedX = 2275;
                    } else {
                        Game.player.speedX = -2275;
                    }
                    Game.player.speedY = -2275;
                    Game.player.computeCollisionFlags();
                    if (Actor.score <= 20) {
                        Game.player.setCell(173);
                    } else {
                        Game.player.speedY = Game.player.speedX = 0;
                        Game.player.finishAction();
                    }
                }
            }
            drawY = baseY - Game.cameraY;
            midY = pivotY - Game.cameraY;
        } else {
            if (!hit && Actor.climbingTarget == rider) {
                Actor.climbingTarget = null;
            }
            drawY = baseY - Game.cameraY;
        }
        // midX -1 means the player is not on the rope, so one straight line is drawn; otherwise
        // two segments bend at the player. Each line is drawn twice, 1 px apart, 39 px above the
        // box.
        if (midX == -1) {
            Actor.graphics.setColor(-3584205);
            Game.drawMirroredLine(Actor.graphics, startX, drawY - 39, endX, endY - 39);
            Actor.graphics.setColor(-3584205);
            Game.drawMirroredLine(Actor.graphics, startX + 1, drawY + 1 - 39, endX + 1, endY + 1 - 39);
        } else {
            Actor.graphics.setColor(-3584205);
            Game.drawMirroredLine(Actor.graphics, startX, drawY - 39, midX, midY - 39);
            Game.drawMirroredLine(Actor.graphics, midX, midY - 39, endX, endY - 39);
            Actor.graphics.setColor(-3584205);
            Game.drawMirroredLine(Actor.graphics, startX + 1, drawY + 1 - 39, midX + 1, midY + 1 - 39);
            Game.drawMirroredLine(Actor.graphics, midX + 1, midY + 1 - 39, endX + 1, endY + 1 - 39);
        }
    }

}
