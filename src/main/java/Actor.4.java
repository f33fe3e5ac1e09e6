import javax.microedition.lcdui.Graphics;

/**
 * A game object such as the player, an enemy, an item or a trigger.
 * Each frame it moves by its 8.8 fixed-point speed and then runs the
 * behaviour that belongs to its kind and current action.
 */
public final class Actor implements GameTables {
   public int anchorX;
   private int anchorY;
   public int flags;
   private int lastAction = -1;
   public int action = -1;
   public int delay;
   public int[] bounds;
   public int[] hitBox;
   public int[] bodyBox;
   private int[] prevBounds;
   private boolean trackBounds;
   public TextBox clip;
   public Actor target;
   public Actor partner;
   public Actor linked;
   public int velX;
   private int velY;
   private int accX;
   private int accY;
   public int posX;
   public int posY;
   private boolean walking = false;
   public int speed = 10;
   public boolean facingLeft;
   public int entityId;
   public int kind;
   public int layer;
   public int mode;
   private int groundState;
   public int health;
   private boolean patrolling = false;
   public int cooldown;
   private int hitPower;
   private int rangeLeft;
   public int rangeRight;
   private int pushY;
   public int linkRef;
   private int partnerRef;
   private int goodsId;
   private int blockerId;
   private int variant;
   private static boolean frozen = false;
   public static int[] itemCounts;
   public static Actor heldActor;
   public static Actor grabber;
   public int moveSpeed;
   private static int[] actionKeyTable = {74, 75, 76, 65568, 65568};
   public static int globalTimer;
   public static int rightPush;
   public static int leftPush;
   public static boolean inputEnabled;
   private static boolean sceneFlag;
   private static boolean eventFlag;
   private static boolean bonusFlag;
   private static boolean warpFlag;
   private static long lastTick = 0L;
   public static Graphics graphics;
   private int attackPhase = 0;
   private static int grabCounter = 0;
   private static boolean grabReleased = false;
   public static int effectTimer;
   private static int[] tilePair = new int[2];
   private static Actor[] actorPool = new Actor[32];
   private static boolean promptReady = false;
   public static boolean showPrompt = false;
   public static boolean opened = false;
   public static boolean facingTarget = false;
   public static boolean switchUsed = false;
   private static boolean goodTiming = false;
   public static boolean showSwitchHint = false;
   public static boolean stunAll = false;
   public static boolean dialogTriggered = false;
   public static boolean showTalkHint = false;
   static long talkStartTime = 0L;
   private static boolean targetOnRight = false;
   private static boolean targetOnLeft = false;
   public static boolean barrierUp = true;
   public static int promptX = 0;
   public static int promptY = 0;
   public static boolean promptForGoods = false;
   private static int[] damageTable;
   private static int[] speedTable;
   private static int[] rangeTable;
   private int playerDistance = 0;
   private boolean ignorePlayer = false;
   public static int lockLevel;
   private int[] rewardBox;

