import javax.microedition.lcdui.Graphics;

public final class Actor implements Drawable {
    public int flags;
    public int frame;
    public int action = -1;
    public int delay;
    public int[] bounds;
    public int[] hitBox;
    public int[] hitBounds;
    private int[] tmpBounds;
    public Actor target;
    public Actor partner;
    public int speedX;
    public int posX;
    public int posY;
    private boolean hurt = false;
    public int speed = 10;
    public boolean facingLeft;
    public int kind;
    public int timer;
    public int mode2;
    private int groundState;
    public int charge;
    private int level;
    private static boolean staticsSet = false;
    private static int[] scratchInts = new int[4];
    public static int[] sharedInts;
    public static Actor player;
    public static Actor cachedActor;
    public static Actor carried;
    private static int centerX;
    private static int centerY;
    private static int groundTile;
    public static int score;
    public static int leftTile;
    public static int rightTile;
    private static int leftWallHeight;
    private static int rightWallHeight;
    public static boolean airborne;
    private static boolean playerWantsToJump;
    private static boolean leftBlocked;
    private static boolean rightBlocked;
    private static boolean wallSnapEnabled;
    private static boolean jumping;
    private static long lastTime = 0L;
    public static Graphics graphics;
    private int hitTimer = 0;
    private static int cooldown;
    private static boolean pendingRespawn = false;
    public static int lives;
    public static int bonus;
    public static Actor activeTarget = null;
    private static Actor[] actorPool = new Actor[32];
    public static int climbCount;
    private static boolean frozen = false;
    private static boolean blocked = false;
    public static boolean canFly = false;
    public static boolean musicOn = true;
    public static final int[] maxHealth = {300, 400, 500};
    private static int[] damageTable;
    private static int[] strongDamageTable;
    private static int[] lowHealthDodgeChance;
    private static int[] dodgeChance;
    public static int boardWidth;
    private int[] grabBoxes;

    private void advance(boolean withMove) {
        wallSnapEnabled = true;
        int snapOffset = computeCollisionFlags();
        int left = bounds[0] - 1;
        int right = bounds[2] + 1;
        int top = bounds[1];
        // The scan stops 10 pixels above the bottom, and 20 for actions 15, 34 and 36, so the
        // floor under the feet does not count as a wall.
        int bottom = bounds[3] - 10;
        if (action == 15 || action == 34 || action == 36) {
            bottom -= 10;
        }
        leftBlocked = false;
        rightBlocked = false;
        playerWantsToJump = false;
        leftTile = 0;
        rightTile = 0;
        if (withMove) {
            if (jumping) {
                if (score >= 10) {
                    posY -= snapOffset;
                } else if (groundTile >= 12 && groundTile != 23) {
                    playerWantsToJump = true;
                    // Pushes the top down to one pixel past the next row boundary. Example: top 45
                    // gives 20 - 5 + 1 = 16, so top becomes 61.
                    posY += 20 - top % 20 + 1;
                }
            }
            // The position may have changed above, so bounds and the probe edges must be rebuilt
            // before the tile scan.
            getBounds();
            left = bounds[0] - 1;
            right = bounds[2] + 1;
            top = bounds[1];
            bottom = bounds[3] - 10;
        }
        int leftAbove = Game.getTile(left / 20, top / 20 - 1);
        int rightAbove = Game.getTile(right / 20, top / 20 - 1);
        // scan the columns beside the actor for the highest tile and the height of any wall
        for (int row = top / 20; row <= bottom / 20; row++) {
            int leftCell;
            if ((leftCell = Game.getTile(left / 20, row)) > leftTile) {
                leftTile = leftCell;
                if (leftCell >= 18) {
                    if (leftAbove >= 18) {
                        // If the tile above the top row is also a wall, the height is counted from
                        // that row rather than from the row where the wall was found.
                        leftWallHeight = bottom / 20 - (top / 20 - 1) + 1;
                    } else {
                        leftWallHeight = bottom / 20 - row + 1;
                    }
                    leftBlocked = true;
                }
            }
            int rightCell;
            if ((rightCell = Game.getTile(right / 20, row)) > rightTile) {
                rightTile = rightCell;
                if (rightCell >= 18) {
                    if (rightAbove >= 18) {
                        rightWallHeight = bottom / 20 - (top / 20 - 1) + 1;
                    } else {
                        rightWallHeight = bottom / 20 - row + 1;
                    }
                    rightBlocked = true;
                }
            }
            // The scan stops at the first wall, so leftTile and rightTile only hold the highest
            // value seen up to that row.
            if (leftBlocked || rightBlocked) {
                break;
            }
        }
        if (withMove && wallSnapEnabled) {
            // A wall on both sides, or on neither, cancels both flags, so the actor is never
            // pushed sideways between two walls.
            if (leftBlocked == rightBlocked) {
                rightBlocked = false;
                leftBlocked = false;
            } else if (speedX <= 0) {
                if (leftBlocked) {
                    // Adding 20 keeps the modulo positive when left is -1. Example: left 45 gives
                    // 20 - 5 - 1 = 14, so the box edge moves to 60, the first pixel of the next
                    // column, and the probe at 59 still touches the wall.
                    posX += 20 - (left + 20) % 20 - 1;
                    computeCollisionFlags();
                } else {
                    // Example: right 85 moves back by 5, so the probe lands on 80, the wall
                    // column's first pixel, and the box ends at 79.
                    posX -= right % 20;
                    computeCollisionFlags();
                }
            } else if (rightBlocked) {
                posX -= right % 20;
                computeCollisionFlags();
            } else {
                posX += 20 - (left + 20) % 20 - 1;
                computeCollisionFlags();
            }
        }
        getBounds();
        // + binds tighter than >>, so this is the midpoint of both edges.
        centerX = bounds[0] + bounds[2] >> 1;
        centerY = bounds[1] + bounds[3] >> 1;
    }

