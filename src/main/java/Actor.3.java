import javax.microedition.lcdui.Graphics;

public final class Actor implements Drawable {
    public int x;
    private int y;
    public int flags;
    public int animId = -1;
    public int frameIndex;
    public int[] bbox;
    public int[] targetBox;
    public int[] attackBox;
    private int[] params;
    private boolean autoBounds;
    public AnimatedSprite anim;
    public Actor attachedEffect;
    public Actor tetherTarget;
    public Actor linkedActor;
    public int velocityX;
    private int velocityY;
    private int gravity;
    public int spawnX;
    public int spawnY;
    public int speed = 10;
    private int repeatStart = 1;
    public boolean facingLeft;
    public int delay2;
    public int kind;
    private int subType;
    public int timer;
    public int mode2;
    public int charge;
    public int tick;
    private int rangeMin;
    public int rangeMax;
    private int duration;
    public int form;
    private int mode;
    private int level;
    private int variant;
    private int childId;
    private int extra;
    public static boolean debugFrames;
    public static int[] playerStats;
    public static Actor lastSpawned;
    public int moveSpeed;
    public static boolean landed;
    public static final int[] ACTOR_TYPE = {0, 1, 2, 3, 4, 2, 5, 6, 7, 8, 9, 12, 13, 14, -1, 16, 18, 19, 20, 21, 22, 23, -1,
            -1, -1, 27, 0, 9, 4, 10, 11, 31, 32, -1, -1, -1};
    public static Graphics graphics;
    private int actionDone = 0;
    private static int fallStartY;
    public static int aimX;
    public static int aimY;
    public static Actor spawnSprite = null;
    private static Actor[] moveTargets = new Actor[32];
    private static int chargeLevel = 90;
    private static boolean switchOn = false;
    public static boolean hintShown = false;
    public static boolean switchEnabled = false;
    private static boolean switchCharged = false;
    public static boolean recentEvent = false;
    public static boolean overlayActive = false;
    static long time2 = 0L;
    public static boolean musicOn = true;
    public static final int[] SOUND_HOP = {300, 400, 500};
    private static int[] jumpPowers;
    private Actor anchor = null;
    private int segmentCount = 1;
    private int maxFrames = 10;
    private int angle = 0;
    private int[] sideBoxes;
    private int param3;
    private boolean[] toggles = new boolean[2];

