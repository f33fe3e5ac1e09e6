import javax.microedition.lcdui.Graphics;

public final class Actor implements Entity {

    public int anchorX;
    private int anchorY;
    public int flags;
    private int lastAction = -1;
    private int pendingAction = -1;
    public int action = -1;
    public int delay;
    private int subPhase;
    private int subFrame;
    public int[] bounds;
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
    private int zeroCounter = 0;
    private int prevFlag = 0;
    private boolean facingLeft2 = false;
    public int health;
    public int speed = 10;
    private int maxDistance = 1;
    public boolean facingLeft;
    public int delay2;
    public int kind;
    private int chaseState;
    public int timer;
    public int mode2;
    private int groundState;
    public int charge;
    private boolean attacking = false;
    public int cooldown2;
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
    public static int[] blockedTiles;
    public static Actor player;
    public static Actor cachedActor;
    public static Actor carried;
    public int moveSpeed;
    private static int[] cycle = {3, 4, 5};
    private static int frameCodes[] = {0x4a, 0x4b, 0x4c, 0x10020, 0x10020};
    private static int midX;
    private static int midY;
    private static int aboveKind;
    private static int belowKind;
    private static int lowerKind;
    public static int score;
    private static int backKind;
    public static int coins;
    public static int maxCol;
    private static int leftTimer;
    private static int prevRight;
    private static int altLeft;
    private static int altRight;
    public static boolean airborne;
    private static boolean paused2;
    private static boolean leftLocked;
    private static boolean inputLocked;
    private static boolean gameOver;
    private static boolean collideFlag;
    private static long lastTime = 0L;
    public static final int kindTable[] = {
        0, 1, 2, 3, 4, 2, 5, 6, 
        7, 8, 9, 12, 13, 14, -1, 16, 
        18, 19, 20, 21, 22, 23, -1, -1, 
        -1, 27, 0, 9, 4, 10, 11, 31, 
        32, -1, -1, -1
    };
    public static Graphics graphics;
    private int animationLoops = 0;
    private static int cooldown;
    private static int baseY;
    private static int stuckCount;
    private static int attackCount;
    private static boolean airMove;
    private static boolean interruptible;
    private static boolean rightDash;
    private static boolean leftDash;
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
    public static int lives;
    public static int bonus;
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
    public static int climbCount;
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
    public static boolean debugMode = false;
    static long frameTime = 0L;
    private static boolean holdFlag = false;
    private static boolean releaseFlag = false;
    public static boolean enabled = true;
    public static int bonusCount = 0;
    public static int bonusTotal = 0;
    public static boolean triggered = false;
    public static final int[] hopSteps = {300, 400, 500};
    private static int[] jumpSpeeds = {100, 140, 200};
    private static int[] damageTable = {50, 40, 30};
    private static int[] penaltyStepAlt = {80, 60, 40};
    private static int[] eatChance = {20, 30, 30};
    private static int[] chaseChance = {10, 20, 30};
    private int distToPlayer = 0;
    private static Actor climbingTarget;
    private static int lastIndex = 0;
    private boolean hasTarget = false;
    private Actor heldActor = null;
    private int jumpCount = 1;
    private int maxJumps = 10;
    private int angleAccel = 0;
    private int angleSpeed = 0;
    public static int boardWidth;
    public static boolean won = false;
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
    private static int bonusPlayerX;
    public static int eventFlags;
    private static Actor lastGrabber;
    private int grabBoxes[];
    private int grabRange;
    private boolean grabbing[] = new boolean[2];
    private static boolean finished;
    public static boolean aimed = false;

    final void clearLinks()
    {
        bounds = null;
        hitBox = null;
        hitBounds = null;
        target = null;
        blocker = null;
    }

