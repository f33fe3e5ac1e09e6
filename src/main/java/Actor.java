import javax.microedition.lcdui.Graphics;

public final class Actor implements GameTables {

    public int anchorX;
    private int anchorY;
    public int flags;
    private int lastAction = -1;
    private int pendingAction = -1;
    public int action = -1;
    public int frameIndex;
    private int frameTick;
    private int subFrame;
    public int[] bounds;
    public int[] hitBox;
    public int[] hitBounds;
    private int[] spawnArgs;
    private boolean boundsStale;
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
    private int zeroCounter = 0;
    private int prevFlag = 0;
    private boolean weakened = false;
    public int health;
    public int screenDistance = 10;
    private int maxDistance = 1;
    public boolean facingLeft;
    public int id;
    public int kind;
    private int chaseState;
    public int timer;
    public int state;
    private int groundState;
    public int charge;
    private boolean attacking = false;
    public int waitTicks;
    private int stuckTimer;
    private int attributes;
    public int form;
    private int hitOffsetY;
    public int hitTimer;
    private int mode;
    private int goodsId;
    private int level;
    private int linkedIndex;
    private int extra;
    public static boolean paused;
    private static boolean stateFlag = false;
    private static int[] scratchInts = new int[4];
    public static int[] playerStats;
    public static Actor playerHolder;
    public static Actor cachedActor;
    public static Actor carried;
    public int moveSpeed;
    private static int[] hitDamage = {3, 4, 5};
    private static int actionKeys[] = {0x4a, 0x4b, 0x4c, 0x10020, 0x10020};
    private static int midX;
    private static int midY;
    private static int headTile;
    private static int belowHeadTile;
    private static int aboveFootTile;
    public static int footTile;
    private static int underFootTile;
    public static int maxLeftTile;
    public static int maxRightTile;
    private static int footLeftTile;
    private static int footRightTile;
    private static int leftWallHeight;
    private static int rightWallHeight;
    public static boolean onGround;
    private static boolean hitCeiling;
    private static boolean wallLeft;
    private static boolean wallRight;
    private static boolean flatGround;
    private static boolean collideFlag;
    private static long closeSince = 0L;
    public static final int kindTable[] = {
        0, 1, 2, 3, 4, 2, 5, 6, 
        7, 8, 9, 12, 13, 14, -1, 16, 
        18, 19, 20, 21, 22, 23, -1, -1, 
        -1, 27, 0, 9, 4, 10, 11, 31, 
        32, -1, -1, -1
    };
    public static Graphics graphics;
    private int logicDelay = 0;
    private static int cooldown;
    private static int baseY;
    private static int fallCapFrames;
    private static int runFrames;
    private static boolean airMove;
    private static boolean interruptible;
    private static boolean stepLeft;
    private static boolean stepRight;
    private static boolean attackPending;
    private static boolean hasGravity;
    private static boolean pushFlag;
    public static boolean canJump;
    private static boolean slideFlag;
    public static boolean playerActive = false;
    private static boolean pendingRespawn = false;
    private static int carriedCount = 0;
    private static boolean dropped = false;
    private static boolean pendingJump = false;
    public static boolean inWater = false;
    private static boolean hasKey = false;
    private static int direction;
    public static int hookX;
    public static int hookY;
    private static int targetPoint[] = new int[2];
    private static int rayStartX;
    private static int rayStartY;
    private static int rayX;
    private static int rayY;
    public static Actor activeTarget = null;
    private static Actor actorPool[] = new Actor[32];
    private static int aimAngle = 90;
    public static int attackTimer;
    public static boolean resetFlag;
    public static int pressCount;
    private static boolean pendingFlag = false;
    private static boolean waitFlag = false;
    private static boolean stopFlag = false;
    public static boolean attackArmed = false;
    public static boolean isDone = false;
    public static boolean engaged = false;
    public static boolean grabbed = false;
    private static boolean strikeReady = false;
    public static boolean charging = false;
    public static boolean alertMode = false;
    public static boolean ambushing = false;
    public static boolean talkHintShown = false;
    static long talkWaitStart = 0L;
    private static boolean holdFlag = false;
    private static boolean releaseFlag = false;
    public static boolean enabled = true;
    public static int promptX = 0;
    public static int promptY = 0;
    public static boolean triggered = false;
    public static final int[] maxCharge = {300, 400, 500};
    private static int[] jumpSpeeds = {100, 140, 200};
    private static int[] damageTable = {50, 40, 30};
    private static int[] penaltyStepAlt = {80, 60, 40};
    private static int[] eatChance = {20, 30, 30};
    private static int[] chaseChance = {10, 20, 30};
    private int distToPlayer = 0;
    private static Actor releasedRope;
    private static int lastIndex = 0;
    private boolean hasTarget = false;
    private Actor heldActor = null;
    private int ropeLength = 1;
    private int maxRopeLength = 10;
    private int swingSpeed = 0;
    private int swingAngle = 0;
    public static int timeBoard;
    public static boolean checkpointReached = false;
    public static boolean savedVisible = false;
    public static final int durations[] = {
        15, 10, 5
    };
    public static final int delayTable[] = {
        15, 10, 5
    };
    public static int actionMode;
    public static int actionTimer;
    public static int actionMask;
    private static int pendingTextId;
    public static int eventFlags;
    private static Actor lastGrabber;
    private int grabBoxes[];
    private int grabRange;
    private boolean grabbing[] = new boolean[2];
    private static boolean holdingPlayer;
    public static boolean aimed = false;

    final void clearLinks()
    {
        bounds = null;
        hitBox = null;
        hitBounds = null;
        target = null;
        blocker = null;
    }

    private void setCarrier(Actor carrier)
    {
        if(partner != null)
        {
            partner.flags &= ~0x100;
            partner = null;
        }
        if(carrier != null)
        {
            partner = carrier;
            carrier.flags |= 0x100;
        }
    }

    final void setCell(int value)
    {
        if(kind == 0)
        {
            if(value == 47)
                baseY = posY;
            // This uses bounds from the last getBounds, which is the height of the frame being
            // left.
            if(value == 47 && action == 66)
                posY += bounds[3] - bounds[1];
            // For kind 0 in action 6, every change except to 7 or 149 is dropped.
            if(action == 6 && value != 7 && value != 149)
                return;
        }
        if(GameCanvas.gameState == 8 && kind == 9 && value == 0)
            GameCanvas.incrementCounter(0);
        if(value != action)
        {
            // Leaving action 39 does not overwrite lastAction, so lastAction skips over 39.
            if(action != 39)
                lastAction = action;
            action = value;
            frameIndex = 0;
            frameTick = 0;
            subFrame = 0;
            // Clearing 0x40 lets advanceFrame run again for the new action.
            flags &= ~0x40;
            boundsStale = true;
        }
    }

    /**
     * Returns true on the last frame once its final tick is reached, or at once when that frame
     * has duration 0.
     */
    final boolean isAtCellEnd()
    {
        if(frameIndex != animation.getFrameCount(action) - 1)
            return false;
        int duration;
        if((duration = animation.getDuration(action, frameIndex)) == 0)
            return true;
        return frameTick == duration - 1;
    }

    final void draw(int xoff, int yoff)
    {
        if(animation == null)
            return;
        if(kind == 26)
            animation.setState(spawnArgs[0]);
        else if(kind == 0)
        {
            int levelIdx;
            animation.setState((levelIdx = GameCanvas.levelIndex2) != 2 && levelIdx != 4 ? 1 : 0);
        } else
        if(kind == 9)
            animation.setState(moveSpeed);
        // A negative frameTick marks a non-animated actor. Action then names a module, or, if
        // action is negative too, frameIndex names a sprite. With all three negative, nothing is
        // drawn.
        if(frameTick >= 0)
        {
            animation.drawFrame(graphics, action, frameIndex, posX, posY, flags, xoff, yoff);
            return;
        }
        if(action >= 0)
        {
            animation.drawModule(graphics, action, posX, posY, flags);
            return;
        }
        if(frameIndex >= 0)
            animation.drawSprite(graphics, frameIndex, posX, posY, flags, xoff, yoff);
    }

    /**
     * This is skipped while flag 0x40 is set or the frame's duration is 0, which holds the frame.
     * After the last frame it wraps to 0.
     */
    final void advanceFrame()
    {
        if((flags & 0x40) != 0)
            return;
        if(animation == null || frameTick < 0)
            return;
        int duration;
        if((duration = animation.getDuration(action, frameIndex)) == 0)
            return;
        frameTick++;
        subFrame++;
        if(duration > frameTick)
            return;
        frameTick = 0;
        frameIndex++;
        if(frameIndex >= animation.getFrameCount(action))
        {
            frameIndex = 0;
            logicDelay = 0;
        }
    }

    /**
     * Kinds 22, 5, 28, 31 and 23, and kinds 8 or 12 under the listed conditions, return the arrays
     * as they stand without recomputing. Otherwise the three arrays are allocated once and
     * refilled. Layout gives offsets from the actor, then posX and posY are added, so an offset of
     * -10 at posX 100 ends at 90.
     */
    public final int[] getBounds()
    {
        if(kind == 22 || kind == 8 && (GameCanvas.buttonBounds[GameCanvas.levelIndex2] != 3 || action == 21) || kind == 5 || kind == 28 || kind == 31)
            return bounds;
        if(kind == 12 && GameCanvas.buttonBounds[GameCanvas.levelIndex2] != 3)
            return bounds;
        if(kind == 23)
            return bounds;
        boundsStale = false;
        if(bounds == null)
        {
            bounds = new int[4];
            hitBox = new int[4];
            hitBounds = new int[4];
        }
        if(animation != null)
        {
            if(frameTick >= 0)
                animation.layoutPart(bounds, action, frameIndex, 0, facingLeft ? 1 : 0);
            else
            if(action >= 0)
                animation.resetBounds(bounds, action);
            else
            if(frameIndex >= 0)
                animation.layoutRect(bounds, frameIndex, 0, facingLeft ? 1 : 0);
            if(frameTick >= 0)
                animation.layoutPart(hitBox, action, frameIndex, 1, facingLeft ? 1 : 0);
            else
                animation.layoutRect(hitBox, action >= 0 ? action : frameIndex, 1, facingLeft ? 1 : 0);
            // For kind 11 the hit area scales with maxRopeLength. The default of 10 gives -80 to 80
            // across and 0 to 80 down from the position.
            if(kind == 11)
            {
                hitBounds[0] = -maxRopeLength << 3;
                hitBounds[1] = 0;
                hitBounds[2] = maxRopeLength << 3;
                hitBounds[3] = maxRopeLength << 3;
            } else
            if(kind == 26)
                animation.layoutFrame(hitBounds, action, frameIndex, 0, 0, facingLeft ? 1 : 0);
            else
            if(frameTick >= 0)
            {
                for(int i = 0; i < 4; i++)
                    hitBounds[i] = bounds[i];

            } else
            {
                for(int i = 0; i < 4; i++)
                    hitBounds[i] = bounds[i];

            }
        }
        bounds[0] += posX;
        bounds[1] += posY;
        bounds[2] += posX;
        bounds[3] += posY;
        hitBox[0] += posX;
        hitBox[1] += posY;
        hitBox[2] += posX;
        hitBox[3] += posY;
        hitBounds[0] += posX;
        hitBounds[1] += posY;
        hitBounds[2] += posX;
        hitBounds[3] += posY;
        return bounds;
    }

