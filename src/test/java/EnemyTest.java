import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The enemies (kind 9), the boss (kind 21) and the creature (kind 6) through Actor's update:
 * they patrol and turn, chase and hurt the player, are hit, knocked out and defeated, and the
 * grabbing ones catch a player who lands on them.
 */
public class EnemyTest extends GameTestSupport
{

    /** A beaten creature stuns the enemies for a second of real time, across level loads. */
    @Before
    public void noStun()
    {
        // The flag is static and would otherwise carry a stun from an earlier test into this one.
        Actor.alertMode = false;
    }

    @Test
    public void enemiesPatrolAndTurnAtTheEndOfTheirRangeAtAWallAndAtAnEdge()
    {
        GameCanvas.loadLevel(95);
        Actor[] enemies = {GameCanvas.findEntity(2), GameCanvas.findEntity(3), GameCanvas.findEntity(4)};
        // These are start values that any real position replaces.
        int[] min = {9999, 9999, 9999};
        int[] max = {0, 0, 0};

        for (int i = 0; i < 200; i++)
        {
            GameCanvas.updateFrame();

            for (int k = 0; k < 3; k++)
            {
                min[k] = Math.min(min[k], enemies[k].posX);
                max[k] = Math.max(max[k], enemies[k].posX);
                // y stays 201 on every frame, so none of them jumps or falls.
                assertEquals(201, enemies[k].posY);
            }
        }

        // home 300, 2 tiles each way: it turns once it is 3 tiles out (x <= 240, x >= 360)
        assertTrue(min[0] > 230 && min[0] <= 240);
        assertTrue(max[0] >= 360 && max[0] < 370);
        // the wall at x 600: it turns one tile before it, then at its home (0 tiles left)
        assertTrue(max[1] >= 580 && max[1] < 590);
        assertTrue(min[1] < 520);
        // the pit from x 1000: it turns at the edge and does not fall
        assertTrue(max[2] > 980 && max[2] < 1005);
        assertTrue(min[2] < 920);
    }

    @Test
    public void anEnemyChasesAndHurtsThePlayerWhoComesNear()
    {
        GameCanvas.loadLevel(95);
        Actor player = GameCanvas.player;
        Actor enemy = GameCanvas.findEntity(2);
        player.posX = 160;
        boolean chased = false;

        // The loop stops at the first frame the player loses health, or after 60 frames.
        for (int i = 0; i < 60 && hp() == 12; i++)
        {
            frames(1, RIGHT);
            chased |= enemy.state == 1;
        }

        assertTrue(chased);
        assertTrue(hp() < 12);
        assertEquals(12, player.action);
    }

    @Test
    public void thePlayersBlowsHitAnEnemyUntilItIsDefeated()
    {
        GameCanvas.loadLevel(95);
        Actor player = GameCanvas.player;
        Actor enemy = GameCanvas.findEntity(2);
        player.posX = 280;
        enemy.posX = 300;
        enemy.facingLeft = true;
        enemy.state = 1;
        enemy.setCell(26);
        press(-5);
        frames(1, 0);

        // hit: it loses 50 and recoils (8), or dodges (19) and gets them back
        if (enemy.action == 8)
        {
            // 300 - 50 = 250.
            assertEquals(250, enemy.charge);
        }
        else
        {
            assertEquals(19, enemy.action);
            assertEquals(300, enemy.charge);
        }

        frames(30, 0);
        enemy.posX = player.posX + 20;
        enemy.facingLeft = true;
        // With 50 left, the next blow that lands defeats it.
        enemy.charge = 50;
        enemy.setCell(26);
        // This is the kill count before the blow.
        int kills = GameCanvas.counters[0];
        press(-5);
        frames(1, 0);
        assertEquals(24, enemy.action);
        frames(10, 0);
        // defeated: down (0), out of the fight (mode 2), counted, and hidden once down
        assertEquals(0, enemy.action);
        assertEquals(2, enemy.state);
        assertEquals(kills + 1, GameCanvas.counters[0]);
        frames(10, 0);
        assertTrue((enemy.flags & 0x80) != 0);
    }

    @Test
    public void theFireKeyNextToAnEnemyKnocksItOut()
    {
        GameCanvas.loadLevel(95);
        Actor player = GameCanvas.player;
        Actor enemy = GameCanvas.findEntity(2);
        // behind the patrolling enemy, facing its back
        frames(1, 0);
        // The player starts 30 pixels behind, and the knock-out snaps him to 17 behind.
        player.posX = enemy.posX - 30;
        press(-5);
        assertEquals(24, enemy.action);
        assertEquals(53, player.action);
        assertEquals(enemy.posX - 17, player.posX);
        frames(10, 0);
        assertEquals(0, enemy.action);
    }

