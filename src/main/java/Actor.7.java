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
   private int[] tmpBounds;
   public TextBox animation;
   public Actor target;
   public Actor blocker;
   public int speedX;
   private int speedY;
   private int accelX;
   private int accelY;
   public int posX;
   public int posY;
   public int health;
   public int speed = 10;
   public boolean facingLeft;
   public int delay2;
   public int kind;
   private int param;
   public int timer;
   public int mode2;
   private int groundState;
   public int charge;
   private int hitOffsetY;
   public int hitTimer;
   private int goodsId;
   private int linkedIndex;
   private int extra;
   public static boolean paused;
   private static boolean hasKey2 = false;
   public static int[] blockedTiles;
   public static Actor cachedActor;
   private static int[] frameCodes = {74, 75, 76, 65568, 65568};
   public static int maxCol;
   private static boolean paused2;
   private static long lastTime = 0L;
   public static Graphics graphics;
   public static int lives;
   public static int bonus;
   public static Actor activeTarget = null;
   private static Actor[] actorPool = new Actor[32];
   public static int attackTimer;
   public static boolean attackArmed = false;
   public static boolean isDone = false;
   static long frameTime = 0L;
   public static boolean musicOn = true;
   public static int enemyCount = 0;
   private boolean hasTarget = false;
   private Actor heldActor = null;
   private int jumpCount = 1;
   private int maxJumps = 10;
   private int angleAccel = 0;
   private int angleSpeed = 0;
   public static int boardWidth;
   public static boolean won;
   public static boolean savedVisible;
   public static int actionMode;
   public static int actionMask;

   // Reacts to the player touching this trigger, depending on its action.
   private void updateTrigger() {
      switch (action) {
         case 4:
            if (intersects(bounds, Game.player.bounds)) {
               Game.hint = Game.getHint(1 + Game.level, hitTimer);
               Game.hintTimer = -1;
               return;
            }
            if (Game.hintTimer <= 0) {
               Game.hint = null;
               return;
            }
            break;
         case 20:
            {
               int skip;
               // On level 0, trigger 9 is skipped while the player's mode2 is 2 and stays for a
               // later touch.
               if (intersects(Game.player.bounds, bounds) && (skip = Game.level == 0 && hitTimer == 9 && Game.player.mode2 == 2 ? 1 : 0) == 0) {
                  if (Game.openDialog(0, 1 + Game.level, hitTimer, -1)) {
                     Game.setGameState(21);
                  }
                  Game.removeEntity(this);
                  return;
               }
               break;
            }
         case 21:
            if (intersects(Game.player.bounds, bounds)) {
               if (Game.openDialog(2, 1 + Game.level, hitTimer, extra)) {
                  Game.setGameState(21);
               }
               Game.dialogLink = linkedIndex;
               Game.removeEntity(this);
               return;
            }
            break;
         case 23:
            for (int index = 0; index < Game.entityCount; index++) {
               if (Game.entities[index].kind == 9 && intersects(Game.entities[index].bounds, bounds)) {
                  Game.entities[index].hasTarget = true;
               }
            }
            break;
         case 25:
            if (intersects(Game.player.bounds, bounds)) {
               Actor linked;
               if (linkedIndex != -1 && (linked = Game.findEntity(linkedIndex)) != null && linked.kind == 22 && linked.hitTimer != 1) {
                  // A camera limit is released only if it still equals this barrier's edge, so a
                  // limit set by another barrier is kept.
                  if (linked.hitTimer == 10 && linked.bounds[0] == Game.limitLeft) {
                     Game.limitLeft = 0;
                  }
                  if (linked.hitTimer == 11 && linked.bounds[2] == Game.limitRight) {
                     Game.limitRight = 0;
                  }
                  if (linked.hitTimer == 12 && linked.bounds[1] == Game.limitTop) {
                     Game.limitTop = 0;
                  }
                  if (linked.hitTimer == 13 && linked.bounds[3] == Game.limitBottom) {
                     Game.limitBottom = 0;
                  }
                  if (Game.activeBarrier != null) {
                     Game.activeBarrier = null;
                  }
                  Game.removeEntity(linked);
               }
               Game.removeEntity(this);
               return;
            }
            break;
         case 27:
            return;
         case 31:
            {
               Actor linked = Game.findEntity(linkedIndex);
               // The && pairs bind first: either hasKey2 with a kind 6 entity, or a kind 9 entity
               // in mode2 2.
               if (hasKey2 && linked.kind == 6 || linked.mode2 == 2 && linked.kind == 9) {
                  Game.timerActive = true;
                  // -1 tells case 33 that no time board has been spawned yet.
                  boardWidth = -1;
                  // param is in seconds, e.g. 30 gives 30000 ms.
                  Game.timeLeft = param * 1000;
                  Game.timeLimit = param * 1000;
                  Game.removeEntity(this);
                  if (Game.alternateMode) {
                     Game.startMode(4);
                     return;
                  }
                  Game.startMode(5);
                  return;
               }
               break;
            }
         case 32:
            Game.findEntity(linkedIndex).setAction(1);
            Game.removeEntity(this);
            return;
         case 33:
            if (Game.timerActive && intersects(bounds, Game.player.bounds)) {
               if (boardWidth < 0) {
                  // Same screen spot where updateItem keeps actions 101-104.
                  posX = Game.cameraX + 480 - 60;
                  posY = Game.cameraY + 60;
                  spawnAt(12, 13, 101 + param, 200);
               }
               boardWidth = param;
               Game.removeEntity(this);
               return;
            }
            break;
         case 34:
            if (intersects(bounds, Game.player.bounds)) {
               Game.timerActive = false;
               Game.timeLeft = -1L;
               Game.removeEntity(this);
               return;
            }
            break;
         case 35:
            // Fires only while the player is falling.
            if (intersects(bounds, Game.player.bounds) && Game.player.speedY > 0) {
               Game.setGameState(12);
               return;
            }
            break;
         case 36:
            {
               flags |= 0x10;
               Actor linked;
               if ((linked = Game.findEntity(linkedIndex)).charge <= 0) {
                  if (param > 0) {
                     Game.runEvent(Game.getEvent(param));
                  } else {
                     Game.setGameState(15);
                  }
                  Game.removeEntity(this);
                  return;
               }
               break;
            }
         case 37:
            // Pushes the player out of this block horizontally
            if (bounds[1] < Game.player.bounds[3] && bounds[3] > Game.player.bounds[1]) {
               // Only the edge moving into the block is pushed back. E.g. a player 20 px wide has
               // posX set 10 px left of the block.
               if (Game.player.bounds[2] > bounds[0] && Game.player.bounds[2] < bounds[2] && !Game.player.facingLeft) {
                  Game.player.posX = bounds[0] - (Game.player.bounds[2] - Game.player.bounds[0]) / 2;
               }
               if (Game.player.bounds[0] > bounds[0] && Game.player.bounds[0] < bounds[2] && Game.player.facingLeft) {
                  Game.player.posX = bounds[2] + (Game.player.bounds[2] - Game.player.bounds[0]) / 2;
               }
            }
            break;
         default:
            break;
      }
   }

   // Swings the rope, handles the player hanging on it and lets the player grab it.
   private void updateRope() {
      if (mode2 == -1) {
         return;
      }
      if (this.angleAccel != 0 || angleSpeed != 0) {
         int prevAccel = this.angleAccel;
         // Pendulum step: angleSpeed is what goes to sinDeg/cosDeg (after >> 8), and angleAccel
         // moves it. The sine term pulls angleAccel back toward the centre.
         angleSpeed += this.angleAccel << 1;
         this.angleAccel -= Game.sinDeg(angleSpeed >> 8) << 1;
         // A sign change of angleAccel marks the end of a swing. A goodsId 1 rope throws the
         // player off there, and it clears heldActor, so the input block below is skipped this
         // frame.
         if (mode2 == 1 && this.heldActor == Game.player && goodsId == 1 && prevAccel * this.angleAccel < 0) {
            facingLeft = angleSpeed < 0;
            Game.player.releaseRope();
         }
         int prevSide = groundState;
         groundState = angleSpeed > 0 ? 1 : -1;
         if (prevSide != groundState) {
            // Each time the swing crosses the centre it loses an eighth, e.g. 800 becomes 700.
            this.angleAccel -= this.angleAccel >> 3;
         }
      }
      if (mode2 == 1) {
         Actor player;
         // goodsId 1 ropes take no input; they only release at a swing end.
         if (this.heldActor == Game.player && (player = Game.player).heldActor.goodsId != 1) {
            Actor rope = player.heldActor;
            // goodsId 4 climbs one step per frame and lets go once jumpCount is below 2.
            if (player.heldActor.goodsId == 4) {
               if (rope.jumpCount - 2 >= 0) {
                  rope.jumpCount--;
                  player.setAction(103);
               } else {
                  player.releaseRope();
               }
            } else if (Game.isKeyPressed(65568)) {
               player.setAction(107);
            } else if (Game.isKeyHeld(4112)) {
               player.facingLeft = true;
            } else if (Game.isKeyHeld(8256)) {
               player.facingLeft = false;
            } else if (Game.isKeyPressed(2)) {
               player.facingLeft = true;
               player.releaseRope();
            } else if (Game.isKeyPressed(8)) {
               player.facingLeft = false;
               player.releaseRope();
            } else if (Game.isKeyPressed(8256)) {
               // Pushes only while the swing already heads that way, so a press can't brake it.
               if (rope.angleSpeed <= 0 && rope.angleAccel >= 0) {
                  if (rope.angleSpeed <= 0 && rope.angleSpeed > -1280) {
                     rope.angleSpeed = -1280;
                  } else {
                     rope.angleSpeed += 512;
                  }
                  // The push shrinks toward the limit, e.g. angleSpeed -1280 adds (20480 - 1280) /
                  // 80 = 240.
                  rope.angleAccel += (20480 + rope.angleSpeed) / 80;
               }
               player.setAction(!player.facingLeft ? 105 : 106);
            } else if (Game.isKeyPressed(4112)) {
               if (rope.angleSpeed >= 0 && rope.angleAccel <= 0) {
                  if (rope.angleSpeed >= 0 && rope.angleSpeed < 1280) {
                     rope.angleSpeed = 1280;
                  } else {
                     rope.angleSpeed -= 512;
                  }
                  rope.angleAccel -= (20480 - rope.angleSpeed) / 80;
               }
               player.setAction(player.facingLeft ? 105 : 106);
            } else if (Game.isKeyPressed(16388)) {
               // A press while swinging stops the rope dead. Climbing needs it to be still.
               if (rope.angleAccel != 0 || rope.angleSpeed != 0) {
                  rope.angleSpeed = 0;
                  rope.angleAccel = 0;
               } else if (player.action == 102 || player.action == 104 || player.action == 103 && player.delay == 0) {
                  if (rope.jumpCount - 2 >= 0) {
                     rope.jumpCount--;
                     player.setAction(103);
                  } else {
                     player.setAction(102);
                  }
               } else if (player.action != 103 && player.isAnimationFinished()) {
                  player.setAction(102);
               }
            } else if (Game.isKeyPressed(33024)) {
               if (rope.angleAccel == 0 && rope.angleSpeed == 0) {
                  // Climbing down stops two segments above maxJumps; past that the player drops
                  // with speedY 2275.
                  if (rope.jumpCount + 2 <= rope.maxJumps - 2) {
                     rope.jumpCount++;
                     player.setAction(56);
                  } else {
                     player.setAction(47);
                     player.speedX = 0;
                     player.speedY = 2275;
                     if (player.heldActor.goodsId == 2) {
                        Game.player.clearTarget();
                     }
                     player.heldActor.mode2 = 0;
                     player.heldActor.heldActor = null;
                     player.mode2 &= ~0x40;
                  }
               } else {
                  rope.angleSpeed = 0;
                  rope.angleAccel = 0;
               }
            } else if (player.action != 102 && (player.isAnimationFinished() || player.delay == 0)) {
               player.setAction(102);
            }
         }
         // Checked again because releasing above sets mode2 to -1.
         if (mode2 == 1) {
            attachToRope(this.heldActor);
            if (goodsId == 2) {
               if (Game.player.target == null) {
                  Game.player.spawnAttached(12, 13, 11, 302);
               }
               Game.player.target.posY = (Game.player.bounds[1] + Game.player.bounds[3]) / 2;
               Game.player.target.posX = Game.player.posX;
               Game.player.target.facingLeft = false;
            }
         }
      }
      // Grab only when the player is on no rope (0x40 clear) and this rope is idle (mode2 0).
      if (canGrab(Game.player.action) && Game.player.heldActor != this && (Game.player.mode2 & 0x40) == 0 && mode2 == 0) {
         Actor player = Game.player;
         Actor rope = this;
         int segment;
         if (player.anchorY < rope.anchorY) {
            segment = -1;
         } else {
            // The rope spans 2048 per segment, e.g. maxJumps 10 gives 20480 (80 px). The player
            // must be below the anchor, within that span on either side, and no more than 64 px
            // past its end.
            int length = 2048 * rope.maxJumps;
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
               int reach = 2048 * rope.jumpCount;
               int angle = rope.angleSpeed >> 8;
               int offsetX = reach * Game.sinDeg(angle) >> 8;
               int offsetY = reach * Game.cosDeg(angle) >> 8;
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
                  if (grabSegment > rope.maxJumps - 2) {
                     grabSegment = rope.maxJumps - 2;
                  }
                  // Negative here only when maxJumps is below 2.
                  segment = grabSegment < 0 ? -1 : grabSegment & 0xfffe;
               }
            }
         }
         int grabbed = segment;
         if (segment >= 0) {
            checkAction(0);
            Game.clearKeys();
            jumpCount = grabbed;
            mode2 = 1;
            this.heldActor = Game.player;
            Game.player.heldActor = this;
            Game.player.timer = 101;
            if (Game.player.facingLeft) {
               // The grab starts a swing in the player's facing direction. goodsId 1 quadruples it
               // and goodsId 4 doesn't swing.
               angleSpeed -= 256;
               this.angleAccel -= 512;
            } else {
               angleSpeed += 256;
               this.angleAccel += 512;
            }
            if (goodsId == 1) {
               angleSpeed <<= 2;
               this.angleAccel <<= 2;
            } else if (goodsId == 4) {
               this.angleAccel = 0;
               angleSpeed = 0;
            }
            attachToRope(Game.player);
            Game.player.mode2 |= 0x40;
            Game.player.setAction(102);
         }
         // A goodsId 4 rope grows back toward tmpBounds[0] one segment per frame while this check
         // runs.
         if (goodsId == 4 && jumpCount < tmpBounds[0]) {
            jumpCount++;
         }
      }
      // Clamp to ±20480, which is ±80 after the >> 8.
      if (angleSpeed < -20480) {
         angleSpeed = -20480;
         this.angleAccel = 0;
      }
      if (angleSpeed > 20480) {
         angleSpeed = 20480;
         this.angleAccel = 0;
      }
      // Stops the swing only when both values are in 0..127; any negative value keeps high bits
      // set, so a small leftward remainder never snaps to rest here.
      if ((angleSpeed & ~0x7f) == 0 && (this.angleAccel & ~0x7f) == 0) {
         this.angleAccel = 0;
         angleSpeed = 0;
      }
   }

   // Places the rider at the end of the rope's current segment.
   private void attachToRope(Actor rider) {
      // Each segment is 2048 (8 px), e.g. jumpCount 3 puts the rider 24 px along the rope.
      int reach = jumpCount << 11;
      int angle = angleSpeed >> 8;
      int offsetX = reach * Game.sinDeg(angle) >> 8;
      int offsetY = reach * Game.cosDeg(angle) >> 8;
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
         setAction(47);
         speedX = facingLeft ? -2730 : 2730;
         speedY = -3413;
         // Against a wall the jump is straight up.
         if (isWallAhead()) {
            speedX = 0;
         }
      } else {
         setAction(25);
         if (heldActor.goodsId == 4) {
            facingLeft = heldActor.tmpBounds[1] != 0;
         }
         speedX = facingLeft ? -2275 : 2275;
         speedY = -2275;
      }
      if (heldActor.goodsId == 2) {
         Game.player.clearTarget();
      }
      heldActor.mode2 = 0;
      heldActor.heldActor = null;
      mode2 &= ~0x40;
      // Set to -1 after the reset to 0, so updateRope returns at once and this rope can't be
      // grabbed again. Dropping off the bottom (line 307) leaves it at 0 instead.
      heldActor.mode2 = -1;
   }

   private void updateItem() {
      if (action == 71) {
         return;
      }
      // While attackArmed, items update only while key 131072 is active.
      if (attackArmed && Game.isKeyActive(131072) || !attackArmed) {
         if (this == Game.hudActor && action >= 39 && action <= 68) {
            posX = Game.cameraX + 240;
            posY = Game.cameraY + 160 - 90;
            // Actions 39, 42, 45... stay on screen after their animation ends; the rest clear the
            // HUD slot.
            if (isAnimationFinished() && (action - 39) % 3 != 0) {
               Game.hudActor = null;
            }
            return;
         }
         if (action == 32) {
            // Drops until it reaches cameraY + hitOffsetY, then stays pinned there until its
            // animation ends.
            if (posY >= Game.cameraY + hitOffsetY) {
               if (attackTimer < 0) {
                  attackTimer = 0;
               }
               posY = Game.cameraY + hitOffsetY;
               if (isAnimationFinished()) {
                  Game.removeEntity(this);
               }
            }
            return;
         }
         if (action >= 101 && action <= 104) {
            if (isAnimationFinished()) {
               setAction(101 + boardWidth);
            }
            posX = Game.cameraX + 480 - 60;
            posY = Game.cameraY + 60;
            return;
         }
         if (bounds == null) {
            return;
         }
         // Actions 6 and 7 count only while the player's mode2 is 2.
         if (intersects(Game.player.bounds, bounds) && ((action == 6 || action == 7) && Game.player.mode2 == 2 || action != 6 && action != 7)) {
            hitTimer = 1;
         }
         // Removal waits until the player steps off, not on first touch.
         if (hitTimer == 1 && !intersects(Game.player.bounds, bounds)) {
            Game.removeEntity(this);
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
               Game.setTile(col, row, 0);
            } else if (kind == 3 && action == 30) {
               Game.setTile(col, row, 2);
            } else {
               Game.setTile(col, row, 20);
            }
         }
      }
   }

   // Stores the current progress when the player reaches this checkpoint.
   private void saveCheckpoint() {
      if (!intersects(bounds, Game.player.bounds)) {
         return;
      }
      won = true;
      Game.savedProgress = Game.progress;
      savedVisible = musicOn;
      // The stored level only ever rises.
      if (Game.readValue(Game.saveData, 14 + Game.saveSlot) < Game.level) {
         Game.writeValue(Game.saveData, 14 + Game.saveSlot, Game.level);
      }
      // Values are cast to short and keep only their low 16 bits.
      Game.writeValue(Game.saveData, 17, (short) delay2);
      Game.writeValue(Game.saveData, 18, (short) posX);
      Game.writeValue(Game.saveData, 20, (short) posY);
      Game.writeValue(Game.saveData, 22, (short) (Game.player.facingLeft ? 1 : 0));
      Game.writeValue(Game.saveData, 24, (short) actionMask);
      Game.writeValue(Game.saveData, 26, (short) actionMode);
      Game.writeValue(Game.saveData, 34, (short) Game.stats[0]);
      Game.writeValue(Game.saveData, 36, (short) Game.stats[3]);
      // stats[2] is stored divided by 1000, e.g. 125000 becomes 125.
      Game.writeValue(Game.saveData, 38, (short) (Game.stats[2] / 1000));
      Game.writeValue(Game.saveData, 40, (short) Game.stats[4]);
      Game.writeValue(Game.saveData, 28, (short) Game.score);
      Game.writeValue(Game.saveData, 30, (short) Game.bonusCount);
      Game.writeValue(Game.saveData, 32, (short) Game.itemCount);
      Game.removeEntity(this);
      Game.changeCount = 0;
      for (int index = 0; index < Game.objectCount; index++) {
         // Objects with health -98 are not stored.
         if (Game.objects[index] != null && Game.objects[index].health != -98) {
            Game.storeState(Game.objects[index], Game.objects[index].health);
         }
      }
      for (int index = 0; index < Game.recordCount; index++) {
         if (Game.recordFlags[index] == -99) {
            // Records are 14 entries apart; a flag of -99 is copied into the first entry.
            Game.records[index * 14] = -99;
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
}