    /**
     * Edges count as touching. A rectangle of zero width and height never intersects, and a null
     * or short array gives false through the catch.
     */
    static boolean intersects(int a[], int b[])
    {
        try
        {
            if(a[0] > b[2])
                return false;
            if(a[2] < b[0])
                return false;
            if(a[1] > b[3])
                return false;
            if(a[3] < b[1])
                return false;
            if(a[0] == a[2] && a[1] == a[3])
                return false;
            return b[0] != b[2] || b[1] != b[3];
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * The test is inclusive on all four edges.
     */
    private static boolean containsPoint(int x, int y, int rect[])
    {
        if(x < rect[0])
            return false;
        if(x > rect[2])
            return false;
        if(y < rect[1])
            return false;
        return y <= rect[3];
    }

    /**
     * Measures distance from the point (cameraX + 240, cameraY + 160) in whole steps of 480 across
     * and 160 down, or 320 down for kind 11 with goodsId 4, summed into screenDistance. 1000 across
     * and 200 down gives 2 + 1 = 3.
     */
    public final void updateDistance()
    {
        int dx = posX - (GameCanvas.cameraX + 240);
        int dy = posY - (GameCanvas.cameraY + 160);
        if(dx < 0)
            dx = -dx;
        if(dy < 0)
            dy = -dy;
        if(kind == 11 && goodsId == 4)
        {
            screenDistance = dx / GameCanvas.WIDTH + dy / GameCanvas.HEIGHT;
        } else
        {
            screenDistance = dx / GameCanvas.WIDTH + dy / 160;
        }
    }

    /**
     * Only actors with screenDistance at most maxDistance, 1 by default, get their bounds
     * recomputed and tested. Kind 8 in action 27 skips both and tests its existing bounds.
     */
    public final boolean isActive()
    {
        if(kind == 8 && action == 27)
            return intersects(GameCanvas.cameraBounds, bounds);
        updateDistance();
        if(screenDistance <= maxDistance)
        {
            getBounds();
            if(kind == 12)
            {
                if(bounds == null)
                    return true;
                if(action == 6 || action == 7)
                {
                    if(intersects(GameCanvas.player.bounds, bounds) && GameCanvas.player.state == 2)
                        return true;
                    else
                        return false;
                } else
                {
                    return intersects(GameCanvas.player.bounds, bounds);
                }
            } else
            if(kind == 28)
                return intersects(GameCanvas.cameraBounds, bounds);
            else
            if(kind == 31)
                return intersects(GameCanvas.cameraBounds, bounds);
            else
                return intersects(GameCanvas.cameraBounds, hitBounds);
        } else
        {
            return false;
        }
    }

    public Actor()
    {
    }

    /**
     * Bit 1 of anchorFlags picks the order. When it is clear, the actor switches to cell id and
     * recomputes bounds first, so alignment uses the new frame. When it is set, the actor aligns
     * with the bounds it already holds, then switches, so those bounds must already be current.
     */
    private void applyAnchors(int id, int anchorFlags)
    {
        if((anchorFlags & 1) == 0)
        {
            setCell(id);
            getBounds();
        }
        // The horizontal rules are exclusive. With 8, posX snaps to its cell centre, so 47 becomes
        // 50.
        if((anchorFlags & 0x800) != 0)
            posX = bounds[0];
        else
        if((anchorFlags & 0x1000) != 0)
            posX = bounds[2];
        else
        if((anchorFlags & 4) != 0)
        {
            int boxMidX = bounds[0] + bounds[2] >> 1;
            posX += midX - boxMidX;
        } else
        if((anchorFlags & 8) != 0)
            posX -= posX % 20 - 10;
        // The vertical rules are exclusive. 0x2000 puts posY one pixel above the row holding the
        // bottom edge, so a bottom of 205 gives 199. 0x4000 rounds to the nearest row first, so
        // 215 gives 219.
        if((anchorFlags & 0x40) != 0)
            posY = bounds[1];
        else
        if((anchorFlags & 0x80) != 0)
            posY = bounds[3];
        else
        if((anchorFlags & 0x2000) != 0)
            posY = bounds[3] / 20 * 20 - 1;
        else
        if((anchorFlags & 0x4000) != 0)
            posY = (bounds[3] + 10) / 20 * 20 - 1;
        else
        if((anchorFlags & 0x100) != 0)
            posY = bounds[1] / 20 * 20 - 1;
        else
        if((anchorFlags & 0x200) != 0)
            posY = bounds[1] - 20 - 1;
        else
        if((anchorFlags & 0x20) != 0)
        {
            int boxMidY = bounds[1] + bounds[3] >> 1;
            posY += midY - boxMidY;
        } else
        if((anchorFlags & 0x400) != 0)
            posY += posY - bounds[1];
        // This runs after the other vertical rules: posY 207 becomes 207 - (7 - 10) = 210, the
        // middle of its 20-pixel row.
        if((anchorFlags & 0x10) != 0)
            posY -= posY % 20 - 10;
        if((anchorFlags & 1) != 0)
            setCell(id);
    }

    private void startFall(int fallSpeed)
    {
        // 32 is 0x20 with bit 1 clear. The cell becomes 47 first, then posY centres the new bounds
        // on midY before dropping 10 pixels.
        applyAnchors(47, 32);
        posY += 10;
        speedY = fallSpeed;
        accelY = 1536;
    }

    /**
     * Rate-limited by cooldown: it returns false while cooldown is non-zero. Otherwise it restarts
     * cooldown at 3 and returns true, even when playerStats[1] is already 0 or less. The amount
     * comes from hitDamage by GameCanvas.character, so character 1 loses 4, or 12 against kind 29,
     * and the value can drop below 0.
     */
    private static boolean applyHitCost(Actor attacker)
    {
        if(cooldown == 0)
        {
            cooldown = 3;
            if(playerStats[1] > 0)
            {
                switch(attacker.kind)
                {
                default:
                    playerStats[1] -= hitDamage[GameCanvas.character];
                    break;

                case 21:
                    if(attacker.action == 3)
                        playerStats[1] -= hitDamage[GameCanvas.character] + 2;
                    else
                    if(attacker.action == 16)
                        playerStats[1] -= hitDamage[GameCanvas.character] + 1;
                    else
                        playerStats[1] -= hitDamage[GameCanvas.character];
                    break;

                case 29:
                    playerStats[1] -= hitDamage[GameCanvas.character] * 3;
                    break;

                case 9:
                    if(attacker.moveSpeed == 0)
                    {
                        playerStats[1] -= hitDamage[GameCanvas.character];
                        break;
                    }
                    if(attacker.moveSpeed == 1)
                        playerStats[1] -= hitDamage[GameCanvas.character] + 1;
                    else
                        playerStats[1] -= hitDamage[GameCanvas.character] + 2;
                    break;
                }
                GameCanvas.incrementCounter(3);
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * actionKeys is read as two halves. With 5 entries, (5 + 1) >> 1 = 3, so entries 0 and 1 are
     * actions and entries 3 and 4 are the keys that advance them. A match queues the following
     * entry as pendingAction. Nothing happens while an action is already pending.
     */
    private void queueKeyedAction()
    {
        if(pendingAction != -1)
            return;
        int half;
        int k;
        search:
        {
scan:
            {
                half = actionKeys.length + 1 >> 1;
                k = 0;
                do
                {
                    if(k >= half - 1)
                        break scan;
                    if(action == actionKeys[k] && GameCanvas.isKeyDown(actionKeys[k + half]))
                    {
                        pendingAction = actionKeys[k + 1];
                        k = 1;
                        break search;
                    }
                    k++;
                } while(true);
            }
            k = 0;
        }
        if(k != 0)
            return;
    }

    private void pushPlayerOut()
    {
        int box[];
        if(kind == 17 && action == 20)
            box = hitBox;
        else
            box = bounds;
        if(intersects(GameCanvas.player.bounds, box) && (GameCanvas.player.action <= 47 && ((maxLeftTile != 20 && maxRightTile != 20) || GameCanvas.player.action < 47)))
            if(GameCanvas.player.posX <= posX && (GameCanvas.player.speedX > 0 || GameCanvas.player.action == 12 && GameCanvas.player.speedX <= 0 && maxLeftTile == 20 && maxRightTile == 20))
            {
                // The player's centre is set half its width plus half this box's width away. A
                // 20-wide player against a 30-wide box ends 25 to the left.
                GameCanvas.player.posX = posX - (GameCanvas.player.bounds[2] - GameCanvas.player.bounds[0]) / 2 - (box[2] - box[0]) / 2;
                GameCanvas.player.accelX = 0;
                GameCanvas.player.speedX = 0;
            } else
            if(GameCanvas.player.posX > posX && (GameCanvas.player.speedX < 0 || GameCanvas.player.action == 12 && GameCanvas.player.speedX >= 0 && maxLeftTile == 20 && maxRightTile == 20))
            {
                GameCanvas.player.posX = posX + (GameCanvas.player.bounds[2] - GameCanvas.player.bounds[0]) / 2 + (box[2] - box[0]) / 2;
                GameCanvas.player.accelX = 0;
                GameCanvas.player.speedX = 0;
            }
    }

    /**
     * Probes the tile 5 pixels past the facing edge, at the row 10 pixels below the top edge. It
     * needs a value of 19 or more there, nothing above it, and the column beside it empty for rows
     * row - 1 to row + 2. posY = row * 20 - 1 then puts the actor one pixel above that row.
     */
    private boolean tryGrabLedge()
    {
        int row = (bounds[1] + 10) / 20;
        int col;
        int nearCol;
        if(facingLeft)
        {
            col = (bounds[0] - 5) / 20;
            nearCol = col + 1;
        } else
        {
            col = (bounds[2] + 5) / 20;
            nearCol = col - 1;
        }
        int tile;
        if((tile = GameCanvas.getTile(col, row)) >= 19 && lastAction != 66 && GameCanvas.getTile(col, row - 1) <= 0 && GameCanvas.getTile(nearCol, row) <= 0 && GameCanvas.getTile(nearCol, row - 1) <= 0 && GameCanvas.getTile(nearCol, row + 1) <= 0 && GameCanvas.getTile(nearCol, row + 2) <= 0)
        {
            posX = facingLeft ? col * 20 + 20 : col * 20;
            posY = row * 20 - 1;
            setCell(tile != 21 ? 65 : 108);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * This is the same test as tryGrabLedge, but 25 pixels out, one extra column further on
     * the right, and without the lastAction check.
     */
    private boolean trySpawnBlock()
    {
        int row = (bounds[1] + 10) / 20;
        int col;
        int nearCol;
        if(facingLeft)
        {
            col = (bounds[0] - 25) / 20;
            nearCol = col + 1;
        } else
        {
            col = (bounds[2] + 25) / 20 + 1;
            nearCol = col - 1;
        }
        int tile;
        if((tile = GameCanvas.getTile(col, row)) >= 19 && GameCanvas.getTile(col, row - 1) <= 0 && GameCanvas.getTile(nearCol, row) <= 0 && GameCanvas.getTile(nearCol, row - 1) <= 0 && GameCanvas.getTile(nearCol, row + 1) <= 0 && GameCanvas.getTile(nearCol, row + 2) <= 0)
        {
            posX = facingLeft ? col * 20 + 20 : col * 20;
            posY = row * 20 - 1;
            if(tile == 21)
                setCell(108);
            else
            {
                GameCanvas.resetInput();
                setCell(66);
                waitTicks = 40;
                spawnAttached(12, 13, 7, 302);
                // target is placed 22 pixels above the top of bounds, at the new posX.
                target.posY = bounds[1] - 22;
                target.posX = posX;
                target.facingLeft = false;
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Reads footTile, footLeftTile and footRightTile, so computeCollisionFlags must have run first.
     * Each branch snaps posX to a column edge before stopping all motion.
     */
    private boolean tryStartSlide()
    {
        if(speedX > 0 && footLeftTile == 19 && footTile == 0)
        {
            facingLeft = true;
            posX = posX / 20 * 20;
        } else
        if(speedX < 0 && footRightTile == 19 && footTile == 0)
        {
            facingLeft = false;
            posX = posX / 20 * 20 + 20;
        } else
        {
            if(speedX != 0 || footTile != 19 || !GameCanvas.isKeyHeld(0x8100))
                return false;
            if(footLeftTile == 0)
                facingLeft = false;
            if(footRightTile == 0)
                facingLeft = true;
            posX = posX / 20 * 20 + (facingLeft ? 20 : 0);
        }
        accelY = 0;
        speedY = 0;
        speedX = 0;
        // Flag 0x4001 keeps the current bounds for alignment, rounds their bottom to the nearest
        // 20-pixel row, and only then switches to cell 68.
        applyAnchors(68, 16385);
        return true;
    }

    /**
     * Samples tiles in column posX / 20 at the rows of the top edge and one pixel below the bottom
     * edge, and stores them in the static kind fields. It returns how far the bottom reaches into
     * the foot tile, or 0 when that tile is below 10 and not 7.
     */
    private int computeCollisionFlags()
    {
        getBounds();
        int depth = 0;
        int topY = bounds[1];
        int footY = bounds[3] + 1;
        onGround = false;
        collideFlag = speedY != 0;
        int col;
        headTile = GameCanvas.getTile(col = posX / 20, topY / 20);
        belowHeadTile = GameCanvas.getTile(col, topY / 20 + 1);
        footTile = GameCanvas.getTile(col, footY / 20);
        aboveFootTile = GameCanvas.getTile(col, footY / 20 - 1);
        underFootTile = GameCanvas.getTile(col, footY / 20 + 1);
        footLeftTile = GameCanvas.getTile(col - 1, footY / 20);
        footRightTile = GameCanvas.getTile(col + 1, footY / 20);
        if(footTile >= 10 || 7 == footTile)
        {
            depth = footY % 20;
            if(headTile >= 12 && belowHeadTile >= 12)
                collideFlag = false;
            else
            if(aboveFootTile >= 10)
            {
                // When the tile above the foot row is also 10 or more, the foot moves up one row.
                // The depth grows by 20 and the sampled kinds shift up by one.
                depth += 20;
                underFootTile = footTile;
                footTile = aboveFootTile;
                flatGround = false;
            }
            if(footTile != 18)
                onGround = true;
            if(footTile >= 14 && footTile <= 17 || footTile >= 24 && footTile <= 27)
            {
                // This is half the x offset inside the tile, 0 to 9. At posX 45 it is 2, so tile
                // 14 lowers the depth by 2 and tile 15 lowers it by 12.
                int halfOffset = posX % 20 >> 1;
                if(footTile != 14 && footTile != 24)
                {
                    if(footTile != 15 && footTile != 25)
                    {
                        if(footTile != 16 && footTile != 26)
                        {
                            if(footTile == 17 || footTile == 27)
                                depth -= 10 - halfOffset;
                        } else
                        {
                            depth -= 10 - halfOffset + 10;
                        }
                    } else
                    {
                        depth -= halfOffset + 10;
                        if(kind == 9)
                            depth--;
                    }
                } else
                {
                    depth -= halfOffset;
                }
                if(footTile >= 24 && footTile <= 27 || footTile >= 14 && footTile <= 17 && GameCanvas.player.action == 29)
                    depth -= 5;
                flatGround = false;
                collideFlag = true;
            } else
            if(footTile == 12)
            {
                depth -= posX % 20;
                flatGround = false;
            } else
            if(footTile == 13)
            {
                depth -= 20 - posX % 20;
                flatGround = false;
            }
        }
        return depth;
    }

    private void advance(boolean withMove) {
        flatGround = true;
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
        wallLeft = false;
        wallRight = false;
        hitCeiling = false;
        maxLeftTile = 0;
        maxRightTile = 0;
        if (withMove) {
            if (collideFlag) {
                if (footTile >= 10) {
                    posY -= snapOffset;
                } else if (headTile >= 12 && headTile != 23) {
                    hitCeiling = true;
                    // Pushes the top down to one pixel past the next row boundary. Example: top 45
                    // gives 20 - 5 + 1 = 16, so top becomes 61.
                    posY += 20 - top % 20 + 1;
                }
            }
            // The position may have changed above, so bounds and the probe edges must be rebuilt
            // before the tile scan. The bottom is then 10 above the feet in every action, so a
            // running actor (15) still meets a step one tile high.
            getBounds();
            left = bounds[0] - 1;
            right = bounds[2] + 1;
            top = bounds[1];
            bottom = bounds[3] - 10;
        }
        int leftAbove = GameCanvas.getTile(left / 20, top / 20 - 1);
        int rightAbove = GameCanvas.getTile(right / 20, top / 20 - 1);
        // scan the columns beside the actor for the highest tile and the height of any wall
        for (int row = top / 20; row <= bottom / 20; row++) {
            int leftCell;
            if ((leftCell = GameCanvas.getTile(left / 20, row)) > maxLeftTile) {
                maxLeftTile = leftCell;
                if (leftCell >= 18) {
                    if (leftAbove >= 18) {
                        // If the tile above the top row is also a wall, the height is counted from
                        // that row rather than from the row where the wall was found.
                        leftWallHeight = bottom / 20 - (top / 20 - 1) + 1;
                    } else {
                        leftWallHeight = bottom / 20 - row + 1;
                    }
                    wallLeft = true;
                }
            }
            int rightCell;
            if ((rightCell = GameCanvas.getTile(right / 20, row)) > maxRightTile) {
                maxRightTile = rightCell;
                if (rightCell >= 18) {
                    if (rightAbove >= 18) {
                        rightWallHeight = bottom / 20 - (top / 20 - 1) + 1;
                    } else {
                        rightWallHeight = bottom / 20 - row + 1;
                    }
                    wallRight = true;
                }
            }
            // The scan stops at the first wall, so maxLeftTile and maxRightTile only hold the
            // highest value seen up to that row.
            if (wallLeft || wallRight) {
                break;
            }
        }
        if (withMove && flatGround) {
            // A wall on both sides, or on neither, cancels both flags, so the actor is never
            // pushed sideways between two walls.
            if (wallLeft == wallRight) {
                wallRight = false;
                wallLeft = false;
            } else if (speedX <= 0) {
                if (wallLeft) {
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
            } else if (wallRight) {
                posX -= right % 20;
                computeCollisionFlags();
            } else {
                posX += 20 - (left + 20) % 20 - 1;
                computeCollisionFlags();
            }
        }
        getBounds();
        // + binds tighter than >>, so this is the midpoint of both edges.
        midX = bounds[0] + bounds[2] >> 1;
        midY = bounds[1] + bounds[3] >> 1;
    }

    private boolean canTurn() {
        // The first two columns, posX below 40, never allow a turn.
        if (posX < 40) {
            return false;
        }
        if (speedX < 0) {
            return wallLeft;
        }
        if (speedX > 0) {
            return wallRight;
        }
        // With no horizontal speed, the facing direction decides which side counts.
        if (facingLeft) {
            return wallLeft;
        }
        return wallRight;
    }

    private boolean hasClearPathAhead() {
        // The column just past the leading edge. Columns off the map count as not clear.
        int col = speedX < 0 ? bounds[0] / 20 - 1 : bounds[2] / 20 + 1;
        int topRow = bounds[1] / 20;
        int bottomRow = bounds[3] / 20;
        for (int row = topRow; row <= bottomRow; row++) {
            // Every row the box covers must hold a tile of 19 or more.
            if (col < 0 || col >= GameCanvas.mapWidth || GameCanvas.getTile(col, row) < 19) {
                return false;
            }
        }
        return true;
    }

    private boolean isOnSafeRow() {
        if (onGround) {
            return false;
        }
        int col = bounds[0] / 20;
        int rCol = bounds[2] / 20;
        int topRow = bounds[1] / 20;
        int bottomRow = bounds[3] / 20;
        for (int row = topRow; row <= bottomRow; row++) {
            // Both neighbouring columns must hold tile 20 on every row the box covers.
            if (GameCanvas.getTile(col - 1, row) != 20 || GameCanvas.getTile(rCol + 1, row) != 20) {
                return false;
            }
        }
        return true;
    }

    private int threatLevel() {
        int dx = GameCanvas.player.posX - posX;
        int dy = GameCanvas.player.posY - posY;
        int height = bounds[3] - bounds[1];
        // The player is only noticed from at most one body height above to less than 20 pixels
        // below. Otherwise the result is 0.
        if (posY - GameCanvas.player.posY <= height && GameCanvas.player.posY - posY < 20) {
            if (intersects(GameCanvas.player.hitBox, bounds)) {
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
            if (GameCanvas.player.action != 149 && GameCanvas.player.action != 6) {
                if (groundState != 0 && isPathBlocked(GameCanvas.player)) {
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
                        if (state == 3) {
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
        if (!isPathBlocked(other) && GameCanvas.player.action != 149 && GameCanvas.player.action != 6 && isActive()) {
            if (isBlockedBetween(other)) {
                return false;
            }
            int distX = Math.abs(posX - other.posX);
            int distY = Math.abs(posY - other.posY);
            int height = bounds[3] - bounds[1];
            if (distX < 133 && distY < height) {
                // attack once the target has stayed close for more than three seconds
                if (System.currentTimeMillis() - closeSince > 3000L && closeSince != 0L) {
                    closeSince = 0L;
                    if (kind == 9) {
                        // Kind 9 standing in a solid column while the player is more than half its
                        // width lower gives up and falls back to cell 2 with state 0.
                        if ((GameCanvas.getTile(bounds[0] / 20, posY / 20) >= 12 || GameCanvas.getTile(bounds[2] / 20, posY / 20) >= 12)
                                && GameCanvas.player.posY - posY > bounds[2] - bounds[0] >> 1) {
                            state = 0;
                            setCell(2);
                            return false;
                        }
                        setCell(6);
                    }
                    return true;
                }
                // closeSince is static and shared by all actors. The first close actor starts the
                // timer, and moving out of range clears it for everyone.
                if (closeSince == 0L) {
                    closeSince = System.currentTimeMillis();
                }
            } else {
                closeSince = 0L;
            }
            if ((isInRange(other) && distX < 177 || intersects(other.bounds, bounds)) && state == 0) {
                if (!isFacingTarget(GameCanvas.player)) {
                    facingLeft = !facingLeft;
                }
                // state goes from 0 to 1 here, so this only fires once until something sets state
                // back to 0.
                state = 1;
                if (kind == 9) {
                    if ((GameCanvas.getTile(bounds[0] / 20, posY / 20) >= 12 || GameCanvas.getTile(bounds[2] / 20, posY / 20) >= 12)
                            && GameCanvas.player.posY - posY > bounds[2] - bounds[0] >> 1) {
                        state = 0;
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
        if (!isPlayerThrowing()) {
            return false;
        }
        // A hit box with equal left and right edges has no width and means the player is not
        // attacking.
        if (GameCanvas.player.hitBox[0] != GameCanvas.player.hitBox[2] && intersects(bounds, GameCanvas.player.hitBox)) {
            if (GameCanvas.player.action == 76) {
                // All four tables are indexed by GameCanvas.character and need an entry for every
                // character.
                charge -= penaltyStepAlt[GameCanvas.character];
            } else {
                charge -= damageTable[GameCanvas.character];
            }
            if (charge > 0) {
                target = null;
                if (kind == 9) {
                    // Half of the character's maximum, e.g. 150 of 300 for character 0. Below it
                    // the actor uses the low-health dodge chance.
                    if (charge <= maxCharge[GameCanvas.character] >> 1) {
                        weakened = true;
                        if (GameCanvas.randomRange(0, 100) < eatChance[GameCanvas.character]) {
                            // A dodge restores only the normal damage, so after a strong hit
                            // (action 76) the difference is still lost.
                            charge += damageTable[GameCanvas.character];
                            setCell(19);
                        } else {
                            setCell(8);
                            GameCanvas.playSound(15);
                        }
                    } else if (GameCanvas.randomRange(0, 100) < chaseChance[GameCanvas.character]) {
                        charge += damageTable[GameCanvas.character];
                        setCell(19);
                    } else {
                        setCell(8);
                        GameCanvas.playSound(15);
                    }
                } else if (kind == 18) {
                    if (GameCanvas.player.action == 76) {
                        GameCanvas.player.posX = posX + (facingLeft ? -40 : 40);
                        GameCanvas.player.posY = posY;
                    }
                    GameCanvas.playSound(15);
                    setCell(3);
                }
            } else if (kind == 9) {
                target = null;
                setCell(24);
                collectCoin();
                GameCanvas.player.onEvent(6, 74, GameCanvas.player.facingLeft ? posX + 17 : posX - 17, this);
                GameCanvas.playSound(16);
            }
            GameCanvas.player.logicDelay = 0;
            // Actions 76 and 75 cause stronger recoil (3) than other attacks (2).
            if (GameCanvas.player.action == 76) {
                GameCanvas.player.setLogicDelay(3);
            } else if (GameCanvas.player.action == 75) {
                GameCanvas.player.setLogicDelay(3);
            } else {
                GameCanvas.player.setLogicDelay(2);
            }
            return true;
        }
        return false;
    }

    private boolean tryPeck() {
        int dx = GameCanvas.player.posX - posX;
        int dy = GameCanvas.player.posY - posY;
        int absDx = dx < 0 ? -dx : dx;
        int absDy = dy < 0 ? -dy : dy;
        int hitState = -1;
        if (GameCanvas.player.action != 149 && GameCanvas.player.action != 6) {
            // The player must be within 43 pixels horizontally and 16 vertically.
            if (GameCanvas.isKeyDown(65568) && absDx < 44 && absDy < 17) {
                Actor attacker = GameCanvas.player;
                // the player faces this actor head-on
                if (attacker.facingLeft != facingLeft && attacker.posX > posX == attacker.facingLeft) {
                    target = null;
                    hitState = 24;
                    GameCanvas.player.onEvent(6, 53, dx < 0 ? posX - 17 : posX + 17, this);
                } else if (GameCanvas.player.isFacingTarget(this)) {
                    target = null;
                    hitState = 24;
                    GameCanvas.player.onEvent(6, 53, dx < 0 ? posX - 17 : posX + 17, this);
                }
                GameCanvas.player.facingLeft = posX < GameCanvas.player.posX;
            } else if (groundState == 6 && GameCanvas.player.action == 117 && GameCanvas.isKeyDown(65568)) {
                state = 2;
                charge = 0;
                GameCanvas.player.resetAttack();
                hitState = 22;
                GameCanvas.player.onEvent(6, 118, posX, this);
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
                    GameCanvas.playSound(15);
                } else {
                    setCell(5);
                    GameCanvas.playSound(8);
                }
            } else if (kind == 9) {
                setCell(hitState);
                collectCoin();
                if (hitState != 22 && hitState != 24) {
                    GameCanvas.playSound(16);
                } else {
                    GameCanvas.playSound(19);
                }
            }
            return true;
        }
        return false;
    }

    private boolean canReach() {
        if (isInRange(GameCanvas.player) && !isPathBlocked(GameCanvas.player)) {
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
                if (GameCanvas.getTile(col, row) >= 12) {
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
                if (GameCanvas.getTile(col, row) >= 12) {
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
        playerHolder = null;
        cachedActor = null;
        playerStats = null;
        carried = null;
        activeTarget = null;
        hookX = 0;
        hookY = 0;
        cooldown = 0;
        pendingFlag = false;
        waitFlag = false;
        GameCanvas.player = null;
        GameCanvas.targetEntity2 = null;
        GameCanvas.targetEntity = null;
        GameCanvas.extraEntity = null;
        stateFlag = false;
        holdingPlayer = false;
        // Clears all 32 pool slots along with the GameCanvas references, so none of these static links
        // point to an earlier actor.
        for (int i = 0; i < 32; i++) {
            actorPool[i] = null;
        }
        pressCount = 0;
    }

    public Actor(short[] actorData) {
        id = actorData[1];
        posX = actorData[2];
        posY = actorData[3];
        // Positions in x and y carry 8 fractional bits. Spawn point 100 becomes 25600, and drawing
        // shifts back with >> 8.
        anchorX = posX << 8;
        anchorY = posY << 8;
        kind = actorData[0];
        facingLeft = (actorData[6] & 1) != 0;
        flags = actorData[6];
        // kind indexes kindTable directly, so it must lie in 0..35. A -1 entry leaves animation
        // null, and the branches below that call animation need a non-null sprite.
        if (kindTable[kind] != -1) {
            animation = GameCanvas.getSprite(kindTable[kind]);
            if (animation == null) {
                new StringBuffer().append("Actor ").append(kind).append(" ").append(kindTable[kind]).append(GameCanvas.getSprite(kindTable[kind]) == null);
            }
        }
        switch (kind) {
            case 0:
                timer = 101;
                (playerStats = new int[2])[1] = GameCanvas.startHealth;
                state = 2;
                charge = 3;
                break;
            case 2:
                timer = 300;
                flags |= 0x80;
                break;
            case 3:
                // actorData[5] is also the animation passed to setCell below. The checks run
                // in order, so animations 0, 15 and 32 end with timer 2 whatever the first check
                // chose.
                if (actorData[5] == 26) {
                    timer = 102;
                } else {
                    timer = 1;
                }
                if (actorData[5] == 17) {
                    // For animation 17 the range is relative to the spawn point: posX 200, [7] =
                    // 50 and [8] = 80 give 150..280.
                    attributes = posX - actorData[7];
                    form = posX + actorData[8];
                } else {
                    attributes = actorData[7];
                    hitOffsetY = actorData[8];
                }
                if (actorData[5] == 0 || actorData[5] == 15 || actorData[5] == 32) {
                    timer = 2;
                }
                maxDistance = 2;
                hitTimer = actorData[9];
                linkedIndex = actorData[10];
                break;
            case 4:
                timer = 0;
                if (actorData[5] == 10 || actorData[5] == 19) {
                    timer = 20;
                }
                attributes = actorData[4];
                hitOffsetY = actorData[5];
                hitTimer = actorData[7];
                mode = actorData[8];
                form = actorData[9];
                extra = actorData[10];
                maxDistance = 2;
                break;
            case 5:
                timer = 300;
                hitOffsetY = actorData[4];
                hitTimer = actorData[7];
                mode = actorData[8];
                goodsId = actorData[9];
                attributes = actorData[10];
                form = actorData[11];
                flags |= 0x80;
                break;
            case 6:
                GameCanvas.targetEntity = this;
                attributes = actorData[7];
                form = actorData[8];
                hitTimer = actorData[9];
                timer = 100;
                break;
            case 8:
                timer = 0;
                hitTimer = actorData[11];
                linkedIndex = actorData[12];
                extra = actorData[13];
                goodsId = actorData[14];
                chaseState = actorData[15];
                break;
            case 9:
                timer = 100;
                // actorData[2] is the same value as posX.
                hitTimer = actorData[2];
                goodsId = 1;
                level = actorData[4];
                if (level == 1 || level == 3) {
                    goodsId = 0;
                }
                attributes = actorData[7];
                form = actorData[8];
                linkedIndex = actorData[9];
                extra = actorData[10];
                mode = actorData[11];
                moveSpeed = actorData[12];
                // The hop value scales with moveSpeed from the character's base: 0 keeps it, 1
                // gives 110%, and anything else gives 120%. For character 1 these are 400, 440 and
                // 480. GameCanvas.character must be 0..2.
                if (moveSpeed == 0) {
                    charge = maxCharge[GameCanvas.character];
                } else if (moveSpeed == 1) {
                    charge = maxCharge[GameCanvas.character] * 11 / 10;
                } else {
                    charge = maxCharge[GameCanvas.character] * 6 / 5;
                }
                if (!GameCanvas.bloodEnabled) {
                    animation.suppressIcons = true;
                }
                break;
            case 11:
                timer = 99;
                goodsId = 0;
                spawnArgs = new int[2];
                // Data values 1..4 map to levels 1, 2, 4 and 5. Any other value leaves level 0.
                if (actorData[4] == 1) {
                    goodsId = 1;
                } else if (actorData[4] == 2) {
                    goodsId = 2;
                } else if (actorData[4] == 3) {
                    goodsId = 4;
                } else if (actorData[4] == 4) {
                    goodsId = 5;
                }
                maxDistance = 2;
                spawnArgs[0] = actorData[7];
                spawnArgs[1] = actorData[10];
                maxRopeLength = actorData[7];
                break;
            case 12:
                timer = 302;
                attributes = actorData[7];
                hitOffsetY = actorData[8];
                break;
            case 13:
                timer = 200;
                break;
            case 14:
                timer = -1;
                break;
            case 17:
                attributes = actorData[7];
                form = actorData[8];
                hitTimer = actorData[9];
                timer = 1;
                // only animation 28 switches to timer 2
                if (actorData[5] != 28 && actorData[5] != 4 && actorData[5] != 18 || actorData[5] != 28) {
                    break;
                }
                timer = 2;
                break;
            case 18:
                timer = 100;
                charge = jumpSpeeds[GameCanvas.character];
                break;
            case 20:
                timer = 301;
                break;
            case 21:
                timer = 102;
                charge = 900;
                hitTimer = charge;
                mode = 0;
                break;
            case 22:
                chaseState = actorData[4];
                hitTimer = actorData[13];
                mode = actorData[14];
                break;
            case 26:
                timer = 100;
                spawnArgs = new int[2];
                spawnArgs[0] = actorData[7];
                // actorData[6] is the flags word, so only a value of exactly 1 faces left here.
                // This overrides the bit-0 rule applied earlier.
                spawnArgs[1] = actorData[6];
                if (spawnArgs[1] == 1) {
                    facingLeft = true;
                } else {
                    facingLeft = false;
                }
                if (animation != null) {
                    animation.setState(spawnArgs[0]);
                }
                break;
            case 27:
                timer = 200;
                break;
            case 30:
                timer = actorData[7];
                break;
            default:
                break;
        }
        // Kinds 22 and 23 never get an animation here, so action stays -1 for them.
        if (kind != 22 && kind != 23) {
            setCell(actorData[5]);
        }
        // Kinds 0 and 1 get no box from the data; they are dropped onto the ground instead.
        if (kind != 0 && kind != 1) {
            if (kind != 12 && kind != 22 && kind != 8) {
                if (kind == 23) {
                    bounds = new int[4];
                    hitBox = new int[4];
                    hitBounds = new int[4];
                    bounds[0] = actorData[7] + posX;
                    bounds[1] = actorData[8] + posY;
                    bounds[2] = bounds[0] + actorData[9];
                    bounds[3] = bounds[1] + actorData[10];
                    // register the area in the shared collision list
                    GameCanvas.collisionMap[GameCanvas.spawnCount] = new int[5];
                    GameCanvas.collisionMap[GameCanvas.spawnCount][0] = bounds[0];
                    GameCanvas.collisionMap[GameCanvas.spawnCount][1] = bounds[1];
                    GameCanvas.collisionMap[GameCanvas.spawnCount][2] = bounds[2];
                    GameCanvas.collisionMap[GameCanvas.spawnCount][3] = bounds[3];
                    GameCanvas.spawnCount++;
                } else if (kind == 5) {
                    bounds = new int[4];
                    hitBox = new int[4];
                    hitBounds = new int[4];
                    bounds[0] = posX;
                    bounds[1] = posY;
                    bounds[2] = bounds[0] + actorData[12];
                    bounds[3] = bounds[1] + actorData[13];
                } else if (kind == 28) {
                    // actorData[9] and [8] are half sizes, so the box is centred on the spawn
                    // point. With posX 100 and [9] = 40, it spans 60 to 140.
                    int w = actorData[9] << 1;
                    int h = actorData[8] << 1;
                    bounds = new int[4];
                    bounds[0] = posX - actorData[9];
                    bounds[1] = posY - actorData[8];
                    bounds[2] = bounds[0] + w;
                    bounds[3] = bounds[1] + h;
                } else if (kind == 31) {
                    int w = animation.getFrameWidth(0);
                    bounds = new int[4];
                    // The box is centred horizontally on posX, with its top at posY, and takes
                    // the size of frame 0.
                    bounds[0] = posX - (w >> 1);
                    bounds[1] = posY;
                    bounds[2] = bounds[0] + animation.getFrameWidth(0);
                    bounds[3] = bounds[1] + animation.getFrameHeight(0);
                    hitTimer = actorData[8];
                    new StringBuffer().append("m_paramTime: ").append(hitTimer);
                } else {
                    getBounds();
                }
            } else {
                bounds = new int[4];
                hitBox = new int[4];
                hitBounds = new int[4];
                bounds[0] = actorData[7] + posX;
                bounds[1] = actorData[8] + posY;
                bounds[2] = bounds[0] + actorData[9];
                bounds[3] = bounds[1] + actorData[10];
                // Kind 22 also gets a second box anchored at the spawn point itself, not offset.
                if (kind == 22) {
                    hitBox[0] = posX;
                    hitBox[1] = posY;
                    hitBox[2] = hitBox[0] + actorData[11];
                    hitBox[3] = hitBox[1] + actorData[12];
                }
            }
        } else {
            fallUntilLanded();
        }
        // This needs animation to be set, because frame 19 supplies the end-box size.
        if (kind == 28) {
            speedY = 2;
            grabRange = actorData[8] << 1;
            int w = animation.getFrameWidth(19);
            int h = animation.getFrameHeight(19);
            // left and right end boxes
            grabBoxes = new int[8];
            // The left box starts at the left edge of the bbox, and the right box ends at its
            // right edge. With posX 100, [9] = 40 and w = 16, they span 60..76 and 124..140.
            grabBoxes[0] = posX - actorData[9];
            grabBoxes[1] = posY;
            grabBoxes[2] = grabBoxes[0] + w;
            grabBoxes[3] = grabBoxes[1] + h;
            grabBoxes[4] = posX + actorData[9] - w;
            grabBoxes[5] = posY;
            grabBoxes[6] = grabBoxes[4] + w;
            grabBoxes[7] = grabBoxes[5] + h;
        }
    }

    // moves the actor down in steps until it stands on ground
    private void fallUntilLanded() {
        // This returns only once advance reports landed. Each failed probe moves the spawn
        // point 20 pixels lower, and speedY is reset so the actor starts at rest.
        while (true) {
            speedY = 1;
            advance(true);
            speedY = 0;
            if (onGround) {
                return;
            }
            posY += 20;
        }
    }

    public final void onTrigger(short[] data) {
        if (kind == 1 && data[5] == 3) {
            timer = 1;
            return;
        }
        if (kind == 4 && (action == 32 || action == 33 || action == 34)) {
            markTiles(hitBox, false);
            return;
        }
        if (kind == 3 && action == 30) {
            markTiles(bounds, false);
        }
    }

    final void handleCommand(int command, int value) {
        switch (command) {
            case 0:
                // A zero value leaves the timer unchanged.
                if (value != 0) {
                    timer += value;
                    return;
                }
                break;
            case 1:
                // Value 1 clears bit 0x20, 0 sets it, 2 sets 0x10; any other value is ignored.
                if (value == 1) {
                    flags &= ~0x20;
                    return;
                }
                if (value == 0) {
                    flags |= 0x20;
                    return;
                }
                if (value == 2) {
                    flags |= 0x10;
                    return;
                }
                break;
            case 2:
                GameCanvas.removeEntity(this);
                break;
            default:
                break;
        }
    }

    private void setLogicDelay(int frames) {
        // A negative logicDelay is final: once the countdown in update has run out, this setter no
        // longer changes it.
        if (this.logicDelay >= 0) {
            this.logicDelay = frames;
        }
    }

    public final boolean update() {
        // update() neither draws kind 8 nor runs its logic (the frame loop calls updateLogic); it
        // only applies its box while on animation 27.
        if (kind == 8) {
            switch (action) {
                case 27:
                    flags |= 0x10;
                    if (chaseState == 1) {
                        drawPlatformRope(bounds, false, this);
                        break;
                    }
                    drawPlatformRope(bounds, true, this);
                    break;
                default:
                    break;
            }
            return true;
        }
        if (kind == 30) {
            // The switch shows frame set 1 only while on and enabled. It counts as charged only
            // past frame 3 of that set.
            if (stopFlag) {
                action = 1;
            } else {
                action = 0;
            }
            if (!engaged) {
                action = 0;
            }
            if (action == 1 && frameIndex > 3) {
                strikeReady = true;
            } else {
                strikeReady = false;
            }
        }
        // alertMode is cleared once more than one second has passed since GameCanvas.alertStart.
        if (System.currentTimeMillis() - GameCanvas.alertStart > 1000L) {
            alertMode = false;
        }
        if (isActive()) {
            if (kind == 11) {
                if (state != -1) {
                    int screenX = (anchorX >> 8) - GameCanvas.cameraX;
                    int screenY = (anchorY >> 8) - GameCanvas.cameraY;
                    int currentAngle = swingAngle;
                    int stepX = 2048 * GameCanvas.cosDeg(currentAngle >> 8) >> 8;
                    int stepY = 2048 * GameCanvas.sinDeg(currentAngle >> 8) >> 8;
                    int segments = maxRopeLength - 1;
                    int endX = screenX << 8;
                    int endY = screenY << 8;
                    // The segment count is trimmed only for a level-4 chain anchored to the
                    // player.
                    if (goodsId == 4 && heldActor == GameCanvas.player) {
                        segments = ropeLength - 1;
                    }
                    // 2048 is 8 pixels in fixed point, so the chain starts 8 pixels below the
                    // actor. The sprite is drawn at its far end, 10 pixels higher.
                    endY += 2048;
                    for (int step = 1; step <= segments; step++) {
                        endX += stepX;
                        endY += stepY;
                    }
                    animation.drawSprite(graphics, 0, endX >> 8, (endY >> 8) - 10, 0, 0, 0);
                }
            } else if (kind == 28) {
                if (grabBoxes != null) {
                    for (int side = 0; side < 2; side++) {
                        int screenX = grabBoxes[side << 2] - GameCanvas.cameraX;
                        int screenY = grabBoxes[(side << 2) + 1] - GameCanvas.cameraY;
                        animation.drawSprite(graphics, 19, screenX, screenY, 0, 0, 0);
                    }
                }
            } else if (kind == 31) {
                // Frame 0 is held for hitTimer ticks, then the animation plays through once and the
                // tick count restarts.
                if (waitTicks < hitTimer) {
                    int screenX = posX - GameCanvas.cameraX;
                    int screenY = posY - GameCanvas.cameraY;
                    animation.drawSprite(graphics, 0, screenX, screenY, 0, 0, 0);
                    waitTicks++;
                } else {
                    draw(GameCanvas.cameraX, GameCanvas.cameraY);
                    if (isAtCellEnd()) {
                        waitTicks = 0;
                    }
                }
            } else if ((flags & 0x80) == 0) {
                if (kind == 0 && action == 126) {
                    int screenX = (anchorX >> 8) - GameCanvas.cameraX;
                    int screenY = (anchorY >> 8) - GameCanvas.cameraY;
                    // pick one of the direction frames from the aim angle
                    int frame = (swingAngle * (facingLeft ? -1 : 1) + 23040 + 2560) / 5120;
                    animation.drawSprite(graphics, frame + 336, screenX, screenY, flags, 0, 0);
                } else {
                    // The line is drawn only when activeTarget lies ahead of the actor or within 30
                    // pixels behind it.
                    if (kind == 0 && action == 230 && activeTarget != null && (facingLeft && posX > activeTarget.posX - 30 || !facingLeft && posX < activeTarget.posX + 30)) {
                        if (activeTarget != null) {
                            int[] box;
                            int w = (box = getBounds())[2] - box[0];
                            int h = box[3] - box[1];
                            graphics.setColor(101);
                            // Three lines one pixel apart give a 3-pixel-thick line. It starts one
                            // box width in front of the actor and one box height above it.
                            GameCanvas.drawLine(graphics, posX - GameCanvas.cameraX + (facingLeft ? -w : w), posY - GameCanvas.cameraY - h, activeTarget.posX - GameCanvas.cameraX,
                                    activeTarget.posY - GameCanvas.cameraY);
                            GameCanvas.drawLine(graphics, posX - GameCanvas.cameraX + (facingLeft ? -w : w), posY - GameCanvas.cameraY - h - 1, activeTarget.posX - GameCanvas.cameraX,
                                    activeTarget.posY - GameCanvas.cameraY - 1);
                            GameCanvas.drawLine(graphics, posX - GameCanvas.cameraX + (facingLeft ? -w : w), posY - GameCanvas.cameraY - h - 2, activeTarget.posX - GameCanvas.cameraX,
                                    activeTarget.posY - GameCanvas.cameraY - 2);
                        }
                    }
                    draw(GameCanvas.cameraX, GameCanvas.cameraY);
                }
            }
            if (kind == 0 && (hookX != 0 || hookY != 0) && (action == 122 || action == 123 || action == 124 || action == 125 || action == 126)) {
                getBounds();
                // hitBox[0] + hitBox[2] is summed before the shift, so this is the box
                // centre in 8-bit fixed point: a box from 10 to 30 gives 40 << 7 = 5120, which is
                // 20 << 8.
                drawRay(graphics, GameCanvas.sprites[14], 20, hitBox[0] + hitBox[2] << 7, hitBox[1] + hitBox[3] << 7, hookX, hookY);
            } else if (kind == 0 && partner != null && (action == 130 || action == 156)) {
                getBounds();
                drawRay(graphics, GameCanvas.sprites[14], 20, hitBox[0] + hitBox[2] << 7, hitBox[1] + hitBox[3] << 7, partner.bounds[0] + partner.bounds[2] << 7,
                        partner.bounds[1] + partner.bounds[3] << 7);
            }
        }
        if (kind == 0 && action == 115) {
            // Maps aimAngle onto a frame: 90 gives (90 - 30 + 10) / 20 = 3, and 30 gives 0.
            frameIndex = (aimAngle - 30 + 10) / 20;
            return true;
        }
        // While the game is paused, only actors using sprite 17 keep running their logic.
        if (!GameCanvas.paused || this.animation == GameCanvas.sprites[17]) {
            // wait out the delay before running the actor's logic again
            if (logicDelay > 0) {
                logicDelay--;
                if (logicDelay == 0) {
                    logicDelay--;
                }
            } else {
                updateLogic();
            }
        }
        return true;
    }

    public final void onEvent(int event, int arg1, int arg2, Actor source) {
        // Hits that land while the player is in an invulnerable state are handled as event 18,
        // with no knockback.
        if (event == 4 && isGrabbableState(GameCanvas.player.action)) {
            event = 18;
            speedX = 0;
        }
        switch (event) {
            case 4:
                if (GameCanvas.player.action != 6 && GameCanvas.player.action != 7 && GameCanvas.player.action != 54) {
                    if (action != 12 && applyHitCost(source)) {
                        GameCanvas.player.charge = 3;
                        if (GameCanvas.player.action != 48 && GameCanvas.player.action != 49 && GameCanvas.player.action != 50 && GameCanvas.player.action != 51 && GameCanvas.player.action != 52
                                && GameCanvas.player.action != 78 && GameCanvas.player.action != 79 && GameCanvas.player.action != 79) {
                            if (GameCanvas.player.action != 41 && GameCanvas.player.action != 42 && GameCanvas.player.action != 43 && GameCanvas.player.action != 66) {
                                if (GameCanvas.player.action != 87 && GameCanvas.player.action != 36) {
                                    setCell(12);
                                }
                                if (GameCanvas.player.action == 36 && (source.kind == 10 || source.kind == 27)) {
                                    setCell(12);
                                }
                                if (GameCanvas.player.action != 87 && GameCanvas.player.action != 36) {
                                    if (source.kind == 9 || source.kind == 6 || source.kind == 21) {
                                        this.facingLeft = source.posX < posX;
                                    }
                                    // The push is opposite to the facing direction. Facing is set
                                    // toward a kind 9, 6 or 21 attacker, so the actor is driven
                                    // away from it.
                                    speedX = this.facingLeft ? 2730 : -2730;
                                }
                                if (canTurn()) {
                                    speedX = 0;
                                }
                            } else {
                                setCell(44);
                                this.facingLeft = source.posX < posX;
                                speedX = this.facingLeft ? 2730 : -2730;
                                if (canTurn()) {
                                    speedX = 0;
                                }
                            }
                        } else {
                            setCell(80);
                        }
                    }
                    if (applyHitCost(source) && source.kind == 21) {
                        playerStats[1]++;
                    }
                    GameCanvas.playSound(14);
                    break;
                }
                return;
            case 6:
                setCell(arg1);
                posX = arg2;
                // TextBox 118 keeps the current height and moves only horizontally.
                if (arg1 != 118) {
                    posY = source.posY;
                }
                accelY = 0;
                speedY = 0;
                speedX = 0;
                break;
            case 8:
            case 24:
                setCell(arg1);
                accelY = 0;
                speedY = 0;
                speedX = 0;
                // When the source is on animation 6, its target box corner is used instead of its
                // bbox.
                if (source.action == 6) {
                    posX = source.hitBox[0];
                    posY = source.hitBox[1];
                    break;
                }
                posX = source.bounds[0];
                posY = source.bounds[1];
                break;
            case 9:
            case 25:
                if (action == arg1) {
                    // The velocity is the jump from the old spawn point to the source corner, in
                    // fixed point. The position then snaps to that corner.
                    speedX = source.bounds[0] - posX << 8;
                    speedY = source.bounds[1] - posY << 8;
                    posX = source.bounds[0];
                    posY = source.bounds[1];
                    accelY = 1536;
                    applyAnchors(47, 32);
                }
                break;
            case 11:
                if (arg1 != 0) {
                    this.facingLeft = arg1 < 0;
                }
                if (arg1 == 0) {
                    setCell(26);
                } else {
                    setCell(24);
                }
                posY = source.bounds[1];
                speedY = arg2 << 8;
                speedX = arg1 << 8;
                break;
            case 18:
                {
                    applyHitCost(source);
                    setCell(47);
                    GameCanvas.playSound(14);
                    break;
                }
            case 20:
            case 28:
                setCell(47);
                if (applyHitCost(source) && source.kind == 21) {
                    playerStats[1]++;
                }
                GameCanvas.player.charge = 3;
                break;
            case 21:
                // damage from the height fallen
                playerStats[1] -= (posY - baseY) / 20 - 8;
                if (playerStats[1] < 0) {
                    playerStats[1] = 0;
                }
                break;
            case 26:
                this.facingLeft = source.facingLeft;
                speedX = this.facingLeft ? 3640 : -3640;
                speedY = -3640;
                accelY = 1536;
                applyAnchors(47, 32);
                break;
            case 29:
                this.facingLeft = !source.facingLeft;
                setCell(13);
                speedX = this.facingLeft ? 2730 : -2730;
                break;
            case 30:
                setCell(arg1);
                speedX = speedX > 0 ? 1592 : -1592;
                break;
            case 31:
                if (state > 1) {
                    state |= 8;
                }
                break;
            case 32:
                {
                    if (state > 1) {
                        state |= 4;
                        break;
                    }
                    int dx;
                    // The reset applies only within 133 pixels horizontally, exclusive at both
                    // ends.
                    if ((dx = posX - source.posX) > -133 && dx < 133) {
                        state = 0;
                    }
                    break;
                }
            case 34:
                if (source.kind == 21) {
                    posX += this.facingLeft ? 3 : -3;
                }
                accelY = 0;
                speedY = 0;
                speedX = 0;
                setCell(9);
                break;
            case 35:
                GameCanvas.showMessage(GameCanvas.getText(0, 17), "");
                break;
            case 37:
                posX = arg1;
                posY = arg2;
                setCell(155);
                break;
            default:
                break;
        }
        // Position changes above leave the box stale, so it is rebuilt here when boundsStale is
        // set.
        if (boundsStale) {
            getBounds();
        }
    }

    private void spawnAttached(int effectKind, int spriteId, int cell, int lifetime) {
        // The previous effect is dropped without destroy; removeAttached is the path that destroys
        // it.
        if (target != null) {
            target = null;
        }
        createEffect(effectKind, spriteId, cell, lifetime);
        // The new effect is kept only by this actor. cachedActor is cleared so later calls cannot
        // pick it up.
        target = cachedActor;
        cachedActor = null;
    }

    private void spawnEffect(int effectKind, int spriteId, int cell, int lifetime) {
        createEffect(effectKind, spriteId, cell, 200);
        // Unlike spawnAttached, the effect is added to the game's actor list.
        GameCanvas.addEntity(cachedActor);
    }

    public final void createEffect(int effectKind, int spriteId, int cell, int lifetime) {
        (cachedActor = new Actor()).id = -1;
        cachedActor.screenDistance = 0;
        cachedActor.kind = effectKind;
        cachedActor.animation = GameCanvas.getSprite(spriteId);
        cachedActor.setCell(cell);
        cachedActor.timer = lifetime;
        cachedActor.posX = posX;
        cachedActor.posY = posY;
        cachedActor.facingLeft = facingLeft;
        cachedActor.getBounds();
    }

    public final void removeAttached() {
        if (target != null) {
            target.clearLinks();
            target = null;
        }
    }

   /**
    * Runs one frame: integrate motion, run the behaviour for the kind, then refresh tracked bounds
    * and the facing bit. Kinds not listed only move.
    */
   public final void updateLogic() {
      // Fold the integer position back into the 8.8 fixed-point position,
      // then integrate speed and acceleration.
      anchorX += (posX - (anchorX >> 8)) << 8;
      anchorY += (posY - (anchorY >> 8)) << 8;
      // Speed moves the position before acceleration is added, so an acceleration set during this
      // frame first shows in the next frame's movement.
      anchorX += speedX;
      anchorY += speedY;
      speedX += accelX;
      speedY += accelY;
      // Acceleration lasts one frame. A behaviour that wants steady acceleration, such as item
      // action 38, has to set it again every frame.
      accelX = 0;
      accelY = 0;
      // The integer position is refreshed before the kind behaviour runs. Behaviours therefore
      // read this frame's position, and any posX or posY they write is folded in by the next
      // update.
      posX = anchorX >> 8;
      posY = anchorY >> 8;
      // The label lets a branch leave the whole kind switch with break kindSwitch. For kind 9 that
      // skips every shared check after the action switch: defeat, throw, peck and eat, attack,
      // mode and push-out. The bounds refresh and facing bit at the end still run.
      kindSwitch: switch (kind) {
      case 0:
         updatePlayer();
         break;
      case 2:
         updatePlatform();
         break;
      case 3: {
         Actor item = this;
         switch (action) {
         case 4:
            if (intersects(GameCanvas.player.bounds, item.bounds)) {
               GameCanvas.player.handleInput(2);
               // The push follows the player's facing: negative attributes when facing left,
               // positive when facing right. Action 5 then waits out the animation before
               // re-arming action 4, so contact gives one hit per cycle.
               if (GameCanvas.player.facingLeft) {
                  GameCanvas.player.onEvent(11, -item.attributes, item.hitOffsetY, item);
               } else {
                  GameCanvas.player.onEvent(11, item.attributes, item.hitOffsetY, item);
               }
               item.setCell(5);
            }
            break;
         case 5:
            if (item.isAtCellEnd()) {
               item.setCell(4);
            }
            break;
         case 16:
            item.getBounds();
            // Players already in action 111 or 112 are not caught again.
            if (GameCanvas.player.action != 111 && GameCanvas.player.action != 112
                     && intersects(GameCanvas.player.bounds, item.bounds)) {
               GameCanvas.player.posX = item.posX;
               GameCanvas.player.posY = item.posY;
               GameCanvas.player.speedX = GameCanvas.player.speedY = 0;
               GameCanvas.player.setCell(111);
            }
            break;
         case 33: {
            // The linked item is checked once. hitTimer is set to -1 straight after, whether or not
            // an item in action 35 was found.
            if (item.hitTimer != -1) {
               Actor linkedItem;
               if ((linkedItem = GameCanvas.findEntity(item.hitTimer)) != null && linkedItem.kind == 3
                        && linkedItem.action == 35) {
                  linkedItem.setCell(8);
               }
               item.hitTimer = -1;
            }
            // 5120 in 8.8 is 20 pixels per frame, one tile, so a falling item cannot pass a whole
            // tile between two landing checks.
            if (item.speedY > 5120) {
               item.speedY = 5120;
            }
            int tile;
            // Tile values below 20, other than 2, let the item keep falling; any other tile lands
            // it. The landing snaps posY down to the tile edge, for example 187 becomes 180.
            if ((tile = GameCanvas.getTile(item.posX / 20, item.posY / 20)) < 20 && tile != 2) {
               break;
            }
            item.speedY = 0;
            item.posY = item.posY / 20 * 20;
            item.setCell(34);
            break;
         }
         case 34:
            if (item.isAtCellEnd()) {
               item.flags |= 0x40;
            }
            break;
         case 37:
            item.timer = 101;
            if (!item.isSupported()) {
               item.setCell(38);
            }
            break;
         case 38:
            item.timer = 101;
            if (item.isSupported()) {
               item.setCell(37);
               item.getBounds();
               item.markTiles(item.bounds, false);
               // Rests the item one pixel below the tile edge taken from its bottom bound, for
               // example bounds[3] 127 gives posY 121.
               item.posY = item.bounds[3] / 20 * 20 + 1;
               item.speedY = 0;
               item.accelY = 0;
               break;
            }
            // 512 is 2 pixels per frame squared in 8.8. It must be set on every unsupported frame
            // because update() clears acceleration after using it.
            item.accelY = 512;
            break;
         case 43:
            if (intersects(GameCanvas.player.bounds, item.getBounds()) && item.flags != 128) {
               if (item.hitTimer >= 0) {
                  GameCanvas.findEntity(item.hitTimer).flags = 0;
               }
               GameCanvas.stopMusic();
               GameCanvas.playSound(13);
               item.setCell(44);
            }
            break;
         case 44:
            if (item.isAtCellEnd()) {
               GameCanvas.removeEntity(item);
            }
            break;
         default:
            break;
         }
         break;
      }
      case 4: {
         Actor prop = this;
         switch (action) {
         case 0:
         case 4:
            if (prop.hitTimer == -1 && prop.mode == -1) {
               break;
            }
            // Acts only while the player overlaps in mode 2 and input is on or an actor is held.
            // resetInput consumes the held key so one press acts once.
            if ((onGround || playerHolder != null) && intersects(GameCanvas.player.bounds, prop.bounds)
                     && GameCanvas.player.state == 2) {
               if (GameCanvas.isKeyHeld(16388)) {
                  if (prop.hitTimer != -1) {
                     // form 0 attaches the player to the linked actor at once; any other
                     // value sets quakeTimer instead.
                     if (prop.form == 0) {
                        Actor linkedActor;
                        if ((linkedActor = GameCanvas.findEntity(prop.hitTimer)) != null) {
                           GameCanvas.player.setCarrier(linkedActor);
                        }
                     } else {
                        GameCanvas.quakeTimer = 160;
                     }
                     // The player is stopped and moved to this actor's x only on entering action
                     // 6, not on every frame.
                     if (GameCanvas.player.action != 6) {
                        GameCanvas.player.accelY = 0;
                        GameCanvas.player.accelX = 0;
                        GameCanvas.player.speedY = 0;
                        GameCanvas.player.speedX = 0;
                        GameCanvas.player.posX = prop.posX;
                        GameCanvas.player.setCell(6);
                     }
                  }
                  GameCanvas.resetInput();
               }
               // With form 1 the carrier is attached on every frame of action 6 rather than
               // on the key press.
               if (prop.hitTimer != -1 && prop.form == 1 && GameCanvas.player.action == 6) {
                  if (GameCanvas.player.isAtCellEnd()) {
                     GameCanvas.player.flags |= 0x40;
                  }
                  Actor linkedActor;
                  if ((linkedActor = GameCanvas.findEntity(prop.hitTimer)) != null) {
                     GameCanvas.player.setCarrier(linkedActor);
                  }
               }
            }
            if (prop.mode != -1 && prop.partner != null && prop.partner.kind == 4
                     && prop.partner.action == 39) {
               prop.setCell(18);
            }
            break;
         case 114:
            prop.getBounds();
            if (GameCanvas.player.action != 94 && GameCanvas.player.action != 24 && GameCanvas.player.action != 47
                     && GameCanvas.player.action != 54 && GameCanvas.player.action != 117
                     && intersects(GameCanvas.player.bounds, prop.bounds)) {
               GameCanvas.player.posX = prop.posX + 6;
               GameCanvas.player.posY = prop.posY + 6;
               GameCanvas.player.speedX = GameCanvas.player.speedY = 0;
               GameCanvas.player.partner = prop;
               GameCanvas.player.setCell(94);
            }
            break;
         case 121: {
            // Keeps the player out of the barrier, checking only the side the player faces.
            // Example: posX 100 and width 40. A left-facing player at 120 is moved to 140, and a
            // right-facing one at 85 is moved to 80.
            int width = prop.bounds[2] - prop.bounds[0];
            if (GameCanvas.player.facingLeft && GameCanvas.player.posX > prop.posX
                     && GameCanvas.player.posX <= prop.posX + width) {
               GameCanvas.player.posX = prop.posX + width;
            }
            if (!GameCanvas.player.facingLeft && GameCanvas.player.posX < prop.posX
                     && GameCanvas.player.posX >= prop.posX - width / 2) {
               GameCanvas.player.posX = prop.posX - width / 2;
            }
            // Barrier cycle: 121 stands while enabled is set. Clearing it plays 123 to the end,
            // then 122 waits until enabled is set again.
            if (!enabled) {
               prop.setCell(123);
            }
            break;
         }
         case 122:
            if (enabled) {
               prop.setCell(121);
            }
            break;
         case 123:
            if (prop.isAtCellEnd()) {
               prop.setCell(122);
            }
            break;
         default:
            break;
         }
         break;
      }
      case 5: {
         Actor zone = this;
         switch (action) {
         case 0:
            if (intersects(GameCanvas.player.bounds, zone.bounds)) {
               enabled = true;
               // Records which side the barrier prompt must be faced from. Action 9 reads
               // releaseFlag and holdFlag when it has no goodsId.
               releaseFlag = true;
               GameCanvas.removeEntity(zone);
            }
            break;
         case 1:
            if (intersects(GameCanvas.player.bounds, zone.bounds)) {
               GameCanvas.queueScript(GameCanvas.scriptFor(zone.goodsId));
               GameCanvas.removeEntity(zone);
            }
            break;
         case 4:
            if (intersects(GameCanvas.player.bounds, zone.bounds)) {
               // Without goodsId the actor stays, so state 15 is entered again on any later
               // overlapping frame that meets the conditions.
               if (zone.goodsId == -1) {
                  if (GameCanvas.player.action != 54 && playerStats[1] > 0) {
                     GameCanvas.setGameState(15);
                  }
               } else {
                  // A pending script flag is consumed instead of starting a new script; the actor
                  // is removed in both cases.
                  if (!GameCanvas.scriptPending) {
                     GameCanvas.startScript(GameCanvas.scriptFor(zone.goodsId));
                  } else {
                     GameCanvas.scriptPending = false;
                  }
                  GameCanvas.removeEntity(zone);
               }
            }
            break;
         case 6:
            if (intersects(GameCanvas.player.bounds, zone.bounds) && GameCanvas.player.action != 117
                     && GameCanvas.player.action != 134 && GameCanvas.player.action != 135
                     && GameCanvas.player.action != 133 && onGround) {
               // The seven-second timer starts on the first overlapping frame and is reset to 0
               // only by the timeout.
               if (talkWaitStart == 0L) {
                  talkWaitStart = System.currentTimeMillis();
               }
               if (!GameCanvas.isKeyDown(1) && !GameCanvas.isTouchIn(210, 20, 60, 60)) {
                  talkHintShown = true;
                  ambushing = false;
               } else {
                  if (GameCanvas.player.action != 117 && GameCanvas.player.action != 134
                           && GameCanvas.player.action != 135 && GameCanvas.player.action != 133 && onGround) {
                     GameCanvas.player.setCell(9);
                  }
                  talkHintShown = false;
                  GameCanvas.playSound(22);
                  if (zone.goodsId != -1) {
                     ambushing = true;
                     GameCanvas.startScript(GameCanvas.scriptFor(zone.goodsId));
                  }
                  GameCanvas.removeEntity(zone);
               }
               // Give up waiting for the talk key after seven seconds
               if (System.currentTimeMillis() - talkWaitStart > 7000L) {
                  ambushing = true;
                  talkWaitStart = 0L;
                  talkHintShown = false;
                  GameCanvas.removeEntity(zone);
               }
               break;
            }
            // Leaving the actor hides the hint on every frame.
            talkHintShown = false;
            break;
         case 7:
            if (intersects(GameCanvas.player.bounds, zone.bounds)) {
               enabled = true;
               holdFlag = true;
               GameCanvas.removeEntity(zone);
            }
            break;
         case 8:
            if (intersects(GameCanvas.player.bounds, zone.bounds) && (onGround || playerHolder != null
                     || GameCanvas.player.action == 33 || GameCanvas.player.action == 61)) {
               // The low bit of the player's flags is set together with facingLeft so the two
               // agree before the player's own update.
               GameCanvas.player.facingLeft = zone.facingLeft;
               if (zone.facingLeft) {
                  GameCanvas.player.flags |= 1;
               } else {
                  GameCanvas.player.flags &= ~1;
               }
               GameCanvas.startScript(GameCanvas.scriptFor(zone.goodsId));
               GameCanvas.removeEntity(zone);
            }
            break;
         case 9:
            if (intersects(GameCanvas.player.bounds, zone.bounds) && !isDone) {
               triggered = false;
               if (zone.goodsId != -1) {
                  // Goods already in mode 2 remove this actor without showing a prompt.
                  if (GameCanvas.findEntity(zone.goodsId).state == 2) {
                     GameCanvas.removeEntity(zone);
                     break;
                  }
                  // Screen position for the prompt: the goods' position minus the camera, raised
                  // by the goods' height, plus 2. Example: goods at y 300, camera y 100 and height
                  // 30 give promptY 172.
                  promptX = GameCanvas.findEntity(zone.goodsId).posX - GameCanvas.cameraX;
                  promptY = GameCanvas.findEntity(zone.goodsId).posY - GameCanvas.cameraY
                           - (GameCanvas.findEntity(zone.goodsId).bounds[3]
                                    - GameCanvas.findEntity(zone.goodsId).bounds[1])
                           + 2;
               }
               // With goods the player must face toward them. Without goods the player must face
               // the side recorded by action 0 or 7.
               if (zone.goodsId != -1
                        ? GameCanvas.findEntity(zone.goodsId).posX > GameCanvas.player.posX
                                 ? !GameCanvas.player.facingLeft
                                 : GameCanvas.player.facingLeft
                        : releaseFlag && GameCanvas.player.facingLeft || holdFlag && !GameCanvas.player.facingLeft) {
                  engaged = true;
                  toggleDuck();
                  if (stopFlag) {
                     attackArmed = true;
                     if (zone.goodsId != -1) {
                        triggered = true;
                        // The press counts as well timed only while frameCount modulo getPeriod(1)
                        // of sprites[11] is above 3.
                        if (GameCanvas.frameCount % GameCanvas.sprites[11].getPeriod(1) > 3) {
                           strikeReady = true;
                        } else {
                           strikeReady = false;
                        }
                     }
                     if (GameCanvas.isKeyDown(65568)) {
                        triggered = false;
                        attackArmed = false;
                        GameCanvas.playSound(18);
                        GameCanvas.player.setCell(241);
                        if (strikeReady) {
                           isDone = true;
                           stopFlag = false;
                           engaged = false;
                           if (zone.goodsId != -1) {
                              new StringBuffer().append("m_GoodsType=").append(zone.goodsId);
                              GameCanvas.findEntity(zone.goodsId).setCell(24);
                              GameCanvas.playSound(16);
                           } else {
                              enabled = false;
                           }
                           GameCanvas.removeEntity(zone);
                        } else {
                           // A badly timed press still plays the sound and sets player action 241,
                           // and the prompt comes back for another try.
                           attackArmed = true;
                        }
                     }
                     break;
                  }
                  isDone = false;
                  attackArmed = false;
                  triggered = false;
                  break;
               }
               engaged = false;
               break;
            }
            engaged = false;
            stopFlag = false;
            attackArmed = false;
            triggered = false;
            break;
         case 10:
            // Sets the state on every frame the actor exists, without any contact check.
            GameCanvas.setGameState(12);
            break;
         case 11:
            if (intersects(GameCanvas.player.bounds, zone.bounds)) {
               // The actor is removed even when openDialog returns false.
               if (GameCanvas.openDialog(0, 0, 139, -1)) {
                  GameCanvas.setGameState(21);
               }
               GameCanvas.removeEntity(zone);
            }
            break;
         case 12:
            if (intersects(GameCanvas.player.bounds, zone.bounds)) {
               stopFlag = false;
               attackArmed = false;
               engaged = false;
               isDone = false;
            }
            break;
         case 13:
            if (intersects(GameCanvas.player.bounds, zone.bounds) && onGround) {
               charging = true;
               // The switch acts once: it queues the script, triggers the trap for goodsId and
               // removes itself.
               if (GameCanvas.isKeyDown(65568)) {
                  charging = false;
                  grabbed = true;
                  GameCanvas.queueScript(GameCanvas.scriptFor(zone.goodsId));
                  triggerTrap(zone.goodsId);
                  GameCanvas.removeEntity(zone);
               }
               break;
            }
            charging = false;
            break;
         case 14:
            if (intersects(GameCanvas.player.bounds, zone.bounds)) {
               GameCanvas.queueScript(GameCanvas.scriptFor(zone.goodsId));
               GameCanvas.removeEntity(zone);
               enabled = false;
            }
            break;
         default:
            break;
         }
         break;
      }
      case 6:
         updateCreature();
         break;
      case 7: {
         // Only action 10 hurts on contact, but every effect removes itself when its animation
         // ends.
         if (action == 10) {
            getBounds();
            if (intersects(bounds, GameCanvas.player.bounds)) {
               GameCanvas.player.onEvent(4, 0, 0, this);
            }
         }
         if (isAtCellEnd()) {
            GameCanvas.removeEntity(this);
         }
         break;
      }
      case 8:
         updateTrigger();
         break;
      case 9: {
         Actor enemy = this;
         getBounds();
         // The pending dialog is cleared only when it belongs to this actor; a pending dialog of
         // another actor is left alone.
         if (enemy.charge > 0 && intersects(enemy.bounds, GameCanvas.talkZone)) {
            GameCanvas.setPendingDialog(enemy, 0, enemy.bounds);
         } else if (GameCanvas.nextDialog != null && GameCanvas.nextDialog.id == enemy.id) {
            GameCanvas.resetPendingDialog();
         }
         // Here kind is always 9, so the enemy case below always runs.
         switch (enemy.kind) {
         case 9: {
            enemy.speedX = 0;
            // These flags choose which shared checks run after the action switch; each action sets
            // its own mix.
            boolean defeated = false;
            boolean checkAttack = true;
            boolean checkThrow = false;
            boolean checkEat = false;
            boolean checkPeck = false;
            enemy.distToPlayer = Math.abs(enemy.posX - GameCanvas.player.posX);
            if (!enemy.isFacingTarget(GameCanvas.player)) {
               checkPeck = true;
               checkEat = true;
            }
            enemy.groundState = enemy.threatLevel();
            // alertMode stuns every active enemy not already in action 24, 0 or 27. It also frees
            // the player from a grab in action 13 or 75.
            if (alertMode && enemy.action != 24 && enemy.action != 0 && enemy.action != 27 && enemy.isActive()) {
               enemy.setCell(24);
               GameCanvas.playSound(16);
               if (GameCanvas.player.action == 13 || GameCanvas.player.action == 75) {
                  GameCanvas.player.cancelGrab();
               }
            }
            // Nothing solid under the enemy: turn away from the wall and start walking
            if (GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20) < 12
                     && GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20 + 1) < 12
                     && GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20) != 7
                     && GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20 + 1) != 7
                     && GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20 + 1) != 2) {
               if (GameCanvas.getTile(enemy.bounds[0] / 20, enemy.posY / 20) >= 12) {
                  enemy.facingLeft = true;
               } else if (GameCanvas.getTile(enemy.bounds[2] / 20, enemy.posY / 20) >= 12) {
                  enemy.facingLeft = false;
               }
               // An enemy in action 0 keeps its action. Any other starts walking at 455, about 1.8
               // pixels per frame.
               if (enemy.action != 0) {
                  enemy.setCell(3);
                  enemy.attacking = true;
                  enemy.speedX = enemy.facingLeft ? -455 : 455;
               }
            }
            if (enemy.linkedIndex != -1 && (GameCanvas.findEntity(enemy.linkedIndex).action == 121
                     || GameCanvas.findEntity(enemy.linkedIndex).kind == 27)) {
               // This is the same barrier clamp as prop action 121, applied to this enemy against
               // its blocker; the worked numbers are there.
               int width = GameCanvas.findEntity(enemy.linkedIndex).bounds[2] - GameCanvas.findEntity(enemy.linkedIndex).bounds[0];
               if (intersects(enemy.bounds, GameCanvas.findEntity(enemy.linkedIndex).bounds)) {
                  if (enemy.facingLeft && enemy.posX > GameCanvas.findEntity(enemy.linkedIndex).posX
                           && enemy.posX <= GameCanvas.findEntity(enemy.linkedIndex).posX + width) {
                     enemy.posX = GameCanvas.findEntity(enemy.linkedIndex).posX + width;
                  }
                  if (!enemy.facingLeft && enemy.posX < GameCanvas.findEntity(enemy.linkedIndex).posX
                           && enemy.posX >= GameCanvas.findEntity(enemy.linkedIndex).posX - width / 2) {
                     enemy.posX = GameCanvas.findEntity(enemy.linkedIndex).posX - width / 2;
                  }
               }
               // Damage from damageTable for the level is taken on every frame of overlap with the
               // blocker's hitBox. Action 0 stops further damage.
               if (intersects(enemy.bounds, GameCanvas.findEntity(enemy.linkedIndex).hitBox) && enemy.action != 0) {
                  enemy.charge -= damageTable[GameCanvas.levelIndex];
                  if (enemy.charge <= 0) {
                     enemy.setCell(0);
                     if (GameCanvas.player.state <= 1) {
                        GameCanvas.sceneCounter = 0;
                     }
                  } else {
                     enemy.setCell(8);
                  }
               }
            }
            // Actions that end with break kindSwitch skip every shared check after this switch.
            switch (enemy.action) {
            case 0:
            case 66:
               if (enemy.target != null) {
                  enemy.target = null;
               }
               enemy.speedX = 0;
               enemy.speedY = 0;
               enemy.state = 2;
               if (enemy.isAtCellEnd()) {
                  enemy.flags |= 0x80;
               }
               break kindSwitch;
            case 1:
            case 30:
               if (enemy.state == 0) {
                  enemy.facingLeft = GameCanvas.player.posX - enemy.posX > 0;
               }
               if (enemy.action == 30) {
                  enemy.speedX = enemy.facingLeft ? 1820 : -1820;
               } else {
                  enemy.speedX = enemy.facingLeft ? 1820 : -1820;
               }
               // Moves at 1820, about 7.1 pixels per frame, until the animation ends, then falls
               // in action 29.
               if (enemy.isAtCellEnd()) {
                  enemy.setCell(29);
               }
               break kindSwitch;
            case 2:
            case 3:
               enemy.state = 0;
               if (enemy.action == 3) {
                  enemy.attacking = true;
                  enemy.speedX = enemy.facingLeft ? -455 : 455;
                  // cooldown counts the frames the enemy stands in action 2 at a turn point before
                  // it flips and walks again.
                  enemy.waitTicks = 20;
               }
               if (enemy.attacking) {
                  // Patrol range is counted in whole tiles from hitTimer as home x. Integer
                  // division truncates toward zero. With hitTimer 400 and attributes 3 the turn
                  // happens once posX is 320 or less; with form 3, once it is 480 or more.
                  int leftRange = enemy.attributes;
                  int rightRange = enemy.form;
                  // Probes one column ahead, at rows 1 to 3 above the enemy's tile row. Any tile
                  // value of 12 or more there counts as a wall.
                  int column = enemy.posX / 20 + (enemy.facingLeft ? -1 : 1);
                  boolean wallAhead = false;
                  for (int row = 1; row <= 3; row++) {
                     if (GameCanvas.getTile(column, enemy.posY / 20 - row) >= 12) {
                        wallAhead = true;
                        break;
                     }
                  }
                  // Turn around at a wall, at a ledge or at the end of the patrol range
                  if (wallAhead || !enemy.isOnEdge()
                           || (enemy.posX - enemy.hitTimer) / 20 < -leftRange && enemy.facingLeft
                           || (enemy.posX - enemy.hitTimer) / 20 > rightRange && !enemy.facingLeft) {
                     enemy.setCell(2);
                     if (enemy.waitTicks > 0) {
                        enemy.waitTicks--;
                     } else {
                        enemy.waitTicks = 20;
                        enemy.setCell(3);
                        enemy.facingLeft = !enemy.facingLeft;
                     }
                  }
               }
               checkPeck = true;
               // Shift binds looser than +, so this compares the player's bottom with the enemy's
               // vertical midpoint. The centre x below is computed the same way.
               if (enemy.groundState == 6 && (GameCanvas.player.action == 26 || GameCanvas.player.action == 24
                        || GameCanvas.player.action == 47 || GameCanvas.player.action == 39)
                        && GameCanvas.player.bounds[3] < enemy.bounds[1] + enemy.bounds[3] >> 1) {
                  // Only enemies with goodsId 0 catch the player here; checkAttack is cleared
                  // either way.
                  if (enemy.goodsId == 0) {
                     GameCanvas.player.setCell(117);
                     carriedCount = 0;
                     enemy.speedY = 0;
                     enemy.speedX = 0;
                     GameCanvas.player.posY = enemy.bounds[1];
                     GameCanvas.player.posX = enemy.bounds[0] + enemy.bounds[2] >> 1;
                     // The anchors are rewritten too, so the fixed-point fraction is dropped and
                     // the player sits exactly on the pixel.
                     GameCanvas.player.anchorY = GameCanvas.player.posY << 8;
                     GameCanvas.player.anchorX = GameCanvas.player.posX << 8;
                     enemy.setCell(27);
                  }
                  checkAttack = false;
               }
               if (enemy.action == 27 || !enemy.hasTarget && enemy.tryChase(GameCanvas.player)
                        || GameCanvas.targetEntity != null
                                 && (GameCanvas.targetEntity.action == 6 || GameCanvas.targetEntity.action == 12)
                                 && enemy.tryChase(GameCanvas.targetEntity)) {
                  enemy.state = 1;
               }
               if (!enemy.isFacingTarget(GameCanvas.player) && Math.abs(enemy.posX - GameCanvas.player.posX) < 35
                        && Math.abs(enemy.posY - GameCanvas.player.posY) < 20
                        && GameCanvas.player.facingLeft == enemy.facingLeft) {
                  enemy.spawnChild(4, 95);
               } else {
                  enemy.removeAttached();
               }
               break;
            case 4:
            case 25:
               enemy.advance(true);
               checkEat = true;
               checkPeck = false;
               checkThrow = true;
               if (enemy.action == 4) {
                  enemy.speedX = enemy.facingLeft ? -1820 : 1820;
               } else {
                  enemy.speedX = enemy.facingLeft ? -455 : 455;
               }
               if (intersects(GameCanvas.player.bounds, enemy.bounds)) {
                  enemy.waitTicks = 3;
                  enemy.startDash(14, 11, 1);
               } else {
                  enemy.chaseTarget();
               }
               break;
            case 6:
               if (GameCanvas.getTile(enemy.bounds[0] / 20, enemy.posY / 20) < 12
                        && GameCanvas.getTile(enemy.bounds[2] / 20, enemy.posY / 20) < 12
                        || GameCanvas.player.posY - enemy.posY < 20) {
                  carried = enemy;
                  checkEat = true;
                  checkThrow = true;
                  if (enemy.isAtCellEnd()) {
                     enemy.waitTicks = 0;
                     enemy.chaseTarget();
                  }
               } else {
                  enemy.setCell(2);
               }
               break;
            case 8:
               enemy.state = 1;
               if (GameCanvas.getTile(enemy.bounds[0] / 20, enemy.bounds[3] / 20 - 1) < 12
                        && GameCanvas.getTile(enemy.bounds[2] / 20, enemy.bounds[3] / 20 - 1) < 12) {
                  enemy.speedX = enemy.facingLeft ? 682 : -682;
               }
               if (enemy.isAtCellEnd()) {
                  enemy.target = null;
                  enemy.setCell(26);
               }
               break;
            case 9:
            case 12:
            case 15: {
               checkAttack = true;
               checkEat = true;
               checkPeck = false;
               checkThrow = true;
               enemy.speedX = 0;
               if (GameCanvas.player.action != 9 && Math.abs(GameCanvas.player.posX - enemy.posX) < 60
                        && GameCanvas.stageMode == 0 && GameCanvas.player.facingLeft != enemy.facingLeft) {
                  enemy.spawnIfAbsent(21, GameCanvas.player.posX, GameCanvas.player.bounds[1] - 40);
               } else {
                  enemy.removeAttached();
               }
               if (intersects(GameCanvas.player.bounds, enemy.hitBox) && GameCanvas.player.action == 9
                        && GameCanvas.player.isFacingTarget(enemy) && GameCanvas.isKeyHeld(49412)) {
                  GameCanvas.player.onEvent(34, 0, 0, enemy);
                  enemy.stuckTimer = -1;
                  if (enemy.action == 12) {
                     enemy.setCell(20);
                  } else {
                     enemy.setCell(21);
                  }
               }
               if (enemy.isAtCellEnd()) {
                  enemy.removeAttached();
                  enemy.setCell(26);
                  // moveSpeed 2 halves the wait before the next move: 10 frames instead of 20.
                  if (enemy.moveSpeed == 2) {
                     enemy.waitTicks = 10;
                  } else {
                     enemy.waitTicks = 20;
                  }
               }
               break;
            }
            case 11:
            case 14:
               // If the tile one column to the right is not 20, the wind-up goes straight to its
               // follow-up action.
               if (GameCanvas.getTile(enemy.posX / 20 + 1, enemy.posY / 20) != 20) {
                  if (enemy.action == 11) {
                     enemy.setCell(12);
                  } else {
                     enemy.setCell(15);
                  }
                  break kindSwitch;
               }
               checkEat = true;
               if (enemy.target == null && Math.abs(enemy.posX - GameCanvas.player.posX) < 71 && enemy.frameIndex >= 6) {
                  // Flag 1 makes this dialog show only once.
                  if (GameCanvas.isFlagClear(1)) {
                     setEventFlag(1);
                     if (GameCanvas.openDialog(0, 0, 51, -1)) {
                        GameCanvas.setGameState(21);
                     }
                  }
                  if (GameCanvas.player.isFacingTarget(enemy) && Math.abs(enemy.posY - GameCanvas.player.posY) < 20) {
                     enemy.spawnChild(13, 77);
                  }
               }
               if (enemy.target != null && Math.abs(enemy.posX - GameCanvas.player.posX) < 71
                        && GameCanvas.player.action != 65 && GameCanvas.player.action != 66 && GameCanvas.player.action != 47) {
                  new StringBuffer().append("Range ver=").append(enemy.posY - GameCanvas.player.posY);
                  // The player lunges at 2275, about 8.9 pixels per frame. extra picks both the
                  // player action and the enemy action.
                  if (GameCanvas.isKeyDown(33024) && actionMode == 0 && onGround && GameCanvas.player.state != 2
                           && Math.abs(enemy.posY - GameCanvas.player.posY) < 20 && GameCanvas.player.isFacingTarget(enemy)) {
                     GameCanvas.player.speedX = GameCanvas.player.facingLeft ? -2275 : 2275;
                     enemy.removeAttached();
                     enemy.spawnChild(14, 45);
                     GameCanvas.player.setCell(enemy.extra == 0 ? 134 : 135);
                     enemy.spawnChild(19, 45);
                     enemy.setCell(enemy.extra == 0 ? 13 : 75);
                     break kindSwitch;
                  }
               }
               if (enemy.isAtCellEnd()) {
                  if (GameCanvas.player.isFacingTarget(enemy)) {
                     enemy.spawnChild(15, 45);
                  }
                  if (enemy.action == 11) {
                     enemy.setCell(12);
                  } else {
                     enemy.setCell(15);
                  }
               }
               break;
            case 13:
            case 75:
               enemy.advance(true);
               // From frameIndex 6 the player is pinned to the enemy, and a 20-pixel push moves
               // both by one tile. The camera keeps the player 240 pixels from its left edge.
               if (enemy.frameIndex >= 6) {
                  enemy.removeAttached();
                  GameCanvas.player.posX = enemy.posX;
                  GameCanvas.player.posY = enemy.posY;
                  enemy.advance(true);
                  if (maxLeftTile == 20) {
                     GameCanvas.player.posX = enemy.posX += 20;
                  } else if (maxRightTile == 20) {
                     GameCanvas.player.posX = enemy.posX -= 20;
                  }
                  GameCanvas.cameraX = GameCanvas.player.posX - 240;
               }
               if (!enemy.isAtCellEnd()) {
                  // Pressing the key before the animation ends finishes the enemy. Letting the
                  // animation end frees the enemy into action 25 and turns the player round.
                  if (!GameCanvas.isKeyDown(65568) && !GameCanvas.isKeyHeld(65568)) {
                     break;
                  }
                  GameCanvas.playSound(19);
                  enemy.removeAttached();
                  enemy.charge = 0;
                  enemy.setCell(22);
                  GameCanvas.player.onEvent(6, 133, enemy.posX, enemy);
                  GameCanvas.player.removeAttached();
                  enemy.collectCoin();
                  break;
               }
               enemy.removeAttached();
               enemy.setCell(25);
               GameCanvas.player.facingLeft = !GameCanvas.player.facingLeft;
               GameCanvas.player.cancelGrab();
               enemy.startDash(15, 12, enemy.extra);
               GameCanvas.player.setCell(11);
               GameCanvas.player.removeAttached();
               break;
            case 18:
               if (enemy.isAtCellEnd()) {
                  enemy.chaseTarget();
               }
               break;
            case 19:
               GameCanvas.player.setCell(11);
               if (enemy.isAtCellEnd()) {
                  enemy.setCell(26);
                  enemy.state = 1;
               }
               break;
            case 20:
            case 21:
               enemy.advance(true);
               checkEat = true;
               if (enemy.moveSpeed == 2) {
                  enemy.waitTicks = 10;
               } else {
                  enemy.waitTicks = 20;
               }
               if (!enemy.hasWallAbove()) {
                  enemy.speedX = enemy.facingLeft ? 682 : -682;
               }
               if (enemy.isAtCellEnd()) {
                  enemy.setCell(26);
               }
               break;
            case 22:
               checkPeck = true;
               if (enemy.isAtCellEnd()) {
                  enemy.removeAttached();
                  defeated = true;
                  // Tile 19 under the enemy selects action 1 instead of 0.
                  if (GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20) == 19) {
                     enemy.setCell(1);
                  } else {
                     enemy.setCell(0);
                  }
                  break;
               }
               break kindSwitch;
            case 24:
            case 62:
               if (enemy.isAtCellEnd()) {
                  defeated = true;
                  if (GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20) == 19) {
                     enemy.setCell(1);
                  } else {
                     enemy.facingLeft = !enemy.facingLeft;
                     enemy.setCell(0);
                  }
                  break;
               }
               break kindSwitch;
            case 26:
               enemy.advance(true);
               enemy.removeAttached();
               if (GameCanvas.getTile(enemy.bounds[0] / 20, enemy.bounds[3] / 20 - 1) < 12
                        && GameCanvas.getTile(enemy.bounds[2] / 20, enemy.bounds[3] / 20 - 1) < 12
                        && GameCanvas.getTile(enemy.bounds[0] / 20, enemy.bounds[3] / 20 - 2) < 12
                        && GameCanvas.getTile(enemy.bounds[2] / 20, enemy.bounds[3] / 20 - 2) < 12) {
                  if (enemy.distToPlayer < 60) {
                     enemy.facingLeft = GameCanvas.player.posX < enemy.posX;
                  } else {
                     enemy.facingLeft = GameCanvas.player.posX > enemy.posX;
                  }
               }
               enemy.speedX = enemy.facingLeft ? 455 : -455;
               checkEat = true;
               checkPeck = false;
               enemy.chaseTarget();
               checkThrow = false;
               break;
            case 27:
               // dropped is static and cleared once read, so only one enemy sees each
               // release.
               if (dropped) {
                  enemy.setCell(6);
                  checkPeck = false;
                  dropped = false;
               } else {
                  checkPeck = true;
                  GameCanvas.sceneCounter = 60;
                  GameCanvas.player.speedX = GameCanvas.player.speedY = 0;
                  GameCanvas.player.posY = enemy.bounds[1];
                  GameCanvas.player.posX = enemy.bounds[0] + enemy.bounds[2] >> 1;
                  GameCanvas.player.anchorY = GameCanvas.player.posY << 8;
                  GameCanvas.player.anchorX = GameCanvas.player.posX << 8;
               }
               break;
            case 29:
               enemy.target = null;
               enemy.speedX = 0;
               // speedY is set back to 4551 every frame, so the fall is a steady 4551/256, about
               // 17.8 pixels per frame. That is under one 20-pixel tile.
               enemy.accelY = 1536;
               enemy.speedY = 4551;
               carried = null;
               if (GameCanvas.player.state <= 1) {
                  GameCanvas.sceneCounter = 0;
               }
               if (GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20) >= 18
                        || GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20 + 1) >= 18) {
                  // When only the tile below is landable, posY first moves down a tile. Example:
                  // 237 becomes 257, then snaps to 241. If the current tile is landable, 237 snaps
                  // to 221.
                  if (GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20) < 18
                           && GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20 + 1) >= 18) {
                     enemy.posY += 20;
                  }
                  enemy.posY = enemy.posY / 20 * 20 + 1;
                  enemy.accelY = 0;
                  enemy.accelX = 0;
                  enemy.speedY = 0;
                  enemy.speedX = 0;
                  enemy.setCell(0);
                  enemy.waitTicks = 10;
               }
               if (!enemy.isOnEdge() && GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20) != 2) {
                  break kindSwitch;
               }
               enemy.speedY = 0;
               enemy.accelY = 0;
               enemy.setCell(0);
               enemy.waitTicks = 10;
               break kindSwitch;
            case 32:
               // The partner is looked up from linkedIndex on first use and then kept.
               if (enemy.partner == null && enemy.linkedIndex != -1) {
                  enemy.partner = GameCanvas.findEntity(enemy.linkedIndex);
               }
               enemy.partner.speedX = enemy.speedX = enemy.facingLeft ? -910 : 910;
               enemy.partner.setCell(23);
               if (!enemy.partner.isSupported()) {
                  enemy.partner.setCell(10);
                  enemy.partner.speedY = 2560;
                  enemy.setCarrier(null);
                  enemy.facingLeft = !enemy.facingLeft;
                  enemy.setCell(3);
               }
               break;
            case 35:
               enemy.speedX = enemy.facingLeft ? 1820 : -1820;
            // Action 35 sets its speed and falls through to share the end check of action 65.
            case 65:
               if (enemy.isAtCellEnd()) {
                  GameCanvas.sceneCounter = 0;
                  enemy.setCell(66);
               }
               break kindSwitch;
            case 37:
               // Holds posY at the middle of the tile row of the top bound, for example bounds[1]
               // 133 gives 130.
               enemy.posY = enemy.bounds[1] / 20 * 20 + 10;
               if (GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20) == 5) {
                  enemy.speedX = enemy.facingLeft ? -682 : 682;
               } else {
                  enemy.setCell(38);
               }
               if (Math.abs(enemy.posX - GameCanvas.player.posX) < 71) {
                  enemy.setCell(39);
               }
               break kindSwitch;
            case 38:
               enemy.pushPlayerOut();
               if (enemy.partner == null && enemy.linkedIndex != -1 && (enemy.flags & 0x10) != 0) {
                  enemy.setCarrier(GameCanvas.findEntity(enemy.linkedIndex));
               }
               enemy.snapToGround();
               // The cooldown is decremented only when there is no obstacle and no stomp. The test
               // is post-decrement, so from cooldown 15 the earliest attack comes on the 17th such
               // frame. canReach is asked only once the cooldown is below zero.
               if (!enemy.checkObstacle() && !enemy.tryStomp() && (enemy.waitTicks-- < 0 && enemy.canReach())) {
                  enemy.setCell(39);
               }
               break kindSwitch;
            case 39:
               enemy.pushPlayerOut();
               enemy.snapToGround();
               if (!enemy.checkObstacle() && !enemy.tryStomp()) {
                  if (enemy.isAtCellEnd()) {
                     enemy.waitTicks = 15;
                     enemy.setCell(38);
                  }
                  if (intersects(enemy.hitBox, GameCanvas.player.bounds)) {
                     GameCanvas.player.onEvent(4, 0, 0, enemy);
                  }
               }
               break kindSwitch;
            case 40:
               enemy.snapToGround();
               if (enemy.isAtCellEnd()) {
                  if (enemy.charge <= 0) {
                     enemy.setCell(29);
                     enemy.setCarrier(null);
                  } else {
                     enemy.setCell(38);
                  }
               }
               break kindSwitch;
            case 41:
               if (enemy.isAtCellEnd()) {
                  enemy.setCell(29);
               }
               break kindSwitch;
            default:
               break;
            }
            if (enemy.lastAction == 8) {
               enemy.target = null;
            }
            // Being on an enemy path or standing over tile 2 defeats the enemy at once, unless it
            // is already dying or was defeated this frame.
            if ((enemy.isOnEnemyPath(4, 47) || GameCanvas.getTile(enemy.posX / 20, enemy.posY / 20 + 1) == 2)
                     && enemy.action != 22 && !defeated) {
               enemy.charge = 0;
               defeated = true;
               enemy.setCell(22);
            }
            // A defeated enemy releases any grab and skips the remaining checks.
            if (defeated) {
               carried = null;
               if (GameCanvas.player.state <= 1) {
                  GameCanvas.sceneCounter = 0;
               }
               break;
            }
            if (checkThrow) {
               // A hitbox with equal left and right edges has no width and is ignored.
               if (GameCanvas.player.hitBox[0] != GameCanvas.player.hitBox[2] && intersects(enemy.bounds, GameCanvas.player.hitBox)
                        && isPlayerThrowing()) {
                  GameCanvas.player.onEvent(17, 0, 0, enemy);
                  if (enemy.action != 18) {
                     enemy.setCell(18);
                  }
               }
            }
            // Peck is tried first, and eat only when peck is off or fails. Either success sets the
            // player's health to 3 and skips the attack and mode checks.
            if (checkPeck && enemy.tryPeck() || checkEat && enemy.tryEat()) {
               GameCanvas.player.charge = 3;
               break;
            }
            if (checkAttack) {
               if ((enemy.action == 12 || enemy.action == 15) && enemy.logicDelay == 0
                        && enemy.hitBox[0] != enemy.hitBox[2]
                        && intersects(GameCanvas.player.bounds, enemy.hitBox)) {
                  if (enemy.action == 9 && enemy.logicDelay == 0) {
                     enemy.setLogicDelay(3);
                  }
                  // Players in action 47 or 24 take hit 20 instead of hit 4.
                  if (GameCanvas.player.action != 47 && GameCanvas.player.action != 24) {
                     if (GameCanvas.player.action == 117) {
                        applyHitCost(enemy);
                     } else {
                        GameCanvas.player.onEvent(4, enemy.stuckTimer, 0, enemy);
                     }
                  } else {
                     GameCanvas.player.onEvent(20, enemy.stuckTimer, 0, enemy);
                  }
               }
            }
            // Flag 0x10 is clear only while the enemy is in mode 0.
            if (enemy.state == 0) {
               enemy.flags &= ~0x10;
               if (GameCanvas.player.state > 2 && enemy.canReach()) {
                  GameCanvas.player.onEvent(32, 0, 0, enemy);
               }
            } else {
               enemy.flags |= 0x10;
               if (GameCanvas.player.state <= 1 && GameCanvas.player.isFacingTarget(enemy) && enemy.groundState != 0) {
                  GameCanvas.player.onEvent(32, 0, 0, enemy);
               }
            }
            enemy.pushPlayerOut();
            // While blocked between, sceneCounter is capped at 3 and then counts down by one per
            // frame to 0.
            if (enemy.isBlockedBetween(GameCanvas.player) && GameCanvas.player.state <= 1) {
               if (GameCanvas.sceneCounter > 3) {
                  GameCanvas.sceneCounter = 3;
               } else if (GameCanvas.sceneCounter > 0) {
                  GameCanvas.sceneCounter--;
               }
            }
            break;
         }
         default:
            break;
         }
         break;
      }
      case 11:
         updateRope();
         break;
      case 12:
         updateItem();
         break;
      case 13:
         updatePickup();
         break;
      case 17: {
         switch (action) {
         case 0:
            if (isGrabbableState(GameCanvas.player.action) && intersects(GameCanvas.player.bounds, bounds)
                     && (action != 22 || frameIndex > 4)) {
               GameCanvas.player.posX = posX;
               GameCanvas.player.posY = posY;
               GameCanvas.player.speedX = GameCanvas.player.speedY = 0;
               GameCanvas.player.setCell(61);
            }
            break;
         default:
            break;
         }
         break;
      }
      case 21:
         updateBehavior();
         break;
      case 22:
         handleInteraction();
         break;
      case 23:
         saveCheckpoint();
         break;
      case 26:
         updateLauncher();
         break;
      case 27: {
         getBounds();
         switch (action) {
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
            if (GameCanvas.player.action != 54 && intersects(hitBox, GameCanvas.player.bounds)) {
               pushPlayerOut();
               GameCanvas.player.onEvent(4, 0, 0, this);
            }
            break;
         default:
            break;
         }
         break;
      }
      case 28:
         updateGrab();
         break;
      case 29:
         if (action == 0 && intersects(GameCanvas.player.bounds, bounds)) {
            // action is assigned directly, so this fires once; later frames see action 1.
            action = 1;
            GameCanvas.player.setCell(12);
            GameCanvas.playSound(14);
            applyHitCost(this);
         }
         break;
      case 31:
         updateHold();
         break;
      default:
         break;
      }
      // Bounds are refreshed after the behaviour so they include this frame's moves.
      if (boundsStale) {
         getBounds();
      }
      // The low bit of flags mirrors facingLeft. It is set last so that a turn made during this
      // frame is included.
      if (facingLeft) {
         flags |= 1;
         return;
      }
      flags &= ~1;
   }

   /**
    * False while actionMode is non-zero; otherwise true only for the listed player actions.
    */
   private static boolean isPlayerThrowing() {
      if (actionMode != 0) {
         return false;
      }
      switch (GameCanvas.player.action) {
      case 43:
      case 74:
      case 75:
      case 76:
      case 93:
      case 107:
         return true;
      default:
         return false;
      }
   }

   /**
    * Player actions in which a kind 17 block catches the player.
    */
   private static boolean isGrabbableState(int playerAction) {
      switch (playerAction) {
      case 18:
      case 19:
      case 21:
      case 22:
      case 24:
      case 25:
      case 26:
      case 27:
      case 39:
      case 40:
      case 47:
      case 131:
      case 132:
         return true;
      default:
         return false;
      }
   }

    /**
     * Resets actor state to initial values.
     */
    private void resetState() {
        facingLeft = (footTile == 26 || footTile == 27 || footTile == 13 || footTile == 16 || footTile == 17);
        setCell(29);
        target = null;
        speedX = (facingLeft ? -2730 : 2730);
        speedY = (footTile <= 13) ? 1365 : 682;
        accelY = 0;
    }

    /**
     * Steers the actor towards the target.
     * Handles movement toward target and interaction logic.
     */
    private void moveHook() {
        // A sum of two edges shifted left by 7 is the midpoint in 8-bit fixed point; for example,
        // left 100 and right 140 give 240 << 7 = 30720 = 120 * 256.
        int centerX = (hitBox[0] + hitBox[2]) << 7;
        int centerY = (hitBox[1] + hitBox[3]) << 7;
        int aimX, aimY;

        // Start from the actor's own position
        if (hookX == 0 && hookY == 0) {
            direction = 0;
            hookX = centerX;
            hookY = centerY;
        }

        // Calculate target position
        if (activeTarget == null) {
            // With nothing to hook, the aim point is 140 px (35840 / 256) ahead of the hitbox
            // centre on the facing side.
            aimX = (facingLeft ? centerX - 35840 : centerX + 35840);
            aimY = centerY;
        } else {
            aimX = (activeTarget.bounds[0] + activeTarget.bounds[2]) << 7;
            aimY = (activeTarget.bounds[1] + activeTarget.bounds[3]) << 7;
        }

        // Move towards target depending on state (approaching or returning)
        if (direction == 0) {
            int dist = GameCanvas.approxDistance(aimX - hookX, aimY - hookY);

            if (dist == 0) {
                hookX = aimX;
                hookY = aimY;
            } else {
                // Each call moves the hook 70 px (17920 / 256) along the unit vector toward the
                // aim point, and arrival is tested against that same step size.
                hookX += 17920 * (aimX - hookX) / dist;
                hookY += 17920 * (aimY - hookY) / dist;
            }

            if (dist < 17920) {
                // Reached target vicinity
                if (activeTarget == null) {
                    direction = 1; // Switch to returning
                } else if (activeTarget.kind == 3 && activeTarget.action == 8) {
                    int tx = 0;
                    int ty = 0;
                    hookX = 0;
                    hookY = 0;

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
                    } else if (onGround) {
                        setCell(0);
                    }
                } else if (activeTarget.kind == 17 && (partner == null || partner.action != 7)) {
                    if (countPresses(65568) || action == 124) {
                        // Enough presses
                        setCell(159);
                        activeTarget.setCell(7);
                        setCarrier(activeTarget);
                        activeTarget.target = null;
                        activeTarget = null;
                        target = null;
                        hookY = 0;
                        hookX = 0;
                    } else if (pressCount > 0) {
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
                        hookY = 0;
                        hookX = 0;
                    }
                } else if (activeTarget.kind == 9) {
                    // Interaction with Type 9
                    if (countPresses(65568) || action == 124) {
                        setCell(130);
                        activeTarget.setCell(30);
                        setCarrier(activeTarget);
                        activeTarget = null;
                        hookY = 0;
                        hookX = 0;
                    } else if (pressCount > 0) {
                        setCell(156);
                        activeTarget.setCell(33);
                        setCarrier(activeTarget);
                        spawnIfAbsent(8, posX, bounds[1] - 40);
                    } else {
                        setCell(157);
                        activeTarget.setCell(2);
                        target = null;
                        activeTarget = null;
                        hookY = 0;
                        hookX = 0;
                    }
                }
            }
        } else {
            // The return leg measures from the hook back to the hitbox centre and then steps the
            // hook toward it by the same 70 px.
            int dist = GameCanvas.approxDistance(hookX - centerX, hookY - centerY);

            if (dist == 0) {
                hookX = centerX;
                hookY = centerY;
            } else {
                hookX -= 17920 * (hookX - centerX) / dist;
                hookY -= 17920 * (hookY - centerY) / dist;
            }

            if (dist < 17920) {
                // Returned to origin
                hookX = 0;
                hookY = 0;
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
        if (swingSpeed != 0 || swingAngle != 0) {
            // swingAngle is the angle in degrees << 8, and swingSpeed is its velocity; gravity
            // pulls the velocity by 2 * cos(angle) every frame.
            swingAngle += swingSpeed << 1;
            swingSpeed -= (GameCanvas.cosDeg(swingAngle >> 8) << 1);
            int lastDirection = direction;
            direction = swingAngle > 0 ? 1 : -1;
            // One eighth of the velocity is removed each time the angle changes sign, which damps
            // the swing as it passes the bottom.
            if (lastDirection != direction) {
                swingSpeed -= swingSpeed >> 3;
            }
            GameCanvas.player.facingLeft = (swingSpeed < 0);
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
            hookX = 0;
            hookY = 0;
            activeTarget = null;
            return;
        } else if (GameCanvas.isKeyHeld(8)) {
            facingLeft = false;
            setCell(47);
            speedX = (facingLeft ? -2275 : 2275);
            speedY = -2275;
            hookX = 0;
            hookY = 0;
            activeTarget = null;
            return;
        } else if (GameCanvas.isKeyHeld(8256)) {
            // Pumping only adds energy while the swing is on the far side and moving back toward
            // the centre. The angle is first pushed to at least 5 degrees (1280); at -1280 the
            // kick is (20480 - 1280) / 80 = 240.
            if (swingAngle <= 0 && swingSpeed >= 0) {
                int margin;
                if (swingAngle <= 0 && swingAngle > -1280) {
                    swingAngle = -1280;
                } else {
                    swingAngle += 512;
                }
                margin = 20480 + swingAngle;
                swingSpeed += margin / 80;
            }
            setCell(126);
        } else if (GameCanvas.isKeyHeld(4112)) {
            if (swingAngle >= 0 && swingSpeed <= 0) {
                int margin;
                if (swingAngle >= 0 && swingAngle < 1280) {
                    swingAngle = 1280;
                } else {
                    swingAngle -= 512;
                }
                margin = 20480 - swingAngle;
                swingSpeed -= margin / 80;
            }
            setCell(126);
        } else if (GameCanvas.isKeyHeld(16388)) {
            if (ropeLength > 8) {
                ropeLength--;
            }
        } else if (GameCanvas.isKeyHeld(33024)) {
            if (ropeLength < 12) {
                ropeLength++;
            }
        } else if (action != 125 && (isAtCellEnd() || frameIndex == 0)) {
            // Idle action
            setCell(125);
        }

        // This hard-clamps the length factor to 4..16 and then steps it one unit per frame back
        // toward the 8..12 band that the up and down keys allow.
        if (ropeLength > 16) ropeLength = 16;
        if (ropeLength < 4) ropeLength = 4;
        if (ropeLength > 12) ropeLength--;
        if (ropeLength < 8) ropeLength++;

        // Apply swing physics to player position
        Actor p = GameCanvas.player;
        // The rope length is ropeLength * 2275 in fixed point; for example, 10 gives 22750, about
        // 89 px.
        int ropeLen = ropeLength * 2275;
        int angle = swingAngle >> 8;
        int offsetX = ropeLen * GameCanvas.cosDeg(angle) >> 8;
        int offsetY = ropeLen * GameCanvas.sinDeg(angle) >> 8;

        p.anchorX = hookX + offsetX;
        // Using the absolute offset keeps the player below the hook point at any angle.
        p.anchorY = hookY + Math.abs(offsetY);
        p.posX = p.anchorX >> 8;
        p.posY = p.anchorY >> 8;
        // Zeroing the player's speeds stops normal movement from shifting the position that the
        // swing just set.
        p.accelY = 0;
        p.accelX = 0;
        p.speedY = 0;
        p.speedX = 0;

        // Clamp angle
        if (swingAngle < -15360) {
            swingAngle = -15360;
            swingSpeed = 0;
        }
        if (swingAngle > 15360) {
            swingAngle = 15360;
            swingSpeed = 0;
        }

        // Stop if near zero
        if ((swingAngle & ~0x7F) == 0 && (swingSpeed & ~0x7F) == 0) {
            swingSpeed = 0;
            swingAngle = 0;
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

            int playerDist = GameCanvas.approxDistance(a.posX - GameCanvas.player.posX, a.posY - GameCanvas.player.posY);

            // Check conditions for adding to pool
            if ((a.kind == 3 && a.action == 8 && playerDist < 280
                    || (a.kind == 17 && (a.action == 5 || a.action == 6)))
                    && GameCanvas.player.state <= 2
                    && GameCanvas.player.isFacingTarget(a)
                    && posY > a.posY
                    || (a.kind == 9 && (a.action == 3 || a.action == 2)
                    && Math.abs(a.posY - GameCanvas.player.posY) / 20 < 2
                    && GameCanvas.approxDistance(a.posX - GameCanvas.player.posX, a.posY - GameCanvas.player.posY) < 280
                    && a.mode == 2)) {

                if (GameCanvas.player.isFacingTarget(a) && GameCanvas.player.state <= 2) {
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
            if (footTile != 3 && underFootTile == 3) {
                posY += 20;
            }
        } else if (footTile < 12 && underFootTile >= 12) {
            posY += 20;
        }

        speedY = 1;
        if (landed) {
            accelY = 0;
            accelX = 0;
            speedY = 0;
            speedX = 0;
            waitTicks = 18;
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
        if (action != 13 && action != 87 && action != 36 && state != 1 && action != 15) {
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
            // same onGround/playerHolder test used in the helpers.
            if (!GameCanvas.isKeyHeld(16388)) {
                if (onGround || playerHolder != null) {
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
            if (state == 0) {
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
            if (state == 0) {
                setCell(13);
                speedX = 3640;
                speedX = canTurn() ? 0 : speedX;
                return true;
            }
            facingLeft = false;
        } else if ((action == 15 && runFrames >= 8)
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
        if (!onGround && playerHolder == null) {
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
            // The cell 1 animation starts only on frames where frameCount is a multiple of 100.
            if (GameCanvas.frameCount % 100 == 0) {
                setCell(1);
            } else if ((action != 1 || isAtCellEnd()) && action != 174) {
                if ((state & 8) != 0) {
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
            stepRight = !facingLeft;
            stepLeft = facingLeft;
        }

        return true;
    }

    /**
     * Helper for moving in the facing direction.
     */
    private boolean handleDashInput() {
        speedY = 0;

        if (!onGround && playerHolder == null) {
            startFall(0);
            interruptible = false;
            attackPending = false;
            return false;
        }

        if ((state & 8) != 0) {
            setCell(141);
            speedX = facingLeft ? -1137 : 1137;
        } else if (footTile <= 18
                || (!facingLeft || footLeftTile >= 12 || wallLeft)
                && (facingLeft || footRightTile >= 12 || wallRight)) {

            // Blocked ahead or standard move
            if (GameCanvas.getTile(posX / 20, posY / 20 - 2) == 20) {
                setCell(87);
                speedX = 0;
            } else {
                if (action != 15) {
                    runFrames = 0;
                }
                setCell(15);
                if (facingLeft) {
                    // Speed drops from 2275 to 455 when maxLeftTile (facing left) or maxRightTile
                    // (facing right) is in 18..23 inclusive.
                    speedX = (maxLeftTile < 18 || maxLeftTile > 23) ? -2275 : -455;
                } else {
                    speedX = (maxRightTile < 18 || maxRightTile > 23) ? 2275 : 455;
                }
            }
        } else {
            setCell(28);
            speedX = facingLeft ? -1137 : 1137;
        }

        // Vertical adjustment based on footTile
        if (footTile == 14 || footTile == 15) {
            speedY = speedX >> 1;
        } else if (footTile == 17 || footTile == 16) {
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
    private static boolean countPresses(int key) {
        // Presses count only during actions 137, 122 or 156; any other action resets the counter
        // to 0.
        if (GameCanvas.player.action != 137 && GameCanvas.player.action != 122 && GameCanvas.player.action != 156) {
            pressCount = 0;
            return false;
        }

        if (GameCanvas.isKeyDown(key)) {
            // Each press adds 8, or 5 in action 156 without a partner, and each frame without a
            // press takes 1 away, never going below 0. Reaching 40 takes five quick presses, or
            // eight at the slower rate.
            pressCount += (GameCanvas.player.action == 156 && GameCanvas.player.partner == null ? 5 : 8);
        } else {
            pressCount--;
        }

        if (pressCount < 0) {
            pressCount = 0;
        }

        if (pressCount >= 40) {
            return true;
        }
        return false;
    }

    /**
     * Updates actor behavior based on current action and proximity.
     */
    private void updateBehavior() {
        // Every state except 2 checks collisions, so the hurt animation cannot be hit again.
        boolean checkHits = true;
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
                checkHits = true;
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
                checkHits = false;
                if (isAtCellEnd()) {
                    setCell(11);
                }
                break;
            case 3:
            case 16:
                checkHits = true;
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
        if (checkHits) {
            // Checks run in priority order: this actor hitting the player, then the player hitting
            // it, then plain body overlap, which pushes the player one body width ahead of this
            // actor unless a tile 20 is there.
            if (intersects(hitBox, GameCanvas.player.bounds)) {
                GameCanvas.player.onEvent(4, 0, 0, this);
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
                int playerWidth = GameCanvas.player.bounds[2] - GameCanvas.player.bounds[0];
                int newX = facingLeft ? posX - playerWidth : posX + playerWidth;
                int tile = GameCanvas.getTile(newX / 20, posY / 20 - 2);
                if (tile != 20) {
                    GameCanvas.player.posX = newX;
                }
            }
        }

        pushPlayerOut();
    }

    /** Zone handling when the player touches this actor: camera limits, highlighting and removal. */
    private void handleInteraction() {
        // Each tick a zone first releases the camera limit it set, if that limit still equals its
        // own edge. Cases 10 to 13 set it again while the player stays in the hit box, so leaving
        // the box frees the limit.
        if (hitTimer == 10 && bounds[0] == GameCanvas.limitLeft) {
            GameCanvas.limitLeft = 0;
        }
        if (hitTimer == 11 && bounds[2] == GameCanvas.limitRight) {
            GameCanvas.limitRight = 0;
        }
        if (hitTimer == 12 && bounds[1] == GameCanvas.limitTop) {
            GameCanvas.limitTop = 0;
        }
        if (hitTimer == 13 && bounds[3] == GameCanvas.limitBottom) {
            GameCanvas.limitBottom = 0;
        }
        // This return comes after the release above, so a zone outside the camera bounds never
        // keeps a limit.
        if (!Actor.intersects(this.bounds, GameCanvas.cameraBounds)) {
            return;
        }

        Actor player = GameCanvas.player;
        if ((GameCanvas.player.state & 0x20) != 0) {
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
                    GameCanvas.highlightTarget(this);
                } else if (GameCanvas.currentSequence != null && !Actor.intersects(player.bounds, GameCanvas.currentSequence.bounds)) {
                    GameCanvas.clearTarget();
                }
                // Removed on overlap when the current sequence's entity exists and passes
                // isSafeSpot.
                if (Actor.intersects(player.bounds, this.bounds) && GameCanvas.currentSequence != null && GameCanvas.findEntity(GameCanvas.currentSequence.mode) != null && isSafeSpot(GameCanvas.findEntity(GameCanvas.currentSequence.mode))) {
                    GameCanvas.clearTarget();
                    GameCanvas.removeEntity(this);
                    return;
                }
                break;
            case 1:
                if (GameCanvas.currentSequence == null && Actor.intersects(player.bounds, this.hitBox)) {
                    GameCanvas.highlightTarget(this);
                }
                if (GameCanvas.currentSequence != null && isSafeSpot(GameCanvas.findEntity(GameCanvas.currentSequence.mode))) {
                    GameCanvas.clearTarget();
                    GameCanvas.removeEntity(this);
                    return;
                }
                break;
            case 3:
                if (!Actor.intersects(player.bounds, this.bounds)) break;
                // The hit box's right and bottom edges, relative to posX and posY, give the camera
                // offset from cursorActor. A zero offset leaves that axis alone, and the zone is
                // removed after one use.
                if (this.hitBox[2] - this.posX != 0) {
                    GameCanvas.targetCameraX = GameCanvas.cursorActor.posX - (this.hitBox[2] - this.posX);
                }
                if (this.hitBox[3] - this.posY != 0) {
                    GameCanvas.targetCameraY = GameCanvas.cursorActor.posY - (this.hitBox[3] - this.posY);
                }
                GameCanvas.removeEntity(this);
                return;
            case 10: {
                if (!Actor.intersects(this.bounds, GameCanvas.cameraBounds) || !Actor.intersects(this.hitBox, player.bounds)) break;
                GameCanvas.limitLeft = this.bounds[0];
                // Pushes the player back to 20 px right of the left limit only when chaseState is 1,
                // the player is at or left of that line, and the player faces left outside action
                // 13 or faces right in action 13.
                if (this.chaseState != 1 || GameCanvas.player.posX > GameCanvas.limitLeft + 20 || !(GameCanvas.player.facingLeft && GameCanvas.player.action != 13 || !GameCanvas.player.facingLeft && GameCanvas.player.action == 13)) break;
                GameCanvas.player.speedX = 0;
                GameCanvas.player.posX = GameCanvas.limitLeft + 20;
                return;
            }
            case 11: {
                if (!Actor.intersects(this.bounds, GameCanvas.cameraBounds) || !Actor.intersects(this.hitBox, player.bounds)) break;
                GameCanvas.limitRight = this.bounds[2];
                // Right-limit counterpart of case 10, tested on facing alone.
                if (this.chaseState != 1 || GameCanvas.player.posX < GameCanvas.limitRight - 20 || GameCanvas.player.facingLeft) break;
                GameCanvas.player.speedX = 0;
                GameCanvas.player.posX = GameCanvas.limitRight - 20;
                return;
            }
            case 12: {
                if (!Actor.intersects(this.bounds, GameCanvas.cameraBounds) || !Actor.intersects(this.hitBox, player.bounds)) break;
                try {
                    GameCanvas.limitTop = this.bounds[1];
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 13: {
                if (!Actor.intersects(this.bounds, GameCanvas.cameraBounds) || !Actor.intersects(this.hitBox, player.bounds)) break;
                GameCanvas.limitBottom = this.bounds[3];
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
            if (GameCanvas.getTile(px, py - dy) >= 12) return true;
        }
        return false;
    }

    /**
     * Returns true if the tile at the actor's current position is a ladder tile.
     * Tile type 2 is ladder.
     */
    private boolean isOnLadder() {
        return GameCanvas.getTile(posX / 20, posY / 20) == 2;
    }

    /** True when the tile one step in the facing direction is solid. */
    private boolean isWallAhead() {
        int col = posX / 20 + (facingLeft ? -1 : 1);
        int row = posY / 20;
        return GameCanvas.getTile(col, row) >= 12;
    }

    /**
     * Per-tick update: dialog zone, tile push, carrying the player and the
     * defeat sequence.
     */
    private void updateCreature() {
        if (action != 6 && Actor.intersects(bounds, GameCanvas.talkZone)) {
            GameCanvas.setPendingDialog(this, 0, bounds);
        } else if (GameCanvas.nextDialog != null && GameCanvas.nextDialog.id == id) {
            GameCanvas.resetPendingDialog();
        }
        // Speed 0 or below sets flag 0x10 every tick.
        if (screenDistance <= 0) {
            flags |= 0x10;
        }
        groundState = threatLevel();
        int tileId = GameCanvas.getTile(posX, (bounds[3] + 1) / 20);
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
        if (groundState == 6 && action == 2 && GameCanvas.player.action != 118 && GameCanvas.player.action != 117) {
            // Moves the player one bounds width away on the side it is already on: width 30 puts
            // it at posX+30 or posX-30.
            GameCanvas.player.posX = posX + (GameCanvas.player.posX > posX ? bounds[2] - bounds[0] : bounds[0] - bounds[2]);
        }
        switch (action) {
            case 7: {
                GameCanvas.player.posX = posX;
                GameCanvas.player.posY = posY - 25;
                break;
            }
            case 9: {
                GameCanvas.player.posX = posX;
                GameCanvas.player.posY = posY - 45;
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
                    GameCanvas.cursor = 0;
                    GameCanvas.setGameState(12);
                }
                break;
            }
            case 10:
            case 5: {
                this.speedX = 0;
                // On level index 6 an actor is spawned 40 px above this one, at rest and facing
                // right, before the switch to action 6.
                if (this.isAtCellEnd()) {
                    if (GameCanvas.levelIndex2 == 6) {
                        this.createEffect(15, 16, 18, 0xc9);
                        Actor.cachedActor.facingLeft = false;
                        Actor.cachedActor.posX = posX;
                        Actor.cachedActor.posY = posY - 40;
                        Actor.cachedActor.speedX = 0;
                        Actor.cachedActor.speedY = 0;
                        Actor.cachedActor.accelX = 0;
                        Actor.cachedActor.accelY = 0;
                        Actor.cachedActor.getBounds();
                        GameCanvas.addEntity(Actor.cachedActor);
                    }
                    this.setCell(6);
                    GameCanvas.targetEntity = null;
                    stateFlag = true;
                    GameCanvas.alertNearby(this);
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
                stateFlag = true;
                // Assignment, not a mask: every flag bit becomes set except 0x10.
                flags = ~0x10;
                if (GameCanvas.player.action == 117) {
                    GameCanvas.player.startFall(0);
                }
                return;
            }
        }
        if (action != 5 && action != 9 && groundState == 6) {
            if (GameCanvas.player.action == 26 || GameCanvas.player.action == 24 || GameCanvas.player.action == 47 || GameCanvas.player.action == 39) {
                // Shift binds looser than +, so this is the vertical midpoint: top 100 and bottom
                // 140 give 120. The player's bottom must be above it.
                if (GameCanvas.player.bounds[3] < bounds[1] + bounds[3] >> 1) {
                    GameCanvas.player.setCell(117);
                    Actor.carriedCount = 0;
                    this.speedY = 0;
                    this.speedX = 0;
                    GameCanvas.player.posY = bounds[1];
                    GameCanvas.player.posX = bounds[0] + bounds[2] >> 1;
                    // Anchors hold position in 1/256 px, so posY 100 becomes 25600. They are set
                    // together with posX and posY so both agree.
                    GameCanvas.player.anchorY = GameCanvas.player.posY << 8;
                    GameCanvas.player.anchorX = GameCanvas.player.posX << 8;
                    // Action 8 or above switches to 9, which holds the player 45 px up. Otherwise
                    // key 65568 switches to 7, which holds it 25 px up.
                    if (action >= 8) {
                        this.setCell(9);
                    } else if (GameCanvas.isKeyDown(65568)) {
                        this.setCell(7);
                    }
                }
            }
        }
        // tryPeck runs only when tryEat returns false, and the partner check only when both do.
        if (this.tryEat() || this.tryPeck() || GameCanvas.player.partner != null && GameCanvas.player.partner.kind == 17 && Actor.intersects(GameCanvas.player.partner.bounds, bounds)) {
            // Action 8 or above maps to 10; lower actions map to 5 with sound 25.
            if (action >= 8) {
                this.setCell(10);
            } else {
                this.setCell(5);
                GameCanvas.playSound(25);
            }
        }
    }
    /** Toggles the player between actions 0 and 240 on key 131072 or the on-screen button. */
    private static boolean toggleDuck() {
        // The touch strip is buttonWidth wide, ends at x 480 and spans y 285 to 320. stopFlag is
        // static, so all actors share the toggle state.
        if ((GameCanvas.isKeyDown(131072) || GameCanvas.isTouchIn(GameCanvas.WIDTH - GameCanvas.buttonWidth, 285, GameCanvas.buttonWidth, 35)) && (Actor.onGround && GameCanvas.player.action == 0 || GameCanvas.player.state == 1)) {
            if (Actor.stopFlag) {
                GameCanvas.player.setCell(0);
                Actor.stopFlag = false;
            } else {
                GameCanvas.player.setCell(240);
                Actor.stopFlag = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Looks up the given type in the triples of recordTable and unlocks the
     * matching record if it is not unlocked yet.
     */
    private static void triggerTrap(int type) {
        int index = -1;
        // recordTable is read as triples {type, a, b}, and the first match wins. A match at k 6
        // gives index 2 and arguments from entries 7 and 8.
        for (int k = 0; k < Config.recordTable.length; k += 3) {
            if (Config.recordTable[k] == type) {
                index = k / 3;
                break;
            }
        }
        // A non-zero dirtyFlags entry skips the unlock.
        if (index != -1 && GameCanvas.dirtyFlags[index] == 0) {
            GameCanvas.unlockRecord(index, Config.recordTable[index * 3 + 1], Config.recordTable[index * 3 + 2]);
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
        GameCanvas.sceneCounter = 60;
        facingLeft = GameCanvas.player.posX < posX;
        int dx = Math.abs(GameCanvas.player.posX - posX);
        int dy = Math.abs(GameCanvas.player.posY - posY);
        if (groundState == 0 && (dx > 354 || dy > 45 || Math.abs(GameCanvas.player.posY - posY) >= 20)) {
            // A vertical gap of 20 px or more ends the chase: flag 0x10 and sceneCounter are
            // cleared, and action 3 or 2 is picked from attacking.
            if (Math.abs(GameCanvas.player.posY - posY) >= 20) {
                flags &= ~0x10;
                GameCanvas.sceneCounter = 0;
                state = 0;
                if (attacking) {
                    this.setCell(3);
                } else {
                    this.setCell(2);
                }
                attacking = false;
                return;
            }
            // In this branch action 26 is started once per 60 decrements of waitTicks.
            if (waitTicks == 0) {
                waitTicks = 60;
                this.setCell(26);
                return;
            }
            --waitTicks;
            if (!this.isActive()) {
                flags &= ~0x10;
                GameCanvas.sceneCounter = 0;
                state = 0;
                if (attacking) {
                    this.setCell(3);
                } else {
                    this.setCell(2);
                }
                attacking = false;
                return;
            }
        } else if (groundState == 6) {
            if (distToPlayer >= 60 && Actor.onGround) {
                this.startDash(14, 11, extra);
                return;
            }
            // Holds in action 26 when both sides pass. The left side passes when the tile at
            // bounds[0] on this row is below 12 and it or the tile under it is non-zero, or when
            // posX >= the player's posX. The right side mirrors this with bounds[2] and <=.
            // Because || stops early, waitTicks is decremented only when a side fails, and any
            // positive value still holds. Otherwise it dashes.
            if ((GameCanvas.getTile(bounds[0] / 20, posY / 20) < 12 && (GameCanvas.getTile(bounds[0] / 20, posY / 20) != 0 || GameCanvas.getTile(bounds[0] / 20, posY / 20 + 1) != 0) || posX >= GameCanvas.player.posX) && (GameCanvas.getTile(bounds[2] / 20, posY / 20) < 12 && (GameCanvas.getTile(bounds[2] / 20, posY / 20) != 0 || GameCanvas.getTile(bounds[2] / 20, posY / 20 + 1) != 0) || posX <= GameCanvas.player.posX) || waitTicks-- > 0) {
                this.setCell(26);
                return;
            }
            this.startDash(14, 11, extra);
            return;
        }
        if (groundState == 5) {
            // Keeps stuckTimer at 1 or more once this branch runs.
            if (stuckTimer++ <= 0) {
                stuckTimer = 1;
            }
            // waitTicks is decremented every tick here; the dash needs it already below zero and
            // onGround set.
            if (waitTicks-- < 0 && Actor.onGround) {
                this.startDash(14, 11, 1);
                return;
            }
            this.setCell(26);
            return;
        }
        if (groundState == 2) {
            if (waitTicks-- <= 0) {
                this.setCell(25);
            }
        } else if (groundState == 1) {
            this.setCell(4);
        }
    }
    /** Sets the horizontal speed toward the facing side and switches to the chosen action. */
    private void startDash(int first, int second, int mode) {
        // Dash speed is 1820 either way. With weakened false, mode 1 picks action 15 and any
        // other mode 12.
        speedX = facingLeft ? -1820 : 1820;
        if (weakened) {
            this.setCell(mode == 1 ? first : second);
        } else {
            this.setCell(mode == 1 ? 15 : 12);
        }
    }
    private void spawnChild(int anim, int offsetY) {
        // target is read right after spawnAttached and must be non-null here. It is placed 240 px
        // right of cameraX and offsetY above cameraY+160.
        this.spawnAttached(12, 13, anim, 302);
        target.facingLeft = false;
        target.posX = GameCanvas.cameraX + 240;
        target.posY = GameCanvas.cameraY + 160 - offsetY;
    }

    /** True when this actor overlaps the hit box of a drawn kind-4 actor in action 47; the arguments are not used. */
    private boolean isOnEnemyPath(int x, int y) {
        for (int idx = 0; idx < GameCanvas.drawCount; ++idx) {
            if (GameCanvas.drawOrder[idx] == null || GameCanvas.drawOrder[idx].kind != 4 || GameCanvas.drawOrder[idx].action != 47 || GameCanvas.drawOrder[idx].hitBox == null || this.bounds == null || !Actor.intersects(this.bounds, GameCanvas.drawOrder[idx].hitBox)) continue;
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
        if (Actor.intersects(GameCanvas.player.hitBox, bounds)) {
            GameCanvas.player.setLogicDelay(2);
            charge -= 250;
            GameCanvas.playSound(15);
            setCell(40);
            return true;
        }
        return false;
    }
    /** Bounces the player's partner back off this actor, or stops it when its hit box touches this actor. */
    private boolean checkObstacle() {
        // The partner interacts only in actions 20 to 25.
        if (GameCanvas.player.partner != null && (GameCanvas.player.partner.action >= 26 || GameCanvas.player.partner.action < 20)) {
            return false;
        }

        // Only a partner moving toward this actor, or standing still, bounces: speedX times its
        // offset is then zero or negative.
        if (GameCanvas.player.partner != null && GameCanvas.player.partner.action != 25 && Actor.intersects(GameCanvas.player.partner.bounds, bounds) && GameCanvas.player.partner.speedX * (GameCanvas.player.partner.posX - posX) <= 0 && this.canReach()) {
            int partnerSpeed = GameCanvas.player.partner.speedX;
            // Speed grows by a quarter, then flips: 1820 becomes 2275, then -2275.
            GameCanvas.player.partner.speedX = partnerSpeed + (partnerSpeed >> 2);
            GameCanvas.player.partner.speedX = -GameCanvas.player.partner.speedX;
            this.setCell(39);
            GameCanvas.player.partner.setCell(GameCanvas.player.partner.action + 1);
        }
        if (GameCanvas.player.partner != null && Actor.intersects(GameCanvas.player.partner.hitBox, bounds)) {
            GameCanvas.player.partner.setCell(26);
            this.setCell(29);
            return true;
        }
        return false;
    }
    private void spawnIfAbsent(int anim, int px, int py) {
        if (target == null) {
            this.spawnAttached(12, 13, anim, 302);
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
                if (GameCanvas.getTile(other.posX / 20 + k, (other.bounds[3] + 1) / 20) >= 12 || GameCanvas.getTile(other.posX / 20 + k, (other.bounds[3] + 1) / 20) == 7) continue;
                return true;
            }
        } else {
            for (int k = 1; k < Math.abs(dist); ++k) {
                if (GameCanvas.getTile(other.posX / 20 - k, (other.bounds[3] + 1) / 20) >= 12 || GameCanvas.getTile(other.posX / 20 - k, (other.bounds[3] + 1) / 20) == 7) continue;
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
        int leftTile = GameCanvas.getTile(bounds[0] / 20, (bounds[3] + 1) / 20);
        int rightTile = GameCanvas.getTile(bounds[2] / 20, (bounds[3] + 1) / 20);
        if (leftTile < 12 && rightTile < 12) {
            return false;
        }
        return true;
    }

    /** Cycles actions 233 to 235 and launches the player when it touches the hit box. */
    private void updateLauncher() {
        if (this.animation != null) {
            this.animation.setState(this.spawnArgs[0]);
        }
        // The cycle runs from 234 (waiting for the player) to 233 (launch at cell end), then to
        // 235 and back to 234.
        switch (this.action) {
            case 233: {
                if (Actor.intersects(GameCanvas.player.bounds, this.hitBox)) {
                    GameCanvas.player.onEvent(24, 236, 0, this);
                }
                if (!this.isAtCellEnd()) break;
                this.setCell(235);
                this.flags &= ~0x40;
                GameCanvas.player.setCell(24);
                if (this.facingLeft) {
                    GameCanvas.player.facingLeft = true;
                } else {
                    GameCanvas.player.facingLeft = false;
                }
                // The launch sends the player 2275 horizontally toward this actor's facing and
                // 4778 upward.
                GameCanvas.player.speedX = GameCanvas.player.facingLeft ? -2275 : 2275;
                GameCanvas.player.speedY = -4778;
                return;
            }
            case 234: {
                if (!Actor.intersects(GameCanvas.player.bounds, this.hitBox)) break;
                if (this.facingLeft) {
                    GameCanvas.player.facingLeft = true;
                } else {
                    GameCanvas.player.facingLeft = false;
                }
                GameCanvas.player.onEvent(24, 236, 0, this);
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
        cachedActor.posX = GameCanvas.player.posX;
        cachedActor.posY = GameCanvas.player.posY;
        GameCanvas.incrementCounter(5);
        // Each value of counters[5] that is a multiple of ten raises playerStats[1], capped at 12;
        // the check runs after the counter is raised.
        if (playerStats[1] < 12 && GameCanvas.counters[5] % 10 == 0) {
            playerStats[1]++;
        }
    }

    /**
     * Draws a sloped rope between the corners of the box, bent at the player
     * while the player rides it, and handles getting on and off it.
     */
    private static void drawPlatformRope(int[] box, boolean forward, Actor rider) {
        boolean hit = Actor.intersects(GameCanvas.player.bounds, box);
        // Action 54 never counts as touching the rope.
        if (GameCanvas.player.action == 54) {
            hit = false;
        }
        int baseY = box[1];
        int endY = box[3] - GameCanvas.cameraY;
        int startX;
        int endX;
        if (forward) {
            startX = box[0] - GameCanvas.cameraX;
            endX = box[2] - GameCanvas.cameraX;
        } else {
            startX = box[2] - GameCanvas.cameraX;
            endX = box[0] - GameCanvas.cameraX;
        }
        int midX = -1;
        int midY = 0;
        int drawY;
        if (hit && Actor.releasedRope != rider) {
            if (GameCanvas.player.posX >= box[0] && GameCanvas.player.posX <= box[2]) {
                midX = GameCanvas.player.posX - GameCanvas.cameraX;
            }
            // Slope is 8.8 fixed point, and box[2] must differ from box[0]. A box 100 px wide that
            // drops 50 gives 128, so 40 px along the rope the drop is 20.
            int slope = (box[3] - box[1] << 8) / (box[2] - box[0]);
            int pivotY = forward ? slope * (GameCanvas.player.posX - box[0]) >> 8 : slope * (box[2] - GameCanvas.player.posX) >> 8;
            pivotY += baseY;
            // Pins the player 35 px above the rope only when its top is between 20 px above and 30
            // px below the rope point.
            if (midX != -1 && GameCanvas.player.bounds[1] >= pivotY - 20 && GameCanvas.player.bounds[1] <= pivotY + 30) {
                GameCanvas.player.posY = pivotY - 35;
                // speedY follows the slope: slope 128 gives 455.
                GameCanvas.player.speedY = slope * 910 >> 8;
                if (forward) {
                    GameCanvas.player.facingLeft = false;
                    GameCanvas.player.speedX = 2275;
                } else {
                    GameCanvas.player.facingLeft = true;
                    GameCanvas.player.speedX = -2275;
                }
                if (GameCanvas.player.action == 54) {
                    GameCanvas.player.posY += 40;
                } else if (GameCanvas.player.action != 42) {
                    GameCanvas.player.setCell(174);
                }
                if (GameCanvas.isKeyDown(33024)) {
                    // Storing the rider stops this rope from catching the player again until the
                    // player leaves the box, where it is cleared.
                    Actor.releasedRope = rider;
                    // The 40 px move is tentative: if footTile is above 20 after
                    // computeCollisionFlags, it is undone and the action ends.
                    GameCanvas.player.posY += 40;
                    GameCanvas.player.computeCollisionFlags();
                    if (Actor.footTile <= 20) {
                        GameCanvas.player.setCell(47);
                    } else {
                        GameCanvas.player.posY -= 40;
                        GameCanvas.player.handleAttackInput();
                    }
                } else if (GameCanvas.isKeyDown(16388) || forward && GameCanvas.isKeyDown(8) || !forward && GameCanvas.isKeyDown(2)) {
                    // The same tentative pattern applies to jumping off; footTile above 20 zeroes
                    // speed and ends the action.
                    GameCanvas.player.posY -= 40;
                    GameCanvas.player.setCell(173);
                    if (forward) {
                        GameCanvas.player.speedX = 2275;
                    } else {
                        GameCanvas.player.speedX = -2275;
                    }
                    GameCanvas.player.speedY = -2275;
                    GameCanvas.player.computeCollisionFlags();
                    if (Actor.footTile <= 20) {
                        GameCanvas.player.setCell(173);
                    } else {
                        GameCanvas.player.speedY = GameCanvas.player.speedX = 0;
                        GameCanvas.player.handleAttackInput();
                    }
                }
            }
            drawY = baseY - GameCanvas.cameraY;
            midY = pivotY - GameCanvas.cameraY;
        } else {
            if (!hit && Actor.releasedRope == rider) {
                Actor.releasedRope = null;
            }
            drawY = baseY - GameCanvas.cameraY;
        }
        // midX -1 means the player is not on the rope, so one straight line is drawn; otherwise
        // two segments bend at the player. Each line is drawn twice, 1 px apart, 39 px above the
        // box.
        if (midX == -1) {
            Actor.graphics.setColor(-3584205);
            GameCanvas.drawLine(Actor.graphics, startX, drawY - 39, endX, endY - 39);
            Actor.graphics.setColor(-3584205);
            GameCanvas.drawLine(Actor.graphics, startX + 1, drawY + 1 - 39, endX + 1, endY + 1 - 39);
        } else {
            Actor.graphics.setColor(-3584205);
            GameCanvas.drawLine(Actor.graphics, startX, drawY - 39, midX, midY - 39);
            GameCanvas.drawLine(Actor.graphics, midX, midY - 39, endX, endY - 39);
            Actor.graphics.setColor(-3584205);
            GameCanvas.drawLine(Actor.graphics, startX + 1, drawY + 1 - 39, midX + 1, midY + 1 - 39);
            GameCanvas.drawLine(Actor.graphics, midX + 1, midY + 1 - 39, endX + 1, endY + 1 - 39);
        }
    }

   // Reacts to the player touching this trigger, depending on its action.
   private void updateTrigger() {
      switch (action) {
         case 4:
            if (intersects(bounds, GameCanvas.player.bounds)) {
               GameCanvas.hint = GameCanvas.getHint(1 + GameCanvas.level, hitTimer);
               GameCanvas.hintTimer = -1;
               return;
            }
            if (GameCanvas.hintTimer <= 0) {
               GameCanvas.hint = null;
               return;
            }
            break;
         case 20:
            {
               // On level 0, trigger 9 is skipped while the player's state is 2 and stays for a
               // later touch.
               if (intersects(GameCanvas.player.bounds, bounds) && !(GameCanvas.level == 0 && hitTimer == 9 && GameCanvas.player.state == 2)) {
                  if (GameCanvas.openDialog(0, 1 + GameCanvas.level, hitTimer, -1)) {
                     GameCanvas.setGameState(21);
                  }
                  GameCanvas.removeEntity(this);
                  return;
               }
               break;
            }
         case 21:
            if (intersects(GameCanvas.player.bounds, bounds)) {
               if (GameCanvas.openDialog(2, 1 + GameCanvas.level, hitTimer, extra)) {
                  GameCanvas.setGameState(21);
               }
               GameCanvas.dialogLink = linkedIndex;
               GameCanvas.removeEntity(this);
               return;
            }
            break;
         case 23:
            for (int index = 0; index < GameCanvas.entityCount; index++) {
               if (GameCanvas.entities[index].kind == 9 && intersects(GameCanvas.entities[index].bounds, bounds)) {
                  GameCanvas.entities[index].hasTarget = true;
               }
            }
            break;
         case 25:
            if (intersects(GameCanvas.player.bounds, bounds)) {
               Actor linked;
               if (linkedIndex != -1 && (linked = GameCanvas.findEntity(linkedIndex)) != null && linked.kind == 22 && linked.hitTimer != 1) {
                  // A camera limit is released only if it still equals this barrier's edge, so a
                  // limit set by another barrier is kept.
                  if (linked.hitTimer == 10 && linked.bounds[0] == GameCanvas.limitLeft) {
                     GameCanvas.limitLeft = 0;
                  }
                  if (linked.hitTimer == 11 && linked.bounds[2] == GameCanvas.limitRight) {
                     GameCanvas.limitRight = 0;
                  }
                  if (linked.hitTimer == 12 && linked.bounds[1] == GameCanvas.limitTop) {
                     GameCanvas.limitTop = 0;
                  }
                  if (linked.hitTimer == 13 && linked.bounds[3] == GameCanvas.limitBottom) {
                     GameCanvas.limitBottom = 0;
                  }
                  if (GameCanvas.activeBarrier != null) {
                     GameCanvas.activeBarrier = null;
                  }
                  GameCanvas.removeEntity(linked);
               }
               GameCanvas.removeEntity(this);
               return;
            }
            break;
         case 27:
            return;
         case 31:
            {
               Actor linked = GameCanvas.findEntity(linkedIndex);
               // The && pairs bind first: either stateFlag with a kind 6 entity, or a kind 9 entity
               // in state 2.
               if (stateFlag && linked.kind == 6 || linked.state == 2 && linked.kind == 9) {
                  GameCanvas.timerActive = true;
                  // -1 tells case 33 that no time board has been spawned yet.
                  timeBoard = -1;
                  // chaseState is in seconds, e.g. 30 gives 30000 ms.
                  GameCanvas.timeLeft = chaseState * 1000;
                  GameCanvas.timeLimit = chaseState * 1000;
                  GameCanvas.removeEntity(this);
                  if (GameCanvas.alternateMode) {
                     GameCanvas.startMode(4);
                     return;
                  }
                  GameCanvas.startMode(5);
                  return;
               }
               break;
            }
         case 32:
            GameCanvas.findEntity(linkedIndex).setCell(1);
            GameCanvas.removeEntity(this);
            return;
         case 33:
            if (GameCanvas.timerActive && intersects(bounds, GameCanvas.player.bounds)) {
               if (timeBoard < 0) {
                  // Same screen spot where updateItem keeps actions 101-104.
                  posX = GameCanvas.cameraX + GameCanvas.WIDTH - 60;
                  posY = GameCanvas.cameraY + 60;
                  spawnEffect(12, 13, 101 + chaseState, 200);
               }
               timeBoard = chaseState;
               GameCanvas.removeEntity(this);
               return;
            }
            break;
         case 34:
            if (intersects(bounds, GameCanvas.player.bounds)) {
               GameCanvas.timerActive = false;
               GameCanvas.timeLeft = -1L;
               GameCanvas.removeEntity(this);
               return;
            }
            break;
         case 35:
            // Fires only while the player is falling.
            if (intersects(bounds, GameCanvas.player.bounds) && GameCanvas.player.speedY > 0) {
               GameCanvas.setGameState(12);
               return;
            }
            break;
         case 36:
            {
               flags |= 0x10;
               if (GameCanvas.findEntity(linkedIndex).charge <= 0) {
                  if (chaseState > 0) {
                     GameCanvas.runEvent(GameCanvas.getEvent(chaseState));
                  } else {
                     GameCanvas.setGameState(15);
                  }
                  GameCanvas.removeEntity(this);
                  return;
               }
               break;
            }
         case 37:
            // Pushes the player out of this block horizontally
            if (bounds[1] < GameCanvas.player.bounds[3] && bounds[3] > GameCanvas.player.bounds[1]) {
               // Only the edge moving into the block is pushed back. E.g. a player 20 px wide has
               // posX set 10 px left of the block.
               if (GameCanvas.player.bounds[2] > bounds[0] && GameCanvas.player.bounds[2] < bounds[2] && !GameCanvas.player.facingLeft) {
                  GameCanvas.player.posX = bounds[0] - (GameCanvas.player.bounds[2] - GameCanvas.player.bounds[0]) / 2;
               }
               if (GameCanvas.player.bounds[0] > bounds[0] && GameCanvas.player.bounds[0] < bounds[2] && GameCanvas.player.facingLeft) {
                  GameCanvas.player.posX = bounds[2] + (GameCanvas.player.bounds[2] - GameCanvas.player.bounds[0]) / 2;
               }
            }
            break;
         default:
            break;
      }
   }

   // Swings the rope, handles the player hanging on it and lets the player grab it.
   private void updateRope() {
      if (state == -1) {
         return;
      }
      if (this.swingSpeed != 0 || swingAngle != 0) {
         int prevAccel = this.swingSpeed;
         // Pendulum step: swingAngle is what goes to sinDeg/cosDeg (after >> 8), and swingSpeed
         // moves it. The sine term pulls swingSpeed back toward the centre.
         swingAngle += this.swingSpeed << 1;
         this.swingSpeed -= GameCanvas.sinDeg(swingAngle >> 8) << 1;
         // A sign change of swingSpeed marks the end of a swing. A goodsId 1 rope throws the
         // player off there, and it clears heldActor, so the input block below is skipped this
         // frame.
         if (state == 1 && this.heldActor == GameCanvas.player && goodsId == 1 && prevAccel * this.swingSpeed < 0) {
            facingLeft = swingAngle < 0;
            GameCanvas.player.releaseRope();
         }
         int prevSide = groundState;
         groundState = swingAngle > 0 ? 1 : -1;
         if (prevSide != groundState) {
            // Each time the swing crosses the centre it loses an eighth, e.g. 800 becomes 700.
            this.swingSpeed -= this.swingSpeed >> 3;
         }
      }
      if (state == 1) {
         Actor player;
         // goodsId 1 ropes take no input; they only release at a swing end.
         if (this.heldActor == GameCanvas.player && (player = GameCanvas.player).heldActor.goodsId != 1) {
            Actor rope = player.heldActor;
            // goodsId 4 climbs one step per frame and lets go once ropeLength is below 2.
            if (player.heldActor.goodsId == 4) {
               if (rope.ropeLength - 2 >= 0) {
                  rope.ropeLength--;
                  player.setCell(103);
               } else {
                  player.releaseRope();
               }
            } else if (GameCanvas.isKeyDown(65568)) {
               player.setCell(107);
            } else if (GameCanvas.isKeyHeld(4112)) {
               player.facingLeft = true;
            } else if (GameCanvas.isKeyHeld(8256)) {
               player.facingLeft = false;
            } else if (GameCanvas.isKeyDown(2)) {
               player.facingLeft = true;
               player.releaseRope();
            } else if (GameCanvas.isKeyDown(8)) {
               player.facingLeft = false;
               player.releaseRope();
            } else if (GameCanvas.isKeyDown(8256)) {
               // Pushes only while the swing already heads that way, so a press can't brake it.
               if (rope.swingAngle <= 0 && rope.swingSpeed >= 0) {
                  if (rope.swingAngle <= 0 && rope.swingAngle > -1280) {
                     rope.swingAngle = -1280;
                  } else {
                     rope.swingAngle += 512;
                  }
                  // The push shrinks toward the limit, e.g. swingAngle -1280 adds (20480 - 1280) /
                  // 80 = 240.
                  rope.swingSpeed += (20480 + rope.swingAngle) / 80;
               }
               player.setCell(!player.facingLeft ? 105 : 106);
            } else if (GameCanvas.isKeyDown(4112)) {
               if (rope.swingAngle >= 0 && rope.swingSpeed <= 0) {
                  if (rope.swingAngle >= 0 && rope.swingAngle < 1280) {
                     rope.swingAngle = 1280;
                  } else {
                     rope.swingAngle -= 512;
                  }
                  rope.swingSpeed -= (20480 - rope.swingAngle) / 80;
               }
               player.setCell(player.facingLeft ? 105 : 106);
            } else if (GameCanvas.isKeyDown(16388)) {
               // A press while swinging stops the rope dead. Climbing needs it to be still.
               if (rope.swingSpeed != 0 || rope.swingAngle != 0) {
                  rope.swingAngle = 0;
                  rope.swingSpeed = 0;
               } else if (player.action == 102 || player.action == 104 || player.action == 103 && player.frameIndex == 0) {
                  if (rope.ropeLength - 2 >= 0) {
                     rope.ropeLength--;
                     player.setCell(103);
                  } else {
                     player.setCell(102);
                  }
               } else if (player.action != 103 && player.isAtCellEnd()) {
                  player.setCell(102);
               }
            } else if (GameCanvas.isKeyDown(33024)) {
               if (rope.swingSpeed == 0 && rope.swingAngle == 0) {
                  // Climbing down stops two segments above maxRopeLength; past that the player
                  // drops with speedY 2275.
                  if (rope.ropeLength + 2 <= rope.maxRopeLength - 2) {
                     rope.ropeLength++;
                     player.setCell(56);
                  } else {
                     player.setCell(47);
                     player.speedX = 0;
                     player.speedY = 2275;
                     if (player.heldActor.goodsId == 2) {
                        GameCanvas.player.removeAttached();
                     }
                     player.heldActor.state = 0;
                     player.heldActor.heldActor = null;
                     player.state &= ~0x40;
                  }
               } else {
                  rope.swingAngle = 0;
                  rope.swingSpeed = 0;
               }
            } else if (player.action != 102 && (player.isAtCellEnd() || player.frameIndex == 0)) {
               player.setCell(102);
            }
         }
         // Checked again because releasing above sets state to -1.
         if (state == 1) {
            attachToRope(this.heldActor);
            if (goodsId == 2) {
               if (GameCanvas.player.target == null) {
                  GameCanvas.player.spawnAttached(12, 13, 11, 302);
               }
               GameCanvas.player.target.posY = (GameCanvas.player.bounds[1] + GameCanvas.player.bounds[3]) / 2;
               GameCanvas.player.target.posX = GameCanvas.player.posX;
               GameCanvas.player.target.facingLeft = false;
            }
         }
      }
      // Grab only when the player is on no rope (0x40 clear) and this rope is idle (state 0).
      if (isGrabbableState(GameCanvas.player.action) && GameCanvas.player.heldActor != this && (GameCanvas.player.state & 0x40) == 0 && state == 0) {
         Actor player = GameCanvas.player;
         Actor rope = this;
         int segment;
         if (player.anchorY < rope.anchorY) {
            segment = -1;
         } else {
            // The rope spans 2048 per segment, e.g. maxRopeLength 10 gives 20480 (80 px). The
            // player must be below the anchor, within that span on either side, and no more than 64
            // px past its end.
            int length = 2048 * rope.maxRopeLength;
            if (player.anchorX > rope.anchorX + length) {
               segment = -1;
            } else if (player.anchorX < rope.anchorX - length) {
               segment = -1;
            } else if (player.anchorY > rope.anchorY + length + 16384) {
               segment = -1;
            } else {
               int[] playerBox = player.getBounds();
               // Tests a 24 px strip on the side the rope faces rather than the full body.
               if (rope.facingLeft) {
                  playerBox[0] = (player.anchorX >> 8) - 24;
                  playerBox[2] = player.anchorX >> 8;
               } else {
                  playerBox[0] = player.anchorX >> 8;
                  playerBox[2] = (player.anchorX >> 8) + 24;
               }
               int reach = 2048 * rope.ropeLength;
               int angle = rope.swingAngle >> 8;
               int offsetX = reach * GameCanvas.sinDeg(angle) >> 8;
               int offsetY = reach * GameCanvas.cosDeg(angle) >> 8;
               if (offsetX > 0) {
                  // Pads 4 px each side and keeps [0] <= [2] whichever way the rope leans.
                  rope.bounds[0] = (rope.anchorX >> 8) - 4;
                  rope.bounds[2] = (rope.anchorX + offsetX >> 8) + 4;
               } else {
                  rope.bounds[0] = (rope.anchorX + offsetX >> 8) - 4;
                  rope.bounds[2] = (rope.anchorX >> 8) + 4;
               }
               rope.bounds[1] = rope.anchorY >> 8;
               // The bottom includes the unused length below the current segment.
               rope.bounds[3] = rope.anchorY + offsetY + length - reach >> 8;
               if (!intersects(playerBox, rope.bounds)) {
                  segment = -1;
               } else {
                  int grabSegment;
                  // Segment from height below the anchor, less 24 px, in 8 px steps. E.g. 80 px
                  // below gives (20480 - 6144) / 2048 = 7, rounded down to the even 6.
                  if ((grabSegment = (player.anchorY - rope.anchorY - 6144) / 2048) < 0) {
                     grabSegment = 0;
                  }
                  if (grabSegment > rope.maxRopeLength - 2) {
                     grabSegment = rope.maxRopeLength - 2;
                  }
                  // Negative here only when maxRopeLength is below 2.
                  segment = grabSegment < 0 ? -1 : grabSegment & 0xfffe;
               }
            }
         }
         if (segment >= 0) {
            handleInput(0);
            GameCanvas.resetInput();
            ropeLength = segment;
            state = 1;
            this.heldActor = GameCanvas.player;
            GameCanvas.player.heldActor = this;
            GameCanvas.player.timer = 101;
            if (GameCanvas.player.facingLeft) {
               // The grab starts a swing in the player's facing direction. goodsId 1 quadruples it
               // and goodsId 4 doesn't swing.
               swingAngle -= 256;
               this.swingSpeed -= 512;
            } else {
               swingAngle += 256;
               this.swingSpeed += 512;
            }
            if (goodsId == 1) {
               swingAngle <<= 2;
               this.swingSpeed <<= 2;
            } else if (goodsId == 4) {
               this.swingSpeed = 0;
               swingAngle = 0;
            }
            attachToRope(GameCanvas.player);
            GameCanvas.player.state |= 0x40;
            GameCanvas.player.setCell(102);
         }
         // A goodsId 4 rope grows back toward spawnArgs[0] one segment per frame while this check
         // runs.
         if (goodsId == 4 && ropeLength < spawnArgs[0]) {
            ropeLength++;
         }
      }
      // Clamp to ±20480, which is ±80 after the >> 8.
      if (swingAngle < -20480) {
         swingAngle = -20480;
         this.swingSpeed = 0;
      }
      if (swingAngle > 20480) {
         swingAngle = 20480;
         this.swingSpeed = 0;
      }
      // Stops the swing only when both values are in 0..127; any negative value keeps high bits
      // set, so a small leftward remainder never snaps to rest here.
      if ((swingAngle & ~0x7f) == 0 && (this.swingSpeed & ~0x7f) == 0) {
         this.swingSpeed = 0;
         swingAngle = 0;
      }
   }

   // Places the rider at the end of the rope's current segment.
   private void attachToRope(Actor rider) {
      // Each segment is 2048 (8 px), e.g. ropeLength 3 puts the rider 24 px along the rope.
      int reach = ropeLength << 11;
      int angle = swingAngle >> 8;
      int offsetX = reach * GameCanvas.sinDeg(angle) >> 8;
      int offsetY = reach * GameCanvas.cosDeg(angle) >> 8;
      rider.anchorX = anchorX + offsetX;
      // The rider's height is added in the same << 8 units, so the rider hangs below the rope
      // point.
      rider.anchorY = anchorY + offsetY + (rider.bounds[3] - rider.bounds[1] << 8);
      rider.posX = rider.anchorX >> 8;
      rider.posY = rider.anchorY >> 8;
      // Motion is zeroed every frame so physics can't pull the rider off the rope.
      rider.accelY = 0;
      rider.accelX = 0;
      rider.speedY = 0;
      rider.speedX = 0;
   }

   private void releaseRope() {
      if (heldActor.goodsId != 1 && heldActor.goodsId != 4) {
         setCell(47);
         speedX = facingLeft ? -2730 : 2730;
         speedY = -3413;
         // Against a wall the jump is straight up.
         if (isWallAhead()) {
            speedX = 0;
         }
      } else {
         setCell(25);
         if (heldActor.goodsId == 4) {
            facingLeft = heldActor.spawnArgs[1] != 0;
         }
         speedX = facingLeft ? -2275 : 2275;
         speedY = -2275;
      }
      if (heldActor.goodsId == 2) {
         GameCanvas.player.removeAttached();
      }
      heldActor.state = 0;
      heldActor.heldActor = null;
      state &= ~0x40;
      // Set to -1 after the reset to 0, so updateRope returns at once and this rope can't be
      // grabbed again. Dropping off the bottom in updateRope leaves it at 0 instead.
      heldActor.state = -1;
   }

   private void updateItem() {
      if (action == 71) {
         return;
      }
      // While attackArmed, items update only while key 131072 is active.
      if (attackArmed && GameCanvas.isKeyHeld(131072) || !attackArmed) {
         if (this == GameCanvas.hudActor && action >= 39 && action <= 68) {
            posX = GameCanvas.cameraX + 240;
            posY = GameCanvas.cameraY + 160 - 90;
            // Actions 39, 42, 45... stay on screen after their animation ends; the rest clear the
            // HUD slot.
            if (isAtCellEnd() && (action - 39) % 3 != 0) {
               GameCanvas.hudActor = null;
            }
            return;
         }
         if (action == 32) {
            // Drops until it reaches cameraY + hitOffsetY, then stays pinned there until its
            // animation ends.
            if (posY >= GameCanvas.cameraY + hitOffsetY) {
               if (attackTimer < 0) {
                  attackTimer = 0;
               }
               posY = GameCanvas.cameraY + hitOffsetY;
               if (isAtCellEnd()) {
                  GameCanvas.removeEntity(this);
               }
            }
            return;
         }
         if (action >= 101 && action <= 104) {
            if (isAtCellEnd()) {
               setCell(101 + timeBoard);
            }
            posX = GameCanvas.cameraX + GameCanvas.WIDTH - 60;
            posY = GameCanvas.cameraY + 60;
            return;
         }
         if (bounds == null) {
            return;
         }
         // Actions 6 and 7 count only while the player's state is 2.
         if (intersects(GameCanvas.player.bounds, bounds) && ((action == 6 || action == 7) && GameCanvas.player.state == 2 || action != 6 && action != 7)) {
            hitTimer = 1;
         }
         // Removal waits until the player steps off, not on first touch.
         if (hitTimer == 1 && !intersects(GameCanvas.player.bounds, bounds)) {
            GameCanvas.removeEntity(this);
         }
      }
   }

   // Writes the tiles covered by the given area (20 pixel grid).
   private void markTiles(int[] area, boolean clear) {
      // The +10 / -10 picks only tiles whose centre lies inside the area, e.g. 15..40 covers
      // column 1 only.
      int firstCol = (area[0] + 10) / 20;
      int lastCol = (area[2] - 10) / 20;
      int firstRow = (area[1] + 10) / 20;
      int lastRow = (area[3] - 10) / 20;
      for (int col = firstCol; col <= lastCol; col++) {
         for (int row = firstRow; row <= lastRow; row++) {
            if (clear) {
               GameCanvas.setTile(col, row, 0);
            } else if (kind == 3 && action == 30) {
               GameCanvas.setTile(col, row, 2);
            } else {
               GameCanvas.setTile(col, row, 20);
            }
         }
      }
   }

   // Stores the current progress when the player reaches this checkpoint.
   private void saveCheckpoint() {
      if (!intersects(bounds, GameCanvas.player.bounds)) {
         return;
      }
      checkpointReached = true;
      GameCanvas.savedProgress = GameCanvas.progress;
      savedVisible = enabled;
      // The stored level only ever rises.
      if (GameCanvas.readValue(GameCanvas.saveData, 14 + GameCanvas.saveSlot) < GameCanvas.level) {
         GameCanvas.writeValue(GameCanvas.saveData, 14 + GameCanvas.saveSlot, GameCanvas.level);
      }
      // Values are cast to short and keep only their low 16 bits.
      GameCanvas.writeValue(GameCanvas.saveData, 17, (short) id);
      GameCanvas.writeValue(GameCanvas.saveData, 18, (short) posX);
      GameCanvas.writeValue(GameCanvas.saveData, 20, (short) posY);
      GameCanvas.writeValue(GameCanvas.saveData, 22, (short) (GameCanvas.player.facingLeft ? 1 : 0));
      GameCanvas.writeValue(GameCanvas.saveData, 24, (short) actionMask);
      GameCanvas.writeValue(GameCanvas.saveData, 26, (short) actionMode);
      GameCanvas.writeValue(GameCanvas.saveData, 34, (short) GameCanvas.counters[0]);
      GameCanvas.writeValue(GameCanvas.saveData, 36, (short) GameCanvas.counters[3]);
      // counters[2] is stored divided by 1000, e.g. 125000 becomes 125.
      GameCanvas.writeValue(GameCanvas.saveData, 38, (short) (GameCanvas.counters[2] / 1000));
      GameCanvas.writeValue(GameCanvas.saveData, 40, (short) GameCanvas.counters[4]);
      GameCanvas.writeValue(GameCanvas.saveData, 28, (short) GameCanvas.score);
      GameCanvas.writeValue(GameCanvas.saveData, 30, (short) GameCanvas.bonusCount);
      GameCanvas.writeValue(GameCanvas.saveData, 32, (short) GameCanvas.itemCount);
      GameCanvas.removeEntity(this);
      GameCanvas.changeCount = 0;
      for (int index = 0; index < GameCanvas.entityCount; index++) {
         // Objects with health -98 are not stored.
         if (GameCanvas.entities[index] != null && GameCanvas.entities[index].health != -98) {
            GameCanvas.storeState(GameCanvas.entities[index], GameCanvas.entities[index].health);
         }
      }
      for (int index = 0; index < GameCanvas.recordCount; index++) {
         if (GameCanvas.recordFlags[index] == -99) {
            // Records are 14 entries apart; a flag of -99 is copied into the first entry.
            GameCanvas.records[index * 14] = -99;
         }
      }
   }

   /**
    * The mask accumulates every flag, while actionMode keeps only the latest.
    */
   public static void addActionFlag(int flag) {
      actionMask |= flag;
      actionMode = flag;
   }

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
                activeTarget.removeAttached();
            }
        }

        if (requestedMode != 1 && requestedMode != 8) {
            if (requestedMode != 0 && (action == 42 || action == 45)) {
                actionMode = 0;
                if (activeTarget != null && activeTarget.target != null
                        && activeTarget.target.kind == 13
                        && activeTarget.target.action == 2) {
                    activeTarget.removeAttached();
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
                    activeTarget.removeAttached();
                }
                return false;
            }
            if (action == 42 || action == 45) {
                setCell(45);
            } else {
                setCell(115);
            }
            GameCanvas.resetInput();
            aimAngle = 90;
            // Converts the aim angle (30..150) to one of seven frames, rounded to the nearest 20
            // degrees: 30 gives 0, 90 gives 70 / 20 = 3, 150 gives 6.
            frameIndex = (aimAngle - 30 + 10) / 20;
            getBounds();
            frameIndex = (aimAngle - 30 + 10) / 20;

            if ((((Actor) null).flags & 0x80) != 0 && ((actionMode != 1) || actionTimer > 0)) {
                if (action != 45
                        && action != 42
                        && action != 41) {
                    // Held keys turn the aim 5 degrees per frame. The facing keys below jump
                    // straight to 50 or 130, with the sides swapped when facing left. The result
                    // is then clamped to 30..150.
                    if (GameCanvas.isKeyHeld(16388)) {
                        aimAngle -= 5;
                    } else if (GameCanvas.isKeyHeld(33024)) {
                        aimAngle += 5;
                    }

                    if (facingLeft) {
                        if (GameCanvas.isKeyHeld(128)) {
                            aimAngle = 130;
                        } else if (GameCanvas.isKeyHeld(2)) {
                            aimAngle = 50;
                        }

                    } else if (GameCanvas.isKeyHeld(512)) {
                        aimAngle = 130;
                    } else if (GameCanvas.isKeyHeld(8)) {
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
                    activeTarget.removeAttached();
                }
                activeTarget = null;
                // Hit-box centre in 1/256-pixel units: (left + right) / 2 * 256 equals (left +
                // right) << 7, so a box from 100 to 120 gives 220 << 7 = 28160 = 110 * 256.
                int startX = ((hitBox[0] + hitBox[2]) << 7);
                int startY = ((hitBox[1] + hitBox[3]) << 7);
                int count = 0;
                int i = 0;
                // Clear every slot so candidates left over from an earlier aim cannot be hit by
                // this ray.
                while (i < 32) {
                    actorPool[i] = null;
                    i++;
                }

                int index = 0;
                while (index < GameCanvas.drawCount) {
                    Actor candidate;
                    // Only while the player's state is at most 2. Mode 1 targets the listed kind
                    // and action pairs. Mode 8 targets only kind 3 in action 8. Each candidate
                    // must also be active.
                    if ((candidate = GameCanvas.drawOrder[index]) != null
                            && GameCanvas.player.state <= 2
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
                    index++;
                }

                rayStartX = startX;
                rayStartY = startY;
                rayX = rayStartX;
                rayY = rayStartY;
                // Per-step ray vector in the same 1/256 units as rayX and rayY. The x part is
                // mirrored when facing left. The y part is negated so a positive cosine moves the
                // ray up the screen.
                int stepX = (2 * GameCanvas.sinDeg(90 - aimAngle)) * ((facingLeft) ? -1 : 1);
                int stepY = (-2 * GameCanvas.cosDeg(90 - aimAngle));
                // Fixed-point position to pixels (>> 8), then to 20-pixel tiles; 28160 >> 8 = 110
                // px, which is tile 5.
                int curTileX = (rayStartX >> 8) / 20;
                int curTileY = (rayStartY >> 8) / 20;
                // Step the aim ray until it leaves the screen, hits a solid tile or touches a candidate
                rayLoop:
                while (true) {
                    int tileX = (rayX >> 8) / 20;
                    int tileY = (rayY >> 8) / 20;
                    // The shift binds after the addition, so the right edge is (cameraX + WIDTH) <<
                    // 8. The ray stops once it leaves the 480 by 320 view.
                    if (rayX < GameCanvas.cameraX << 8
                            || rayX > GameCanvas.cameraX + GameCanvas.WIDTH << 8
                            || rayY < GameCanvas.cameraY << 8
                            || rayY > GameCanvas.cameraY + GameCanvas.HEIGHT << 8) {
                        break;
                    }
                    // A tile is tested only when the ray enters a new one, so the ray takes many
                    // steps inside a 20-pixel tile without looking it up again. The starting tile
                    // is tested directly on the first step.
                    if (rayStartX != rayX || rayStartY != rayY) {
                        if (curTileX != tileX || curTileY != tileY) {
                            if (GameCanvas.getTile(tileX, tileY) >= 12) {
                                break;
                            }
                            curTileX = tileX;
                            curTileY = tileY;
                        }
                    } else if (GameCanvas.getTile(tileX, tileY) >= 12) {
                        break;
                    }
                    // Walks the candidate list until the first null slot, so the pool must be
                    // cleared before each refill. The first candidate whose bounds contain the ray
                    // point becomes both carried and activeTarget, and the ray stops.
                    int slot = 0;
                    while (true) {
                        if (slot >= 32 || actorPool[slot] == null) {
                            rayX += stepX;
                            rayY += stepY;
                            continue rayLoop;
                        }
                        Actor hit;
                        (hit = actorPool[slot]).getBounds();
                        if (containsPoint(rayX >> 8, rayY >> 8, hit.bounds)) {
                            carried = hit;
                            activeTarget = hit;
                            break;
                        }
                        slot++;
                    }
                    break;
                }

                // Firing stops all of the actor's motion, so the release cell plays from a
                // standstill.
                if (GameCanvas.isKeyDown(65568)) {
                    accelY = 0;
                    accelX = 0;
                    speedY = 0;
                    speedX = 0;
                    int fireCell = 116;
                    if (action == 45
                            || action == 42
                            || action == 41) {
                        fireCell = 46;
                    }
                    setCell(fireCell);
                    ((Actor) null).facingLeft = facingLeft;
                    ((Actor) null).anchorX = rayStartX;
                    ((Actor) null).anchorY = rayStartY;
                    ((Actor) null).posX = rayStartX >> 8;
                    ((Actor) null).posY = rayStartY >> 8;
                    ((Actor) null).flags &= ~0x80;
                    ((Actor) null).frameIndex = (aimAngle - 30 + 10) / 20;
                    // Dropped here so nothing stays marked as carried after the shot.
                    carried = null;
                }
                return true;
            }
        }
        return true;
    }

    private static void drawRay(Graphics g, TextBox textBox, int frame, int x, int y, int x2, int y2) {
        // World positions in 1/256 pixels become view-relative by subtracting the camera, which is
        // also scaled by 256.
        int vx = x - (GameCanvas.cameraX << 8);
        int vx2 = x2 - (GameCanvas.cameraX << 8);
        int vy = y - (GameCanvas.cameraY << 8);
        int vy2 = y2 - (GameCanvas.cameraY << 8);
        // One dot for every 2275 fixed-point units of view distance, about 8.9 pixels. A distance
        // of 22750 gives 10 dots from the start point. The end point itself is not drawn.
        int steps = GameCanvas.approxDistance(vx - vx2, vy - vy2) / 2275;
        // With no whole step, only the end point is drawn, and the divisions below never see zero.
        if (steps == 0) {
            textBox.drawSprite(g, 20, vx2, vy2, 0, 0, 0);
            return;
        }
        // Integer division truncates, so the last dot can fall slightly short of the end point.
        int dx = (vx2 - vx) / steps;
        int dy = (vy2 - vy) / steps;
        int i = 0;
        while (i < steps) {
            textBox.drawSprite(g, 20, vx + i * dx >> 8, vy + i * dy >> 8, 0, 0, 0);
            i++;
        }
    }

    /**
     * Pickups (actions 27, 26, 12, 0 and 10) react when they touch the player. Each one freezes
     * the player in cell 119, clears input and removes itself. Action 10 is removed only once its
     * cell has finished playing, so it freezes the player on every frame until then.
     */
    private void updatePickup() {
        if (action == 27 && intersects(bounds, GameCanvas.player.bounds)) {
            if (GameCanvas.openDialog(0, 0, 29, -1)) {
                GameCanvas.setGameState(21);
            }
            GameCanvas.playSound(13);
            GameCanvas.player.setCell(119);
            GameCanvas.resetInput();
            GameCanvas.player.speedX = 0;
            GameCanvas.player.speedY = 0;
            GameCanvas.player.accelX = 0;
            GameCanvas.player.accelY = 0;
            GameCanvas.removeEntity(this);
            return;
        }
        if (action == 26 && intersects(bounds, GameCanvas.player.bounds)) {
            if (GameCanvas.openDialog(0, 0, 30, -1)) {
                GameCanvas.setGameState(21);
            }
            // This pickup also refills the action timer with the current character's duration.
            actionTimer = durations[GameCanvas.character];
            GameCanvas.playSound(13);
            GameCanvas.player.setCell(119);
            GameCanvas.resetInput();
            GameCanvas.player.speedX = 0;
            GameCanvas.player.speedY = 0;
            GameCanvas.player.accelX = 0;
            GameCanvas.player.accelY = 0;
            GameCanvas.removeEntity(this);
            return;
        }
        if (action == 12 && intersects(bounds, GameCanvas.player.bounds)) {
            if (GameCanvas.openDialog(0, 0, 29, -1)) {
                GameCanvas.setGameState(21);
            }
            // Unlocks mode 4 first, because handleInput refuses modes whose bit is not set in
            // actionMask.
            addActionFlag(4);
            GameCanvas.player.handleInput(4);
            GameCanvas.playSound(13);
            GameCanvas.player.setCell(119);
            GameCanvas.resetInput();
            GameCanvas.player.speedX = 0;
            GameCanvas.player.speedY = 0;
            GameCanvas.player.accelX = 0;
            GameCanvas.player.accelY = 0;
            GameCanvas.removeEntity(this);
            return;
        }
        if (action == 0 && intersects(bounds, GameCanvas.player.bounds)) {
            pendingTextId = 140;
            GameCanvas.playSound(13);
            GameCanvas.player.setCell(119);
            GameCanvas.resetInput();
            GameCanvas.player.speedX = 0;
            GameCanvas.player.speedY = 0;
            GameCanvas.player.accelX = 0;
            GameCanvas.player.accelY = 0;
            GameCanvas.removeEntity(this);
            return;
        }
        if (action == 10 && intersects(bounds, GameCanvas.player.bounds)) {
            pendingTextId = -1;
            GameCanvas.playSound(13);
            GameCanvas.player.setCell(119);
            GameCanvas.resetInput();
            GameCanvas.player.speedX = 0;
            GameCanvas.player.speedY = 0;
            GameCanvas.player.accelX = 0;
            GameCanvas.player.accelY = 0;
            if (isAtCellEnd()) {
                GameCanvas.startTrack(GameCanvas.trackForAction(116));
                GameCanvas.removeEntity(this);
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
                if (intersects(hitBox, GameCanvas.player.bounds)) {
                    GameCanvas.player.onEvent(4, 0, 0, this);
                }
                if (isAtCellEnd()) {
                    GameCanvas.removeEntity(this);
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
                    boolean wallAhead = false;
                    int tileY = 0;
                    int tileX = 0;
                    if (bounds != null) {
                        // Looks one tile column beyond the leading edge, over every row the bounds
                        // cover, for a solid tile (12 or above).
                        tileX = (facingLeft ? bounds[0] : bounds[2]) / 20 + (facingLeft ? -1 : 1);
                        tileY = bounds[1] / 20;
                        while (tileY <= bounds[3] / 20) {
                            if (GameCanvas.getTile(tileX, tileY) >= 12) {
                                wallAhead = true;
                                break;
                            }
                            ++tileY;
                        }
                    }
                    if (wallAhead) {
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
                if (speedY >= 0 && GameCanvas.getTile(posX / 20, posY / 20) >= 12) {
                    // A fast landing bounces with half the speed. A slow one (combined speed under
                    // 910) comes to rest. Anything in between only loses its vertical speed and
                    // keeps sliding.
                    if (speedY > 1820) {
                        speedY = -speedY / 2;
                        return;
                    }
                    if (GameCanvas.approxDistance(speedX, speedY) < 910) {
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
                    GameCanvas.removeEntity(this);
                    return;
                }
                if (intersects(bounds, GameCanvas.player.bounds)) {
                    if (GameCanvas.player.isFacingTarget(this)
                            && (onGround || playerHolder != null)
                            && GameCanvas.isKeyHeld(65568)) {
                        GameCanvas.player.setCell(160);
                    }
                }
                if (intersects(hitBox, GameCanvas.player.hitBox)) {
                    if (GameCanvas.player.action == 160) {
                        // Batted back only while moving toward the player or level with them. It
                        // restarts from the centre of the player's hit box and flies in the
                        // direction the player faces.
                        if (speedX * (posX - GameCanvas.player.posX) <= 0) {
                            posX = (GameCanvas.player.hitBox[0] + GameCanvas.player.hitBox[2]) / 2;
                            posY = (GameCanvas.player.hitBox[1] + GameCanvas.player.hitBox[3]) / 2;
                            speedX = GameCanvas.player.facingLeft ? -3840 : 3840;
                            speedY = -1280;
                        }
                    } else {
                        speedX = 0;
                        setCell(17);
                    }
                } else if (intersects(hitBox, GameCanvas.player.bounds)) {
                    GameCanvas.player.onEvent(4, 0, 0, this);
                }
                // Gravity of 256 per frame. A tile of 20 or above counts as ground: the actor
                // snaps to the tile top and lands.
                speedY += 256;
                if (GameCanvas.getTile(posX / 20, posY / 20) >= 20) {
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
                    GameCanvas.removeEntity(this);
                    return;
                }
                break;
            }
            case 18: {
                if (isAtCellEnd()) {
                    GameCanvas.removeEntity(this);
                    return;
                }
                break;
            }
            case 21:
            case 22: {
                if (bounds == null) {
                    GameCanvas.removeEntity(this);
                    return;
                }
                if (intersects(GameCanvas.player.bounds, bounds)) {
                    GameCanvas.player.onEvent(4, 0, 0, this);
                    GameCanvas.removeEntity(this);
                    return;
                }
                // Action 21 turns into 24 on a tile of exactly 20 that lies below the player's top
                // edge.
                if (action == 21 && GameCanvas.getTile(bounds[2] / 20, bounds[3] / 20) == 20 && bounds[3] > GameCanvas.player.bounds[1]) {
                    setCell(24);
                    accelY = 0;
                    accelX = 0;
                    speedY = 0;
                    speedX = 0;
                    return;
                }
                if (action == 22 && !isActive()) {
                    GameCanvas.removeEntity(this);
                    return;
                }
                break;
            }
            case 23: {
                if (intersects(GameCanvas.player.bounds, bounds)) {
                    GameCanvas.player.onEvent(4, 0, 0, this);
                }
                if (GameCanvas.getTile(bounds[2] / 20, bounds[3] / 20) == 20 && bounds[3] > GameCanvas.player.bounds[1]) {
                    GameCanvas.removeEntity(this);
                }
                break;
            }
            case 24: {
                if (isAtCellEnd()) {
                    GameCanvas.removeEntity(this);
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
        boolean struck = false;
        int i = 0;
        while (i < GameCanvas.drawCount) {
            Actor other;
            if ((other = GameCanvas.drawOrder[i]) != null && other.bounds != null && hitBox != null && intersects(other.bounds, hitBox)) {
                if (other.kind == 4) {
                    struck = true;
                    // Kind 4 advances through 32, 33, 34 and then 35, one hit per stage.
                    if (other.action == 32) {
                        other.setCell(33);
                    } else if (other.action == 33) {
                        other.setCell(34);
                    } else if (other.action == 34) {
                        other.setCell(35);
                        Actor linked;
                        // In this branch hitTimer holds an entity id. When the linked entity is
                        // kind 22, its own hitTimer picks which camera limit or counter is
                        // cleared, and then it is removed.
                        if (other.hitTimer != -1 && (linked = GameCanvas.findEntity(other.hitTimer)) != null && linked.kind == 22) {
                            if (linked.hitTimer == 10) {
                                GameCanvas.limitLeft = 0;
                            }
                            if (linked.hitTimer == 11) {
                                GameCanvas.limitRight = 0;
                            }
                            if (linked.hitTimer == 12) {
                                GameCanvas.limitTop = 0;
                            }
                            if (linked.hitTimer == 13) {
                                GameCanvas.limitBottom = 0;
                            }
                            GameCanvas.removeEntity(linked);
                        }
                    } else if (other.action == 30) {
                        other.setCell(31);
                    } else if (other.action == 68) {
                        other.setCell(69);
                    } else {
                        struck = false;
                    }
                }
                if (other.kind == 3) {
                    if (other.action == 30) {
                        other.getBounds();
                        // Its tiles are marked before the cell changes, while the bounds are fresh
                        // from getBounds.
                        other.markTiles(other.bounds, true);
                        other.setCell(31);
                        struck = true;
                    }
                    if (other.action == 18) {
                        other.setCell(19);
                        struck = true;
                    }
                }
                if (other.kind == 9
                        && other.action != 0
                        && other.action != 52
                        && other.action != 65
                        && other.action != 66
                        && other.action != 34
                        && other.action != 70) {
                    // Mode 1 actors take cell 34 with a 20-frame hitTimer. Actors in the carried
                    // actions drop their carrier. All others take cell 70. The charge is cleared
                    // in every case.
                    if (other.mode == 1) {
                        other.setCell(34);
                        other.hitTimer = 20;
                    } else if (other.action == 37
                            || other.action == 38
                            || other.action == 39
                            || other.action == 41
                            || other.action == 29) {
                        other.setCell(41);
                        other.setCarrier(null);
                    } else {
                        other.setCell(70);
                    }
                    struck = true;
                    other.charge = 0;
                }
                if (other.kind == 6
                        && other.action != 11
                        && other.action != 12
                        && other.action != 6) {
                    other.setCell(11);
                    struck = true;
                }
                // Only a thrown actor (action 15) damages kind 21, by the current character's
                // damageTable entry. It switches to cell 15 once the charge reaches zero or below.
                if (action == 15 && other.kind == 21 && other.action != 15) {
                    other.charge -= damageTable[GameCanvas.character];
                    if (other.charge <= 0) {
                        if (other.kind == 16) {
                            if (other.hitOffsetY == 0) {
                                other.setCell(16);
                            } else {
                                other.setCell(27);
                            }
                        } else if (other.kind == 21) {
                            other.setCell(15);
                        }
                    }
                    GameCanvas.playSound(15);
                    struck = true;
                }
            }
            ++i;
        }
        return struck;
    }

    public static void setEventFlag(int flag) {
        eventFlags |= flag;
    }

    /**
     * Two grab boxes, packed four ints each in grabBoxes. A player whose bottom edge is within 50
     * of a box's top is held 25 below that top. Cell 0 is set only on the frame contact begins.
     */
    private void updateGrab() {
        GameCanvas.player.getBounds();
        int i = 0;
        while (i < 2) {
            int[] box = new int[4];
            box[0] = grabBoxes[i << 2];
            box[1] = grabBoxes[(i << 2) + 1];
            box[2] = grabBoxes[(i << 2) + 2];
            box[3] = grabBoxes[(i << 2) + 3];
            if (intersects(GameCanvas.player.bounds, box)) {
                lastGrabber = this;
                if (GameCanvas.player.bounds[3] - box[1] < 50) {
                    GameCanvas.player.posY = box[1] + 25;
                    if (!grabbing[i]) {
                        grabbing[i] = true;
                        GameCanvas.player.setCell(0);
                    }
                }
            } else {
                grabbing[i] = false;
            }
            ++i;
        }
        // playerHolder names the actor currently holding the player. Only the actor
        // that last touched the player may clear it, so another actor being left does not release
        // the player.
        if (grabbing[0] || grabbing[1]) {
            playerHolder = this;
        } else if (lastGrabber == this) {
            playerHolder = null;
        }
        int load0 = grabbing[0] ? 1 : 0;
        int load1 = grabbing[1] ? 1 : 0;
        // Like a balance: the box bearing more weight sinks and the other rises by speedY each
        // frame, until their tops differ by grabRange. With equal weight they move back toward
        // level. For example, with both tops at 100 and only box 1 occupied, box 1 moves down and
        // box 0 moves up.
        int sink1 = (load1 > load0 && grabBoxes[5] - grabBoxes[1] < grabRange ? 1 : 0) | (load1 == load0 && grabBoxes[1] > grabBoxes[5] ? 1 : 0);
        int sink0 = ((load1 < load0 ? 1 : 0) & (grabBoxes[1] - grabBoxes[5] < grabRange ? 1 : 0)) | (load1 == load0 && grabBoxes[1] < grabBoxes[5] ? 1 : 0);
        if (sink1 != 0) {
            grabBoxes[1] -= speedY;
            grabBoxes[3] -= speedY;
            grabBoxes[5] += speedY;
            grabBoxes[7] += speedY;
        } else if (sink0 != 0) {
            grabBoxes[1] += speedY;
            grabBoxes[3] += speedY;
            grabBoxes[5] -= speedY;
            grabBoxes[7] -= speedY;
        }
        if (GameCanvas.isKeyHeld(16388)) {
            interruptible = true;
        }
    }

    private void updateHold() {
        if (intersects(GameCanvas.player.bounds, bounds)) {
            // holdingPlayer is static and shared by all actors, so only the actor holding the
            // player (heldActor) clears it. On first contact the player is placed at the left edge
            // and put in cell 244.
            if (!holdingPlayer) {
                holdingPlayer = true;
                heldActor = GameCanvas.player;
                speedX = 10;
                GameCanvas.player.facingLeft = false;
                GameCanvas.player.posX = bounds[0];
                GameCanvas.player.posY = posY + GameCanvas.player.animation.anchorOffset(0);
                GameCanvas.player.setCell(244);
            } else {
                // The player stays pinned to the left edge until waitTicks equals hitTimer. From
                // then on the player moves speedX (10) each frame.
                if (waitTicks != hitTimer) {
                    GameCanvas.player.posX = bounds[0];
                } else {
                    GameCanvas.player.posX += speedX;
                }
                GameCanvas.player.posY = posY + GameCanvas.player.animation.anchorOffset(0);
            }
        } else if (heldActor != null) {
            heldActor = null;
            holdingPlayer = false;
        }
    }

    // Per-frame player update: reads the keys, runs the action state machine and applies the tile reactions.
    private void updatePlayer() {
        // inWater is true exactly while the player is in action 230 or 122. It reads
        // GameCanvas.player, not this.
        if (GameCanvas.player.action != 230 && GameCanvas.player.action != 122) {
            inWater = false;
        } else {
            inWater = true;
        }
        // Noclip moves 20 pixels a frame for the first of the four key masks found held or
        // pressed. It skips everything else, including input polling and physics. Speeds are
        // zeroed so no motion carries over when noclip is switched off.
        if (paused && playerActive) {
            speedY = 0;
            speedX = 0;
            if (!GameCanvas.isKeyDown(4112) && !GameCanvas.isKeyHeld(4112)) {
                if (!GameCanvas.isKeyDown(8256) && !GameCanvas.isKeyHeld(8256)) {
                    if (!GameCanvas.isKeyDown(16388) && !GameCanvas.isKeyHeld(16388)) {
                        if (GameCanvas.isKeyDown(33024) || GameCanvas.isKeyHeld(33024)) {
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
        if (action == 174 && (GameCanvas.isKeyDown(33024) || GameCanvas.isKeyDown(16388) || GameCanvas.isKeyDown(2) || GameCanvas.isKeyDown(8))) {
            GameCanvas.resetInput();
        }
        if (cooldown > 0) {
            cooldown--;
        }
        // Running out of playerStats[1] does not return. On the ground, the actor enters action 54,
        // whose case zeroes playerStats[1] again and switches state when its cell ends. In the air,
        // state 12 is set at once and the rest of the frame still runs.
        if (playerStats[1] <= 0) {
            if (onGround) {
                setCell(54);
            } else {
                GameCanvas.setGameState(12);
                GameCanvas.stateTimer = 0;
            }
        }
        // This check runs before the speed cap and physics. Status bit 0x10 (outside action 54) or
        // bit 0x80 clears motion and returns, so no state logic or tile reaction runs that frame.
        if ((state & 0x10) != 0 && action != 54 || (state & 0x80) != 0) {
            onGround = false;
            clearMotion();
            return;
        }
        // Speeds are in 1/256-pixel units, as the speedY >> 8 further down shows, so the cap of
        // 4551 is 17 whole pixels. fallCapFrames counts consecutive frames on which the cap had to
        // be applied and drops to 0 on any slower frame.
        if (speedY > 4551) {
            speedY = 4551;
            fallCapFrames++;
        } else {
            fallCapFrames = 0;
        }
        // While engagedCount is above zero, any state above 1 is cut to 1, which also drops flag
        // bits such as 4 and 8 that are tested further down. With nothing held, 0 and 1 are raised
        // to 2. Bits 0x10 and 0x80 are read above, before this can erase them.
        if (GameCanvas.engagedCount > 0) {
            if (state > 1) {
                state = 1;
            }
        } else if (state <= 1) {
            state = 2;
        }
        advance(action <= 47);
        // The capability flags are rebuilt from scratch each frame. Only the case for the current
        // action sets them, and the tile reactions after the switch read them.
        airMove = false;
        interruptible = false;
        stepLeft = false;
        stepRight = false;
        attackPending = false;
        hasGravity = false;
        pushFlag = false;
        canJump = false;
        slideFlag = false;
        // The nested labels route cases to shared tails. break actionSwitch runs the jump-state
        // code, break jumpStates runs the standing probe and then the crouch-or-fall tail, and
        // break standingProbe goes straight to that tail. break stateLogic skips all of these and
        // goes to the tile reactions below. A plain break leaves only the switch and runs the code
        // right after it; actions 48, 49, 50, 51, 78, 79 and 80 are the only ones that take that
        // path.
        stateLogic: {
            standingProbe: {
                jumpStates: {
                    actionSwitch: {
                        switch (action) {
                            case 0:
                                break jumpStates;
                            case 1:
                            case 4:
                            case 14:
                            case 28:
                            case 87:
                            case 141:
                                break standingProbe;
                            case 6:
                            case 7:
                                GameCanvas.playSound(GameCanvas.doorSound);
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                    if (action == 6) {
                                        if (partner != null) {
                                            // With a partner of form 1, action 6 waits until
                                            // collected equals required, and collected then resets
                                            // to 0. The actor is placed at the middle and bottom
                                            // of the partner's bounds: bounds 100 and 140 give
                                            // posX 120. Without a partner, action 6 ends in 149.
                                            if (partner.form != 1 || GameCanvas.collected == GameCanvas.required) {
                                                facingLeft = (partner.attributes & 1) != 0;
                                                posX = partner.bounds[0] + partner.bounds[2] >> 1;
                                                posY = partner.bounds[3];
                                                clearMotion();
                                                if (partner.form == 1) {
                                                    GameCanvas.playSound(GameCanvas.exitSound);
                                                    GameCanvas.collected = 0;
                                                }
                                                setCell(7);
                                                setCarrier(null);
                                            }
                                        } else {
                                            setCell(149);
                                        }
                                    } else {
                                        setCell(0);
                                    }
                                    speedX = 0;
                                }
                                break stateLogic;
                            case 8:
                                heldActor = null;
                                speedX = 0;
                                speedY = 0;
                                accelY = 0;
                                if (GameCanvas.isKeyDown(16388) || facingLeft && GameCanvas.isKeyDown(2) || !facingLeft && GameCanvas.isKeyDown(8)) {
                                    setCell(24);
                                    target = null;
                                }
                                if (GameCanvas.isKeyHeld(94324)) {
                                    target = null;
                                    handleAttackInput();
                                    break stateLogic;
                                }
                                if (isAtCellEnd()) {
                                    target = null;
                                    // headTile above 12 picks action 87, otherwise 0.
                                    setCell(headTile > 12 ? 87 : 0);
                                    break stateLogic;
                                }
                                if (!facingLeft && (footTile == 14 || footTile == 15) || facingLeft && (footTile == 17 || footTile == 16)) {
                                    resetState();
                                }
                                break stateLogic;
                            case 9:
                                accelY = 0;
                                speedY = 0;
                                speedX = 0;
                                if (!GameCanvas.isKeyHeld(16388)) {
                                    handleAttackInput();
                                    flags &= ~0x40;
                                }
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                    removeAttached();
                                }
                                break stateLogic;
                            case 11:
                                accelY = 0;
                                speedY = 0;
                                speedX = 0;
                                // Speed is zeroed and then set against the facing direction, so
                                // action 11 moves the actor backward at 1536 until the cell ends.
                                speedX = facingLeft ? 1536 : -1536;
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                    if (!handleAttackInput()) {
                                        standUp();
                                    }
                                }
                                break stateLogic;
                            case 12:
                            case 13:
                                {
                                    // speedX halves each frame, for example 2048, then 1024, then
                                    // 512. An effect of kind 12 is released; any other effect
                                    // follows the actor. A tile of 19 or above on the side
                                    // opposite the facing stops horizontal motion.
                                    speedX /= 2;
                                    speedY = 0;
                                    accelY = 0;
                                    if (target != null && target.kind == 12) {
                                        removeAttached();
                                    } else if (target != null) {
                                        target.facingLeft = facingLeft;
                                        target.posX = posX;
                                        target.posY = posY;
                                    }
                                    if (!onGround && playerHolder == null) {
                                        startFall(0);
                                    }
                                    if ((facingLeft ? maxRightTile : maxLeftTile) >= 19) {
                                        speedX = 0;
                                    }
                                    if (isAtCellEnd()) {
                                        target = null;
                                        handleAttackInput();
                                    }
                                    break stateLogic;
                                }
                            case 15:
                                runFrames++;
                                if (speedX != 0) {
                                    // leftWallHeight or rightWallHeight values 1, 2 and 3 choose
                                    // actions 163, 164 and 165. This happens only when pressing
                                    // into a wall tile of 19 or above with no platform.
                                    int ledge = facingLeft ? leftWallHeight : rightWallHeight;
                                    if ((facingLeft ? maxLeftTile : maxRightTile) >= 19) {
                                        if (ledge == 1 && playerHolder == null) {
                                            speedX = 0;
                                            speedY = 0;
                                            setCell(163);
                                            break stateLogic;
                                        }
                                        if (ledge == 2 && playerHolder == null) {
                                            speedX = 0;
                                            speedY = 0;
                                            setCell(164);
                                            break stateLogic;
                                        }
                                        if (ledge == 3 && playerHolder == null) {
                                            speedX = 0;
                                            speedY = 0;
                                            setCell(165);
                                            break stateLogic;
                                        }
                                        // runFrames must exceed 2 before climbing up. A
                                        // successful tryGrabLedge takes priority over action 37,
                                        // which starts moving up at -2730.
                                        if (runFrames > 2 && hasClearPathAhead()) {
                                            if (tryGrabLedge()) {
                                                accelY = 0;
                                                speedY = 0;
                                                speedX = 0;
                                                break stateLogic;
                                            }
                                            setCell(37);
                                            speedX = 0;
                                            speedY = -2730;
                                            break stateLogic;
                                        }
                                    }
                                }
                                break jumpStates;
                            case 18:
                            case 21:
                            case 22:
                            case 24:
                            case 25:
                            case 40:
                                canJump = true;
                                break actionSwitch;
                            case 19:
                            case 39:
                            case 47:
                                canJump = true;
                                airMove = true;
                                hasGravity = true;
                                slideFlag = true;
                                if ((actionMask & 2) != 0) {
                                    attackPending = true;
                                }
                                // Tile 3 at centre or feet passes true to land. Any code of 12 or
                                // above at centre or feet, or tile 7 at centre, also lands.
                                if (lastAction != 144 && footTile >= 12 && aboveFootTile >= 12 && aboveFootTile != 23 || footTile >= 12 || underFootTile >= 12 || footTile == 7
                                        || footTile == 3 || underFootTile == 3) {
                                    settleOnGround(footTile == 3 || underFootTile == 3);
                                    break stateLogic;
                                }
                                accelY = 1536;
                                // Touching the ceiling switches to action 33. One extra physics
                                // step runs with speedX 1, then horizontal motion stops and the
                                // actor heads down at 1365.
                                if (isOnSafeRow()) {
                                    applyAnchors(33, 32);
                                    speedX = 1;
                                    advance(true);
                                    speedX = 0;
                                    speedY = 1365;
                                    accelY = 0;
                                } else if (canTurn()) {
                                    // This is the same wall-hold rule and snapping as in the jump
                                    // states.
                                    if (canJump && lastAction != 144 && hitTimer != 0 && !hitCeiling && (!facingLeft ? maxRightTile == 20 : maxLeftTile == 20)) {
                                        hitTimer = 0;
                                        accelY = 0;
                                        accelX = 0;
                                        speedY = 0;
                                        speedX = 0;
                                        if (facingLeft) {
                                            posX = bounds[0] / 20 * 20 + 1;
                                        } else {
                                            posX = bounds[2] / 20 * 20 + 20 - 1;
                                        }
                                        setCell(148);
                                        break stateLogic;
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
                                break stateLogic;
                            case 20:
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    setCell(21);
                                    speedX = facingLeft ? -2275 : 2275;
                                    speedY = -4778;
                                }
                                break stateLogic;
                            case 23:
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    setCell(24);
                                    speedX = facingLeft ? -2275 : 2275;
                                    speedY = -4778;
                                }
                                break stateLogic;
                            case 26:
                            case 27:
                            case 131:
                            case 132:
                                break actionSwitch;
                            case 29:
                                interruptible = true;
                                // Action 29 stays only on tiles 12 to 17 and 24 to 27, the same
                                // set that triggers slide() at the end of the frame. Anywhere else
                                // it becomes action 47.
                                if (footTile != 13 && footTile != 12 && footTile != 24 && footTile != 25 && footTile != 26 && footTile != 27 && footTile != 14 && footTile != 15
                                        && footTile != 16 && footTile != 17) {
                                    setCell(47);
                                }
                                break stateLogic;
                            case 31:
                                if (partner == null) {
                                    startFall(0);
                                }
                                break stateLogic;
                            case 32:
                                if (GameCanvas.isKeyDown(33024)) {
                                    startFall(speedY);
                                }
                                break stateLogic;
                            case 33:
                                if (!isOnSafeRow()) {
                                    setCell(32);
                                    speedY = 0;
                                }
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                }
                                break stateLogic;
                            case 34:
                            case 36:
                            case 177:
                                // Without onGround or a platform, actions 34, 36 and 177 fall. At
                                // cell end they return to 87 if that was the previous action. A
                                // return to 0 still becomes 87 when headTile is above 12.
                                if (!onGround && playerHolder == null) {
                                    interruptible = false;
                                    startFall(0);
                                    break stateLogic;
                                }
                                if (action == 34) {
                                    speedX = facingLeft ? -4096 : 4096;
                                }
                                if (canTurn() && speedX != 0) {
                                    speedX = 0;
                                    applyAnchors(action, 4);
                                }
                                if (isAtCellEnd()) {
                                    speedX = 0;
                                    setCell(lastAction == 87 ? 87 : 0);
                                    if (action == 0) {
                                        resetPose();
                                        if (headTile > 12) {
                                            setCell(87);
                                        }
                                    }
                                }
                                break stateLogic;
                            case 35:
                            case 83:
                            case 84:
                                if (partner == null) {
                                    handleAttackInput();
                                }
                                interruptible = true;
                                break stateLogic;
                            case 37:
                                airMove = true;
                                accelY = 455;
                                if ((facingLeft ? GameCanvas.isKeyHeld(4112) : GameCanvas.isKeyHeld(8256)) && speedY < 0) {
                                    hasGravity = true;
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
                                            if (GameCanvas.getTile(wallCol, row) >= 19 && GameCanvas.getTile(wallCol, row - 1) <= 0
                                                    && GameCanvas.getTile(innerCol, row) <= 0 && GameCanvas.getTile(innerCol, row - 1) <= 0) {
                                                found = 1;
                                                break;
                                            }
                                        }
                                        if (found != 0 && tryGrabLedge()) {
                                            accelY = 0;
                                            speedY = 0;
                                            speedX = 0;
                                        }
                                    }
                                    break stateLogic;
                                }
                                // This is reached when the facing-side key (4112 or 8256) is not
                                // held or speedY is no longer negative. The climb then becomes
                                // action 38, sliding down at 1365.
                                hasGravity = false;
                                speedX = 0;
                                speedY = 1365;
                                applyAnchors(38, 36);
                                break stateLogic;
                            case 38:
                                // Jump-style keys during action 38 switch to action 120.
                                if (GameCanvas.isKeyHeld(16388) || facingLeft && GameCanvas.isKeyHeld(8264) || !facingLeft && GameCanvas.isKeyHeld(4114)) {
                                    setCell(120);
                                }
                                // Action 38 falls as soon as the facing side is not tile 20.
                                if ((facingLeft ? maxLeftTile : maxRightTile) != 20) {
                                    startFall(0);
                                }
                                if (footTile == 7) {
                                    // speedY >> 8 gives whole pixels, for example 1365 >> 8 = 5.
                                    // The actor is lifted by that amount before stopping on tile
                                    // 7.
                                    posY -= speedY >> 8;
                                    speedY = 0;
                                    setCell(0);
                                }
                                if (footTile >= 19) {
                                    handleAttackInput();
                                }
                                break stateLogic;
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
                                    if (!GameCanvas.isKeyHeld(10) && !GameCanvas.isKeyDown(10)) {
                                        applyAnchors(47, nextFlags);
                                    } else {
                                        applyAnchors(24, nextFlags);
                                    }
                                }
                                break stateLogic;
                            case 50:
                            case 78:
                                break;
                            case 54:
                                // Frame 1 at tick 0 happens once per cell, so playerStats[1] is
                                // zeroed, the effect dropped and sound 14 played a single time. The
                                // return below skips the tile reactions for the whole of action 54.
                                if (frameIndex == 1 && frameTick == 0) {
                                    playerStats[1] = 0;
                                    target = null;
                                    GameCanvas.playSound(14);
                                }
                                // speedX shrinks to a quarter each frame, for example 2048, then
                                // 512, then 128.
                                speedX >>= 2;
                                speedY = 0;
                                accelY = 0;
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
                                if (GameCanvas.isKeyHeld(4112) && maxLeftTile < 12) {
                                    facingLeft = true;
                                    if (maxLeftTile != 9 && maxLeftTile != 7 && footLeftTile != 10 && footTile != 10) {
                                        if (GameCanvas.upgradeLevel >= 3) {
                                            stepLeft = true;
                                        }
                                        break stateLogic;
                                    }
                                    setCell(243);
                                    speedX = -910;
                                    break stateLogic;
                                }
                                if (GameCanvas.isKeyHeld(2) && maxLeftTile < 12) {
                                    facingLeft = true;
                                    stepLeft = true;
                                    break stateLogic;
                                }
                                if (GameCanvas.isKeyHeld(8) && maxRightTile < 12) {
                                    facingLeft = false;
                                    stepRight = true;
                                    break stateLogic;
                                }
                                if (GameCanvas.isKeyHeld(8256) && maxRightTile < 12) {
                                    facingLeft = false;
                                    if (maxRightTile != 9 && maxRightTile != 7 && footRightTile != 10 && footTile != 10) {
                                        if (GameCanvas.upgradeLevel >= 3) {
                                            stepRight = true;
                                        }
                                        break stateLogic;
                                    }
                                    setCell(243);
                                    speedX = 910;
                                    break stateLogic;
                                }
                                // 16388 continues up in action 55 at -910 while belowHeadTile is 9;
                                // otherwise it leaves through action 59 with flags 513.
                                if (GameCanvas.isKeyHeld(16388)) {
                                    if (belowHeadTile != 9) {
                                        applyAnchors(59, 513);
                                        break stateLogic;
                                    }
                                    setCell(55);
                                    speedY = -910;
                                    break stateLogic;
                                }
                                // 33024 returns to action 0 on the ground. With no tile 9 below, it
                                // starts a fall at 2275 from 10 pixels higher. Otherwise it
                                // continues down at 910, or at 1820 from upgradeLevel 4.
                                if (GameCanvas.isKeyHeld(33024)) {
                                    if (onGround) {
                                        applyAnchors(0, 8201);
                                        GameCanvas.resetInput();
                                        break stateLogic;
                                    }
                                    if (aboveFootTile != 9) {
                                        startFall(2275);
                                        posY -= 10;
                                        break stateLogic;
                                    }
                                    if (GameCanvas.upgradeLevel >= 4) {
                                        applyAnchors(56, 8);
                                        speedY = 1820;
                                        break stateLogic;
                                    }
                                    setCell(56);
                                    speedY = 910;
                                    break stateLogic;
                                }
                                applyAnchors(57, 8);
                                break stateLogic;
                            case 60:
                                if (isAtCellEnd()) {
                                    setCell(64);
                                }
                                break stateLogic;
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
                                break stateLogic;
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
                                break stateLogic;
                            case 64:
                                if (GameCanvas.isKeyDown(4112)) {
                                    facingLeft = true;
                                }
                                if (GameCanvas.isKeyDown(8256)) {
                                    facingLeft = false;
                                }
                                if (!GameCanvas.isKeyDown(65568) && !GameCanvas.isKeyHeld(65568) && !GameCanvas.isKeyDown(4112) && !GameCanvas.isKeyDown(8256)) {
                                    break stateLogic;
                                }
                                setCell(62);
                                break stateLogic;
                            case 65:
                                if (lastAction != 68 || GameCanvas.isKeyHeld(16388) || facingLeft && GameCanvas.isKeyHeld(4114) || !facingLeft && GameCanvas.isKeyHeld(8264)) {
                                    setCell(67);
                                }
                                pushFlag = true;
                                break stateLogic;
                            case 66:
                                // The pre-decrement ends the hold only when waitTicks reaches
                                // exactly 0. A waitTicks entering at 0 or below never ends it this
                                // way, so only the tile test does. That test probes 10 pixels ahead
                                // of posX and 10 below posY; a value under 12 also ends the hold,
                                // dropping the actor by its box height.
                                if (--this.waitTicks == 0 || GameCanvas.getTile((posX + (facingLeft ? -10 : 10)) / 20, (posY + 10) / 20) < 12) {
                                    removeAttached();
                                    posY += bounds[3] - bounds[1];
                                    startFall(0);
                                }
                                if (GameCanvas.isKeyHeld(16388) || facingLeft && GameCanvas.isKeyHeld(4114) || !facingLeft && GameCanvas.isKeyHeld(8264)) {
                                    removeAttached();
                                    setCell(67);
                                }
                                if (GameCanvas.isKeyHeld(32)) {
                                    removeAttached();
                                }
                                break stateLogic;
                            case 67:
                                if (isAtCellEnd()) {
                                    removeAttached();
                                    posX += facingLeft ? -10 : 10;
                                    applyAnchors(headTile > 12 ? 87 : 0, 9);
                                }
                                break stateLogic;
                            case 68:
                                if (isAtCellEnd()) {
                                    setCell(65);
                                }
                                break stateLogic;
                            case 71:
                                if (!GameCanvas.isKeyDown(16388) && !GameCanvas.isKeyDown(facingLeft ? 2 : 8)) {
                                    break stateLogic;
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
                                break stateLogic;
                            case 73:
                                if (isAtCellEnd()) {
                                    applyAnchors(47, 32);
                                }
                                break stateLogic;
                            case 74:
                            case 75:
                            case 76:
                                attackPending = false;
                                queueKeyedAction();
                                // With engagedCount at 0, the combo is queued to end in action 0.
                                // pendingAction -1 means nothing is queued, and then handleAttackInput
                                // decides at cell end.
                                if (GameCanvas.engagedCount == 0) {
                                    pendingAction = 0;
                                }
                                if (isAtCellEnd()) {
                                    if (pendingAction != -1) {
                                        setCell(pendingAction);
                                        pendingAction = -1;
                                    } else {
                                        handleAttackInput();
                                    }
                                }
                                break stateLogic;
                            case 81:
                            case 102:
                            case 103:
                            case 104:
                            case 105:
                            case 106:
                            case 137:
                            case 155:
                                break stateLogic;
                            case 85:
                                interruptible = true;
                                break stateLogic;
                            case 86:
                            case 88:
                                if (isAtCellEnd()) {
                                    if (action == 86) {
                                        setCell(87);
                                    } else {
                                        setCell(1);
                                    }
                                }
                                break stateLogic;
                            case 94:
                            case 96:
                            case 97:
                                if (partner != null && (partner == null || intersects(GameCanvas.player.bounds, partner.bounds))) {
                                    // As action 94 on a partner of kind 4 in action 114, the actor
                                    // stays still and turns with 2 and 8. It jumps as action 24 on
                                    // 16388, 2 or 8, and 16388 also sets hasKey for that jump.
                                    if (action == 94 && partner.kind == 4 && partner.action == 114) {
                                        speedY = 0;
                                        speedX = 0;
                                        if (GameCanvas.isKeyDown(2)) {
                                            facingLeft = true;
                                        }
                                        if (GameCanvas.isKeyDown(8)) {
                                            facingLeft = false;
                                        }
                                        if (GameCanvas.isKeyDown(16388)) {
                                            hasKey = true;
                                        }
                                        if (GameCanvas.isKeyDown(16388) || GameCanvas.isKeyDown(2) || GameCanvas.isKeyDown(8)) {
                                            setCell(24);
                                        }
                                        if (GameCanvas.isKeyDown(33024)) {
                                            startFall(2275);
                                        }
                                    }
                                    break stateLogic;
                                }
                                // When the partner check fails, the partner is dropped and the
                                // actor falls.
                                partner = null;
                                startFall(0);
                                break stateLogic;
                            case 95:
                                accelY = 0;
                                accelX = 0;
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
                                    speedY = headTile == 20 ? 0 : -3868;
                                    applyAnchors(40, 36);
                                    partner.setCell(21);
                                    setCarrier(null);
                                }
                                break stateLogic;
                            case 107:
                                if (isAtCellEnd()) {
                                    setCell(102);
                                }
                                break stateLogic;
                            case 108:
                                if (isAtCellEnd()) {
                                    posX += facingLeft ? -30 : 30;
                                    setCell(47);
                                }
                                break stateLogic;
                            case 109:
                                speedY = 0;
                                if (GameCanvas.isKeyDown(65568)) {
                                    setCell(110);
                                }
                                break stateLogic;
                            case 110:
                                speedY = 0;
                                if (isAtCellEnd()) {
                                    setCell(109);
                                }
                                break stateLogic;
                            case 111:
                                accelY = 0;
                                accelX = 0;
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    setCell(112);
                                }
                                break stateLogic;
                            case 112:
                                speedX = facingLeft ? -1137 : 1137;
                                speedY = 0;
                                accelY = 0;
                                accelX = 0;
                                if (isAtCellEnd()) {
                                    posX += facingLeft ? -40 : 40;
                                    posY += 64;
                                    setCell(47);
                                }
                                break stateLogic;
                            case 117:
                                // carriedCount is static and is reset only after it passes 50. Until
                                // tick 37, each cell end calls spawnIfAbsent(8, ...) 40 pixels above
                                // the box top. At tick 37 the effect is released. After tick 50
                                // the actor falls and moves 20 pixels to whichever side has no
                                // tile 20 two and three columns over, one row up, checking left
                                // first.
                                if (++carriedCount > 50) {
                                    removeAttached();
                                    dropped = true;
                                    carriedCount = 0;
                                    startFall(0);
                                    if (GameCanvas.getTile(posX / 20 - 2, posY / 20 - 1) != 20 && GameCanvas.getTile(posX / 20 - 3, posY / 20 - 1) != 20) {
                                        posX -= 20;
                                        facingLeft = false;
                                    } else if (GameCanvas.getTile(posX / 20 + 2, posY / 20 - 1) != 20
                                            && GameCanvas.getTile(posX / 20 + 3, posY / 20 - 1) != 20) {
                                        posX += 20;
                                        facingLeft = true;
                                    }
                                } else if (carriedCount == 37) {
                                    removeAttached();
                                } else if (carriedCount <= 37 && isAtCellEnd()) {
                                    spawnIfAbsent(8, posX, bounds[1] - 40);
                                }
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                }
                                break stateLogic;
                            case 118:
                                speedY = 0;
                                if (isAtCellEnd()) {
                                    GameCanvas.resetInput();
                                    if (pendingRespawn) {
                                        setCell(25);
                                        pendingRespawn = false;
                                    } else {
                                        startFall(0);
                                    }
                                }
                                break stateLogic;
                            case 119:
                                if (isAtCellEnd()) {
                                    // pendingTextId -1 means nothing is pending. It is reset after
                                    // one attempt whether or not openDialog succeeds, and success
                                    // switches to state 21.
                                    if (pendingTextId != -1) {
                                        if (GameCanvas.openDialog(0, 0, pendingTextId, -1)) {
                                            GameCanvas.setGameState(21);
                                        }
                                        pendingTextId = -1;
                                    }
                                    setCell(0);
                                }
                                break stateLogic;
                            case 120:
                            case 148:
                                accelY = 0;
                                accelX = 0;
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    // Actions 120 and 148 end by flipping and pushing away at
                                    // 2958. When headTile is 20, the upward speed stays 0 and the
                                    // actor falls instead of launching as action 40.
                                    facingLeft = !facingLeft;
                                    speedX = facingLeft ? -2958 : 2958;
                                    speedY = headTile == 20 ? 0 : -3868;
                                    if (speedY == 0) {
                                        startFall(0);
                                    } else {
                                        applyAnchors(40, 36);
                                    }
                                }
                                break stateLogic;
                            case 124:
                                // Action 124 sets accelY and then falls through into the code
                                // of 122, 123 and 156. It runs moveHook every frame, where the
                                // others run it only at cell end.
                                accelY = 1536;
                            case 122:
                            case 123:
                            case 156:
                                // Action 156 without a partner only holds still vertically while
                                // footTile is 20.
                                if (action == 156 && partner == null) {
                                    if (footTile == 20) {
                                        accelY = 0;
                                        speedY = 0;
                                    }
                                    break stateLogic;
                                }
                                if (action == 124) {
                                    moveHook();
                                    break stateLogic;
                                }
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                    moveHook();
                                }
                                break stateLogic;
                            case 125:
                            case 126:
                                carried = null;
                                handleInput();
                                break stateLogic;
                            case 130:
                                if (frameIndex == 1 && frameTick == 0) {
                                    if (partner.target != null) {
                                        partner.removeAttached();
                                    }
                                    // The speed is the gap to the partner's position plus 9 times
                                    // the partner's speed, divided by 8. Example: partner.anchorX
                                    // 10000, speedX 256 and anchorX 8000 give (10000 + 2304 − 8000)
                                    // / 8 = 538. partner must be non-null when frame 1 starts.
                                    speedX = (partner.anchorX + partner.speedX * 9 - anchorX) / 8;
                                    speedY = (partner.anchorY + partner.speedY * 9 - anchorY) / 8;
                                }
                                if (isAtCellEnd()) {
                                    carried = null;
                                    setCarrier(null);
                                    setCell(131);
                                    speedX = facingLeft ? -4550 : 4550;
                                    speedY = -4778;
                                }
                                break stateLogic;
                            case 134:
                            case 135:
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                }
                                break stateLogic;
                            case 136:
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                }
                                break stateLogic;
                            case 143:
                                speedY = 0;
                                speedX = 0;
                                if (isAtCellEnd()) {
                                    if (partner != null) {
                                        // Puts the partner one layer below this actor before
                                        // action 144.
                                        partner.timer = timer - 1;
                                    }
                                    setCell(144);
                                }
                                break stateLogic;
                            case 149:
                                // Action 149 forces layer 99 every frame. 33024 leaves through
                                // action 150, which ends in 0.
                                timer = 99;
                                if (GameCanvas.isKeyHeld(33024)) {
                                    setCell(150);
                                }
                                break stateLogic;
                            case 150:
                                if (isAtCellEnd()) {
                                    setCell(0);
                                }
                                break stateLogic;
                            case 151:
                                if (onGround) {
                                    handleAttackInput();
                                    break stateLogic;
                                }
                                // waitTicks-- is a post-decrement, so a waitTicks of 18 gives 18
                                // frames of action 151 while on tile 3. The actor then falls and
                                // drops 21 pixels, just over one 20-pixel row.
                                if (this.waitTicks-- > 0 && footTile == 3) {
                                    if (GameCanvas.isKeyHeld(4112)) {
                                        facingLeft = true;
                                        setCell(152);
                                        break stateLogic;
                                    }
                                    if (GameCanvas.isKeyHeld(8256)) {
                                        facingLeft = false;
                                        setCell(152);
                                        break stateLogic;
                                    }
                                    if (!GameCanvas.isKeyDown(16388) && (!facingLeft || !GameCanvas.isKeyDown(2)) && (facingLeft || !GameCanvas.isKeyDown(8))) {
                                        break stateLogic;
                                    }
                                    setCell(20);
                                    break stateLogic;
                                }
                                startFall(0);
                                posY += 21;
                                break stateLogic;
                            case 152:
                                speedX = facingLeft ? -2275 : 2275;
                                if (maxLeftTile >= 12 && speedX < 0) {
                                    speedX = 0;
                                }
                                if (maxRightTile >= 12 && speedX > 0) {
                                    speedX = 0;
                                }
                                if (onGround) {
                                    handleAttackInput();
                                    break stateLogic;
                                }
                                if (footTile != 3) {
                                    startFall(0);
                                    break stateLogic;
                                }
                                if (!GameCanvas.isKeyDown(16388) && (!facingLeft || !GameCanvas.isKeyDown(2)) && (facingLeft || !GameCanvas.isKeyDown(8))) {
                                    if (GameCanvas.isKeyHeld(4112)) {
                                        facingLeft = true;
                                        setCell(152);
                                    } else if (GameCanvas.isKeyHeld(8256)) {
                                        facingLeft = false;
                                        setCell(152);
                                    }
                                    if (isAtCellEnd()) {
                                        accelY = 0;
                                        accelX = 0;
                                        speedY = 0;
                                        speedX = 0;
                                        // Each time action 152 finishes, the 18-frame window for
                                        // action 151 is reloaded.
                                        this.waitTicks = 18;
                                        setCell(151);
                                    }
                                    break stateLogic;
                                }
                                setCell(20);
                                break stateLogic;
                            case 157:
                                // Action 157 stops all motion and then shares the cell-end
                                // handleAttackInput of 158 and 159.
                                accelY = 0;
                                accelX = 0;
                                speedY = 0;
                                speedX = 0;
                            case 158:
                            case 159:
                                if (isAtCellEnd()) {
                                    handleAttackInput();
                                }
                                break stateLogic;
                            case 163:
                            case 164:
                            case 165:
                                if (isAtCellEnd()) {
                                    if (playerHolder == null) {
                                        posY -= (action - 163 + 1) * 20;
                                    } else {
                                        posY = playerHolder.bounds[1] + 1;
                                    }
                                    // After the cell ends, the actor rises 20, 40 or 60 pixels for
                                    // actions 163, 164 and 165 (one to three rows), or to one
                                    // pixel below the platform top. It also moves half its box
                                    // width toward its facing.
                                    posX += !facingLeft ? (bounds[2] - bounds[0]) / 2 : -(bounds[2] - bounds[0]) / 2;
                                    applyAnchors(0, 9);
                                }
                                break stateLogic;
                            case 193:
                                removeAttached();
                                if (isAtCellEnd()) {
                                    speedX = 0;
                                    speedY = 0;
                                    setCell(209);
                                }
                                break stateLogic;
                            case 208:
                                // Actions 208 and 209 need tile 7 or 9 on the facing side;
                                // otherwise they settle into 209 with no sideways speed. The
                                // sideways keys move at 455.
                                if (facingLeft && maxLeftTile != 7 && maxLeftTile != 9 || !facingLeft && maxRightTile != 7 && maxRightTile != 9) {
                                    speedX = 0;
                                    setCell(209);
                                    break stateLogic;
                                }
                                if (GameCanvas.isKeyDown(16388)) {
                                    setCell(59);
                                    break stateLogic;
                                }
                                if (GameCanvas.isKeyDown(33024)) {
                                    posY += bounds[3] - bounds[1];
                                    startFall(0);
                                    break stateLogic;
                                }
                                if (GameCanvas.isKeyHeld(4112)) {
                                    facingLeft = true;
                                    speedX = -455;
                                    break stateLogic;
                                }
                                if (GameCanvas.isKeyHeld(8256)) {
                                    facingLeft = false;
                                    speedX = 455;
                                    break stateLogic;
                                }
                                if (isAtCellEnd()) {
                                    setCell(209);
                                    speedX = 0;
                                }
                                break stateLogic;
                            case 209:
                                if (isAtCellEnd()) {
                                    flags |= 0x40;
                                    if (GameCanvas.isKeyDown(16388)) {
                                        setCell(59);
                                    } else if (GameCanvas.isKeyHeld(33024)) {
                                        if (footTile == 9) {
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
                                            && (facingLeft && maxLeftTile != 7 && maxLeftTile != 9 || !facingLeft && maxRightTile != 7 && maxRightTile != 9)) {
                                        speedX = 0;
                                        setCell(209);
                                    }
                                }
                                break stateLogic;
                            case 230:
                                {
                                    int targetX = targetPoint[0];
                                    int targetY = targetPoint[1];
                                    speedX = posX < targetPoint[0] ? 4096 : -4096;
                                    speedY = posY < targetPoint[1] ? 4096 : -4096;
                                    // Scale the shorter axis so the flight goes straight to the target.
                                    if (Math.abs(targetPoint[0] - posX) > Math.abs(targetPoint[1] - posY)) {
                                        // Example: 100 pixels across and 40 down gives speedX 4096
                                        // and speedY 4096 × 40 / 100 = 1638. Math.max(1, …) keeps
                                        // the divisor nonzero when both distances are 0.
                                        speedY = speedY * Math.abs(targetPoint[1] - posY) / Math.max(1, Math.abs(targetPoint[0] - posX));
                                    } else {
                                        speedX = speedX * Math.abs(targetPoint[0] - posX) / Math.max(1, Math.abs(targetPoint[1] - posY));
                                    }
                                    // Arriving within 8 pixels on both axes snaps to the target
                                    // and drops as action 47 at 512. It also resets targetPoint to
                                    // 0,0 and releases the target's effect. When only x is within
                                    // 8, only x is snapped that frame, and y is tested only when x
                                    // is not.
                                    if (Math.abs(posX - targetX) <= 8 && Math.abs(posY - targetY) <= 8) {
                                        posX = targetX;
                                        posY = targetY;
                                        speedX = 0;
                                        speedY = 512;
                                        setCell(47);
                                        targetPoint[0] = 0;
                                        targetPoint[1] = 0;
                                        if (activeTarget != null && activeTarget.target != null) {
                                            activeTarget.removeAttached();
                                        }
                                        activeTarget = null;
                                        break stateLogic;
                                    }
                                    if (Math.abs(posX - targetX) <= 8) {
                                        posX = targetX;
                                        speedX = 0;
                                        break stateLogic;
                                    }
                                    if (Math.abs(posY - targetY) <= 8) {
                                        posY = targetY;
                                        speedY = 0;
                                    }
                                    break stateLogic;
                                }
                            case 240:
                                if (GameCanvas.isKeyHeld(61780)) {
                                    stopFlag = false;
                                    attackArmed = false;
                                    handleAttackInput();
                                }
                                break stateLogic;
                            case 241:
                                if (isAtCellEnd()) {
                                    if (!stopFlag) {
                                        setCell(0);
                                    } else {
                                        setCell(240);
                                    }
                                }
                                break stateLogic;
                            case 244:
                                if (!holdingPlayer) {
                                    setCell(47);
                                }
                                break stateLogic;
                            default:
                                // Action 133 turns at cell end and shifts 17 pixels against its
                                // new facing.
                                if (action == 133 && isAtCellEnd()) {
                                    facingLeft = !facingLeft;
                                    posX += facingLeft ? 17 : -17;
                                }
                                if (isAtCellEnd()) {
                                    // At cell end, action 174 jumps as action 25 on 16388, 8 or 2,
                                    // and otherwise stays when handleAttackInput fails. Any other unlisted
                                    // action falls when handleAttackInput returns false.
                                    if (action == 174 && (GameCanvas.isKeyDown(16388) || GameCanvas.isKeyDown(8) || GameCanvas.isKeyDown(2))) {
                                        setCell(25);
                                    } else if (!handleAttackInput() && action != 174) {
                                        startFall(0);
                                    }
                                }
                                break stateLogic;
                        }
                        // turning and pushing states end here
                        if (GameCanvas.isKeyHeld(12378)) {
                            // Reached by a plain break. Holding 12378 stops vertical motion and
                            // picks action 52 when 4114 is held while facing right or 8264 while
                            // facing left; otherwise it picks 48.
                            speedY = 0;
                            if (!facingLeft && GameCanvas.isKeyHeld(4114) || facingLeft && GameCanvas.isKeyHeld(8264)) {
                                setCell(52);
                                break stateLogic;
                            }
                            setCell(48);
                            break stateLogic;
                        }
                        // Holding 33024 on the ground flips facing and returns to action 0 with
                        // flags 8193. In the air it starts a fall at 2275.
                        if (GameCanvas.isKeyHeld(33024)) {
                            if (onGround) {
                                applyAnchors(0, 8193);
                                facingLeft = !facingLeft;
                                speedY = 0;
                                GameCanvas.resetInput();
                                break stateLogic;
                            }
                            startFall(2275);
                            break stateLogic;
                        }
                        // Otherwise, a press of 65568 picks action 79, and anything else picks
                        // action 50.
                        if (GameCanvas.isKeyDown(65568)) {
                            setCell(79);
                            speedY = 0;
                            break stateLogic;
                        }
                        setCell(50);
                        speedY = 0;
                        break stateLogic;
                    }
                    // jump states
                    airMove = true;
                    // Shared by actions 18, 21, 22, 24, 25 and 40, which also set canJump, and by
                    // 26, 27, 131 and 132. All of them may grab ledges, climb and land. Attacking
                    // is allowed only with actionMode 2.
                    hasGravity = true;
                    slideFlag = true;
                    if (actionMode == 2) {
                        attackPending = true;
                    }
                    accelY = 1536;
                    // Launch speeds are set once, when the cell first reaches frame 1 at tick 0.
                    // Action 22 is skipped because action 71 sets its speeds before switching to
                    // it. Horizontal: 27 moves against the facing at 1137, 18 at 4323, 40 at 2958,
                    // 26 or a standing jump at 0, and the rest at 2275. Vertical: 132 uses -5233,
                    // 40 uses -3868, 18 uses -6826 and the rest -4778.
                    if (frameIndex == 1 && frameTick == 0 && action != 22) {
                        if (action == 27) {
                            speedX = facingLeft ? 1137 : -1137;
                        } else if (action == 18) {
                            speedX = facingLeft ? -4323 : 4323;
                        } else if (action == 40) {
                            speedX = facingLeft ? -2958 : 2958;
                        } else {
                            int launchSpeed;
                            if (action == 26) {
                                launchSpeed = 0;
                            } else if (GameCanvas.standingJump) {
                                // standingJump is consumed here, so it affects only one launch.
                                GameCanvas.standingJump = false;
                                launchSpeed = 0;
                            } else {
                                launchSpeed = facingLeft ? -2275 : 2275;
                            }
                            speedX = launchSpeed;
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
                        // launch and detaches the partner. If hasKey was set while riding, the
                        // jump goes straight up at -5916 and the flag is cleared.
                        if (partner != null && action == 24 && partner.kind == 4 && partner.action == 114) {
                            speedX = facingLeft ? -2730 : 2730;
                            speedY = -5233;
                            partner = null;
                            if (hasKey) {
                                speedX = 0;
                                speedY = -5916;
                                hasKey = false;
                            }
                        }
                    }
                    // A wall hold (action 148) needs canJump set by this frame's case, a previous
                    // action other than 144, a queued jump, hitCeiling clear and tile 20 on the
                    // facing side. posX is snapped to one pixel inside the current column:
                    // bounds[0] 47 gives 41, and bounds[2] 47 gives 59.
                    if (canTurn()) {
                        if (canJump && lastAction != 144 && hitTimer != 0 && !hitCeiling && (!facingLeft ? maxRightTile == 20 : maxLeftTile == 20)) {
                            hitTimer = 0;
                            accelY = 0;
                            accelX = 0;
                            speedY = 0;
                            speedX = 0;
                            if (facingLeft) {
                                posX = bounds[0] / 20 * 20 + 1;
                            } else {
                                posX = bounds[2] / 20 * 20 + 20 - 1;
                            }
                            setCell(148);
                            break stateLogic;
                        }
                        // Other wall hits leave these four jump actions creeping at 455 in the
                        // sign of speedX. A speedX of 0 becomes -455 here.
                        if (action == 24 || action == 27 || action == 18 || action == 22) {
                            speedX = speedX > 0 ? 455 : -455;
                        }
                    }
                    // Rising while the body tile is 20 or above turns the jump into a fall.
                    if (headTile >= 20 && speedY < 0) {
                        startFall(0);
                    }
                    if (action == 131) {
                        GameCanvas.resetInput();
                    }
                    if (action == 131) {
                        hasGravity = false;
                    }
                    // Landing needs downward speed. The tile test matches the one in actions 19,
                    // 39 and 47, except that this one has no tile-3 landing.
                    if (speedY > 0 && (footTile >= 12 && aboveFootTile >= 12 && aboveFootTile != 23 || footTile >= 12 || underFootTile >= 12)) {
                        settleOnGround(false);
                    }
                    // At cell end, action 18 moves to 19 and the rest to 47, both with flags 36.
                    // Physics then runs once more in the same frame with true.
                    if (isAtCellEnd()) {
                        if (action == 18) {
                            applyAnchors(19, 36);
                        } else {
                            applyAnchors(47, 36);
                        }
                        advance(true);
                    }
                    break stateLogic;
                }
                // standing states
                if (GameCanvas.getTile(posX / 20, (posY - (bounds[3] - bounds[1])) / 20) == 20 && GameCanvas.getTile(posX / 20, posY / 20 - 1) != 20) {
                    // Goes to action 86 when the tile at the top of the body (posY minus the box
                    // height, in 20-pixel rows) is 20 but the row just above the feet is not.
                    // Example: posY 100 with a 40-pixel-tall box probes rows 3 and 4.
                    setCell(86);
                    break stateLogic;
                }
            }
            // Actions 1, 4, 14, 28, 87 and 141 arrive here directly and skip the standing probe.
            // Action 87 keeps no horizontal speed. Holding 33024 tries tryStartSlide. If the key is
            // not held or tryStartSlide fails, handleAttackInput decides, with startFall(0) as the fallback
            // when it returns false.
            if (action == 87) {
                speedX = 0;
            }
            if (GameCanvas.isKeyHeld(33024) && tryStartSlide()) {
                target = null;
            } else if (!handleAttackInput()) {
                target = null;
                interruptible = false;
                startFall(0);
            }
        }
        // Tile 2 at centre or body, or a hazard contact, sends the actor to action 54. Tile 1
        // switches the game to state 12. Actions 134 and 135 pass both tests. Tile 2 is tested
        // first, so a spot touching both codes takes action 54. The input handling below runs only
        // when both tests pass.
        if (footTile != 2 && headTile != 2 && !isOnEnemyPath(4, 47) || action == 134 || action == 135) {
            if (footTile != 1 && headTile != 1 && !isOnEnemyPath(4, 47) || action == 134 || action == 135) {
                if (headTile == 6 || footTile == 6 || aboveFootTile == 6) {
                    onEvent(18, 0, 0, this);
                }
                // Status bit 8 blocks attacking for this frame only and is then cleared. Status 0
                // becomes 1. Bit 4 likewise skips the whole attack block once.
                if ((state & 8) != 0) {
                    attackPending = false;
                    state &= ~8;
                } else if (state == 0) {
                    state = 1;
                }
                if ((state & 4) != 0) {
                    state &= ~4;
                } else if (attackPending) {
                    // A target whose cell has ended is dropped first. With state under 2,
                    // handleInput(0) is called. Otherwise findTargets receives the box centre
                    // scaled by 256: bounds 40 and 60 give 100 << 7 = 12800, which is 50 × 256.
                    if ((actionMask & 2) != 0) {
                        if (activeTarget != null && activeTarget.isAtCellEnd()) {
                            activeTarget.removeAttached();
                            activeTarget = null;
                        }
                        if (state < 2) {
                            handleInput(0);
                        } else {
                            findTargets(bounds[0] + bounds[2] << 7, bounds[1] + bounds[3] << 7);
                            if (activeTarget != null) {
                                if (activeTarget.target == null) {
                                    activeTarget.spawnAttached(13, 14, 7, activeTarget.timer + 1);
                                    activeTarget.target.facingLeft = false;
                                }
                                activeTarget.target.posX = (activeTarget.bounds[0] + activeTarget.bounds[2]) / 2;
                                activeTarget.target.posY = (activeTarget.bounds[1] + activeTarget.bounds[3]) / 2;
                                // The marker tracks the target's box centre. The target is dropped
                                // when it is on the facing side and its hitTimer (left side) or
                                // linkedIndex (right side) is negative.
                                if (activeTarget.posX < posX && activeTarget.hitTimer < 0 && facingLeft || activeTarget.posX > posX && activeTarget.linkedIndex < 0 && !facingLeft) {
                                    activeTarget.removeAttached();
                                    activeTarget = null;
                                }
                            }
                        }
                    }
                    // A 65568 press uses the weapon unless the partner is of kind 8 in action 3.
                    // With no target while onGround it calls handleInput(0), otherwise
                    // handleInput(2), both on GameCanvas.player. actionMode 0 stops and swings as
                    // action 74, or as 93 from actions 87, 34 or 93. It plays sound 17 unless state
                    // is 1.
                    if (GameCanvas.isKeyDown(65568) && (partner == null || partner.kind != 8 || partner.action != 3)) {
                        if (activeTarget == null && onGround) {
                            GameCanvas.player.handleInput(0);
                        } else {
                            GameCanvas.player.handleInput(2);
                        }
                        if (actionMode == 0) {
                            speedX = 0;
                            speedY = 0;
                            accelY = 0;
                            setCell(action != 87 && action != 34 && action != 93 ? 74 : 93);
                            if (state != 1) {
                                GameCanvas.playSound(17);
                            }
                        } else if (actionMode == 2) {
                            // A grabbable target starts action 122 on the ground, or action 124 in
                            // the air when the target is on the facing side. A target that cannot
                            // be grabbed is released. pressCount is set to 8 even with no target.
                            if (activeTarget != null) {
                                if (activeTarget.canBeGrabbed()) {
                                    removeAttached();
                                    aimed = false;
                                    if (onGround) {
                                        speedX = 0;
                                        speedY = 0;
                                        accelY = 0;
                                        setCell(122);
                                    } else {
                                        int dx;
                                        if ((dx = posX - activeTarget.posX) < 0 && !facingLeft || dx > 0 && facingLeft) {
                                            setCell(124);
                                        }
                                    }
                                    GameCanvas.playSound(27);
                                } else {
                                    activeTarget.removeAttached();
                                    activeTarget = null;
                                    aimed = false;
                                }
                            }
                            pressCount = 8;
                        }
                    }
                }
                // Tile 7 or 9 at the body blocks jumping.
                if (headTile == 7 || headTile == 9) {
                    interruptible = false;
                }
                if (interruptible) {
                    if (GameCanvas.isKeyDown(16388)) {
                        if (action != 87) {
                            setCell(26);
                        }
                    } else if (GameCanvas.isKeyDown(16398)) {
                        // A jump needs the tile above the box top, at its centre column, to be 12
                        // or less. With engagedCount above 0 it jumps as action 4. Actions 87, 34
                        // and 36 use action 23; the others use 24 in the air, or 23 on the ground
                        // or on a platform.
                        if (GameCanvas.getTile((bounds[0] + bounds[2]) / 2 / 20, bounds[1] / 20 - 1) <= 12
                                && (GameCanvas.isKeyDown(16388) || facingLeft && GameCanvas.isKeyDown(2) || !facingLeft && GameCanvas.isKeyDown(8))) {
                            speedY = 0;
                            if (GameCanvas.engagedCount > 0) {
                                setCell(4);
                            } else if (action != 87 && action != 36 && action != 34) {
                                if (!onGround && playerHolder == null) {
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
                    } else if ((facingLeft && GameCanvas.isKeyRepeated(8256) || !facingLeft && GameCanvas.isKeyRepeated(4112)) && GameCanvas.engagedCount > 0) {
                        // 8256 repeating while facing left, or 4112 while facing right, with
                        // engagedCount above 0 switches to action 27 with all motion stopped.
                        setCell(27);
                        speedX = 0;
                        speedY = 0;
                    }
                }
                if (footTile == 7 && (action == 87 || action == 86) && state == 2 && GameCanvas.isKeyDown(33024)) {
                    // Action 193 is reached from 87 or 86 over tile 7 only with state exactly 2
                    // and a 33024 press.
                    setCell(193);
                }
                if (airMove) {
                    // The checks run in this order: tile 10 at centre, then tile 9 above (on a
                    // rope or in actions 47 or 39), then tryGrabLedge and trySpawnBlock, but only
                    // when hasGravity.
                    if (footTile == 10) {
                        applyAnchors(57, 137);
                        speedX = 0;
                        speedY = 0;
                        accelY = 0;
                    } else if (GameCanvas.onRope && belowHeadTile == 9 || (action == 47 || action == 39) && belowHeadTile == 9) {
                        applyAnchors(57, 40);
                        speedX = 0;
                        speedY = 0;
                        accelY = 0;
                    } else if (hasGravity && (tryGrabLedge() || trySpawnBlock())) {
                        speedX = 0;
                        speedY = 0;
                        accelY = 0;
                    }
                }
                if (pushFlag && GameCanvas.isKeyDown(33024)) {
                    // A drop here also releases an effect of kind 12.
                    startFall(2275);
                    if (target != null && target.kind == 12) {
                        removeAttached();
                    }
                }
                if (stepLeft && GameCanvas.isKeyHeld(2) && maxLeftTile != 9 || stepRight && GameCanvas.isKeyHeld(8) && maxRightTile != 9) {
                    // A side step moves one 20-pixel column at once and hops at 1365 sideways and
                    // -455 upward. It never steps onto tile 9.
                    applyAnchors(24, 32);
                    posX += facingLeft ? -20 : 20;
                    speedX = facingLeft ? -1365 : 1365;
                    speedY = -455;
                }
                if (canJump && (GameCanvas.isKeyHeld(16388) || GameCanvas.isKeyDown(16388) || facingLeft && (GameCanvas.isKeyHeld(8264) || GameCanvas.isKeyDown(8264))
                        || !facingLeft && (GameCanvas.isKeyHeld(4114) || GameCanvas.isKeyDown(4114)))) {
                    // hitTimer is the buffered press the wall-hold check needs. It is set only
                    // while canJump is set and is cleared when the hold starts.
                    hitTimer = 1;
                    GameCanvas.resetInput();
                }
                if (slideFlag && headTile == 5) {
                    // Landing on body tile 5 stops all motion and centres posY in its row:
                    // bounds[1] 57 gives 50.
                    setCell(42);
                    accelY = 0;
                    accelX = 0;
                    speedY = 0;
                    speedX = 0;
                    posY = bounds[1] / 20 * 20 + 10;
                }
                if ((footTile == 13 || footTile == 12 || footTile == 24 || footTile == 25 || footTile == 26 || footTile == 27
                        || footTile >= 14 && footTile <= 17 && GameCanvas.isKeyDown(33024)) && action != 29 && action != 23 && action != 24) {
                    // slide() is skipped during actions 23, 24 and 29. Tiles 14 to 17 slide only
                    // on a 33024 press; the rest always slide.
                    resetState();
                }
                return;
            }
            // Tile 1 path. Vertical motion stops before the switch to state 12.
            speedY = 0;
            accelY = 0;
            GameCanvas.setGameState(12);
            GameCanvas.stateTimer = 0;
            return;
        }
        // Tile 2 or hazard path. Vertical motion stops before action 54 starts.
        speedY = 0;
        accelY = 0;
        setCell(54);
    }

    /**
     * The middle of the bottom edge is in a solid tile (10 or more): objects rest one pixel into
     * the tile under them, where item action 38 puts them (bounds[3] / 20 * 20 + 1).
     */
    private boolean isSupported()
    {
        getBounds();
        return GameCanvas.getTile(posX / 20, bounds[3] / 20) >= 10;
    }

    private void clearMotion()
    {
        speedX = 0;
        speedY = 0;
        accelX = 0;
        accelY = 0;
    }

    /**
     * Frees the player from a grabbing enemy.
     */
    private void cancelGrab()
    {
        carried = null;
        clearMotion();
        setCell(0);
    }

    /**
     * Ends a step back: the actor stands still unless it has started to fall.
     */
    private void standUp()
    {
        speedX = 0;
        if(action != 47)
            setCell(0);
    }

    /**
     * Drops the combo step queued by queueKeyedAction once the attack is over.
     */
    private void resetPose()
    {
        pendingAction = -1;
    }

    /**
     * Ends the hold of a trap: its tick count restarts and no combo step stays queued.
     */
    private void resetAttack()
    {
        pendingAction = -1;
        carriedCount = 0;
    }

    /**
     * The hook takes the targets that moveHook handles: hook rings (kind 3 in action 8),
     * which the player flies to, enemies (kind 9) with charge left and blocks (kind 17).
     */
    private boolean canBeGrabbed()
    {
        return kind == 3 && action == 8 || kind == 9 && charge > 0 || kind == 17;
    }

    /**
     * Carries the player like the other carriers (updateGrab, updateHold): a player whose feet
     * come down onto the top, or stand on it, is held one pixel into the top, so that the boxes
     * still touch on the next frame, and moves along by this frame's move of the platform. The
     * field playerHolder names the platform while it carries him; only this platform clears it.
     */
    private void updatePlatform()
    {
        getBounds();
        Actor rider = GameCanvas.player;
        if (intersects(rider.bounds, bounds) && rider.bounds[3] - (rider.speedY >> 8) <= bounds[1] + 1)
        {
            // A falling player lands: he stops and stands.
            if (playerHolder != this && rider.speedY > 0)
            {
                rider.speedY = 0;
                rider.accelY = 0;
                rider.setCell(0);
            }
            playerHolder = this;
            rider.posX += posX - (anchorX - speedX >> 8);
            rider.posY = bounds[1] + 1;
        } else
        if (playerHolder == this)
        {
            playerHolder = null;
        }
    }
}