   /**
    * Runs one frame: integrate motion, run the behaviour for the kind, then refresh tracked bounds
    * and the facing bit. Kinds not listed only move.
    */
   public final void update() {
      // Fold the integer position back into the 8.8 fixed-point position,
      // then integrate speed and acceleration.
      anchorX += (posX - (anchorX >> 8)) << 8;
      anchorY += (posY - (anchorY >> 8)) << 8;
      // Speed moves the position before acceleration is added, so an acceleration set during this
      // frame first shows in the next frame's movement.
      anchorX += velX;
      anchorY += velY;
      velX += accX;
      velY += accY;
      // Acceleration lasts one frame. A behaviour that wants steady acceleration, such as item
      // action 38, has to set it again every frame.
      accX = 0;
      accY = 0;
      // The integer position is refreshed before the kind behaviour runs. Behaviours therefore
      // read this frame's position, and any posX or posY they write is folded in by the next
      // update.
      posX = anchorX >> 8;
      posY = anchorY >> 8;
      // The label lets a behaviour leave the whole kind switch with break l1. For kind 9 that
      // skips every shared check after the action switch: defeat, throw, peck and eat, attack,
      // mode and push-out. The bounds refresh and facing bit at the end still run.
      l1: switch (kind) {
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
            if (intersects(Game.player.bounds, item.bounds)) {
               Game.player.trySetMode(2);
               // The push follows the player's facing: negative rangeLeft when facing left,
               // positive when facing right. Action 5 then waits out the animation before
               // re-arming action 4, so contact gives one hit per cycle.
               if (Game.player.facingLeft) {
                  Game.player.receiveHit(11, -item.rangeLeft, item.pushY, item);
               } else {
                  Game.player.receiveHit(11, item.rangeLeft, item.pushY, item);
               }
               item.setAction(5);
            }
            break;
         case 5:
            if (item.isAnimationDone()) {
               item.setAction(4);
            }
            break;
         case 16:
            item.updateBounds();
            // Players already in action 111 or 112 are not caught again.
            if (Game.player.action != 111 && Game.player.action != 112
                     && intersects(Game.player.bounds, item.bounds)) {
               Game.player.posX = item.posX;
               Game.player.posY = item.posY;
               Game.player.velX = Game.player.velY = 0;
               Game.player.setAction(111);
            }
            break;
         case 33: {
            // The linked item is checked once. linkRef is set to -1 straight after, whether or not
            // an item in action 35 was found.
            if (item.linkRef != -1) {
               Actor linkedItem;
               if ((linkedItem = Game.findEntity(item.linkRef)) != null && linkedItem.kind == 3
                        && linkedItem.action == 35) {
                  linkedItem.setAction(8);
               }
               item.linkRef = -1;
            }
            // 5120 in 8.8 is 20 pixels per frame, one tile, so a falling item cannot pass a whole
            // tile between two landing checks.
            if (item.velY > 5120) {
               item.velY = 5120;
            }
            int tile;
            // Tile values below 20, other than 2, let the item keep falling; any other tile lands
            // it. The landing snaps posY down to the tile edge, for example 187 becomes 180.
            if ((tile = Game.getTile(item.posX / 20, item.posY / 20)) < 20 && tile != 2) {
               break;
            }
            item.velY = 0;
            item.posY = item.posY / 20 * 20;
            item.setAction(34);
            break;
         }
         case 34:
            if (item.isAnimationDone()) {
               item.flags |= 0x40;
            }
            break;
         case 37:
            item.layer = 101;
            if (!item.isSupported()) {
               item.setAction(38);
            }
            break;
         case 38:
            item.layer = 101;
            if (item.isSupported()) {
               item.setAction(37);
               item.updateBounds();
               item.markTiles(item.bounds, false);
               // Rests the item one pixel below the tile edge taken from its bottom bound, for
               // example bounds[3] 127 gives posY 121.
               item.posY = item.bounds[3] / 20 * 20 + 1;
               item.velY = 0;
               item.accY = 0;
               break;
            }
            // 512 is 2 pixels per frame squared in 8.8. It must be set on every unsupported frame
            // because update() clears acceleration after using it.
            item.accY = 512;
            break;
         case 43:
            if (intersects(Game.player.bounds, item.updateBounds()) && item.flags != 128) {
               if (item.linkRef >= 0) {
                  Game.findEntity(item.linkRef).flags = 0;
               }
               Game.stopMusic();
               Game.playSound(13);
               item.setAction(44);
            }
            break;
         case 44:
            if (item.isAnimationDone()) {
               Game.removeEntity(item);
            }
            break;
         default:
            break;
         }
         break;
      }
      case 4: {
         Actor boss = this;
         switch (action) {
         case 0:
         case 4:
            if (boss.linkRef == -1 && boss.partnerRef == -1) {
               break;
            }
            // Acts only while the player overlaps in mode 2 and input is on or an actor is held.
            // resetInput consumes the held key so one press acts once.
            if ((inputEnabled || heldActor != null) && intersects(Game.player.bounds, boss.bounds)
                     && Game.player.mode == 2) {
               if (Game.isKeyHeld(16388)) {
                  if (boss.linkRef != -1) {
                     // rangeRight 0 attaches the player to the linked actor at once; any other
                     // value sets quakeTimer instead.
                     if (boss.rangeRight == 0) {
                        Actor linkedActor;
                        if ((linkedActor = Game.findEntity(boss.linkRef)) != null) {
                           Game.player.setCarrier(linkedActor);
                        }
                     } else {
                        Game.quakeTimer = 160;
                     }
                     // The player is stopped and moved to this actor's x only on entering action
                     // 6, not on every frame.
                     if (Game.player.action != 6) {
                        Game.player.accY = 0;
                        Game.player.accX = 0;
                        Game.player.velY = 0;
                        Game.player.velX = 0;
                        Game.player.posX = boss.posX;
                        Game.player.setAction(6);
                     }
                  }
                  Game.resetInput();
               }
               // With rangeRight 1 the carrier is attached on every frame of action 6 rather than
               // on the key press.
               if (boss.linkRef != -1 && boss.rangeRight == 1 && Game.player.action == 6) {
                  if (Game.player.isAnimationDone()) {
                     Game.player.flags |= 0x40;
                  }
                  Actor linkedActor;
                  if ((linkedActor = Game.findEntity(boss.linkRef)) != null) {
                     Game.player.setCarrier(linkedActor);
                  }
               }
            }
            if (boss.partnerRef != -1 && boss.partner != null && boss.partner.kind == 4
                     && boss.partner.action == 39) {
               boss.setAction(18);
            }
            break;
         case 114:
            boss.updateBounds();
            if (Game.player.action != 94 && Game.player.action != 24 && Game.player.action != 47
                     && Game.player.action != 54 && Game.player.action != 117
                     && intersects(Game.player.bounds, boss.bounds)) {
               Game.player.posX = boss.posX + 6;
               Game.player.posY = boss.posY + 6;
               Game.player.velX = Game.player.velY = 0;
               Game.player.partner = boss;
               Game.player.setAction(94);
            }
            break;
         case 121: {
            // Keeps the player out of the barrier, checking only the side the player faces.
            // Example: posX 100 and width 40. A left-facing player at 120 is moved to 140, and a
            // right-facing one at 85 is moved to 80.
            int width = boss.bounds[2] - boss.bounds[0];
            if (Game.player.facingLeft && Game.player.posX > boss.posX
                     && Game.player.posX <= boss.posX + width) {
               Game.player.posX = boss.posX + width;
            }
            if (!Game.player.facingLeft && Game.player.posX < boss.posX
                     && Game.player.posX >= boss.posX - width / 2) {
               Game.player.posX = boss.posX - width / 2;
            }
            // Barrier cycle: 121 stands while barrierUp is set. Clearing it plays 123 to the end,
            // then 122 waits until barrierUp is set again.
            if (!barrierUp) {
               boss.setAction(123);
            }
            break;
         }
         case 122:
            if (barrierUp) {
               boss.setAction(121);
            }
            break;
         case 123:
            if (boss.isAnimationDone()) {
               boss.setAction(122);
            }
            break;
         default:
            break;
         }
         break;
      }
      case 5: {
         Actor treasure = this;
         switch (action) {
         case 0:
            if (intersects(Game.player.bounds, treasure.bounds)) {
               barrierUp = true;
               // Records which side the barrier prompt must be faced from. Action 9 reads
               // targetOnLeft and targetOnRight when it has no goodsId.
               targetOnLeft = true;
               Game.removeEntity(treasure);
            }
            break;
         case 1:
            if (intersects(Game.player.bounds, treasure.bounds)) {
               Game.queueScript(Game.scriptFor(treasure.goodsId));
               Game.removeEntity(treasure);
            }
            break;
         case 4:
            if (intersects(Game.player.bounds, treasure.bounds)) {
               // Without goodsId the actor stays, so state 15 is entered again on any later
               // overlapping frame that meets the conditions.
               if (treasure.goodsId == -1) {
                  if (Game.player.action != 54 && itemCounts[1] > 0) {
                     Game.setGameState(15);
                  }
               } else {
                  // A pending script flag is consumed instead of starting a new script; the actor
                  // is removed in both cases.
                  if (!Game.scriptPending) {
                     Game.startScript(Game.scriptFor(treasure.goodsId));
                  } else {
                     Game.scriptPending = false;
                  }
                  Game.removeEntity(treasure);
               }
            }
            break;
         case 6:
            if (intersects(Game.player.bounds, treasure.bounds) && Game.player.action != 117
                     && Game.player.action != 134 && Game.player.action != 135
                     && Game.player.action != 133 && inputEnabled) {
               // The seven-second timer starts on the first overlapping frame and is reset to 0
               // only by the timeout.
               if (talkStartTime == 0L) {
                  talkStartTime = System.currentTimeMillis();
               }
               if (!Game.isKeyDown(1) && !Game.isTouchIn(210, 20, 60, 60)) {
                  showTalkHint = true;
                  dialogTriggered = false;
               } else {
                  if (Game.player.action != 117 && Game.player.action != 134
                           && Game.player.action != 135 && Game.player.action != 133 && inputEnabled) {
                     Game.player.setAction(9);
                  }
                  showTalkHint = false;
                  Game.playSound(22);
                  if (treasure.goodsId != -1) {
                     dialogTriggered = true;
                     Game.startScript(Game.scriptFor(treasure.goodsId));
                  }
                  Game.removeEntity(treasure);
               }
               // Give up waiting for the talk key after seven seconds
               if (System.currentTimeMillis() - talkStartTime > 7000L) {
                  dialogTriggered = true;
                  talkStartTime = 0L;
                  showTalkHint = false;
                  Game.removeEntity(treasure);
               }
               break;
            }
            // Leaving the actor hides the hint on every frame.
            showTalkHint = false;
            break;
         case 7:
            if (intersects(Game.player.bounds, treasure.bounds)) {
               barrierUp = true;
               targetOnRight = true;
               Game.removeEntity(treasure);
            }
            break;
         case 8:
            if (intersects(Game.player.bounds, treasure.bounds) && (inputEnabled || heldActor != null
                     || Game.player.action == 33 || Game.player.action == 61)) {
               // The low bit of the player's flags is set together with facingLeft so the two
               // agree before the player's own update.
               Game.player.facingLeft = treasure.facingLeft;
               if (treasure.facingLeft) {
                  Game.player.flags |= 1;
               } else {
                  Game.player.flags &= ~1;
               }
               Game.startScript(Game.scriptFor(treasure.goodsId));
               Game.removeEntity(treasure);
            }
            break;
         case 9:
            if (intersects(Game.player.bounds, treasure.bounds) && !opened) {
               promptForGoods = false;
               if (treasure.goodsId != -1) {
                  // Goods already in mode 2 remove this actor without showing a prompt.
                  if (Game.findEntity(treasure.goodsId).mode == 2) {
                     Game.removeEntity(treasure);
                     break;
                  }
                  // Screen position for the prompt: the goods' position minus the camera, raised
                  // by the goods' height, plus 2. Example: goods at y 300, camera y 100 and height
                  // 30 give promptY 172.
                  promptX = Game.findEntity(treasure.goodsId).posX - Game.cameraX;
                  promptY = Game.findEntity(treasure.goodsId).posY - Game.cameraY
                           - (Game.findEntity(treasure.goodsId).bounds[3]
                                    - Game.findEntity(treasure.goodsId).bounds[1])
                           + 2;
               }
               // With goods the player must face toward them. Without goods the player must face
               // the side recorded by action 0 or 7.
               if (treasure.goodsId != -1
                        ? Game.findEntity(treasure.goodsId).posX > Game.player.posX
                                 ? !Game.player.facingLeft
                                 : Game.player.facingLeft
                        : targetOnLeft && Game.player.facingLeft || targetOnRight && !Game.player.facingLeft) {
                  facingTarget = true;
                  checkPrompt();
                  if (promptReady) {
                     showPrompt = true;
                     if (treasure.goodsId != -1) {
                        promptForGoods = true;
                        // The press counts as well timed only while frameCount modulo getPeriod(1)
                        // of sprites[11] is above 3.
                        if (Game.frameCount % Game.sprites[11].getPeriod(1) > 3) {
                           goodTiming = true;
                        } else {
                           goodTiming = false;
                        }
                     }
                     if (Game.isKeyDown(65568)) {
                        promptForGoods = false;
                        showPrompt = false;
                        Game.playSound(18);
                        Game.player.setAction(241);
                        if (goodTiming) {
                           opened = true;
                           promptReady = false;
                           facingTarget = false;
                           if (treasure.goodsId != -1) {
                              new StringBuffer().append("m_GoodsType=").append(treasure.goodsId);
                              Game.findEntity(treasure.goodsId).setAction(24);
                              Game.playSound(16);
                           } else {
                              barrierUp = false;
                           }
                           Game.removeEntity(treasure);
                        } else {
                           // A badly timed press still plays the sound and sets player action 241,
                           // and the prompt comes back for another try.
                           showPrompt = true;
                        }
                     }
                     break;
                  }
                  opened = false;
                  showPrompt = false;
                  promptForGoods = false;
                  break;
               }
               facingTarget = false;
               break;
            }
            facingTarget = false;
            promptReady = false;
            showPrompt = false;
            promptForGoods = false;
            break;
         case 10:
            // Sets the state on every frame the actor exists, without any contact check.
            Game.setGameState(12);
            break;
         case 11:
            if (intersects(Game.player.bounds, treasure.bounds)) {
               // The actor is removed even when startDialog returns false.
               if (Game.startDialog(0, 0, 139, -1)) {
                  Game.setGameState(21);
               }
               Game.removeEntity(treasure);
            }
            break;
         case 12:
            if (intersects(Game.player.bounds, treasure.bounds)) {
               promptReady = false;
               showPrompt = false;
               facingTarget = false;
               opened = false;
            }
            break;
         case 13:
            if (intersects(Game.player.bounds, treasure.bounds) && inputEnabled) {
               showSwitchHint = true;
               // The switch acts once: it queues the script, triggers the trap for goodsId and
               // removes itself.
               if (Game.isKeyDown(65568)) {
                  showSwitchHint = false;
                  switchUsed = true;
                  Game.queueScript(Game.scriptFor(treasure.goodsId));
                  triggerTrap(treasure.goodsId);
                  Game.removeEntity(treasure);
               }
               break;
            }
            showSwitchHint = false;
            break;
         case 14:
            if (intersects(Game.player.bounds, treasure.bounds)) {
               Game.queueScript(Game.scriptFor(treasure.goodsId));
               Game.removeEntity(treasure);
               barrierUp = false;
            }
            break;
         default:
            break;
         }
         break;
      }
      case 6:
         updateTrap();
         break;
      case 7: {
         Actor effect = this;
         // Only action 10 hurts on contact, but every effect removes itself when its animation
         // ends.
         if (action == 10) {
            effect.updateBounds();
            if (intersects(effect.bounds, Game.player.bounds)) {
               Game.player.receiveHit(4, 0, 0, effect);
            }
         }
         if (effect.isAnimationDone()) {
            Game.removeEntity(effect);
         }
         break;
      }
      case 8:
         updateContactEnemy();
         break;
      case 9: {
         Actor npc = this;
         updateBounds();
         // The pending dialog is cleared only when it belongs to this actor; a pending dialog of
         // another actor is left alone.
         if (npc.health > 0 && intersects(npc.bounds, Game.dialogRect)) {
            Game.setPendingDialog(npc, 0, npc.bounds);
         } else if (Game.nextDialog != null && Game.nextDialog.entityId == npc.entityId) {
            Game.resetPendingDialog();
         }
         // Here kind is always 9, so the enemy case below always runs.
         switch (npc.kind) {
         case 9: {
            Actor enemy = npc;
            npc.velX = 0;
            // These flags choose which shared checks run after the action switch; each action sets
            // its own mix.
            boolean defeated = false;
            boolean checkAttack = true;
            boolean checkThrow = false;
            boolean checkEat = false;
            boolean checkPeck = false;
            enemy.playerDistance = Math.abs(enemy.posX - Game.player.posX);
            if (!enemy.isFacing(Game.player)) {
               checkPeck = true;
               checkEat = true;
            }
            enemy.groundState = enemy.computeGroundState();
            // stunAll stuns every active enemy not already in action 24, 0 or 27. It also frees
            // the player from a grab in action 13 or 75.
            if (stunAll && enemy.action != 24 && enemy.action != 0 && enemy.action != 27 && enemy.isActive()) {
               enemy.setAction(24);
               Game.playSound(16);
               if (Game.player.action == 13 || Game.player.action == 75) {
                  Game.player.cancelGrab();
               }
            }
            // Nothing solid under the enemy: turn away from the wall and start walking
            if (Game.getTile(enemy.posX / 20, enemy.posY / 20) < 12
                     && Game.getTile(enemy.posX / 20, enemy.posY / 20 + 1) < 12
                     && Game.getTile(enemy.posX / 20, enemy.posY / 20) != 7
                     && Game.getTile(enemy.posX / 20, enemy.posY / 20 + 1) != 7
                     && Game.getTile(enemy.posX / 20, enemy.posY / 20 + 1) != 2) {
               if (Game.getTile(enemy.bounds[0] / 20, enemy.posY / 20) >= 12) {
                  enemy.facingLeft = true;
               } else if (Game.getTile(enemy.bounds[2] / 20, enemy.posY / 20) >= 12) {
                  enemy.facingLeft = false;
               }
               // An enemy in action 0 keeps its action. Any other starts walking at 455, about 1.8
               // pixels per frame.
               if (enemy.action != 0) {
                  enemy.setAction(3);
                  enemy.patrolling = true;
                  enemy.velX = enemy.facingLeft ? -455 : 455;
               }
            }
            if (enemy.blockerId != -1 && (Game.findEntity(enemy.blockerId).action == 121
                     || Game.findEntity(enemy.blockerId).kind == 27)) {
               // This is the same barrier clamp as boss action 121, applied to this enemy against
               // its blocker; the worked numbers are there.
               int width = Game.findEntity(enemy.blockerId).bounds[2] - Game.findEntity(enemy.blockerId).bounds[0];
               if (intersects(enemy.bounds, Game.findEntity(enemy.blockerId).bounds)) {
                  if (enemy.facingLeft && enemy.posX > Game.findEntity(enemy.blockerId).posX
                           && enemy.posX <= Game.findEntity(enemy.blockerId).posX + width) {
                     enemy.posX = Game.findEntity(enemy.blockerId).posX + width;
                  }
                  if (!enemy.facingLeft && enemy.posX < Game.findEntity(enemy.blockerId).posX
                           && enemy.posX >= Game.findEntity(enemy.blockerId).posX - width / 2) {
                     enemy.posX = Game.findEntity(enemy.blockerId).posX - width / 2;
                  }
               }
               // Damage from damageTable for the level is taken on every frame of overlap with the
               // blocker's hitBox. Action 0 stops further damage.
               if (intersects(enemy.bounds, Game.findEntity(enemy.blockerId).hitBox) && enemy.action != 0) {
                  enemy.health -= damageTable[Game.levelIndex];
                  if (enemy.health <= 0) {
                     enemy.setAction(0);
                     if (Game.player.mode <= 1) {
                        Game.sceneCounter = 0;
                     }
                  } else {
                     enemy.setAction(8);
                  }
               }
            }
            // Actions that end with break l1 skip every shared check after this switch.
            switch (enemy.action) {
            case 0:
            case 66:
               if (enemy.target != null) {
                  enemy.target = null;
               }
               enemy.velX = 0;
               enemy.velY = 0;
               enemy.mode = 2;
               if (enemy.isAnimationDone()) {
                  enemy.flags |= 0x80;
               }
               break l1;
            case 1:
            case 30:
               if (enemy.mode == 0) {
                  enemy.facingLeft = Game.player.posX - enemy.posX > 0;
               }
               if (enemy.action == 30) {
                  enemy.velX = enemy.facingLeft ? 1820 : -1820;
               } else {
                  enemy.velX = enemy.facingLeft ? 1820 : -1820;
               }
               // Moves at 1820, about 7.1 pixels per frame, until the animation ends, then falls
               // in action 29.
               if (enemy.isAnimationDone()) {
                  enemy.setAction(29);
               }
               break l1;
            case 2:
            case 3:
               enemy.mode = 0;
               if (enemy.action == 3) {
                  enemy.patrolling = true;
                  enemy.velX = enemy.facingLeft ? -455 : 455;
                  // cooldown counts the frames the enemy stands in action 2 at a turn point before
                  // it flips and walks again.
                  enemy.cooldown = 20;
               }
               if (enemy.patrolling) {
                  // Patrol range is counted in whole tiles from linkRef as home x. Integer
                  // division truncates toward zero. With linkRef 400 and rangeLeft 3 the turn
                  // happens once posX is 320 or less; with rangeRight 3, once it is 480 or more.
                  int leftRange = enemy.rangeLeft;
                  int rightRange = enemy.rangeRight;
                  Actor walker = enemy;
                  Actor probe = enemy;
                  // Probes one column ahead, at rows 1 to 3 above the enemy's tile row. Any tile
                  // value of 12 or more there counts as a wall.
                  int column = enemy.posX / 20 + (probe.facingLeft ? -1 : 1);
                  boolean wallAhead = false;
                  for (int row = 1; row <= 3; row++) {
                     if (Game.getTile(column, probe.posY / 20 - row) >= 12) {
                        wallAhead = true;
                        break;
                     }
                  }
                  // Turn around at a wall, at a ledge or at the end of the patrol range
                  if (wallAhead || !walker.isGrounded()
                           || (walker.posX - walker.linkRef) / 20 < -leftRange && walker.facingLeft
                           || (walker.posX - walker.linkRef) / 20 > rightRange && !walker.facingLeft) {
                     enemy.setAction(2);
                     if (enemy.cooldown > 0) {
                        enemy.cooldown--;
                     } else {
                        enemy.cooldown = 20;
                        enemy.setAction(3);
                        enemy.facingLeft = !enemy.facingLeft;
                     }
                  }
               }
               checkPeck = true;
               // Shift binds looser than +, so this compares the player's bottom with the enemy's
               // vertical midpoint. The centre x below is computed the same way.
               if (enemy.groundState == 6 && (Game.player.action == 26 || Game.player.action == 24
                        || Game.player.action == 47 || Game.player.action == 39)
                        && Game.player.bounds[3] < enemy.bounds[1] + enemy.bounds[3] >> 1) {
                  // Only enemies with goodsId 0 catch the player here; checkAttack is cleared
                  // either way.
                  if (enemy.goodsId == 0) {
                     Game.player.setAction(117);
                     grabCounter = 0;
                     enemy.velY = 0;
                     enemy.velX = 0;
                     Game.player.posY = enemy.bounds[1];
                     Game.player.posX = enemy.bounds[0] + enemy.bounds[2] >> 1;
                     // The anchors are rewritten too, so the fixed-point fraction is dropped and
                     // the player sits exactly on the pixel.
                     Game.player.anchorY = Game.player.posY << 8;
                     Game.player.anchorX = Game.player.posX << 8;
                     enemy.setAction(27);
                  }
                  checkAttack = false;
               }
               if (enemy.action == 27 || !enemy.ignorePlayer && enemy.canSee(Game.player)
                        || Game.targetEntity != null
                                 && (Game.targetEntity.action == 6 || Game.targetEntity.action == 12)
                                 && enemy.canSee(Game.targetEntity)) {
                  enemy.mode = 1;
               }
               if (!enemy.isFacing(Game.player) && Math.abs(enemy.posX - Game.player.posX) < 35
                        && Math.abs(enemy.posY - Game.player.posY) < 20
                        && Game.player.facingLeft == enemy.facingLeft) {
                  enemy.spawnEffect(4, 95);
               } else {
                  enemy.releaseBlockedTiles();
               }
               break;
            case 4:
            case 25:
               enemy.advance(true);
               checkEat = true;
               checkPeck = false;
               checkThrow = true;
               if (enemy.action == 4) {
                  enemy.velX = enemy.facingLeft ? -1820 : 1820;
               } else {
                  enemy.velX = enemy.facingLeft ? -455 : 455;
               }
               if (intersects(Game.player.bounds, enemy.bounds)) {
                  enemy.cooldown = 3;
                  enemy.queueAction(14, 11, 1);
               } else {
                  enemy.chaseTarget();
               }
               break;
            case 6:
               if (Game.getTile(enemy.bounds[0] / 20, enemy.posY / 20) < 12
                        && Game.getTile(enemy.bounds[2] / 20, enemy.posY / 20) < 12
                        || Game.player.posY - enemy.posY < 20) {
                  grabber = enemy;
                  checkEat = true;
                  checkThrow = true;
                  if (enemy.isAnimationDone()) {
                     enemy.cooldown = 0;
                     enemy.chaseTarget();
                  }
               } else {
                  enemy.setAction(2);
               }
               break;
            case 8:
               enemy.mode = 1;
               if (Game.getTile(enemy.bounds[0] / 20, enemy.bounds[3] / 20 - 1) < 12
                        && Game.getTile(enemy.bounds[2] / 20, enemy.bounds[3] / 20 - 1) < 12) {
                  enemy.velX = enemy.facingLeft ? 682 : -682;
               }
               if (enemy.isAnimationDone()) {
                  enemy.target = null;
                  enemy.setAction(26);
               }
               break;
            case 9:
            case 12:
            case 15: {
               checkAttack = true;
               checkEat = true;
               checkPeck = false;
               checkThrow = true;
               boolean wasLeft = enemy.facingLeft;
               enemy.velX = 0;
               if (Game.player.action != 9 && Math.abs(Game.player.posX - enemy.posX) < 60
                        && Game.stageMode == 0 && Game.player.facingLeft != enemy.facingLeft) {
                  enemy.spawnIfAbsent(21, Game.player.posX, Game.player.bounds[1] - 40);
               } else {
                  enemy.releaseBlockedTiles();
               }
               if (intersects(Game.player.bounds, enemy.hitBox) && Game.player.action == 9
                        && Game.player.isFacing(enemy) && Game.isKeyHeld(49412)) {
                  Game.player.receiveHit(34, 0, 0, enemy);
                  enemy.hitPower = -1;
                  if (enemy.action == 12) {
                     enemy.setAction(20);
                  } else {
                     enemy.setAction(21);
                  }
               }
               if (enemy.isAnimationDone()) {
                  enemy.releaseBlockedTiles();
                  enemy.setAction(26);
                  // moveSpeed 2 halves the wait before the next move: 10 frames instead of 20.
                  if (enemy.moveSpeed == 2) {
                     enemy.cooldown = 10;
                  } else {
                     enemy.cooldown = 20;
                  }
               }
               break;
            }
            case 11:
            case 14:
               // If the tile one column to the right is not 20, the wind-up goes straight to its
               // follow-up action.
               if (Game.getTile(enemy.posX / 20 + 1, enemy.posY / 20) != 20) {
                  if (enemy.action == 11) {
                     enemy.setAction(12);
                  } else {
                     enemy.setAction(15);
                  }
                  break l1;
               }
               checkEat = true;
               if (enemy.target == null && Math.abs(enemy.posX - Game.player.posX) < 71 && enemy.delay >= 6) {
                  // Flag 1 makes this dialog show only once.
                  if (Game.isFlagClear(1)) {
                     Game.setFlag(1);
                     if (Game.startDialog(0, 0, 51, -1)) {
                        Game.setGameState(21);
                     }
                  }
                  if (Game.player.isFacing(enemy) && Math.abs(enemy.posY - Game.player.posY) < 20) {
                     enemy.spawnEffect(13, 77);
                  }
               }
               if (enemy.target != null && Math.abs(enemy.posX - Game.player.posX) < 71
                        && Game.player.action != 65 && Game.player.action != 66 && Game.player.action != 47) {
                  new StringBuffer().append("Range ver=").append(enemy.posY - Game.player.posY);
                  // The player lunges at 2275, about 8.9 pixels per frame. variant picks both the
                  // player action and the enemy action.
                  if (Game.isKeyDown(33024) && lockLevel == 0 && inputEnabled && Game.player.mode != 2
                           && Math.abs(enemy.posY - Game.player.posY) < 20 && Game.player.isFacing(enemy)) {
                     Game.player.velX = Game.player.facingLeft ? -2275 : 2275;
                     enemy.releaseBlockedTiles();
                     enemy.spawnEffect(14, 45);
                     Game.player.setAction(enemy.variant == 0 ? 134 : 135);
                     enemy.spawnEffect(19, 45);
                     enemy.setAction(enemy.variant == 0 ? 13 : 75);
                     break l1;
                  }
               }
               if (enemy.isAnimationDone()) {
                  if (Game.player.isFacing(enemy)) {
                     enemy.spawnEffect(15, 45);
                  }
                  if (enemy.action == 11) {
                     enemy.setAction(12);
                  } else {
                     enemy.setAction(15);
                  }
               }
               break;
            case 13:
            case 75:
               enemy.advance(true);
               // From delay 6 the player is pinned to the enemy, and a 20-pixel push moves both by
               // one tile. The camera keeps the player 240 pixels from its left edge.
               if (enemy.delay >= 6) {
                  enemy.releaseBlockedTiles();
                  Game.player.posX = enemy.posX;
                  Game.player.posY = enemy.posY;
                  enemy.advance(true);
                  if (rightPush == 20) {
                     Game.player.posX = enemy.posX += 20;
                  } else if (leftPush == 20) {
                     Game.player.posX = enemy.posX -= 20;
                  }
                  Game.cameraX = Game.player.posX - 240;
               }
               if (!enemy.isAnimationDone()) {
                  // Pressing the key before the animation ends finishes the enemy. Letting the
                  // animation end frees the enemy into action 25 and turns the player round.
                  if (!Game.isKeyDown(65568) && !Game.isKeyHeld(65568)) {
                     break;
                  }
                  Game.playSound(19);
                  enemy.releaseBlockedTiles();
                  enemy.health = 0;
                  enemy.setAction(22);
                  Game.player.receiveHit(6, 133, enemy.posX, enemy);
                  Game.player.releaseBlockedTiles();
                  enemy.collectCoin();
                  break;
               }
               enemy.releaseBlockedTiles();
               enemy.setAction(25);
               Game.player.facingLeft = !Game.player.facingLeft;
               Game.player.cancelGrab();
               enemy.queueAction(15, 12, enemy.variant);
               Game.player.setAction(11);
               Game.player.releaseBlockedTiles();
               break;
            case 18:
               if (enemy.isAnimationDone()) {
                  enemy.chaseTarget();
               }
               break;
            case 19:
               Game.player.setAction(11);
               if (enemy.isAnimationDone()) {
                  enemy.setAction(26);
                  enemy.mode = 1;
               }
               break;
            case 20:
            case 21:
               enemy.advance(true);
               checkEat = true;
               if (enemy.moveSpeed == 2) {
                  enemy.cooldown = 10;
               } else {
                  enemy.cooldown = 20;
               }
               if (!enemy.hasWallAbove()) {
                  enemy.velX = enemy.facingLeft ? 682 : -682;
               }
               if (enemy.isAnimationDone()) {
                  enemy.setAction(26);
               }
               break;
            case 22:
               checkPeck = true;
               if (enemy.isAnimationDone()) {
                  enemy.releaseBlockedTiles();
                  defeated = true;
                  // Tile 19 under the enemy selects action 1 instead of 0.
                  if (Game.getTile(enemy.posX / 20, enemy.posY / 20) == 19) {
                     enemy.setAction(1);
                  } else {
                     enemy.setAction(0);
                  }
                  break;
               }
               break l1;
            case 24:
            case 62:
               if (enemy.isAnimationDone()) {
                  defeated = true;
                  if (Game.getTile(enemy.posX / 20, enemy.posY / 20) == 19) {
                     enemy.setAction(1);
                  } else {
                     enemy.facingLeft = !enemy.facingLeft;
                     enemy.setAction(0);
                  }
                  break;
               }
               break l1;
            case 26:
               enemy.advance(true);
               enemy.releaseBlockedTiles();
               if (Game.getTile(enemy.bounds[0] / 20, enemy.bounds[3] / 20 - 1) < 12
                        && Game.getTile(enemy.bounds[2] / 20, enemy.bounds[3] / 20 - 1) < 12
                        && Game.getTile(enemy.bounds[0] / 20, enemy.bounds[3] / 20 - 2) < 12
                        && Game.getTile(enemy.bounds[2] / 20, enemy.bounds[3] / 20 - 2) < 12) {
                  if (enemy.playerDistance < 60) {
                     enemy.facingLeft = Game.player.posX < enemy.posX;
                  } else {
                     enemy.facingLeft = Game.player.posX > enemy.posX;
                  }
               }
               enemy.velX = enemy.facingLeft ? 455 : -455;
               checkEat = true;
               checkPeck = false;
               enemy.chaseTarget();
               checkThrow = false;
               break;
            case 27:
               // grabReleased is static and cleared once read, so only one enemy sees each
               // release.
               if (grabReleased) {
                  enemy.setAction(6);
                  checkPeck = false;
                  grabReleased = false;
               } else {
                  checkPeck = true;
                  Game.sceneCounter = 60;
                  Game.player.velX = Game.player.velY = 0;
                  Game.player.posY = enemy.bounds[1];
                  Game.player.posX = enemy.bounds[0] + enemy.bounds[2] >> 1;
                  Game.player.anchorY = Game.player.posY << 8;
                  Game.player.anchorX = Game.player.posX << 8;
               }
               break;
            case 29:
               enemy.target = null;
               enemy.velX = 0;
               // velY is set back to 4551 every frame, so the fall is a steady 4551/256, about
               // 17.8 pixels per frame. That is under one 20-pixel tile.
               enemy.accY = 1536;
               enemy.velY = 4551;
               grabber = null;
               if (Game.player.mode <= 1) {
                  Game.sceneCounter = 0;
               }
               if (Game.getTile(enemy.posX / 20, enemy.posY / 20) >= 18
                        || Game.getTile(enemy.posX / 20, enemy.posY / 20 + 1) >= 18) {
                  // When only the tile below is landable, posY first moves down a tile. Example:
                  // 237 becomes 257, then snaps to 241. If the current tile is landable, 237 snaps
                  // to 221.
                  if (Game.getTile(enemy.posX / 20, enemy.posY / 20) < 18
                           && Game.getTile(enemy.posX / 20, enemy.posY / 20 + 1) >= 18) {
                     enemy.posY += 20;
                  }
                  enemy.posY = enemy.posY / 20 * 20 + 1;
                  enemy.accY = 0;
                  enemy.accX = 0;
                  enemy.velY = 0;
                  enemy.velX = 0;
                  enemy.setAction(0);
                  enemy.cooldown = 10;
               }
               if (!enemy.isGrounded() && Game.getTile(enemy.posX / 20, enemy.posY / 20) != 2) {
                  break l1;
               }
               enemy.velY = 0;
               enemy.accY = 0;
               enemy.setAction(0);
               enemy.cooldown = 10;
               break l1;
            case 32:
               // The partner is looked up from blockerId on first use and then kept.
               if (enemy.partner == null && enemy.blockerId != -1) {
                  enemy.partner = Game.findEntity(enemy.blockerId);
               }
               enemy.partner.velX = enemy.velX = enemy.facingLeft ? -910 : 910;
               enemy.partner.setAction(23);
               if (!enemy.partner.isSupported()) {
                  enemy.partner.setAction(10);
                  enemy.partner.velY = 2560;
                  enemy.setCarrier(null);
                  enemy.facingLeft = !enemy.facingLeft;
                  enemy.setAction(3);
               }
               break;
            case 35:
               enemy.velX = enemy.facingLeft ? 1820 : -1820;
            // Action 35 sets its speed and falls through to share the end check of action 65.
            case 65:
               if (enemy.isAnimationDone()) {
                  Game.sceneCounter = 0;
                  enemy.setAction(66);
               }
               break l1;
            case 37:
               // Holds posY at the middle of the tile row of the top bound, for example bounds[1]
               // 133 gives 130.
               enemy.posY = enemy.bounds[1] / 20 * 20 + 10;
               if (Game.getTile(enemy.posX / 20, enemy.posY / 20) == 5) {
                  enemy.velX = enemy.facingLeft ? -682 : 682;
               } else {
                  enemy.setAction(38);
               }
               if (Math.abs(enemy.posX - Game.player.posX) < 71) {
                  enemy.setAction(39);
               }
               break l1;
            case 38:
               enemy.pushPlayerOut();
               if (enemy.partner == null && enemy.blockerId != -1 && (enemy.flags & 0x10) != 0) {
                  enemy.setCarrier(Game.findEntity(enemy.blockerId));
               }
               enemy.snapToGround();
               // The cooldown is decremented only when there is no obstacle and no stomp. The test
               // is post-decrement, so from cooldown 15 the earliest attack comes on the 17th such
               // frame. canReach is asked only once the cooldown is below zero.
               if (!enemy.checkObstacle() && !enemy.tryStomp() && (enemy.cooldown-- < 0 && enemy.canReach())) {
                  enemy.setAction(39);
               }
               break l1;
            case 39:
               enemy.pushPlayerOut();
               enemy.snapToGround();
               if (!enemy.checkObstacle() && !enemy.tryStomp()) {
                  if (enemy.isAnimationDone()) {
                     enemy.cooldown = 15;
                     enemy.setAction(38);
                  }
                  if (intersects(enemy.hitBox, Game.player.bounds)) {
                     Game.player.receiveHit(4, 0, 0, enemy);
                  }
               }
               break l1;
            case 40:
               enemy.snapToGround();
               if (enemy.isAnimationDone()) {
                  if (enemy.health <= 0) {
                     enemy.setAction(29);
                     enemy.setCarrier(null);
                  } else {
                     enemy.setAction(38);
                  }
               }
               break l1;
            case 41:
               if (enemy.isAnimationDone()) {
                  enemy.setAction(29);
               }
               break l1;
            default:
               break;
            }
            if (enemy.lastAction == 8) {
               enemy.target = null;
            }
            // Being on an enemy path or standing over tile 2 defeats the enemy at once, unless it
            // is already dying or was defeated this frame.
            if ((enemy.isOnEnemyPath(4, 47) || Game.getTile(enemy.posX / 20, enemy.posY / 20 + 1) == 2)
                     && enemy.action != 22 && !defeated) {
               enemy.health = 0;
               defeated = true;
               enemy.setAction(22);
            }
            // A defeated enemy releases any grab and skips the remaining checks.
            if (defeated) {
               grabber = null;
               if (Game.player.mode <= 1) {
                  Game.sceneCounter = 0;
               }
               break;
            }
            if (checkThrow) {
               Actor attacker = enemy;
               // A hitbox with equal left and right edges has no width and is ignored.
               if (Game.player.hitBox[0] != Game.player.hitBox[2] && intersects(attacker.bounds, Game.player.hitBox)
                        && isPlayerThrowing()) {
                  Game.player.receiveHit(17, 0, 0, attacker);
                  if (attacker.action != 18) {
                     attacker.setAction(18);
                  }
               }
            }
            // Peck is tried first, and eat only when peck is off or fails. Either success sets the
            // player's health to 3 and skips the attack and mode checks.
            if (checkPeck && enemy.tryPeck() || checkEat && enemy.tryEat()) {
               Game.player.health = 3;
               break;
            }
            if (checkAttack) {
               Actor attacker = enemy;
               if ((enemy.action == 12 || attacker.action == 15) && attacker.attackPhase == 0
                        && attacker.hitBox[0] != attacker.hitBox[2]
                        && intersects(Game.player.bounds, attacker.hitBox)) {
                  if (attacker.action == 9 && attacker.attackPhase == 0) {
                     attacker.spawnChild(3);
                  }
                  // Players in action 47 or 24 take hit 20 instead of hit 4.
                  if (Game.player.action != 47 && Game.player.action != 24) {
                     if (Game.player.action == 117) {
                        applyHitCost(attacker);
                     } else {
                        Game.player.receiveHit(4, attacker.hitPower, 0, attacker);
                     }
                  } else {
                     Game.player.receiveHit(20, attacker.hitPower, 0, attacker);
                  }
               }
            }
            // Flag 0x10 is clear only while the enemy is in mode 0.
            if (enemy.mode == 0) {
               enemy.flags &= ~0x10;
               if (Game.player.mode > 2 && enemy.canReach()) {
                  Game.player.receiveHit(32, 0, 0, enemy);
               }
            } else {
               enemy.flags |= 0x10;
               if (Game.player.mode <= 1 && Game.player.isFacing(enemy) && enemy.groundState != 0) {
                  Game.player.receiveHit(32, 0, 0, enemy);
               }
            }
            enemy.pushPlayerOut();
            // While blocked between, sceneCounter is capped at 3 and then counts down by one per
            // frame to 0.
            if (enemy.isBlockedBetween(Game.player) && Game.player.mode <= 1) {
               if (Game.sceneCounter > 3) {
                  Game.sceneCounter = 3;
               } else if (Game.sceneCounter > 0) {
                  Game.sceneCounter--;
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
         updateRider();
         break;
      case 12:
         updateAlternatePlayer();
         break;
      case 13:
         updateProp();
         break;
      case 17: {
         Actor block = this;
         switch (action) {
         case 0:
            if (isGrabbableState(Game.player.action) && intersects(Game.player.bounds, block.bounds)
                     && (block.action != 22 || block.delay > 4)) {
               Game.player.posX = block.posX;
               Game.player.posY = block.posY;
               Game.player.velX = Game.player.velY = 0;
               Game.player.setAction(61);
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
         updateInteractive();
         break;
      case 26:
         updateSpawner();
         break;
      case 27: {
         Actor hazard = this;
         updateBounds();
         switch (hazard.action) {
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
            if (Game.player.action != 54 && intersects(hazard.hitBox, Game.player.bounds)) {
               hazard.pushPlayerOut();
               Game.player.receiveHit(4, 0, 0, hazard);
            }
            break;
         default:
            break;
         }
         break;
      }
      case 28:
         updateGrabber();
         break;
      case 29:
         if (action == 0 && intersects(Game.player.bounds, bounds)) {
            // action is assigned directly, so this fires once; later frames see action 1.
            action = 1;
            Game.player.setAction(12);
            Game.playSound(14);
            applyHitCost(this);
         }
         break;
      case 31:
         updateHolder();
         break;
      default:
         break;
      }
      // Bounds are refreshed after the behaviour so they include this frame's moves.
      if (trackBounds) {
         updateBounds();
      }
      // The low bit of flags mirrors facingLeft. It is set last so that a turn made during this
      // frame is included.
      if (this.facingLeft) {
         flags |= 1;
         return;
      }
      flags &= ~1;
   }

   /**
    * False while lockLevel is non-zero; otherwise true only for the listed player actions.
    */
   private static boolean isPlayerThrowing() {
      if (lockLevel != 0) {
         return false;
      }
      switch (Game.player.action) {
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
}