    private boolean canTurn() {
        // The first two columns, posX below 40, never allow a turn.
        if (posX < 40) {
            return false;
        }
        if (speedX < 0) {
            return leftBlocked;
        }
        if (speedX > 0) {
            return rightBlocked;
        }
        // With no horizontal speed, the facing direction decides which side counts.
        if (facingLeft) {
            return leftBlocked;
        }
        return rightBlocked;
    }

    private boolean hasClearPathAhead() {
        // The column just past the leading edge. Columns off the map count as not clear.
        int col = speedX < 0 ? bounds[0] / 20 - 1 : bounds[2] / 20 + 1;
        int topRow = bounds[1] / 20;
        int bottomRow = bounds[3] / 20;
        for (int row = topRow; row <= bottomRow; row++) {
            // Every row the box covers must hold a tile of 19 or more.
            if (col < 0 || col >= Game.startTileIndex || Game.getTile(col, row) < 19) {
                return false;
            }
        }
        return true;
    }

    private boolean isOnSafeRow() {
        if (airborne) {
            return false;
        }
        int col = bounds[0] / 20;
        int rCol = bounds[2] / 20;
        int topRow = bounds[1] / 20;
        int bottomRow = bounds[3] / 20;
        for (int row = topRow; row <= bottomRow; row++) {
            // Both neighbouring columns must hold tile 20 on every row the box covers.
            if (Game.getTile(col - 1, row) != 20 || Game.getTile(rCol + 1, row) != 20) {
                return false;
            }
        }
        return true;
    }

