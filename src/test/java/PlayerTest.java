import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The player's jobs: Actor.updatePlayer run by the frame loop with keys fed in (levels 91-94). */
public class PlayerTest extends GameTestSupport
{

    /** The lowest feet y seen by the last actions call. */
    static int top;

    /** An enemy that keeps engaging the player (state 1), or null. */
    static Actor fighter;

    /**
     * Run before every frame by actions, so the fighter is put back in state 1 whatever the last
     * frame left it in. With no fighter it does nothing.
     */
    static void engage()
    {
        if (fighter != null)
        {
            fighter.state = 1;
        }
    }

    /** Runs n frames with keys held and lists the player's actions, each run of one once. */
    static List<Integer> actions(int n, int keys)
    {
        List<Integer> seen = new ArrayList<Integer>();
        // Starts at the current feet y, so a run that never rises reports the height it began at.
        top = GameCanvas.player.posY;

        for (int i = 0; i < n; i++)
        {
            engage();
            frames(1, keys);
            Integer action = Integer.valueOf(GameCanvas.player.action);
            // The jump check below wants top under 239 - 30, so posY shrinks as he rises and the
            // minimum is the highest point reached.
            top = Math.min(top, GameCanvas.player.posY);

            // Only a change of action is listed: frames 15, 15, 28, 28, 15 give [15, 28, 15].
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(action))
            {
                seen.add(action);
            }
        }