    @Test
    public void theBossWalksUpAttacksAndIsBeatenByTheBlowsThatLand()
    {
        GameCanvas.loadLevel(96);
        Actor player = GameCanvas.player;
        Actor boss = GameCanvas.findEntity(2);
        // 60 frames give it time to walk up.
        frames(60, 0);
        // it walked at the player and attacks (3 or 16) within 4 tiles, out of his reach
        assertTrue(boss.facingLeft);
        assertTrue(boss.posX < 160);
        assertTrue(boss.action == 3 || boss.action == 16);

        // The player walks right into the boss until he is hurt, for at most 30 frames.
        for (int i = 0; i < 30 && hp() == 12; i++)
        {
            frames(1, RIGHT);
        }

        assertTrue(hp() < 12);

        // a blow that lands costs it 50; it vanishes (2, 11) and comes back behind the player
        Actor.playerStats[1] = 12;
        player.posX = 200;
        player.facingLeft = false;
        player.setCell(0);
        boss.posX = 225;
        boss.facingLeft = true;
        // A charge of 100 takes two blows of 50.
        boss.charge = 100;
        boss.setCell(1);
        press(-5);
        assertEquals(50, boss.charge);
        assertEquals(2, boss.action);

        // The loop waits for its return (12) for at most 30 frames.
        for (int i = 0; i < 30 && boss.action != 12; i++)
        {
            frames(1, 0);
        }

        assertEquals(player.posX - 70, boss.posX);

        // the last blow: it falls (15) and the level ends
        player.posX = boss.posX - 25;
        player.facingLeft = false;
        player.setCell(0);
        boss.facingLeft = true;
        boss.setCell(1);
        press(-5);
        assertEquals(15, boss.action);
        frames(10, 0);
        assertEquals(15, GameCanvas.gameState);
    }

    @Test
    public void anEnemyThatGrabsCatchesAPlayerLandingOnItAndIsFinishedOff()
    {
        GameCanvas.loadLevel(99);
        Actor player = GameCanvas.player;
        Actor enemy = GameCanvas.findEntity(3);
        // He is dropped from above onto the enemy at x 700.
        drop(player, 700, 100);
        frames(10, 0);
        // held on its head (117) while it carries him (27)
        assertEquals(117, player.action);
        assertEquals(27, enemy.action);
        // He stands on the top of its box.
        assertEquals(enemy.bounds[1], player.posY);

        press(-5);
        assertEquals(22, enemy.action);
        // The fire key takes all of its charge at once.
        assertEquals(0, enemy.charge);
        assertEquals(118, player.action);
    }

    @Test
    public void theCreatureCatchesAPlayerLandingOnItAndIsBeatenOrFailsTheRun()
    {
        GameCanvas.loadLevel(99);
        Actor player = GameCanvas.player;
        Actor creature = GameCanvas.findEntity(2);
        // from y 104 the fall passes the 5 pixels over its 25 high box where it can catch
        drop(player, 300, 104);
        frames(10, 0);
        // held in it (117): he stops, 17 pixels in, as the catch leaves his fall speed for one frame
        assertEquals(117, player.action);
        int y = player.posY;
        frames(5, 0);
        assertEquals(y, player.posY);
        assertTrue(y < creature.posY);

        // the fire key beats it (5, then 6) and he falls off
        press(-5);
        assertEquals(5, creature.action);
        frames(10, 0);
        assertEquals(6, creature.action);
        assertNotEquals(117, player.action);

        // left on it until he drops off, the run fails
        GameCanvas.loadLevel(99);
        // A fresh load resets both, and with no key pressed for 70 frames he is not freed.
        drop(GameCanvas.player, 300, 104);
        frames(70, 0);
        assertEquals(12, GameCanvas.gameState);
    }

    @Test
    public void anEnemyChasesTheCreatureOnceItIsInAction12()
    {
        GameCanvas.loadLevel(99);
        Actor creature = GameCanvas.findEntity(2);
        Actor enemy = GameCanvas.findEntity(3);
        // both in view, the enemy facing the creature, the player far behind
        enemy.posX = 400;
        creature.posX = 460;
        creature.setCell(11);

        // The loop waits until the creature reaches action 12, for at most 30 frames.
        for (int i = 0; i < 30 && creature.action != 12; i++)
        {
            frames(1, 0);
        }

        assertEquals(12, creature.action);
        frames(2, 0);
        // Within 2 frames the enemy switches to chasing (state 1), as in the chase test above.
        assertEquals(1, enemy.state);
    }
}