    private int threatLevel() {
        int dx = Game.player.posX - posX;
        int dy = Game.player.posY - posY;
        int height = bounds[3] - bounds[1];
        // The player is only noticed from at most one body height above to less than 20 pixels
        // below. Otherwise the result is 0.
        if (posY - Game.player.posY <= height && Game.player.posY - posY < 20) {
            if (intersects(Game.player.hitBox, bounds)) {
                return 6;
            }
            if (dy <= -26 && dy >= -53) {
                int minDx = facingLeft ? -17 : 0;
                int maxDx = facingLeft ? 0 : 17;
                if (dx >= minDx && dx <= maxDx) {
                    return 7;
                }
            }
            // Actions 149 and 6 make the player invisible to this check.
            if (Game.player.action != 149 && Game.player.action != 6) {
                if (groundState != 0 && isPathBlocked(Game.player)) {
                    return 0;
                }
                // With <= binding tighter than ==, this means the player is on the side the actor
                // faces. dx of 0 only counts when facing left.
                if (dy >= -45 && dy <= 128 && facingLeft == dx <= 0) {
                    if (dx < 0) {
                        dx = -dx;
                    }
                    if (dy < 0) {
                        dy = -dy;
                    }
                    // Results run from 0, no threat, to 7. Closer, same-level positions return
                    // higher values, and kind 21 sees as far as 708 pixels.
                    if (dy <= 13) {
                        if (dx <= 70) {
                            return 5;
                        }
                        if (mode2 == 3) {
                            return 4;
                        }
                    }
                    if (dx <= 106) {
                        return 2;
                    }
                    if (dx <= 177) {
                        return 1;
                    }
                    if (kind == 21 && dx <= 708) {
                        return 1;
                    }
                }
                return 0;
            }
            return 0;
        }
        return 0;
    }