    private void setCarrier(Actor actor)
    {
        if(partner != null)
        {
            // -257 is ~0x100, so the old partner loses its 0x100 mark before the new one gets it.
            partner.flags &= -257;
            partner = null;
        }
        if(actor != null)
        {
            partner = actor;
            actor.flags |= 0x100;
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
        if(Game.gameState == 8 && kind == 9 && value == 0)
            Game.incrementCounter(0);
        if(value != action)
        {
            // Leaving action 39 does not overwrite lastAction, so lastAction skips over 39.
            if(action != 39)
                lastAction = action;
            action = value;
            delay = 0;
            subPhase = 0;
            subFrame = 0;
            // -65 is ~0x40; clearing it lets advanceFrame run again for the new action.
            flags &= -65;
            grounded = true;
        }
    }

    /**
     * Returns true on the last frame once its final tick is reached, or at once when that frame
     * has duration 0.
     */
    final boolean isAtCellEnd()
    {
        if(delay != animation.getFrameCount(action) - 1)
            return false;
        int i;
        if((i = animation.getDuration(action, delay)) == 0)
            return true;
        return subPhase == i - 1;
    }

    final void draw(int xoff, int yoff)
    {
        if(animation == null)
            return;
        if(kind == 26)
            animation.setState(tmpBounds[0]);
        else if(kind == 0)
        {
            int ii;
            animation.setState((ii = Game.levelIndex2) != 2 && ii != 4 ? 1 : 0);
        } else
        if(kind == 9)
            animation.setState(moveSpeed);
        // A negative subPhase marks a non-animated actor. Action then names a label, or, if action
        // is negative too, delay names a sprite. With all three negative, nothing is drawn.
        if(subPhase >= 0)
        {
            animation.drawFrame(graphics, action, delay, posX, posY, flags, xoff, yoff);
            return;
        }
        if(action >= 0)
        {
            animation.drawLabel(graphics, action, posX, posY, flags);
            return;
        }
        if(delay >= 0)
            animation.drawSprite(graphics, delay, posX, posY, flags, xoff, yoff);
    }

    /**
     * This is skipped while flag 0x40 is set or the frame's duration is 0, which holds the frame.
     * After the last frame it wraps to 0.
     */
    final void advanceFrame()
    {
        if((flags & 0x40) != 0)
            return;
        if(animation == null || subPhase < 0)
            return;
        int i;
        if((i = animation.getDuration(action, delay)) == 0)
            return;
        subPhase++;
        subFrame++;
        if(i > subPhase)
            return;
        subPhase = 0;
        delay++;
        if(delay >= animation.getFrameCount(action))
        {
            delay = 0;
            animationLoops = 0;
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
        if(kind == 22 || kind == 8 && (Game.buttonBounds[Game.levelIndex2] != 3 || action == 21) || kind == 5 || kind == 28 || kind == 31)
            return bounds;
        if(kind == 12 && Game.buttonBounds[Game.levelIndex2] != 3)
            return bounds;
        if(kind == 23)
            return bounds;
        grounded = false;
        if(bounds == null)
        {
            bounds = new int[4];
            hitBox = new int[4];
            hitBounds = new int[4];
        }
        if(animation != null)
        {
            if(subPhase >= 0)
                animation.layoutPart(bounds, action, delay, 0, facingLeft ? 1 : 0);
            else
            if(action >= 0)
                animation.resetBounds(bounds, action);
            else
            if(delay >= 0)
                animation.layoutRect(bounds, delay, 0, facingLeft ? 1 : 0);
            if(subPhase >= 0)
                animation.layoutPart(hitBox, action, delay, 1, facingLeft ? 1 : 0);
            else
                animation.layoutRect(hitBox, action, 1, facingLeft ? 1 : 0);
            // For kind 11 the hit area scales with maxJumps. The default of 10 gives -80 to 80
            // across and 0 to 80 down from the position.
            if(kind == 11)
            {
                hitBounds[0] = -maxJumps << 3;
                hitBounds[1] = 0;
                hitBounds[2] = maxJumps << 3;
                hitBounds[3] = maxJumps << 3;
            } else
            if(kind == 26)
                animation.layoutFrame(hitBounds, action, delay, 0, 0, facingLeft ? 1 : 0);
            else
            if(subPhase >= 0)
            {
                for(int ii = 0; ii < 4; ii++)
                    hitBounds[ii] = bounds[ii];

            } else
            {
                for(int jj = 0; jj < 4; jj++)
                    hitBounds[jj] = bounds[jj];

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
    static boolean intersects(int ai[], int ai1[])
    {
        try
        {
            if(ai[0] > ai1[2])
                return false;
            if(ai[2] < ai1[0])
                return false;
            if(ai[1] > ai1[3])
                return false;
            if(ai[3] < ai1[1])
                return false;
            if(ai[0] == ai[2] && ai[1] == ai[3])
                return false;
            return ai1[0] != ai1[2] || ai1[1] != ai1[3];
        }
        catch(Exception _ex)
        {
            return false;
        }
    }

    /**
     * The test is inclusive on all four edges.
     */
    private static boolean containsPoint(int x, int y, int ai[])
    {
        if(x < ai[0])
            return false;
        if(x > ai[2])
            return false;
        if(y < ai[1])
            return false;
        return y <= ai[3];
    }

    /**
     * Measures distance from the point (cameraX + 240, cameraY + 160) in whole steps of 480 across
     * and 160 down, or 320 down for kind 11 with goodsId 4, summed into speed. 1000 across and 200
     * down gives 2 + 1 = 3.
     */
    public final void updateDistance()
    {
        int i = posX - (Game.cameraX + 240);
        int j = posY - (Game.cameraY + 160);
        if(i < 0)
            i = -i;
        if(j < 0)
            j = -j;
        if(kind == 11 && goodsId == 4)
        {
            speed = i / 480 + j / 320;
        } else
        {
            speed = i / 480 + j / 160;
        }
    }

    /**
     * Only actors with speed at most maxDistance, 1 by default, get their bounds recomputed and
     * tested. Kind 8 in action 27 skips both and tests its existing bounds.
     */
    public final boolean isActive()
    {
        if(kind == 8 && action == 27)
            return intersects(Game.cameraBounds, bounds);
        updateDistance();
        if(speed <= maxDistance)
        {
            getBounds();
            if(kind == 12)
            {
                if(bounds == null)
                    return true;
                if(action == 6 || action == 7)
                {
                    if(intersects(Game.player.bounds, bounds) && Game.player.mode2 == 2)
                        return true;
                    else
                        return false;
                } else
                {
                    return intersects(Game.player.bounds, bounds);
                }
            } else
            if(kind == 28)
                return intersects(Game.cameraBounds, bounds);
            else
            if(kind == 31)
                return intersects(Game.cameraBounds, bounds);
            else
                return intersects(Game.cameraBounds, hitBounds);
        } else
        {
            return false;
        }
    }

    public Actor()
    {
    }

    /**
     * Bit 1 of flags picks the order. When it is clear, the actor switches to cell id and
     * recomputes bounds first, so alignment uses the new frame. When it is set, the actor aligns
     * with the bounds it already holds, then switches, so those bounds must already be current.
     */
    private void applyAnchors(int id, int flags)
    {
        if((flags & 1) == 0)
        {
            setCell(id);
            getBounds();
        }
        // The horizontal rules are exclusive. With 8, posX snaps to its cell centre, so 47 becomes
        // 50.
        if((flags & 0x800) != 0)
            posX = bounds[0];
        else
        if((flags & 0x1000) != 0)
            posX = bounds[2];
        else
        if((flags & 4) != 0)
        {
            int i = bounds[0] + bounds[2] >> 1;
            posX += midX - i;
        } else
        if((flags & 8) != 0)
            posX -= posX % 20 - 10;
        // The vertical rules are exclusive. 0x2000 puts posY one pixel above the row holding the
        // bottom edge, so a bottom of 205 gives 199. 0x4000 rounds to the nearest row first, so
        // 215 gives 219.
        if((flags & 0x40) != 0)
            posY = bounds[1];
        else
        if((flags & 0x80) != 0)
            posY = bounds[3];
        else
        if((flags & 0x2000) != 0)
            posY = bounds[3] / 20 * 20 - 1;
        else
        if((flags & 0x4000) != 0)
            posY = (bounds[3] + 10) / 20 * 20 - 1;
        else
        if((flags & 0x100) != 0)
            posY = bounds[1] / 20 * 20 - 1;
        else
        if((flags & 0x200) != 0)
            posY = bounds[1] - 20 - 1;
        else
        if((flags & 0x20) != 0)
        {
            int j = bounds[1] + bounds[3] >> 1;
            posY += midY - j;
        } else
        if((flags & 0x400) != 0)
            posY += posY - bounds[1];
        // This runs after the other vertical rules: posY 207 becomes 207 - (7 - 10) = 210, the
        // middle of its 20-pixel row.
        if((flags & 0x10) != 0)
            posY -= posY % 20 - 10;
        if((flags & 1) != 0)
            setCell(id);
    }

    private void startFall(int i)
    {
        // 32 is 0x20 with bit 1 clear. The cell becomes 47 first, then posY centres the new bounds
        // on midY before dropping 10 pixels.
        applyAnchors(47, 32);
        posY += 10;
        speedY = i;
        accelY = 1536;
    }

    /**
     * Rate-limited by cooldown: it returns false while cooldown is non-zero. Otherwise it restarts
     * cooldown at 3 and returns true, even when blockedTiles[1] is already 0 or less. The amount
     * comes from cycle by Game.character, so character 1 loses 4, or 12 against kind 29, and the
     * value can drop below 0.
     */
    private static boolean applyHitCost(Actor actor)
    {
        if(cooldown == 0)
        {
            cooldown = 3;
            if(blockedTiles[1] > 0)
            {
                switch(actor.kind)
                {
                default:
                    blockedTiles[1] -= cycle[Game.character];
                    break;

                case 21:
                    if(actor.action == 3)
                        blockedTiles[1] -= cycle[Game.character] + 2;
                    else
                    if(actor.action == 16)
                        blockedTiles[1] -= cycle[Game.character] + 1;
                    else
                        blockedTiles[1] -= cycle[Game.character];
                    break;

                case 29:
                    blockedTiles[1] -= cycle[Game.character] * 3;
                    break;

                case 9:
                    if(actor.moveSpeed == 0)
                    {
                        blockedTiles[1] -= cycle[Game.character];
                        break;
                    }
                    if(actor.moveSpeed == 1)
                        blockedTiles[1] -= cycle[Game.character] + 1;
                    else
                        blockedTiles[1] -= cycle[Game.character] + 2;
                    break;
                }
                Game.incrementCounter(3);
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * frameCodes is read as two halves. With 5 entries, (5 + 1) >> 1 = 3, so entries 0 and 1 are
     * actions and entries 3 and 4 are the keys that advance them. A match queues the following
     * entry as pendingAction. Nothing happens while an action is already pending.
     */
    private void resolveTarget()
    {
        if(pendingAction != -1)
            return;
        int ai[] = frameCodes;
        int j;
        int k;
        label0:
        {
label1:
            {
                Actor actor = this;
                int i;
                j = (i = ai.length) + 1 >> 1;
                k = 0;
                do
                {
                    if(k >= j - 1)
                        break label1;
                    if(actor.action == ai[k] && Game.isKeyDown(ai[k + j]))
                    {
                        actor.pendingAction = ai[k + 1];
                        k = 1;
                        break label0;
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
        int ai[];
        if(kind == 17 && action == 20)
            ai = hitBox;
        else
            ai = bounds;
        if(intersects(Game.player.bounds, ai) && (Game.player.action <= 47 && ((coins != 20 && maxCol != 20) || Game.player.action < 47)))
            if(Game.player.posX <= posX && (Game.player.speedX > 0 || Game.player.action == 12 && Game.player.speedX <= 0 && coins == 20 && maxCol == 20))
            {
                // The player's centre is set half its width plus half this box's width away. A
                // 20-wide player against a 30-wide box ends 25 to the left.
                Game.player.posX = posX - (Game.player.bounds[2] - Game.player.bounds[0]) / 2 - (ai[2] - ai[0]) / 2;
                Actor actor = Game.player;
                Game.player.accelX = 0;
                actor.speedX = 0;
            } else
            if(Game.player.posX > posX && (Game.player.speedX < 0 || Game.player.action == 12 && Game.player.speedX >= 0 && coins == 20 && maxCol == 20))
            {
                Game.player.posX = posX + (Game.player.bounds[2] - Game.player.bounds[0]) / 2 + (ai[2] - ai[0]) / 2;
                Actor actor1 = Game.player;
                Game.player.accelX = 0;
                actor1.speedX = 0;
            }
    }

    /**
     * Probes the tile 5 pixels past the facing edge, at the row 10 pixels below the top edge. It
     * needs a value of 19 or more there, nothing above it, and the column beside it empty for rows
     * i - 1 to i + 2. posY = i * 20 - 1 then puts the actor one pixel above that row.
     */
    private boolean tryClimbLeftWall()
    {
        int i = (bounds[1] + 10) / 20;
        int j;
        int k;
        if(facingLeft)
        {
            j = (bounds[0] - 5) / 20;
            k = j + 1;
        } else
        {
            j = (bounds[2] + 5) / 20;
            k = j - 1;
        }
        int l;
        if((l = Game.getTile(j, i)) >= 19 && lastAction != 66 && Game.getTile(j, i - 1) <= 0 && Game.getTile(k, i) <= 0 && Game.getTile(k, i - 1) <= 0 && Game.getTile(k, i + 1) <= 0 && Game.getTile(k, i + 2) <= 0)
        {
            posX = facingLeft ? j * 20 + 20 : j * 20;
            posY = i * 20 - 1;
            setCell(l != 21 ? 65 : 108);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * This is the same test as tryClimbLeftWall, but 25 pixels out, one extra column further on
     * the right, and without the lastAction check.
     */
    private boolean trySpawnBlock()
    {
        int i = (bounds[1] + 10) / 20;
        int j;
        int k;
        if(facingLeft)
        {
            j = (bounds[0] - 25) / 20;
            k = j + 1;
        } else
        {
            j = (bounds[2] + 25) / 20 + 1;
            k = j - 1;
        }
        int l;
        if((l = Game.getTile(j, i)) >= 19 && Game.getTile(j, i - 1) <= 0 && Game.getTile(k, i) <= 0 && Game.getTile(k, i - 1) <= 0 && Game.getTile(k, i + 1) <= 0 && Game.getTile(k, i + 2) <= 0)
        {
            posX = facingLeft ? j * 20 + 20 : j * 20;
            posY = i * 20 - 1;
            if(l == 21)
                setCell(108);
            else
            {
                Game.resetInput();
                setCell(66);
                cooldown2 = 40;
                spawnObject(12, 13, 7, 302);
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
     * Reads score, leftTimer and prevRight, so computeCollisionFlags must have run first. Each
     * branch snaps posX to a column edge before stopping all motion.
     */
    private boolean tryStartSlide()
    {
        if(speedX > 0 && leftTimer == 19 && score == 0)
        {
            facingLeft = true;
            posX = posX / 20 * 20;
        } else
        if(speedX < 0 && prevRight == 19 && score == 0)
        {
            facingLeft = false;
            posX = posX / 20 * 20 + 20;
        } else
        {
            if(speedX != 0 || score != 19 || !Game.isKeyHeld(0x8100))
                return false;
            if(leftTimer == 0)
                facingLeft = false;
            if(prevRight == 0)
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
        int i = 0;
        int j = bounds[1];
        int k = bounds[3] + 1;
        airborne = false;
        collideFlag = speedY != 0;
        int l;
        aboveKind = Game.getTile(l = posX / 20, j / 20);
        belowKind = Game.getTile(l, j / 20 + 1);
        score = Game.getTile(l, k / 20);
        lowerKind = Game.getTile(l, k / 20 - 1);
        backKind = Game.getTile(l, k / 20 + 1);
        leftTimer = Game.getTile(l - 1, k / 20);
        prevRight = Game.getTile(l + 1, k / 20);
        if(score >= 10 || 7 == score)
        {
            i = k % 20;
            if(aboveKind >= 12 && belowKind >= 12)
                collideFlag = false;
            else
            if(lowerKind >= 10)
            {
                // When the tile above the foot row is also 10 or more, the foot moves up one row.
                // The depth grows by 20 and the sampled kinds shift up by one.
                i += 20;
                backKind = score;
                score = lowerKind;
                gameOver = false;
            }
            if(score != 18)
                airborne = true;
            if(score >= 14 && score <= 17 || score >= 24 && score <= 27)
            {
                // This is half the x offset inside the tile, 0 to 9. At posX 45 it is 2, so tile
                // 14 lowers the depth by 2 and tile 15 lowers it by 12.
                int i1 = posX % 20 >> 1;
                if(score != 14 && score != 24)
                {
                    if(score != 15 && score != 25)
                    {
                        if(score != 16 && score != 26)
                        {
                            if(score == 17 || score == 27)
                                i -= 10 - i1;
                        } else
                        {
                            i -= 10 - i1 + 10;
                        }
                    } else
                    {
                        i -= i1 + 10;
                        if(kind == 9)
                            i--;
                    }
                } else
                {
                    i -= i1;
                }
                if(score >= 24 && score <= 27 || score >= 14 && score <= 17 && Game.player.action == 29)
                    i -= 5;
                gameOver = false;
                collideFlag = true;
            } else
            if(score == 12)
            {
                i -= posX % 20;
                gameOver = false;
            } else
            if(score == 13)
            {
                i -= 20 - posX % 20;
                gameOver = false;
            }
        }
        return i;
    }

}