    public Actor(short[] actorData) {
        delay2 = actorData[1];
        spawnX = actorData[2];
        spawnY = actorData[3];
        // Positions in x and y carry 8 fractional bits. Spawn point 100 becomes 25600, and drawing
        // shifts back with >> 8.
        x = spawnX << 8;
        y = spawnY << 8;
        kind = actorData[0];
        facingLeft = (actorData[6] & 1) != 0;
        flags = actorData[6];
        // kind indexes ACTOR_TYPE directly, so it must lie in 0..35. A -1 entry leaves anim null,
        // and the branches below that call anim need a non-null sprite.
        if (ACTOR_TYPE[kind] != -1) {
            anim = Game.getSprite(ACTOR_TYPE[kind]);
            if (anim == null) {
                new StringBuffer().append("Actor ").append(kind).append(" ").append(ACTOR_TYPE[kind]).append(Game.getSprite(ACTOR_TYPE[kind]) == null);
            }
        }
        switch (kind) {
            case 0:
                timer = 101;
                (playerStats = new int[2])[1] = Game.difficulty;
                mode2 = 2;
                charge = 3;
                break;
            case 2:
                timer = 300;
                flags |= 0x80;
                break;
            case 3:
                // actorData[5] is also the animation passed to setAnimation below. The checks run
                // in order, so animations 0, 15 and 32 end with timer 2 whatever the first check
                // chose.
                if (actorData[5] == 26) {
                    timer = 102;
                } else {
                    timer = 1;
                }
                if (actorData[5] == 17) {
                    // For animation 17 the range is relative to the spawn point: spawnX 200, [7] =
                    // 50 and [8] = 80 give 150..280.
                    rangeMin = spawnX - actorData[7];
                    rangeMax = spawnX + actorData[8];
                } else {
                    rangeMin = actorData[7];
                    duration = actorData[8];
                }
                if (actorData[5] == 0 || actorData[5] == 15 || actorData[5] == 32) {
                    timer = 2;
                }
                repeatStart = 2;
                form = actorData[9];
                childId = actorData[10];
                break;
            case 4:
                timer = 0;
                if (actorData[5] == 10 || actorData[5] == 19) {
                    timer = 20;
                }
                rangeMin = actorData[4];
                duration = actorData[5];
                form = actorData[7];
                mode = actorData[8];
                rangeMax = actorData[9];
                extra = actorData[10];
                repeatStart = 2;
                break;
            case 5:
                timer = 300;
                duration = actorData[4];
                form = actorData[7];
                mode = actorData[8];
                level = actorData[9];
                rangeMin = actorData[10];
                rangeMax = actorData[11];
                flags |= 0x80;
                break;
            case 6:
                Game.centerEntity = this;
                rangeMin = actorData[7];
                rangeMax = actorData[8];
                form = actorData[9];
                timer = 100;
                break;
            case 8:
                timer = 0;
                form = actorData[11];
                childId = actorData[12];
                extra = actorData[13];
                level = actorData[14];
                subType = actorData[15];
                break;
            case 9:
                timer = 100;
                // actorData[2] is the same value as spawnX.
                form = actorData[2];
                level = 1;
                variant = actorData[4];
                if (variant == 1 || variant == 3) {
                    level = 0;
                }
                rangeMin = actorData[7];
                rangeMax = actorData[8];
                childId = actorData[9];
                extra = actorData[10];
                mode = actorData[11];
                moveSpeed = actorData[12];
                // The hop value scales with moveSpeed from the character's base: 0 keeps it, 1
                // gives 110%, and anything else gives 120%. For character 1 these are 400, 440 and
                // 480. Game.character must be 0..2.
                if (moveSpeed == 0) {
                    charge = SOUND_HOP[Game.character];
                } else if (moveSpeed == 1) {
                    charge = SOUND_HOP[Game.character] * 11 / 10;
                } else {
                    charge = SOUND_HOP[Game.character] * 6 / 5;
                }
                if (!Game.bloodEnabled) {
                    anim.suppressIcons = true;
                }
                break;
            case 11:
                timer = 99;
                level = 0;
                params = new int[2];
                // Data values 1..4 map to levels 1, 2, 4 and 5. Any other value leaves level 0.
                if (actorData[4] == 1) {
                    level = 1;
                } else if (actorData[4] == 2) {
                    level = 2;
                } else if (actorData[4] == 3) {
                    level = 4;
                } else if (actorData[4] == 4) {
                    level = 5;
                }
                repeatStart = 2;
                params[0] = actorData[7];
                params[1] = actorData[10];
                maxFrames = actorData[7];
                break;
            case 12:
                timer = 302;
                rangeMin = actorData[7];
                duration = actorData[8];
                break;
            case 13:
                timer = 200;
                break;
            case 14:
                timer = -1;
                break;
            case 17:
                rangeMin = actorData[7];
                rangeMax = actorData[8];
                form = actorData[9];
                timer = 1;
                // only animation 28 switches to timer 2
                if (actorData[5] != 28 && actorData[5] != 4 && actorData[5] != 18 || actorData[5] != 28) {
                    break;
                }
                timer = 2;
                break;
            case 18:
                timer = 100;
                charge = jumpPowers[Game.character];
                break;
            case 20:
                timer = 301;
                break;
            case 21:
                timer = 102;
                charge = 900;
                form = charge;
                mode = 0;
                break;
            case 22:
                subType = actorData[4];
                form = actorData[13];
                mode = actorData[14];
                break;
            case 26:
                timer = 100;
                params = new int[2];
                params[0] = actorData[7];
                // actorData[6] is the flags word, so only a value of exactly 1 faces left here.
                // This overrides the bit-0 rule applied earlier.
                params[1] = actorData[6];
                if (params[1] == 1) {
                    facingLeft = true;
                } else {
                    facingLeft = false;
                }
                if (anim != null) {
                    anim.setAction(params[0]);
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
        // Kinds 22 and 23 never get an animation here, so animId stays -1 for them.
        if (kind != 22 && kind != 23) {
            setAnimation(actorData[5]);
        }
        // Kinds 0 and 1 get no box from the data; they are dropped onto the ground instead.
        if (kind != 0 && kind != 1) {
            if (kind != 12 && kind != 22 && kind != 8) {
                if (kind == 23) {
                    bbox = new int[4];
                    targetBox = new int[4];
                    attackBox = new int[4];
                    bbox[0] = actorData[7] + spawnX;
                    bbox[1] = actorData[8] + spawnY;
                    bbox[2] = bbox[0] + actorData[9];
                    bbox[3] = bbox[1] + actorData[10];
                    // register the area in the shared collision list
                    Game.collisionMap[Game.spawnCount] = new int[5];
                    Game.collisionMap[Game.spawnCount][0] = bbox[0];
                    Game.collisionMap[Game.spawnCount][1] = bbox[1];
                    Game.collisionMap[Game.spawnCount][2] = bbox[2];
                    Game.collisionMap[Game.spawnCount][3] = bbox[3];
                    Game.spawnCount++;
                } else if (kind == 5) {
                    bbox = new int[4];
                    targetBox = new int[4];
                    attackBox = new int[4];
                    bbox[0] = spawnX;
                    bbox[1] = spawnY;
                    bbox[2] = bbox[0] + actorData[12];
                    bbox[3] = bbox[1] + actorData[13];
                } else if (kind == 28) {
                    // actorData[9] and [8] are half sizes, so the box is centred on the spawn
                    // point. With spawnX 100 and [9] = 40, it spans 60 to 140.
                    int w = actorData[9] << 1;
                    int h = actorData[8] << 1;
                    bbox = new int[4];
                    bbox[0] = spawnX - actorData[9];
                    bbox[1] = spawnY - actorData[8];
                    bbox[2] = bbox[0] + w;
                    bbox[3] = bbox[1] + h;
                } else if (kind == 31) {
                    int w = anim.getFrameWidth(0);
                    bbox = new int[4];
                    // The box is centred horizontally on spawnX, with its top at spawnY, and takes
                    // the size of frame 0.
                    bbox[0] = spawnX - (w >> 1);
                    bbox[1] = spawnY;
                    bbox[2] = bbox[0] + anim.getFrameWidth(0);
                    bbox[3] = bbox[1] + anim.getFrameHeight(0);
                    form = actorData[8];
                    new StringBuffer().append("m_paramTime: ").append(form);
                } else {
                    getBounds();
                }
            } else {
                bbox = new int[4];
                targetBox = new int[4];
                attackBox = new int[4];
                bbox[0] = actorData[7] + spawnX;
                bbox[1] = actorData[8] + spawnY;
                bbox[2] = bbox[0] + actorData[9];
                bbox[3] = bbox[1] + actorData[10];
                // Kind 22 also gets a second box anchored at the spawn point itself, not offset.
                if (kind == 22) {
                    targetBox[0] = spawnX;
                    targetBox[1] = spawnY;
                    targetBox[2] = targetBox[0] + actorData[11];
                    targetBox[3] = targetBox[1] + actorData[12];
                }
            }
        } else {
            fallUntilLanded();
        }
        // This needs anim to be set, because frame 19 supplies the end-box size.
        if (kind == 28) {
            velocityY = 2;
            param3 = actorData[8] << 1;
            int w = anim.getFrameWidth(19);
            int h = anim.getFrameHeight(19);
            // left and right end boxes
            sideBoxes = new int[8];
            // The left box starts at the left edge of the bbox, and the right box ends at its
            // right edge. With spawnX 100, [9] = 40 and w = 16, they span 60..76 and 124..140.
            sideBoxes[0] = spawnX - actorData[9];
            sideBoxes[1] = spawnY;
            sideBoxes[2] = sideBoxes[0] + w;
            sideBoxes[3] = sideBoxes[1] + h;
            sideBoxes[4] = spawnX + actorData[9] - w;
            sideBoxes[5] = spawnY;
            sideBoxes[6] = sideBoxes[4] + w;
            sideBoxes[7] = sideBoxes[5] + h;
        }
    }

    // moves the actor down in steps until it stands on ground
    private void fallUntilLanded() {
        // This returns only once applyPhysics reports landed. Each failed probe moves the spawn
        // point 20 pixels lower, and velocityY is reset so the actor starts at rest.
        while (true) {
            velocityY = 1;
            applyPhysics(true);
            velocityY = 0;
            if (landed) {
                return;
            }
            spawnY += 20;
        }
    }

    public final void onTrigger(short[] data) {
        if (kind == 1 && data[5] == 3) {
            timer = 1;
            return;
        }
        if (kind == 4 && (animId == 32 || animId == 33 || animId == 34)) {
            checkCollision(targetBox, false);
            return;
        }
        if (kind == 3 && animId == 30) {
            checkCollision(bbox, false);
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
                Game.releaseActor(this);
                break;
            default:
                break;
        }
    }

    private void setActionDone(int actionDone) {
        // A negative actionDone is final: once the countdown in update has run out, this setter no
        // longer changes it.
        if (this.actionDone >= 0) {
            this.actionDone = actionDone;
        }
    }

    public final boolean update() {
        // Kind 8 is never drawn and never runs its logic; it only applies its box while on
        // animation 27.
        if (kind == 8) {
            Actor self = this;
            switch (animId) {
                case 27:
                    self.flags |= 0x10;
                    if (self.subType == 1) {
                        applyCollision(self.bbox, false, self);
                        break;
                    }
                    applyCollision(self.bbox, true, self);
                    break;
                default:
                    break;
            }
            return true;
        }
        if (kind == 30) {
            // The switch shows frame set 1 only while on and enabled. It counts as charged only
            // past frame 3 of that set.
            if (switchOn) {
                animId = 1;
            } else {
                animId = 0;
            }
            if (!switchEnabled) {
                animId = 0;
            }
            if (animId == 1 && frameIndex > 3) {
                switchCharged = true;
            } else {
                switchCharged = false;
            }
        }
        // recentEvent is cleared once more than one second has passed since Game.lastEventTime.
        if (System.currentTimeMillis() - Game.lastEventTime > 1000L) {
            recentEvent = false;
        }
        if (isVisible()) {
            Game.cameraX = Game.cameraX;
            Game.cameraY = Game.cameraY;
            if (kind == 11) {
                Graphics gfx = graphics;
                Actor self = this;
                if (mode2 != -1) {
                    int screenX = 0 + (self.x >> 8) - Game.cameraX;
                    int screenY = 0 + (self.y >> 8) - Game.cameraY;
                    int currentAngle = self.angle;
                    int stepX = 2048 * Game.cos(currentAngle >> 8) >> 8;
                    int stepY = 2048 * Game.sin(currentAngle >> 8) >> 8;
                    int segments = self.maxFrames - 1;
                    int posX = screenX << 8;
                    int posY = screenY << 8;
                    // The segment count is trimmed only for a level-4 chain anchored to the
                    // player.
                    if (self.level == 4 && self.anchor == Game.player) {
                        segments = self.segmentCount - 1;
                    }
                    // 2048 is 8 pixels in fixed point, so the chain starts 8 pixels below the
                    // actor. The sprite is drawn at its far end, 10 pixels higher.
                    posY += 2048;
                    for (int step = 1; step <= segments; step++) {
                        posX += stepX;
                        posY += stepY;
                    }
                    self.anim.draw(gfx, 0, posX >> 8, (posY >> 8) - 10, 0, 0, 0);
                }
            } else if (kind == 28) {
                Graphics gfx = graphics;
                Actor self = this;
                if (sideBoxes != null) {
                    for (int side = 0; side < 2; side++) {
                        int screenX = self.sideBoxes[side << 2] - Game.cameraX;
                        int screenY = self.sideBoxes[(side << 2) + 1] - Game.cameraY;
                        Sprite sprite = self.anim;
                        sprite.draw(gfx, 19, screenX, screenY, 0, 0, 0);
                    }
                }
            } else if (kind == 31) {
                Graphics gfx = graphics;
                Actor self = this;
                // Frame 0 is held for form ticks, then the animation plays through once and the
                // tick count restarts.
                if (tick < self.form) {
                    int screenX = self.spawnX - Game.cameraX;
                    int screenY = self.spawnY - Game.cameraY;
                    Sprite sprite = self.anim;
                    sprite.draw(gfx, 0, screenX, screenY, 0, 0, 0);
                    self.tick++;
                } else {
                    self.draw(Game.cameraX, Game.cameraY);
                    if (self.isAnimationDone()) {
                        self.tick = 0;
                    }
                }
            } else if ((flags & 0x80) == 0) {
                if (kind == 0 && animId == 126) {
                    Graphics gfx = graphics;
                    Actor self = this;
                    int screenX = 0 + (self.x >> 8) - Game.cameraX;
                    int screenY = 0 + (self.y >> 8) - Game.cameraY;
                    int signedAngle;
                    // pick one of the direction frames from the aim angle
                    int frame = ((signedAngle = self.angle * (self.facingLeft ? -1 : 1)) + 23040 + 2560) / 5120;
                    self.anim.draw(gfx, frame + 336, screenX, screenY, self.flags, 0, 0);
                } else {
                    // The line is drawn only when spawnSprite lies ahead of the actor or within 30
                    // pixels behind it.
                    if (kind == 0 && animId == 230 && spawnSprite != null && (facingLeft && spawnX > spawnSprite.spawnX - 30 || !facingLeft && spawnX < spawnSprite.spawnX + 30)) {
                        Graphics gfx = graphics;
                        Actor self = this;
                        if (spawnSprite != null) {
                            int[] box;
                            int w = (box = self.getBounds())[2] - box[0];
                            int h = box[3] - box[1];
                            gfx.setColor(101);
                            // Three lines one pixel apart give a 3-pixel-thick line. It starts one
                            // box width in front of the actor and one box height above it.
                            Game.drawLine(graphics, self.spawnX - Game.cameraX + (self.facingLeft ? -w : w), self.spawnY - Game.cameraY - h, spawnSprite.spawnX - Game.cameraX,
                                    spawnSprite.spawnY - Game.cameraY);
                            Game.drawLine(graphics, self.spawnX - Game.cameraX + (self.facingLeft ? -w : w), self.spawnY - Game.cameraY - h - 1, spawnSprite.spawnX - Game.cameraX,
                                    spawnSprite.spawnY - Game.cameraY - 1);
                            Game.drawLine(graphics, self.spawnX - Game.cameraX + (self.facingLeft ? -w : w), self.spawnY - Game.cameraY - h - 2, spawnSprite.spawnX - Game.cameraX,
                                    spawnSprite.spawnY - Game.cameraY - 2);
                        }
                    }
                    draw(Game.cameraX, Game.cameraY);
                }
            }
            if (kind == 0 && (aimX != 0 || aimY != 0) && (animId == 122 || animId == 123 || animId == 124 || animId == 125 || animId == 126)) {
                getBounds();
                // targetBox[0] + targetBox[2] is summed before the shift, so this is the box
                // centre in 8-bit fixed point: a box from 10 to 30 gives 40 << 7 = 5120, which is
                // 20 << 8.
                drawRope(graphics, Game.sprites[14], 20, targetBox[0] + targetBox[2] << 7, targetBox[1] + targetBox[3] << 7, aimX, aimY);
            } else if (kind == 0 && tetherTarget != null && (animId == 130 || animId == 156)) {
                getBounds();
                drawRope(graphics, Game.sprites[14], 20, targetBox[0] + targetBox[2] << 7, targetBox[1] + targetBox[3] << 7, tetherTarget.bbox[0] + tetherTarget.bbox[2] << 7,
                        tetherTarget.bbox[1] + tetherTarget.bbox[3] << 7);
            }
            Game.cameraX = Game.cameraX;
            Game.cameraY = Game.cameraY;
        }
        if (kind == 0 && animId == 115) {
            // Maps chargeLevel onto a frame: 90 gives (90 - 30 + 10) / 20 = 3, and 30 gives 0.
            frameIndex = (chargeLevel - 30 + 10) / 20;
            return true;
        }
        // While the game is paused, only actors using sprite 17 keep running their logic.
        if (!Game.paused || this.anim == Game.sprites[17]) {
            // wait out the delay before running the actor's logic again
            if (actionDone > 0) {
                actionDone--;
                if (actionDone == 0) {
                    actionDone--;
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
        if (event == 4 && isInvulnerableState(Game.player.animId)) {
            event = 18;
            velocityX = 0;
        }
        switch (event) {
            case 4:
                if (Game.player.animId != 6 && Game.player.animId != 7 && Game.player.animId != 54) {
                    if (animId != 12 && takeHit(source)) {
                        Game.player.charge = 3;
                        if (Game.player.animId != 48 && Game.player.animId != 49 && Game.player.animId != 50 && Game.player.animId != 51 && Game.player.animId != 52
                                && Game.player.animId != 78 && Game.player.animId != 79 && Game.player.animId != 79) {
                            if (Game.player.animId != 41 && Game.player.animId != 42 && Game.player.animId != 43 && Game.player.animId != 66) {
                                if (Game.player.animId != 87 && Game.player.animId != 36) {
                                    setAnimation(12);
                                }
                                if (Game.player.animId == 36 && (source.kind == 10 || source.kind == 27)) {
                                    setAnimation(12);
                                }
                                if (Game.player.animId != 87 && Game.player.animId != 36) {
                                    if (source.kind == 9 || source.kind == 6 || source.kind == 21) {
                                        this.facingLeft = source.spawnX < spawnX;
                                    }
                                    // The push is opposite to the facing direction. Facing is set
                                    // toward a kind 9, 6 or 21 attacker, so the actor is driven
                                    // away from it.
                                    velocityX = this.facingLeft ? 2730 : -2730;
                                }
                                if (isBlocked()) {
                                    velocityX = 0;
                                }
                            } else {
                                setAnimation(44);
                                this.facingLeft = source.spawnX < spawnX;
                                velocityX = this.facingLeft ? 2730 : -2730;
                                if (isBlocked()) {
                                    velocityX = 0;
                                }
                            }
                        } else {
                            setAnimation(80);
                        }
                    }
                    if (takeHit(source) && source.kind == 21) {
                        playerStats[1]++;
                    }
                    Game.playSound(14);
                    break;
                }
                return;
            case 6:
                setAnimation(arg1);
                spawnX = arg2;
                // Animation 118 keeps the current height and moves only horizontally.
                if (arg1 != 118) {
                    spawnY = source.spawnY;
                }
                gravity = 0;
                velocityY = 0;
                velocityX = 0;
                break;
            case 8:
            case 24:
                setAnimation(arg1);
                gravity = 0;
                velocityY = 0;
                velocityX = 0;
                // When the source is on animation 6, its target box corner is used instead of its
                // bbox.
                if (source.animId == 6) {
                    spawnX = source.targetBox[0];
                    spawnY = source.targetBox[1];
                    break;
                }
                spawnX = source.bbox[0];
                spawnY = source.bbox[1];
                break;
            case 9:
            case 25:
                if (animId == arg1) {
                    // The velocity is the jump from the old spawn point to the source corner, in
                    // fixed point. The position then snaps to that corner.
                    velocityX = source.bbox[0] - spawnX << 8;
                    velocityY = source.bbox[1] - spawnY << 8;
                    spawnX = source.bbox[0];
                    spawnY = source.bbox[1];
                    gravity = 1536;
                    startJump(47, 32);
                }
                break;
            case 11:
                if (arg1 != 0) {
                    this.facingLeft = arg1 < 0;
                }
                if (arg1 == 0) {
                    setAnimation(26);
                } else {
                    setAnimation(24);
                }
                spawnY = source.bbox[1];
                velocityY = arg2 << 8;
                velocityX = arg1 << 8;
                break;
            case 18:
                {
                    takeHit(source);
                    setAnimation(47);
                    Game.playSound(14);
                    break;
                }
            case 20:
            case 28:
                setAnimation(47);
                if (takeHit(source) && source.kind == 21) {
                    playerStats[1]++;
                }
                Game.player.charge = 3;
                break;
            case 21:
                // damage from the height fallen
                playerStats[1] -= (spawnY - fallStartY) / 20 - 8;
                if (playerStats[1] < 0) {
                    playerStats[1] = 0;
                }
                break;
            case 26:
                this.facingLeft = source.facingLeft;
                velocityX = this.facingLeft ? 3640 : -3640;
                velocityY = -3640;
                gravity = 1536;
                startJump(47, 32);
                break;
            case 29:
                this.facingLeft = !source.facingLeft;
                setAnimation(13);
                velocityX = this.facingLeft ? 2730 : -2730;
                break;
            case 30:
                setAnimation(arg1);
                velocityX = velocityX > 0 ? 1592 : -1592;
                break;
            case 31:
                if (mode2 > 1) {
                    mode2 |= 8;
                }
                break;
            case 32:
                {
                    if (mode2 > 1) {
                        mode2 |= 4;
                        break;
                    }
                    int dx;
                    // The reset applies only within 133 pixels horizontally, exclusive at both
                    // ends.
                    if ((dx = spawnX - source.spawnX) > -133 && dx < 133) {
                        mode2 = 0;
                    }
                    break;
                }
            case 34:
                if (source.kind == 21) {
                    spawnX += this.facingLeft ? 3 : -3;
                }
                gravity = 0;
                velocityY = 0;
                velocityX = 0;
                setAnimation(9);
                break;
            case 35:
                Game.showMessage(Game.getText(0, 17), "");
                break;
            case 37:
                spawnX = arg1;
                spawnY = arg2;
                setAnimation(155);
                break;
            default:
                break;
        }
        // Position changes above leave the box stale, so it is rebuilt here when autoBounds is
        // set.
        if (autoBounds) {
            getBounds();
        }
    }

    private void spawnAttached(int effectKind, int spriteId, int animation, int lifetime) {
        // The previous effect is dropped without destroy; removeAttached is the path that destroys
        // it.
        if (attachedEffect != null) {
            attachedEffect = null;
        }
        createEffect(effectKind, spriteId, animation, lifetime);
        // The new effect is kept only by this actor. lastSpawned is cleared so later calls cannot
        // pick it up.
        attachedEffect = lastSpawned;
        lastSpawned = null;
    }

    private void spawnEffect(int effectKind, int spriteId, int animation, int lifetime) {
        createEffect(effectKind, spriteId, animation, 200);
        // Unlike spawnAttached, the effect is added to the game's actor list.
        Game.addActor(lastSpawned);
    }

    public final void createEffect(int kind, int spriteId, int animation, int timer) {
        (lastSpawned = new Actor()).delay2 = -1;
        lastSpawned.speed = 0;
        lastSpawned.kind = kind;
        lastSpawned.anim = Game.getSprite(spriteId);
        lastSpawned.setAnimation(animation);
        lastSpawned.timer = timer;
        lastSpawned.spawnX = spawnX;
        lastSpawned.spawnY = spawnY;
        lastSpawned.facingLeft = facingLeft;
        lastSpawned.getBounds();
    }

    public final void removeAttached() {
        if (attachedEffect != null) {
            attachedEffect.destroy();
            attachedEffect = null;
        }
    }
}