    private boolean tryChase(Actor other) {
        if (!isPathBlocked(other) && Game.player.action != 149 && Game.player.action != 6 && isActive()) {
            if (isBlockedBetween(other)) {
                return false;
            }
            int distX = Math.abs(posX - other.posX);
            int distY = Math.abs(posY - other.posY);
            int height = bounds[3] - bounds[1];
            if (distX < 133 && distY < height) {
                // attack once the target has stayed close for more than three seconds
                if (System.currentTimeMillis() - lastTime > 3000L && lastTime != 0L) {
                    lastTime = 0L;
                    if (kind == 9) {
                        // Kind 9 standing in a solid column while the player is more than half its
                        // width lower gives up and falls back to cell 2 with mode2 0.
                        if ((Game.getTile(bounds[0] / 20, posY / 20) >= 12 || Game.getTile(bounds[2] / 20, posY / 20) >= 12)
                                && Game.player.posY - posY > bounds[2] - bounds[0] >> 1) {
                            mode2 = 0;
                            setCell(2);
                            return false;
                        }
                        setCell(6);
                    }
                    return true;
                }
                // lastTime is static and shared by all actors. The first close actor starts the
                // timer, and moving out of range clears it for everyone.
                if (lastTime == 0L) {
                    lastTime = System.currentTimeMillis();
                }
            } else {
                lastTime = 0L;
            }
            if ((isInRange(other) && distX < 177 || intersects(other.bounds, bounds)) && mode2 == 0) {
                if (!isFacingTarget(Game.player)) {
                    facingLeft = !facingLeft;
                }
                // mode2 goes from 0 to 1 here, so this only fires once until something sets mode2
                // back to 0.
                mode2 = 1;
                if (kind == 9) {
                    if ((Game.getTile(bounds[0] / 20, posY / 20) >= 12 || Game.getTile(bounds[2] / 20, posY / 20) >= 12)
                            && Game.player.posY - posY > bounds[2] - bounds[0] >> 1) {
                        mode2 = 0;
                        setCell(2);
                        return false;
                    }
                    setCell(6);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean tryEat() {
        if (!isCombatantType()) {
            return false;
        }
        // A hit box with equal left and right edges has no width and means the player is not
        // attacking.
        if (Game.player.hitBox[0] != Game.player.hitBox[2] && intersects(bounds, Game.player.hitBox)) {
            if (Game.player.action == 76) {
                // All four tables are indexed by Game.difficulty and need an entry for every
                // difficulty level.
                charge -= strongDamageTable[Game.difficulty];
            } else {
                charge -= damageTable[Game.difficulty];
            }
            if (charge > 0) {
                target = null;
                if (kind == 9) {
                    // Half of the difficulty's maximum, e.g. 150 of 300 on difficulty 0. Below it
                    // the actor uses the low-health dodge chance.
                    if (charge <= maxHealth[Game.difficulty] >> 1) {
                        hurt = true;
                        if (Game.randomInt(0, 100) < lowHealthDodgeChance[Game.difficulty]) {
                            // A dodge restores only the normal damage, so after a strong hit
                            // (action 76) the difference is still lost.
                            charge += damageTable[Game.difficulty];
                            setCell(19);
                        } else {
                            setCell(8);
                            Game.playSound(15);
                        }
                    } else if (Game.randomInt(0, 100) < dodgeChance[Game.difficulty]) {
                        charge += damageTable[Game.difficulty];
                        setCell(19);
                    } else {
                        setCell(8);
                        Game.playSound(15);
                    }
                } else if (kind == 18) {
                    if (Game.player.action == 76) {
                        Game.player.posX = posX + (facingLeft ? -40 : 40);
                        Game.player.posY = posY;
                    }
                    Game.playSound(15);
                    setCell(3);
                }
            } else if (kind == 9) {
                target = null;
                setCell(24);
                collectCoin();
                Game.player.spawnEffect(6, 74, Game.player.facingLeft ? posX + 17 : posX - 17, this);
                Game.playSound(16);
            }
            Game.player.hitTimer = 0;
            // Actions 76 and 75 cause stronger recoil (3) than other attacks (2).
            if (Game.player.action == 76) {
                Game.player.setRecoil(3);
            } else if (Game.player.action == 75) {
                Game.player.setRecoil(3);
            } else {
                Game.player.setRecoil(2);
            }
            return true;
        }
        return false;
    }

    private boolean tryPeck() {
        int dx = Game.player.posX - posX;
        int dy = Game.player.posY - posY;
        int absDx = dx < 0 ? -dx : dx;
        int absDy = dy < 0 ? -dy : dy;
        int hitState = -1;
        if (Game.player.action != 149 && Game.player.action != 6) {
            // The player must be within 43 pixels horizontally and 16 vertically.
            if (Game.isKeyDown(65568) && absDx < 44 && absDy < 17) {
                Actor attacker = Game.player;
                // the player faces this actor head-on
                if (attacker.facingLeft != facingLeft && attacker.posX > posX == attacker.facingLeft) {
                    target = null;
                    hitState = 24;
                    Game.player.spawnEffect(6, 53, dx < 0 ? posX - 17 : posX + 17, this);
                } else if (Game.player.isFacingTarget(this)) {
                    target = null;
                    hitState = 24;
                    Game.player.spawnEffect(6, 53, dx < 0 ? posX - 17 : posX + 17, this);
                }
                Game.player.facingLeft = posX < Game.player.posX;
            } else if (groundState == 6 && Game.player.action == 117 && Game.isKeyDown(65568)) {
                mode2 = 2;
                charge = 0;
                Game.player.resetAttack();
                hitState = 22;
                Game.player.spawnEffect(6, 118, posX, this);
                // Only actors on level 3 flag a respawn when finished this way.
                if (level == 3) {
                    pendingRespawn = true;
                }
            }
            // hitState stays -1 when neither branch applied, and then nothing about this actor
            // changes.
            if (hitState == -1) {
                return false;
            }
            speedX = 0;
            if (kind == 6) {
                if (action >= 8) {
                    setCell(10);
                    Game.playSound(15);
                } else {
                    setCell(5);
                    Game.playSound(8);
                }
            } else if (kind == 9) {
                setCell(hitState);
                collectCoin();
                if (hitState != 22 && hitState != 24) {
                    Game.playSound(16);
                } else {
                    Game.playSound(19);
                }
            }
            return true;
        }
        return false;
    }

    private boolean canReach() {
        if (isInRange(Game.player) && !isPathBlocked(Game.player)) {
            return true;
        }
        return false;
    }

    private boolean isInRange(Actor other) {
        int topDist = 0;
        int horizontalDist = 0;
        int bottomDist = 0;
        // Only kind 9 sets a range. Other kinds get a zero-size rectangle at their own centre.
        switch (kind) {
            case 9:
                // Kind 9 ignores anything 40 or more pixels higher or lower.
                if (Math.abs(posY - other.posY) / 20 > 1) {
                    return false;
                }
                horizontalDist = 177;
                topDist = -45;
                bottomDist = 128;
                break;
            default:
                break;
        }
        int otherX = other.bounds[0] + other.bounds[2] >> 1;
        int otherY = other.bounds[1] + other.bounds[3] >> 1;
        int selfX = bounds[0] + bounds[2] >> 1;
        int selfY = bounds[1] + bounds[3] >> 1;
        int frontDist;
        int backDist;
        // The rectangle reaches horizontalDist pixels in the facing direction only, from topDist
        // above to bottomDist below the centre.
        if (!facingLeft) {
            frontDist = 0;
            backDist = horizontalDist;
        } else {
            frontDist = -horizontalDist;
            backDist = 0;
        }
        // scratchInts is a shared static buffer and only holds this rectangle until the next call.
        scratchInts[0] = selfX + frontDist;
        scratchInts[1] = selfY + topDist;
        scratchInts[2] = selfX + backDist;
        scratchInts[3] = selfY + bottomDist;
        return containsPoint(otherX, otherY, scratchInts);
    }

    // walks the tile line between both centres and reports any solid tile on the way
    private boolean isPathBlocked(Actor other) {
        int selfX = bounds[0] + bounds[2] >> 1;
        int selfY = bounds[1] + bounds[3] >> 1;
        int otherX = other.bounds[0] + other.bounds[2] >> 1;
        int otherY = other.bounds[1] + other.bounds[3] >> 1;
        int col = selfX / 20;
        int endCol = otherX / 20;
        int row = selfY / 20;
        int endRow = otherY / 20;
        int deltaCol = endCol - col;
        int deltaRow = endRow - row;
        int stepCol;
        if (deltaCol < 0) {
            deltaCol = -deltaCol;
            stepCol = -1;
        } else {
            stepCol = 1;
        }
        int stepRow;
        if (deltaRow < 0) {
            deltaRow = -deltaRow;
            stepRow = -1;
        } else {
            stepRow = 1;
        }
        // The longer axis drives the walk, and error starting at half the step count centres the
        // line. The start tile is checked, the target's tile never is.
        if (deltaCol > deltaRow) {
            int error = deltaCol >> 1;
            while (col != endCol) {
                // Tiles of 12 or more block the line.
                if (Game.getTile(col, row) >= 12) {
                    return true;
                }
                col += stepCol;
                if ((error += deltaRow) > deltaCol) {
                    row += stepRow;
                    error -= deltaCol;
                }
            }
        } else {
            int error = deltaRow >> 1;
            while (row != endRow) {
                if (Game.getTile(col, row) >= 12) {
                    return true;
                }
                row += stepRow;
                if ((error += deltaCol) > deltaRow) {
                    col += stepCol;
                    error -= deltaRow;
                }
            }
        }
        return false;
    }

    public static void resetStatics() {
        player = null;
        cachedActor = null;
        sharedInts = null;
        carried = null;
        activeTarget = null;
        lives = 0;
        bonus = 0;
        cooldown = 0;
        frozen = false;
        blocked = false;
        Game.player = null;
        Game.targetEntity2 = null;
        Game.targetEntity = null;
        Game.extraEntity = null;
        staticsSet = false;
        // Clears all 32 pool slots along with the Game references, so none of these static links
        // point to an earlier actor.
        for (int i = 0; i < 32; i++) {
            actorPool[i] = null;
        }
        climbCount = 0;
    }
}