        return seen;
    }

    /**
     * Loads level n with the frame count just past a multiple of 100: standing still starts the
     * idle flourish (1) on those frames, so the actions seen do not depend on the tests before;
     * nothing is unlocked (actionMask, kept from level to level).
     */
    static void load(int n)
    {
        GameCanvas.loadLevel(n);
        // The mask is kept from level to level, so a test before could otherwise leave moves
        // unlocked.
        Actor.actionMask = 0;
        // For example, frameCount 250 becomes 250 + 101 - 50 = 301. From 0 it becomes 101. Either
        // way it ends one past a multiple of 100.
        GameCanvas.frameCount += 101 - GameCanvas.frameCount % 100;
    }

    static List<Integer> list(Integer... actions)
    {
        return Arrays.asList(actions);
    }

    @Test
    public void walksRunsJumpsFallsAndLands()
    {
        load(91);
        Actor player = GameCanvas.player;

        // runs (15), walks at the block's edge (28), falls three rows (47) and lands (8)
        assertEquals(list(15, 28, 47, 8, 15), actions(30, RIGHT));
        assertEquals(239, player.posY);
        assertEquals(list(14, 0), actions(10, 0));

        // up jumps straight up (26); key 3 jumps ahead (23, 24)
        int x = player.posX;
        press(-1);
        assertEquals(list(26, 47, 8, 0), actions(20, 0));
        // The jump must take the feet more than 30 above the ground row at 239.
        assertTrue(top < 239 - 30);
        assertEquals(x, player.posX);
        assertEquals(239, player.posY);

        press('3');
        assertEquals(list(23, 24, 47, 8, 0), actions(25, 0));
        assertEquals(x + 80, player.posX);
        assertEquals(239, player.posY);

        // landing (8) where no ground is, he falls while holding the way he faces
        player.posY = 150;
        // He is put in the landing cell 89 above the ground, so the landing has nothing under it.
        player.setCell(8);
        assertEquals(list(47, 8, 15), actions(10, RIGHT));
        assertEquals(239, player.posY);
    }

    @Test
    public void climbsStepsWallsLedgesAndVines()
    {
        load(92);
        Actor player = GameCanvas.player;

        // steps 1, 2 and 3 rows high (163, 164, 165), then a 4-row wall run up (37) to its edge
        // (65) and over (67)
        assertEquals(list(15, 163, 0, 15, 164, 0, 15, 165, 0, 15, 37, 65, 67, 0, 15), actions(50, RIGHT));
        assertEquals(39, player.posY);

        // down at the edge crouches and drops to hang from it (68, 65); up climbs back (67)
        assertEquals(list(15, 28), actions(8, RIGHT));
        assertEquals(list(86, 87, 68), actions(12, DOWN));
        assertEquals(list(68, 65, 67), actions(10, UP));
        assertEquals(440, player.posX);
        assertEquals(list(67, 0), actions(2, 0));
        assertEquals(430, player.posX);
        assertEquals(39, player.posY);

        // he faces the wall after the climb: right turns him, then off the edge a fall of ten
        // rows ends in a roll (34)
        assertEquals(list(0, 28, 47, 39, 34), actions(20, RIGHT));
        assertEquals(239, player.posY);

        // the ladder foot (10) takes the player onto the vine (57), up climbs it (55) and leaves
        // it at the top (59) onto the ledge tile over it
        assertEquals(list(34, 0, 15, 28, 57), actions(60, RIGHT));
        assertEquals(690, player.posX);
        assertEquals(list(55, 59, 47, 8, 0), actions(60, UP));
        assertEquals(59, player.posY);
        actions(10, RIGHT);
        assertTrue(player.posX > 700);
        assertEquals(59, player.posY);
    }

    @Test
    public void crouchesSlidesAndSwims()
    {
        load(93);
        Actor player = GameCanvas.player;

        // down crouches (86, 87), down and right crawl (36), up stands (88)
        assertEquals(list(86, 87), actions(10, DOWN));
        assertEquals(list(36), actions(6, DOWN | RIGHT));
        assertTrue(player.posX > 80);
        assertEquals(list(36, 87), actions(10, 0));
        assertEquals(list(88), actions(1, UP));
        assertEquals(list(88, 1, 0), actions(20, 0));

        // the steep tiles slide the player down (29) to the ground; the pool floats him (151)
        List<Integer> seen = new ArrayList<Integer>();

        // Stepping one frame at a time stops as soon as he floats. The 60-frame cap ends the loop
        // if he never does.
        for (int i = 0; i < 60 && player.action != 151; i++)
        {
            seen.addAll(actions(1, RIGHT));
        }

        assertTrue(seen.contains(Integer.valueOf(29)));
        assertEquals(151, player.action);
        assertTrue(player.posX >= 280 && player.posX < 340);
        assertEquals(239, player.posY);

        // right swims (152), up leaps out (20, 21) onto the bank
        int x = player.posX;
        assertEquals(list(152), actions(3, RIGHT));
        assertTrue(player.posX > x);
        press(-1);
        assertEquals(list(20, 21, 47, 8), actions(20, 0));
        assertTrue(player.posX >= 340);
        assertEquals(239, player.posY);
    }

    @Test
    public void fightsInCombosIsHitAndFailsWithoutHealth()
    {
        load(94);
        Actor player = GameCanvas.player;

        // out of a fight fire swings once (74)
        press(-5);
        assertEquals(list(74, 0), actions(12, 0));

        // while an enemy engages him (GameCanvas.engagedCount) fire during a swing queues the
        // next one of actionKeys: 74, 75, 76
        fighter = new Actor(new short[] {9, 9, 560, 239, 0, 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 0});
        // The fighter is engaged again before every frame through engage(), so the combo rules
        // hold for the whole run.
        GameCanvas.addEntity(fighter);
        engage();
        press(-5);
        // Four frames into the first swing, so the next fire lands during a swing and queues 75.
        actions(4, 0);
        engage();
        press(-5);
        assertEquals(list(74, 75), actions(8, 0));
        engage();
        press(-5);
        assertEquals(list(76, 0), actions(20, 0));
        GameCanvas.removeEntity(fighter);
        fighter = null;

        // each touch of the hazard costs hitDamage[0] = 3 of playerStats[1] and throws him back
        // (12); at 0 he dies (54) and the game fails (12)
        assertEquals(12, Actor.playerStats[1]);
        assertEquals(list(0, 15, 12, 15), actions(20, LEFT));
        assertEquals(9, Actor.playerStats[1]);
        // The remaining 9 health takes three more touches of 3 to reach 0.
        assertEquals(list(15, 12, 15, 12, 15, 12, 54), actions(60, LEFT));
        assertEquals(0, Actor.playerStats[1]);
        assertEquals(12, GameCanvas.gameState);
    }

    @Test
    public void aimsAndThrowsTheHook()
    {
        load(94);
        Actor player = GameCanvas.player;
        Actor ring = GameCanvas.findEntity(4);
        frames(2, 0);
        // load left actionMask at 0, so nothing is aimed at until bit 2 is added by hand below.
        assertNull(Actor.activeTarget);

        // unlocked (no pickup grants bit 2: only kind 13 action 12 calls addActionFlag, with 4),
        // the ring ahead is aimed at and marked (kind 13)
        Actor.addActionFlag(2);
        frames(1, 0);
        assertEquals(ring, Actor.activeTarget);
        assertEquals(13, ring.target.kind);

        // fire throws the hook (122); on the ring the player flies (230) to its linked actor 3
        // and lands there
        press(-5);
        assertEquals(list(122, 230, 47, 8, 0), actions(40, 0));
        assertEquals(370, player.posX);
        assertEquals(119, player.posY);
        assertNull(Actor.activeTarget);
    }
}
